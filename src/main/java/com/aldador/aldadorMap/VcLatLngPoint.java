package com.aldador.aldadorMap;

/**
 * Track point: idBak, position, speed, altitude, time, diff and a bGcj02 int.
 */
class VcLatLngPoint 
{
	long idBak;
	double lat,lng;
	
	int iSpeed,iAlt,time;
	int iDiff;
	int bGcj02;
};
