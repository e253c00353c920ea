/*
 * Serializable settings for a pop-up text on a track tour. They cover audio flags, a box type,
 * font and back colors, and alpha and font size going from a start value to an end value. Timing
 * values and start and end points complete the record.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOm3dPopTourText implements Serializable
{
	int bInfoType; // 非0, 优先使用此项公共数据
	int bAudioPlay;
	int bAudioNoPauseTrack;
	int iBackBoxType;
	int dwFontClr;
	int dwBackClr;
	int nStartAlpha;
	int nEndAlpha;
	int nStartFontSize;
	int nEndFontSize;
	double fRegDist;
	int nBeforeUSecond;
	int nKeepUSecond; // 弹窗持续显示的时间
	int nTotalUSecond; // 弹窗开始显示到结束的时间(-1表示从开始显示到轨迹播放结束) 
	int ptStartX;	// -11表示头位置
	int ptStartY;
	int ptEndX;
	int ptEndY;
	long[] llRet;
}
