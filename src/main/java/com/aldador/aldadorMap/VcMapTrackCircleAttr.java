/*
 * Serializable circle definition: center longitude and latitude, radius, and start and end angles.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapTrackCircleAttr implements Serializable//圆的结构
{
	private static final long serialVersionUID = 7640301745803773608L;
	double clng;
	double clat;
	double dRadius;
	double dStartangle;
	double dEndangle;
}
