/*
 * Serializable per-model data: version, colours, texture and comment counts and offsets, sun
 * settings, flags, lpMmc and lpMts with counts, a root VcDaeNode and two VcRVector values.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializing an instance also serializes a non-null dnRoot and everything it reaches, so each of
 * those types must be serializable or writeObject throws NotSerializableException.
 */
class VcMapModelData implements Serializable
{
	int wVersion;
	int dwClrFront, dwClrBack;
	int nTex;
	long iTexOffset,iCommentOffset;
	long idModel;
	long lpThis;
	int nComment;
	int iCopyRight;
	VcRVector rvSunDir;
	float fCameraAngle;
	byte bInTheSun,bUseSun; //当前是否在光线下，是否使用太阳模拟
	int tmSun; //上次更新时间
	byte bIgnoreDist; //是否忽略模型的可见距离，用于全球显示设置
	byte bDnLatlng;
	byte bSimplity;
	byte bTmpFlag;
	byte bHasChange;
	long lpMmc; //由VcMapModelCommentHdr数组组成的内存块
	int nMmc;
	long lpMts;
	int nMts;
	float fMiterScale;
	byte bModFrom; //0：下载编辑，1：编辑中心，2：web地图
	byte bCutFaceFlag; //设置消隐
	byte bNodeDynamic; //可由模型获取到的动态结点标识
	VcDaeNode dnRoot;
	byte[] skbuf;
	byte bNeedChangeDvDrawAngle;
	VcRVector rvLatlngMid;
}
