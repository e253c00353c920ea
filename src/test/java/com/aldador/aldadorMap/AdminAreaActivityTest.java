package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.choose;
import static com.aldador.aldadorMap.Area06Steps.next;
import static com.aldador.aldadorMap.Area06Steps.nextPlain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The administrative area lookup of the search page: the levels around the map centre are found,
 * another county is picked and shown on the map, and the side bar's back opens the lookup again
 * with that choice.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminAreaActivityTest {

	/** An area of the engine's table: a square of half-side r around (lng, lat). */
	static void area(long code, long parent, int type, String name, double lng, double lat, double r, int level) {
		VcGovCityArea a = new VcGovCityArea();
		a.iGovCode = code;
		a.iParentCode = parent;
		a.iCityType = type;
		a.iLevel = level;
		a.strName = EngineStore.utf8(name);
		a.dLngMid = (float) lng;
		a.dLatMid = (float) lat;
		a.dLngMin = (float) (lng - r);
		a.dLngMax = (float) (lng + r);
		a.dLatMin = (float) (lat - r);
		a.dLatMax = (float) (lat + r);
		EnginePlaces.state().govAreas.add(a);
	}

	@Test
	public void countyIsFoundPickedAndShown() {
		aldadorMapActivity map = StartTest.start();
		// a fresh engine has no last map state: the map view's own centre is Beijing at level 9
		map.moveMapCenter(map.getMapX(), map.getMapY(), 9, -1, false, false);
		VcLatLng c = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), map.getMapLevel(), map.getMapType());
		area(12, 0, 1, "天津", c.lng + 10, c.lat, 1, 7);
		area(11, 0, 1, "北京", c.lng, c.lat, 2, 7);
		area(1101, 11, 2, "北京市", c.lng, c.lat, 1, 9);
		area(110101, 1101, 3, "东城区", c.lng + 0.05, c.lat, 0.1, 13);
		area(110102, 1101, 3, "西城区", c.lng - 0.3, c.lat + 0.2, 0.1, 13);

		SearchPosiActivity page = SearchPosiActivityTest.openSearch(map);
		page.tvAdminArea.performClick();
		AdminAreaActivity admin = next(page, AdminAreaActivity.class);
		assertEquals("北京", admin.provinceButton.getText().toString());
		assertEquals("北京市", admin.cityButton.getText().toString());
		assertEquals("东城区", admin.countyButton.getText().toString());
		// no town is known: that level cannot be shown
		assertEquals("未选择", admin.townButton.getText().toString());
		admin.townViewButton.performClick();
		assertEquals("请选择有效的区域", Area06Steps.notice(admin));

		admin.countyButton.performClick();
		choose(2);
		assertEquals("西城区", admin.countyButton.getText().toString());
		admin.countyViewButton.performClick();
		assertTrue(admin.isFinishing());
		assertEquals(110102, EnginePlaces.state().shownGovArea);
		// the map shows the county's middle at its level
		VcPoint64 at = JNIOMapSrv.LngLatToMapPixel((float) (c.lng - 0.3), (float) (c.lat + 0.2), 13, map.getMapType(), false);
		assertEquals(13, map.getMapLevel());
		assertEquals(at.x, map.getMapX());
		assertEquals(at.y, map.getMapY());

		// the side bar's back opens the lookup again on the same choice
		map.boxButtonLeft.performClick();
		AdminAreaActivity again = nextPlain(map, AdminAreaActivity.class);
		assertEquals("西城区", again.countyButton.getText().toString());
		assertEquals("北京市", again.cityButton.getText().toString());
	}
}
