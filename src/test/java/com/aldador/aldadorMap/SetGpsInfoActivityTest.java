package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location settings: the movement filter, the location switch and track recording from GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class SetGpsInfoActivityTest {

	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	@Test
	public void filterChoiceSetsTheMinimumMove() {
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeFilter);
		// Options: default, 0.1 m, 0.5 m, 1.0 m, ...
		SettingsScreens.pick(gps, 3);
		assertEquals(3, AppSettings.minMoveLevel);
		assertEquals(1000, JNIOMapSrv.GetMinGpsStaMoveMilliMeter(false));
		assertTrue(SettingsScreens.row(gps.items, gps.typeFilter).value.contains("1.0"));
	}

	@Test
	public void locationSwitchNeedsPermissionToTurnOnAndTakesBackgroundOffWithIt() {
		AppSettings.setLocationEnabled(true);
		AppSettings.setBackgroundMode(0);
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeLocation);
		assertFalse(AppSettings.locationEnabled);
		assertEquals(2, AppSettings.backgroundMode);
		assertEquals(2, gps.backgroundItem.getCurrentIntValue());

		// Without the location permission it stays off and the user is sent to the settings.
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeLocation);
		assertFalse(AppSettings.locationEnabled);
		assertFalse(gps.locItem.selected);
		shadowOf(gps.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeLocation);
		assertTrue(AppSettings.locationEnabled);
	}

	@Test
	public void recordingStartsPausesAndAStopWithTooFewPointsSavesNothing() {
		AppSettings.setBackgroundMode(0);
		AppSettings.setBackgroundTracking(false);
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		shadowOf(gps.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		assertFalse(gps.items.contains(gps.pauseRecordItem));
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStartRecord);
		assertEquals(1, JNIOMapSrv.GetRecordTrackFlag());
		// Default background mode tracks in the background while recording.
		assertTrue(AppSettings.bgLocationEnabled);
		assertTrue(gps.items.contains(gps.pauseRecordItem));
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typePauseRecord);
		assertEquals(2, JNIOMapSrv.GetRecordTrackFlag());
		assertEquals("继续记录轨迹", gps.startRecordItem.title);

		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStopRecord);
		assertTrue(Area1Screens.dialogMessage().startsWith("当前轨迹少于3个点"));
		Area1Screens.confirm();
		assertEquals(0, JNIOMapSrv.GetRecordTrackFlag());
		assertFalse(AppSettings.bgLocationEnabled);
	}

	/** The map with my location shown, background recording allowed. */
	static aldadorMapActivity locatedMap() {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		AppSettings.setBackgroundMode(0);
		shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		map.locateButton.performClick();
		Area11Steps.idle();
		return map;
	}

	/** The recording track's look is set before a recording, drawn on its track, shown again and set on it. */
	@Test
	public void trackLookIsKeptForTheRecordingTrack() {
		aldadorMapActivity map = locatedMap();
		SetGpsInfoActivity gps = Area11Steps.gpsSettings(map);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeTrackAttr);
		SetTrackAttrActivity attr = SettingsScreens.next(gps, SetTrackAttrActivity.class);
		assertFalse(attr.isFinishing());
		assertEquals("3", attr.lineWidthEdit.getText().toString());
		attr.lineWidthEdit.setText("6");
		attr.saveButton.performClick();
		assertTrue(attr.isFinishing());
		SettingsScreens.back(gps, attr);

		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStartRecord);
		LocationTest.feedGps(map, 39.900, 116.400);
		assertEquals(6, JNIOMapSrv.GetObjMapTrack(212, false).mtd.iLineWidth);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeTrackAttr);
		attr = SettingsScreens.next(gps, SetTrackAttrActivity.class);
		assertEquals("6", attr.lineWidthEdit.getText().toString());
		attr.lineWidthEdit.setText("9");
		attr.saveButton.performClick();
		assertEquals(9, JNIOMapSrv.GetObjMapTrack(212, false).mtd.iLineWidth);
	}

	@Test
	public void recordedFixesMakeTheTrackThatStoppingOffersToSave() {
		aldadorMapActivity map = locatedMap();
		SetGpsInfoActivity gps = Area11Steps.gpsSettings(map);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStartRecord);
		LocationTest.feedGps(map, 39.900, 116.400);
		Area11Steps.idleFor(2);
		LocationTest.feedGps(map, 39.901, 116.401);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typePauseRecord);
		Area11Steps.idleFor(2);
		LocationTest.feedGps(map, 39.9015, 116.4015);
		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStartRecord);
		Area11Steps.idleFor(2);
		LocationTest.feedGps(map, 39.902, 116.402);
		assertEquals(3, JNIOMapSrv.GetObjMapTrackPointCnt(212));
		// The fix taken while paused is not in the track.
		assertEquals(39.902, EngineStore.get(212).points.get(2).mp.lat, 1e-9);

		SettingsScreens.tapCode(gps.listView, gps.items, gps.typeStopRecord);
		MapTrackSetActivity save = SettingsScreens.next(gps, MapTrackSetActivity.class);
		assertEquals(212, save.getIntent().getIntExtra("idObj", 0));
		assertTrue(save.getIntent().getBooleanExtra("bStopRecord", false));
		// The track is offered under its start time, the first fix's; saving it ends the recording.
		long start = EngineStore.get(212).points.get(0).time * 1000L;
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(start)),
				save.etName.getText().toString());
		FingerReachTest.tap(save.tvSave);
		assertEquals("保存成功", Area3Screens.message());
		Area3Screens.ok();
		SettingsScreens.back(gps, save);
		assertFalse(gps.items.contains(gps.pauseRecordItem));
		assertEquals("开始记录轨迹", gps.startRecordItem.title);
	}
}
