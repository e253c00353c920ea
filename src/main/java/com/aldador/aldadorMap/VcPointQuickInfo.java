/*
 * Parse summary for track points: the valid point count, the total, error, separator and blank
 * line counts, the error line list, a plane flag and the point array.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcPointQuickInfo
{
	int nMtp;	// 用于解析的有效轨迹点
	int nTotalLine;
	int nErrLine;
	int nSepLine;
	int nBlankLine;
	int[] piErrLine;
	boolean bPlane;
	int iGetRealLl;
	VcMapTrackPoint[] pMtp;		// 用于转换为全部点的空间
	int iTmp1;
	int iTmp2;
	int iTmp3;
}

//ANDROID_ERASE_END
