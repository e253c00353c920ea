/*
 * Receives a result or status code with coordinates, accuracy and time.
 */
package com.aldador.locate;

interface LocationResultListener {

	public void onResult(int code, double lng, double lat, double acc, long time);

}
