package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.tap;
import static com.aldador.aldadorMap.SearchPosiActivityTest.loadPlaces;
import static com.aldador.aldadorMap.SearchPosiActivityTest.pressSearch;
import static com.aldador.aldadorMap.SearchPosiActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
