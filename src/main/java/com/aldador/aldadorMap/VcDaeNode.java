/*
 * Record of one node's state: distance bounds, VcVectorFloat offsets, origin and eye values, ids,
 * counts, a VcDaeVectorBox and many byte flags, with no behaviour.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the fields, so changing them stops
 * older serialized nodes from loading.
 */
class VcDaeNode implements Serializable
{
	double dMinDist,dMaxDist;
	VcVectorFloat vfRefOffset,vfRefOffsetD;
	VcVectorFloat vfOrg,vfOrgD;
	VcVectorFloat vfEye,vfEyeDir;
	int idNodeRef,idNode;
	long lpdnRef;
	int iRefCount,iRefDrawCount,iSelectMax;
	VcDaeVectorBox dvBox;
	long lpThis;
	long lpDi;
	long lpChild;
	int nChild;
	int nTotalDv;
	byte bHide,bSelect,bHighLight;
	byte iType;
	long iDataOffset; //写入文件后数据偏移位置
	byte[] strId; //结点名称
	int dwTexMd5,dwTexMd5Back;
	byte bHasLoad;
	byte bSetTransparent;
	byte bRotateToEye;
	byte bChildDistRelate;
	byte bHasComment;
	byte bHasChange;
	byte bHasDaeInstance;
	byte bSkipMouseEvent;
	byte bLoadForRef;
};
