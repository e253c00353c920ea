package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP proxy switch, its settings and the list of maps that use it. */
@RunWith(RobolectricTestRunner.class)
public class HttpProxySettingsTest {

	/** Turning the proxy on opens its settings; the address and port entered are stored on OK. */
	@Test
	public void proxyIsTurnedOnAndConfigured() {
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.httpProxyItemId);
		SelHttpProxyActivity sel = next(a, SelHttpProxyActivity.class);
		tap(sel.listView, 1);
		SetHttpProxyActivity set = next(sel, SetHttpProxyActivity.class);
		tapCode(set.listView, set.items, set.proxyIpItemId);
		input("192.168.1.9");
		tapCode(set.listView, set.items, set.proxyPortItemId);
		input("8080");
		set.okButton.performClick();

		VcHttpAgent agent = new VcHttpAgent();
		assertTrue(JNIOMapSrv.GetHttpAgent(agent));
		assertEquals(3, agent.iAgentFlag);
		assertEquals("192.168.1.9", DataUtils.bytesToString(agent.strIP));
		assertEquals(8080, agent.wPort);
		a.buildSettingItems();
		assertEquals(1, row(a.items, a.httpProxyItemId).valueIndex);
	}

	/** OK needs an address and a port. */
	@Test
	public void addressAndPortAreRequired() {
		SetHttpProxyActivity set = open(SetHttpProxyActivity.class);
		set.okButton.performClick();
		assertEquals("IP地址不能为空", Area1Screens.notice(set));
		tapCode(set.listView, set.items, set.proxyIpItemId);
		input("192.168.1.9");
		set.okButton.performClick();
		assertEquals("服务端口号无效", Area1Screens.notice(set));
		assertFalse(JNIOMapSrv.GetHttpAgent(null));
	}

	/** For map downloads only, the proxied maps are edited on the map list and come back to the settings. */
	@Test
	public void mapListIsEditedAndReturned() {
		JNIOMapSrv.SetHttpAgent(1, DataUtils.utf8Bytes("10.1.1.1"), (short) 3128, 0, null, null, new int[] {5, 7, 9}, 3);
		SetHttpProxyActivity set = open(SetHttpProxyActivity.class);
		assertEquals(1, row(set.items, set.mapTypeItemId).valueIndex);
		tapCode(set.listView, set.items, set.mapTypeItemId);
		SelHttpMapListActivity maps = next(set, SelHttpMapListActivity.class);
		assertTrue(row(maps.items, maps.specifiedMapType).selected);
		press(maps.listView, position(maps.items, maps.settingsType));
		SetHttpMapListActivity list = next(maps, SetHttpMapListActivity.class);
		assertEquals(3, list.listItems.size());
		tap(list.listView, 1);
		list.buttonBar.buttonShareC.performClick();
		list.okButton.performClick();
		assertArrayEquals(new int[] {5, 9}, shadowOf(list).getResultIntent().getIntArrayExtra("mapList"));
		back(maps, list);
		maps.confirmButton.performClick();
		back(set, maps);
		set.okButton.performClick();

		VcHttpAgent agent = new VcHttpAgent();
		JNIOMapSrv.GetHttpAgent(agent);
		assertArrayEquals(new int[] {5, 9}, agent.iHttpMap);
		assertEquals(2, agent.nHttpMap);
	}

	/** Maps are added on the map picker; with none chosen it asks for one. */
	@Test
	public void mapPickerNeedsAChoice() {
		SetHttpMapListActivity list = open(SetHttpMapListActivity.class);
		list.buttonBar.buttonBack.performClick();
		MapListSelActivity pick = next(list, MapListSelActivity.class);
		assertEquals(list.requestCode, requestCode(pick));
		pick.okButton.performClick();
		assertEquals("请至少选择一个条目", Area1Screens.notice(pick));
		assertFalse(pick.isFinishing());
	}
}
