/*
 * Declares forty static native methods that each take int codes and return a String from native
 * code; all but GetExtDevExtStatus take a single int. No Java logic or state lives here, so the
 * text for each code, and what an out-of-range code yields, is decided entirely on the native
 * side.
 */
package com.aldador.aldadorMap;

/**
 * Abstract and static-only, so it is used through the class name; the native library must be
 * loaded before the first call or the JVM throws UnsatisfiedLinkError.
 */
public abstract class JNIOMultiLang {
	public static native String GetReqTelSnText(int i);
	public static native String GetBindTelText(int i);
	public static native String GetCoordSysTypeTxt(int i);
	public static native String GetMerModeTxt(int i);
	public static native String GetMerConvTypeTxt(int i);
	public static native String GetElevDataTypeTxt(int i);
	public static native String GetHttpProxTypeTxt(int i);
	public static native String GetDnsCacheTypeTxt(int i);
	public static native String GetLengthTypeTxt(int i);
	public static native String GetBatModifyReplaceModeTxt(int i);
	public static native String GetBatModifyNameRuleTxt(int i);
	public static native String GetBatModifyNameNumPosTxt(int i);
	public static native String GetEllipsoidName(int i);
	public static native String GetFontOptTxt(int i);
	public static native String GetMapObjSyncTxt(int i);
	public static native String GetMapManagerErrTxt(int i);
	public static native String GetOsCloudSetErrString(int i);
	public static native String GetSetCloudAttaErrTxt(int i);
	public static native String GetQunStaFlagTxt(int i);
	public static native String GetSignTxtStaTxt(int i);
	public static native String GetSignCommentAlignTxt(int i);
	public static native String GetMarkShowStyleTxt(int i);
	public static native String GetSrhObjOptTxt(int i);
	public static native String QunStaShowFlagTxt(int i);
	public static native String GetLoginErrTxt(int i);
	public static native String GetCusMapTileType(int i);
	public static native String GetCusMapCoordType(int i);
	public static native String GetCusMapImgType(int i);
	public static native String GetCusMapProtoName(int i);
	public static native String GetBakAllFavErr(int i);
	public static native String GetExtDevTypeTxt(int i);
	/**
	 * The only method here with two int arguments, so its JNI signature differs from the rest and
	 * the native function must accept both extDevType and nStatus.
	 */
	public static native String GetExtDevExtStatus(int extDevType, int nStatus);
	public static native String GetExtDevSubTypeAprsTxt(int i);
	public static native String GetExtBleModeTxt(int i);
	public static native String GetSrvPicExistTxt(int i);
	public static native String GetAutoBakTxt(int i);
	public static native String GetMapDbTypeTxt(int i);
	public static native String GetExtDevShowFlag(int i);
	public static native String GetAprsDataFmtTxt(int nMapType);
	public static native String GetCgj02ModeTxt(int nType);
}
