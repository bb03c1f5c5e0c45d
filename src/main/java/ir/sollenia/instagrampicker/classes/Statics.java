/*
 * Holds a broadcast action name and a static bitmap shared process-wide.
 */
package ir.sollenia.instagrampicker.classes;

import android.graphics.Bitmap;

public class Statics {
    public static final String INTENT_FILTER_ACTION_NAME = "instagrampicker_refresh";
    public static Bitmap updatedPic;
}
