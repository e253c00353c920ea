/*
 * Re-lays out the custom info dialog's window after a configuration change, only on a large screen
 * and only when a window was given; the refresh runs 250 ms after the change.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class CustomInfoConfigListener implements ComponentCallbacks
{
    final CustomInfoDialog dialog;
    final Window window;

    CustomInfoConfigListener(CustomInfoDialog dialog, Window window)
    {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        if (oFun.isLargeScreen(dialog.context) && window != null)
        {
            Handler handler = new Handler();
            Runnable run = () -> oFun.refreshWindowLayout(dialog.context, window);
            // new Handler() binds to the calling thread's looper, so the delayed refresh runs on
            // that thread.
            handler.postDelayed(run, 250);
        }
    }

    @Override
    public void onLowMemory()
    {
    }
}
