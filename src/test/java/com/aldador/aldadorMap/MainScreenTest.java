package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen's toolbar, menu and buttons reach the screens and modes they name. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	aldadorMapActivity map;

	@Before
	public void startApp() {
		map = StartTest.start();
	}

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	String clickAndGetStarted(int viewId) {
		map.findViewById(viewId).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void favoritesTabOpensTheFavoritesFolders() {
		map.findViewById(R.id.tabLayout3).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(ObjItemMgrActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getExtras().containsKey("idObj"));
	}

	@Test
	public void hereTabOpensMyPosition() {
		assertEquals(HereIActivity.class.getName(), clickAndGetStarted(R.id.tabLayout4));
	}

	@Test
	public void moreTabOpensTheMoreMenu() {
		assertEquals(MoreActivity.class.getName(), clickAndGetStarted(R.id.tabLayout5));
	}

	@Test
	public void editTabOpensTheEditSheet() {
		map.findViewById(R.id.tabLayout2).performClick();
		assertNotEquals(0, AppUtils.featureFlags & 0x100000);
		assertTrue(map.findViewById(R.id.bottomSheetLayout).isShown());
	}

	@Test
	public void optionsMenuOpensItsScreens() {
		assertTrue(shadowOf(map).clickMenuItem(3));
		assertEquals(MoreActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(map).clickMenuItem(7));
		assertEquals(ObjItemMgrActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(map).clickMenuItem(2));
		assertEquals(HereIActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapButtonsOpenTheirScreens() {
		assertEquals(MoreActivity.class.getName(), clickAndGetStarted(R.id.menuImage));
		assertEquals(SystemSettingsActivity.class.getName(), clickAndGetStarted(R.id.settingsImage));
		assertEquals(FndListTabActivity.class.getName(), clickAndGetStarted(R.id.friendImage));
		assertEquals(ObjItemMgrActivity.class.getName(), clickAndGetStarted(R.id.favoriteImage));
	}

	@Test
	public void pickingOnTheMapCanGoBackToTheAskingScreen() {
		Bundle extras = new Bundle();
		extras.putInt("iData", 7);
		map.setPendingTarget(MoreActivity.class, extras, null);
		assertTrue(map.findViewById(R.id.layoutSideBar).isShown());
		map.findViewById(R.id.boxButtonLeft).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("iData", 0));
		assertFalse(map.findViewById(R.id.layoutSideBar).isShown());
	}

	@Test
	public void measureButtonsStartTheirModes() {
		map.findViewById(R.id.distanceImage).performClick();
		assertEquals(ErrorCodes.MODE_DISTANCE, map.mapMode);
		map.findViewById(R.id.areaImage).performClick();
		assertEquals(ErrorCodes.MODE_AREA, map.mapMode);
		map.findViewById(R.id.measureCloseImage).performClick();
		assertEquals(MapEditMode.NONE, map.mapMode);
	}

	/** While the map runs, a change of network reaches the engine; once it has stopped, none does. */
	@Test
	public void networkChangesReachTheEngineWhileTheMapRuns() {
		JNIOMapSrv.Set3gStatus(1);
		JNIOMapSrv.SetOffLine(true);
		ConnectivityManager cm = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		map.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, JNIOMapSrv.Get3gStatus());
		assertFalse(JNIOMapSrv.IsOffLine());
		map.stopAll();
		JNIOMapSrv.Set3gStatus(1);
		map.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, JNIOMapSrv.Get3gStatus());
	}

	/** The 3D button opens the 2D/3D settings, whose choice reaches the map. */
	@Test
	public void threeDButtonOpensTheDisplaySettings() {
		map.findViewById(R.id.choose3dIcon).performClick();
		Choose3dActivity c = Area06Steps.next(map, Choose3dActivity.class);
		Area06Steps.tapCode(c.listView, c.items, c.ITEM_3D);
		assertTrue(JNIOMapSrv.Is3DFullMode());
	}

	/** The sun panel opens the sun playback settings; what is confirmed there is played. */
	@Test
	public void sunPanelOpensThePlaybackSettings() {
		map.findViewById(R.id.sunInfoPanel).performClick();
		SunPlaySetActivity s = Area06Steps.next(map, SunPlaySetActivity.class);
		s.todayButton.performClick();
		s.speedEdit.setText("3600");
		s.titleBar.rightButton.performClick();
		assertEquals(3600, JNIOMapSrv.GetOm3dSunShowSet(false).iPlaySpeed);
	}

	/** The history icon opens the map's history settings; the confirmed ones become the map's. */
	@Test
	public void historyIconOpensTheHistorySettings() {
		map.findViewById(R.id.historyIcon).performClick();
		GoogleHisSetActivity g = Area06Steps.next(map, GoogleHisSetActivity.class);
		Area06Steps.tapCode(g.listView, g.items, g.idDhType);
		Area06Steps.pick(g, 2);
		g.actionBar.rightButton.performClick();
		Area06Steps.back(map, g);
		assertEquals(2, map.geHisSet.iDhType);
	}

	/** The compass window shows the map's centre in the chosen plane coordinates (UTM here). */
	@Test
	public void compassWindowShowsTheMapCentre() {
		JNIOMapSrv.SetMapCoordShowFlag(JNIODef.SYS_COORD_SET_TYPE_UTM);
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(114.3, 30.5, 12, map.getMapType(), false);
		map.moveMapCenter(px.x, px.y, 12, -1, false, false);
		map.showCompassView(true);
		map.updateCompass();
		TextView coord = map.findViewById(R.id.mapCoordText);
		assertTrue(coord.getText().toString(), coord.getText().toString().startsWith("50N "));
	}

	/** A screen that needs a login offers it for the login result that screen handles (21002). */
	@Test
	public void loginIsOfferedForTheLoginResult() {
		map.findViewById(R.id.tabLayout5).performClick();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		MoreActivityTest.tap(more, "VIP管理");
		ProManageActivity vip = Area06Steps.next(more, ProManageActivity.class);
		vip.upgradeButton.performClick();
		Area06Steps.confirm();
		ShadowActivity.IntentForResult login = shadowOf(vip).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(21002, login.requestCode);
	}
}
