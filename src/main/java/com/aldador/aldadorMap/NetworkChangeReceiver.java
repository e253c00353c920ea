/*
 * Forwards connectivity-change broadcasts to an optional listener. The registered flag makes
 * repeated register or unregister calls do nothing.
 */
package com.aldador.aldadorMap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
	IntentReceiver listener = null;

	boolean registered = false;

	public void register(Context context) {
		if (registered) {
			return;
		}
		registered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}

	public void unregister(Context context) {
		if (!registered) {
			return;
		}

		registered = false;
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while no listener is set are dropped.
		if (listener != null) {
			listener.onReceive(this, context, intent);
		}

	}
}
