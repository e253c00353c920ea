package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.aldador.locate.OvLocationSrv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * My position: the locate button starts the location service, and a fix from the device's GPS
 * (Robolectric's LocationManager stands in for it) travels through the service and its client to
 * the map screen, which places me there.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** The main screen of a user who has granted location, whose location service binds as the system binds it. */
	static aldadorMapActivity mapWithLocationService() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		bindLocationService();
		return StartTest.start();
	}

	static void bindLocationService() {
		Application app = RuntimeEnvironment.getApplication();
		OvLocationSrv srv = Robolectric.setupService(OvLocationSrv.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OvLocationSrv.class), srv.onBind(null));
	}

	static void feedGps(Context context, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Times from Robolectric's clock, so that fixes a test spaces out in time arrive as new ones.
		fix.setTime(System.currentTimeMillis() / 1000 * 1000 + android.os.SystemClock.elapsedRealtime());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the location service holds the fix, waits until the map screen has it: its timer can post it later.
		aldadorMapActivity map = ActivityHolder.mainActivity;
		LocationProvider source = AppSettings.locationSource;
		Location held = source == null ? null : source.networkLocator.client.getLastValidGpsLocation();
		if (map != null && held != null && held.getTime() == fix.getTime()) {
			Area11Steps.await(() -> map.locationInfo.time == fix.getTime());
		}
	}

	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	@Test
	public void gpsFixReachesTheMapScreen() {
		aldadorMapActivity map = mapWithLocationService();
		map.locateButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		feedGps(map, 39.9, 116.4);
		assertEquals(116.4, map.locationInfo.lng, 1e-9);
		assertEquals(39.9, map.locationInfo.lat, 1e-9);
	}

	/**
	 * A map that opens zoomed in (level 7 or more) starts locating by itself, before the user has
	 * answered the location prompt; the grant then starts the location service that was refused.
	 */
	@Test
	public void zoomedInMapLocatesOnceThePromptIsGranted() {
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(116.4, 39.9, 16, MapState.mapType, false);
		JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, 16);
		JNIOMapSrv.SetScreenCenter(px.x, px.y);
		bindLocationService();
		aldadorMapActivity map = StartTest.start();
		assertFalse(AppSettings.locationSource.started);
		ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
		shadowOf(map.getApplication()).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
		map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		map.locateButton.performClick();
		Area11Steps.idle();
		feedGps(map, 39.9, 116.4);
		assertEquals(39.9, map.locationInfo.lat, 1e-9);
	}

	static HereIActivity hereI(aldadorMapActivity map) {
		map.findViewById(R.id.tabLayout4).performClick();
		return SettingsScreens.next(map, HereIActivity.class);
	}

	@Test
	public void hereISendsMyPositionBySms() {
		aldadorMapActivity map = mapWithLocationService();
		HereIActivity here = hereI(map);
		SettingsScreens.tapCode(here.listView, here.items, here.typeSms);
		assertEquals("获取不到我的位置", Area1Screens.notice(here));

		map.locateButton.performClick();
		Area11Steps.idle();
		feedGps(map, 39.9, 116.4);
		SettingsScreens.tapCode(here.listView, here.items, here.typeSms);
		Intent sms = shadowOf(here).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		VcLatLng shown = new VcLatLng(39.9, 116.4);
		JNIOCommon.RealLlToGoogleL(shown);
		assertEquals(oFun.buildLocationText(shown.lat, shown.lng, 0, "我在这"), sms.getStringExtra("sms_body"));
	}

	@Test
	public void hereIMarksMyPositionOnTheMap() {
		aldadorMapActivity map = mapWithLocationService();
		HereIActivity here = hereI(map);
		map.locateButton.performClick();
		Area11Steps.idle();
		feedGps(map, 39.9, 116.4);
		SettingsScreens.tapCode(here.listView, here.items, here.typeMapTag);
		VcMapSign mark = null;
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			if (o.type == EngineStore.TYPE_SIGN) {
				mark = (VcMapSign) o.data;
			}
		}
		assertEquals(39.9, mark.mp.lat, 1e-9);
		assertEquals(116.4, mark.mp.lng, 1e-9);
		assertEquals(1, mark.bRealLl);
	}
}
