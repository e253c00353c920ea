package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable point holding latitude, longitude and the bRealLl byte, with a fixed
 * serialVersionUID.
 */
class VcLatLngExt implements Serializable
{
	private static final long serialVersionUID = 2368246640612624384L;
	
	//NOTE!!!! CAN'T MODIFY!!
	double lat,lng;
	byte bRealLl;
	
	public VcLatLngExt()
	{
		
	}
		
	/**
	 * Copies all three arguments straight in without checks, so out-of-range values are kept.
	 */
	public VcLatLngExt(double lat2,double lng2,byte btLl)
	{
		lat=lat2;lng=lng2;bRealLl=btLl;
	}
		
};
