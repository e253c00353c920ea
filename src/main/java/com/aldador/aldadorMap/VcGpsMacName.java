package com.aldador.aldadorMap;

/**
 * Machine entry: lpThis, two ids, strMac bytes, idMacSn, type and idBelong.
 */
class VcGpsMacName 
{
	long lpThis;
	long idMac;
	byte[] strMac;
	int idMacSn;
	int iMacType;
	int idBelong;
};
