package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The import and export jobs the engine stand-in serves beyond KML: ovjsn export, GPX, TXT and OSM
 * import, marks from photo locations, the local configuration file, restoring a system backup in
 * maintenance mode and the custom map file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ImportExportEngineTest {
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	static File dir() {
		return new File(oFun.getDefaultDir(null));
	}

	/** The export options for a folder with a mark and a mark in the root, as the export list opens them. */
	static MapObjExportOptNewActivity exportOptions() {
		mainScreen();
		int trip = folder(EngineStore.ROOT_ID, "Trip");
		mark(trip, "Camp", 39.9, 116.4, 50);
		int peak = mark(EngineStore.ROOT_ID, "Peak", 40.0, 116.5, 1200);
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), MapObjExportActivity.class);
		intent.putExtra("idList", new int[] {trip, peak});
		MapObjExportActivity list = Robolectric.buildActivity(MapObjExportActivity.class, intent).setup().get();
		list.okButton.performClick();
		return openStarted(list, MapObjExportOptNewActivity.class);
	}

	/** The chosen objects are written as the stand-in's ovjsn JSON; a VIP format is refused to a user without VIP. */
	@Test
	public void exportsOvjsnAndRefusesVipFormats() throws Exception {
		MapObjExportOptNewActivity opt = exportOptions();
		opt.fileTypeBtn.performClick();
		choose(1);
		assertEquals(AppConst.FILE_INT_TYPE_OVJSN, MapObjExportOptNewActivity.exportTypes[opt.typeIndex]);
		opt.saveBtn.performClick();
		saveAs(null);
		assertTrue(lastMessage(), lastMessage().startsWith("导出"));
		JSONObject doc = new JSONObject(read(new File(oFun.getDefaultSavePath(""), "Trip.ovjsn")));
		JSONObject trip = doc.getJSONArray("objects").getJSONObject(0);
		assertEquals("folder", trip.getString("type"));
		JSONObject camp = trip.getJSONArray("objects").getJSONObject(0);
		assertEquals("Camp", camp.getString("name"));
		assertEquals(116.4, camp.getDouble("lng"), 1e-9);
		assertEquals(50, camp.getInt("alt"));
		assertEquals("Peak", doc.getJSONArray("objects").getJSONObject(1).getString("name"));

		opt.fileTypeBtn.performClick();
		choose(5);
		assertEquals(AppConst.FILE_INT_TYPE_DJI_KMZ, MapObjExportOptNewActivity.exportTypes[opt.typeIndex]);
		opt.saveBtn.performClick();
		assertTrue(lastMessage(), lastMessage().contains("只有VIP用户才支持"));
		assertFalse(new File(oFun.getDefaultSavePath(""), "Trip.kmz").exists());
	}

	/** The parse result of a file picked on the import screen, as its review screen shows it. */
	static EngineStore.Obj reviewed(KmlExportActivity kml) {
		parsed(kml);
		Intent review = lastStarted(kml, MapObjImportActivity.class);
		assertNotNull(lastMessage(), review);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, review).setup().get();
		return EngineImpex.root(imp.objItemHandle);
	}

	static final String GPX = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
			+ "<wpt lat=\"39.9\" lon=\"116.4\"><ele>50</ele><time>2024-05-01T10:00:00Z</time><name>Camp</name><desc>tent</desc></wpt>\n"
			+ "<trk><name>Walk</name><trkseg><trkpt lat=\"39.9\" lon=\"116.4\"><time>2024-05-01T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"39.91\" lon=\"116.41\"><ele>60</ele><time>2024-05-01T10:30:00Z</time></trkpt></trkseg></trk>\n</gpx>\n";

	/** A GPX file's waypoint becomes a mark and its track points a track, times moved by the hours picked. */
	@Test
	public void importsGpxWaypointsAndTracks() throws Exception {
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		pickFile(kml, write(dir(), "walk.gpx", GPX));
		choose(1);
		EngineStore.Obj root = reviewed(kml);
		VcMapSign camp = (VcMapSign) EngineStore.get(root.children.get(0)).data;
		assertEquals("Camp", EngineStore.text(camp.strName));
		assertEquals("tent", EngineStore.text(camp.pstrComment));
		assertEquals(39.9, camp.mp.lat, 1e-9);
		assertEquals(50, camp.iAltitude);
		assertEquals(1714557600 - 8 * 3600, camp.tmCreate);
		EngineStore.Obj walk = EngineStore.get(root.children.get(1));
		assertEquals(EngineStore.TYPE_TRACK, walk.type);
		assertEquals(2, walk.points.size());
		assertEquals(116.41, walk.points.get(1).mp.lng, 1e-9);
		assertEquals(60, walk.points.get(1).iAltitude);

		pickFile(kml, write(dir(), "bad.gpx", "<kml/>"));
		choose(0);
		parsed(kml);
		assertEquals("无效的'gpx'文件", lastMessage());
	}

	/** A point text file opens the column screen; its lines become marks by the columns checked there. */
	@Test
	public void importsTxtPointsByTheColumnsChosen() throws Exception {
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		pickFile(kml, write(dir(), "points.txt", "name\tposition\tnote\nWell\t116.4,39.9\tdeep one\nGate\t116°30'E 40°N\t\n"));
		SetExportItemActivity cols = openStarted(kml, SetExportItemActivity.class);
		SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, "名称");
		SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, "经纬度");
		cols.btnOk.performClick();
		deliver(kml, cols);

		EngineStore.Obj root = reviewed(kml);
		assertEquals(2, root.children.size());
		VcMapSign well = (VcMapSign) EngineStore.get(root.children.get(0)).data;
		assertEquals("Well", EngineStore.text(well.strName));
		assertEquals(116.4, well.mp.lng, 1e-9);
		assertEquals(39.9, well.mp.lat, 1e-9);
		assertEquals("deep one", EngineStore.text(well.pstrComment));
		VcMapSign gate = (VcMapSign) EngineStore.get(root.children.get(1)).data;
		assertEquals(116.5, gate.mp.lng, 1e-9);
		assertEquals(40, gate.mp.lat, 1e-9);
	}

	/** The column screen for a point text file, its name and plane coordinate columns ticked and OK pressed. */
	static SetExportItemActivity planeColumns(KmlExportActivity kml, File file) {
		pickFile(kml, file);
		SetExportItemActivity cols = openStarted(kml, SetExportItemActivity.class);
		SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, "名称");
		SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, "坐标");
		SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, "经纬度");
		SetTrackAdvAttrActivityTest.tapRow(cols.listView, cols.rowItems, "平面坐标");
		cols.btnOk.performClick();
		return cols;
	}

	/** Plane coordinates are read in the UTM zone picked for them; in a system the stand-in does not convert, the import fails. */
	@Test
	public void importsPlaneCoordinatesInTheZonePicked() throws Exception {
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		File file = write(dir(), "plane.txt", "Well\t448709.38,4416830.56\tdeep\n");
		SetExportItemActivity cols = planeColumns(kml, file);
		PlaneCoordSetActivity plane = Area06Steps.next(cols, PlaneCoordSetActivity.class);
		Area06Steps.tapCode(plane.itemListView, plane.items, plane.typeCoordType);
		Area06Steps.pick(plane, 2);
		Area06Steps.tapCode(plane.itemListView, plane.items, plane.typeUtmZone);
		Area06Steps.pick(plane, 49);
		Area06Steps.tapCode(plane.itemListView, plane.items, plane.typeHemisphere);
		Area06Steps.pick(plane, 0);
		plane.okButton.performClick();
		Area06Steps.back(cols, plane);
		deliver(kml, cols);
		VcMapSign well = (VcMapSign) EngineStore.get(reviewed(kml).children.get(0)).data;
		assertEquals("Well", EngineStore.text(well.strName));
		assertEquals(39.9, well.mp.lat, 1e-6);
		assertEquals(116.4, well.mp.lng, 1e-6);

		cols = planeColumns(kml, file);
		plane = Area06Steps.next(cols, PlaneCoordSetActivity.class);
		plane.okButton.performClick();
		confirm();
		Area06Steps.back(cols, plane);
		deliver(kml, cols);
		parsed(kml);
		assertEquals("导入'txt'文件失败", lastMessage());
	}

	static final String OSM = "<?xml version=\"1.0\"?>\n<osm version=\"0.6\">\n"
			+ "<node id=\"1\" lat=\"39.90\" lon=\"116.40\"><tag k=\"name\" v=\"Shop\"/></node>\n"
			+ "<node id=\"2\" lat=\"39.91\" lon=\"116.40\"/><node id=\"3\" lat=\"39.91\" lon=\"116.41\"/>\n"
			+ "<way id=\"10\"><nd ref=\"1\"/><nd ref=\"2\"/><nd ref=\"3\"/><tag k=\"name\" v=\"Lane\"/></way>\n"
			+ "<way id=\"11\"><nd ref=\"1\"/><nd ref=\"2\"/><nd ref=\"3\"/><nd ref=\"1\"/><tag k=\"name\" v=\"Park\"/></way>\n</osm>\n";

	/** An OSM file's tagged node becomes a mark, an open way a track and a closed way a shape, in a folder of the file's name. */
	@Test
	public void importsOsmNodesAndWays() throws Exception {
		mainScreen();
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		pickFile(kml, write(dir(), "city.osm", OSM));
		OsmImportOptActivity osm = openStarted(kml, OsmImportOptActivity.class);
		osm.topBar.rightButton.performClick();
		deliver(kml, osm);

		EngineStore.Obj city = EngineStore.get(reviewed(kml).children.get(0));
		assertEquals("city", EngineStore.text(EngineStore.name(city)));
		assertEquals(3, city.children.size());
		VcMapSign shop = (VcMapSign) EngineStore.get(city.children.get(0)).data;
		assertEquals("Shop", EngineStore.text(shop.strName));
		assertEquals(39.9, shop.mp.lat, 1e-9);
		EngineStore.Obj lane = EngineStore.get(city.children.get(1));
		assertEquals(EngineStore.TYPE_TRACK, lane.type);
		assertEquals(3, lane.points.size());
		EngineStore.Obj park = EngineStore.get(city.children.get(2));
		assertEquals(EngineStore.TYPE_SHAPE, park.type);
		assertEquals("Park", EngineStore.text(EngineStore.name(park)));
		assertEquals(50, ((VcMapShape) park.data).iAreaAlpha);
	}

	/** A photo file with a GPS block (degrees, minutes, seconds as EXIF rationals) and a shooting time. */
	static File photo(File dir, String name, String lat, String time) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,24/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.setAttribute(ExifInterface.TAG_DATETIME, time);
		exif.saveAttributes();
		return f;
	}

	/** The screen that makes marks from photos, as 数据管理 opens it. */
	static PicGeneMarkOptActivity photoOptions() {
		Area4Screens.newRun();
		return DataTransferActivityTest.openTool("根据图片位置生成标签", PicGeneMarkOptActivity.class);
	}

	/** Picks photos in the picker the screen opens, as the user does. */
	static void pickPhotos(PicGeneMarkOptActivity opt, File... photos) {
		Area4Screens.click(opt.pickImageButton);
		ShadowActivity.IntentForResult r = Area4Screens.next(opt);
		Intent data = new Intent();
		if (photos.length > 1) {
			ClipData clip = ClipData.newRawUri(null, Uri.fromFile(photos[0]));
			clip.addItem(new ClipData.Item(Uri.fromFile(photos[1])));
			data.setClipData(clip);
		} else {
			data.setData(Uri.fromFile(photos[0]));
		}
		Area4Screens.settle(() -> shadowOf(opt).receiveResult(r.intent, Activity.RESULT_OK, data));
	}

	/** The marks made, in the order they were made. */
	static java.util.List<EngineStore.Obj> marks() {
		java.util.List<EngineStore.Obj> out = new java.util.ArrayList<>();
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			if (o.type == EngineStore.TYPE_SIGN) {
				out.add(o);
			}
		}
		return out;
	}

	/** A photo with a GPS block becomes a mark at its position, the photo attached. */
	@Test
	public void photoLocationMakesAMark() throws Exception {
		PicGeneMarkOptActivity opt = photoOptions();
		pickPhotos(opt, photo(opt.getCacheDir(), "gps.jpg", "39/1,54/1,0/1", "2024:05:01 10:00:00"));
		assertTrue(Area4Screens.dialogMessage(), Area4Screens.dialogMessage().endsWith("完成(1/1)"));
		EngineStore.Obj mark = marks().get(0);
		VcMapSign s = (VcMapSign) mark.data;
		assertEquals(39.9, s.mp.lat, 1e-5);
		assertEquals(116.4, s.mp.lng, 1e-5);
		assertEquals("gps", EngineStore.text(s.strName));
		assertEquals(1, EngineFolders.attachments(mark).size());
	}

	/** With its boxes ticked, a photo's mark is made at the shooting time and without the photo attached. */
	@Test
	public void photoMarkTakesTheShootingTimeAndNoAttachment() throws Exception {
		PicGeneMarkOptActivity opt = photoOptions();
		Area4Screens.click(opt.checkNoAttach);
		Area4Screens.click(opt.checkUseShootTime);
		pickPhotos(opt, photo(opt.getCacheDir(), "gps.jpg", "39/1,54/1,0/1", "2024:05:01 10:00:00"));
		EngineStore.Obj mark = marks().get(0);
		assertEquals(1714557600, ((VcMapSign) mark.data).tmCreate);
		assertEquals("gps", EngineStore.text(((VcMapSign) mark.data).strName));
		assertTrue(EngineFolders.attachments(mark).isEmpty());
		assertEquals(0, EngineAtta.count());
	}

	/** In the merge mode two photos 4.6 m apart, within the 10 m offered, make one mark holding both. */
	@Test
	public void nearPhotosMergeIntoOneMark() throws Exception {
		PicGeneMarkOptActivity opt = photoOptions();
		Area4Screens.click(opt.tagButton);
		Area4Screens.choose("相邻位置的照片合并生成标签");
		pickPhotos(opt, photo(opt.getCacheDir(), "a.jpg", "39/1,54/1,0/1", "2024:05:01 10:00:00"),
				photo(opt.getCacheDir(), "b.jpg", "39/1,54/1,15/100", "2024:05:01 10:01:00"));
		assertTrue(Area4Screens.dialogMessage(), Area4Screens.dialogMessage().endsWith("完成(2/2)"));
		assertEquals(1, marks().size());
		assertEquals(2, EngineFolders.attachments(marks().get(0)).size());
	}

	/** The local configuration is written with its named kinds; a kind read back from the file replaces the current one. */
	@Test
	public void localConfigurationIsExportedAndReadBack() throws Exception {
		mainScreen();
		int id = CusMapTest.saved("影像一", "");
		LocalCfgSltActivity cfg = Robolectric.buildActivity(LocalCfgSltActivity.class).setup().get();
		onTop(cfg);
		assertEquals("自定义地图", cfg.items.get(2).getTitle());
		cfg.exportButton.performClick();
		confirm();
		saveAs("local");
		assertEquals("导出成功", notice(cfg));
		File file = new File(oFun.getDefaultSavePath(""), "local.ovluc");
		assertTrue(file.exists());

		JNIOMapSrv.DelCustomMapCfg(new int[] {id});
		Intent intent = new Intent(cfg, LocalCfgSltActivity.class).putExtra("strPath", file.getPath());
		LocalCfgSltActivity in = Robolectric.buildActivity(LocalCfgSltActivity.class, intent).setup().get();
		onTop(in);
		assertEquals(11, in.items.size());
		for (int row = 1; row <= 9; row++) {
			if (!"自定义地图".equals(in.items.get(row).getTitle())) {
				in.itemListView.performItemClick(null, row, row);
			}
		}
		in.overwriteButton.performClick();
		confirm();
		assertEquals("导入完成", notice(in));
		assertEquals("影像一", DataUtils.bytesToString(JNIOMapSrv.GetCustomMapCfg(id).strName));
	}

	/** Maintenance mode restores a system backup into the object database file; a broken backup fails. */
	@Test
	public void maintenanceRestoresASystemBackup() throws Exception {
		File cfg = new File(dir(), "cfg");
		File backup = write(new File(cfg, "sys_backup"), "20240501_oobj.odb", KmlExportActivityTest.KML);
		ModeFixActivity fix = LocalDataScreensTest.maintenance(cfg, new File(dir(), "maps"));
		LocalDataScreensTest.tapMaintenance(fix, "收藏夹备份与恢复");
		BackupAndRecoveryActivity menu = openStarted(fix, BackupAndRecoveryActivity.class);
		tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = openStarted(menu, ImportBackupActivity.class);
		tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		confirm();
		assertEquals("操作成功", lastMessage());
		String db = read(new File(cfg, "oobj.odb"));
		assertTrue(db.contains("<name>Camp</name>"));
		assertTrue(db.contains("<name>Peak</name>"));
		assertEquals(1, cfg.list((d, n) -> n.startsWith("oobj.odb")).length);

		write(backup.getParentFile(), "20240501_oobj.odb", "broken");
		tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		confirm();
		assertEquals("操作失败", lastMessage());
		assertTrue(read(new File(cfg, "oobj.odb")).contains("<name>Camp</name>"));
	}

	/** In normal mode a system backup, restored without a backup of the changed favourites and confirmed, replaces them; the app then restarts. */
	@Test
	public void normalModeRestoresASystemBackup() throws Exception {
		mainScreen();
		mark(EngineStore.ROOT_ID, "Old", 30, 110, 0);
		write(new File(JNIOMapSrv.GetCfgPath(), "sys_backup"), "20240501_oobj.odb", KmlExportActivityTest.KML);
		BackupAndRecoveryActivity menu = BackupAndRecoveryActivityTest.open();
		tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = openStarted(menu, ImportBackupActivity.class);
		tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		BackupAndRecoveryActivityTest.shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不备份直接恢复").performClick();
		confirm();
		assertEquals(20012, shadowOf(list).getResultCode());
		assertNotNull(child(EngineStore.ROOT_ID, "Trip"));
		assertNotNull(child(EngineStore.ROOT_ID, "Peak"));
		assertEquals(null, child(EngineStore.ROOT_ID, "Old"));
	}

	/** A custom map is exported to a file that the manager's import reads back, a broken file is refused; sharing lists it. */
	@Test
	public void customMapFileHoldsTheMap() throws Exception {
		int id = CusMapTest.saved("影像一", "卫星");
		CusMapMgrActivity m = CusMapTest.manager(CusMapTest.customMaps());
		Area06Steps.tap(m.listView, 0);
		m.bottomBar.buttonShareC.performClick();
		Area4Screens.choose("导出");
		Area06Steps.saveAs("maps");
		assertEquals("操作成功", notice(m));
		File file = new File(oFun.getDefaultSavePath(""), "maps." + JNIOCommon.GetOvFileExt(IntConstants.FILE_TYPE_CUS_MAP));
		assertTrue(file.exists());

		String[] text = new String[1];
		JNIOMapSrv.FreeSrvMsg(m.buildSelectedMsg(text), 1);
		assertEquals("1. 影像一\n", text[0]);

		JNIOMapSrv.DelCustomMapCfg(new int[] {id});
		m.reloadList();
		m.bottomBar.buttonShareC.performClick();
		Area4Screens.choose("导入");
		Area06Steps.pickFile(m, file.getPath());
		assertTrue(Area06Steps.dialogMessage(), Area06Steps.dialogMessage().contains("影像一"));
		Area06Steps.confirm();
		assertEquals("卫星", DataUtils.bytesToString(JNIOMapSrv.GetCustomMapCfg(id).strGroup));
		assertFalse(m.mapItems.isEmpty());

		write(file.getParentFile(), file.getName(), "broken");
		m.bottomBar.buttonShareC.performClick();
		Area4Screens.choose("导入");
		Area06Steps.pickFile(m, file.getPath());
		assertEquals("读取文件失败", Area06Steps.dialogMessage());
	}
}
