package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map chooser and the screens it opens for the map list: third-party maps, the menu, quick switch, scale. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMapTest {

	/** A map row switches the main map to that map; the chooser and 更多 close back to the map. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void mapRowSwitchesTheMap() {
		aldadorMapActivity map = StartTest.start();
		FingerReachTest.tap(map.menuImage);
		MoreActivity more = next(map, MoreActivity.class);
		MoreActivityTest.tap(more, "选择地图");
		ChooseMapActivity c = next(more, ChooseMapActivity.class);
		tap(c.listView, at(c.items, "地形图"));
		assertEquals(3, shownMap());
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		back(more, c);
		assertTrue(more.isFinishing());
		assertEquals(20001, shadowOf(more).getResultCode());
	}

	/** A display switch is applied and the chooser closes; the next chooser shows it on. */
	@Test
	public void displaySwitchIsApplied() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "UTM网格"));
		assertTrue(JNIOMapSrv.IsShowUtmGrid());
		assertTrue(c.isFinishing());
		assertTrue(titled(chooserAgain().items, "UTM网格").selected);
	}

	/** A third-party map is chosen on its own screen; such a map cannot carry the elevation overlay. */
	@Test
	public void thirdPartyMapIsChosen() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "第三方地图"));
		ThreePartMapActivity t = next(c, ThreePartMapActivity.class);
		assertEquals("合作地图", t.items.size() == 1 ? ((TreeNode) t.items.get(0)).title : null);
		assertFalse(t.toolbar.rightButton.isShown());
		tap(t.listView, 0);
		back(c, t);
		assertEquals(30, shownMap());

		ChooseMapActivity again = chooserAgain();
		tap(again.listView, at(again.items, "高程叠加"));
		assertEquals("此地图类型不支持高程叠加", dialogMessage());
		assertFalse(JNIOMapSrv.IsShowAltituteLine());
		assertFalse(again.isFinishing());
	}

	/** The map menu drops a deleted entry; the chooser stores the menu and lists it. */
	@Test
	public void menuEntryIsDeleted() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "定制地图菜单"));
		CusMapMenuActivity m = next(c, CusMapMenuActivity.class);
		int entries = m.displayItems.size();
		tap(m.listView, at(m.displayItems, "地形图"));
		m.trackBar.buttonShareC.performClick();
		confirm();
		m.topBar.rightButton.performClick();
		back(c, m);
		assertEquals(entries - 1, JNIOMapSrv.GetnCusMapMenu());
		assertFalse(titles(c.items).contains("|地形图|"));
		assertTrue(titles(c.items).contains("|矢量地图|"));
	}

	/** An entry hidden without the satellite service stays in the stored menu when another is deleted. */
	@Test
	public void hiddenMenuEntryIsKept() {
		int gee = MapUtils.combine16(ErrorCodes.geeMapGroup, 2);
		int[] def = oFun.getDefaultMenuIds(true);
		int[] menu = new int[def.length + 1];
		menu[0] = gee;
		System.arraycopy(def, 0, menu, 1, def.length);
		JNIOMapSrv.SaveCusMapMenuData(menu, menu.length);
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "定制地图菜单"));
		CusMapMenuActivity m = next(c, CusMapMenuActivity.class);
		tap(m.listView, at(m.displayItems, "地形图"));
		m.trackBar.buttonShareC.performClick();
		confirm();
		m.topBar.rightButton.performClick();
		back(c, m);
		int[] saved = JNIOMapSrv.GetdwCusMapMenu();
		assertEquals(def.length, saved.length);
		assertEquals(gee, saved[0]);
		assertFalse(titles(c.items).contains("|地形图|"));
	}

	/** The menu refuses an entry it already holds, and an edit needs one chosen entry. */
	@Test
	public void menuRefusesRepeatsAndUnclearEdits() {
		ChooseMapActivity c = chooser();
		tap(c.listView, at(c.items, "定制地图菜单"));
		CusMapMenuActivity m = next(c, CusMapMenuActivity.class);
		m.trackBar.buttonOk.performClick();
		assertEquals("请选择单个条目", notice(m));
		int entries = m.displayItems.size();
		m.trackBar.buttonBack.performClick();
		choose(0);
		assertEquals("请勿重复添加地图", notice(m));
		assertEquals(entries, m.displayItems.size());
	}

	/** Quick map switching is for VIP users: an unpaid user is told so and nothing opens. */
	@Test
	public void quickSwitchNeedsVip() {
		ChooseMapActivity c = chooser();
		shadowOf(c).clearNextStartedActivities();
		tap(c.listView, at(c.items, "快速切换地图设置"));
		assertEquals("只有VIP用户才支持快速切换地图设置", dialogMessage());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	/** A 2D scale is applied at once; the 2D font size is picked from its list and stored. */
	@Test
	public void scaleAndFontSizeAreSet() {
		ChooseMapActivity c = chooser();
		tap(c.listView, position(c.items, c.ITEM_FONT_SCALE));
		ChooseMapScaleActivity s = next(c, ChooseMapScaleActivity.class);
		tapCode(s.scaleList, s.items, s.fontScale2dId);
		pick(s, 8);
		assertEquals(120, JNIOMapSrv.Get2dFontScale());
		assertEquals("120%", row(s.items, s.fontScale2dId).value);

		tap(s.scaleList, at(s.items, "150%"));
		assertEquals(1.5, AppSettings.mapScale, 1e-9);
		assertTrue(s.isFinishing());
	}

	/** A new chooser over the same main map. */
	static ChooseMapActivity chooserAgain() {
		return org.robolectric.Robolectric.buildActivity(ChooseMapActivity.class).setup().get();
	}
}
