package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coordinates as the settings shape them: the simple scheme worked out from one known point, the
 * compass window in a locked UTM zone, and decimal degrees to the chosen precision.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordSchemePrecisionTest {
	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/**
	 * A Kunming point (102.71, 25.04) 12.5 m east and 3.0 m north of its CGCS2000 3-degree zone 34
	 * coordinates (34571652.527, 2770673.006). The scheme found, Xian 1980 about the meridian
	 * 101.9998765 with a north offset of 1.644 m (worked out apart), takes the point to its known
	 * coordinates in both axes.
	 */
	@Test
	public void simpleSchemeFitsBothAxesOfTheKnownPoint() {
		SelCoordSysActivity sys = SelCoordSysActivityTest.open();
		tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_MERC);
		tapCode(sys.listView, sys.items, sys.mercatorItemType);
		MercatorCoordActivity m = next(sys, MercatorCoordActivity.class);
		tapCode(m.listView, m.items, m.typeConvItem);
		pick(m, 5);
		press(m.listView, m.items, m.btnCalc);
		CalcSimpParamActivity simp = next(m, CalcSimpParamActivity.class);
		edit(simp.listView, simp.itemList, simp.typeLng, "102.71");
		edit(simp.listView, simp.itemList, simp.typeLat, "25.04");
		edit(simp.listView, simp.itemList, simp.typeX, "34571665.027");
		edit(simp.listView, simp.itemList, simp.typeY, "2770676.006");
		simp.calcButton.performClick();
		confirm();
		back(m, simp);
		assertEquals(IOVMapMgr.TMER_CRD_XIAN_80, m.argv.iCoordType);
		assertEquals(34, m.argv.iBandCode);
		assertEquals(101.9998765, m.argv.fMeridian, 1e-7);
		assertEquals(0, m.argv.fOffsetX, 0);
		assertEquals(1.644, m.argv.fOffsetY, 0.01);
	}

	/**
	 * With UTM and zone 50 locked on the coordinate system screen, the compass window gives the map
	 * centred on Harbin (126.63, 45.75 typed in the search, in zone 52) in zone 50: easting 1248922,
	 * northing 5111565 (worked out apart), the UTM of its real position, not of the map's offset one.
	 */
	@Test
	public void compassWindowKeepsTheLockedUtmZone() {
		String[] shown = compassUtm(50, "126.63,45.75");
		assertEquals("50N", shown[0]);
		assertEquals(1248922, Double.parseDouble(shown[1]), 2);
		assertEquals(5111565, Double.parseDouble(shown[2]), 2);
	}

	/**
	 * With no zone locked, a point just west of the zone 50/51 border (real 119.9985, 30.30, whose
	 * map form lies east of it) is named in the zone its figures are in: 50N 788390 3355838.
	 */
	@Test
	public void unlockedZoneIsNamedAsItsFigures() {
		String[] shown = compassUtm(0, "119.9985,30.30");
		assertEquals("50N", shown[0]);
		assertEquals(788390, Double.parseDouble(shown[1]), 1);
		assertEquals(3355838, Double.parseDouble(shown[2]), 1);
	}

	/** The compass window's UTM of the map centred on a typed lng,lat, the zone locked (0: none). */
	private static String[] compassUtm(int zone, String typed) {
		SystemSettingsActivity settings = SettingsScreens.settings();
		tapCode(settings.settingsList, settings.items, settings.coordSysId);
		SelCoordSysActivity sys = next(settings, SelCoordSysActivity.class);
		tap(sys.listView, JNIODef.SYS_COORD_SET_TYPE_UTM);
		if (zone != 0) {
			tapCode(sys.listView, sys.items, sys.utmZoneItemType);
			pick(sys, zone);
		}

		aldadorMapActivity map = ActivityHolder.mainActivity;
		for (int i = 0; i < 8; i++) {
			MainScreenReachTest.tap(map, map.imgToolB);
		}
		SearchPosiActivityTest.type(SearchPosiActivityTest.pressSearch(map, map.searchButton), typed);
		map.showCompassView(true);
		map.updateCompass();
		return ((TextView) map.findViewById(R.id.mapCoordText)).getText().toString().split(" ");
	}

	/**
	 * With 5 位 chosen as the lat/lng precision, the coordinate screen shows a longitude entered
	 * with eight decimals to five, and hands the point back in that form; the point found is
	 * titled in that form too.
	 */
	@Test
	public void decimalDegreesFollowTheChosenPrecision() {
		SystemSettingsActivity s = SettingsScreens.settings();
		tapCode(s.settingsList, s.items, s.latlangAccuracyId);
		pick(s, 1);

		SearchPosiActivity page = SearchPosiActivityTest.openSearch(ActivityHolder.mainActivity);
		page.tvLatLng.performClick();
		GetLatLngActivity entry = next(page, GetLatLngActivity.class);
		SearchPosiActivityTest.edit(entry, entry.ID_LNG, "102.71234568");
		SearchPosiActivityTest.edit(entry, entry.ID_LAT, "25.04");
		assertEquals("102.71235", row(entry.items, entry.ID_LNG).value);
		entry.viewHolder.rightButton.performClick();
		assertEquals("102.71235,25.04", shadowOf(entry).getResultIntent().getStringExtra("sComment"));
		back(page, entry);
		MapObjectsEngineTest.tap(ActivityHolder.mainActivity, 0, 0);
		assertEquals("102.71235,25.04", ActivityHolder.mainActivity.mapController.titleView.getText().toString());
	}
}
