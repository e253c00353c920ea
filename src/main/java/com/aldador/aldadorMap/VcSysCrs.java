package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * A user coordinate system as it is created: its source type (WKT, PROJ or EPSG), the source
 * text, its name, its WKID and its seven/four parameters.
 */
class VcSysCrs implements Serializable {
	int iType;
	String strProj;
	String strName;
	String strWkid;
	VcCrsSevenParam param;
}
