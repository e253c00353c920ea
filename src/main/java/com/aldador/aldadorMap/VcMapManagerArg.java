package com.aldador.aldadorMap;

/**
 * Run and exit flags with record and byte progress, an error code, and sdb count and position for
 * one map-manager job.
 */
class VcMapManagerArg
{
	int bThreadRun;
	int iThreadExitFlag;
	int nDealRec;
	int nTotalRec;
	long nTotalBytes;
	long nDealBytes;
	long nDealBytesExt;
	int nDealRecExt;	
	int iErrCode;	//≥0时：错误文件下标
	int iSdbCnt, iSdbPos;
};
