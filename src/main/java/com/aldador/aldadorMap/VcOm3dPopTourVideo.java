/*
 * Serializable video settings for a track tour: a register flag, distance, speed ratio and pause
 * behavior.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOm3dPopTourVideo implements Serializable
{
	int bReg;	// 非0;
	double fRegDist;
	double fSpeedRatio;
	int bVideoNoPauseTrack; // 播放视频时轨迹不暂停(如果不暂停, 最大播放速度为轨迹速度)
}
