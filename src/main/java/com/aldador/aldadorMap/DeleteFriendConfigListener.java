/*
 * Re-adjusts the delete-friend dialog's window after a configuration change, only in the side
 * layout and only when a window was given; the adjustment runs 250 ms after the change.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class DeleteFriendConfigListener implements ComponentCallbacks {

    final DeleteFriendDialog dialog;
    final Window window;

    DeleteFriendConfigListener(DeleteFriendDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (oFun.isSideLayout(dialog.getContext()) && window != null) {
            Window w = window;
            Runnable Rn = () -> {
                oFun.adjustDialogWindow(dialog.getContext(), w);
            };
            // new Handler() binds to the calling thread's looper, so the delayed adjustment runs
            // on that thread.
            new Handler().postDelayed(Rn, 250);
        }
    }

    @Override
    public void onLowMemory() {
    }
}
