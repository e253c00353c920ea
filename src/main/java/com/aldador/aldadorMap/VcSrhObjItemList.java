package com.aldador.aldadorMap;

import java.io.Serializable;

@SuppressWarnings("serial")
class VcSrhObjItemList implements Serializable
{
	int iRet;
	int iCurMem;
	int iMaxMem;
	int iItemCnt;
	int pointx;
	int pointy;
	/**
	 * pItem length and iItemCnt are separate fields; nothing here keeps them equal.
	 */
	VcSrhObjItem [] pItem;
};
