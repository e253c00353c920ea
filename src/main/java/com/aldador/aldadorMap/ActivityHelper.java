/*
 * Hands the given activity to a new ActivitySetup instance to apply its setup.
 */
package com.aldador.aldadorMap;

import android.app.Activity;

public abstract class ActivityHelper {
    public static void init(Activity activity) {
        new ActivitySetup().apply(activity);
    }
}
