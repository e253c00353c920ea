/*
 * Serializable sign record that combines identity, deletion and click flags, display levels, color
 * and picture settings, a VcMapPoint position, text display settings, and optional event,
 * extension and 3D view objects.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapSign implements Serializable
{
	/**
	 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
	 * removing a field changes it.
	 */
	long lpThis;
	long idMac;
	byte []strName;
	int bDelFlag;//是否被删除
	int bClickEvent;
	int idObj;
	int iType;
	int iShowLevel;
	int iShowLevelMax;
	int dwSignClr;
	int iSignPic;
	int iSignPicNum;
	byte []pstrComment;
	VcMapPoint mp;
	VcMapObj3DView mov3d;
	int tmCreate;
	int bEditMode;
	byte bRealLl;
	VcSignPic pic;
	int iOverlayIdx;
	float fDiff;
	
	VcMapSignEvent mse;	
	VcMapSignExtInfo ei;
	
	int iPicScale;
	int iAltitude;
	int iTxtType;
	int iTxtShowSta;
	int iTxtShowStaSet;
	int iSignAlignFlag;
	
}
