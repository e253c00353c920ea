/*
 * Small holder of two long values, a layer count and two byte flags for showing creation and
 * modification times.
 */
package com.aldador.aldadorMap;

class VcMapSignAdvAttr
{
	long lpThis;
	long saLayer;
	int nCntLayer;
	byte bShowCreateTm;
	byte bShowModifyTm;
}
