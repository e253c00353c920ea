/*
 * Field-only data holder of one long id and five int values.
 */
package com.aldador.aldadorMap;

class MTrack {
	long mtrackId;
	int idMap;
	int stime;
	int etime;
	int iStopTm;
	int iDays;
}
