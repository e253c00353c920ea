package com.aldador.aldadorMap;

/**
 * Pairs an idFnd with an iShareFlag, with no methods.
 */
class VcUserAttaShare{

	long idFnd;
	int iShareFlag;
};
