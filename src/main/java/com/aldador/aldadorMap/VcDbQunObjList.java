package com.aldador.aldadorMap;

/**
 * One object-list entry: long ids, name bytes, a type, two length fields, dwMd5 and a modify time.
 */
class VcDbQunObjList
{
	long lpThis;
	long idObj;
	long idQun;
	byte[] strName;
	int iType;
	int iZipLen;
	int nDataLen;
	int dwMd5;
	int tmModify;
};
