/*
 * Re-fits a TimeSelectDialog's window as a side panel after each configuration change; the dialog
 * registers it on its own context, passing itself and its window.
 */
package com.aldador.customView;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

import com.aldador.aldadorMap.oFun;

class ConfigChangeListener implements ComponentCallbacks {
    final TimeSelectDialog dialog;
    final Window dialogWindow;

    ConfigChangeListener(TimeSelectDialog dialog, Window dialogWindow) {
        this.dialog = dialog;
        this.dialogWindow = dialogWindow;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refits only in side-dialog mode with a window, posting the fit 250 ms later on the
        // current thread's looper instead of running it inside the callback.
        if (oFun.isSideDialogMode(dialog.context) && dialogWindow != null) {
            new Handler().postDelayed(() -> {
                oFun.fitSideDialogWindow(dialog.context, dialogWindow);
            }, 250L);
        }
    }

    @Override
    public void onLowMemory() {

    }
}
