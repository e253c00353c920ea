package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Settings changed on their screens, checked where the program reads them: the main screen's
 * views and window, the folder of a saved track, the map centre and the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEffectTest {

	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	/** The main screen with the location service bound and the location permission granted. */
	static void locationReady() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		LocationTest.bindLocationService();
	}

	static void locate(aldadorMapActivity map) {
		map.locateButton.performClick();
		Area11Steps.idle();
	}

	/** Restoring the window's defaults shows every field it hides, in the status text of the last fix. */
	@Test
	public void gpsWindowShowsItsFieldsAfterAFix() {
		AppSettings.setGpsWndFlags(0x2 | 0x4);
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		assertTrue(map.scaleTextView.getText().toString().startsWith("39.9,116.4"));
		assertFalse(map.scaleTextView.getText().toString().contains("速度"));

		SetGpsInfoActivity gps = Area11Steps.gpsSettings(map);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeGpsWindow);
		SetGpsWndActivity w = SettingsScreens.next(gps, SetGpsWndActivity.class);
		w.restoreButton.performClick();
		assertTrue(map.scaleTextView.getText().toString().contains("速度"));
	}

	@Test
	public void stoppedTrackIsSavedInTheRecordFolder() {
		int folder = Area4Screens.folder(1, "Tracks");
		AppSettings.setBackgroundMode(0);
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		locate(map);
		SetGpsInfoActivity gps = Area11Steps.gpsSettings(map);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeTrackRecord);
		SetTrackRecordActivity t = SettingsScreens.next(gps, SetTrackRecordActivity.class);
		SettingsScreens.tapCode(t.listView, t.items, t.ITEM_GROUP_FOLDER);
		MapGroupSelActivity sel = SettingsScreens.next(t, MapGroupSelActivity.class);
		int at = MapGroupSetActivityTest.groupRow(sel, "Tracks");
		Area4Screens.settle(() -> sel.groupListView.performItemClick(null, at, at));
		sel.okButton.performClick();
		SettingsScreens.back(t, sel);

		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStartRecord);
		for (int i = 0; i < 3; i++) {
			LocationTest.feedGps(map, 39.900 + i * 0.001, 116.400 + i * 0.001);
			Area11Steps.idleFor(2);
		}
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStopRecord);
		MapTrackSetActivity save = SettingsScreens.next(gps, MapTrackSetActivity.class);
		save.btnSave.performClick();
		assertEquals(1, EngineStore.get(folder).children.size());
		assertEquals(EngineStore.TYPE_TRACK, EngineStore.get(EngineStore.get(folder).children.get(0)).type);
	}

	@Test
	public void followMyPositionKeepsTheMapOnAMovingFix() {
		locationReady();
		SystemSettingsActivity s = SettingsScreens.settings();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		SettingsScreens.tapCode(s.settingsList, s.items, s.followPositionId);
		SetReturnFollowActivity f = SettingsScreens.next(s, SetReturnFollowActivity.class);
		SettingsScreens.tapCode(f.listView, f.items, f.REQ_FOLLOW_POS);

		locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		Area11Steps.idleFor(2);
		LocationTest.feedGps(map, 30.5, 114.3);
		// The map shows a GPS fix where its own datum puts it.
		VcLatLngLr shown = new VcLatLngLr();
		shown.lng = 114.3;
		shown.lat = 30.5;
		MapUtils.realToGoogleLatLng(shown);
		VcPoint64 fix = JNIOMapSrv.LngLatToMapPixel(shown.lng, shown.lat, map.getMapLevel(), map.getMapType(), false);
		assertEquals(fix.x, map.getMapX(), 1);
		assertEquals(fix.y, map.getMapY(), 1);
	}

	@Test
	public void keepScreenOnGivesTheMainWindowItsFlag() {
		AppSettings.setKeepScreenOn(false);
		SystemSettingsActivity s = SettingsScreens.settings();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		SettingsScreens.tapCode(s.settingsList, s.items, s.keepScreenOnId);
		assertTrue(AppSettings.keepScreenOn);
		assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void buttonSwitchesShowAndHideTheMainScreenButtons() {
		// The map opens on the satellite map, which has a layer to switch.
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(114.3, 30.5, 0, 2, false);
		JNIOMapSrv.SetMapTypeAndLevel(2, 0);
		JNIOMapSrv.SetScreenCenter(px.x, px.y);
		CustomInterfaceActivity c = SettingsScreens.custom();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		SettingsScreens.tapCode(c.listView, c.items, c.showInterfaceId);
		ShowInterfaceActivity s = SettingsScreens.next(c, ShowInterfaceActivity.class);
		int[] codes = {s.sixthCode, s.fifthCode, s.eleventhCode, s.tenthCode, s.seventhCode};
		// Zoom in and out, the scale bar and its text, the layer switch, the map choice, full screen.
		View[][] views = {{map.imgToolB, map.gpsImage}, {map.bottomButton, map.strokeLabel}, {map.layerImage},
				{map.chooseMapIcon}, {map.batteryIcon}};
		for (int i = 0; i < codes.length; i++) {
			for (int shown : new int[]{View.GONE, View.VISIBLE}) {
				SettingsScreens.tapCode(s.listView, s.items, codes[i]);
				for (View v : views[i]) {
					assertEquals(shown, v.getVisibility());
				}
			}
		}
	}

	@Test
	public void toolbarAndButtonTransparencyReachTheMainScreen() {
		CustomInterfaceActivity c = SettingsScreens.custom();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		SettingsScreens.tapCode(c.listView, c.items, c.toolbarColorId);
		MainToolbarClrActivity clr = SettingsScreens.next(c, MainToolbarClrActivity.class);
		// Opaque, 10% ... 90%, fully transparent.
		SettingsScreens.tapCode(clr.listView, clr.items, 17);
		SettingsScreens.pick(clr, 3);
		SettingsScreens.tapCode(clr.listView, clr.items, 18);
		SettingsScreens.pick(clr, 10);
		assertEquals(178, map.menuTopLayout.getBackground().getAlpha());
		assertEquals(0, map.layerButton.getBackground().getAlpha());
		// White, black, white on electronic maps and black on satellite maps.
		SettingsScreens.tapCode(clr.listView, clr.items, 16);
		SettingsScreens.pick(clr, 1);
		assertEquals(Drawables.buttonBgDark, shadowOf(map.locateButton.getBackground()).getCreatedFromResId());
		assertEquals(Drawables.menuTopBgLight, shadowOf(map.menuTopLayout.getBackground()).getCreatedFromResId());
		SettingsScreens.tapCode(clr.listView, clr.items, 15);
		SettingsScreens.pick(clr, 1);
		assertEquals(Drawables.menuTopBgDark, shadowOf(map.menuTopLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void toolbarSafeMarginsMoveTheTopAndBottomBars() {
		CustomInterfaceActivity c = SettingsScreens.custom();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		Area11Steps.idle();
		int top = ((ViewGroup.MarginLayoutParams) map.layoutItemA.getLayoutParams()).topMargin;
		int bottom = map.bottomToolBar.tabLayouts[0].getPaddingBottom();
		SettingsScreens.tapCode(c.listView, c.items, c.toolbarSafeDistId);
		MainToolbarMaginActivity m = SettingsScreens.next(c, MainToolbarMaginActivity.class);
		SettingsScreens.tapCode(m.listView, m.items, m.topItemId);
		SettingsScreens.input("20");
		SettingsScreens.tapCode(m.listView, m.items, m.bottomItemId);
		SettingsScreens.input("30");
		m.toolbarViews.rightButton.performClick();
		Area11Steps.idle();
		assertEquals(top + 20, ((ViewGroup.MarginLayoutParams) map.layoutItemA.getLayoutParams()).topMargin);
		assertEquals(bottom + 30, map.bottomToolBar.tabLayouts[0].getPaddingBottom());
	}

	@Test
	public void designToolbarTakesItsOrientationAndGap() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		DesignToolbarActivityTest.addMark(d, "Well");
		d.trackSetViews.buttonShareC.performClick();
		SettingsScreens.choose(5);
		SetDesignToolbarActivity s = SettingsScreens.next(d, SetDesignToolbarActivity.class);
		// Vertical, horizontal.
		SettingsScreens.tapCode(s.listView, s.items, s.idShowMode);
		SettingsScreens.pick(s, 1);
		SettingsScreens.tapCode(s.listView, s.items, s.idButtonGap);
		SettingsScreens.input("10");
		s.titleBar.rightButton.performClick();
		SettingsScreens.back(d, s);
		d.topBarViews.rightButton.performClick();

		LinearLayout bar = map.designButtonBar.container;
		assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
		assertEquals(10, ((LinearLayout.LayoutParams) bar.getChildAt(1).getLayoutParams()).leftMargin);
	}

	@Test
	public void hereIFavouriteOpensTheMarkWithMyPositionsName() {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		HereIActivity here = LocationTest.hereI(map);
		locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		SettingsScreens.tapCode(here.listView, here.items, here.typeFavorite);
		MapMarkSetActivity mark = Area11Steps.nextPlain(here, MapMarkSetActivity.class);
		assertTrue(mark.nameEdit.getText().toString().startsWith("我的位置-"));
	}

	@Test
	public void mediaKeyMappedToZoomInZoomsTheMap() {
		AppSettings.setBluetoothKeyEnabled(false);
		AdvancedSettingsActivity adv = SettingsScreens.advanced();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		Area09Steps.flip(adv.listView, SettingsScreens.position(adv.items, adv.bluetoothEnableItemId));
		SettingsScreens.tapCode(adv.listView, adv.items, adv.bluetoothKeyItemId);
		SetBluetootKeyeventActivity k = SettingsScreens.next(adv, SetBluetootKeyeventActivity.class);
		k.defaultButton.performClick();
		// Volume up on one click zooms in; its double click (the default's zoom in) goes elsewhere.
		k.keyButton1.performClick();
		SettingsScreens.choose(6);
		k.keyButton6.performClick();
		SettingsScreens.choose(10);
		k.saveButton.performClick();
		assertTrue(k.isFinishing());

		int level = map.getMapLevel();
		int up = KeyEvent.KEYCODE_VOLUME_UP;
		assertTrue(map.onKeyDown(up, new KeyEvent(KeyEvent.ACTION_DOWN, up)));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(level + 1, map.getMapLevel());
	}
}
