package com.aldador.aldadorMap;

/**
 * Holds idAtta, iDealFlag, nDataLen, nDealLen and a long pData as plain fields.
 */
class VcSrvObjAtta{
	long idAtta;
	int iDealFlag;
	int nDataLen;
	int nDealLen;
	long pData;
};
