package com.aldador.aldadorMap;

import android.os.Build;

/**
 * Facts about the device for the debug information.
 */
public class sysinfo {
	/** The device name as the build reports it, beside the settings name and the owner's name. */
	public static class DeviceNameSource {
		public static String getName() {
			return Build.MODEL;
		}
	}
}
