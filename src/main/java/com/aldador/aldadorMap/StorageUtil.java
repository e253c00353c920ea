package com.aldador.aldadorMap;

/**
 * Free space of the storage the map data lives on, under the name the main screen uses.
 */
public abstract class StorageUtil {
	/**
	 * The free bytes of the storage path in use, or -1 when it cannot be read.
	 */
	public static long getFreeSpace() {
		return StoragePaths.getStorageSize();
	}
}
