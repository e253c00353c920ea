package com.aldador.aldadorMap;

/**
 * Map database summary: type and level, per-unit and per-level record and length arrays, and an
 * x/y index.
 */
class VcMapDbSumary
{
	int iMapType;
	int iLevel;
	int[] iTotalUnitRec;
	long[] iTotalLevelRec;
	long[] iTotalLevelLen;
	
	int xindex ;
	int yindex ;
};
