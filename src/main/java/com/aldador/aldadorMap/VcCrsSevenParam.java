/*
 * Serializable holder of a use flag and two double arrays, embedded in VcCrsNode.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class  VcCrsSevenParam implements Serializable {
	boolean bUse;
	double dFourParam[];
	double dSevenParam[];
};
