/*
 * On-screen time text step with position, background and font colors and alphas, font scale, a
 * shown time range from tmShowStart to tmShowEnd, alignment settings, and time and date format
 * selectors.
 */
package com.aldador.aldadorMap;

class VcMscTimeText
{
	long iStartMsec;
	long nDurationMsec;
	long nKeepMsec;
	int iScreenX;
	int iScreenY;
	int dwBgClr;
	int dwFontClr;
	int nBgAlpha;
	int nAlpha;
	int iFontScale;
	int tmShowStart;
	int tmShowEnd;
	int bAlignType;
	int bAlignXPercent;
	int bAlignYPercent;
	int bStatus;
	int iTimeFmt;
	int iDataFmt;	
	int iTxtType;
	byte []pstrComment;
}
