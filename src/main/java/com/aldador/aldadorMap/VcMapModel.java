/*
 * Serializable state for one placed model: ids, show-level range, load and draw flags, box and
 * matrix arrays, anchor position, rotation, scale and origin values, and a 2D VcMapShape.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, adding or removing fields changes the derived one and older
 * serialized models no longer load; a non-null ms2d must be serializable too.
 */
class VcMapModel implements Serializable
{
	int idObj;
	long idInSrv; //服务端模型ID，对应模型归属
	byte iShowLevel,iShowLevelBak,iShowLevelMax;
	byte iAltFlag;
	int bChildRelate;
	byte bNetType; //模型加载方式 0：本地 1：本地与网络，这里0表已加载到数据库的模型
	byte[] strModPath;
	/**
	 * dBox and fBox start as null, and their length is set by whatever allocates them.
	 */
	double dBox[]; //min(x,y,z),max(...)
	float fBox[];
	double dMatrix[]; //模型基准点在逻辑像素坐标系中的变换矩阵
	byte bInclinePhoto; //是否倾斜摄影模型
	byte bDnLatlng;
	byte bRealLl;
	byte bShow;
	byte bAltType;
	double dLat,dLng,dAlt; //模型基准点经纬度、海拔
	float fRotateX,fRotateY,fRotateZ;
	double dxTmp,dyTmp,dzTmp;
	float fsx,fsy,fsz;
	float fScale,fScaleX,fScaleY,fScaleZ,fDistScale;
	float fMiterScale;
	double dOrgx,dOrgy,dOrgz;
	double dMatrixX[],dMatrixY[],dMatrixZ[];
	long lpModelData;
	long lpTmp;
	int nTotalVector; 
	byte bDrawObj; //是否绘制对象标志
	byte bKeepInMemory;
	int iLoadErrCode; //有值时标记加载错误
	byte bNeedSaveFlag;//标记是否需要保持文件
	byte bNoClickEvent;//不响应点击事件
	float fMinDistShow;//显示范围
	float fMaxDistShow;
	byte[] sTmpBuf;
	int tmCreate;
	byte bNeedLoadTex;
	byte bNeedLoadNode;
	byte bNeedFreeNode;
	byte bLoadFromTmpDb;
	VcMapShape ms2d;
	double dAltUse;
}
