/*
 * Serializable 3D view settings for a map object: altitude and lat/lng flags, view position,
 * rotation, eye distance, altitude, line width and colour, and order, ground, model and float
 * flags.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapObj3DView implements Serializable
{
	byte bRealLl;
	byte bAltType;
	float dViewLat,dViewLng;
	float fRotateX,fRotateZ;
	int iEyeToView,iAlt;
	byte iLineWid;
	int dwLineClr;
	
	byte bOrder; //绘制顺序
	byte bToGround;
	byte bRelateModel; //是否以模型大小来控制绘制线宽（外部GIS用）
	byte bAltFloat; //是否浮动高度
	
	int dwRet;
};
