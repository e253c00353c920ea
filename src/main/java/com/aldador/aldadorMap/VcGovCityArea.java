/*
 * One government area: name, code, level, type, parent code, data bytes and length, float max, mid
 * and min lat/lng, and a child index.
 */
package com.aldador.aldadorMap;

class VcGovCityArea
{
	byte[] strName;
	long iGovCode;
	int iLevel;
	int iCityType; //0普通区，1保护区，2特别区
	long iParentCode;
	byte[] pData;
	int nData;
	float dLatMax;
	float dLngMax;
	float dLatMid;
	float dLngMid;
	float dLatMin;
	float dLngMin;
	int iChildIndex;  //获取子的信息
};
