/*
 * Registered on an upgrade dialog's context, each configuration change waits 250 ms and then asks
 * oFun to reposition that dialog for its activity; low-memory notices are ignored.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;

class ConfigChangeRefresher implements ComponentCallbacks {
    final MacVipUpgradeActivity activity;
    final AlertDialog dialog;

    ConfigChangeRefresher(MacVipUpgradeActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        new Handler().postDelayed((Runnable) () -> oFun.repositionDialog(this.activity, this.dialog), 250L);
    }

    @Override
    public void onLowMemory() {
    }
}
