package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {
    /**
     * Marks the bitmap with the screen's density, so an ImageView shows its pixels one to one.
     */
    public static void adjustForDisplay(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
    }
}
