package com.aldador.aldadorMap;

/**
 * Wraps a VcLatLngDf with an altitude and a locate time.
 */
class VcLatLngDfAlt 
{
	VcLatLngDf ll;
	double alt;
	int tmLocate;
};
