package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.nextPlain;
import static com.aldador.aldadorMap.Area06Steps.notice;
import static com.aldador.aldadorMap.Area06Steps.onTop;
import static com.aldador.aldadorMap.Area06Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen's route panel: a route needs both ends; my position needs a fix; the routing
 * server, which cannot be reached, times out. Its history source opens the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SvSearchRouteTest {
	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	static void source(aldadorMapActivity map, boolean start, String choice) {
		SvSearchRoute route = map.routeSearch;
		(start ? route.startSourceButton : route.endSourceButton).performClick();
		Area4Screens.choose(choice);
	}

	@Test
	public void routeNeedsBothEndsAndTheServer() {
		aldadorMapActivity map = StartTest.start();
		onTop(map);
		SvSearchRoute route = map.routeSearch;
		source(map, true, "使用地图中心点");
		assertEquals("地图中心点", route.startButton.getText().toString());
		assertEquals("终点", route.endButton.getText().toString());
		route.searchButton.performClick();
		assertEquals("搜索地址不可用", notice(map));

		source(map, false, "使用我的位置");
		route.searchButton.performClick();
		assertEquals("获取不到我的位置", notice(map));
		// both ends cannot be the map centre: choosing it for the end clears the start
		source(map, false, "使用地图中心点");
		assertEquals("起点", route.startButton.getText().toString());
		source(map, true, "使用地图中心点");
		assertEquals("终点", route.endButton.getText().toString());

		// an end found elsewhere on the main screen (a searched place)
		route.setPointCoords(route.pickEnd, 116.5, 39.9, "B");
		Area4Screens.settle(route.searchButton::performClick);
		assertEquals("搜索超时", notice(map));
	}

	/**
	 * On the phone, once a route was asked for, a finger on 交换 swaps the ends, and a finger where
	 * the layer button lies under the panel leaves the layer as it was; fingers on the words 步行 and
	 * 选择起点 pick that mode and open the start's sources.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerSwapsTheEndsOnAPanelOverTheMapButtons() {
		aldadorMapActivity map = StartTest.start();
		onTop(map);
		SvSearchRoute route = map.routeSearch;
		source(map, true, "使用地图中心点");
		route.setPointCoords(route.pickEnd, 116.5, 39.9, "B");
		Area4Screens.settle(route.searchButton::performClick);
		assertEquals("搜索超时", notice(map));
		FingerReachTest.tap(route.swapButton);
		assertEquals("B", route.startButton.getText().toString());
		assertEquals("地图中心点", route.endButton.getText().toString());
		boolean layer = AppSettings.useOverlay;
		FingerReachTest.tap(map.layerButton);
		assertEquals(layer, AppSettings.useOverlay);

		// the mode and source buttons show their words, and a finger on a word does its button's job
		View modes = (View) route.startSourceButton.getParent().getParent();
		FingerReachTest.tap(FingerReachTest.entry(modes, "步行"));
		assertTrue(route.transitModeButton.isSelected());
		FingerReachTest.tap(FingerReachTest.entry(modes, "选择起点"));
		Area4Screens.choose("使用地图中心点");
		assertEquals("地图中心点", route.startButton.getText().toString());
		assertEquals("终点", route.endButton.getText().toString());
	}

	/** After a fix in Beijing a route from 我的位置 starts at the fix, in the map's datum (worked out apart). */
	@Test
	public void aRouteFromMyPositionStartsAtTheFix() {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		FingerReachTest.tap(map.locateButton);
		LocationTest.feedGps(map, 39.9, 116.4);
		onTop(map);
		SvSearchRoute route = map.routeSearch;
		source(map, true, "使用我的位置");
		source(map, false, "使用地图中心点");
		Area4Screens.settle(route.searchButton::performClick);
		assertEquals(116.406243, route.startLng, 0.00001);
		assertEquals(39.901404, route.startLat, 0.000009);
	}

	/** The start and end buttons open the search page; what is found there becomes that end. */
	@Test
	public void searchPageFillsTheRouteEnds() {
		aldadorMapActivity map = StartTest.start();
		onTop(map);
		SvSearchRoute route = map.routeSearch;
		SearchPosiActivityTest.type(SearchPosiActivityTest.pressSearch(map, route.startButton), "121.4737,31.2304");
		assertEquals("121.4737,31.2304", route.startButton.getText().toString());
		assertEquals("终点", route.endButton.getText().toString());

		// a keyword: searched once, then found again from its history row's icon
		SearchPosiActivityTest.loadPlaces(map);
		SearchPosiActivityTest.type(SearchPosiActivityTest.pressSearch(map, route.endButton), "西单");
		SearchPosiActivity page = SearchPosiActivityTest.pressSearch(map, route.endButton);
		View row = page.historyListView.getAdapter().getView(0, null, page.historyListView);
		Area4Screens.settle(row.findViewById(ViewIds.imgLeft)::performClick);
		assertEquals("西单", route.endButton.getText().toString());
		assertEquals("121.4737,31.2304", route.startButton.getText().toString());

		// both ends set: the route is asked of the routing server, which cannot be reached
		Area4Screens.settle(route.searchButton::performClick);
		assertEquals("搜索超时", notice(map));
	}

	@Test
	public void historySourceListsAndClearsTheSearchHistory() {
		aldadorMapActivity map = StartTest.start();
		SearchPosiActivity page = SearchPosiActivityTest.openSearch(map);
		page.searchInput.setText("Cafe");
		page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		while (org.robolectric.Shadows.shadowOf(map).getNextStartedActivity() != null) {
			// the search page
		}

		source(map, false, "历史记录");
		assertEquals(3, AppUtils.searchType);
		SearchHistoryActivity history = nextPlain(map, SearchHistoryActivity.class);
		assertEquals(1, history.names.size());
		assertEquals("Cafe", history.names.get(0));
		history.titleBar.rightButton.performClick();
		assertEquals(0, history.names.size());
		assertEquals(0, JNIOMapLib.DbGetSrhHistory(1, 100).length);
	}

	/** A history entry picked as the search page's centre goes back with where it was searched. */
	@Test
	public void historyPickedAsCentreReturnsItsPlace() {
		aldadorMapActivity map = StartTest.start();
		SearchPosiActivity page = SearchPosiActivityTest.openSearch(map);
		page.searchInput.setText("Cafe");
		page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SrhHistory kept = JNIOMapLib.DbGetSrhHistory(1, 100)[0];

		// the search page as a mark's "search nearby" opens it: a centre and its label
		android.os.Bundle mark = new android.os.Bundle();
		mark.putString(SearchPosiActivity.infoKey, "标签[A]");
		mark.putLong(SearchPosiActivity.midXKey, map.getMapX());
		mark.putLong(SearchPosiActivity.midYKey, map.getMapY());
		page = org.robolectric.Robolectric.buildActivity(SearchPosiActivity.class,
				new android.content.Intent(map, SearchPosiActivity.class).putExtras(mark)).setup().get();
		assertEquals("标签[A]", page.centerSelectButton.getText().toString());
		assertEquals(1000, AppUtils.searchDistance);
		page.centerSelectButton.performClick();
		Area4Screens.choose("从历史记录中选择");
		SearchHistoryActivity history = Area06Steps.next(page, SearchHistoryActivity.class);
		tap(history.historyList, 0);
		assertTrue(history.isFinishing());
		VcLatLngLv place = (VcLatLngLv) org.robolectric.Shadows.shadowOf(history).getResultIntent()
				.getSerializableExtra("oSerializable");
		assertEquals(kept.lng, place.lng, 1e-6);
		assertEquals(kept.lat, place.lat, 1e-6);
		Area06Steps.back(page, history);
		assertEquals("历史记录[Cafe]", page.centerSelectButton.getText().toString());
		assertEquals("搜索周边", page.tvSearchScope.getText().toString());
	}
}
