/*
 * Supplies an activity's ContentPanel by constructing a new BillingHelper around that activity on
 * each call.
 */
package com.aldador.aldadorMap;

import android.app.Activity;

public abstract class ActivityHelperFactory {
	public static ContentPanel create(Activity activity) {
		return new BillingHelper(activity);
	}
}
