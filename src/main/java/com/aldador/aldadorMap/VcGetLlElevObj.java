package com.aldador.aldadorMap;

class VcGetLlElevObj
{
	double lat,lng; /* 位置 */
	double dAltitude; /* 海拔高度 */
	
	double dDist; /* 当前点->下个点距离 */
	double dPlaneDist; /* 当前点->下个点平面距离 */
	long dwData; /* 用于保存额外数据 */
	
	int iData; /* 用于记录获取过程中变化的数据 */
};
