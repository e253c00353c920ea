package com.aldador.aldadorMap;

/**
 * Progress of a sync: total and current counts, an exit request and a status result.
 */
class VcExtSyncInfo
{
	int iTotal;
	int iCur;
	int iExit;
	int iStatus; //0成功,其他错误
};
