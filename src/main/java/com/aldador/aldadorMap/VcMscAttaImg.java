/*
 * Image attachment step that holds start and end scale and alpha over a duration, cycle and keep
 * times in milliseconds, layer and alignment settings, a popup position, a mark id and line
 * settings.
 */
package com.aldador.aldadorMap;

class VcMscAttaImg
{
	long idAtta;
	long iStartMsec;
	long nDurationMsec;
	double dStartScale;
	double dEndScale;
	int nStartAlpha;
	int nEndAlpha;
	long nAniCycleMsec;
	long nKeepMsec;
	int iLayerType;
	int bAlignType;
	int bAlignXPercent;
	int bAlignYPercent;
	int iPopupX;
	int iPopupY;
	long idMarkSrv;
	int bStatus;
	int dwLineClr;
	int bLine;
	int bIdType;
	byte []pstrComment;
}
