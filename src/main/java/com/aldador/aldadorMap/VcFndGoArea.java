package com.aldador.aldadorMap;

/**
 * Three ints: level, map id and a count named nGo.
 */
class VcFndGoArea
{
	int iLevel,iMapID;
	int nGo;
};
