/*
 * Serializable projection record: a name, a handle, an array of adjustment points with its count
 * nPoint, a coordinate type, a meridian longitude and a temporary check flag.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOvRelateProj implements Serializable
{
	private static final long serialVersionUID = -8398051514838953308L;
	byte[] strName;
	long lpThis;
	VcCadCoordAdj[] pPoint;
	int nPoint;
	int iCoordType;		// 位标系坐标系类型(见enum eRelateProjCoordType)
	double fMeridianLng;
	boolean bTmpCheck;
}
