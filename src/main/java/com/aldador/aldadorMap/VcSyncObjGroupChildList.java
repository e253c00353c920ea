package com.aldador.aldadorMap;

/**
 * Pairs idSrvGroup with an array of VcSrvObjGroupChildList entries; pgcl starts null until it is
 * assigned.
 */
class VcSyncObjGroupChildList{

	long idSrvGroup;
	VcSrvObjGroupChildList pgcl[];
};
