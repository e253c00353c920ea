package com.aldador.aldadorMap;

/**
 * Latitude, longitude and altitude doubles plus the bRealLl byte.
 */
class VcLatLngAlt 
{
	double lat;
	double lng;
	double alt;
	byte bRealLl;
};
