package com.aldador.aldadorMap;

/**
 * Bluetooth modes under the names of the device scan list; the values are NativeDefs'.
 */
public class AppConstants {
	public static final int EXT_BLE_MODE_LE = NativeDefs.EXT_BLE_MODE_BLE;
	public static final int EXT_BLE_MODE_CLASSIC = NativeDefs.EXT_BLE_MODE_BTH;
}
