package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOmapTmLatlng
{
	long tkCur;
	int nMs;
	double fLat;		// 纬度(1/1度)
	double fLng;		// 经度(1/1度)
	/**
	 * 0 also means invalid, so a sea-level point cannot be told apart from a missing altitude.
	 */
	double fAlt;		// 海拔高度(1/1米), 0:表示无效
	double fRotatex;
	double fRotatez;
	double fEye;
	int iLevel;
	byte bReal;	// 非0时表示是实时点加入
}

//ANDROID_ERASE_END
