package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/** The data management menu and the screens that delete, compact, repair or reset local data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LocalDataScreensTest {
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}


	/** The maintenance menu as the start-up mode choice opens it, with both data paths. */
	static ModeFixActivity maintenance(File cfg, File map) {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), ModeFixActivity.class);
		intent.putExtra("strCfgPath", cfg.getPath());
		intent.putExtra("strMapPath", map.getPath());
		return Robolectric.buildActivity(ModeFixActivity.class, intent).setup().get();
	}

	static void tapMaintenance(ModeFixActivity fix, String title) {
		for (Object o : fix.items) {
			TreeNode row = (TreeNode) o;
			if (title.equals(row.getTitle())) {
				fix.onItemAction(null, 0, null, row, null);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The menu's rows open their screens, the pattern rows with the pattern kind. */
	@Test
	public void menuRowsOpenTheirScreens() {
		DataManageActivity menu = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapRow(menu.listView, menu.items, "配置数据库整理");
		assertEquals(CfgDbCleanActivity.class.getName(), started(menu).intent.getComponent().getClassName());
		tapRow(menu.listView, menu.items, "对象转换插件管理");
		assertEquals(ObjConvPluginMgrActivity.class.getName(), started(menu).intent.getComponent().getClassName());
		tapRow(menu.listView, menu.items, "自定义图案管理(CAD)");
		ShadowActivity.IntentForResult r = started(menu);
		assertEquals(21112, r.requestCode);
		assertTrue(r.intent.getBooleanExtra("bCadPattern", false));
		menu.listView.performItemClick(null, 1, 1);
		assertNull(started(menu));
	}

	/**
	 * Sizes are shown per category; the chosen categories are deleted at once when the paths are
	 * given, the favourites' marks, the attachment library and the downloads' tile records too.
	 */
	@Test
	public void deletesTheChosenCategories() throws Exception {
		mainScreen();
		mark(EngineStore.ROOT_ID, "Camp", 39.9, 116.4, 50);
		Area14Steps.file("p6note.txt", "p6".getBytes());
		SignAttachMgrActivity library = Area14Steps.openLibrary();
		Area14Steps.addFile(library, "p6note.txt");
		assertEquals(1, library.items.size());
		TileMgrActivity tile = MapDownloadTest.tileScreen();
		assertTrue(MapDownloadTest.downloadTiles(tile, 10, 10).startsWith("下载完成：已下载[1/1]张图片"));
		File cfg = new File(oFun.getDefaultDir(null), "cfg");
		File map = new File(oFun.getDefaultDir(null), "maps");
		write(cfg, "ocfg.odb", "0123456789");
		write(new File(map, "cache"), "t1", "x".repeat(2048));
		ModeFixActivity fix = maintenance(cfg, map);
		tapMaintenance(fix, "数据初始化");
		DataDelActivity del = openStarted(fix, DataDelActivity.class);
		onTop(del);
		tapRow(del.listView, del.items, "临时缓冲数据 [2 KB]");
		assertTrue(((TreeNode) del.items.get(1)).selected);
		assertNotNull(findRow(del, "配置库 [10 B]"));
		tapRow(del.listView, del.items, "下载与导入的地图");
		tapRow(del.listView, del.items, "对象库(收藏夹)");
		tapRow(del.listView, del.items, "附件库");
		del.ui.rightButton.performClick();
		assertTrue(lastMessage(), lastMessage().startsWith("确定要删除[临时缓冲数据, 下载与导入的地图, 对象库(收藏夹), 附件库]数据吗？\n注意事项:\n删除的数据不可恢复"));
		confirm();
		assertFalse(new File(map, "cache").exists());
		assertTrue(new File(cfg, "ocfg.odb").exists());
		assertEquals("操作完成", lastMessage());
		confirm();
		assertTrue(del.isFinishing());
		java.util.List<String> rows = ObjItemMgrActivityTest.rows(MaintenanceModeTest.favourites(StartTest.restart()));
		assertFalse(rows.toString(), rows.contains("Camp"));
		assertEquals(0, Area14Steps.openLibrary().items.size());
		MapManagerActivity m = MapDownloadTest.mapManager();
		m.btnCompute.performClick();
		MapDownloadTest.managed(m);
		assertTrue(Area06Steps.dialogMessage(), Area06Steps.dialogMessage().startsWith("计算完毕, 图片:0张"));
	}

	static TreeNode findRow(DataDelActivity del, String title) {
		for (Object o : del.items) {
			if (title.equals(((TreeNode) o).getTitle())) {
				return (TreeNode) o;
			}
		}
		return null;
	}

	/** Without the paths the choice goes back as flags; with nothing chosen nothing happens. */
	@Test
	public void returnsTheFlagsToTheMainScreen() {
		DataDelActivity del = Robolectric.buildActivity(DataDelActivity.class).setup().get();
		onTop(del);
		del.ui.rightButton.performClick();
		assertEquals("您没有选择任何条目", notice(del));
		tapRow(del.listView, del.items, "配置库");
		tapRow(del.listView, del.items, "附件库");
		del.ui.rightButton.performClick();
		assertTrue(lastMessage().contains("您需要重新启动程序"));
		confirm();
		assertEquals(JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB | JNIODef.DEL_ALL_DATA_FLAG_ATTA_LIB,
				shadowOf(del).getResultIntent().getIntExtra("iDelFlag", 0));
	}

	/** Compacting shows the database size, runs on its own, reports the result and then asks for a restart. */
	@Test
	public void compactsTheConfigDatabase() throws Exception {
		write(new File(JNIOMapSrv.GetCfgPath()), "ocfg.odb", "x".repeat(3072));
		DataManageActivity menu = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapRow(menu.listView, menu.items, "配置数据库整理");
		CfgDbCleanActivity clean = openStarted(menu, CfgDbCleanActivity.class);
		assertEquals("配置数据库大小: 3 KB", ((TreeNode) clean.items.get(0)).getTitle());
		clean.titleBar.rightButton.performClick();
		assertTrue(clean.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle(() -> clean.state == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(lastMessage().startsWith("整理完毕, 整理后大小: 3 KB, 节省磁盘空间: 0 B"));
		confirm();
		assertEquals(20011, shadowOf(clean).getResultCode());
	}

	/** A folder deleted in the repair screen stays deleted only when saved; the root cannot go. */
	@Test
	public void repairDeletesFoldersOnlyWhenSaved() {
		mainScreen();
		int trip = folder(EngineStore.ROOT_ID, "Trip");
		File cfg = new File(JNIOMapSrv.GetCfgPath());
		ModeFixActivity fix = maintenance(cfg, cfg);
		tapMaintenance(fix, "收藏夹维护");
		Intent intent = started(fix).intent;

		ActivityController<MapFavFixActivity> c = Robolectric.buildActivity(MapFavFixActivity.class, intent).setup();
		MapFavFixActivity repair = c.get();
		onTop(repair);
		repair.bottomBar.leftButton.performClick();
		assertEquals("不能删除收藏夹根结点", notice(repair));
		tapRow(repair.listView, repair.nodes, "Trip");
		repair.bottomBar.leftButton.performClick();
		assertNull(findNode(repair, "Trip"));
		repair.bottomBar.rightButton.performClick();
		c.destroy();
		assertNotNull(child(EngineStore.ROOT_ID, "Trip"));

		c = Robolectric.buildActivity(MapFavFixActivity.class, intent).setup();
		repair = c.get();
		tapRow(repair.listView, repair.nodes, "Trip");
		repair.bottomBar.leftButton.performClick();
		repair.bottomBar.centerButton.performClick();
		assertTrue(shadowOf(repair).getResultIntent().getBooleanExtra("bClose", false));
		c.destroy();
		assertNull(EngineStore.get(trip));
	}

	static TreeNode findNode(MapFavFixActivity repair, String title) {
		for (Object o : repair.nodes) {
			if (title.equals(((TreeNode) o).getTitle())) {
				return (TreeNode) o;
			}
		}
		return null;
	}

	/** Clearing the favourites asks first and empties them; nothing chosen is no change. */
	@Test
	public void initialisationClearsTheFavourites() {
		mainScreen();
		folder(EngineStore.ROOT_ID, "Trip");
		DataInitActivity init = Robolectric.buildActivity(DataInitActivity.class).setup().get();
		onTop(init);
		init.confirmButton.performClick();
		assertEquals("没有任何修改", notice(init));

		tapRow(init.listView, init.items, "清空收藏夹");
		init.confirmButton.performClick();
		assertTrue(lastMessage().contains("1. 清空收藏夹"));
		confirm();
		assertTrue(EngineStore.get(EngineStore.ROOT_ID).children.isEmpty());
		assertTrue(init.isFinishing());
	}
}
