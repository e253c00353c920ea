/*
 * Plain data holder: six int fields and two byte arrays, no behaviour.
 */
package com.aldador.aldadorMap;

class BbsObjArg {
	int h;
	int i;
	int t;
	int iSec;
	int ico;
	int w;
	byte []s;
	byte []s2;
}
