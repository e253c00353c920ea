/*
 * One history location record: user and device ids, a locate time, and altitude, latitude and
 * longitude as floats.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcQunHisStaGet
{
	long idUser;
	long idMac;
	int tmLocate;
	float fAlt;
	float fLat;
	float fLng;
}

//ANDROID_ERASE_END
