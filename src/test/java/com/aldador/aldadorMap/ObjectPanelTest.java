package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
