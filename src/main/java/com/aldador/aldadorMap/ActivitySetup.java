package com.aldador.aldadorMap;

import android.app.Activity;

/**
 * Applies the app's window setup to an activity, as each screen does before it is created.
 */
class ActivitySetup {
	void apply(Activity activity) {
		oFun.applyActivityConfig(activity, 1);
	}
}
