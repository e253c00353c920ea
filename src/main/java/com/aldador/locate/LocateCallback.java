/*
 * Receives hub locations and satellite counts on the handler's thread.
 */
package com.aldador.locate;

import android.location.Location;

interface LocateCallback {

	public void onLocation(LocationHub hub, LocateCallback callback, Location w);

	public void onStatus(LocationHub hub, LocateCallback callback, int n);

}
