/*
 * Re-fits an open CustomAlertDialog after each configuration change, such as a rotation. A posted
 * task re-applies the tablet window layout through oFun.adjustWindow when the pad layout is active
 * and a window exists. It then caps the message view's height at the new screen height minus 200
 * dp.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class ConfigChangeRepositioner implements ComponentCallbacks {
    final CustomAlertDialog dialog;
    final Window window;

    ConfigChangeRepositioner(CustomAlertDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Runnable runnable = () -> {
            // 重新计算位置和宽度
            if (oFun.isPadLayout(dialog.context) && window != null) {
                oFun.adjustWindow(dialog.context, window);
            }
            dialog.messageView.setMaxHeight(oFun.getScreenHeight(dialog.context) - oFun.dpToPx(dialog.context, 200));
        };
        // The layout step runs 250 ms after the callback, through a Handler bound to the looper of
        // the thread that received it.
        new Handler().postDelayed(runnable, 250);
    }

    @Override
    public void onLowMemory() {

    }
}
