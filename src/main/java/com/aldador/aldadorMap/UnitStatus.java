package com.aldador.aldadorMap;

/**
 * Plain holder for one unit's position, speed, status and time.
 */
class UnitStatus {
	double lng;
	double lat;
	long idUnit; /*单位id*/
	int iSpeed; /*速度*/
	int iStatus; /*状态*/
	int iTime; /*时间*/
}
