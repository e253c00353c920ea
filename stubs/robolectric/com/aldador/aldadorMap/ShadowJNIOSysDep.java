package com.aldador.aldadorMap;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOSysDep. The millisecond tick
 * count follows the device's uptime clock, the temporary folder is the one set (else the data
 * path's tmp folder), folders are created and files deleted on the file system. The rest keeps Robolectric's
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

	@Implementation
	public static void CheckAndCreateDirPath(String path) {
		if (path != null) {
			new File(path).mkdirs();
		}
	}
}
