package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Favourites backup and restore: the backup menu, the auto-backup mode and folder, and the backup list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BackupAndRecoveryActivityTest {
	aldadorMapActivity map;

	@After
	public void forgetMainScreen() {
		noMainScreen();
	}


	@Before
	public void favourites() {
		noMainScreen();
		map = mainScreen();
		mark(folder(EngineStore.ROOT_ID, "Trip"), "Camp", 39.9, 116.4, 50);
	}

	/** The menu as the favourites manager opens it (no extras). */
	static BackupAndRecoveryActivity open() {
		return Robolectric.buildActivity(BackupAndRecoveryActivity.class).setup().get();
	}

	/** Backing up writes the whole favourites to a file in the auto-backup folder and names it. */
	@Test
	public void backsUpTheFavourites() throws Exception {
		BackupAndRecoveryActivity menu = open();
		tapRow(menu.listView, menu.items, "备份收藏夹");
		confirm();
		String msg = lastMessage();
		assertTrue(msg.startsWith("备份成功\n"));
		File file = new File(msg.substring(msg.indexOf('\n') + 1));
		assertEquals(new File(JNIOMapSrv.GetCfgPath(), "auto_backup"), file.getParentFile());
		assertTrue(read(file).contains("<name>Camp</name>"));
	}

	/** A backup in the auto-backup folder is listed; picking it goes back to the favourites manager to import. */
	@Test
	public void restoresABackupFromTheList() throws Exception {
		File backup = new File(JNIOMapSrv.GetCfgPath() + "/auto_backup/fav.ovobj");
		assertTrue(JNIOMapSrv.DoBakAllFavorite(backup.getPath(), true, true, true) > 0);
		JNIOMapSrv.DbCleanAllObj();

		BackupAndRecoveryActivity menu = open();
		tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = openStarted(menu, ImportBackupActivity.class);
		tapRow(list.listView, list.items, "文件名: fav.ovobj");
		assertEquals(backup.getPath(), shadowOf(list).getResultIntent().getStringExtra("strFilePath"));
		deliver(menu, list);
		Intent back = shadowOf(menu).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());

		Intent importing = new Intent(menu, KmlExportActivity.class).putExtras(back);
		KmlExportActivity kml = Robolectric.buildActivity(KmlExportActivity.class, importing).setup().get();
		parsed(kml);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, lastStarted(kml, MapObjImportActivity.class)).setup().get();
		assertNotNull(child(EngineImpex.root(imp.objItemHandle).id, "Trip"));
	}

	/** Without backups the list says so. */
	@Test
	public void emptyBackupListSaysSo() {
		BackupAndRecoveryActivity menu = open();
		onTop(menu);
		tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = openStarted(menu, ImportBackupActivity.class);
		assertTrue(list.items.isEmpty());
		assertEquals("未找到备份数据文件", notice(list));
	}

	/** Automatic backup beyond "off" is a VIP setting: an unpaid user's tap is refused and the mode stays. */
	@Test
	public void autoBackupModesNeedVip() {
		BackupAndRecoveryActivity menu = open();
		tapRow(menu.listView, menu.items, "自动备份收藏夹");
		SelAutoBakFavActivity modes = openStarted(menu, SelAutoBakFavActivity.class);
		assertEquals(5, modes.items.size());
		modes.listView.performItemClick(null, 1, 1);
		assertTrue(lastMessage().contains("自动备份收藏夹"));
		assertEquals(0, JNIOMapSrv.GetAutoBackupFavCfg());
		assertEquals(5, modes.items.size());
	}

	/** With a mode set, a custom backup folder is picked, checked and stored. */
	@Test
	public void customBackupFolderIsCheckedAndStored() {
		JNIOMapSrv.SetAutoBackupFavCfg(1);
		File folder = new File(oFun.getDefaultDir(null), "bak");
		folder.mkdirs();
		SelAutoBakFavActivity modes = Robolectric.buildActivity(SelAutoBakFavActivity.class).setup().get();
		tapRow(modes.listView, modes.items, "备份路径");
		BakPathSetActivity path = openStarted(modes, BakPathSetActivity.class);

		path.listView.performItemClick(null, 0, 0);
		SingleCheckActivity mode = openStarted(path, SingleCheckActivity.class);
		mode.listView.performItemClick(null, 1, 1);
		deliver(path, mode);
		assertTrue(((TreeNode) path.items.get(1)).visible);
		path.confirmButton.performClick();
		assertEquals("请设置路径值", lastMessage());

		path.listView.performItemClick(null, 1, 1);
		FileSelectActivity pick = openStarted(path, FileSelectActivity.class);
		pickRow(pick, "bak");
		settle(() -> pick.listLoaded);
		pick.btnRefresh.performClick();
		deliver(path, pick);
		assertEquals(folder.getPath(), ((TreeNode) path.items.get(1)).value);
		path.confirmButton.performClick();
		assertTrue(path.isFinishing());
		byte[] buf = new byte[1024];
		assertEquals(1, JNIOMapSrv.GetAutoBackupFavDir(buf));
		assertEquals(folder.getPath(), DataUtils.bytesToString(buf));
	}

	/** The shown text that starts with prefix, below v, or null. */
	static View shown(View v, String prefix) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(prefix)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), prefix);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static void tapText(View in, String prefix) {
		View v = shown(in, prefix);
		assertNotNull("no " + prefix, v);
		FingerReachTest.tap(v);
	}

	/** From the map by finger: 收藏夹 > 菜单 > 备份与恢复. */
	BackupAndRecoveryActivity openByFinger() {
		FingerReachTest.tap(map.findViewById(R.id.favoriteImage));
		ObjItemMgrActivity mgr = Area4Screens.follow(map, ObjItemMgrActivity.class);
		FingerReachTest.tap(mgr.menuButton);
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "备份与恢复");
		return openStarted(mgr, BackupAndRecoveryActivity.class);
	}

	/**
	 * Restoring a system backup over changed favourites offers 先备份后恢复: the favourites are backed
	 * up, then restored; leaving the app with Home then shows no backup dialog.
	 */
	@Test
	public void backsUpBeforeRestoring() throws Exception {
		mark(EngineStore.ROOT_ID, "Old", 30, 110, 0);
		write(new File(JNIOMapSrv.GetCfgPath(), "sys_backup"), "20240501_oobj.odb", KmlExportActivityTest.KML);
		BackupAndRecoveryActivity menu = openByFinger();
		tapText(menu.listView, "导入备份");
		ImportBackupActivity list = openStarted(menu, ImportBackupActivity.class);
		tapText(list.listView, "文件名: 20240501_oobj.odb");
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "先备份后恢复");
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive));
		File[] baks = new File(JNIOMapSrv.GetCfgPath(), "auto_backup").listFiles();
		assertEquals(1, baks.length);
		assertTrue(read(baks[0]).contains("<name>Old</name>"));
		assertNull(child(EngineStore.ROOT_ID, "Old"));
		assertNotNull(child(EngineStore.ROOT_ID, "Trip"));

		// Home: the app goes to the background and the map stops
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(map.getPackageName(), 0, null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(map.getSystemService(ActivityManager.class)).setProcesses(java.util.List.of(app));
		StartTest.screen.pause().stop();
		assertNull(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "触发["));
	}

	/**
	 * With a mode chosen, Back on the map offers 备份并退出: a backup that fails says so and its 关闭
	 * leaves the app open; one that is written says where, and its 关闭 quits.
	 */
	@Test
	@Config(shadows = DesignBarPlaceTest.Vip.class)
	public void backUpAndQuitLeavesABackup() throws Exception {
		BackupAndRecoveryActivity menu = openByFinger();
		tapText(menu.listView, "自动备份收藏夹");
		SelAutoBakFavActivity modes = openStarted(menu, SelAutoBakFavActivity.class);
		tapText(modes.listView, "每次退出时");
		MainScreenStateTest.awaitLoaded(map);
		map.skipProgramQuit = true;
		File dir = new File(JNIOMapSrv.GetCfgPath(), "auto_backup");
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile());
		View result = backUpAndQuit();
		assertNotNull(shown(result, "触发[每次退出时]自动备份设置\n失败[写入文件失败]"));
		tapText(result, "关闭");
		later();
		assertFalse(map.isFinishing());

		assertTrue(dir.delete());
		result = backUpAndQuit();
		File[] baks = dir.listFiles();
		assertEquals(1, baks.length);
		assertTrue(read(baks[0]).contains("<name>Camp</name>"));
		assertNotNull(shown(result, "触发[每次退出时]自动备份设置\n已将当前收藏夹备份至文件"));
		tapText(result, "关闭");
		later();
		assertTrue(map.isFinishing());
	}

	/** Back on the map, then 备份并退出: the backup's result. */
	View backUpAndQuit() {
		map.getOnBackPressedDispatcher().onBackPressed();
		later();
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "备份并退出");
		later();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}
}
