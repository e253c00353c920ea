/*
 * Keeps the date-only picker's window adjusted after configuration changes.
 * DateOnlyPickerDialog.initView registers it with the dialog and its window, and whenever the new
 * configuration is landscape it hands both to oFun.adjustDialogWindow after a 250 ms delay.
 */
package com.aldador.customView;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

import com.aldador.aldadorMap.oFun;

class DateOnlyConfigListener implements ComponentCallbacks{
    final DateOnlyPickerDialog dialog;
    final Window window;
    DateOnlyConfigListener(DateOnlyPickerDialog dialog,Window win){
        this.dialog=dialog;
        this.window=win;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (oFun.isLandscape(dialog.context)) {
            if (window != null) {

                Runnable runnable = () -> oFun.adjustDialogWindow(dialog.context, window);
                // 延迟 250 毫秒后执行

                new Handler().postDelayed(runnable, 250L);
            }
        }
    }

    @Override
    public void onLowMemory() {

    }
}
