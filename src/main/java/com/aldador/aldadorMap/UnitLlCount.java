/*
 * Plain field holder with ids, times, coordinates, status, counts and index bounds.
 */
package com.aldador.aldadorMap;

class UnitLlCount {
	long idLog;
	int iSpeedLimitTm;
	int iStatusTm;
	double lng;
	double lat;
	int iStatus;
	int iStopCount;
	int iDistance;

	int stime;
	int etime;
	int sidx;
	int eidx;
}
