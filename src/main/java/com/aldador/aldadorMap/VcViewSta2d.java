package com.aldador.aldadorMap;

/**
 * Holds lat, lng, dScaleLevel, iLevel and an int bRealLl flag.
 */
class VcViewSta2d{
	
	double lat;
	double lng;
	double dScaleLevel;
	int iLevel;
	int bRealLl;
}
