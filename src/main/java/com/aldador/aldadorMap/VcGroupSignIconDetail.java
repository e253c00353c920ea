package com.aldador.aldadorMap;

/**
 * Icon tally: member and current counts, an unknown count and an array of VcSignIconCnt.
 */
class VcGroupSignIconDetail
{
	int iMemCnt;
	int iCurCnt;
	int nUnknownCnt;
	VcSignIconCnt[] pIconCnt;
};
