package com.aldador.aldadorMap;

/**
 * Values that the engine uses for external devices and sign images. Other classes that name the
 * same values (AppConstants, IntConstants, AppConst, ErrorCodes) point at these.
 */
public class NativeDefs {
	// Bluetooth mode of an external device, as VcExtDevice.iBleMode holds it: 0 unknown, 1 classic
	// (serial port profile), 2 low energy (UART)
	public static final int EXT_BLE_MODE_BTH = 1;
	public static final int EXT_BLE_MODE_BLE = 2;

	// Device type
	public static final int EXT_DEV_TYPE_00 = 0;
	public static final int EXT_DEV_TYPE_BD = 1;
	public static final int EXT_DEV_TYPE_APRS = 2;

	// APRS device sub type
	public static final int EXT_DEV_SUB_TYPE_APRS_UV = 0;
	public static final int EXT_DEV_SUB_TYPE_APRS_HT = 1;
	public static final int EXT_DEV_SUB_TYPE_APRS_HAM_PHONE = 2;

	// How a device shows on the map: position only, with an icon, with an icon and its name
	public static final int EXT_DEV_SHOW_MAP = 0;
	public static final int EXT_DEV_SHOW_FLG_ICON = 1;
	public static final int EXT_DEV_SHOW_FLG_ICON_TXT = 2;

	public static final int APRS_DATA_FMT_TXT = 0;

	/** The vendor id of Beidou devices in a device binding. */
	public static final int MAN_DEVICE_ID_BD = 1;

	/** The sign image that draws a compass. */
	public static final int V2_SIGN_IMG_COMPASS = 1;
}
