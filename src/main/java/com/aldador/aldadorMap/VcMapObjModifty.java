/*
 * Serializable holder that pairs a name-rule object with raw attribute bytes, an attribute count
 * and an object type.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapObjModifty implements Serializable
{
	private static final long serialVersionUID = -1694962767226124066L;
	VcNameRuleModifty nrm;
	byte []baAttr;
	int iAttrCnt;
	int iObjType;	
}
