package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Maintenance mode's backups and restores as normal mode meets them after the mode choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MaintenanceModeTest {
	@Before
	@After
	public void newRun() {
		Area05Steps.noMainScreen();
		Area4Screens.newRun();
	}

	/** The favourites browser opened from the main screen. */
	static ObjItemMgrActivity favourites(aldadorMapActivity map) {
		Area4Screens.click(map.findViewById(R.id.favoriteImage));
		return Area4Screens.follow(map, ObjItemMgrActivity.class);
	}

	/** The favourites browser's 备份与恢复. */
	static BackupAndRecoveryActivity backupMenu(aldadorMapActivity map) {
		ObjItemMgrActivity mgr = favourites(map);
		ObjItemMgrActivityTest.menu(mgr, "备份与恢复");
		return Area05Steps.openStarted(mgr, BackupAndRecoveryActivity.class);
	}

	/** Whether a menu's 导入备份 lists the file of this name. */
	static boolean listed(BackupAndRecoveryActivity menu, String name) {
		Area05Steps.tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = Area05Steps.openStarted(menu, ImportBackupActivity.class);
		for (Object row : list.items) {
			if (((TreeNode) row).getTitle().startsWith("文件名: " + name + "\n")) {
				return true;
			}
		}
		return false;
	}

	/** The maintenance menu's 收藏夹备份与恢复, reached through the mode screen after two failed starts. */
	static BackupAndRecoveryActivity maintenanceMenu(ModeSltActivity mode) {
		ModeSelectTest.press(mode.listView, 2);
		ModeFixActivity fix = Area05Steps.openStarted(mode, ModeFixActivity.class);
		LocalDataScreensTest.tapMaintenance(fix, "收藏夹备份与恢复");
		return Area05Steps.openStarted(fix, BackupAndRecoveryActivity.class);
	}

	/** 正常模式 on the mode screen: the main screen goes on and starts the engine. */
	static aldadorMapActivity normalMode(ModeSltActivity mode) {
		ModeSelectTest.press(mode.listView, 1);
		Area05Steps.deliver(StartTest.screen.get(), mode);
		StartTest.runMapService(StartTest.screen.get());
		return StartTest.screen.get();
	}

	/** A backup made by maintenance mode's 备份收藏夹 is listed by its 导入备份, and by normal mode's after 正常模式. */
	@Test
	public void bothModesListTheSameBackups() throws Exception {
		aldadorMapActivity map = Area05Steps.mainScreen();
		Area05Steps.mark(EngineStore.ROOT_ID, "Camp", 39.9, 116.4, 50);
		ModeSltActivity mode = FilesBackupsJoinsTest.modeScreenAfterTwoFailedStarts(map);
		BackupAndRecoveryActivity menu = maintenanceMenu(mode);
		Area05Steps.tapRow(menu.listView, menu.items, "备份收藏夹");
		Area05Steps.confirm();
		String msg = Area05Steps.lastMessage();
		assertTrue(msg, msg.startsWith("备份成功[sys_backup/"));
		String name = msg.substring(msg.indexOf('/') + 1, msg.length() - 1);
		assertTrue(listed(menu, name));

		assertTrue(listed(backupMenu(normalMode(mode)), name));
	}

	/** After a maintenance restore, a mark deleted and a folder added in normal mode stay so at the next start. */
	@Test
	public void changesAfterARestoreStay() throws Exception {
		aldadorMapActivity map = Area05Steps.mainScreen();
		Area05Steps.write(new File(map.basePath, "data/sys_backup"), "20240501_oobj.odb", KmlExportActivityTest.KML);
		ModeSltActivity mode = FilesBackupsJoinsTest.modeScreenAfterTwoFailedStarts(map);
		BackupAndRecoveryActivity menu = maintenanceMenu(mode);
		Area05Steps.tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = Area05Steps.openStarted(menu, ImportBackupActivity.class);
		Area05Steps.tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		Area05Steps.confirm();
		assertEquals("操作成功", Area05Steps.lastMessage());

		ObjItemMgrActivity mgr = favourites(normalMode(mode));
		ObjItemMgrActivityTest.menu(mgr, "新建文件夹");
		MapGroupSetActivityTest.enter("New");
		ObjItemMgrActivityTest.menu(mgr, "编辑");
		ObjItemMgrActivityTest.tapRow(mgr, "Peak");
		Area4Screens.click(mgr.deleteButton);
		Area4Screens.confirm();
		assertNull(Area05Steps.child(EngineStore.ROOT_ID, "Peak"));

		// The next start, in a new process, after this one has loaded.
		MainScreenStateTest.awaitLoaded(StartTest.screen.get());
		StartTest.screen.pause().stop().destroy();
		oFun.omapSrvInited = false;
		StartTest.start();
		assertNull(Area05Steps.child(EngineStore.ROOT_ID, "Peak"));
		assertNotNull(Area05Steps.child(EngineStore.ROOT_ID, "New"));
		assertNotNull(Area05Steps.child(EngineStore.ROOT_ID, "Trip"));
	}
}
