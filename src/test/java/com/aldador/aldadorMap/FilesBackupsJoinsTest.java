package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ImportExportEngineTest.marks;
import static com.aldador.aldadorMap.ImportExportEngineTest.photo;
import static com.aldador.aldadorMap.ImportExportEngineTest.photoOptions;
import static com.aldador.aldadorMap.ImportExportEngineTest.pickPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.TimeZone;

/**
 * Files, photos, backups and map animations as a user meets them: marks from photos, backups
 * and their import, object files and the animation playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FilesBackupsJoinsTest {
	static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void zoneBack() {
		TimeZone.setDefault(ZONE);
		Area05Steps.noMainScreen();
	}

	/** A photo's GPS position is real (WGS84) degrees, so its mark is saved as real coordinates. */
	@Test
	public void photoMarkKeepsItsRealPosition() throws Exception {
		PicGeneMarkOptActivity opt = photoOptions();
		pickPhotos(opt, photo(opt.getCacheDir(), "gps.jpg", "31/1,13/1,4944/100", "2024:05:01 10:00:00"));
		VcMapSign s = (VcMapSign) marks().get(0).data;
		assertEquals(1, s.bRealLl);
		assertEquals(31.2304, s.mp.lat, 1e-5);
	}

	/** The same photo picked again makes a second mark holding the photo already in the library. */
	@Test
	public void samePhotoPickedAgainMakesAMark() throws Exception {
		PicGeneMarkOptActivity opt = photoOptions();
		File f = photo(opt.getCacheDir(), "gps.jpg", "39/1,54/1,0/1", "2024:05:01 10:00:00");
		pickPhotos(opt, f);
		Area4Screens.confirm();
		opt = photoOptions();
		pickPhotos(opt, f);
		assertTrue(Area4Screens.dialogMessage(), Area4Screens.dialogMessage().endsWith("完成(1/1)"));
		assertEquals(2, marks().size());
		assertEquals(1, EngineAtta.count());
		assertEquals(EngineFolders.attachments(marks().get(0)), EngineFolders.attachments(marks().get(1)));
	}

	/** The shooting time in a photo is the camera's local time: on a UTC+8 device 09:15:30 is 01:15:30 UTC. */
	@Test
	public void shootingTimeIsTheDevicesLocalTime() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		PicGeneMarkOptActivity opt = photoOptions();
		Area4Screens.click(opt.checkUseShootTime);
		pickPhotos(opt, photo(opt.getCacheDir(), "gps.jpg", "39/1,54/1,0/1", "2024:05:01 09:15:30"));
		assertEquals(1714526130, ((VcMapSign) marks().get(0).data).tmCreate);
	}

	/** 备份收藏夹 writes a backup that 导入备份 then lists. */
	@Test
	public void backupIsListedForImport() {
		Area05Steps.noMainScreen();
		Area05Steps.mainScreen();
		Area05Steps.mark(EngineStore.ROOT_ID, "Camp", 39.9, 116.4, 50);
		BackupAndRecoveryActivity menu = BackupAndRecoveryActivityTest.open();
		Area05Steps.tapRow(menu.listView, menu.items, "备份收藏夹");
		Area05Steps.confirm();
		assertTrue(Area05Steps.lastMessage(), Area05Steps.lastMessage().startsWith("备份成功"));
		Area05Steps.tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = Area05Steps.openStarted(menu, ImportBackupActivity.class);
		assertTrue(((TreeNode) list.items.get(list.items.size() - 1)).getTitle().startsWith("文件名: favorite_"));
	}

	/** Maintenance mode's 备份收藏夹 copies the favourites into sys_backup; pressed again, it finds that backup. */
	@Test
	public void maintenanceBacksUpTheFavourites() throws Exception {
		aldadorMapActivity map = Area05Steps.mainScreen();
		Area05Steps.mark(EngineStore.ROOT_ID, "Camp", 39.9, 116.4, 50);
		File data = new File(map.basePath, "data");
		ModeFixActivity fix = LocalDataScreensTest.maintenance(data, new File(map.basePath, "map"));
		LocalDataScreensTest.tapMaintenance(fix, "收藏夹备份与恢复");
		BackupAndRecoveryActivity menu = Area05Steps.openStarted(fix, BackupAndRecoveryActivity.class);
		Area05Steps.tapRow(menu.listView, menu.items, "备份收藏夹");
		Area05Steps.confirm();
		String msg = Area05Steps.lastMessage();
		assertTrue(msg, msg.startsWith("备份成功[sys_backup/"));
		assertTrue(Area05Steps.read(new File(data, msg.substring(5, msg.length() - 1))).contains("<name>Camp</name>"));
		Area05Steps.tapRow(menu.listView, menu.items, "备份收藏夹");
		Area05Steps.confirm();
		assertTrue(Area05Steps.lastMessage(), Area05Steps.lastMessage().startsWith("检测到相同的已备份的文件[" + msg.substring(5, msg.length() - 1)));
	}

	/** The main screen, once loaded, closed; then two starts that fail, and the third start's mode screen. */
	static ModeSltActivity modeScreenAfterTwoFailedStarts(aldadorMapActivity map) throws InterruptedException {
		MainScreenStateTest.awaitLoaded(map);
		StartTest.screen.pause().stop().destroy();
		return MainScreenStartsTest.modeScreenAfterTwoFailedStarts();
	}

	/** A system backup restored in maintenance mode holds the favourites after the normal start that follows. */
	@Test
	public void maintenanceRestoreIsReadAtTheNextStart() throws Exception {
		aldadorMapActivity map = Area05Steps.mainScreen();
		Area05Steps.mark(EngineStore.ROOT_ID, "Old", 30, 110, 0);
		Area05Steps.write(new File(map.basePath, "data/sys_backup"), "20240501_oobj.odb", KmlExportActivityTest.KML);
		ModeSltActivity mode = modeScreenAfterTwoFailedStarts(map);
		ModeSelectTest.press(mode.listView, 2);
		ModeFixActivity fix = Area05Steps.openStarted(mode, ModeFixActivity.class);
		LocalDataScreensTest.tapMaintenance(fix, "收藏夹备份与恢复");
		BackupAndRecoveryActivity menu = Area05Steps.openStarted(fix, BackupAndRecoveryActivity.class);
		Area05Steps.tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = Area05Steps.openStarted(menu, ImportBackupActivity.class);
		Area05Steps.tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		Area05Steps.confirm();
		assertEquals("操作成功", Area05Steps.lastMessage());
		ModeSelectTest.press(mode.listView, 1);
		Area05Steps.deliver(StartTest.screen.get(), mode);
		StartTest.runMapService(StartTest.screen.get());
		assertNotNull(Area05Steps.child(EngineStore.ROOT_ID, "Trip"));
		assertNull(Area05Steps.child(EngineStore.ROOT_ID, "Old"));
	}

	/** An ovjsn file this app exported is imported again: its folder and marks come back for review. */
	@Test
	public void exportedOvjsnIsImported() throws Exception {
		MapObjExportOptNewActivity opt = ImportExportEngineTest.exportOptions();
		opt.fileTypeBtn.performClick();
		Area05Steps.choose(1);
		opt.saveBtn.performClick();
		Area05Steps.saveAs(null);
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		Area05Steps.later();
		kml.importFileButton.performClick();
		FileSelectActivity pick = Area05Steps.openStarted(kml, FileSelectActivity.class);
		Area05Steps.pickRow(pick, "export");
		Area05Steps.pickRow(pick, "Trip.ovjsn");
		Area05Steps.deliver(kml, pick);
		EngineStore.Obj root = ImportExportEngineTest.reviewed(kml);
		EngineStore.Obj trip = Area05Steps.child(root.id, "Trip");
		assertNotNull(Area05Steps.child(trip.id, "Camp"));
		VcMapSign peak = (VcMapSign) Area05Steps.child(root.id, "Peak").data;
		assertEquals(40.0, peak.mp.lat, 1e-9);
		assertEquals(1200, peak.iAltitude);

		Area05Steps.pickFile(kml, Area05Steps.write(ImportExportEngineTest.dir(), "bad.ovjsn", "{"));
		Area05Steps.parsed(kml);
		assertEquals("读取文件失败", Area05Steps.lastMessage());
	}

	/** A broken object file is refused with 读取文件失败. */
	@Test
	public void brokenOvobjSaysItCannotBeRead() throws Exception {
		Area05Steps.mainScreen();
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		Area05Steps.pickFile(kml, Area05Steps.write(ImportExportEngineTest.dir(), "bad.ovobj", "broken"));
		assertEquals("读取文件失败", Area05Steps.notice(kml));
	}

	/** A new animation made in the favourites browser, with one move command typed as starting and jumping at these ms. */
	static MapScriptSetActivity newAnimation(String start, String jump) {
		Area4Screens.newRun();
		ObjItemMgrActivity mgr = ObjItemMgrActivityTest.openBrowser();
		ObjItemMgrActivityTest.menu(mgr, "创建地图动画");
		MapScriptSetActivity script = Area4Screens.open(mgr, MapScriptSetActivity.class, new org.robolectric.shadows.ShadowActivity.IntentForResult[1]);
		Area4Screens.click(script.cmdOpButton);
		Area4Screens.choose("插入指令");
		MapScriptCmdActivity c = Area06Steps.next(script, MapScriptCmdActivity.class);
		c.firstInput.setText("121.5");
		c.latEdit.setText("31.25");
		c.startMsecEdit.setText(start);
		c.jumpMsecEdit.setText(jump);
		c.cmdLabel.performClick();
		Area06Steps.back(script, c);
		return script;
	}

	/** A command row shows the start, duration and end typed for it. */
	@Test
	public void commandRowShowsItsTimes() {
		MapScriptSetActivity script = newAnimation("2000", "3000");
		String row = ((TreeNode) script.cmdItems.get(0)).getTitle();
		assertTrue(row, row.contains("起始时间: 2000 ms\n持续时间: 3000 ms\n终止时间: 5000 ms"));
	}

	/** Lets the animation run for ms on the device's clock, then waits for the main screen's timer's next tenth tick. */
	static void playFor(long ms) throws InterruptedException {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		aldadorMapActivity map = AppUtils.mainActivity;
		int tenth = (map.timerTicks / 10 + 1) * 10;
		for (int i = 0; i < 200 && map.timerTicks <= tenth; i++) {
			Thread.sleep(50);
		}
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A new animation of one command (0 to 5000 ms), named tour and run: the playback panel it plays in. */
	static PlaybackPanel playTour() {
		MapScriptSetActivity script = newAnimation("0", "5000");
		script.nameEdit.setText("tour");
		script.runButton.performClick();
		return AppUtils.mainActivity.playbackPanel;
	}

	/** While an animation plays, the playback panel shows how far it is and what is left. */
	@Test
	public void playbackShowsItsProgress() throws Exception {
		PlaybackPanel panel = playTour();
		playFor(2000);
		assertEquals("2000 ms    00:03", panel.timeText.getText().toString());
		assertEquals(4000, panel.progressBar.getProgress());
	}

	/** 暂停 stops the animation's clock and offers 开始, which runs it on. */
	@Test
	public void pauseHoldsThePlayback() throws Exception {
		PlaybackPanel panel = playTour();
		playFor(1000);
		panel.pauseButton.performClick();
		assertEquals("开始", panel.pauseButton.getText().toString());
		playFor(500);
		long held = playedMs(panel);
		assertTrue(String.valueOf(held), held >= 1000);
		playFor(2000);
		assertEquals(held, playedMs(panel));
		panel.pauseButton.performClick();
		assertEquals("暂停", panel.pauseButton.getText().toString());
		playFor(1000);
		// the clock runs on from where it was held, the paused time not counted (it waits on the real clock)
		assertTrue(panel.timeText.getText().toString(), playedMs(panel) >= held + 1000 && playedMs(panel) < held + 2000);
	}

	static long playedMs(PlaybackPanel panel) {
		return Long.parseLong(panel.timeText.getText().toString().split(" ")[0]);
	}
}
