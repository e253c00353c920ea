/*
 * Serializable point that carries both integer map coordinates and latitude/longitude doubles,
 * tagged with a map type and level.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//点
class VcMapPoint implements Serializable
{
	int iMapType;//地图类型
	int iLevel;
	long mapx;
	long mapy;
	double lat;
	double lng;
}
