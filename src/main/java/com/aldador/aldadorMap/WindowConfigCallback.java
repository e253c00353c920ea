/*
 * Configuration listener registered by CoordWheelDialog: after a change made in landscape, it
 * posts oFun.updateSideDialogWindow for the dialog's window 250 ms later on a Handler for the
 * calling thread. Portrait changes and low-memory calls do nothing.
 */
package com.aldador.aldadorMap;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

class WindowConfigCallback implements ComponentCallbacks {
	final CoordWheelDialog owner;
	final Window window;

	WindowConfigCallback(CoordWheelDialog owner, Window window) {
		this.owner = owner;
		this.window = window;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (oFun.isLandscape(owner.context)) {
			Runnable refresh = () -> oFun.updateSideDialogWindow(owner.context, window);
			new Handler().postDelayed(refresh, 250);
		}
	}

	@Override
	public void onLowMemory() {
	}
}
