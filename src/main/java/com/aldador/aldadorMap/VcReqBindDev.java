/*
 * Bind request record: request time, device id and name, request bytes and device type.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcReqBindDev
{
	long tmReq;
	long idDev;
	byte[] strDevName;
	byte[] strReq;
	int iDevType;
}

//ANDROID_ERASE_END
