/*
 * Header of a group object: ids, table index, type, modify time, md5, name, and data and zip
 * lengths.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcQunObjHdr
{
	long lpThis;
	long idQun;
	long idObj;
	long idUser;
	long idParent;
	int iTableIdx;
	int iType;
	int tmModify;
	int dwMd5;
	byte[] strName;
	int nDataLen;
	int iZipLen;
}

//ANDROID_ERASE_END
