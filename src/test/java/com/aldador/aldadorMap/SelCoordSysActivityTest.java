package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map coordinate system screen, opened from the settings list, and the plane origin screen. */
@RunWith(RobolectricTestRunner.class)
public class SelCoordSysActivityTest {

	static SelCoordSysActivity open() {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		tapCode(settings.settingsList, settings.items, settings.coordSysId);
		return next(settings, SelCoordSysActivity.class);
	}

	static boolean marked(SelCoordSysActivity s, int system) {
		return s.listView.getChildAt(system).findViewById(ViewIds.itemBackground).isShown();
	}

	/** The system in use is marked; a finger on another chooses it, and the mark moves there. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theMarkFollowsTheChosenSystem() {
		SelCoordSysActivity s = open();
		assertTrue(marked(s, JNIODef.SYS_COORD_SET_TYPE_ALDADOR));
		assertFalse(marked(s, JNIODef.SYS_COORD_SET_TYPE_UTM));
		FingerReachTest.tap(s.listView.getChildAt(JNIODef.SYS_COORD_SET_TYPE_UTM));
		assertTrue(marked(s, JNIODef.SYS_COORD_SET_TYPE_UTM));
		assertFalse(marked(s, JNIODef.SYS_COORD_SET_TYPE_ALDADOR));
	}

	/** Choosing UTM stores the system at once and adds the zone row; a locked zone is stored. */
	@Test
	public void utmSystemWithLockedZone() {
		SelCoordSysActivity s = open();
		tap(s.listView, JNIODef.SYS_COORD_SET_TYPE_UTM);
		assertEquals(JNIODef.SYS_COORD_SET_TYPE_UTM, JNIOMapSrv.GetMapCoordShowFlag());
		tapCode(s.listView, s.items, s.utmZoneItemType);
		pick(s, 50);
		assertEquals(50, JNIOMapSrv.GetFixUtmZone());
		assertEquals(row(s.items, s.utmZoneItemType).names.get(50), row(s.items, s.utmZoneItemType).value);
	}

	/** The plane origin is edited (a unit of 0 is refused) and stored; the row shows it. */
	@Test
	public void planeOriginIsEditedAndStored() {
		SelCoordSysActivity s = open();
		assertEquals(JNIODef.SYS_COORD_SET_TYPE_ALDADOR, JNIOMapSrv.GetMapCoordShowFlag());
		assertEquals("0,0,1,0,0", row(s.items, s.aldadorCenterItemType).value);
		tapCode(s.listView, s.items, s.aldadorCenterItemType);
		OvCoordCenterActivity c = next(s, OvCoordCenterActivity.class);
		edit(c.listView, c.items, c.codeLng, "116.4");
		edit(c.listView, c.items, c.codeLat, "39.9");
		edit(c.listView, c.items, c.codeUnit, "0");
		assertEquals("坐标单位必须大于0", dialogMessage());
		edit(c.listView, c.items, c.codeUnit, "2");
		edit(c.listView, c.items, c.codeOffX, "100");
		c.confirmButton.performClick();
		back(s, c);
		VcOvCoordCenter stored = JNIOMapSrv.GetAldadorCoordCenter();
		assertEquals(116.4, stored.cLng, 0);
		assertEquals(2, stored.fUnit, 0);
		assertEquals("g116,40,2,100,0", row(s.items, s.aldadorCenterItemType).value);
	}
}
