/*
 * Track record that holds identity and deletion flags, display levels, elevation, a time range,
 * custom fields, drawing settings in mtd, and a point data reference pMtp with its count nMtp.
 */
package com.aldador.aldadorMap;

class VcMapTrack
{
	int bDelFlag;//是否删除
	int bClickEvent;
	long idMac;
	long idBindMac;
	long idObj;
	byte []strName;//轨迹名
	byte []pstrComment;//轨迹备注	
	int iTrackType;//类型
	int iShowLevel;//最小显示级
	int iShowLevelMax;
	int bEdit;//是否可编辑
	float fElevation;//轨迹高度值
	int dwAltitudeColor;
	int iDecNumber;
	int iShowLevelBak;
	int bShowName;
	byte bRealLl;
	int iTime0;
	int iTimeN;
	int iAuthType;
	long lpThis;
	/**
	 * The same six custom fields as VcMapTrackCustomAttr, stored inline here.
	 */
	int dwCustom1;
	int dwCustom2;
	int iCustomType1;
	int iCustomType2;
	int iCustomType3;
	int iCustomType4;
	byte []pstrCustomType04;
	VcMapTrackDraw mtd;//轨迹绘制相关数据
	int nMtp;
	/**
	 * A plain long paired with nMtp; the points it refers to are not held as Java objects in this
	 * class.
	 */
	long pMtp;
	VcMapObj3DView mov3d;//3D视角相关数据
	int iOverlayIdx;
	int nAltPixDiffTmp;//高度差值像素值，临时绘图用
}
