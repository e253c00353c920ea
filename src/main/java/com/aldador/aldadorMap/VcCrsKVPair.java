/*
 * Plain data holder for one key-value entry: a data-type code, string and integer keys, and a
 * string value.
 */
package com.aldador.aldadorMap;

class VcCrsKVPair {
	int iDataType;
	String strKey;
	int iKey;
	String strVal;
}
