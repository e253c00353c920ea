package com.aldador.aldadorMap;

/**
 * Latitude and longitude with an int diff.
 */
class VcLatLngDf 
{
	double lat;
	double lng;
	int diff;
};
