/*
 * Plain record of a handle, device and user ids, a result, a command id and command bytes.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOutDevCmd
{
	long lpThis;
	long idDev;
	long idUser;
	int iRet;
	int iCmdID;
	long lpCmd;
	byte[] strCmd;
}

//ANDROID_ERASE_END
