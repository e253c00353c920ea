package com.aldador.aldadorMap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the absent native map engine (not rebuilt): its list of external Bluetooth devices.
 * Each device is kept by name with its type's own record (Beidou or APRS), the connection status the
 * Bluetooth side reports and whether it stands in for the system GPS. Handles name a device by a
 * number; scratch devices made for detection (NewExtDeviceL) live until they are freed. What a
 * device sends (Parse) is handed raw to the screens that listen for device data. Of what it says,
 * three kinds of line are understood: a GNSS receiver's $GPRMC and $GPGGA fixes, which become the
 * device's position (and RMC's speed my speed; a sentence whose checksum is wrong is dropped),
 * an MTK track logger's answers to the hardware query (QueryExtDevice sends the query through the
 * device's send buffer), and an APRS device's heard station positions, which
 * become the device's friends. DoScanSync and the other track logger
 * commands keep Robolectric's defaults.
 */
final class EngineExtDev {
	private EngineExtDev() {}

	static final long HANDLE = 0x21L << 40;

	static final class Dev {
		long handle;
		VcExtDevice dev;
		VcExtDeviceBd bd;
		VcExtDeviceAprs aprs;
		/** Bytes waiting to be sent to the device (GetExtDeviceSendBuf). */
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/** The track logger's answers to the running query; null when none runs. */
		VcGpsHwInfo hw;
		/** The stations the device heard, by callsign. */
		final Map<String, VcExtDeviceFnd> friends = Collections.synchronizedMap(new LinkedHashMap<>());
		/** The speed over ground of its last $GPRMC fix, km/h. */
		double speedKh;
		/** The start of a line whose end has not come yet (a low energy device sends 20 bytes at a time). */
		String unfinished = "";
	}

