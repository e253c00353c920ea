package com.aldador.aldadorMap;

/**
 * Progress and result state of a backup run. Directory and file names are raw byte arrays.
 */
class VcAutoBakObj {
	int iThreadFlag;
	int iExitFlag;
	
	int iCurTask; //当前执行的任务
	int iTotObjCnt;
	int iCurObjCnt;
	int iFuncRet; //函数运行返回码
	
	int iBakType; //备份类型
	int iBakTm; //备份时间
	byte[] strBakDir; //备份目录
	byte[] strBakFile; //备份文件
}
