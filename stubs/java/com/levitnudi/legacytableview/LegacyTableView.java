// Stand-in for LegacyTableView (a table view library): rows collected statically, laid out by build() as a table of TextViews. No zoom: wrap it in scroll views.
package com.levitnudi.legacytableview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LegacyTableView extends TableLayout {
    private static final List<String> titles = new ArrayList<>(), contents = new ArrayList<>();
    private String[] title = {}, content = {};
    private int padding;

    public LegacyTableView(Context context, AttributeSet attrs) { super(context, attrs); }

    public static void insertLegacyTitle(String... cells) { titles.addAll(Arrays.asList(cells)); }
    public static void insertLegacyContent(String... cells) { contents.addAll(Arrays.asList(cells)); }
    public static String[] readLegacyTitle() { return take(titles); }
    public static String[] readLegacyContent() { return take(contents); }

    private static String[] take(List<String> list) {
        String[] a = list.toArray(new String[0]);
        list.clear();
        return a;
    }

    public void setTitle(String[] title) { this.title = title; }
    public void setContent(String[] content) { this.content = content; }
    public void setTablePadding(int dp) { padding = Math.round(dp * getResources().getDisplayMetrics().density); }
    public void setZoomEnabled(boolean enabled) {}
    public void setShowZoomControls(boolean show) {}

    public void build() {
        removeAllViews();
        int cols = title.length;
        addView(row(title, true));
        for (int i = 0; cols > 0 && i + cols <= content.length; i += cols) addView(row(Arrays.copyOfRange(content, i, i + cols), false));
    }

    private TableRow row(String[] cells, boolean head) {
        TableRow row = new TableRow(getContext());
        for (String cell : cells) {
            TextView t = new TextView(getContext());
            t.setText(cell);
            t.setPadding(padding, padding, padding, padding);
            if (head) t.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(t);
        }
        return row;
    }
}
