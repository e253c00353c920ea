package com.aldador.aldadorMap;

/**
 * Holds size, count and modify-time fields, idObj and idParent, share and merge flags, strName
 * bytes and bOk.
 */
class VcSrvObjGroupInfo {
	
	int dwMd5;
	int nAllSize;
	int nChildCnt;
	int nAllCnt;
	int tmModify;
	int tmChildModify;
	int iShareFlag;
	long idObj;
	long idParent;
	int bSaveMerge;
	byte strName[];
	int bOk;
}
