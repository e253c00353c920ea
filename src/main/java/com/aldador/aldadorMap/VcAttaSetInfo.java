/*
 * Plain holder of two long sizes and seven int counts; other code sets and reads them directly.
 */
package com.aldador.aldadorMap;

class VcAttaSetInfo {
	long nExistAttaSize;
	long nExistModelSize;
	int nExistAttaCnt; //已经存在的附件个数
	int nExistModelCnt;//已经存在的模型个数
	
	int nMissAttaCnt;
	int nMissModelCnt;
	int nTotalAttaCnt;
	int nTotalModelCnt;
	int nTotalObjCnt;
}
