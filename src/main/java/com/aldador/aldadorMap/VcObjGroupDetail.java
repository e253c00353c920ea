/*
 * Counters for a group: total objects, loaded objects split by kind, unloaded objects, loaded and
 * unloaded groups, and a long memory size.
 */
package com.aldador.aldadorMap;

class VcObjGroupDetail {
	int iTotalObjCnt; /* 当前总物标,个数 */
	int iLoadObjCnt; /* 从组展开加载的物标个数 */
	int iLoadTrackCnt; /* 包括轨迹,气球 */
	int iLoadMarkCnt;
	int iLoadShapeCnt;
	int iUnloadObjCnt;
	int iLoadDirCnt;
	int iLoadHideCnt; /* 包括圆,矩形,自由多边形 */
	int iLoadGroupCnt;
	int iUnLoadGroupCnt;
	long iLoadMemSize; /* 经过压缩的存储大小 */
}
