package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcObjIdPath
{
	int idObj;
	/**
	 * Raw bytes; this class does no text decoding.
	 */
	byte[] strPath;		// id 路径
	int iValue1;
	long llValue1;
	long llValue2;
	int iValue2;
}

//ANDROID_ERASE_END
