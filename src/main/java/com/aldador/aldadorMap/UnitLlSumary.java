/*
 * Plain field holder of four int totals: run, stop and offline times, and distance.
 */
package com.aldador.aldadorMap;

class UnitLlSumary {
	int iRunTime;
	int iStopTime;
	int iOfflineTime;
	int iDistance;
};
