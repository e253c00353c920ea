package com.aldador.aldadorMap;

/**
 * File formats of the object export, language ids, device show flags and the states of a cloud
 * file download.
 */
public class AppConst {
	// Export formats, in the order of the export screen's list; the KML and KMZ variants follow
	public static final int FILE_INT_TYPE_OVOBJ = 1;
	public static final int FILE_INT_TYPE_OVJSN = 2;
	public static final int FILE_INT_TYPE_GEOJSON = 3;
	public static final int FILE_INT_TYPE_OVKML = 4;
	public static final int FILE_INT_TYPE_OVKMZ = 5;
	public static final int FILE_INT_TYPE_DJI_KMZ = 6;
	public static final int FILE_INT_TYPE_GPX = 7;
	public static final int FILE_INT_TYPE_PLT = 8;
	public static final int FILE_INT_TYPE_DXF = 9;
	public static final int FILE_INT_TYPE_DWG = 10;
	public static final int FILE_INT_TYPE_TXT = 11;
	public static final int FILE_INT_TYPE_CSV = 12;
	public static final int FILE_INT_TYPE_SHP = 13;
	public static final int FILE_INT_TYPE_KML = 14;
	public static final int FILE_INT_TYPE_KMZ = 15;

	// Coordinates of the exported points
	public static final int COORD_TYPE_GCJ02 = 1;
	public static final int COORD_TYPE_CGCS2000 = 2;

	// Languages: the built-in ones are numbered up to LANG_MAX_BUILTIN, a custom language file above
	public static final int LANG_MAX_BUILTIN = 99;
	public static final int LANG_CUSTOM = 100;

	// How a friend's device shows on the map
	public static final int EXT_DEV_SHOW_FLAG_HIDE = NativeDefs.EXT_DEV_SHOW_MAP;
	public static final int EXT_DEV_SHOW_FLAG_SIGN = NativeDefs.EXT_DEV_SHOW_FLG_ICON;
	public static final int EXT_DEV_SHOW_FLAG_SIGN_TEXT = NativeDefs.EXT_DEV_SHOW_FLG_ICON_TXT;

	// Cloud file download states
	public static final int CFA_PROGRESS = DownloadFlags.CUR_DOWN_DOWNLOADING;
	public static final int CFA_FINISHED = DownloadFlags.CUR_DOWN_SUCCESS;
	public static final int CFA_ERROR = DownloadFlags.CUR_DOWN_ERROR;
}
