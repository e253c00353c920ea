package com.aldador.aldadorMap;

/**
 * Three ints, iOldSet, iNewSet and iTotal, all starting at 0 with no methods.
 */
class VcSubGroupRelate{
	
	int iOldSet;
	int iNewSet;
	int iTotal;
}
