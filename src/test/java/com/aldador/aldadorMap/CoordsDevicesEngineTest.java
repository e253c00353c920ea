package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Engine jobs of coordinates, devices and the web interface: the coordinate system picked, the
 * conversion type and mode are named, a grid centre that is no coordinate is refused, a Bluetooth
 * GNSS receiver's fixes place me on the map, and the web interface settings are saved without a plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordsDevicesEngineTest {

	@After
	public void reset() {
		BluetoothExtDevManager.resetAll(true);
		Area11Steps.stopLocation();
		ActivityHolder.mainActivity = null;
		AppSettings.webApiEnabled = false;
	}

	/**
	 * The coordinate system picked on its screen is named in the settings list; the Mercator
	 * scheme's screen names its conversion type and mode.
	 */
	@Test
	public void pickedCoordinateSystemIsNamedInTheSettings() {
		SystemSettingsActivity settings = SettingsScreens.settings();
		assertEquals("aldador平面坐标", row(settings.items, settings.coordSysId).value);
		SettingsScreens.tapCode(settings.settingsList, settings.items, settings.coordSysId);
		SelCoordSysActivity sys = SettingsScreens.next(settings, SelCoordSysActivity.class);
		tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_MERC);
		tapCode(sys.listView, sys.items, sys.mercatorItemType);
		MercatorCoordActivity m = next(sys, MercatorCoordActivity.class);
		assertEquals("七参数", row(m.items, m.typeConvItem).value);
		assertEquals("快速", row(m.items, m.typeModeItem).value);

		sys.backButton.performClick();
		SettingsScreens.back(settings, sys);
		assertEquals("横轴墨卡托投影坐标", row(settings.items, settings.coordSysId).value);
	}

	/** A fixed grid centre given as text that is no coordinate is refused, and nothing is stored. */
	@Test
	public void gridCentreThatIsNoCoordinateIsRefused() {
		ChooseMapActivity c = Area07Steps.chooser();
		tap(c.listView, Area07Steps.at(c.items, "自定义网格设置"));
		SetCustomGridActivity g = nextPlain(c, SetCustomGridActivity.class);
		g.btnDotType.performClick();
		choose(2);
		g.etCenterLat.setText("abc");
		g.etCenterLng.setText("114.3");
		g.titleBar.rightButton.performClick();
		assertEquals("经纬度值无效", dialogMessage());
		assertFalse(g.isFinishing());
		assertEquals(0, JNIOMapSrv.GetCustomGridSet().iStaType);
	}

	/**
	 * A connected Bluetooth GNSS receiver made the current device sends $GPRMC and $GPGGA fixes;
	 * each becomes my position on the map, GGA's with its altitude, and the GPS window shows RMC's
	 * speed. A sentence whose checksum is wrong is dropped.
	 */
	@Test
	public void gnssReceiverFixesPlaceMeOnTheMap() {
		aldadorMapActivity map = ExtDevMgrActivityTest.currentReceiver();

		ExtDevMgrActivityTest.deviceSends("$GPRMC,083559.00,A,3030.0000,N,11418.0000,E,5.4,0.0,010624,,,A*51\r\n");
		Area11Steps.await(() -> map.locationInfo.lat != 0);
		assertEquals(114.3, map.locationInfo.lng, 1e-9);
		assertEquals(30.5, map.locationInfo.lat, 1e-9);
		assertTrue(map.scaleTextView.getText().toString(), map.scaleTextView.getText().toString().contains("速度 : 10km/h"));

		ExtDevMgrActivityTest.deviceSends("$GPGGA,083600.00,3031.2000,N,11418.0000,E,1,08,0.9,42.0,M,,M,,*0B\r\n");
		assertEquals(30.5, map.locationInfo.lat, 1e-9);
		ExtDevMgrActivityTest.deviceSends("$GPGGA,083600.00,3031.2000,N,11418.0000,E,1,08,0.9,42.0,M,,M,,*46\r\n");
		Area11Steps.await(() -> map.locationInfo.lat > 30.5);
		assertEquals(30.52, map.locationInfo.lat, 1e-9);
		assertEquals(42, map.locationInfo.altitude, 1e-9);
	}

	/** Without a plugin the web interface's service settings are saved, the plugin left off. */
	@Test
	public void webInterfaceSettingsAreSavedWithoutAPlugin() {
		AppSettings.setWebApiEnabled(true);
		AdvancedSettingsActivity a = SettingsScreens.advanced();
		SettingsScreens.tapCode(a.listView, a.items, a.webApiSettingsItemId);
		SetWebSocketActivity w = SettingsScreens.next(a, SetWebSocketActivity.class);
		w.portEdit.setText("2500");
		w.saveButtonLabel.performClick();
		assertTrue(w.isFinishing());
		assertEquals(2500, JNIOmClient.GetWebSocketConf().wPort);
		assertEquals(0, JNIOMapSrv.GetHidePluginCfg().bEnable);
	}
}
