package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * No declared UID: any field edit invalidates previously serialized items.
 */
@SuppressWarnings("serial")
class VcSrhObjItem implements Serializable
{
	boolean bCheck;
	byte bTmpBak;
	int dwTmpBak;
	byte[] strTmpName;
	int iObjType;
	int iSubType;
	int dwIdObj;
	int dwIdParent;
	int dwSn;
	long llData;
	int iData;
	byte[] strName;
	byte[] strPath;
	byte[] strPath2;
};
