/*
 * Serializable track point that wraps a VcMapPoint with time, diff, altitude, recorded distance
 * and iCadRet values.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//轨迹点
class VcMapTrackPoint implements Serializable
{
	VcMapPoint mp;
	int time;
	int diff;
	int iAltitude;//海拔
	double dd;//记录距离
	int iCadRet;
	public VcMapTrackPoint()  
	{
	}
	/**
	 * Copy constructor: mtp and mtp.mp must be non-null, and only lat and lng of the point are
	 * copied, so iMapType, iLevel, mapx and mapy stay zero in the copy.
	 */
	public VcMapTrackPoint(VcMapTrackPoint mtp)  
	{
		// A fresh VcMapPoint is created, so the copy shares no point object with mtp.
		this.mp = new VcMapPoint();
		this.mp.lat = mtp.mp.lat;		
		this.mp.lng = mtp.mp.lng;				
		this.time = mtp.time;
		this.diff = mtp.diff;
		this.iAltitude = mtp.iAltitude;
		this.iCadRet = mtp.iCadRet;
		this.dd = mtp.dd;
	}
}
