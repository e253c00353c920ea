/*
 * Video attachment step with a start time and attachment offsets in milliseconds, a
 * longitude/latitude anchor, alignment offsets and percentages, scale, layer, alpha, an audio flag
 * and object ids.
 */
package com.aldador.aldadorMap;

class VcMscAttaVideo
{
	long idAtta;
	long iStartMsec;	
	long iAttaStartMsec;
	long iAttaEndMsec;
	long nDurationMsec;
	long nTmpDurationMsec;
	double lng;//经纬度
	double lat;
	int iAlignXOffset;
	int iAlignYOffset;
	int bAlignType;
	int bAlignXPercent;
	int bAlignYPercent;
	int bStatus;
	double dScale;
	int iLayerType;
	int nAlpha;
	int bAudio;
	int idObj;
	long idObjSrv;
	int bRealLl;
	byte []pstrComment;
}
