package com.aldador.aldadorMap;

/**
 * Ten int fields (op, run, sync, type, mode, total and group values, and bTest) plus
 * strCurrentPath and strCurrentName bytes.
 */
class VcSyncThreadParam {

	int iOpFlag;
	int iRunFlag;
	int iSync;
	int iObjType;
	int iSyncType;
	int iSyncMode;
	int iSyncTotal;
	int iRunningType;
	int idGroup;
	int bTest;
	byte[] strCurrentPath;
	byte[] strCurrentName;
};
