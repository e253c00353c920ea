package com.aldador.aldadorMap;

/**
 * Pairs an iSignPic value with an iCnt int; there are no methods or checks.
 */
class VcSignIconCnt {
	
	int iSignPic;
	int iCnt;
}
