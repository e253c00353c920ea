/*
 * Ends a GATT connect attempt once its deadline passes: it disarms the deadline, resets state,
 * closes dialogs and shows an alert whose OK closes the activity.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

class ConnectTimeoutListener implements Timer2.TimerListener {
    final ExtDevScanArgvActivity owner;

    ConnectTimeoutListener(ExtDevScanArgvActivity activity) {
        owner = activity;
    }

    @Override
    public void onTick(Timer2 timer) {
        long deadline = owner.timeoutTime;
        // A zero deadline means no attempt is armed, and only state 1 can time out.
        if (deadline == 0 || deadline > System.currentTimeMillis() || owner.state != 1) {
            return;
        }
        ExtDevScanArgvActivity activity = owner;
        activity.timeoutTime = 0;
        activity.state = 0;
        activity.dismissDialogs();
        DialogInterface.OnClickListener onOK = (di, which) -> {
            this.owner.finish();
        };
        String message = LangUtil.translate("连接超时");
        oFun.showAlert(owner, null, message, onOK);
    }
}
