package com.aldador.aldadorMap;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOSysDep. The millisecond tick
 * count follows the device's uptime clock, the temporary folder is the one set (else the data
 * path's tmp folder), folders are created and files deleted on the file system, and a text is
 * told to be GBK when it is not UTF-8 but decodes whole as GBK. The rest keeps Robolectric's
 * default answers.
 */
@Implements(JNIOSysDep.class)
public class ShadowJNIOSysDep {

	@Implementation
	public static long GetTickCount64() {
		return SystemClock.uptimeMillis();
	}

	@Implementation
	public static void HSetTempPath(String path) {
		EngineStore.S().tempPath = path;
	}

	@Implementation
	public static String HGetTempPath(int maxPath) {
		if (EngineStore.S().tempPath != null) {
			return EngineStore.S().tempPath;
		}
		return EngineStore.S().dataPath == null ? null : EngineStore.S().dataPath + "/tmp";
	}

	/** Deletes a file: 0 when it is gone, -1 when it could not be deleted. */
	@Implementation
	public static int HDeleteFile(String path) {
		return path != null && new File(path).delete() ? 0 : -1;
	}

	/** Whether the bytes are GBK text: not valid UTF-8, and valid GBK throughout. */
	@Implementation
	public static boolean IsAllGbkStr2(byte[] data, boolean flag) {
		return data != null && !decodes(data, "UTF-8") && decodes(data, "GBK");
	}

	private static boolean decodes(byte[] data, String charset) {
		try {
			java.nio.charset.Charset.forName(charset).newDecoder().decode(java.nio.ByteBuffer.wrap(data));
			return true;
		} catch (java.nio.charset.CharacterCodingException e) {
			return false;
		}
	}

	@Implementation
	public static void CheckAndCreateDirPath(String path) {
		if (path != null) {
			new File(path).mkdirs();
		}
	}
}
