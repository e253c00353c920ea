package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main-interface customization menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceSettingsTest {

	static <T extends Activity> T fromCustom(int code, Class<T> cls) {
		CustomInterfaceActivity c = custom();
		tapCode(c.listView, c.items, code);
		return next(c, cls);
	}

	/** A button switch stores its setting; the scale picked in the picker is the one the main screen's buttons use. */
	@Test
	public void buttonSwitchAndScaleAreStored() {
		AppSettings.setZoomScalePercent(100);
		ShowInterfaceActivity s = fromCustom(601, ShowInterfaceActivity.class);
		boolean before = AppSettings.showScaleBar;
		tapCode(s.listView, s.items, s.fifthCode);
		assertEquals(!before, AppSettings.showScaleBar);
		tapCode(s.listView, s.items, s.twentyNinthCode);
		pick(s, 5);
		assertEquals(150, AppSettings.uiScalePercent);
		assertEquals("150%", row(s.items, s.twentyNinthCode).value);
	}

	/** Each line of the location window is one bit; the map centre line is left out with coordinate flag 2. */
	@Test
	public void locationWindowLinesAreBits() {
		AppSettings.setMyLocWndHideFlags(0);
		JNIOMapSrv.SetMapCoordShowFlag(2);
		CutomMyLocWndActivity w = fromCustom(603, CutomMyLocWndActivity.class);
		assertEquals(5, w.items.size());
		tap(w.listView, 4);
		assertEquals(16, AppSettings.myLocWndHideFlags);
		tap(w.listView, 1);
		assertEquals(18, AppSettings.myLocWndHideFlags);
		tap(w.listView, 4);
		assertEquals(2, AppSettings.myLocWndHideFlags);
	}

	/** A margin above 100 is cut to 100 and stored on save. */
	@Test
	public void toolbarMarginIsCut() {
		MainToolbarMaginActivity m = fromCustom(606, MainToolbarMaginActivity.class);
		tap(m.listView, 0);
		input("150");
		tap(m.listView, 1);
		input("30");
		assertEquals("100", row(m.items, m.topItemId).value);
		m.toolbarViews.rightButton.performClick();
		assertEquals(100, AppSettings.topToolbarMargin);
		assertEquals(30, AppSettings.bottomToolbarMargin);
	}

	/** Splitting adds the second window; its entry count must lie in 0 to 18; a window row opens its position editor. */
	@Test
	public void gpsWindowSplitAndCounts() {
		AppSettings.setGpsInfoSplit(false);
		SetGpsInfoPositionActivity g = fromCustom(1, SetGpsInfoPositionActivity.class);
		tapCode(g.listView, g.items, g.itemSplitWindows);
		assertTrue(AppSettings.gpsInfoSplit);
		tapCode(g.listView, g.items, g.itemRange2);
		input("19");
		assertEquals("显示条目范围必须在(0 - 18)之间", Area1Screens.notice(g));
		tapCode(g.listView, g.items, g.itemRange2);
		input("7");
		assertEquals(7, AppSettings.gpsInfoCount2);
		assertEquals("7", row(g.items, g.itemRange2).value);
		tapCode(g.listView, g.items, 34);
		Intent i = shadowOf(g).getNextStartedActivity();
		assertEquals(CustomElementActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(34, i.getIntExtra("nBtnId", 0));
	}

	/** A margin past the screen is refused; a valid one is snapped to 8 and stored, with the non-VIP warning. */
	@Test
	public void elementPositionIsCheckedAndStored() {
		CustomElementActivity e = fromCustom(11, CustomElementActivity.class);
		assertEquals("地图切换按钮", e.title.getText().toString());
		e.horientation.performClick();
		choose(0);
		e.vorientation.performClick();
		choose(0);
		e.margin_edit.setText("100000");
		e.saveText.performClick();
		assertTrue(Area1Screens.dialogMessage().startsWith("左边间距范围必须在(0 - "));
		e.margin_edit.setText("37");
		e.offset_edit.setText("16");
		e.saveText.performClick();
		assertEquals("您不是VIP用户,所做的修改将无法生效", Area1Screens.dialogMessage());
		Area1Screens.confirm();
		assertTrue(e.isFinishing());
		int[] attr = new int[4];
		assertTrue(LayoutPositions.computeLayoutFromConfig(11, attr));
		assertArrayEquals(new int[] {0, 32, 0, 16}, attr);
	}

	/** Without VIP a dragged position is not stored; a tap on a button opens its position editor. */
	@Test
	public void draggedPositionsNeedVip() {
		DragBtnPositionActivity d = fromCustom(605, DragBtnPositionActivity.class);
		assertTrue(Area1Screens.dialogMessage().startsWith("您不是VIP用户"));
		int[] before = new int[4];
		LayoutPositions.computeLayoutFromConfig(12, before);
		d.onTouch(d.zoomInButton, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		d.onTouch(d.zoomInButton, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(12, next(d, CustomElementActivity.class).getIntent().getIntExtra("nBtnId", 0));
		d.onLongClick(d.zoomInButton);
		d.onTouch(d.zoomInButton, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 40, 0));
		d.onTouch(d.zoomInButton, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 40, 0));
		assertEquals(1, d.adjustedItems.size());
		d.saveButton.performClick();
		Area1Screens.confirm();
		assertTrue(d.isFinishing());
		int[] after = new int[4];
		LayoutPositions.computeLayoutFromConfig(12, after);
		assertArrayEquals(before, after);
	}

	/** On the button layout page each button shows its word, the design toolbar's at its foot; a finger on 放大按钮 opens its position editor. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerOnAButtonsWordOpensItsEditor() {
		DragBtnPositionActivity d = fromCustom(605, DragBtnPositionActivity.class);
		assertEquals(MainScreenReachTest.shownAt(d.toolbarPanel).bottom, MainScreenReachTest.shownAt(FingerReachTest.entry(d.getWindow().getDecorView(), "设计工具条")).bottom);
		FingerReachTest.tap(FingerReachTest.entry(d.getWindow().getDecorView(), "放大按钮"));
		Activity e = next(d, CustomElementActivity.class);
		assertEquals("放大按钮", e.getIntent().getStringExtra("strTitle"));
		assertEquals(12, e.getIntent().getIntExtra("nBtnId", 0));
	}

	/** On the button layout page a finger on 重置, in the bottom bar, puts a dragged button back once confirmed. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerOnResetPutsADraggedButtonBack() {
		DragBtnPositionActivity d = fromCustom(605, DragBtnPositionActivity.class);
		Rect before = MainScreenReachTest.shownAt(d.zoomInButton);
		DesignBarPlaceTest.drag(d.zoomInButton, 150, 300);
		assertEquals(1, d.adjustedItems.size());
		FingerReachTest.tap(FingerReachTest.entry(d.getWindow().getDecorView(), "重置"));
		assertEquals("该操作会恢复到系统初始状态!", Area1Screens.dialogMessage());
		Area1Screens.confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, d.adjustedItems.size());
		assertEquals(before, MainScreenReachTest.shownAt(d.zoomInButton));
	}

	/** A transparency picked in the picker is stored as a percentage and shown. */
	@Test
	public void toolbarTransparencyIsStored() {
		AppSettings.setToolbarTransparency(50);
		MainToolbarClrActivity c = fromCustom(602, MainToolbarClrActivity.class);
		tapCode(c.listView, c.items, c.typeToolbarAlpha);
		pick(c, 3);
		assertEquals(30, AppSettings.toolbarAlpha);
		assertEquals("30%", row(c.items, c.typeToolbarAlpha).value);
	}

	/**
	 * The custom colour switch shows the bright and dark colour rows; a colour picked on the
	 * wheel for the bright row shows in its swatch and is stored, as picked, by the right button.
	 */
	@Test
	public void customToolbarColourIsStored() {
		MainToolbarClrActivity c = fromCustom(602, MainToolbarClrActivity.class);
		tapCode(c.listView, c.items, c.typeSwitch);
		tapCode(c.listView, c.items, c.typeBright);
		View wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		wheel.measure(0, 0);
		float centre = wheel.getMeasuredWidth() / 2f;
		// A finger on the ring straight below the centre picks yellow; a tap on the centre takes it.
		touch(wheel, MotionEvent.ACTION_DOWN, centre, centre * 1.8f);
		touch(wheel, MotionEvent.ACTION_UP, centre, centre * 1.8f);
		touch(wheel, MotionEvent.ACTION_DOWN, centre, centre);
		touch(wheel, MotionEvent.ACTION_UP, centre, centre);
		assertEquals(0xFFFFFF00, row(c.items, c.typeBright).kind);
		c.titleBar.rightButton.performClick();
		assertTrue(AppSettings.getBoolean(c, "KEY_TOOLBAR_CLR_CUSTOM", false));
		assertEquals(0xFFFFFF00, AppSettings.getInt(c, "KEY_TOOLBAR_CLR_BRIGHT", 0));
		assertEquals(0xFF000000, AppSettings.getInt(c, "KEY_TOOLBAR_CLR_DARK", 0));
	}

	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Restoring all defaults resets the switches and transparencies, then closes the menu. */
	@Test
	public void resetAllRestoresDefaults() {
		AppSettings.setShowScaleBar(false);
		AppSettings.setToolbarTransparency(10);
		CustomInterfaceActivity c = custom();
		tapCode(c.listView, c.items, 612);
		Area1Screens.confirm();
		assertTrue(AppSettings.showScaleBar);
		assertEquals(50, AppSettings.toolbarAlpha);
		assertTrue(c.isFinishing());
	}
}
