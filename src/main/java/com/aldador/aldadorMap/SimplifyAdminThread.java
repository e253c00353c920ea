/*
 * Runs the native shape simplification for the activity's pending code off the main thread, then
 * on the main thread either shows an error that closes the activity or finishes with an OK result
 * and starts CgBuyActivity.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.LangUtil;

class SimplifyAdminThread extends Thread {
	final AdminAreaActivity activity;

	SimplifyAdminThread(AdminAreaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.simplifyingActivity == null) return;
		final int result = JNIOMapSrv.SimplifyAdminMapShape(activity.pendingGovCode);
		// Rechecked after the blocking native call; if the field was cleared meanwhile, the result
		// is dropped without touching the UI.
		if (activity.simplifyingActivity == null) return;
		activity.simplifyingActivity = null;

		ThreadUtil.runOnMain(() -> {
			activity.setButtonsEnabled(true);
			// Zero or negative results count as failure.
			if (result <= 0) {
				activity.dismissLoadingDialog();
				oFun.showAlertDialogWithCallback(activity, null, LangUtil.translate("未知错误"), (DialogInterface arg0, int arg1) -> {activity.finish();});
				return;
			}
			activity.dismissLoadingDialog();
			UiHelper.finishWithOkExtras(activity, null);
			UiHelper.startActivityForDefaultResult(activity, CgBuyActivity.class, null);
		});
	}
}
