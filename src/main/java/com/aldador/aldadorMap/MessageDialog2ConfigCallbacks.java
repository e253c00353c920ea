/*
 * Re-fits a MessageDialog2's window to the side layout after each configuration change, by posting
 * oFun.updateSideDialogWindow 250 ms later on a Handler bound to the calling thread's looper.
 * Low-memory calls are ignored.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class MessageDialog2ConfigCallbacks implements ComponentCallbacks {
    final MessageDialog2 dialog;
    final Window window;

    MessageDialog2ConfigCallbacks(final MessageDialog2 dialog, final Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Nothing is posted when the screen is not in side layout or the dialog has no window.
        if (oFun.isSideLayout(dialog.context) && window != null) {
            final Window currentWindow = window;
            Runnable callback = () -> oFun.updateSideDialogWindow(dialog.context, currentWindow);
            final Handler mainHandler = new Handler();
            mainHandler.postDelayed(callback, 250);
        }
    }

    @Override
    public void onLowMemory() {
    }
}
