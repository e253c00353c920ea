package com.aldador.aldadorMap;

/**
 * Export options under the names the export screen uses: whether the page script finished
 * normally and whether exported objects are compressed, a choice that persists.
 */
public class AppGlobal extends AppSettings {
	public static boolean bJsNormal = true;
	public static boolean bCompressOvobj;

	public static void setCompressOvobj(boolean v) {
		bCompressOvobj = v;
	}

	public static void saveCompressOvobj(boolean v) {
		bCompressOvobj = v;
		save("bCompressOvobj", bCompressOvobj);
	}
}
