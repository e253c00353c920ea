/*
 * Plain holder of map download progress counters and byte totals; it declares fields only, with no
 * methods.
 */
package com.aldador.aldadorMap;

class MapDownStatus{
	int  nSetup;
	int  bMapManagerCall ;
	int  iCurrentDealLoop ;
	int  iCurrentDealPic;
	int  iCurrentDownPics;
	int  iDownTotalPics  ;
	int  iDownCachePics ;
	long  iDownCacheBytes ;
	long  iDownEstimateBytes ;
	long  iRealDownBytes ; //真实下载字节数
}
