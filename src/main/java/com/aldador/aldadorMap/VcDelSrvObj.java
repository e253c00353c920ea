package com.aldador.aldadorMap;

/**
 * Describes one object deletion by parent id, object id and type, with an int iRet alongside.
 */
class VcDelSrvObj
{
	long idParent;
	long idObj;
	int iType;
	int iRet;
};
