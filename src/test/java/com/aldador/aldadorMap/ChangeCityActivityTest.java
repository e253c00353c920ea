package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.more;
import static com.aldador.aldadorMap.SettingsScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The city switch of the More menu: hot cities first, then provinces that open onto their
 * cities; the picked city's place is shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest {

	static BaiduCity city(int code, int parent, int type, boolean hot, String name, double lng, double lat, int level) {
		BaiduCity c = new BaiduCity();
		c.iBaiduCode = code;
		c.iParentCode = parent;
		c.iType = type;
		c.iHotFlag = hot ? 1 : 0;
		c.strName = EngineStore.utf8(name);
		c.lng = lng;
		c.lat = lat;
		c.iLevel = level;
		return c;
	}

	static String title(ChangeCityActivity cities, int row) {
		return ((TreeNode) cities.items.get(row)).title;
	}

	@Test
	public void pickedCityIsShownOnTheMap() {
		MoreActivity more = more();
		// the engine's city table, as its data holds it
		EnginePlaces.state().cities.add(city(13, 0, 1, false, "河北", 114.5, 38.0, 7));
		EnginePlaces.state().cities.add(city(131, 13, 2, false, "石家庄", 114.5, 38.05, 11));
		EnginePlaces.state().cities.add(city(11, 0, 2, true, "北京", 116.4, 39.9, 11));
		MoreActivityTest.tap(more, "切换城市");
		ChangeCityActivity cities = next(more, ChangeCityActivity.class);
		assertEquals(2, cities.items.size());
		assertEquals("北京", title(cities, 0));
		assertEquals("河北", title(cities, 1));

		Area06Steps.tap(cities.cityList, 1);
		assertEquals(4, cities.items.size());
		assertEquals("石家庄", title(cities, 3));
		Area06Steps.tap(cities.cityList, 3);
		assertTrue(cities.isFinishing());
		// the code that each screen between it and the map passes up
		assertEquals(20001, shadowOf(cities).getResultCode());
		aldadorMapActivity map = ActivityHolder.mainActivity;
		VcPoint64 at = JNIOMapSrv.LngLatToMapPixel(114.5, 38.05, 11, map.getMapType(), false);
		assertEquals(11, map.getMapLevel());
		assertEquals(at.x, map.getMapX());
		assertEquals(at.y, map.getMapY());
	}

	/** A hot province that holds cities opens onto itself first, so it can be picked too. */
	@Test
	public void hotProvinceCanBePicked() {
		MoreActivity more = more();
		EnginePlaces.state().cities.add(city(13, 0, 1, true, "河北", 114.5, 38.0, 7));
		EnginePlaces.state().cities.add(city(131, 13, 2, false, "石家庄", 114.5, 38.05, 11));
		MoreActivityTest.tap(more, "切换城市");
		ChangeCityActivity cities = next(more, ChangeCityActivity.class);
		Area06Steps.tap(cities.cityList, 0);
		assertEquals("河北", title(cities, 1));
		Area06Steps.tap(cities.cityList, 1);
		assertTrue(cities.isFinishing());
		assertEquals(7, ActivityHolder.mainActivity.getMapLevel());
	}
}
