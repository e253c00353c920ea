package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The object panel on a 1080x1920 phone, by finger from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ObjectPanelTest {

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/** A finger on a mark shows its panel with its name; a finger on the name opens the mark's page. */
	@Test
	public void aFingerOnTheTitleRowOpensTheMarksPage() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		int mark = FirstStartAnd3dTapTest.markAtCentre(map);
		MainScreenReachTest.tap(map, map.mapView);
		ObjectInfoPanel panel = map.mapController;
		assertTrue(panel.titleView.isShown());
		assertEquals("Well", panel.titleView.getText().toString());
		FingerReachTest.tap(panel.rowTitle);
		assertEquals(mark, Area3Screens.next(map, MapMarkSetActivity.class).objId);
	}

	/**
	 * A mark's panel shows each shown picture's word on a plate over its foot (标签设置 and 编辑 by a mark's two
	 * pictures), all in one size and whole (a long one wraps under its picture), and the words of the hidden ones take
	 * no room; a finger on the word 标签设置 opens the mark's page.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePanelsPicturesShowTheirWordsAndAFingerOnOneDoesItsJob() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		int mark = FirstStartAnd3dTapTest.markAtCentre(map);
		MainScreenReachTest.tap(map, map.mapView);
		ObjectInfoPanel panel = map.mapController;
		for (View picture : new View[] {panel.btnList, panel.btnEdit, panel.btnMarkText, panel.btnSplit, panel.btnPrimary, panel.btnSecondary}) {
			TextView word = (TextView) ((ViewGroup) picture.getParent()).getChildAt(1);
			Rect at = MainScreenReachTest.shownAt(word);
			boolean shown = word.isShown() && word.getWidth() > 0;
			assertEquals(picture.isShown(), shown);
			assertTrue(!shown || word.length() > 0 && MainScreenReachTest.shownAt(picture).contains(at.centerX(), at.top));
			assertTrue(!shown || word.getTextSize() == panel.wordSecondary.getTextSize() && word.getLayout().getHeight() <= word.getHeight()
					&& word.getLayout().getLineEnd(word.getLineCount() - 1) == word.length());
		}
		assertEquals("标签设置", panel.wordPrimary.getText().toString());
		assertEquals("编辑", panel.wordSecondary.getText().toString());
		FingerReachTest.tap(panel.wordPrimary);
		assertEquals(mark, Area3Screens.next(map, MapMarkSetActivity.class).objId);
	}

	/** On a text mark's panel a finger on the second line of 标签文本设置, under its picture, opens 文字标注 as the picture does. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFingerOnAWordsSecondLineDoesItsPicturesJob() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		int mark = FirstStartAnd3dTapTest.markAtCentre(map);
		((VcMapSign) EngineStore.get(mark).data).iTxtType = 3;
		MainScreenReachTest.tap(map, map.mapView);
		View picture = map.mapController.btnMarkText;
		Rect word = MainScreenReachTest.shownAt(((ViewGroup) picture.getParent()).getChildAt(1));
		assertTrue(word.bottom - 6 > MainScreenReachTest.shownAt(picture).bottom);
		fingerAt(map, word.centerX(), word.bottom - 6);
		assertEquals(mark, Area3Screens.next(map, MarkTextSetActivity.class).objId);
	}

	/**
	 * A finger on an editable track (of a style with points) on its line near an inner point shows 轨迹点编辑 and 拆分轨迹 on its
	 * panel; a finger on 拆分轨迹, confirmed, splits the track at that point into two that share it.
	 */
	@Test
	public void aTracksPanelAtAPointOffersThePointEditAndTheSplit() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		VcLatLng mid = JNIOMapSrv.MapPixelToLngLat(map.getMapX() + 30, map.getMapY(), map.getMapLevel(), map.getMapType());
		int track = Area4Screens.track(EngineStore.ROOT_ID, "Path", ll.lat, ll.lng - 0.5, mid.lat, mid.lng, ll.lat, ll.lng + 0.5);
		VcMapTrack data = (VcMapTrack) EngineStore.get(track).data;
		data.bEdit = 1;
		data.mtd.iShowType = 2;
		MainScreenReachTest.tap(map, map.mapView);
		ObjectInfoPanel panel = map.mapController;
		assertTrue(panel.btnEdit.isShown() && panel.btnSplit.isShown());
		assertEquals("轨迹点编辑", panel.wordEdit.getText().toString());
		FingerReachTest.tap(panel.btnSplit);
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive));
		assertEquals(2, EngineStore.get(track).points.size());
		assertEquals(2, EngineStore.get(EngineStore.ROOT_ID).children.size());
	}

	/**
	 * A finger on an editable track's line at (550,1250), 30 px from an inner point, shows its panel with 拆分轨迹 over
	 * 放大; the panel stands above 放大, so a finger on the word's second line there asks the split question, and the
	 * map keeps its level.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFingerOnTheSplitOverZoomInAsksTheSplitQuestion() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		Rect at = MainScreenReachTest.shownAt(map.mapView);
		double scale = map.mapView.getTotalScale();
		long mx = map.getMapX() - map.getMapWidth() / 2 + Math.round((550 - at.left) / scale);
		long my = map.getMapY() - map.getMapHeight() / 2 + Math.round((1250 - at.top) / scale);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(mx, my, map.getMapLevel(), map.getMapType());
		VcLatLng mid = JNIOMapSrv.MapPixelToLngLat(mx + 30, my, map.getMapLevel(), map.getMapType());
		int track = Area4Screens.track(EngineStore.ROOT_ID, "Path", ll.lat, ll.lng - 0.5, mid.lat, mid.lng, ll.lat, ll.lng + 0.5);
		VcMapTrack data = (VcMapTrack) EngineStore.get(track).data;
		data.bEdit = 1;
		data.mtd.iShowType = 2;
		fingerAt(map, 550, 1250);
		View split = map.mapController.btnSplit;
		assertTrue(split.isShown());
		Rect word = MainScreenReachTest.shownAt(((ViewGroup) split.getParent()).getChildAt(1));
		Rect zoomIn = MainScreenReachTest.shownAt(map.imgToolB);
		int x = (Math.max(word.left, zoomIn.left) + Math.min(word.right, zoomIn.right)) / 2, y = word.bottom - 6;
		assertTrue(word.contains(x, y) && zoomIn.contains(x, y));
		int level = map.getMapLevel();
		fingerAt(map, x, y);
		assertEquals(level, map.getMapLevel());
		assertEquals("确定要拆分此轨迹吗？", Area3Screens.message());
	}

	/**
	 * A finger on an editable, timed track's line, 30 px past an inner point and half a degree of longitude from its
	 * start, shows on its panel how far along the track it is (点击位置) and that point's time (当前时间); 轨迹点编辑 then
	 * puts a new point there, after that point.
	 */
	@Test
	public void aFingerOnThePointEditAddsAPointAtTheTappedPlace() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		VcLatLng mid = JNIOMapSrv.MapPixelToLngLat(map.getMapX() - 30, map.getMapY(), map.getMapLevel(), map.getMapType());
		int track = Area4Screens.track(EngineStore.ROOT_ID, "Path", ll.lat, ll.lng - 0.5, mid.lat, mid.lng, ll.lat, ll.lng + 0.5);
		VcMapTrack data = (VcMapTrack) EngineStore.get(track).data;
		data.bEdit = 1;
		data.mtd.iShowType = 2;
		java.util.List<VcMapTrackPoint> pts = EngineStore.get(track).points;
		for (int i = 0; i < 3; i++) {
			pts.get(i).time = 1700000000 + 600 * i;
		}
		MainScreenReachTest.tap(map, map.mapView);
		String info = map.mapController.commentView.getText().toString();
		java.util.regex.Matcher km = java.util.regex.Pattern.compile("点击位置:([0-9.]+)km").matcher(info);
		assertTrue(info, km.find());
		assertEquals(0.5 * 111.195 * Math.cos(Math.toRadians(ll.lat)), Double.parseDouble(km.group(1)), 0.02);
		assertTrue(info, info.contains("当前时间: " + MapUtils.formatTime(1700000600, "yyyy/mm/dd hh:mi:ss")));
		FingerReachTest.tap(map.mapController.btnEdit);
		assertEquals(4, pts.size());
		assertEquals(mid.lng, pts.get(1).mp.lng, 1e-9);
		assertEquals(ll.lng, pts.get(2).mp.lng, 1e-5);
	}

	/**
	 * A finger on an editable track's end puts that point under edit; the centre handle dragged onto another track's
	 * end and let go offers the merge, and 确定 leaves one track holding both tracks' points.
	 */
	@Test
	public void aTracksEndDraggedOntoAnotherTracksEndMergesTheTracks() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		VcLatLng end = JNIOMapSrv.MapPixelToLngLat(map.getMapX() + 60, map.getMapY() + 40, map.getMapLevel(), map.getMapType());
		int track = Area4Screens.track(EngineStore.ROOT_ID, "Path", ll.lat, ll.lng - 0.5, ll.lat, ll.lng);
		int other = Area4Screens.track(EngineStore.ROOT_ID, "Road", end.lat, end.lng, end.lat - 0.5, end.lng);
		((VcMapTrack) EngineStore.get(track).data).bEdit = 1;
		MainScreenReachTest.tap(map, map.mapView);
		float scale = (float) map.mapView.getTotalScale();
		MainScreenModesTest.dragTheHandle(map, 60 * scale, 40 * scale);
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive));
		assertEquals(null, EngineStore.get(other));
		assertEquals(3, EngineStore.get(track).points.size());
		assertEquals(end.lat - 0.5, EngineStore.get(track).points.get(2).mp.lat, 1e-9);
	}

	/** With two marks on one spot, a finger on them shows 对象; a finger on it lists both, and a pick opens that mark's page. */
	@Test
	public void twoMarksOnOneSpotAreListedUnderTheObjectsPicture() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		int first = FirstStartAnd3dTapTest.markAtCentre(map);
		FirstStartAnd3dTapTest.markAtCentre(map);
		MainScreenReachTest.tap(map, map.mapView);
		ObjectInfoPanel panel = map.mapController;
		FingerReachTest.tap(panel.btnList);
		ListView list = ((AlertDialog) Area2Screens.dialog()).getListView();
		assertEquals(2, list.getCount());
		FingerReachTest.tap(list.getChildAt(0));
		assertEquals(first, Area3Screens.next(map, MapMarkSetActivity.class).objId);
	}

	/**
	 * At the start no panel stands on the map; with a mark's panel shown, a finger on the
	 * full-screen button beside it still reaches the button.
	 */
	@Test
	public void thePanelStandsOnlyWhileShownAndLeavesTheButtonBesideIt() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		ObjectInfoPanel panel = map.mapController;
		assertFalse(panel.panel.isShown());
		FirstStartAnd3dTapTest.markAtCentre(map);
		MainScreenReachTest.tap(map, map.mapView);
		assertTrue(panel.panel.isShown());
		boolean full = AppSettings.fullScreenMode;
		FingerReachTest.tap(map.batteryIcon);
		assertEquals(!full, AppSettings.fullScreenMode);
	}

	/**
	 * Full screen left, a mark's panel over the settings button (the mark 20 px left of it, 64 px below its top):
	 * the panel stands above the map's buttons, so a finger on its second picture, over the button, meets the
	 * picture, not the button, and opens the mark's page.
	 */
	@Test
	public void aFingerOnTheSecondPictureOverTheSettingsButtonOpensTheMarksPage() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		if (AppSettings.fullScreenMode) {
			FingerReachTest.tap(map.batteryIcon);
		}
		Rect settings = MainScreenReachTest.shownAt(map.settingsImage);
		int mark = markShownAt(map, settings.left - 20, settings.top + 64);
		Rect picture = MainScreenReachTest.shownAt(map.mapController.btnSecondary);
		assertTrue(settings.contains(picture.centerX(), picture.centerY()));
		FingerReachTest.tap(map.mapController.btnSecondary);
		assertEquals(mark, Area3Screens.next(map, MapMarkSetActivity.class).objId);
	}

	/** A finger at a point of the window, handed on as a touch is. */
	static void fingerAt(aldadorMapActivity map, float x, float y) {
		View window = map.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A mark placed on the map at a point of the window, and a finger on it: its panel shows. */
	static int markShownAt(aldadorMapActivity map, int x, int y) {
		Rect at = MainScreenReachTest.shownAt(map.mapView);
		double scale = map.mapView.getTotalScale();
		long mx = map.getMapX() - map.getMapWidth() / 2 + Math.round((x - at.left) / scale);
		long my = map.getMapY() - map.getMapHeight() / 2 + Math.round((y - at.top) / scale);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(mx, my, map.getMapLevel(), map.getMapType());
		int mark = Area05Steps.mark(EngineStore.ROOT_ID, "Spring", ll.lat, ll.lng, 0);
		fingerAt(map, x, y);
		assertEquals(mark, map.mapController.objId);
		assertTrue(map.mapController.panel.isShown());
		return mark;
	}

	/**
	 * The map spans the portrait phone's width; marks at its left and at its right each show their
	 * panel with its rows centred over them; a finger on the name opens that mark's page. They lie in
	 * and just under the band above the scale bar (y 1291-1345), where at the start no sun-time slider
	 * lies across the map: the name of the lower one's panel lies in the band.
	 */
	@Test
	public void thePanelStandsCentredOverMarksAtTheMapsLeftAndRight() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		ObjectInfoPanel panel = map.mapController;
		Rect mapAt = MainScreenReachTest.shownAt(map.mapView);
		assertEquals(0, mapAt.left);
		assertEquals(1080, mapAt.right);
		for (int[] at : new int[][] {{mapAt.left + 150, 1380}, {mapAt.right - 150, 1318}}) {
			int x = at[0];
			int mark = markShownAt(map, x, at[1]);
			assertEquals(x, MainScreenReachTest.shownAt(panel.rowTop).centerX(), 3 * 3);
			FingerReachTest.tap(panel.rowTitle);
			assertEquals(mark, Area3Screens.next(map, MapMarkSetActivity.class).objId);
		}
	}
}
