/*
 * Holds an id, creation and last times, and part offset, part length, data length and received
 * length counters, plus status ints.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcObjAtta
{
	long id;
	int tmCreat;
	int tmLast;
	int iDbIdx;		// 1:表示桌面端本地, 2:表示桌面端在线, 256:表示提供给手机端数据结构
	int bret;
	int nPartOffset;
	int nPartLen;
	int nDataLen;
	int nRecvLen;
	int iRcvOk;
	int bAttaNotKeep;
	int ret;
	int ref;
}

//ANDROID_ERASE_END
