package com.aldador.aldadorMap;

/**
 * Holds iType, idObj, idParent, tmModify, dwMd5, bCrypt, nDataLen and strName bytes.
 */
class VcSrvObjDataInfo{

	int iType;
	long idObj;
	long idParent;
	int tmModify;
	int dwMd5;
	int bCrypt;
	int nDataLen;
	byte strName[];
};
