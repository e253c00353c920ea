package com.aldador.aldadorLib;

import android.content.Context;

/**
 * Conversions between density-independent and screen pixels.
 */
public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
