/*
 * Holds an id, float lat and lng, and int diff and time.
 */
package com.aldador.aldadorMap;

class FndLatLngDf {
	long idFnd;
	float lat;
	float lng;
	int diff;
	int llTime;
}
