package com.aldador.aldadorMap;

/**
 * Kinds of entries in the custom map menu, as JNIOCommon.GetCusMapMenuTitle reports them. A menu
 * id is MapUtils.combine16(kind, id). The background mode ids match GetBackgroundMode's 1 and 2.
 */
public class CusMapMenuDef {
	public static final int TITLE_SEPARATOR = 0;
	public static final int TITLE_MAP = 1;
	public static final int TITLE_GEE_MAP = 2;
	public static final int TITLE_EXT_MAP = 3;
	public static final int TITLE_BG_MODE = 4;
	public static final int TITLE_CUSTOM_MAP = 5;

	public static final int ID_WHITE_BG = 1;
	public static final int ID_GRAY_BG = 2;
	public static final int ID_INVERT = 3;
}
