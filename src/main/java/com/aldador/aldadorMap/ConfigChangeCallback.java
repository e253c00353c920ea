/*
 * Re-fits an AlertDialog to the screen after each configuration change by running
 * oFun.resizeDialog with the owner toolbar's activity 250 ms later; low-memory callbacks do
 * nothing.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;

// Resizes the dialog again after a configuration change
class ConfigChangeCallback implements ComponentCallbacks {
    final DrawToolBar owner;
    final AlertDialog dialog;

    ConfigChangeCallback(DrawToolBar owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Runnable resizeRunnable = () -> oFun.resizeDialog(owner.activity, dialog);

        // The no-argument Handler binds to the calling thread's Looper, so the delayed resize runs
        // on the thread that delivered the change.
        final Handler handler = new Handler();
        handler.postDelayed(resizeRunnable, 250);
    }

    @Override
    public void onLowMemory() {
    }
}
