/*
 * Declares eight static native methods returning long, int, String, boolean or nothing; every body
 * is native, so the class holds no Java state and each call crosses into native code.
 */
package com.aldador.aldadorMap;

public abstract class JNIOSysDep {
	public static native long GetTickCount1000();
	public static native long GetTickCount64();
	public static native int HCopyFile(String lpNameSrc, String dwOpearte, boolean bSort);
	public static native String HGetTempPath(int MAX_PATH);
	public static native void HSetTempPath(String szPathIn);		
	public static native int HDeleteFile(String filePath);
	public static native boolean IsAllGbkStr2(byte[] in_len, boolean szPathIn);
	public static native void CheckAndCreateDirPath(String path);
}
