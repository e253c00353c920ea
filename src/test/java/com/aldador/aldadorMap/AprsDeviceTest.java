package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * APRS devices: the names of their sub types and data formats as a new device is set up, and a
 * station's position that an APRS packet relays, which is not my own.
 */
@RunWith(RobolectricTestRunner.class)
public class AprsDeviceTest {

	@After
	public void reset() {
		BluetoothExtDevManager.resetAll(true);
		Area11Steps.stopLocation();
		ActivityHolder.mainActivity = null;
	}

	/** APRS设备 chosen on a new device's arguments screen: the 子类型 picker and the setup's rows name their choices. */
	@Test
	public void aprsSubTypesAndDataFormatsAreNamed() {
		ExtDevScanListActivity scan = ExtDevAddTest.scanFindsDevice();
		SettingsScreens.tap(scan.deviceListView, 2);
		ExtDevScanArgvActivity argv = Area11Steps.nextPlain(scan, ExtDevScanArgvActivity.class);
		Area11Steps.deviceConnects(1);
		Area11Steps.idleFor(3);
		SettingsScreens.tapCode(argv.deviceList, argv.items, argv.itemDevType);
		SettingsScreens.pick(argv, 2);
		SettingsScreens.tapCode(argv.deviceList, argv.items, argv.itemSubType);
		SingleCheckActivity picker = SettingsScreens.next(argv, SingleCheckActivity.class);
		assertEquals(Arrays.asList("UV电台", "HT手台", "HAM手机"), Area10Steps.rows(picker.listView));

		SettingsScreens.tapCode(argv.deviceList, argv.items, argv.itemService);
		ExtDevScanConnectActivity chars = SettingsScreens.next(argv, ExtDevScanConnectActivity.class);
		ExtDevSetActivity set = ExtDevAddTest.addWithFirstCharacteristics(chars);
		assertEquals("UV电台", SettingsScreens.row(set.items, set.ITEM_SUB_TYPE).value);
		assertEquals("文本", SettingsScreens.row(set.items, set.ITEM_DATA_FORMAT).value);
		SettingsScreens.tapCode(set.listView, set.items, set.ITEM_DATA_FORMAT);
		picker = SettingsScreens.next(set, SingleCheckActivity.class);
		assertEquals(Arrays.asList("文本", "二进制"), Area10Steps.rows(picker.listView));
	}

	/**
	 * The current receiver relays a station's raw NMEA position in an APRS packet, alone on its line or after a
	 * broken sentence of its own: I stay where its own fix put me.
	 */
	@Test
	public void aRelayedAprsPositionDoesNotMoveMe() {
		aldadorMapActivity map = ExtDevMgrActivityTest.currentReceiver();
		ExtDevMgrActivityTest.deviceSends("$GPRMC,083559.00,A,3030.0000,N,11418.0000,E,5.4,0.0,010624,,,A*51\r\n");
		Area11Steps.await(() -> map.locationInfo.lat != 0);

		ExtDevMgrActivityTest.deviceSends("BG1ABC>APRS,WIDE1-1:$GPRMC,083600.00,A,3954.0000,N,11624.0000,E,0.0,0.0,010624,,,A*59\r\n");
		ExtDevMgrActivityTest.deviceSends("$GPRMC,092019.00,A,31");
		ExtDevMgrActivityTest.deviceSends("BG4XYZ-7>APRS,WIDE1-1:$GPRMC,092020.00,A,3213.6000,N,11845.1000,E,0.0,0.0,010624,,,A*5B\r\n");
		Area11Steps.idleFor(1);
		assertEquals(30.5, map.locationInfo.lat, 1e-9);
		assertEquals(114.3, map.locationInfo.lng, 1e-9);
	}
}
