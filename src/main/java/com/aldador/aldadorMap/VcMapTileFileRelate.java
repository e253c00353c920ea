/*
 * Relates one tile, given by map type, level and x/y index, to a list of file names with per-file
 * share flags.
 */
package com.aldador.aldadorMap;

class VcMapTileFileRelate
{
	int nRelateFile;	
	byte [][]pFnList;
	boolean []bFlagShare;
	int iMapType;
	int iLevel;
	int xindex;
	int yindex;
}
