package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldador.aldadorLib.AppUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/**
 * The main screen's design bar (element 30) on a 1080x1920 phone: 测绘 > 设计工具条 shows and hides
 * it (for a VIP user), and it stands where 自定义按钮布局 puts it, also after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DesignBarPlaceTest {
	/** A VIP user, as the design bar and saved positions need. */
	@Implements(JNIOMapSrv.class)
	public static class Vip extends ShadowJNIOMapSrv {
		@Implementation
		public static int GetVipLevel() {
			return 1;
		}

		@Implementation
		public static boolean IsVipL(int level) {
			return true;
		}
	}

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/** 测绘 > 设计工具条 in the edit sheet, by finger (the edit tab first if the sheet is closed). */
	static void switchBar(aldadorMapActivity map) {
		if (!map.graphToolMenu.measureButton.isShown()) {
			FingerReachTest.tap(map.bottomToolBar.tabLayouts[1]);
		}
		FingerReachTest.tap(map.graphToolMenu.measureButton);
		ListView list = ((AlertDialog) Area2Screens.dialog()).getListView();
		// on a short screen the entry, the menu's last, is reached by a finger drawn up the list
		for (int i = 0; i < 3 && FingerReachTest.entry(list, "设计工具条") == null; i++) {
			drag(list, 0, -list.getHeight() / 2);
		}
		View entry = FingerReachTest.entry(list, "设计工具条");
		assertNotNull(entry);
		FingerReachTest.tap(entry);
	}

	/** A finger held on a control until it is picked up, then moved by dx, dy px and lifted. */
	static void drag(View v, int dx, int dy) {
		Rect r = MainScreenReachTest.shownAt(v);
		float x = r.exactCenterX(), y = r.exactCenterY();
		View window = v.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The bar is shown as many dp from the map's right edge and top as its key stores (right and top). */
	static void assertBarAtStoredPlace(aldadorMapActivity map) {
		int[] place = new int[4];
		DateUtil.getMacCfgInt4Values("INTERFACE_ELEMENT_DESIGN_TOOLBAR_WND", place);
		View bar = map.designButtonBar.anchorView;
		assertTrue(bar.isShown());
		assertEquals(AppUtil.dpToPx(map, place[1]), ((View) bar.getParent()).getWidth() - bar.getRight());
		assertEquals(AppUtil.dpToPx(map, place[3]), bar.getTop());
	}

	/**
	 * The bar dragged on 自定义按钮布局 (below the title bar, its word 设计工具条 at its foot) and saved stands there on
	 * the main screen, also after a restart.
	 */
	@Test
	@Config(shadows = Vip.class)
	public void aDraggedAndSavedPlaceIsWhereTheBarStands() {
		DragBtnPositionActivity d = InterfaceSettingsTest.fromCustom(605, DragBtnPositionActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Rect bar = MainScreenReachTest.shownAt(d.toolbarPanel);
		Rect word = MainScreenReachTest.shownAt(FingerReachTest.entry(d.canvasLayout, "设计工具条"));
		assertTrue(MainScreenReachTest.shownAt(d.toolbar).bottom <= bar.top);
		assertTrue(word.bottom == bar.bottom && word.top > bar.centerY());
		drag(d.toolbarPanel, 300, 600);
		FingerReachTest.tap(d.saveTopButton);
		aldadorMapActivity map = ActivityHolder.mainActivity;
		switchBar(map);
		assertBarAtStoredPlace(map);
		assertBarAtStoredPlace(StartTest.restart());
	}

	/** The bar dragged past the top stops below the title bar, and saved it stands on the main screen. */
	@Test
	@Config(shadows = Vip.class)
	public void aBarDraggedPastTheTopStopsBelowTheTitleBar() {
		DragBtnPositionActivity d = InterfaceSettingsTest.fromCustom(605, DragBtnPositionActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(d.toolbarPanel, 0, -1920);
		assertTrue(MainScreenReachTest.shownAt(d.toolbar).bottom <= MainScreenReachTest.shownAt(d.toolbarPanel).top);
		FingerReachTest.tap(d.saveTopButton);
		aldadorMapActivity map = ActivityHolder.mainActivity;
		switchBar(map);
		assertTrue(map.designButtonBar.anchorView.getTop() >= 0);
	}

	/**
	 * While a place is picked on the map (摇一摇's 导航回家 home, 在地图上选择) the tab bar is gone; 更多 > 自定义主界面 >
	 * 自定义按钮布局 then leaves no room for it at the canvas's foot.
	 */
	@Test
	@Config(shadows = Vip.class)
	public void withTheTabBarGoneTheLayoutPageLeavesNoRoomForIt() {
		AdvancedSettingsActivity advanced = sharkItOffSetActivityTest.advancedWithAccelerometer();
		SettingsScreens.tapCode(advanced.listView, advanced.items, advanced.shakeItemId);
		sharkItOffSetActivity shake = SettingsScreens.next(advanced, sharkItOffSetActivity.class);
		SettingsScreens.tapCode(shake.listView, shake.items, 1);
		SettingsScreens.tapCode(shake.listView, shake.items, shake.reqHomeSet);
		Area4Screens.choose("在地图上选择");
		aldadorMapActivity map = AppUtils.mainActivity;
		Area1Screens.onTop(map);
		assertFalse(map.bottomBarLayout.isShown());
		FingerReachTest.tap(map.menuImage);
		MoreActivity more = SettingsScreens.next(map, MoreActivity.class);
		MoreActivityTest.tap(more, "自定义主界面");
		CustomInterfaceActivity c = SettingsScreens.next(more, CustomInterfaceActivity.class);
		SettingsScreens.tapCode(c.listView, c.items, 605);
		assertEquals(0, SettingsScreens.next(c, DragBtnPositionActivity.class).canvasLayout.getPaddingBottom());
	}

	/** 测绘 > 设计工具条 shows the bar, also with the edit sheet left, and pressed again (the sheet shown) hides it. */
	@Test
	@Config(shadows = Vip.class)
	public void theSwitchShowsAndHidesTheBar() {
		aldadorMapActivity map = StartTest.start();
		View bar = map.designButtonBar.anchorView;
		switchBar(map);
		map.getOnBackPressedDispatcher().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.isShown());
		switchBar(map);
		assertFalse(bar.isShown());
	}

	/** A user who is not VIP is refused the bar: it stays off and the refusal shows. */
	@Test
	public void aUserWhoIsNotVipIsRefusedTheBar() {
		aldadorMapActivity map = StartTest.start();
		switchBar(map);
		assertFalse(map.designButtonBar.anchorView.isShown());
		assertEquals("只有VIP用户才支持设计工具条", Area06Steps.dialogMessage());
	}
}
