/*
 * Holds the line, order and ground settings of VcMapObj3DView with double-precision view position,
 * rotation, eye distance and altitude, plus btmp bytes.
 */
package com.aldador.aldadorMap;

class VcMapObj3DViewDouble 
{
	byte iLineWid;
	int dwLineClr;
	byte bOrder; //绘制顺序
	byte bToGround;
	byte bRelateModel; //是否以模型大小来控制绘制线宽（外部GIS用）
	byte[] btmp;
	int dwRet;
	byte bAltType;
	byte bRealLl;
	double dViewLat,dViewLng;
	double dRotateX,dRotateZ;
	double dEyeToView,dAlt;
};
