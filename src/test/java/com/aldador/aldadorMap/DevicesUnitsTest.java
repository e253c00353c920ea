package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A fully received message forwarded without a question, lengths and speeds in 市制, the devices'
 * names and a dropped connection, a receiver's broken line, and the lat/lng precision on a first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DevicesUnitsTest {

	@After
	public void reset() {
		BluetoothExtDevManager.resetAll(true);
		Area11Steps.stopLocation();
		ActivityHolder.mainActivity = null;
		Area2Screens.closeMainScreen();
	}

	/** Long press on a fully received text, 转发, Carol ticked, OK: no question asked, Carol's chat gets it. */
	@Test
	public void aReceivedTextIsForwardedWithoutAQuestion() {
		contacts();
		EngineFnd.log(BOB, BOB, "Bob", 0, "Lunch at the hut", JNIOCommon.htime(), JNIODef.SRV_MSG_DIR_FND_EXT_OK());
		ChatActivity chat = ChatActivityTest.chatWithBob();
		chat.lvMessages.getChildAt(0).performLongClick();
		idle();
		choose("转发");
		ShadowActivity.IntentForResult r = nextForResult(chat, FndSelectActivity.class);
		FndSelectActivity pick = open(FndSelectActivity.class, r.intent);
		tap(pick.listView, "Carol");
		pick.topBar.rightButton.performClick();
		returnTo(chat, r, pick);
		Area11Steps.await(() -> EngineFnd.chat(CAROL).size() == 1);
		assertEquals("Lunch at the hut", EngineFnd.chat(CAROL).get(0).text);
	}

	/**
	 * With 市制 chosen in the settings, a measured line's length is given in 里 (its metres ÷ 500)
	 * and my speed from a receiver in 里/小时 (km/h × 2).
	 */
	@Test
	public void aMeasuredLineIsInMarketUnits() {
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.lengthUnitId);
		SingleCheckActivity picker = SettingsScreens.next(s, SingleCheckActivity.class);
		tap(picker.listView, "市制");
		SettingsScreens.back(s, picker);

		aldadorMapActivity map = MapObjectsEngineTest.startAtLevel();
		map.findViewById(R.id.distanceImage).performClick();
		MapObjectsEngineTest.tap(map, -100, 0);
		MapObjectsEngineTest.tap(map, 100, 0);
		map.getOnBackPressedDispatcher().onBackPressed();
		MapObjectsEngineTest.tap(map, 0, 2);
		// Web Mercator: the line spans 200 screen pixels along the centre's row
		double world = 256L << MapObjectsEngineTest.LEVEL;
		double lat = Math.atan(Math.sinh(Math.PI * (1 - 2 * map.getMapY() / world)));
		double metres = 200 / map.mapView.getTotalScale() * 2 * Math.PI * 6378137 * Math.cos(lat) / world;
		String info = map.mapController.commentView.getText().toString();
		Matcher li = Pattern.compile("总里程: ([0-9.]+)里").matcher(info);
		assertTrue(info, li.find());
		assertEquals(metres / 500, Double.parseDouble(li.group(1)), 0.02);

		aldadorMapActivity me = ExtDevMgrActivityTest.currentReceiver();
		ExtDevMgrActivityTest.deviceSends("$GPRMC,083559.00,A,3030.0000,N,11418.0000,E,5.4,0.0,010624,,,A*51\r\n");
		Area11Steps.await(() -> me.locationInfo.lat != 0);
		// 5.4 knots, 10 km/h
		String status = me.scaleTextView.getText().toString();
		assertTrue(status, status.contains("速度 : 20里/小时"));
	}

	/** The kept device, connected and made the current one: its row names its type, interface and state. */
	@Test
	public void theDeviceListNamesTypeInterfaceAndState() {
		ExtDevMgrActivityTest.keptDevice();
		ExtDevMgrActivity mgr = ExtDevMgrActivityTest.connected();
		mgr.operateButton.performClick();
		choose("设置为当前设备");
		String row = rows(mgr.deviceList).get(0);
		assertTrue(row, row.contains("设备类型: 普通设备\n接口类型: 蓝牙BLE\n连接状态: 已连接(当前设备)"));
	}

	/** The device list shows a connection's end as soon as the device drops it. */
	@Test
	public void theDeviceListShowsADroppedConnection() {
		ExtDevMgrActivityTest.keptDevice();
		ExtDevMgrActivity mgr = ExtDevMgrActivityTest.connected();
		shadowOf(Area11Steps.device()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		Area11Steps.idle();
		String row = rows(mgr.deviceList).get(0);
		assertTrue(row, row.contains("连接状态: 未连接"));
	}

	/** A receiver breaks off mid-sentence, then sends a whole one: the whole one places me. */
	@Test
	public void aWholeSentenceAfterABrokenOnePlacesMe() {
		aldadorMapActivity map = ExtDevMgrActivityTest.currentReceiver();

		ExtDevMgrActivityTest.deviceSends("$GPRMC,083558.00,A,30");
		ExtDevMgrActivityTest.deviceSends("$GPRMC,083559.00,A,3030.0000,N,11418.0000,E,5.4,0.0,010624,,,A*51\r\n");
		Area11Steps.await(() -> map.locationInfo.lat != 0);
		assertEquals(30.5, map.locationInfo.lat, 1e-9);
		assertEquals(114.3, map.locationInfo.lng, 1e-9);
	}

	/** On a first start the lat/lng precision row shows the precision it marks as the default. */
	@Test
	public void theLatLngPrecisionStartsAtItsDefault() {
		SystemSettingsActivity s = SettingsScreens.settings();
		assertEquals("8 位(默认)", SettingsScreens.row(s.items, s.latlangAccuracyId).value);
	}
}
