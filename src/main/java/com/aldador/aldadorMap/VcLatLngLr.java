package com.aldador.aldadorMap;

/**
 * Point with bRealLl as a boolean, a level, and latitude and longitude.
 */
class VcLatLngLr 
{
	boolean bRealLl;
	int iLevel;
	double lat;
	double lng;
};
