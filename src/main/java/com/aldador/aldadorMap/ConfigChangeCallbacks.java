/*
 * Re-fits an InputDialog's window after a configuration change, on tablets only. The layout
 * adjustment is posted 250 ms later on a Handler and is not run at once. InputDialog registers one
 * instance from each onCreate.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class ConfigChangeCallbacks implements ComponentCallbacks {

    final InputDialog dialog;
    final Window window;

    ConfigChangeCallbacks(InputDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        if (!oFun.isTablet(dialog.context))
            return;

        if (window == null)
            return;

        final Runnable r = () -> {
            oFun.adjustWindowLayout(dialog.context, window);
        };
        new Handler().postDelayed(r, 250);

    }

    @Override
    public void onLowMemory() {
    }
}
