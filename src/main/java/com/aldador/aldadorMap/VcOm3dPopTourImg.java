package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOm3dPopTourImg implements Serializable
{
	int bReg;	// 非0;以下为登记项
	double fRegDist;
	long nBeforeMsec;	// 图片前淡出淡入
	long nKeepMsec; // 图片持续显示的时间
	int bImgNoPauseTrack;	// 播放图片时，轨迹不暂停
	int bAlignType;	// 对齐类型(0表示中心, 1表示xy百分比)
	int ptX;
	int ptY;
	int bAlignXPercent;
	int bAlignYPercent;
	int nStartAlpha;	// 图片开始的透明度(0-255)
	int nEndAlpha;
	int nStartScale; // 图片开始的缩放百分比(为负数表示根据宽度缩放)
	int nEndScale;
	/**
	 * Example: nOneMsec 2000 with nKeepMsec 7000 gives three full cycles and part of a fourth
	 * before it ends.
	 */
	long nOneMsec; // 播放一次的时间(如果nOneMsec > 0 表示以nOneMsec持续播放多次直到nKeepMsec后结束)
}
