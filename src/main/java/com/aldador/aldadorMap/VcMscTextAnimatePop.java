/*
 * Text popup step with paired start and end values for font size, alpha, screen position,
 * alignment type and alignment percentages. It also holds the text, colors, a geographic anchor,
 * layer, mark ids and display flags, with times in milliseconds.
 */
package com.aldador.aldadorMap;

class VcMscTextAnimatePop
{
	long iStartMsec;
	long nDurationMsec;
	long nAniCycleMsec;
	long nKeepMsec;
	int nStartFontSize;
	int nEndFontSize;
	int nStartAlpha;
	int nEndAlpha;
	/**
	 * These start and end positions go with the Start and End alignment fields further down.
	 */
	int iStartX;
	int iStartY;
	int iEndX;
	int iEndY;
	byte []pstrText;
	int dwBackClr;
	int dwFontClr;
	double lng;
	double lat;
	double dAlt;
	int iLayerType;
	int bShowLine;
	int bShowEdge;
	int bAlignTypeStart;
	int bAlignTypeEnd;
	int bAlignXPercentStart;
	int bAlignXPercentEnd;
	int bAlignYPercentStart;
	int bAlignYPercentEnd;
	int idMark;
	long idMarkSrv;
	int bAltType;
	int bRealLL;
	int bAudioPlay;
	int bStatus;	
	int bOneByOne;
	byte []pstrComment;
}
