package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen's controls in a finger's reach: the zoom buttons above the tab bar, one level a
 * tap, the scale bar's length and the controls that the element numbers place.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenReachTest {

	/** A new run: the clock starts again, and so does the last zoom click's time. */
	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
		aldadorMapActivity.lastClickTime = 0L;
	}

	/** Where a control shows in the window. */
	static Rect shownAt(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** A finger tapped on the centre of a control, the window handing the touch on as it does. */
	static void tap(aldadorMapActivity map, View control) {
		Rect r = shownAt(control);
		View window = map.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The zoom buttons and the scale bar stand above the tab bar, and a finger on zoom out zooms out. */
	@Test
	public void zoomOutAndTheScaleBarStandAboveTheTabBar() {
		aldadorMapActivity map = StartTest.start();
		Rect bar = shownAt(map.bottomToolBar.bottomBarLayout);
		for (View control : new View[] {map.imgToolB, map.gpsImage, map.bottomButton, map.strokeLabel}) {
			assertTrue(control.isShown());
			assertFalse(Rect.intersects(bar, shownAt(control)));
		}
		int level = map.getMapLevel();
		tap(map, map.gpsImage);
		assertEquals(level - 1, map.getMapLevel());
	}

	/**
	 * The scale bar (显示比例尺, on at first) says the ground length that its width spans at the
	 * map's level and latitude.
	 */
	@Test
	public void scaleBarSaysTheGroundLengthOfItsWidth() {
		aldadorMapActivity map = StartTest.start();
		tap(map, map.imgToolB);
		assertTrue(map.strokeLabel.isShown());
		Matcher said = Pattern.compile("([0-9.]+)(k?m)").matcher(map.strokeLabel.getText());
		assertTrue(said.matches());
		double metres = Double.parseDouble(said.group(1)) * (said.group(2).equals("km") ? 1000 : 1);
		int level = map.getMapLevel();
		double lat = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), level, map.getMapType()).lat;
		// Web Mercator: the equator's length over the level's map pixels, shown at the map view's scale
		double perScreenPixel = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(lat)) / (256 << level)
				/ map.mapView.getTotalScale();
		int width = map.bottomButton.getWidth();
		assertTrue(width > 20);
		assertEquals(metres, width * perScreenPixel, perScreenPixel);
	}

	/**
	 * The search and scan buttons (elements 58 and 59) stand where LayoutPositions puts them on a
	 * phone: the left column, 128 and 168 dp down.
	 */
	@Test
	public void searchAndScanButtonsStandWhereTheirElementNumbersPlaceThem() {
		aldadorMapActivity map = StartTest.start();
		Rect root = shownAt(map.layoutMapRoot);
		View[] buttons = {map.searchButton, map.bearingValueText};
		int[] top = {128, 168};
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(buttons[i].isShown());
			Rect at = shownAt(buttons[i]);
			assertEquals(oFun.dpToPixels(map, 8), at.left - root.left);
			assertEquals(oFun.dpToPixels(map, top[i]), at.top - root.top);
		}
	}

	/** One tap on zoom in zooms in one level; a second tap a moment later one more. */
	@Test
	public void oneTapOnZoomInIsOneLevel() {
		aldadorMapActivity map = StartTest.start();
		int level = map.getMapLevel();
		tap(map, map.imgToolB);
		assertEquals(level + 1, map.getMapLevel());
		tap(map, map.imgToolB);
		assertEquals(level + 2, map.getMapLevel());
	}
}
