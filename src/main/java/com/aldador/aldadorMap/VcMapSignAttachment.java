/*
 * Attachment record with an id, name, reference count, create and modify times, path and type
 * bytes, and a data address with its length nDataLen.
 */
package com.aldador.aldadorMap;

class VcMapSignAttachment
{
	long idAtta;
	long lpThis;
	byte []strName;
	int nReference;
    int tCreate;
    int tModify;
    byte []strSignPath;
    byte []strExtTypeName;
	long pData;
	int nDataLen;
	byte bExtSave;
	byte bExtError;
	byte bTmp;
}
