/*
 * Server configuration values, stored mostly as single bytes that act as per-source download or
 * show switches and engine choices. The rest are timeout flags, a long md5 value, and a download
 * limit and burst. Each of these is a signed Java byte, so any value above 127 reads back as a
 * negative number.
 */
package com.aldador.aldadorMap;

class VcOmapSrvCfg
{
	byte bAppleBuyFlag;
	byte bAndroidLocateApiFlag;
	byte bCompanySrvLimit;
	byte iTiandituDownFlag;
	byte iSjkjDownFlag;
	byte iSjkjAdvDownFlag;
	byte iSiweiDownFlag;
	byte iCgDownFlag;
	byte iGeoVisDownFlag;
	byte iGeoVisShowFlag;
	byte iTencentMapDownFlag;
	byte nTotalSyncSrv;
	byte bLevel5GovShowFlag;
	byte bTdtLayerTimeout;
	byte bTdtSatTimeout;
	byte bNotUseSiweiSatMap;
	byte bUseSiweiTmpMap;
	
	long dwCwlMd5;
	byte iCresdaFlag;
	byte bGeeConfig;
	int nMapDownloadLimit;
	int nMapDownloadBurst;
	byte iDirSearchEngine;
	byte iPoiSearchEngine;
	byte iGeoDecodeEngine;
	byte iShowTiandituAlert;
	byte iPopupTiandituKey;
	byte bUseAldadorTianditu;
	byte iShowTiandituKey;
	byte iHttpMaxIdle;
	long tmSjkjVipTest;		// 试验该字段时为1表示手机端显示vip地图, 主要用于审核测试
	byte bShowSjkjVipMap;
}
