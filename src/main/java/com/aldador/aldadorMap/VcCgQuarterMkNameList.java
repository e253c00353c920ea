/*
 * Holds an int nList, a byte-array per entry in strName, and an int array iVerList.
 */
package com.aldador.aldadorMap;

class VcCgQuarterMkNameList {
	int nList;
	byte[][] strName;
	int[] iVerList;
}
