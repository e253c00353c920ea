package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * This also lacks a serialVersionUID, so any field edit breaks previously serialized data.
 */
class VcOm3dTrackTrouSetExt implements Serializable
{
	VcSignPic pic;
	int bViewPos;	// 非0表示视眼位置和头位置一起
	int bPicRotateFollow; // 非0表示图标旋转根据轨迹, 0表示不根据轨迹
	double dRotateAngleStart; // 起始图标旋转角度, 只有不根据轨迹才有效
}
