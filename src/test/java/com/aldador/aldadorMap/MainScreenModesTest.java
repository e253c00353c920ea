package com.aldador.aldadorMap;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's modes under a finger: a saved design's button, ending continuous drawing,
 * full screen, and 2D again after 3D.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenModesTest {

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/**
	 * On a 1080x1920 phone, with three saved designs, the last design's button stands whole in the
	 * window below the edit sheet, and a finger on it starts that design.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void aFingerOnADesignButtonStartsIt() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		DesignToolbarActivityTest.addMark(d, "Well");
		DesignToolbarActivityTest.addMark(d, "Pit");
		DesignToolbarActivityTest.addMark(d, "Post");
		View button = DesignDrawButtonsTest.savedButtons(d)[2];
		aldadorMapActivity map = ActivityHolder.mainActivity;
		assertTrue(MainScreenReachTest.shownAt(map.getWindow().getDecorView()).contains(MainScreenReachTest.shownAt(button)));
		MainScreenReachTest.tap(map, button);
		assertEquals(IntConstants.designModePin, map.designMode);
	}

	/** With 连续绘制 on, the same design button pressed after a tap on the map ends drawing. */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void theSameDesignButtonAfterAMapTapEndsDrawing() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		DesignMarkSetActivity m = DesignDrawButtonsTest.newMark(d);
		m.continuousCheck.performClick();
		m.saveButton.performClick();
		SettingsScreens.back(d, m);
		View button = DesignDrawButtonsTest.savedButtons(d)[0];
		aldadorMapActivity map = ActivityHolder.mainActivity;
		MainScreenReachTest.tap(map, button);
		MapObjectsEngineTest.tap(map, 40, 40);
		MainScreenReachTest.tap(map, map.designButtonBar.container.getChildAt(1));
		assertEquals(IntConstants.designModeNone, map.designMode);
	}

	/**
	 * On a 1080x1920 phone the edit sheet stands over 选择地图, which stands where the sheet's right
	 * part and, with a phone's text widths, its 关闭 are: a finger on 关闭 leaves edit mode, and with
	 * the sheet closed a finger on 选择地图 opens the map chooser.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerOnCloseEndsEditMode() {
		aldadorMapActivity map = StartTest.start();
		MainScreenReachTest.tap(map, map.bottomToolBar.tabLayouts[1]);
		ViewGroup root = (ViewGroup) map.bottomSheetLayout.getParent();
		assertTrue(Rect.intersects(MainScreenReachTest.shownAt(map.bottomSheetLayout), MainScreenReachTest.shownAt(map.chooseMapIcon)));
		assertTrue(root.indexOfChild(map.bottomSheetLayout) > root.indexOfChild(map.chooseMapIcon));
		MainScreenReachTest.tap(map, map.graphToolMenu.closeButton);
		assertEquals(0, AppUtils.featureFlags & 0x100000);
		assertFalse(map.bottomSheetLayout.isShown());
		shadowOf(map).clearNextStartedActivities();
		MainScreenReachTest.tap(map, map.chooseMapIcon);
		MapObjectsEngineTest.started(map, ChooseMapActivity.class);
	}

	/**
	 * With 全屏时隐藏状态栏 on, the full-screen button (full screen at the start, its icon telling
	 * so, the locate button shown) shows the move bubble's toolbar, which stands in the bubble and
	 * so is seen only with it, and the status bar, and hides them again; its icon tells which.
	 */
	@Test
	public void theFullScreenButtonSwitchesFullScreenOffAndOn() {
		SystemSettingsActivity s = SettingsScreens.settings();
		Area09Steps.flip(s.settingsList, SettingsScreens.position(s.items, s.hideStatusBarId));
		aldadorMapActivity map = ActivityHolder.mainActivity;
		assertEquals(R.drawable.ic_full_state2, shadowOf(map.batteryIcon.getDrawable()).getCreatedFromResId());
		assertTrue(map.compassBtn.isShown());
		assertFalse(MainScreenReachTest.shownAt(map.compassBtn).isEmpty());
		MainScreenReachTest.tap(map, map.batteryIcon);
		assertEquals(View.VISIBLE, map.toolbarLayout.getVisibility());
		assertEquals(map.mapContainer, map.toolbarLayout.getParent());
		assertFalse(map.toolbarLayout.isShown());
		assertEquals(0, map.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
		assertEquals(R.drawable.ic_full_state0, shadowOf(map.batteryIcon.getDrawable()).getCreatedFromResId());
		MainScreenReachTest.tap(map, map.batteryIcon);
		assertEquals(View.GONE, map.toolbarLayout.getVisibility());
		assertTrue(map.compassBtn.isShown());
		assertEquals(FLAG_FULLSCREEN, map.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
		assertEquals(R.drawable.ic_full_state2, shadowOf(map.batteryIcon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * On a 1080x1920 phone out of full screen, with the top bar shown (no bubble yet, so no toolbar
	 * seen), a finger on a mark saved at a GPS fix (real coordinates) shows its panel over the
	 * mark, and the move button on the mark's page shows the move bubble's toolbar, the settings
	 * button's place stacked over its handle (the gesture view), with the handle centred on the
	 * mark; a finger dragging the handle by (150,100) moves it by as much and the mark to its centre.
	 * The bubble's locate button stands in it, and 定位 stays where it stood.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theMoveToolbarShowsAndDragsWithTheMoveBubble() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		double[] fix = EngineGeo.fromGcj(ll.lng, ll.lat);
		int mark = Area4Screens.mark(EngineStore.ROOT_ID, "Cairn", fix[1], fix[0]);
		((VcMapSign) EngineStore.get(mark).data).bRealLl = 1;
		MainScreenReachTest.tap(map, map.batteryIcon);
		assertTrue(map.layoutItemA.isShown());
		assertFalse(map.toolbarLayout.isShown());
		MainScreenReachTest.tap(map, map.mapView);
		double[] at = markOnScreen(map, mark);
		assertEquals(at[1], MainScreenReachTest.shownAt(map.mapController.panel).bottom, map.mapView.getTotalScale());
		Rect locate = MainScreenReachTest.shownAt(map.compassBtn);
		moveFromTheMarksPage(map);
		dragTheMoveBubble(map, () -> markOnScreen(map, mark));
		assertTrue(map.btnLocate.isShown() && MainScreenReachTest.shownAt(map.toolbarLayout).contains(MainScreenReachTest.shownAt(map.btnLocate)));
		assertEquals(locate, MainScreenReachTest.shownAt(map.compassBtn));
	}

	/**
	 * A finger on an editable track's end shows the move bubble there, its locate button (which has no job) in its top
	 * line; a finger on the map at that button's place, on another track's line, reaches the map and opens that
	 * track's panel.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerAtTheBubblesLocateButtonReachesTheMap() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = aroundTheCentre(map, 0);
		int track = Area4Screens.track(EngineStore.ROOT_ID, "Path", ll.lat, ll.lng - 0.5, ll.lat, ll.lng);
		((VcMapTrack) EngineStore.get(track).data).bEdit = 1;
		MainScreenReachTest.tap(map, map.mapView);
		assertTrue(map.btnLocate.isShown());
		Rect locate = MainScreenReachTest.shownAt(map.btnLocate), view = MainScreenReachTest.shownAt(map.mapView);
		double scale = map.mapView.getTotalScale();
		VcLatLng at = JNIOMapSrv.MapPixelToLngLat(map.getMapX() + Math.round((locate.exactCenterX() - view.exactCenterX()) / scale),
				map.getMapY() + Math.round((locate.exactCenterY() - view.exactCenterY()) / scale), map.getMapLevel(), map.getMapType());
		int other = Area4Screens.track(EngineStore.ROOT_ID, "Road", at.lat, at.lng - 0.5, at.lat, at.lng + 0.5);
		MainScreenReachTest.tap(map, map.btnLocate);
		assertEquals(other, map.mapController.objId);
		assertTrue(map.mapController.panel.isShown());
	}

	/**
	 * A mark being moved, the bubble's 复制 beside the handle copies it where it stands, and the
	 * drag then takes the copy along: two marks, the original left where it was.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theMoveBubblesCopyButtonLeavesTheOriginalBehind() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng ll = aroundTheCentre(map, 0);
		int mark = Area4Screens.mark(EngineStore.ROOT_ID, "Cairn", ll.lat, ll.lng);
		MainScreenReachTest.tap(map, map.mapView);
		moveFromTheMarksPage(map);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		double[] at = markOnScreen(map, mark);
		FingerReachTest.tap(map.copyImage);
		java.util.List<Integer> marks = EngineStore.get(EngineStore.ROOT_ID).children;
		assertEquals(2, marks.size());
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogPositive));
		dragTheMoveBubble(map, () -> markOnScreen(map, marks.get(1)));
		assertTrue(java.util.Arrays.equals(at, markOnScreen(map, mark)));
	}

	/** A finger on the mark's panel title, then on its page's move control, scrolled to. */
	private static void moveFromTheMarksPage(aldadorMapActivity map) {
		FingerReachTest.tap(map.mapController.rowTitle);
		MapMarkSetActivity page = Area3Screens.next(map, MapMarkSetActivity.class);
		FingerReachTest.tap(page.expandImage);
		assertTrue(page.editButton.isShown());
		CloudDataMgrActivityTest.swipe(page, 540, 1700, 540, 300);
		FingerReachTest.tap(page.editButton);
	}

	/**
	 * A shape moved from its page's move button (the page opened as the program opens it): the
	 * toolbar's handle stands centred on the shape, and a drag takes the whole shape along.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theMoveToolbarTakesAShapeAlong() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng a = aroundTheCentre(map, -20), b = aroundTheCentre(map, 20);
		int shape = Area4Screens.shape(EngineStore.ROOT_ID, "Plot", a.lat, a.lng, a.lat, b.lng, b.lat, b.lng, b.lat, a.lng);
		MainScreenReachTest.tap(map, map.batteryIcon);
		assertTrue(map.layoutItemA.isShown());
		oFun.openObjSetting(map, 13, shape);
		pressMove(Area3Screens.next(map, MapShapeSetActivity.class));
		dragTheMoveBubble(map, () -> shapeOnScreen(map, shape));
	}

	/**
	 * In full screen, as the app starts, a shape's page reached through the tab bar's 收藏: its move
	 * control shows the move bubble over the shape, and a drag takes the shape along.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theMoveBubbleShowsFromTheFavouritesTabInFullScreen() throws InterruptedException {
		aldadorMapActivity map = StartTest.start();
		MainScreenStateTest.awaitLoaded(map);
		VcLatLng a = aroundTheCentre(map, -20), b = aroundTheCentre(map, 20);
		int shape = Area4Screens.shape(EngineStore.ROOT_ID, "Plot", a.lat, a.lng, a.lat, b.lng, b.lat, b.lng, b.lat, a.lng);
		assertTrue(AppSettings.fullScreenMode);
		pressMove(pageFromTheFavouritesTab(map, "Plot", MapShapeSetActivity.class));
		dragTheMoveBubble(map, () -> shapeOnScreen(map, shape));
	}

	/** The point d map pixels right of and below the map's centre. */
	private static VcLatLng aroundTheCentre(aldadorMapActivity map, int d) {
		return JNIOMapSrv.MapPixelToLngLat(map.getMapX() + d, map.getMapY() + d, map.getMapLevel(), map.getMapType());
	}

	/** A finger on the shape page's move control, scrolled up to it. */
	private static void pressMove(MapShapeSetActivity page) {
		for (int i = 0; i < 5 && MainScreenReachTest.shownAt(page.btnShare).bottom > 900; i++) {
			CloudDataMgrActivityTest.swipe(page, 540, 900, 540, 150);
		}
		FingerReachTest.tap(page.btnShare);
	}

	/** The tab bar's 收藏, then a finger on the arrow of the row named name: that object's page. */
	private static <T extends android.app.Activity> T pageFromTheFavouritesTab(aldadorMapActivity map, String name, Class<T> page) {
		MainScreenReachTest.tap(map, map.bottomToolBar.tabLayouts[2]);
		ObjItemMgrActivity mgr = Area4Screens.follow(map, ObjItemMgrActivity.class);
		for (int i = 0; i < mgr.listView.getChildCount(); i++) {
			if (FingerReachTest.entry(mgr.listView.getChildAt(i), name) != null) {
				FingerReachTest.tap(mgr.listView.getChildAt(i).findViewById(R.id.imgDragHandle));
			}
		}
		return Area4Screens.follow(mgr, page);
	}

	/**
	 * The move bubble, once shown, has its handle's centre on its object (within a map pixel), and a
	 * finger dragging the handle by (150,100) moves the handle by as much and the object with its
	 * centre.
	 */
	private static void dragTheMoveBubble(aldadorMapActivity map, Supplier<double[]> object) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(map.toolbarLayout.isShown());
		double pixel = map.mapView.getTotalScale();
		Rect handle = MainScreenReachTest.shownAt(map.gestureView);
		assertEquals(object.get()[0], handle.exactCenterX(), pixel);
		assertEquals(object.get()[1], handle.exactCenterY(), pixel);
		dragTheHandle(map, 150, 100);
		Rect moved = MainScreenReachTest.shownAt(map.gestureView);
		assertEquals(handle.left + 150, moved.left);
		assertEquals(handle.top + 100, moved.top);
		assertEquals(moved.exactCenterX(), object.get()[0], pixel);
		assertEquals(moved.exactCenterY(), object.get()[1], pixel);
	}

	/** A finger on the centre handle drags it by (dx, dy) screen pixels, in two moves, and lifts. */
	static void dragTheHandle(aldadorMapActivity map, float dx, float dy) {
		Rect handle = MainScreenReachTest.shownAt(map.gestureView);
		View window = map.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float x = handle.exactCenterX(), y = handle.exactCenterY();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static double[] markOnScreen(aldadorMapActivity map, int mark) {
		VcMapSign s = JNIOMapSrv.GetObjMapSign(mark, false);
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(s.mp.lng, s.mp.lat, map.getMapLevel(), map.getMapType(), s.bRealLl != 0);
		return onScreen(map, px.x, px.y);
	}

	/** Where a four-point shape's centre stands in the window. */
	private static double[] shapeOnScreen(aldadorMapActivity map, int shape) {
		double[] sum = new double[2];
		for (VcMapTrackPoint p : EngineStore.get(shape).points) {
			VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(p.mp.lng, p.mp.lat, map.getMapLevel(), map.getMapType(), false);
			sum[0] += px.x / 4.0;
			sum[1] += px.y / 4.0;
		}
		return onScreen(map, sum[0], sum[1]);
	}

	/** Where a map pixel stands in the window, as the map view draws it about its centre. */
	private static double[] onScreen(aldadorMapActivity map, double x, double y) {
		Rect view = MainScreenReachTest.shownAt(map.mapView);
		double scale = map.mapView.getTotalScale();
		return new double[] {view.exactCenterX() + (x - map.getMapX()) * scale, view.exactCenterY() + (y - map.getMapY()) * scale};
	}

	/** After 3D and back to 2D, a finger on a mark opens its panel, and 3D opens again. */
	@Test
	public void aFingerOnAMarkIn2dAfter3dOpensItsPanel() throws InterruptedException {
		aldadorMapActivity map = MapObjectsEngineTest.startAtLevel();
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), MapObjectsEngineTest.LEVEL, map.getMapType());
		int mark = JNIOMapSrv.FastAddMapSign(0, ll.lat, ll.lng, false, 0, 5f, 0, new int[1], true);
		MainScreenStateTest.awaitReported(map);
		MapObjects3dTest.switchTo3d();
		Choose3dActivity c = ThreeDSettingsTest.opened(Choose3dActivity.class, null);
		Area06Steps.tapCode(c.listView, c.items, c.ITEM_2D);
		MainScreenReachTest.tap(map, map.mapView);
		assertEquals(mark, map.mapController.objId);
		assertEquals(View.VISIBLE, map.mapController.rootView.getVisibility());
		MapObjects3dTest.switchTo3d();
		assertTrue(map.glSurfaceView.isShown());
	}
}
