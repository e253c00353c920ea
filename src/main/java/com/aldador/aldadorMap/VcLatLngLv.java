package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable point with a level: lat, lng and iLevel.
 */
class VcLatLngLv implements Serializable
{
	double lat,lng;	
	int iLevel;
};
