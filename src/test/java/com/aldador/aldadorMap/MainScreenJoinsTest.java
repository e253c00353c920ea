package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's search button, route ends from the favourites, first map, kept centre, layer
 * switches, 定位 tab, kept button switches and what shows at start, as a new user meets them from
 * the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJoinsTest {

	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
		AppSettings.useOverlay = false;
		Area11Steps.stopLocation();
	}

	static SearchPosiActivity openSearchPage(aldadorMapActivity map) {
		map.findViewById(R.id.searchButton).performClick();
		return Area06Steps.nextPlain(map, SearchPosiActivity.class);
	}

	/** On a first start the search button opens the search page, and a search runs at the map centre. */
	@Test
	public void searchButtonSearchesAtTheMapCentre() {
		aldadorMapActivity map = StartTest.start();
		SearchPosiActivity page = openSearchPage(map);
		page.keywordEdit.setText("Cafe");
		page.searchButton.performClick();
		assertTrue(page.isFinishing());
		// MapView's default centre (Beijing), read at the level it belongs to
		SrhHistory kept = JNIOMapLib.DbGetSrhHistory(1, 100)[0];
		assertEquals(116.37, kept.lng, 0.05);
		assertEquals(39.92, kept.lat, 0.05);
	}

	/** A search around my position, chosen as the centre on the search page, runs at that position. */
	@Test
	public void searchAroundMyPositionRunsThere() {
		aldadorMapActivity map = StartTest.start();
		JNIOMapLib.SetMeSta(new double[] {114.3, 30.5}, 10, 0, map.getMapLevel(), map.getMapType(), 0, 0, false);
		SearchPosiActivity page = openSearchPage(map);
		page.centerSelectButton.performClick();
		Area06Steps.choose(0);
		page.keywordEdit.setText("Cafe");
		page.searchButton.performClick();
		SrhHistory kept = JNIOMapLib.DbGetSrhHistory(1, 100)[0];
		assertEquals(114.3, kept.lng, 0.01);
		assertEquals(30.5, kept.lat, 0.01);
	}

	/** The route panel's end taken "from the favourites" is the mark picked there. */
	@Test
	public void favouriteMarkBecomesTheRouteEnd() {
		aldadorMapActivity map = StartTest.start();
		Area4Screens.newRun();
		Area4Screens.mark(1, "Well", 30.5, 114.3);
		map.routeSearch.endSourceButton.performClick();
		Area06Steps.choose(2);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = Area4Screens.open(map, MapObjSelActivity.class, req);
		MapObjSelActivityTest.tapRow(sel, "Well");
		Area4Screens.click(sel.confirmButton);
		Area4Screens.giveBack(map, req[0], sel);
		assertEquals("标签[Well]", map.routeSearch.endButton.getText().toString());
		assertEquals(114.3, map.routeSearch.endLng, 1e-9);
		assertEquals(30.5, map.routeSearch.endLat, 1e-9);
	}

	/** A first start opens the first map of the catalogue at level 9, and the map chooser ticks it. */
	@Test
	public void firstStartOpensTheFirstMap() {
		ChooseMapActivity c = Area07Steps.chooser();
		assertEquals(1, Area07Steps.shownMap());
		assertEquals(9, AppUtils.mainActivity.getMapLevel());
		assertTrue(Area07Steps.titled(c.items, "矢量地图").selected);
	}

	/** A finger dragged across the map view, held still and lifted. */
	static void drag(aldadorMapActivity map, float dx, float dy) {
		drag(map, dx, dy, 1000);
	}

	/** A finger dragged across the map view, held still for holdMs (0: flung) and lifted. */
	static void drag(aldadorMapActivity map, float dx, float dy, long holdMs) {
		View v = map.findViewById(R.id.mapView);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		long up = t + 80 + holdMs;
		v.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** After a drag the next start opens where the map was left. */
	@Test
	public void draggedMapReopensWhereItWasLeft() throws InterruptedException {
		// The map as the last run left it.
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(114.3, 30.5, 13, MapState.mapType, false);
		JNIOMapSrv.SetMapTypeAndLevel(MapState.mapType, 13);
		JNIOMapSrv.SetScreenCenter(px.x, px.y);
		aldadorMapActivity map = StartTest.start();
		drag(map, -120, 80);
		long x = map.getMapX(), y = map.getMapY();
		assertNotEquals(px.x, x);
		// The map view's load timer reports its centre on its own thread, every 10 ms.
		for (int i = 0; i < 1000 && !reported(x, y); i++) {
			Thread.sleep(10);
		}
		map = StartTest.restart();
		assertEquals(x, map.getMapX());
		assertEquals(y, map.getMapY());
	}

	/** A flung map slides on past where the finger left it, then stops. */
	@Test
	public void flungMapSlidesOnAndStops() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		long x0 = map.getMapX();
		drag(map, -120, 0, 0);
		long x = map.getMapX();
		// Stopped once it has stood still for a third of a second, however busy the machine is.
		int still = 0;
		for (int i = 0; i < 400 && still < 7; i++) {
			Thread.sleep(50);
			long now = map.getMapX();
			still = now == x ? still + 1 : 0;
			x = now;
		}
		assertTrue(x - x0 > 120);
		assertEquals(7, still);
	}

	static boolean reported(long x, long y) {
		VcMapPoint last = JNIOMapSrv.DbGetLastMapSta();
		return last != null && last.mapx == x && last.mapy == y;
	}

	/** On a map with a layer, each of the two layer switches turns the one layer, and both show it. */
	@Test
	public void eachLayerSwitchTurnsTheLayer() {
		// The satellite map, which has a layer, as the last run left it.
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(114.3, 30.5, 9, 2, false);
		JNIOMapSrv.SetMapTypeAndLevel(2, 9);
		JNIOMapSrv.SetScreenCenter(px.x, px.y);
		aldadorMapActivity map = StartTest.start();
		ImageView layer = map.findViewById(R.id.layerButton);
		assertTrue(map.layerImage.isShown());
		map.layerImage.performClick();
		int icon = shadowOf(layer.getDrawable()).getCreatedFromResId();
		assertTrue(icon == Drawables.layerOnIconDark || icon == Drawables.layerOnIconLight);
		assertEquals(ResourceIds2.icLayerOnSat, shadowOf(map.layerImage.getDrawable()).getCreatedFromResId());
		assertTrue(Area07Steps.titled(ChooseMapTest.chooserAgain().items, "显示路网或叠加层").selected);
		layer.performClick();
		assertEquals(ResourceIds2.icLayerSat, shadowOf(map.layerImage.getDrawable()).getCreatedFromResId());
	}

	/** With following off a fix leaves the map where it is; the 定位 tab centres it on my position. */
	@Test
	public void locateTabCentresTheMapOnMyPosition() {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		LocationTest.feedGps(map, 30.5, 114.3);
		long x = map.getMapX();
		map.findViewById(R.id.tabLayout1).performClick();
		Area11Steps.idle();
		// The map shows a GPS fix where its own datum puts it.
		VcLatLngLr shown = new VcLatLngLr();
		shown.lng = 114.3;
		shown.lat = 30.5;
		MapUtils.realToGoogleLatLng(shown);
		VcPoint64 fix = JNIOMapSrv.LngLatToMapPixel(shown.lng, shown.lat, map.getMapLevel(), map.getMapType(), false);
		assertNotEquals(fix.x, x, 1);
		assertEquals(fix.x, map.getMapX(), 1);
		assertEquals(fix.y, map.getMapY(), 1);
	}

	/** The scale bar, the map choice and the full-screen buttons switched off stay off after a restart. */
	@Test
	public void switchedOffButtonsStayOffAfterARestart() {
		CustomInterfaceActivity c = SettingsScreens.custom();
		SettingsScreens.tapCode(c.listView, c.items, c.showInterfaceId);
		ShowInterfaceActivity s = SettingsScreens.next(c, ShowInterfaceActivity.class);
		SettingsScreens.tapCode(s.listView, s.items, s.fifthCode);
		SettingsScreens.tapCode(s.listView, s.items, s.tenthCode);
		SettingsScreens.tapCode(s.listView, s.items, s.seventhCode);
		aldadorMapActivity map = StartTest.restart();
		assertFalse(map.bottomButton.isShown());
		assertFalse(map.strokeLabel.isShown());
		assertFalse(map.chooseMapIcon.isShown());
		assertFalse(map.batteryIcon.isShown());
		assertTrue(map.searchButton.isShown());
	}

	/**
	 * At start the map screen shows the map, the buttons its settings switch on and the bottom
	 * tabs: whatever else shows something answers a press (itself or its panel), save the scale bar
	 * its setting shows (once the load panel, with its step, has gone).
	 */
	@Test
	public void startShowsOnlyWhatTheCodeShows() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		List<String> standing = new ArrayList<>();
		collectStanding(map.findViewById(R.id.layoutMapRoot), standing);
		assertEquals(new ArrayList<String>(), standing);
	}

	static void collectStanding(View v, List<String> standing) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectStanding(((ViewGroup) v).getChildAt(i), standing);
			}
		} else if (showsSomething(v) && !answersPress(v) && !wordOfButton(v) && v.getId() != R.id.mapView && v.getId() != R.id.bottomButton
				&& v.getId() != R.id.strokeLabel) {
			standing.add(v.getResources().getResourceEntryName(v.getId()));
		}
	}

	/** A button's word, laid over it so that a finger on the word reaches the button; with no width while the button is gone. */
	static boolean wordOfButton(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		android.graphics.Rect at = MainScreenReachTest.shownAt(v);
		for (int i = 0; i < parent.getChildCount() && v.getWidth() > 0; i++) {
			View b = parent.getChildAt(i);
			if (b != v && b.isShown() && b.hasOnClickListeners() && MainScreenReachTest.shownAt(b).contains(at.centerX(), at.centerY())) {
				return true;
			}
		}
		return v.getWidth() == 0;
	}

	static boolean showsSomething(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().length() > 0 || v.getBackground() != null;
		}
		if (v instanceof ImageView) {
			return ((ImageView) v).getDrawable() != null || v.getBackground() != null;
		}
		// a view that draws itself: the map, a compass, a seek bar
		return true;
	}

	/** A click or touch listener on the view or a panel around it, or a seek bar (which is dragged). */
	static boolean answersPress(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			Object listeners = ReflectionHelpers.getField(p, "mListenerInfo");
			if (p.hasOnClickListeners() || p instanceof SeekBar
					|| listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null) {
				return true;
			}
		}
		return false;
	}
}
