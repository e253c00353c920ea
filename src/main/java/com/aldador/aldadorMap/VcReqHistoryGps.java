package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcReqHistoryGps
{
	/**
	 * Seconds in a signed int, so the latest time it can express is 2147483647.
	 */
	int tmStart;	// 单位:秒
	int tmEnd;		// 单位:秒
	long idUser;
	long idMac;		// id为空
	int bMoreFlag;
	int iDelFlag;
}

//ANDROID_ERASE_END
