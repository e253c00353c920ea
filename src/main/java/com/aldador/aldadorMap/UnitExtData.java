/*
 * Plain data holder of per-unit fields; it has no methods.
 */
package com.aldador.aldadorMap;

class UnitExtData {
	long idUnit;
	int bShowRealTrack;
	int bShowMTrack;
	int iLastGetRealStaTm; // 最近一次获取的状态时间
	int nMtrack;
	int bFollowUnitSta; // 是否跟随设备状态
	int nMtp;
}
