package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media-key mapping behind the advanced settings' Bluetooth key switch. */
@RunWith(RobolectricTestRunner.class)
public class SetBluetootKeyeventActivityTest {

	@Test
	public void keysAreMappedOnlyToDistinctActionsAndSaved() {
		AppSettings.setBluetoothKeyEnabled(false);
		AdvancedSettingsActivity adv = SettingsScreens.advanced();
		Area09Steps.flip(adv.listView, SettingsScreens.position(adv.items, adv.bluetoothEnableItemId));
		assertTrue(AppSettings.bluetoothKeyEnabled);
		SettingsScreens.tapCode(adv.listView, adv.items, adv.bluetoothKeyItemId);
		SetBluetootKeyeventActivity k = SettingsScreens.next(adv, SetBluetootKeyeventActivity.class);

		// Every key starts on the first action, so saving as it stands is refused.
		k.saveButton.performClick();
		assertEquals("请勿重复使用按键事件！", Area1Screens.notice(k));
		assertFalse(k.isFinishing());

		k.defaultButton.performClick();
		assertEquals("快速收藏当前位置", k.keyButton3.getText().toString());
		// Volume up on one click zooms in; the default gave that to the double click of volume up.
		k.keyButton1.performClick();
		SettingsScreens.choose(6);
		assertEquals("地图放大", k.keyButton1.getText().toString());
		k.saveButton.performClick();
		assertFalse(k.isFinishing());
		k.keyButton6.performClick();
		SettingsScreens.choose(10);
		k.saveButton.performClick();
		assertTrue(k.isFinishing());
		assertEquals(6, AppSettings.defaultKeyIndex1);
		assertEquals(10, AppSettings.defaultKeyIndex6);
		assertEquals(0, AppSettings.defaultKeyIndex3);
		assertEquals(10, AppSettings.prefs(k).getInt("defaultKeyIndex6", -1));
	}

	@Before
	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	/** A key mapped here acts on the main screen once the double-click window has passed. */
	@Test
	public void mappedKeyActsOnTheMapScreen() {
		AppSettings.setBluetoothKeyEnabled(false);
		// a map last shown zoomed out (below level 7), which does not locate by itself at start
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(116.4, 39.9, 5, MapState.mapType, false);
		JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, 5);
		JNIOMapSrv.SetScreenCenter(px.x, px.y);
		AdvancedSettingsActivity adv = SettingsScreens.advanced();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		int prev = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		// With the switch off the key is left to the system.
		assertFalse(map.onKeyDown(prev, new KeyEvent(KeyEvent.ACTION_DOWN, prev)));

		Area09Steps.flip(adv.listView, SettingsScreens.position(adv.items, adv.bluetoothEnableItemId));
		SettingsScreens.tapCode(adv.listView, adv.items, adv.bluetoothKeyItemId);
		SetBluetootKeyeventActivity k = SettingsScreens.next(adv, SetBluetootKeyeventActivity.class);
		k.defaultButton.performClick();
		k.keyButton3.performClick();
		SettingsScreens.choose(10);
		// "Previous" on one click gets the first action, which performMapKeyAction runs as locate.
		k.keyButton4.performClick();
		SettingsScreens.choose(0);
		k.saveButton.performClick();
		assertTrue(k.isFinishing());

		assertTrue(map.onKeyDown(prev, new KeyEvent(KeyEvent.ACTION_DOWN, prev)));
		assertNull(AppSettings.locationSource);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertNotNull(AppSettings.locationSource);
	}
}
