/*
 * Plain field holder: a start and end time, a status, coordinates and a speed.
 */
package com.aldador.aldadorMap;

class UnitLlStatus {
	int iStartTime;
	int iEndTime;
	int iStatus;
	double lng;
	double lat;
	int iSpeed;
};
