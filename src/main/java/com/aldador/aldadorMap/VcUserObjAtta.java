package com.aldador.aldadorMap;

/**
 * Holds idAtta, nDataLen, tmModify, and strName and strExtName bytes.
 */
class VcUserObjAtta{
	long idAtta;
	int nDataLen;
	int tmModify;
	byte strName[];
	byte strExtName[];
};
