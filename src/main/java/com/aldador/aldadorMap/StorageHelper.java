package com.aldador.aldadorMap;

import android.content.Context;

/**
 * The storage paths of StoragePaths under the names the main screen uses: the app's private
 * (internal) directory and the SD card.
 */
public abstract class StorageHelper extends StoragePaths {
	public static String getPrivatePath(Context context) {
		return getFilesPath(context);
	}

	public static boolean isSdCardReady() {
		return isSdCardMounted();
	}

	public static String getSdCardPath() {
		return getExternalStoragePath();
	}
}
