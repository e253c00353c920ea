/*
 * Serializable plane coordinate origin: a center latitude and longitude, an x and y offset and a
 * unit scale; VcPlaneCoordCfg holds one.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOvCoordCenter implements Serializable
{
	private static final long serialVersionUID = 1590782562246678497L;
	double cLat;	// 中心点纬度
	double cLng;	// 中心点经度
	int iOffX;		// 平面坐标偏移量x
	int iOffY;		// 平面坐标偏移量y
	double fUnit;	// 突平面坐标比例尺
}
