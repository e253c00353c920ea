package com.aldador.aldadorMap;

/**
 * Holds strName and strPsk bytes, port, app version, platform, data type, two long lp values and
 * nDataLen.
 */
class VcWebPlugin{

	byte strName[];
	byte strPsk[];
	int iPort;
	int iAppVer;
	int iPlatform;
	int iDataType;
	long lpThis;
	long lpData;
	int nDataLen;
};
