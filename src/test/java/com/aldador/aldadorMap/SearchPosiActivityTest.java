package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.back;
import static com.aldador.aldadorMap.Area06Steps.enter;
import static com.aldador.aldadorMap.Area06Steps.next;
import static com.aldador.aldadorMap.Area06Steps.nextPlain;
import static com.aldador.aldadorMap.Area06Steps.pick;
import static com.aldador.aldadorMap.Area06Steps.tap;
import static com.aldador.aldadorMap.Area06Steps.tapCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Test;
import java.time.Duration;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's search page: a keyword search goes to the main screen and is kept in the
 * search history, which the page lists and clears; a category shortcut searches the sub-class
 * picked on the category page; coordinates entered on the coordinate page are shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPosiActivityTest {
	@After
	public void stopLocation() {
		Area11Steps.stopLocation();
	}

	/** The search page as the main screen's search request opens it. */
	static SearchPosiActivity openSearch(aldadorMapActivity map) {
		while (shadowOf(map).getNextStartedActivity() != null) {
			// what the main screen started before
		}
		// the main screen ignores a second start of the same screen within half a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.onSearchRequested();
		return nextPlain(map, SearchPosiActivity.class);
	}

	/** The search page as a button of the main screen (its search, a route end) opens it. */
	static SearchPosiActivity pressSearch(aldadorMapActivity map, View button) {
		while (shadowOf(map).getNextStartedActivity() != null) {
			// what the main screen started before
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		button.performClick();
		return nextPlain(map, SearchPosiActivity.class);
	}

	/** Types into the search box and presses the keyboard's search key. */
	static void type(SearchPosiActivity page, String text) {
		page.searchInput.setText(text);
		page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(page.isFinishing());
	}

	static String historyRow(SearchPosiActivity page, int i) {
		return ((TreeNode) page.historyItems.get(i)).description;
	}

	@Test
	public void keywordSearchIsKeptInTheHistory() {
		aldadorMapActivity map = StartTest.start();
		SearchPosiActivity page = openSearch(map);
		assertEquals(View.GONE, page.historyContainer.getVisibility());

		page.searchInput.setText("Cafe");
		page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(page.isFinishing());
		// the search ran around the map centre (the view's search: no distance)
		assertEquals(0, AppUtils.searchDistance);
		assertEquals(map.getMapX(), AppUtils.x);

		page = openSearch(map);
		assertEquals(View.VISIBLE, page.historyContainer.getVisibility());
		assertEquals(1, page.historyItems.size());
		assertEquals("Cafe", historyRow(page, 0));
		VcLatLng centre = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		SrhHistory kept = JNIOMapLib.DbGetSrhHistory(1, 100)[0];
		assertEquals(centre.lng, kept.lng, 1e-4);
		assertEquals(centre.lat, kept.lat, 1e-4);

		page.ivClearHistory.performClick();
		assertEquals(0, page.historyItems.size());
		assertEquals(View.GONE, page.historyContainer.getVisibility());
		assertEquals(0, JNIOMapLib.DbGetSrhHistory(1, 100).length);
	}

	/** The same text searched again moves to the top instead of being listed twice. */
	@Test
	public void repeatedSearchMovesToTheTop() {
		aldadorMapActivity map = StartTest.start();
		for (String text : new String[] {"Cafe", "Bank", "Cafe"}) {
			SearchPosiActivity page = openSearch(map);
			page.searchInput.setText(text);
			page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		SearchPosiActivity page = openSearch(map);
		assertEquals(2, page.historyItems.size());
		assertEquals("Cafe", historyRow(page, 0));
		assertEquals("Bank", historyRow(page, 1));
	}

	/** A mark's "search nearby": the page is centred on the mark, and the search runs around it within 1 km. */
	@Test
	public void markSearchNearbyRunsAroundTheMark() {
		aldadorMapActivity map = StartTest.start();
		for (int i = 0; i < 12; i++) {
			map.mapView.zoomStep(true);
		}
		int mark = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, false, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity set = MapMarkSetActivityTest.openMark(mark);
		set.nameEdit.setText("Well");
		set.shareLocationButton.performClick();
		SearchPosiActivity page = nextPlain(set, SearchPosiActivity.class);
		assertEquals("标签[Well]", page.centerSelectButton.getText().toString());

		page.searchInput.setText("Cafe");
		page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(page.isFinishing());
		assertEquals(1000, AppUtils.searchDistance);
		// where it ran, to the map's pixel at level 12 (some 40 m)
		SrhHistory kept = JNIOMapLib.DbGetSrhHistory(1, 100)[0];
		assertEquals(114.3, kept.lng, 1e-3);
		assertEquals(30.5, kept.lat, 1e-3);
	}

	/** After a fix in Beijing a search around 我的位置 runs around the fix, in the map's datum (worked out apart). */
	@Test
	public void searchAroundMyPositionRunsAroundTheFix() {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		FingerReachTest.tap(map.locateButton);
		LocationTest.feedGps(map, 39.9, 116.4);
		for (int i = 0; i < 12; i++) {
			map.mapView.zoomStep(true);
		}
		int mark = JNIOMapSrv.FastAddMapSign(0, 39.95, 116.45, false, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity set = MapMarkSetActivityTest.openMark(mark);
		set.shareLocationButton.performClick();
		SearchPosiActivity page = nextPlain(set, SearchPosiActivity.class);
		FingerReachTest.tap(page.centerSelectButton);
		Area4Screens.choose("使用我的位置");
		page.keywordEdit.setText("Cafe");
		FingerReachTest.tap(page.searchButton);
		SrhHistory kept = JNIOMapLib.DbGetSrhHistory(1, 100)[0];
		assertEquals(116.406243, kept.lng, 0.00001);
		assertEquals(39.901404, kept.lat, 0.000009);
	}

	/** Typed coordinates (lng,lat) are a point: the map goes there and marks it; nothing is searched. */
	@Test
	public void typedCoordinatesArePlacedOnTheMap() {
		aldadorMapActivity map = StartTest.start();
		type(pressSearch(map, map.searchButton), "121.4737,31.2304");

		VcMapSign shown = (VcMapSign) EngineStore.get(EngineStore.TMP_SIGN_ID).data;
		assertEquals(121.4737, shown.mp.lng, 1e-9);
		assertEquals(31.2304, shown.mp.lat, 1e-9);
		assertEquals("121.4737,31.2304", EngineStore.text(shown.strName));
		// a GPS (WGS84) position, centred in the map's own datum
		VcPoint64 at = JNIOMapSrv.LngLatToMapPixel(121.4737, 31.2304, map.getMapLevel(), map.getMapType(), true);
		assertEquals(at.x, map.getMapX(), 1);
		assertEquals(at.y, map.getMapY(), 1);
		assertEquals(0, JNIOMapLib.DbGetSrhHistory(1, 100).length);
	}

	/** The places the class search brought: 0.05° and 0.01° west and 0.2° east of the map centre. */
	static VcLatLng loadPlaces(aldadorMapActivity map) {
		VcLatLng c = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		SearchClass reply = new SearchClass();
		reply.iLevel = 16;
		reply.scu = new SearchClassUnit[] {SearchClassResultActivityTest.place("西单商场", 0, c.lng + 0.2, c.lat),
				SearchClassResultActivityTest.place("西单大悦城", 0, c.lng - 0.05, c.lat),
				SearchClassResultActivityTest.place("王府井", 0, c.lng - 0.01, c.lat)};
		reply.nClass = 3;
		EnginePlaces.state().classResult = reply;
		return c;
	}

	/** A keyword searched again from the history goes to the nearest place that matches; no match stays. */
	@Test
	public void keywordSearchGoesToTheNearestMatch() {
		aldadorMapActivity map = StartTest.start();
		VcLatLng c = loadPlaces(map);
		type(pressSearch(map, map.searchButton), "西单");
		SearchPosiActivity page = pressSearch(map, map.searchButton);
		Area4Screens.settle(() -> tap(page.historyListView, 0));

		assertTrue(page.isFinishing());
		assertFalse(map.searchProgressDialog.isShowing());
		assertEquals(16, map.getMapLevel());
		VcPoint64 at = JNIOMapSrv.LngLatToMapPixel(c.lng - 0.05, c.lat, 16, map.getMapType(), false);
		assertEquals(at.x, map.getMapX());
		assertEquals(at.y, map.getMapY());

		type(pressSearch(map, map.searchButton), "银行");
		SearchPosiActivity again = pressSearch(map, map.searchButton);
		assertEquals("银行", historyRow(again, 0));
		Area4Screens.settle(() -> tap(again.historyListView, 0));
		assertFalse(map.searchProgressDialog.isShowing());
		assertEquals(at.x, map.getMapX());
		assertEquals(at.y, map.getMapY());
	}

	static BaiduClass placeClass(int id, int pid, String name) {
		BaiduClass c = new BaiduClass();
		c.id = id;
		c.pid = pid;
		c.strName = EngineStore.utf8(name);
		return c;
	}

	@Test
	public void categoryShortcutSearchesThePickedSubClass() {
		aldadorMapActivity map = StartTest.start();
		java.util.List<BaiduClass> table = new java.util.ArrayList<>();
		table.add(placeClass(1, 0, "餐饮"));
		table.add(placeClass(2, 0, "交通"));
		table.add(placeClass(11, 1, "火锅"));
		table.add(placeClass(21, 2, "公交站"));
		table.add(placeClass(22, 2, "地铁站"));
		EnginePlaces.state().classes.put(1, table);
		SearchPosiActivity page = openSearch(map);

		// the second shortcut (transport) lists the sub-classes of the second top-level class
		page.layoutCategoryA.performClick();
		SearchPosiDetailedActivity classes = next(page, SearchPosiDetailedActivity.class);
		assertEquals("交通", classes.titleView.getText().toString());
		assertEquals(2, classes.items.size());
		tap(classes.listView, 1);
		back(page, classes);

		assertTrue(page.isFinishing());
		assertEquals("地铁站", EngineStore.text(JNIOMapLib.DbGetSrhHistory(1, 100)[0].strName));
	}

	@Test
	public void enteredCoordinatesAreShownOnTheMap() {
		aldadorMapActivity map = StartTest.start();
		SearchPosiActivity page = openSearch(map);
		page.tvLatLng.performClick();
		GetLatLngActivity entry = next(page, GetLatLngActivity.class);

		edit(entry, entry.ID_LNG, "116.5");
		edit(entry, entry.ID_LAT, "39.75");
		// a latitude beyond the pole is refused and the last one kept
		edit(entry, entry.ID_LAT, "95");
		assertEquals(39.75, entry.lat, 0);
		entry.viewHolder.rightButton.performClick();
		assertTrue(entry.isFinishing());
		back(page, entry);

		assertTrue(page.isFinishing());
		VcMapSign shown = (VcMapSign) EngineStore.get(EngineStore.TMP_SIGN_ID).data;
		assertEquals(116.5, shown.mp.lng, 1e-9);
		assertEquals(39.75, shown.mp.lat, 1e-9);
		assertEquals("116.5,39.75", EngineStore.text(shown.pstrComment));
	}

	/**
	 * UTM input is converted to a point on confirm and returned with its text as the comment; with the
	 * zone at its default 不锁定, X and Y are taken in the zone of the map's centre (Beijing's, 50).
	 */
	@Test
	public void utmCoordinatesAreConverted() {
		aldadorMapActivity map = StartTest.start();
		// the point a previous entry left, which the page starts from
		AppSettings.saveString(map, "fLastLng", "116.4");
		AppSettings.saveString(map, "fLastLat", "39.9");
		SearchPosiActivity page = openSearch(map);
		page.tvLatLng.performClick();
		GetLatLngActivity entry = next(page, GetLatLngActivity.class);
		tapCode(entry.listView, entry.items, entry.ID_FORMAT);
		pick(entry, 3);
		edit(entry, entry.ID_UTM_X, "500000");
		edit(entry, entry.ID_UTM_Y, "4649776");
		entry.viewHolder.rightButton.performClick();

		android.os.Bundle result = shadowOf(entry).getResultIntent().getExtras();
		assertEquals(117.0, result.getDouble("lng"), 1e-6);
		assertEquals(42.0, result.getDouble("lat"), 1e-3);
		assertEquals("500000.00,4649776.00,0", result.getString("sComment"));
		back(page, entry);
		VcMapSign shown = (VcMapSign) EngineStore.get(EngineStore.TMP_SIGN_ID).data;
		assertEquals("500000.00,4649776.00,0", EngineStore.text(shown.pstrComment));
	}

	/**
	 * On the phone, a UTM X typed and then opened on the wheels shows its parts there (ten-thousands,
	 * hundreds, units, hundredths); 确定 keeps it, and the hundreds wheel turned a step up changes that part.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void utmXIsSplitOverTheWheels() {
		GetLatLngActivity entry = utmEntry();
		edit(entry, entry.ID_UTM_X, "523456.78");
		choose(entry, "输入方式", "滚轮");

		FingerReachTest.tap(FingerReachTest.entry(entry.listView, "X 坐标"));
		CoordWheelDialog wheels = (CoordWheelDialog) ShadowDialog.getLatestDialog();
		assertEquals(List.of(52, 34, 56, 78), List.of(wheels.degreeWheel.getCurrentIndex(), wheels.minuteWheel.getCurrentIndex(),
				wheels.secondWheel.getCurrentIndex(), wheels.thirdWheel.getCurrentIndex()));
		FingerReachTest.tap(wheels.okButton);
		assertNotNull(FingerReachTest.entry(entry.listView, "523456.78"));

		FingerReachTest.tap(FingerReachTest.entry(entry.listView, "X 坐标"));
		wheels = (CoordWheelDialog) ShadowDialog.getLatestDialog();
		assertTrue(wheels.minuteWheel.isShown());
		DesignBarPlaceTest.drag(wheels.minuteWheel, 0, -wheels.minuteWheel.getHeight() / 5);
		assertEquals(35, wheels.minuteWheel.getCurrentIndex());
		assertEquals("523556.78", wheels.infoText.getText().toString());
		// the hundredths wheel and the buttons lie on the screen, and a finger turns that wheel too
		for (View v : new View[] {wheels.thirdWheel, wheels.okButton, wheels.cancelButton}) {
			assertTrue(v.isShown() && MainScreenReachTest.shownAt(v).bottom <= 1920);
		}
		DesignBarPlaceTest.drag(wheels.thirdWheel, 0, -wheels.thirdWheel.getHeight() / 5);
		assertEquals("523556.79", wheels.infoText.getText().toString());
		FingerReachTest.tap(wheels.okButton);
		assertNotNull(FingerReachTest.entry(entry.listView, "523556.79"));
	}

	/** A minute typed out of range on the 度分 wheels is refused; a wheel turned afterwards sets the value, which 确定 keeps. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void wheelsStillTurnAfterARefusedMinute() {
		SearchPosiActivity page = openSearch(StartTest.start());
		FingerReachTest.tap(page.tvLatLng);
		GetLatLngActivity entry = Area4Screens.open(page, GetLatLngActivity.class, new ShadowActivity.IntentForResult[1]);
		choose(entry, "经纬度格式", "度分");
		FingerReachTest.tap(FingerReachTest.entry(entry.listView, "经度"));
		CoordWheelDialog wheels = (CoordWheelDialog) ShadowDialog.getLatestDialog();
		wheels.minuteEdit.setText("75");
		wheels.minuteEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive));

		int minute = wheels.minuteWheel.getCurrentIndex();
		DesignBarPlaceTest.drag(wheels.minuteWheel, 0, -wheels.minuteWheel.getHeight() / 5);
		assertEquals(minute + 1, wheels.minuteWheel.getCurrentIndex());
		assertEquals(minute + 1, (int) Double.parseDouble(wheels.minuteEdit.getText().toString()));
		FingerReachTest.tap(wheels.okButton);
		assertFalse(wheels.isShowing());
		assertEquals(minute + 1, (int) Math.round((entry.lng - (int) entry.lng) * 60 * 1000) / 1000);
	}

	/** With 度分 picked as the shown format in 设置, the entry page's UTM input starts on 输入框. */
	@Test
	public void utmInputStartsOnTheInputBox() {
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.latlangFormatId);
		SettingsScreens.pick(s, 1);
		GetLatLngActivity entry = utmEntry();
		assertNotNull("输入方式 shows 输入框", FingerReachTest.entry(entry.listView, "输入框"));
	}

	/** 搜索 > 经纬度 from the app's start, its format set to UTM坐标. */
	static GetLatLngActivity utmEntry() {
		SearchPosiActivity page = openSearch(StartTest.start());
		FingerReachTest.tap(page.tvLatLng);
		GetLatLngActivity entry = Area4Screens.open(page, GetLatLngActivity.class, new ShadowActivity.IntentForResult[1]);
		choose(entry, "经纬度格式", "UTM坐标");
		return entry;
	}

	/** A finger on a row of the entry page, then on one of the choices it opens; the choice is handed back. */
	static void choose(GetLatLngActivity entry, String row, String choice) {
		FingerReachTest.tap(FingerReachTest.entry(entry.listView, row));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		SingleCheckActivity picker = Area4Screens.open(entry, SingleCheckActivity.class, req);
		FingerReachTest.tap(FingerReachTest.entry(picker.listView, choice));
		Area4Screens.giveBack(entry, req[0], picker);
		// the page's rows are laid out again for the choice
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void edit(GetLatLngActivity entry, int code, String text) {
		tapCode(entry.listView, entry.items, code);
		enter(text);
		// the page's rows are laid out again for the value
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
