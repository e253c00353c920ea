package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The shake settings, opened from the advanced settings: the chosen shake action is what the
 * main screen runs on a shake, the sensitivity is stored, and "navigate home" takes a home
 * position, here typed on the coordinate page. A shake is five strong swings of a phone that has an
 * accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public class sharkItOffSetActivityTest {

	/** Five swings left and right, as the accelerometer reports them to the app's listener. */
	static void shake(aldadorMapActivity map) {
		Area1Screens.onTop(map);
		SensorManager sm = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 5; i++) {
			float[] g = {i % 2 == 0 ? 25 : -25, 0, 9.8f};
			Area4Screens.settle(() -> shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, g).build(), accel));
		}
	}

	static AdvancedSettingsActivity advancedWithAccelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return advanced();
	}

	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	@Test
	public void navigateHomeActionWithAHomePosition() {
		AppSettings.shakeMode = 0;
		AppSettings.precisionMode = 0;
		SettingsEffectTest.locationReady();
		AdvancedSettingsActivity advanced = advancedWithAccelerometer();
		tapCode(advanced.listView, advanced.items, advanced.shakeItemId);
		sharkItOffSetActivity shake = next(advanced, sharkItOffSetActivity.class);
		assertTrue(row(shake.items, 0).selected);

		tapCode(shake.listView, shake.items, 1);
		assertEquals(1, AppSettings.shakeMode);
		assertTrue(row(shake.items, 1).selected);
		assertEquals("若摇一摇比较迟钝,请设置加速度传感器灵敏度", Area06Steps.dialogMessage());
		assertEquals("添加家庭地址", row(shake.items, shake.reqHomeSet).value);

		tapCode(shake.listView, shake.items, shake.reqPrecision);
		pick(shake, 1);
		assertEquals(1, AppSettings.precisionMode);
		assertEquals("开启精确模式将会提高耗电量", Area06Steps.dialogMessage());
		assertEquals("精确", row(shake.items, shake.reqPrecision).value);

		tapCode(shake.listView, shake.items, shake.reqHomeSet);
		Area4Screens.choose("输入经纬度");
		GetLatLngActivity entry = next(shake, GetLatLngActivity.class);
		SearchPosiActivityTest.edit(entry, entry.ID_LNG, "116.25");
		SearchPosiActivityTest.edit(entry, entry.ID_LAT, "39.5");
		entry.viewHolder.rightButton.performClick();
		Area4Screens.settle(() -> back(shake, entry));

		VcLatLngExt home = new VcLatLngExt();
		assertTrue(JNIOMapSrv.GetHomeSign(home) != 0);
		assertEquals(116.25, home.lng, 1e-9);
		assertEquals(39.5, home.lat, 1e-9);
		// no address can be looked up, so the home is labelled "end point"
		assertEquals("终点", row(shake.items, shake.reqHomeSet).value);

		shake.topBar.leftButton.performClick();
		assertEquals(1, shadowOf(shake).getResultIntent().getIntExtra("nSelect", -1));
		back(advanced, shake);
		assertEquals(row(advanced.items, advanced.shakeItemId).names.get(1), row(advanced.items, advanced.shakeItemId).value);

		// back on the map, with a fix: a shake asks the way from my position to the home
		aldadorMapActivity map = AppUtils.mainActivity;
		SettingsEffectTest.locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		shake(map);
		assertEquals(116.25, map.routeSearch.endLng, 0.01); // the home, in the map's datum
		assertEquals("搜索超时", Area06Steps.notice(map));
	}

	/**
	 * The app started again with 导航回家 picked and no home yet: a shake asks for the home; once
	 * 不启用 is picked, the app lets go of the accelerometer.
	 */
	@Test
	public void theActionListensFromTheStartUntilNotEnabled() throws InterruptedException {
		AdvancedSettingsActivity advanced = advancedWithAccelerometer();
		tapCode(advanced.listView, advanced.items, advanced.shakeItemId);
		sharkItOffSetActivity shake = next(advanced, sharkItOffSetActivity.class);
		tapCode(shake.listView, shake.items, 1);
		StartTest.screen.pause().stop().destroy(); // the app closed, then started again

		advanced = advanced();
		MainScreenStateTest.awaitLoaded(AppUtils.mainActivity); // the sensors are set up once the map has loaded
		shake(AppUtils.mainActivity);
		assertEquals("摇一摇导航回家\n请先添加\"家\"的标签并保存到收藏夹", Area06Steps.dialogMessage());

		tapCode(advanced.listView, advanced.items, advanced.shakeItemId);
		shake = next(advanced, sharkItOffSetActivity.class);
		ShadowSensorManager sensors = shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE));
		int listening = sensors.getListeners().size();
		tapCode(shake.listView, shake.items, 0);
		assertEquals(listening - 1, sensors.getListeners().size());
	}
}
