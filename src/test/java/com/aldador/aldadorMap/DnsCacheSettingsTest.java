package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DNS cache mode, the user DNS list and its add screen, opened from the advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class DnsCacheSettingsTest {

	/** In the user mode an entry is added on the add screen, saved, and listed again. */
	@Test
	public void userEntryIsAddedAndSaved() {
		SelDnsCacheActivity sel = fromAdvanced(79, SelDnsCacheActivity.class);
		tap(sel.listView, 1);
		assertEquals(1, JNIOMapSrv.GetDnsCacheFlag());
		press(sel.listView, position(sel.items, sel.settingItemType));
		SetDnsCacheActivity set = next(sel, SetDnsCacheActivity.class);
		set.addButton.performClick();
		AddDnsCacheActivity add = next(set, AddDnsCacheActivity.class);
		tapCode(add.listView, add.items, add.typeHostName);
		input("tiles.example.org");
		tapCode(add.listView, add.items, add.typeIpAddress);
		input("10.0.2.7");
		add.okButton.performClick();
		back(set, add);
		set.saveButton.performClick();

		VcDnsCache[] user = JNIOMapSrv.GetDnsCacheUser();
		assertEquals(1, user.length);
		assertEquals("tiles.example.org", DataUtils.bytesToString(user[0].strHost));
		assertEquals((10 << 24) | (2 << 8) | 7, user[0].dwIP);
		SetDnsCacheActivity again = open(SetDnsCacheActivity.class);
		assertTrue(row(again.items, 12).title.contains("10.0.2.7"));
	}

	/** The add screen asks for the host name first, then for a valid address. */
	@Test
	public void addScreenChecksItsInput() {
		AddDnsCacheActivity add = open(AddDnsCacheActivity.class);
		tapCode(add.listView, add.items, add.typeIpAddress);
		input("10.0.2");
		add.okButton.performClick();
		assertEquals("域名不能为空", Area1Screens.notice(add));
		tapCode(add.listView, add.items, add.typeHostName);
		input("tiles.example.org");
		add.okButton.performClick();
		assertEquals("无效的IP地址", Area1Screens.notice(add));
		assertFalse(add.isFinishing());
	}

	/** The settings row shows only in the user mode. */
	@Test
	public void settingsRowFollowsTheMode() {
		SelDnsCacheActivity sel = fromAdvanced(79, SelDnsCacheActivity.class);
		tap(sel.listView, 2);
		assertEquals(2, JNIOMapSrv.GetDnsCacheFlag());
		assertEquals(3, sel.items.size());
	}
}
