package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** List screens on a 1080×1920 screen: rows show only their adapter's views, and the list fills the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListRowsTest {

	/** 定位设置, opened through 选择地图: whole rows, each with only the views its adapter sets up, down to the screen's foot. */
	@Test
	public void locationSettingsShowWholeRowsOfTheirOwnViews() {
		SetGpsInfoActivity gps = Area11Steps.gpsSettings();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = gps.listView;
		List<Integer> own = Arrays.asList(ViewIds.itemTextLayout, ViewIds.itemDrawingLayout, ViewIds.itemThumb,
				ViewIds.itemTitle, ViewIds.itemText, ViewIds.itemSlip, ViewIds.itemButton, ViewIds.itemImageButton,
				ViewIds.itemImageButtonLine, ViewIds.itemBackground, ViewIds.itemMark, ViewIds.itemPressed,
				ViewIds.itemHint);
		int whole = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getTop() >= 0 && row.getBottom() <= list.getHeight())
				whole++;
			assertEquals("row " + i, "", foreign(row, own));
		}
		assertTrue("whole rows: " + whole, whole >= 2);
		assertEquals("the list reaches the screen's foot", ((View) list.getParent()).getHeight(), list.getBottom());
	}

	/** 平面坐标原点 and HTTP代理设置, opened through the settings, share one layout: each shows its own back button, title
	 *  and right button in its bar, its own list from the bar down to the screen's foot, and nothing that only the other uses. */
	@Test
	public void screensOfOneLayoutShowOnlyTheirOwnViews() {
		SystemSettingsActivity s = settings();
		tapCode(s.settingsList, s.items, s.coordSysId);
		SelCoordSysActivity coords = next(s, SelCoordSysActivity.class);
		tapCode(coords.listView, coords.items, coords.aldadorCenterItemType);
		OvCoordCenterActivity origin = next(coords, OvCoordCenterActivity.class);
		tapCode(s.settingsList, s.items, 32);
		AdvancedSettingsActivity advanced = next(s, AdvancedSettingsActivity.class);
		tapCode(advanced.listView, advanced.items, advanced.httpProxyItemId);
		SelHttpProxyActivity proxies = next(advanced, SelHttpProxyActivity.class);
		tap(proxies.listView, 1);
		SetHttpProxyActivity proxy = next(proxies, SetHttpProxyActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertOwnViews(origin, ViewIds.leftButton, ViewIds.listView, ViewIds.backButton, ViewIds.itemList);
		assertOwnViews(proxy, ViewIds.backButton, ViewIds.itemList, ViewIds.leftButton, ViewIds.listView);
	}

	/** Back button, title and right button in one bar, the list below it to the foot, the other screen's views not shown. */
	static void assertOwnViews(Activity screen, int back, int list, int... others) {
		View root = screen.getWindow().getDecorView();
		View bar = (View) root.findViewById(back).getParent();
		for (int id : new int[] {back, ViewIds.titleText, ViewIds.rightButton})
			assertTrue(name(root, id) + " shown in the bar", root.findViewById(id).isShown() && root.findViewById(id).getParent() == bar);
		View l = root.findViewById(list);
		assertTrue("list shown", l.isShown());
		assertEquals("the list starts under the bar", bar.getBottom(), l.getTop());
		assertEquals("the list reaches the screen's foot", ((View) l.getParent()).getHeight(), l.getBottom());
		for (int id : others)
			assertFalse(name(root, id) + " of the other screen shown", root.findViewById(id).isShown());
	}

	static String name(View root, int id) {
		return root.getResources().getResourceEntryName(id);
	}

	/** The names of the shown views in this row that its adapter never looks up. */
	static String foreign(View v, List<Integer> own) {
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0)
			return "";
		if (v instanceof ViewGroup) {
			String s = "";
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += foreign(((ViewGroup) v).getChildAt(i), own);
			return s;
		}
		return v.getId() == View.NO_ID || own.contains(v.getId()) ? ""
				: v.getResources().getResourceEntryName(v.getId()) + " ";
	}
}
