package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable holder of strExt bytes, iType, a long lpThis, byte bRet, dwClr and iSize.
 */
class VcSignAttaOverlay implements Serializable{
	private static final long serialVersionUID = 3749079744141851624L;
	byte strExt[];
	int iType;
	long lpThis;
	byte bRet;
	int dwClr;
	int iSize;
}
