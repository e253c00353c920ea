/*
 * After a configuration change, waits 250 ms on a Handler and then re-fits the owning
 * ThreeButtonDialog. In landscape, when a window is present, it readjusts the window. In every
 * case it caps the message height at screen height minus 300 dp. onLowMemory does nothing.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class DialogConfigCallbacks implements ComponentCallbacks {
    final ThreeButtonDialog owner;
    final Window window;

    DialogConfigCallbacks(ThreeButtonDialog parent, Window win) {
        owner = parent;
        window = win;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Handler handler = new Handler();
        Runnable r=() -> {
            if (oFun.isLandscapeMode(owner.context) && window != null) {
                oFun.adjustDialogWindow(owner.context, window);
            }

            owner.messageView.setMaxHeight(oFun.getScreenHeight(owner.context) - oFun.dpToPx(owner.context, 300f));
        };
        handler.postDelayed(r,250);
    }

    @Override
    public void onLowMemory() {

    }
}
