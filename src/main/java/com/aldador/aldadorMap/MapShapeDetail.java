package com.aldador.aldadorMap;

/**
 * Result of JNIOMapSrv.GetObjMapShapeDetail, shown by MapShapeDetailActivity.loadDetailText.
 */
class MapShapeDetail {
	int iIntersetIdx; // != 0表示是交叉的
	double dAreaSize; // 根据iIntersetIdx 可以判断面积计算是否有错误
	double dPerimeter; // 周长
	int iAreaCnt;
	int iPointCnt;
}
