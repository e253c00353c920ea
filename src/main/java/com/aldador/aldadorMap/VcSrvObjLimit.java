package com.aldador.aldadorMap;

/**
 * Twelve int fields: share flag, count and byte limits, atta length and count, recycle and root
 * totals, and iReserve.
 */
class VcSrvObjLimit{

	int iShareFlag;
	int nCountLimit;
	int nByteLimitHigh;
	int nKByteLimit;
	int nAttaLenLow;
	int nAttaLenHigh;
	int nAttaCount;
	int nRecycleCount;
	int nRecycleLen;
	int nRootCount;
	int nRootLen;
	int iReserve;
};
