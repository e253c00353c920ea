package com.aldador.aldadorMap;

/**
 * Run and exit flags plus record, space and byte counters for one data-reduction job.
 */
class VcDbDataReductionArg 
{
	int bThreadRun;
	int iThreadExitFlag;
	int nDealRec;
	int nTotalRec;
	int nReductionRec;
	long nReductionNeedSpace;
	long nReductionLen; //总字节数
	boolean bGetSummary;
	int nErrFile;
	long nReductionReleaseLen; //释放字节数
}
