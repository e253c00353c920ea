/*
 * Declares a single-method callback that receives an Activity.
 */
package com.aldador.aldadorMap;

import android.app.Activity;

public interface ActivityCallback {
    void accept(Activity activity);
}
