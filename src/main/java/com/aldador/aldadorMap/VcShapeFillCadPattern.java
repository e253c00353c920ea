/*
 * Named fill pattern with an id, a comment, a default scale, and a handle plus count for its
 * units.
 */
package com.aldador.aldadorMap;

class VcShapeFillCadPattern
{
	long lpThis;
	int id;
	byte[] strName;
	byte[] strComment;
	double dDefaultScale;
	long lpSfcpu;
	int nSfcpu;
}
