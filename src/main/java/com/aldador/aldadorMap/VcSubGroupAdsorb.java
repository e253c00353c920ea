package com.aldador.aldadorMap;

/**
 * Five int fields: iWillAdsorb, iHasAdsorb, iNotAdsorb, iTotalObj and iUnsetGroup, with no logic.
 */
class VcSubGroupAdsorb{

	int iWillAdsorb;
	int iHasAdsorb;
	int iNotAdsorb;
	int iTotalObj;
	int iUnsetGroup;
}
