/*
 * Plain record of a device id, name bytes, IP as int, port, type, version flag and return value.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOstDevInfo
{
	long idDev;
	byte[] strDev;
	int dwDevIP;
	int wPort;
	int iDevType;
	int iVersionFlag;
	int wret;
}

//ANDROID_ERASE_END
