package com.aldador.aldadorMap;

/**
 * Holds iType, idObj, iSubType and strName bytes as plain fields.
 */
class VcTxtCodeOpt{

	int iType;
	int idObj;
	byte strName[];
	int iSubType;
};
