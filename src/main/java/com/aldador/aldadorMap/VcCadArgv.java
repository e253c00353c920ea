/*
 * Serializable group of a flag, ints and three nested objects. Serializing it also serializes
 * ovCenter, maCfg and ovRelateProj whenever they are set.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCadArgv implements Serializable {
	private static final long serialVersionUID = 6363743358675172111L;
	boolean bOffsetLl;
	int iPolyType;
	VcOvCoordCenter ovCenter;
	VcMercatorArgv maCfg;
	VcOvRelateProj ovRelateProj;
	int iCadCoordType;
	int iUtmZone;
	int iUtmNorth;
	
}
