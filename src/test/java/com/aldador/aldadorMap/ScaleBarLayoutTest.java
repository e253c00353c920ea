package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen's scale bar: a bar under its label, as long on the map as the label says after
 * a search's jump on a density-2 screen; the map area ends at the tab bar's top.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleBarLayoutTest {

	@After
	public void newRun() {
		ActivityHolder.mainActivity = null;
	}

	/** The ground length that the bar's width spans on the map shown, against what its label says. */
	static void assertBarSpansItsLabel(aldadorMapActivity map) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Matcher said = Pattern.compile("([0-9.]+)(k?m)").matcher(map.strokeLabel.getText());
		assertTrue(said.matches());
		double metres = Double.parseDouble(said.group(1)) * (said.group(2).equals("km") ? 1000 : 1);
		// Web Mercator: the latitude of the centre's pixel row, the equator's length over the level's
		// pixels, shown at the map view's scale
		double world = 256L << map.getMapLevel();
		double lat = Math.atan(Math.sinh(Math.PI * (1 - 2 * map.getMapY() / world)));
		double perScreenPixel = 2 * Math.PI * 6378137 * Math.cos(lat) / world / map.mapView.getTotalScale();
		assertEquals(metres, map.bottomButton.getWidth() * perScreenPixel, perScreenPixel);
	}

	/**
	 * Typed coordinates in Helsinki, far north of the first place: the bar says what it spans there,
	 * on a density-2 screen (MainScreenReachTest checks the bar on a density-1 one).
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void barAfterASearchSpansItsLabel() {
		aldadorMapActivity map = StartTest.start();
		SearchPosiActivityTest.type(SearchPosiActivityTest.pressSearch(map, map.searchButton), "24.9384,60.1699");
		assertBarSpansItsLabel(map);
	}

	/** The bar is as wide as its length, under its label's text. */
	@Test
	public void barIsAsWideAsItsLengthUnderAWholeLabel() {
		aldadorMapActivity map = StartTest.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(map.bottomButton.isShown());
		assertEquals(map.bottomButton.getLayoutParams().width, map.bottomButton.getWidth());
		Rect bar = MainScreenReachTest.shownAt(map.bottomButton);
		Rect label = MainScreenReachTest.shownAt(map.strokeLabel);
		assertTrue(bar.top >= label.top + map.strokeLabel.getBaseline());
	}

	/** The map area ends at the tab bar's top, and the slider's line crosses neither the scale label nor the bar. */
	@Test
	public void mapAreaEndsAtTheTabBar() {
		aldadorMapActivity map = StartTest.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Rect tabs = MainScreenReachTest.shownAt(map.bottomToolBar.bottomBarLayout);
		assertEquals(tabs.top, MainScreenReachTest.shownAt(map.layoutMapRoot).bottom);
		Rect slider = MainScreenReachTest.shownAt(map.scaleSeekBar);
		assertFalse(Rect.intersects(slider, tabs));
		assertFalse(Rect.intersects(slider, MainScreenReachTest.shownAt(map.strokeLabel)));
	}
}
