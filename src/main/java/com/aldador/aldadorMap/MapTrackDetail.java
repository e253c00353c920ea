package com.aldador.aldadorMap;

/**
 * Plain holder of track statistics; each field's meaning is in its comment.
 */
class MapTrackDetail {
	int iTotalPoint;	// 点数量
	double fTotalDist; // 总距离
	int iMaxAltitude; // 最大高程
	int iMinAltitude; // 最小高程
	int iMaxSpeed; // 最大速度
	int iUpAlti; // 累计上升
	int iDownAlti; // 累计下降
	int iAgvSpeed; // 平均速度
	int tStart;	// 开始时间
	int tEnd; // 结束时间
	double dAreaSize; // 面积
	double	dPerimeter; // 周长
};
