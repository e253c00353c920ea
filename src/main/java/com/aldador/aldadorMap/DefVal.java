package com.aldador.aldadorMap;

/**
 * The comment template file type, for JNIOCommon.GetOvFileExt. File types share one numbering
 * (ErrorCodes FILE_TYPE_*, OvFileFlags, JNIDefine.OKEXRELATE_PROJ_FILE, IntConstants) and are
 * never 0, which stands for "no type".
 */
public class DefVal {
	public static final int OVL_TYPE_TEMPLATE = 3;
}
