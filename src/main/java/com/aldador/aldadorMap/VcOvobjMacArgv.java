package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOvobjMacArgv
{
	int iObjFlag;		// 0:物标指针, 1: idSrv , 2: 跟随定位
	/**
	 * Count stored apart from idMac; change both together.
	 */
	int nMac;
	long[] idMac;
}

//ANDROID_ERASE_END
