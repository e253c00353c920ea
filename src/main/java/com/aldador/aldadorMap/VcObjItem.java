/*
 * Plain record of an object id with its parent id, type, server id, modify time and two long
 * handles.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcObjItem
{
	long lpThis;
	long idSrv;
	int tmModify;
	long lpObjBuf;
	int idParent;
	int idObj;
	int iType;
}

//ANDROID_ERASE_END
