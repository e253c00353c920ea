/*
 * Serializable track tour settings, held by VcOm3dTrackTour as tts. They include a picture id, two
 * alpha bytes, an eye angle sensitivity, line and centering flags and an eye distance. Wait and
 * slide microseconds, a speed and two angles complete the set.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOm3dTrackTrouSet implements Serializable
{
	int idPic;
	byte bAlpha1;
	byte bAlpha2;
	byte bEyeAngleSensitivity;
	byte bNotShowLine;
	byte bViewAlwaysCenter; // 非0表示视角令终在轨迹的对称中心
	int iEyeToView; // 视眼距离(-1表示使用比例尺)
	int iPivotalWaitUs;	// 拐点的等待时间
	int iMoveSlideUs;
	double dSpeed; // 一秒一个点设置速度时，这里改为速度
	double dAngleZ;
	double dAngleX;
}
