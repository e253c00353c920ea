package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shake settings, opened from the advanced settings: the chosen shake action is what the
 * main screen runs on a shake, the sensitivity is stored, and "navigate home" takes a home
 * position, here typed on the coordinate page.
 */
@RunWith(RobolectricTestRunner.class)
public class sharkItOffSetActivityTest {

	@Test
	public void navigateHomeActionWithAHomePosition() {
		AppSettings.shakeMode = 0;
		AppSettings.precisionMode = 0;
		AdvancedSettingsActivity advanced = advanced();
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
	}
}
