package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The main screen's state over its start: the objects loaded, the map a first start leaves, the
 * return of following after a drag and the screen kept on, as a user meets them from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStateTest {

	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
		Area11Steps.stopLocation();
	}

	/** Where a real (WGS84) position shows on the map, in its pixels. */
	static VcPoint64 shown(aldadorMapActivity map, double lat, double lng) {
		VcLatLngLr ll = new VcLatLngLr();
		ll.lng = lng;
		ll.lat = lat;
		MapUtils.realToGoogleLatLng(ll);
		return JNIOMapSrv.LngLatToMapPixel(ll.lng, ll.lat, map.getMapLevel(), map.getMapType(), false);
	}

	/** Runs the main screen until its load panel has gone (it stays a second of real time at least). */
	static void awaitLoaded(aldadorMapActivity map) throws InterruptedException {
		for (int i = 0; i < 250 && map.findViewById(R.id.stepText) != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertNull(map.findViewById(R.id.stepText));
	}

	/** Waits for the map view's load timer to report the map shown, on its own thread, every 10 ms. */
	static void awaitReported(aldadorMapActivity map) throws InterruptedException {
		for (int i = 0; i < 1000 && !MainScreenJoinsTest.reported(map.getMapX(), map.getMapY()); i++) {
			Thread.sleep(10);
		}
	}

	/** Once the objects are loaded, a geo link handed to the running main screen moves the map there. */
	@Test
	public void geoLinkMovesTheRunningMapOnceLoaded() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		awaitLoaded(map);
		StartTest.screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:30.5,114.3?z=12"), map, aldadorMapActivity.class));
		Area11Steps.idle();
		assertEquals(12, map.getMapLevel());
		VcPoint64 px = shown(map, 30.5, 114.3);
		assertEquals(px.x, map.getMapX(), 1);
		assertEquals(px.y, map.getMapY(), 1);
	}

	/** Once loaded, Back first closes the 编辑 tab's tools; only the next Back asks to exit. */
	@Test
	public void backStepsOutOfTheEditTabBeforeAskingToExit() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		awaitLoaded(map);
		map.bottomToolBar.tabLayouts[1].performClick();
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		map.getOnBackPressedDispatcher().onBackPressed();
		Area11Steps.idle();
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(1, AppUtils.featureFlags);
		map.getOnBackPressedDispatcher().onBackPressed();
		Area11Steps.idle();
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** On a first start (nothing stored) a dragged map opens where it was left at the next start. */
	@Test
	public void firstStartsDraggedMapReopensWhereItWasLeft() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		long x0 = map.getMapX();
		MainScreenJoinsTest.drag(map, -120, 80);
		long x = map.getMapX(), y = map.getMapY();
		assertNotEquals(x0, x);
		awaitReported(map);
		int level = map.getMapLevel(), type = map.getMapType();
		map = StartTest.restart();
		assertEquals(x, map.getMapX());
		assertEquals(y, map.getMapY());
		assertEquals(level, map.getMapLevel());
		assertEquals(type, map.getMapType());
	}

	/** A location ready, and following turned on in 设置's follow screen, which stays open. */
	static SetReturnFollowActivity followPosition() {
		SettingsEffectTest.locationReady();
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.followPositionId);
		SetReturnFollowActivity f = SettingsScreens.next(s, SetReturnFollowActivity.class);
		SettingsScreens.tapCode(f.listView, f.items, f.REQ_FOLLOW_POS);
		return f;
	}

	/** With following on, a drag keeps the map off the next fix until the chosen return time has passed. */
	@Test
	public void followingReturnsAfterTheChosenTime() {
		SetReturnFollowActivity f = followPosition();
		aldadorMapActivity map = ActivityHolder.mainActivity;
		// 15s, 30s, 60s, 120s: 30 s
		SettingsScreens.tapCode(f.listView, f.items, f.REQ_RETURN_TIME);
		SettingsScreens.pick(f, 1);

		SettingsEffectTest.locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		Area11Steps.idleFor(2);
		MainScreenJoinsTest.drag(map, -120, 80);
		long x = map.getMapX(), y = map.getMapY();
		Area11Steps.idleFor(20);
		LocationTest.feedGps(map, 39.91, 116.41);
		assertEquals(x, map.getMapX());
		assertEquals(y, map.getMapY());

		Area11Steps.idleFor(11);
		LocationTest.feedGps(map, 30.5, 114.3);
		VcPoint64 fix = shown(map, 30.5, 114.3);
		assertEquals(fix.x, map.getMapX(), 1);
		assertEquals(fix.y, map.getMapY(), 1);
	}

	/** 保持屏幕常亮 switched on keeps the main window on after a restart too. */
	@Test
	public void keptScreenOnAppliesAtTheNextStart() {
		AppSettings.setKeepScreenOn(false);
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.keepScreenOnId);
		aldadorMapActivity map = StartTest.restart();
		assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
