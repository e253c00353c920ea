/*
 * Plain record of a name, URL bytes, display flags, version, map type and time range.
 */
package com.aldador.aldadorMap;

class VcOMapMallAdvertCfg {
	byte[] strName;
	byte[] strUrl;
	byte bOpenExternally;
	int iVersion;
	int iMapType;
	long tmStart;
	long tmEnd;
	byte bIosShow;
}
