package com.aldador.aldadorMap;

/**
 * Progress and control for a KML decode: flags, current path, download counters, point counts and
 * two long handles.
 */
class VcKmlDecodeArgv
{
	int iFlag;
	int iExit;
	
	byte[] strPathCur;
	int iDownCur,iDownSuc,iDownErr;
	int iDownTotal;
	
	long lpOip;
	int nOipCnt,nOipMem; /* 需要转换的点数据 */
	
	long lpHash;
	long lpThis;
};
