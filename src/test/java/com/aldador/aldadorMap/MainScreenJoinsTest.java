package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The main screen's search button, route ends from the favourites, layer button, service
 * notification and first start, as a new user meets them from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJoinsTest {

	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
		AppSettings.useOverlay = false;
		AppSettings.navigationActive = false;
		aldadorMapService.foregroundRequested = false;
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

	/** On a map with a layer the layer button turns the layer on: its icon and the map chooser show it. */
	@Test
	public void layerButtonTurnsTheLayerOn() {
		aldadorMapActivity map = StartTest.start();
		map.switchMapType(2);
		ImageView layer = map.findViewById(R.id.layerButton);
		layer.performClick();
		int icon = shadowOf(layer.getDrawable()).getCreatedFromResId();
		assertTrue(icon == Drawables.layerOnIconDark || icon == Drawables.layerOnIconLight);
		assertTrue(Area07Steps.titled(ChooseMapTest.chooserAgain().items, "显示路网或叠加层").selected);
	}

	/** While navigating (with background location on) the map service runs in the foreground with its notification. */
	@Test
	public void serviceShowsItsNotificationWhileNavigating() {
		aldadorMapActivity map = StartTest.start();
		// what starting a real navigation turns on (showNavTypeDialog); the stand-in's routing
		// server finds no route to start one from
		AppSettings.navigationActive = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent start = shadowOf(map.getApplication()).getNextStartedService();
		assertNotNull(start);
		assertEquals(aldadorMapService.class.getName(), start.getComponent().getClassName());
		aldadorMapService.instance.onStartCommand(start, 0, 2);
		assertNotNull(shadowOf(aldadorMapService.instance).getLastForegroundNotification());
	}

	/** At start the screen shows none of what its code shows on demand, and no button reads as its id. */
	@Test
	public void startShowsOnlyWhatTheCodeShows() {
		aldadorMapActivity map = StartTest.start();
		int[] onDemand = {R.id.labelH, R.id.rightGestureView, R.id.boxButtonLeft, R.id.boxButtonRight,
				R.id.trackReplayBackLayout, R.id.playbackContainer, R.id.recordPanelBackground, R.id.btnLocate,
				R.id.compassLayout};
		for (int id : onDemand) {
			assertFalse(map.getResources().getResourceEntryName(id), map.findViewById(id).isShown());
		}
		assertTrue(map.findViewById(R.id.searchButton).isShown());
		checkButtonWords(map.getWindow().getDecorView());
	}

	static void checkButtonWords(View v) {
		if (v instanceof Button && v.isShown() && v.getId() > 0) {
			String name = v.getResources().getResourceEntryName(v.getId());
			assertNotEquals(name, ((Button) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				checkButtonWords(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