	/** The app's poll, send, scan and receive threads reach it too: a walk that they may make walks a copy. */
	static final class State {
		final Map<String, Dev> devices = Collections.synchronizedMap(new LinkedHashMap<>());
		final Map<Long, Dev> scratch = Collections.synchronizedMap(new LinkedHashMap<>());
		/** The screens listening to the engine's notices (SetNoCmdCallbackL), by notice type. */
		final Map<Integer, Set<Long>> listeners = Collections.synchronizedMap(new HashMap<>());
		/** The last hardware query's result (JNIOVar.GetGpsHwInfo). */
		VcGpsHwInfo hw;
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
		for (Dev d : S().devices.values().toArray(new Dev[0])) {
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
		Set<Long> set = S().listeners.computeIfAbsent(type, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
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

	/** An MTK command as the logger takes it: $body*checksum. */
	static void send(Dev d, String body) {
		int cs = 0;
		for (char c : body.toCharArray()) {
			cs ^= c;
		}
		byte[] b = String.format("$%s*%02X\r\n", body, cs).getBytes(StandardCharsets.US_ASCII);
		synchronized (d) {
			d.out.write(b, 0, b.length);
		}
	}

	/** What waits to be sent to the device, taken from its buffer; null for nothing. */
	static byte[] sendBuffer(long handle) {
		Dev d = byHandle(handle);
		if (d == null) {
			return null;
		}
		synchronized (d) {
			byte[] b = d.out.size() == 0 ? null : d.out.toByteArray();
			d.out.reset();
			return b;
		}
	}

	/**
	 * Asks the track logger for its firmware release, its recording method when full and its
	 * number of records, and waits up to 10 s for the answers: 1 when they came, 0 when the device
	 * gave no MTK answer, -1 for an unknown device.
	 */
	static int query(long handle) {
		Dev d = byHandle(handle);
		if (d == null) {
			return -1;
		}
		VcGpsHwInfo hw = new VcGpsHwInfo();
		hw.nLogCount = -1;
		synchronized (d) {
			d.hw = hw;
		}
		send(d, "PMTK605");
		send(d, "PMTK182,2,6");
		send(d, "PMTK182,2,10");
		long end = System.currentTimeMillis() + 10000;
		synchronized (d) {
			while ((hw.fwrelease == null || hw.nLogCount < 0) && System.currentTimeMillis() < end) {
				try {
					d.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			d.hw = null;
		}
		if (hw.fwrelease == null) {
			return 0;
		}
		hw.nLogCount = Math.max(0, hw.nLogCount);
		S().hw = hw;
		return 1;
	}

	static final Pattern APRS_POS = Pattern.compile(
			"^([A-Z0-9-]+)>[^:]*:[!=](\\d{2})(\\d{2}\\.\\d+)([NS]).(\\d{3})(\\d{2}\\.\\d+)([EW])");

	/**
	 * Understands what the device sent, line by line, a line's start kept until its end comes (a
	 * '$' in a line that is a sentence of the receiver's own starts a new sentence, so a line broken
	 * off does not take the next one with it; a '$' inside an APRS packet, a relayed station's
	 * sentence, does not): 1 when a line was understood, else 0.
	 */
	static int parse(long handle, byte[] data) {
		received(data);
		Dev d = byHandle(handle);
		if (d == null || data == null) {
			return 0;
		}
		int ret = 0;
		String text = d.unfinished + new String(data, StandardCharsets.UTF_8);
		int end = Math.max(text.lastIndexOf('\n'), text.lastIndexOf('\r')) + 1;
		d.unfinished = text.substring(end);
		for (String line : text.substring(0, end).split("(?m)[\r\n]+|(?=\\$)(?<=^\\$[^\r\n>]{0,4096})")) {
			if (!checksumOk(line)) {
				continue;
			}
			String[] f = line.split("\\*")[0].split(",");
			synchronized (d) {
				if (d.hw != null && f[0].equals("$PMTK705") && f.length > 1) {
					d.hw.fwrelease = EngineStore.utf8(f[1]);
				} else if (d.hw != null && f[0].equals("$PMTK182") && f.length > 3 && f[1].equals("3")) {
					if (f[2].equals("6")) {
						d.hw.logFullOverwrite = Integer.parseInt(f[3], 16) == 1 ? 1 : 0;
					} else if (f[2].equals("10")) {
						d.hw.nLogCount = Integer.parseInt(f[3], 16);
					}
				} else if (!fix(d, f) && (d.dev.iType != NativeDefs.EXT_DEV_TYPE_APRS || !heard(d, line))) {
					continue;
				}
				ret = 1;
				d.notifyAll();
			}
		}
		return ret;
	}

	/** False for an NMEA sentence whose checksum (after '*', the XOR of the characters between '$' and '*') is wrong. */
	static boolean checksumOk(String line) {
		int star = line.lastIndexOf('*');
		if (!line.startsWith("$") || star < 0) {
			return true;
		}
		int x = 0;
		for (int i = 1; i < star; i++) {
			x ^= line.charAt(i);
		}
		return line.substring(star + 1).trim().equalsIgnoreCase(String.format("%02X", x));
	}

	/**
	 * A GNSS receiver's NMEA sentence with a valid fix becomes the device's position (its mtp):
	 * $GPRMC (any talker) with its latitude, longitude, UTC date and time and speed, $GPGGA with its
	 * latitude, longitude, altitude and time of day (on the date of the last fix, else today's).
	 */
	static boolean fix(Dev d, String[] f) {
		boolean rmc = f[0].matches("\\$[A-Z]{2}RMC") && f.length > 9 && f[2].equals("A");
		boolean gga = f[0].matches("\\$[A-Z]{2}GGA") && f.length > 9 && !f[6].isEmpty() && !f[6].equals("0");
		if (!rmc && !gga) {
			return false;
		}
		int at = rmc ? 3 : 2;
		VcMapTrackPoint old = d.dev.mtp;
		VcMapTrackPoint p = new VcMapTrackPoint();
		p.mp = new VcMapPoint();
		try {
			p.mp.lat = degrees(f[at], 2) * (f[at + 1].equals("S") ? -1 : 1);
			p.mp.lng = degrees(f[at + 2], 3) * (f[at + 3].equals("W") ? -1 : 1);
			p.iAltitude = gga ? (int) Math.round(Double.parseDouble(f[9])) : old != null ? old.iAltitude : 0;
			LocalDate date = rmc ? LocalDate.parse(f[9], DateTimeFormatter.ofPattern("ddMMyy"))
					: old != null ? LocalDate.ofEpochDay(Math.floorDiv(old.time, 86400))
					: LocalDate.now(ZoneOffset.UTC);
			LocalTime time = LocalTime.parse(f[1].substring(0, 6), DateTimeFormatter.ofPattern("HHmmss"));
			p.time = (int) date.atTime(time).toEpochSecond(ZoneOffset.UTC);
			d.speedKh = !rmc ? d.speedKh : f[7].isEmpty() ? 0 : Double.parseDouble(f[7]) * 1.852;
		} catch (RuntimeException e) {
			return false;
		}
		d.dev.mtp = p;
		return true;
	}

	/** My speed in km/h: the last $GPRMC speed of the connected receiver that stands in for the system GPS, else 0. */
	static double sysGpsSpeedKh() {
		for (Dev d : S().devices.values()) {
			if (d.dev.bIsSysGps != 0 && connected(d)) {
				return d.speedKh;
			}
		}
		return 0;
	}

	/** An NMEA angle: degrees (of the given digits) followed by minutes. */
	private static double degrees(String v, int degreeDigits) {
		return Integer.parseInt(v.substring(0, degreeDigits)) + Double.parseDouble(v.substring(degreeDigits)) / 60;
	}

	/** An APRS position report (TNC2 text) makes or moves the friend of the sender's callsign. */
	static boolean heard(Dev d, String line) {
		Matcher m = APRS_POS.matcher(line);
		if (!m.find()) {
			return false;
		}
		VcExtDeviceFnd f = d.friends.get(m.group(1));
		if (f == null) {
			f = new VcExtDeviceFnd();
			f.id = d.friends.size() + 1;
			f.strName = EngineStore.utf8(m.group(1));
			f.iShowFlag = NativeDefs.EXT_DEV_SHOW_FLG_ICON;
			d.friends.put(m.group(1), f);
		}
		f.mtp = new VcMapTrackPoint();
		f.mtp.mp = new VcMapPoint();
		f.mtp.mp.lat = (Integer.parseInt(m.group(2)) + Double.parseDouble(m.group(3)) / 60) * (m.group(4).equals("S") ? -1 : 1);
		f.mtp.mp.lng = (Integer.parseInt(m.group(5)) + Double.parseDouble(m.group(6)) / 60) * (m.group(7).equals("W") ? -1 : 1);
		f.mtp.time = (int) (System.currentTimeMillis() / 1000);
		return true;
	}

	static VcExtDeviceFnd[] friends(String name) {
		Dev d = name == null ? null : S().devices.get(name);
		return d == null ? null : EngineStore.copyOf(d.friends.values().toArray(new VcExtDeviceFnd[0]));
	}

	static VcExtDeviceFnd friend(String name, long id) {
		VcExtDeviceFnd[] all = friends(name);
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].id == id) {
				return all[i];
			}
		}
		return null;
	}
}
