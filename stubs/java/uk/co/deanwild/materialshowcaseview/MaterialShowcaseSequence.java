// Stand-in for MaterialShowcaseView's sequence (first-run hints library): shows each hint in a dialog in turn; with singleUse(id) each hint shows once, remembered in SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final List<String[]> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private String id;
    private int next;

    public MaterialShowcaseSequence(Activity activity) { this.activity = activity; }

    public void setConfig(ShowcaseConfig config) { this.config = config; }

    /**
     * The target view is ignored and each hint appears as a plain dialog, unlike the library,
     * which draws an overlay that highlights the target view.
     */
    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new String[]{content, dismissText});
        return this;
    }

    public MaterialShowcaseSequence singleUse(String id) {
        this.id = id;
        return this;
    }

    public void start() {
        if (id != null) next = prefs().getInt(id, 0);
        showNext();
    }

    private SharedPreferences prefs() { return activity.getSharedPreferences("showcase_sequence", Context.MODE_PRIVATE); }

    private void showNext() {
        if (next >= items.size()) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) return;
            String[] item = items.get(next);
            new AlertDialog.Builder(activity).setMessage(item[0]).setPositiveButton(item[1], null)
                    .setOnDismissListener(d -> {
                        next++;
                        if (id != null) prefs().edit().putInt(id, next).apply();
                        showNext();
                    }).show();
        }, config.delay);
    }
}
