package com.aldador.aldadorMap;

/**
 * Per-device GPS tally: day, start and end times, seconds, mileage and an int array for results.
 */
class VcGpsDevCount
{
	long idDev;
	int iGpsDay;
	int tmStart;
	int tmEnd;
	int nSecond;
	double dMileage;
	int[] ret;
};
