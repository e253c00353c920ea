package com.aldador.aldadorMap;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.aldador.locate.OvLocationClient;

/**
 * LocationProvider's system locator: runs the location service through OvLocationClient and hands
 * out its last fix. useCached is the time of that fix, so CellWifiLocator drops a slower network
 * result that a newer fix has overtaken.
 */
public class NetworkLocator {
	final LocationProvider owner;
	final OvLocationClient client;
	public long useCached = 0;

	public NetworkLocator(Context context, LocationProvider owner) {
		this.owner = owner;
		client = new OvLocationClient(context);
		client.setOvLocationClientListener(this::onFix);
	}

	/**
	 * A fix the service pushes goes to the owner as a network fix (code 1). The service marks a
	 * failed attempt with a negative worker code and no position; that is not handed on.
	 */
	void onFix(Location location) {
		Bundle b = location.getExtras();
		if (b != null && b.getInt("key_ov_loc_worker_ret") < 0) return;
		useCached = location.getTime();
		owner.sendLocation(oFun.toLocationFix(location, true), 1);
	}

	/** The number of satellites in use. */
	public int getState() {
		return client.getGpsCount();
	}

	public GeoPoint getLastLocation() {
		Location location = client.getLastValidGpsLocation();
		if (location == null) return null;
		useCached = location.getTime();
		return oFun.toLocationFix(location, true);
	}

	public GeoPoint getLastFix() {
		return getLastLocation();
	}

	/** minDistance is kept by the service's own filter; only the interval is handed on. */
	public void setInterval(long intervalMs, int minDistance) {
		client.setlTmScanSpan(intervalMs);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}

	/** stop() has already unbound the service; nothing else is held. */
	public void close() {
	}
}
