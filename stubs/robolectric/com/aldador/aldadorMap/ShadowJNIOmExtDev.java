package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOmExtDev, the engine's list of
 * external Bluetooth devices (EngineExtDev). Adding, changing, listing, finding, deleting devices,
 * their connection status and the system-GPS choice get bodies; what a device sends is handed on
 * raw to the listening screens, and a track logger's query and an APRS device's friends are
 * understood (EngineExtDev); the lock calls keep their defaults.
 */
@Implements(JNIOmExtDev.class)
public class ShadowJNIOmExtDev {

	@Implementation
	public static VcExtDevice[] GetExtDeviceList(boolean bWait) {
		return EngineExtDev.list();
	}

	/** Called as (edit, add, device, Beidou record, APRS record): add is true for a new device. */
	@Implementation
	public static boolean SetExtDevice(boolean bEdit, boolean bAdd, VcExtDevice dev, VcExtDeviceBd bd, VcExtDeviceAprs aprs) {
		return EngineExtDev.set(bAdd, dev, bd, aprs);
	}

	@Implementation
	public static long GetExtDeviceL(String name, boolean bLock) {
		return EngineExtDev.handle(name);
	}

	@Implementation
	public static VcExtDevice GetExtDeviceObj(long handle, int nFndFlag) {
		EngineExtDev.Dev d = EngineExtDev.byHandle(handle);
		return d == null ? null : EngineStore.copyOf(d.dev);
	}

	@Implementation
	public static Object GetExtDeviceDev(long handle, int type) {
		return EngineExtDev.typeRecord(handle, type);
	}

	@Implementation
	public static void DelExtDevice(String name, boolean bOnlyLocal) {
		EngineExtDev.S().devices.remove(name);
	}

	/** What a device sent goes to the screens listening for device data, then is understood where it can be. */
	@Implementation
	public static int Parse(long handle, byte[] data) {
		return EngineExtDev.parse(handle, data);
	}

	@Implementation
	public static byte[] GetExtDeviceSendBuf(long handle) {
		return EngineExtDev.sendBuffer(handle);
	}

	@Implementation
	public static int QueryExtDevice(long handle) {
		return EngineExtDev.query(handle);
	}

	@Implementation
	public static VcExtDeviceFnd[] GetExtDeviceFndList(String name) {
		return EngineExtDev.friends(name);
	}

	@Implementation
	public static VcExtDeviceFnd GetExtDeviceFnd(String name, long id) {
		return EngineExtDev.friend(name, id);
	}

	@Implementation
	public static long NewExtDeviceL(int type, int subType, int bleMode) {
		return EngineExtDev.newScratch(type, subType, bleMode);
	}

	@Implementation
	public static void FreeExtDeviceL(long handle) {
		EngineExtDev.S().scratch.remove(handle);
	}

	/** The Bluetooth side reports a device connected or disconnected (ErrorCodes.status...). */
	@Implementation
	public static boolean SetExtDeviceStatusByName(String name, boolean bFlash, int status, boolean bBlock) {
		return EngineExtDev.setStatus(name, status);
	}

	@Implementation
	public static boolean IsExtDevConnected(long handle) {
		return EngineExtDev.connected(EngineExtDev.byHandle(handle));
	}

	@Implementation
	public static boolean HasExtDevConn(boolean bQr) {
		for (EngineExtDev.Dev d : EngineExtDev.S().devices.values()) {
			if (EngineExtDev.connected(d)) {
				return true;
			}
		}
		return false;
	}

	@Implementation
	public static boolean SetExtDeviceSysGps(String name, boolean bDefault) {
		return EngineExtDev.setSysGps(name);
	}

	/** Whether a connected device stands in for the system GPS. */
	@Implementation
	public static boolean IsExtDevSysGps(boolean bDefault) {
		for (EngineExtDev.Dev d : EngineExtDev.S().devices.values()) {
			if (d.dev.bIsSysGps != 0 && EngineExtDev.connected(d)) {
				return true;
			}
		}
		return false;
	}
}
