package com.aldador.aldadorMap;

/**
 * Latitude and longitude pair; the no-arg constructor leaves both at 0.0.
 */
class VcLatLng 
{//NOTE!!!! CAN'T MODIFY!!
	public VcLatLng(){}

	/**
	 * Stores the values as given with no range check, so (30.5, 114.3) gives lat 30.5 and lng
	 * 114.3.
	 */
	public VcLatLng(double lat2,double lng2)
	{
		lat = lat2;
		lng = lng2;
	}
	double lat, lng;
};
