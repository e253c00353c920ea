package com.aldador.aldadorMap;

/**
 * Plain record of one alert for a unit; all fields are package-visible.
 */
class DbUnitRailAlert
{
	long idUnit;	//unit id
	byte[] strMsg;	//报警信息
	int iType; //报警类型
	int iTime; //报警时间
	double lng;
	double lat;
	int iReadFlag; //已查看标志
}
