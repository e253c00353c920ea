package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Explains why a permission is asked, at the top of the screen while the system's permission
 * prompt shows below it. It has no buttons; a touch outside it or Back closes it.
 */
public class PermissionTipDialog extends AlertDialog {
	public PermissionTipDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.TOP);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
}
