package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The external devices screen with a low energy device kept from an earlier setup: it is
 * connected, disconnected and deleted. Robolectric's Bluetooth adapter and GATT stand in for the
 * phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtDevMgrActivityTest {

	/** The links a test made close with it, as at the app's exit, so no poll thread sends the next test's data. */
	@After
	public void closeLinks() {
		BluetoothExtDevManager.resetAll(true);
	}

	/** The device as the setup screens keep it: its address and the serial service it talks through. */
	static void keptDevice() {
		keptDevice(NativeDefs.EXT_DEV_TYPE_00);
	}

	static void keptDevice(int type) {
		VcExtDevice d = new VcExtDevice();
		d.iType = type;
		d.strName = DataUtils.utf8Bytes("GPS-1");
		d.btAddr = Long.parseLong(Area11Steps.ADDR.replace(":", ""), 16);
		d.iBleMode = NativeDefs.EXT_BLE_MODE_BLE;
		d.strSrvUuidWrite = DataUtils.utf8Bytes(Area11Steps.SERVICE.toString());
		d.strCharUuidWrite = DataUtils.utf8Bytes(Area11Steps.WRITE.toString());
		d.strSrvUuidNotify = DataUtils.utf8Bytes(Area11Steps.SERVICE.toString());
		d.strCharUuidNotify = DataUtils.utf8Bytes(Area11Steps.NOTIFY.toString());
		assertTrue(JNIOmExtDev.SetExtDevice(false, true, d, null, null));
	}

	@Test
	public void deviceIsConnectedDisconnectedAndDeleted() {
		keptDevice();
		ExtDevMgrActivity mgr = Area11Steps.extDevMgr();
		assertEquals("GPS-1", ((TreeNode) mgr.deviceItems.get(0)).subtitle);

		// Connecting needs one chosen row.
		mgr.connectButton.performClick();
		assertEquals("请选择单个条目", Area1Screens.notice(mgr));
		SettingsScreens.tap(mgr.deviceList, 0);
		mgr.connectButton.performClick();
		Area11Steps.deviceConnects(1);
		Area11Steps.await(() -> JNIOmExtDev.HasExtDevConn(true) && Area11Steps.connectDone());
		// No scan for new devices while one is connected.
		mgr.addButton.performClick();
		assertEquals("请先断开所有连接", Area1Screens.notice(mgr));

		SettingsScreens.tap(mgr.deviceList, 0);
		mgr.disconnectButton.performClick();
		assertFalse(JNIOmExtDev.HasExtDevConn(true));

		SettingsScreens.tap(mgr.deviceList, 0);
		mgr.deleteButton.performClick();
		Area1Screens.confirm();
		assertEquals(0, JNIOmExtDev.GetExtDeviceList(true).length);
		assertEquals(-1, ((TreeNode) mgr.deviceItems.get(0)).code);
	}

	@Test
	public void viewedDeviceShowsItsTrackOnlyForVipAndSavesBackToTheMap() {
		keptDevice();
		ExtDevMgrActivity mgr = Area11Steps.extDevMgr();
		SettingsScreens.tap(mgr.deviceList, 0);
		mgr.viewButton.performClick();
		ExtDevSetActivity set = SettingsScreens.next(mgr, ExtDevSetActivity.class);

		SettingsScreens.tapCode(set.listView, set.items, set.ITEM_SHOW_TRACK);
		set.saveButton.performClick();
		assertEquals("只有VIP用户才支持显示轨迹、显示属性", Area1Screens.dialogMessage());
		assertFalse(set.isFinishing());
		assertEquals(0, JNIOmExtDev.GetExtDeviceList(true)[0].iShowTrack);

		SettingsScreens.tapCode(set.listView, set.items, set.ITEM_SHOW_TRACK);
		set.saveButton.performClick();
		assertTrue(set.isFinishing());
		SettingsScreens.back(mgr, set);
		assertTrue(mgr.backToMapFlag);
	}

	@Test
	public void cloudDevicesNeedALoginAndTrackSyncAConnectedDevice() {
		keptDevice();
		ExtDevMgrActivity mgr = Area11Steps.extDevMgr();
		mgr.operateButton.performClick();
		Area10Steps.choose("管理云端绑定设备");
		assertEquals("您还未登录，是否现在登录？", Area1Screens.dialogMessage());
		Area1Screens.confirm();
		SettingsScreens.next(mgr, LoginActivity.class);

		mgr.operateButton.performClick();
		Area10Steps.choose("同步设备轨迹");
		assertEquals("请选择单个条目", Area1Screens.notice(mgr));
		SettingsScreens.tap(mgr.deviceList, 0);
		mgr.operateButton.performClick();
		Area10Steps.choose("同步设备轨迹");
		assertEquals("设备未成功连接", Area1Screens.notice(mgr));
	}

	/** The connected device sends these bytes on its notify characteristic. */
	static void deviceSends(String text) {
		android.bluetooth.BluetoothGatt gatt = Area11Steps.gatt(1);
		android.bluetooth.BluetoothGattCharacteristic ch = gatt.getService(Area11Steps.SERVICE).getCharacteristic(Area11Steps.NOTIFY);
		ch.setValue(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		org.robolectric.Shadows.shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		Area11Steps.idle();
	}

	/** The devices screen with the kept device connected through its only row. */
	static ExtDevMgrActivity connected() {
		ExtDevMgrActivity mgr = Area11Steps.extDevMgr();
		SettingsScreens.tap(mgr.deviceList, 0);
		mgr.connectButton.performClick();
		Area11Steps.deviceConnects(1);
		Area11Steps.await(() -> JNIOmExtDev.HasExtDevConn(true) && Area11Steps.connectDone());
		// The list the connect job reloads loses its choice, so the row is chosen after it.
		Area11Steps.idle();
		SettingsScreens.tap(mgr.deviceList, 0);
		return mgr;
	}

	/** The kept device connected and made the current one, with 定位 on: the main screen it places me on. */
	static aldadorMapActivity currentReceiver() {
		LocationTest.bindLocationService();
		keptDevice();
		ExtDevMgrActivity mgr = connected();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		map.locateButton.performClick();
		Area11Steps.idle();
		mgr.operateButton.performClick();
		Area10Steps.choose("设置为当前设备");
		return map;
	}

	@Test
	public void debugScreenShowsWhatTheConnectedDeviceSendsUntilPaused() {
		keptDevice();
		ExtDevMgrActivity mgr = connected();
		mgr.viewButton.performClick();
		ExtDevSetActivity set = SettingsScreens.next(mgr, ExtDevSetActivity.class);
		set.debugButton.performClick();
		ExtDevDebugActivity debug = SettingsScreens.next(set, ExtDevDebugActivity.class);

		deviceSends("$GPGGA,1");
		String raw = debug.rawView.getText().toString();
		assertTrue(raw.endsWith("长度: 8]\r\n$GPGGA,1\r\n"));
		assertTrue(debug.base64View.getText().toString().endsWith("\r\nJEdQR0dBLDE=\r\n"));

		debug.toggleButton.performClick();
		deviceSends("$GPRMC,2");
		assertEquals(raw, debug.rawView.getText().toString());
		debug.toggleButton.performClick();
		deviceSends("$GPRMC,3");
		assertTrue(debug.rawView.getText().toString().endsWith("$GPRMC,3\r\n"));
		assertFalse(debug.rawView.getText().toString().contains("$GPRMC,2"));
	}

	/** Opens 同步设备轨迹 on the kept logger and waits until the app has asked it. */
	private ExtDevInfoActivity trackLoggerAsked() {
		keptDevice();
		ExtDevMgrActivity mgr = connected();
		mgr.operateButton.performClick();
		Area10Steps.choose("同步设备轨迹");
		ExtDevInfoActivity info = Area11Steps.nextPlain(mgr, ExtDevInfoActivity.class);
		// The app asks the logger through the write characteristic; it answers on notify.
		org.robolectric.shadows.ShadowBluetoothGatt gatt = org.robolectric.Shadows.shadowOf(Area11Steps.gatt(1));
		Area11Steps.await(() -> gatt.getLatestWrittenBytes() != null);
		assertTrue(new String(gatt.getLatestWrittenBytes()).startsWith("$PMTK"));
		return info;
	}

	@Test
	public void trackLoggerShowsItsInfoAndKeepsItsTracksForVip() {
		ExtDevInfoActivity info = trackLoggerAsked();
		deviceSends("$PMTK705,AXN_1.30,0001,,1.0*0A\r\n$PMTK182,3,6,1*21\r\n$PMTK182,3,10,1F4*64\r\n");
		Area11Steps.await(() -> info.state == 3);
		Area11Steps.idleFor(1);
		assertEquals("AXN_1.30", info.firmwareVersionText.getText().toString());
		assertEquals("500", info.trackCountText.getText().toString());
		assertEquals("覆盖", info.overwriteStatusText.getText().toString());
		assertTrue(info.extractTrackButton.isEnabled());

		info.extractTrackButton.performClick();
		assertTrue(Area1Screens.dialogMessage().contains("只有VIP用户才支持'提取轨迹'功能"));
		assertEquals(0, info.operation);
	}

	/** 取消 on the query's progress gives the screen back at once; the answer that comes later still shows. */
	@Test
	public void cancelledTrackLoggerQueryDoesNotHoldTheScreen() {
		ExtDevInfoActivity info = trackLoggerAsked();
		Area1Screens.confirm();
		// The logger has not answered yet: the query is still waiting for it.
		assertEquals(2, info.state);
		assertFalse(Area1Screens.dialog().isShowing());
		assertFalse(info.extractTrackButton.isEnabled());

		deviceSends("$PMTK705,AXN_1.30,0001,,1.0*0A\r\n$PMTK182,3,6,1*21\r\n$PMTK182,3,10,1F4*64\r\n");
		Area11Steps.await(() -> info.state == 3);
		Area11Steps.idleFor(1);
		assertEquals("500", info.trackCountText.getText().toString());
		assertTrue(info.extractTrackButton.isEnabled());
	}

	@Test
	public void aprsDeviceFriendsAreTheStationsItHears() {
		keptDevice(NativeDefs.EXT_DEV_TYPE_APRS);
		ExtDevMgrActivity mgr = connected();
		deviceSends("BG1ABC>APRS,WIDE1-1:!3954.00N/11624.00E>on air\r\n");
		mgr.viewButton.performClick();
		ExtDevSetActivity set = SettingsScreens.next(mgr, ExtDevSetActivity.class);
		set.friendButton.performClick();
		ExtDevFndActivity fnd = SettingsScreens.next(set, ExtDevFndActivity.class);
		assertEquals(java.util.Arrays.asList("所有好友", "1[BG1ABC]"), ((TreeNode) fnd.items.get(0)).names);

		SettingsScreens.tap(fnd.listView, 0);
		SettingsScreens.pick(fnd, 1);
		assertTrue(SettingsScreens.row(fnd.items, fnd.typeInfo).title.contains("39.9000000"));
	}
}
