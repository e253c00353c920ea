package com.aldador.aldadorMap;

/**
 * Links idFnd and idObj with an iShareFlag, with no logic.
 */
class VcUserObjShare{
	long idFnd;
	long idObj;
	int iShareFlag;
};
