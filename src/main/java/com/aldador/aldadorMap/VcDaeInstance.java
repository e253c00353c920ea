/*
 * Serializable record of one VcDaeMesh, two VcDaeMaterial references, a long lpThis and six byte
 * flags. Serializing it serializes the referenced objects too.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeInstance implements Serializable {
	VcDaeMesh dm; //引用对象
	VcDaeMaterial dmat; //绑定材质对象
	VcDaeMaterial dmatBack; //绑定材质对象
	long lpThis;
	byte bTransparent;
	byte bUseMatrix;
	byte bCutFaceFlag;
	byte bUseNormal;
	byte bNeedOffset;
	byte bIsBox;
}
