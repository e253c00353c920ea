package com.aldador.aldadorMap;

/**
 * Holds iType, tmModify, dwMd5, nLen and a long lpsm as plain fields.
 */
class VcUserCfgExt{
	int iType;
	int tmModify;
	int dwMd5;
	int nLen;
	long lpsm;
};
