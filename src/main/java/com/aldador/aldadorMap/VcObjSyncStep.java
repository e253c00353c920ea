package com.aldador.aldadorMap;

class VcObjSyncStep
{
	/**
	 * Only 0, 1 and 2 are defined: list, fetch and submit.
	 */
	int iStep;		// 0:列表命令, 1:获取数据, 2:提交数据
	int iVer;
	int iType;
}
