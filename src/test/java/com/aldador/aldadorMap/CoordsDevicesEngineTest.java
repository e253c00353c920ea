package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Engine jobs of coordinates, devices and the web interface: coordinate systems, conversion types
 * and modes are named, a grid centre that is no coordinate is refused, a Bluetooth GNSS receiver's
 * fixes place me on the map, and the web interface settings are saved without a plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordsDevicesEngineTest {

	@After
	public void reset() {
		BluetoothExtDevManager.resetAll(true);
		Area11Steps.stopLocation();
		MapState.level = 0;
		ActivityHolder.mainActivity = null;
		AppSettings.webApiEnabled = false;
	}

	/**
	 * The coordinate systems are named in the settings and on their screen, the Mercator scheme's
	 * conversion type and mode too, and an export's coordinate types include GCJ-02.
	 */
	@Test
	public void coordinateSystemsConversionsAndModesAreNamed() {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		assertEquals("aldador平面坐标", row(settings.items, settings.coordSysId).value);
		tapCode(settings.settingsList, settings.items, settings.coordSysId);
		SelCoordSysActivity sys = next(settings, SelCoordSysActivity.class);
		List<String> names = new ArrayList<>();
		for (Object item : sys.items) {
			if (((TreeNode) item).code == sys.coordSysItemType) {
				names.add(((TreeNode) item).title);
			}
		}
		assertEquals(Arrays.asList("aldador平面坐标", "UTM坐标", "经纬度", "关联点转换坐标", "横轴墨卡托投影坐标"), names);

		tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_MERC);
		tapCode(sys.listView, sys.items, sys.mercatorItemType);
		MercatorCoordActivity m = next(sys, MercatorCoordActivity.class);
		assertEquals("七参数", row(m.items, m.typeConvItem).value);
		assertEquals("快速", row(m.items, m.typeModeItem).value);

		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), MerCusOptActivity.class);
		intent.putExtra("bShowType", true);
		MerCusOptActivity export = Robolectric.buildActivity(MerCusOptActivity.class, intent).setup().get();
		assertEquals("GCJ-02", export.coordTypeItem.names.get(1));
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
	 * each becomes my position on the map, GGA's with its altitude.
	 */
	@Test
	public void gnssReceiverFixesPlaceMeOnTheMap() {
		LocationTest.bindLocationService();
		ExtDevMgrActivityTest.keptDevice();
		ExtDevMgrActivity mgr = ExtDevMgrActivityTest.connected();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		map.locateButton.performClick();
		Area11Steps.idle();
		mgr.operateButton.performClick();
		Area10Steps.choose("设置为当前设备");

		ExtDevMgrActivityTest.deviceSends("$GPRMC,083559.00,A,3030.0000,N,11418.0000,E,0.0,0.0,010624,,,A*6C\r\n");
		Area11Steps.await(() -> map.locationInfo.lat != 0);
		double[] me = new double[2];
		assertTrue(JNIOMapLib.GetMeSta(me, null));
		assertEquals(114.3, me[0], 1e-9);
		assertEquals(30.5, me[1], 1e-9);

		ExtDevMgrActivityTest.deviceSends("$GPGGA,083600.00,3031.2000,N,11418.0000,E,1,08,0.9,42.0,M,,M,,*47\r\n");
		Area11Steps.await(() -> map.locationInfo.lat > 30.5);
		int[] alt = new int[1];
		assertTrue(JNIOMapLib.GetMeSta(me, alt));
		assertEquals(30.52, me[1], 1e-9);
		assertEquals(42, alt[0]);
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
