package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.tap;
import static com.aldador.aldadorMap.SearchPosiActivityTest.loadPlaces;
import static com.aldador.aldadorMap.SearchPosiActivityTest.pressSearch;
import static com.aldador.aldadorMap.SearchPosiActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen's own controls: a found place's mark, the design toolbar after a restart, the
 * pictures and words of its buttons, and the object panel's title.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest {

	/** A keyword search moves the map to the found place and marks it there, as typed coordinates are. */
	@Test
	public void foundPlaceIsMarked() {
		aldadorMapActivity map = StartTest.start();
		VcLatLng c = loadPlaces(map);
		type(pressSearch(map, map.searchButton), "西单");
		SearchPosiActivity page = pressSearch(map, map.searchButton);
		Area4Screens.settle(() -> tap(page.historyListView, 0));

		EngineStore.Obj mark = EngineStore.get(EngineStore.TMP_SIGN_ID);
		assertNotNull(mark);
		VcMapSign shown = (VcMapSign) mark.data;
		assertEquals(c.lng - 0.05, shown.mp.lng, 1e-9);
		assertEquals(c.lat, shown.mp.lat, 1e-9);
	}

	/** A design toolbar of two buttons, saved, shows after a restart once 测绘 > 设计工具条 is on, its buttons in their row. */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void designToolbarOfTwoButtonsIsShownAfterRestart() {
		DesignToolbarActivity d = DesignToolbarActivityTest.editor();
		DesignToolbarActivityTest.addMark(d, "A");
		DesignToolbarActivityTest.addMark(d, "B");
		d.topBarViews.rightButton.performClick();
		assertTrue(d.isFinishing());

		aldadorMapActivity map = StartTest.restart();
		DesignBarPlaceTest.switchBar(map);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout bar = map.designButtonBar.container;
		assertEquals(3, bar.getChildCount());
		for (int i = 1; i < 3; i++) {
			View button = bar.getChildAt(i);
			assertTrue(button.isShown());
			assertEquals(LinearLayout.LayoutParams.class, button.getLayoutParams().getClass());
			assertEquals(oFun.dpToPixels(map, 30), button.getWidth());
		}
	}

	/**
	 * The right panel's menu, favourites, settings and friends pictures and the map choice button show
	 * at start and each opens its screen; the 定位 tab has a picture too, and the locate button says
	 * 定位.
	 */
	@Test
	public void mainScreenPicturesShowAndOpenTheirScreens() {
		aldadorMapActivity map = StartTest.start();
		ImageView[] pictures = {map.menuImage, map.favoriteImage, map.settingsImage, map.friendImage, map.chooseMapIcon};
		Class<?>[] screens = {MoreActivity.class, ObjItemMgrActivity.class, SystemSettingsActivity.class, FndListTabActivity.class,
				ChooseMapActivity.class};
		while (Area3Screens.nextScreen(map) != null) {
			// what the start opened
		}
		for (int i = 0; i < pictures.length; i++) {
			assertTrue(pictures[i].isShown());
			assertNotNull(pictures[i].getDrawable());
			assertTrue(pictures[i].getWidth() > 0 && pictures[i].getHeight() > 0);
			pictures[i].performClick();
			assertEquals(screens[i].getName(), Area3Screens.nextScreen(map).getComponent().getClassName());
		}
		assertNotNull(map.bottomToolBar.tabIcons[0].getDrawable());
		assertEquals("定位", map.locateButton.getText().toString());
	}

	/**
	 * The map buttons at the start show their words over their pictures, and a finger on the words
	 * 设置 and 全屏 does those buttons' jobs; after 全屏, with a fix, the GPS info stands clear of the left column's words.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void mapButtonsShowTheirWordsAndAFingerOnAWordDoesItsJob() throws InterruptedException {
		aldadorMapActivity map = LocationTest.mapWithLocationService();
		MainScreenStateTest.awaitLoaded(map);
		while (Area3Screens.nextScreen(map) != null) {
			// what the start opened
		}
		View window = map.getWindow().getDecorView();
		String[] words = {"叠加层", "导航模式", "设置", "好友", "全屏", "搜索", "收藏夹", "更多", "放大", "缩小", "选择地图"};
		View[] buttons = {map.layerButton, map.compassButton, map.settingsImage, map.friendImage, map.batteryIcon, map.searchButton,
				map.favoriteImage, map.menuImage, map.imgToolB, map.gpsImage, map.chooseMapIcon};
		for (int i = 0; i < words.length; i++) {
			View word = FingerReachTest.entry(window, words[i]);
			assertNotNull(words[i], word);
			Rect at = MainScreenReachTest.shownAt(word);
			assertTrue(words[i], word.isShown() && MainScreenReachTest.shownAt(buttons[i]).contains(at.centerX(), at.centerY()));
		}
		// the overlay picture in the corner goes nowhere, so no word such as 返回 lies over it
		ViewGroup root = (ViewGroup) map.backImage.getParent();
		assertFalse(root.getChildAt(root.indexOfChild(map.backImage) + 1) instanceof TextView);
		// the left column's locate button, beside the 定位 button and tab, carries its own 定位
		TextView locate = (TextView) ((ViewGroup) map.compassBtn.getParent()).getChildAt(1);
		Rect at = MainScreenReachTest.shownAt(locate);
		assertTrue("定位".contentEquals(locate.getText()) && locate.isShown() && MainScreenReachTest.shownAt(map.compassBtn).contains(at.centerX(), at.centerY()));
		FingerReachTest.tap(FingerReachTest.entry(window, "设置"));
		assertEquals(SystemSettingsActivity.class.getName(), Area3Screens.nextScreen(map).getComponent().getClassName());
		SettingsEffectTest.locate(map);
		LocationTest.feedGps(map, 39.9, 116.4);
		boolean full = AppSettings.fullScreenMode;
		FingerReachTest.tap(FingerReachTest.entry(window, "全屏"));
		assertEquals(!full, AppSettings.fullScreenMode);
		Rect info = MainScreenReachTest.shownAt(map.scaleTextView);
		assertTrue(map.scaleTextView.isShown());
		for (String word : new String[] {"搜索", "收藏夹"}) {
			assertFalse(word, Rect.intersects(info, MainScreenReachTest.shownAt(FingerReachTest.entry(window, word))));
		}
		// in model mode the code keeps the locate button's place but hides it, and its word with it
		AppSettings.modelMode = true;
		FingerReachTest.tap(FingerReachTest.entry(window, "全屏"));
		AppSettings.modelMode = false;
		assertTrue(map.compassBtn.getVisibility() == View.INVISIBLE && !locate.isShown());
		Area11Steps.stopLocation();
	}

	/** An unnamed mark tapped after a named one shows its panel with no title, not the last one's. */
	@Test
	public void unnamedObjectShowsNoTitle() {
		aldadorMapActivity map = StartTest.start();
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(116.30, 39.90, 15, map.getMapType(), false);
		map.moveMapCenter(px.x, px.y, 15, -1, false, false);
		VcLatLng c = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), 15, map.getMapType());
		int named = JNIOMapSrv.FastAddMapSign(0, c.lat, c.lng, false, 0, 5f, 0, new int[1], true);
		JNIOMapSrv.SetObjItemNameInTree(named, "Well");
		double s = map.mapView.getTotalScale();
		VcLatLng e = JNIOMapSrv.MapPixelToLngLat(map.getMapX() + Math.round(120 / s), map.getMapY(), 15, map.getMapType());
		int unnamed = JNIOMapSrv.FastAddMapSign(0, e.lat, e.lng, false, 0, 5f, 0, new int[1], true);
		JNIOMapSrv.SetObjItemNameInTree(unnamed, "");
		ObjectInfoPanel panel = map.mapController;

		MapObjectsEngineTest.tap(map, 0, 0);
		assertEquals(named, panel.objId);
		assertTrue(panel.titleView.isShown());
		assertEquals("Well", panel.titleView.getText().toString());
		MapObjectsEngineTest.tap(map, 120, 0);
		assertEquals(unnamed, panel.objId);
		assertTrue(panel.btnSecondary.isShown());
		assertFalse(panel.titleView.isShown());
	}

	/** Zoomed in to the highest level, 放大 shows its disabled picture; a finger on 缩小 brings its normal one back,
	 *  and 缩小 shows its disabled picture at the lowest level. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void zoomButtonsShowTheirDisabledPicturesAtTheEndLevels() {
		aldadorMapActivity map = StartTest.start();
		for (int i = 0; i < 30 && map.getMapLevel() < JNIOMapSrv.GetMaxZoomLevel(); i++) {
			MainScreenReachTest.tap(map, map.imgToolB);
		}
		assertEquals(JNIOMapSrv.GetMaxZoomLevel(), map.getMapLevel());
		assertEquals(ImageRes.zoomInDisabled, shadowOf(map.imgToolB.getDrawable()).getCreatedFromResId());
		MainScreenReachTest.tap(map, map.gpsImage);
		assertEquals(ImageRes.zoomIn, shadowOf(map.imgToolB.getDrawable()).getCreatedFromResId());
		assertEquals(ImageRes.zoomOut, shadowOf(map.gpsImage.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < 30 && map.getMapLevel() > 1; i++) {
			MainScreenReachTest.tap(map, map.gpsImage);
		}
		assertEquals(ImageRes.zoomOutDisabled, shadowOf(map.gpsImage.getDrawable()).getCreatedFromResId());
	}
}
