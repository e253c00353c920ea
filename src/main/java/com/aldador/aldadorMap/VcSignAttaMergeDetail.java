package com.aldador.aldadorMap;

/**
 * Plain holder of seven int fields, iMain through iRet, with no logic.
 */
class VcSignAttaMergeDetail{

	int iMain;
	int iSubPerm;
	int iSubExceed;
	int iSubMerge;
	int iSubEmpty;
	int iSubTotal;
	int iRet;

};
