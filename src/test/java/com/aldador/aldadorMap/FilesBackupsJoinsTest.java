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
}
