package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Controls that a finger reaches on a phone: the choice menu's entries and the favourites browser's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FingerReachTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	/** A finger on the centre of a shown control, handed on by its window as a touch is. */
	static void tap(View v) {
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View window = v.getRootView();
		long t = SystemClock.uptimeMillis();
		settle(() -> {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
			// a list hands a tap to its row a moment after the finger lifts
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		});
	}

	static View entry(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = entry(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The browser's 菜单 lists its entries one under another; a finger on a lower one opens its screen. */
	@Test
	public void aLowerMenuEntryOpensItsScreen() {
		ObjItemMgrActivity mgr = ObjItemMgrActivityTest.openBrowser();
		tap(mgr.menuButton);
		View entry = entry(dialog().getWindow().getDecorView(), "导入导出");
		assertNotNull(entry);
		tap(entry);
		assertEquals(KmlExportActivity.class.getName(),
				shadowOf(mgr).getNextStartedActivity().getComponent().getClassName());
	}

	/** A finger on a folder row opens the folder; one on an object's show circle hides the object. */
	@Test
	public void aFingerOnARowOpensItAndOnItsCircleHidesIt() {
		int f = folder(1, "F");
		int m = mark(f, "M", 30, 110);
		ObjItemMgrActivity mgr = ObjItemMgrActivityTest.openBrowser();
		tap(mgr.listView.getChildAt(0).findViewById(R.id.textRowName));
		assertEquals(f, mgr.currentGroupId);
		assertFalse(EngineStore.get(m).hidden);
		tap(mgr.listView.getChildAt(0).findViewById(R.id.imgRowShow));
		assertTrue(EngineStore.get(m).hidden);
	}

	/**
	 * The favourites browser and the object chooser (菜单 > 导入导出 > 导出对象 > its choosing button) picture a folder's row, and
	 * each mark's row with its own icon: one saved with icon 5 unlike one with icon 0, alike in both lists.
	 */
	@Test
	public void listRowsShowAFoldersPictureAndEachMarksOwnIcon() {
		folder(1, "F");
		mark(1, "M0", 30, 110);
		((VcMapSign) EngineStore.get(mark(1, "M5", 31, 111)).data).pic.iSignPic = 5;
		ObjItemMgrActivity mgr = ObjItemMgrActivityTest.openBrowser();
		int[] browser = {rowPixel(mgr.listView, "F[0]", R.id.imgRowIcon), rowPixel(mgr.listView, "M0", R.id.imgRowIcon),
				rowPixel(mgr.listView, "M5", R.id.imgRowIcon)};
		tap(mgr.menuButton);
		tap(entry(dialog().getWindow().getDecorView(), "导入导出"));
		KmlExportActivity kml = start(KmlExportActivity.class, shadowOf(mgr).getNextStartedActivity());
		tap(kml.exportObjButton);
		MapObjExportActivity export = start(MapObjExportActivity.class, shadowOf(kml).getNextStartedActivity());
		tap(export.actionButton);
		MapObjSelActivity chooser = start(MapObjSelActivity.class, shadowOf(export).getNextStartedActivity());
		rowPixel(chooser.listView, "F[0]", R.id.imageViewIcon);
		assertTrue("icon 5 pictured unlike icon 0", browser[1] != browser[2]);
		assertEquals(browser[1], rowPixel(chooser.listView, "M0", R.id.imageViewIcon));
		assertEquals(browser[2], rowPixel(chooser.listView, "M5", R.id.imageViewIcon));
	}

	/** The centre pixel of the picture shown in the row with this text; the picture must show. */
	static int rowPixel(android.widget.ListView list, String title, int iconId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (entry(row, title) != null) {
				android.widget.ImageView icon = row.findViewById(iconId);
				assertTrue(title + " pictured", icon.isShown() && icon.getWidth() > 1 && icon.getHeight() > 1);
				android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
				return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			}
		}
		throw new AssertionError("no row " + title + " in " + Area10Steps.rows(list));
	}

	/**
	 * A screen whose toolbar goes back shows a back button with 返回 just beside it, and a finger on it closes the
	 * screen: the login page (its title in the bar), a mark's page and 自定义按钮布局, each opened as the app opens it.
	 */
	@Test
	public void aFingerOnTheToolbarsBackButtonClosesTheScreen() {
		LoginActivity login = LoginActivityTest.openFromMore();
		backByFinger(login, login.toolbar);
		int id = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(id);
		backByFinger(mark, mark.toolbar);
		DragBtnPositionActivity custom = InterfaceSettingsTest.fromCustom(605, DragBtnPositionActivity.class);
		backByFinger(custom, custom.toolbar);
	}

	static void backByFinger(Activity screen, ViewGroup bar) {
		View button = null;
		for (int i = 0; i < bar.getChildCount(); i++) {
			button = bar.getChildAt(i) instanceof ImageButton ? bar.getChildAt(i) : button;
		}
		assertTrue("a back button with a picture", button != null && ((ImageButton) button).getDrawable() != null);
		Rect b = MainScreenReachTest.shownAt(button), word = MainScreenReachTest.shownAt(entry(bar, "返回"));
		assertTrue("返回 shown just right of the button, level with it", word.width() > 0 && word.left >= b.right
				&& word.left - b.right < b.width() / 2 && word.centerY() > b.top && word.centerY() < b.bottom);
		tap(button);
		assertTrue(screen.isFinishing());
	}
}
