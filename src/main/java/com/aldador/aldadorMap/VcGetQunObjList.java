package com.aldador.aldadorMap;

/**
 * Request state for listing objects: lpThis, lpEnd, bytes used, idParent, idQun, a cap, an end
 * time and a table index.
 */
class VcGetQunObjList
{
	long lpThis;
	long lpEnd;
	long nUseBytes;
	long idParent;
	long idQun;
	int nMaxGet;
	int tmEnd;
	int iTableIdx; //取哪个表
};
