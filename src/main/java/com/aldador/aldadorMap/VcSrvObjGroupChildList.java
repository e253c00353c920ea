package com.aldador.aldadorMap;

/**
 * One entry of iType, idObj, tmModify and dwMd5, used as the element type of
 * VcSyncObjGroupChildList.pgcl.
 */
class VcSrvObjGroupChildList{

	int iType;
	long idObj;
	int tmModify;
	int dwMd5;
	

};
