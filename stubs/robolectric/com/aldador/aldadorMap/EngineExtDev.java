package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the absent native map engine (not rebuilt): its list of external Bluetooth devices.
 * Each device is kept by name with its type's own record (Beidou or APRS), the connection status the
 * Bluetooth side reports and whether it stands in for the system GPS. Handles name a device by a
 * number; scratch devices made for detection (NewExtDeviceL) live until they are freed. What a
 * device sends (Parse) is handed raw to the screens that listen for device data; understanding it
 * (Parse's answer, DoScanSync, the track logger commands) keeps Robolectric's defaults.
 */
final class EngineExtDev {
	private EngineExtDev() {}

	static final long HANDLE = 0x21L << 40;

	static final class Dev {
		long handle;
		VcExtDevice dev;
		VcExtDeviceBd bd;
		VcExtDeviceAprs aprs;
	}

	static final class State {
		final Map<String, Dev> devices = new LinkedHashMap<>();
		final Map<Long, Dev> scratch = new LinkedHashMap<>();
		/** The screens listening to the engine's notices (SetNoCmdCallbackL), by notice type. */
		final Map<Integer, Set<Long>> listeners = new HashMap<>();
		long next = 1;
	}

	static State S() {
		return (State) EngineStore.S().settings.computeIfAbsent("EngineExtDev", k -> new State());
	}

	static String name(VcExtDevice d) {
		return EngineStore.text(d.strName);
	}

	/** Adds a device (add) or changes the one of that name; false for a clash or a missing one. */
	static boolean set(boolean add, VcExtDevice dev, VcExtDeviceBd bd, VcExtDeviceAprs aprs) {
		String name = name(dev);
		if (name == null || name.isEmpty()) {
			return false;
		}
		Dev d = S().devices.get(name);
		if (add == (d != null)) {
			return false;
		}
		if (d == null) {
			d = new Dev();
			d.handle = HANDLE | S().next++;
			S().devices.put(name, d);
		}
		int status = d.dev == null ? 0 : d.dev.iStatus2;
		int sysGps = d.dev == null ? 0 : d.dev.bIsSysGps;
		d.dev = EngineStore.copyOf(dev);
		d.dev.iStatus2 = status;
		d.dev.bIsSysGps = sysGps;
		d.bd = EngineStore.copyOf(bd);
		d.aprs = EngineStore.copyOf(aprs);
		return true;
	}

	static Dev byHandle(long handle) {
		for (Dev d : S().devices.values()) {
			if (d.handle == handle) {
				return d;
			}
		}
		return S().scratch.get(handle);
	}

	static VcExtDevice[] list() {
		List<VcExtDevice> l = new ArrayList<>();
		for (Dev d : S().devices.values()) {
			l.add(EngineStore.copyOf(d.dev));
		}
		return l.toArray(new VcExtDevice[0]);
	}

	static long handle(String name) {
		Dev d = name == null ? null : S().devices.get(name);
		return d == null ? 0 : d.handle;
	}

	/** The record of the device's type: Beidou or APRS; the basic type has none. */
	static Object typeRecord(long handle, int type) {
		Dev d = byHandle(handle);
		if (d == null) {
			return null;
		}
		if (type == NativeDefs.EXT_DEV_TYPE_BD) {
			return EngineStore.copyOf(d.bd != null ? d.bd : new VcExtDeviceBd());
		}
		if (type == NativeDefs.EXT_DEV_TYPE_APRS) {
			return EngineStore.copyOf(d.aprs != null ? d.aprs : new VcExtDeviceAprs());
		}
		return null;
	}

	/** A device made for detecting what is at the other end of a link; not listed. */
	static long newScratch(int type, int subType, int bleMode) {
		Dev d = new Dev();
		d.handle = HANDLE | S().next++;
		d.dev = new VcExtDevice();
		d.dev.iType = type;
		d.dev.iSubType = subType;
		d.dev.iBleMode = bleMode;
		S().scratch.put(d.handle, d);
		return d.handle;
	}

	static boolean setStatus(String name, int status) {
		Dev d = name == null ? null : S().devices.get(name);
		if (d == null) {
			return false;
		}
		d.dev.iStatus2 = status;
		return true;
	}

	static boolean connected(Dev d) {
		return d != null && d.dev.iStatus2 == ErrorCodes.statusConnected;
	}

	/** A screen starts or stops listening for one of the engine's notices. */
	static void listen(int type, boolean reg, long cls) {
		Set<Long> set = S().listeners.computeIfAbsent(type, k -> new LinkedHashSet<>());
		if (reg) {
			set.add(cls);
		} else {
			set.remove(cls);
		}
	}

	/**
	 * A device sent data: each listener for device data (CB_FUNC_EXT_DEV_DATA) gets its own memory
	 * block holding it (EngineAtta), which the app reads with GetDevData and frees.
	 */
	static void received(byte[] data) {
		if (data == null) {
			return;
		}
		for (long cls : new ArrayList<>(S().listeners.getOrDefault(OmCmdCallback.CB_FUNC_EXT_DEV_DATA, new LinkedHashSet<>()))) {
			OmCmdCallback.SendOmTypeBufInfo(cls, OmCmdCallback.CB_FUNC_EXT_DEV_DATA, EngineAtta.newBuffer(data), data.length);
		}
	}

	/** Makes the named device the system GPS, and no other. */
	static boolean setSysGps(String name) {
		Dev d = name == null ? null : S().devices.get(name);
		if (d == null) {
			return false;
		}
		for (Dev o : S().devices.values()) {
			o.dev.bIsSysGps = o == d ? 1 : 0;
		}
		return true;
	}
}
