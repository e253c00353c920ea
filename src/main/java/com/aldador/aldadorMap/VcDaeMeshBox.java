/*
 * Serializable pair of a VcDaeVectorBox and the two ints nDraw and iOffset.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeMeshBox implements Serializable {
	VcDaeVectorBox dvBox;
	int nDraw, iOffset;
}
