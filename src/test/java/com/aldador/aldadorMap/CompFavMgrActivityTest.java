/*
 * Every test starts from the map screen. The hub test opens the company user hub's menu and
 * expects the SVIP dialog, with nothing started. The manager test goes through the sync menu in
 * order. Under the default automatic sync, manual sync is refused. The settings screen then
 * switches the mode to manual, which the engine stores as flag 1. After that, sync fails on the
 * company login, and loading fails because the user is logged out.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.choose;
import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.confirm;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The company cloud favourites: the hub's entry stays behind the SVIP check, and the manager's
 * load and sync settings are kept by the engine while no company server is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompFavMgrActivityTest {

	@Before
	public void mapScreen() {
		// Needed because the manager's Intent is built on AppUtils.mainActivity.
		Area09Steps.mapScreen();
	}

	@Test
	public void hubEntryNeedsSvip() {
		CompUserListTabActivity hub = CompUserListTabActivityTest.hub();
		CompUserListTabActivityTest.menu(hub, "企业云收藏夹管理");
		assertEquals("需要SVIP用户才能支持'企业云收藏夹管理'功能", dialogMessage());
		assertNull(Area09Steps.started(hub));
	}

	@Test
	public void manualSyncSettingIsKeptAndSyncNeedsLogin() {
		CompFavMgrActivity mgr = Area4Screens.start(CompFavMgrActivity.class, new Intent(AppUtils.mainActivity, CompFavMgrActivity.class));
		click(mgr.bottomBar.buttonShareC);
		choose("同步");
		// The default setting is automatic sync, so asking for a manual sync is turned down.
		assertEquals("您已设置成自动与企业云收藏夹同步数据，不需要手动同步", dialogMessage());
		confirm();
		click(mgr.bottomBar.buttonShareC);
		choose("设置");
		CompFavSetActivity set = Area09Steps.follow(mgr, CompFavSetActivity.class);
		// Row 1 is the sync mode row; clicking it opens the choice that pick answers.
		set.onItemClick(set.listView, null, 1, 1);
		Area09Steps.pick(set, "手动同步");
		assertEquals("手动同步", ((TreeNode) set.items.get(1)).value);
		click(set.views.rightButton);
		// The engine keeps manual sync as flag value 1.
		assertEquals(1, JNIOMapSrv.GetCompFavoriteSyncFlag());
		// Brings the manager back to the front after the settings screen closes, so its menu works
		// again.
		Area4Screens.onTop(mgr);
		click(mgr.bottomBar.buttonShareC);
		choose("同步");
		// With manual sync set, the mode check passes and the login check refuses instead.
		assertEquals("请先登录企业服务器后再执行此操作", dialogMessage());
		confirm();
		click(mgr.bottomBar.buttonShareA);
		assertEquals("企业云收藏夹加载失败，您已退出企业账号，需要重新登录才能加载！", dialogMessage());
	}
}
