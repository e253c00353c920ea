package com.aldador.aldadorMap;

/**
 * Counters and flags that steer an elevation fetch over iPtCnt points.
 */
class VcGetLlElevCtrl
{
	int iExitFlag; /* 退出标志(<0:退出) */
	
	int iPtCnt;
	int iPtIndex; /* 当前获取的对象下标 */
	
	int iData; /* 用于记录获取过程中变化的数据 */
	int iGetFlag;
};
