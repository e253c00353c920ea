package com.aldador.aldadorMap;

/**
 * Codes of the transverse Mercator conversion settings (VcMercatorArgv): coordinate types,
 * conversion types and conversion modes, as the native engine and its texts (GetMerCoordType,
 * GetMerConvTypeTxt, GetMerModeTxt) take them. Coordinate type 0 is WGS84 longitude and latitude,
 * the source of every conversion, so the plane types start at 1 (the parameter screens refuse a
 * target type of 0). The types with fixed projection tables are 1, 2, 3 and 5 (the custom
 * projection screen caches a projection for those, and takes none by longitude for 3, UTM); the CAD
 * screens set 5 with TMER_CONV_FIXED (4) and a CGCS2000 projection code. JNIODef.TMER_COORD_TYPE_*
 * and IntConstants.MER_CONV_* name the same types.
 */
abstract class IOVMapMgr {
	static final int TMER_CRD_BEIJING_54 = 1;
	static final int TMER_CRD_XIAN_80 = 2;
	static final int TMER_CRD_WGS84_UTM = 3;
	static final int TMER_CRD_OTHER_WGS84 = 4;
	static final int TMER_CRD_CGCS2000 = 5;
	static final int TMER_CRD_FIXED_PRJ = 6;

	static final int TMER_CONV_7PARAM = 0;
	static final int TMER_CONV_ADD7PARAM = 1;
	static final int TMER_CONV_BURSA_WOLF = 2;
	static final int TMER_CONV_FIXED_7PARAM = 3;
	static final int TMER_CONV_FIXED = 4;
	static final int TMER_CONV_SIMPLE = 5;

	static final int TMER_MODE_FAST = 0;
	static final int TMER_MODE_MEDIUM = 1;
	static final int TMER_MODE_PRECISE = 2;
}
