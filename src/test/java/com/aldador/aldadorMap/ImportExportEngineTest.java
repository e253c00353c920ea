/*
 * Runs the import and export jobs end to end under Robolectric. Input files are written to the
 * default directory, picked on the import screen and parsed, and the result is read from the
 * EngineStore objects the review screen holds. Exports are checked by reading the saved file back.
 * The local configuration, backup restore and custom map cases also go through JNIOMapSrv getters
 * and dialog text. The helper pair reviewed and parsed, together with openStarted and deliver,
 * carries each job from the screen that starts it to the next one.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;

import com.aldador.aldadorLib.sDataObject;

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
	/**
	 * Runs both before and after each test so that a main screen opened by one test is gone before
	 * the next one starts.
	 */
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	/**
	 * Input files are written here because it is the default directory oFun reports with a null
	 * argument.
	 */
	static File dir() {
		return new File(oFun.getDefaultDir(null));
	}

	/** The export options for a folder with a mark and a mark in the root, as the export list opens them. */
	static MapObjExportOptNewActivity exportOptions() {
		mainScreen();
		int trip = folder(EngineStore.ROOT_ID, "Trip");
		mark(trip, "Camp", 39.9, 116.4, 50);
		int peak = mark(EngineStore.ROOT_ID, "Peak", 40.0, 116.5, 1200);
		// The intent needs a context, so a bare Activity is built only to supply one.
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), MapObjExportActivity.class);
		// The ids are passed in this order, which is why the exported JSON lists Trip first and
		// Peak second.
		intent.putExtra("idList", new int[] {trip, peak});
		MapObjExportActivity list = Robolectric.buildActivity(MapObjExportActivity.class, intent).setup().get();
		list.okButton.performClick();
		return openStarted(list, MapObjExportOptNewActivity.class);
	}

	/** The chosen objects are written as the stand-in's ovjsn JSON; a format it does not write fails with its text. */
	@Test
	public void exportsOvjsnAndRefusesFormatsNotServed() throws Exception {
		MapObjExportOptNewActivity opt = exportOptions();
		opt.fileTypeBtn.performClick();
		// Entry 1 of the format list is ovjsn. Saving with a null name keeps the proposed name,
		// and the file comes out as Trip.ovjsn after the first object.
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
		// Entry 5 is DJI KMZ. After the name and the confirmation, the job fails with its own text
		// and no dji.kmz file is left behind.
		choose(5);
		assertEquals(AppConst.FILE_INT_TYPE_DJI_KMZ, MapObjExportOptNewActivity.exportTypes[opt.typeIndex]);
		opt.saveBtn.performClick();
		saveAs("dji");
		confirm();
		assertEquals("未实现", lastMessage());
		assertFalse(new File(oFun.getDefaultSavePath(""), "dji.kmz").exists());
	}

	/** The parse result of a file picked on the import screen, as its review screen shows it. */
	static EngineStore.Obj reviewed(KmlExportActivity kml) {
		// The last message is the failure text, so if parsing started no review screen the
		// assertion shows the parser's error.
		parsed(kml);
		Intent review = lastStarted(kml, MapObjImportActivity.class);
		assertNotNull(lastMessage(), review);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, review).setup().get();
		return EngineImpex.root(imp.objItemHandle);
	}

	/**
	 * Holds one waypoint with elevation, time, name and description, and one track of two points
	 * where only the second point has an elevation.
	 */
	static final String GPX = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
			+ "<wpt lat=\"39.9\" lon=\"116.4\"><ele>50</ele><time>2024-05-01T10:00:00Z</time><name>Camp</name><desc>tent</desc></wpt>\n"
			+ "<trk><name>Walk</name><trkseg><trkpt lat=\"39.9\" lon=\"116.4\"><time>2024-05-01T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"39.91\" lon=\"116.41\"><ele>60</ele><time>2024-05-01T10:30:00Z</time></trkpt></trkseg></trk>\n</gpx>\n";

	/** A GPX file's waypoint becomes a mark and its track points a track, times moved by the hours picked. */
	@Test
	public void importsGpxWaypointsAndTracks() throws Exception {
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		pickFile(kml, write(dir(), "walk.gpx", GPX));
		// With entry 1 of the time choice, the expected creation time is the given epoch value
		// less 8 * 3600 seconds, an eight-hour shift.
		choose(1);
		EngineStore.Obj root = reviewed(kml);
		// The children follow the file's order: the waypoint first, then the track.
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

		// A file named .gpx that holds a KML root is rejected as an invalid GPX file once it is
		// parsed.
		pickFile(kml, write(dir(), "bad.gpx", "<kml/>"));
		choose(0);
		parsed(kml);
		assertEquals("无效的'gpx'文件", lastMessage());
	}

	/** A point text file opens the column screen; its lines become marks by the columns checked there. */
	@Test
	public void importsTxtPointsByTheColumnsChosen() throws Exception {
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		// The file is tab-separated with a header line. The position column accepts both decimal
		// longitude,latitude and degree notation, so 116°30'E becomes 116 + 30/60 = 116.5 and 40°N
		// becomes 40.
		pickFile(kml, write(dir(), "points.txt", "name\tposition\tnote\nWell\t116.4,39.9\tdeep one\nGate\t116°30'E 40°N\t\n"));
		SetExportItemActivity cols = openStarted(kml, SetExportItemActivity.class);
		// Data rows start after the header rows, so clicks are offset by headerCount. Row `first`
		// is the name column.
		int first = cols.headerCount;
		assertEquals(IntConstants.PROP_NAME, ((sDataObject) cols.dataItems.get(0)).iData);
		cols.listView.performItemClick(null, first, first);
		cols.listView.performItemClick(null, first + 3, first + 3);
		cols.btnOk.performClick();
		// Hands the column screen's result back to the import screen so that it parses with those
		// columns.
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

	/**
	 * Holds three nodes with only node 1 tagged. Way 10 runs 1-2-3 and stays open; way 11 returns
	 * to node 1 and so is closed.
	 */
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
		// Exactly three children means the untagged nodes 2 and 3 do not become marks of their
		// own.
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
		// The closed way becomes a shape filled at area alpha 50.
		assertEquals(50, ((VcMapShape) park.data).iAreaAlpha);
	}

	/** A photo with a GPS block becomes a mark at its position, the photo attached. */
	@Test
	public void photoLocationMakesAMark() throws Exception {
		Area4Screens.newRun();
		PicGeneMarkOptActivity opt = DataTransferActivityTest.openTool("根据图片位置生成标签", PicGeneMarkOptActivity.class);
		Area4Screens.click(opt.pickImageButton);
		// Keeps the picker request so the file can be returned to it as the result below.
		ShadowActivity.IntentForResult r = Area4Screens.next(opt);
		File f = new File(opt.getCacheDir(), "gps.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// ExifInterface can only save attributes into an existing image file, so a tiny one is
			// written first.
			out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		// GPS values are degree, minute, second rationals: 39 + 54/60 = 39.9 and 116 + 24/60 =
		// 116.4.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,24/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();

		Area4Screens.settle(() -> shadowOf(opt).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f))));
		// The dialog's end shows one photo done out of one.
		assertTrue(Area4Screens.dialogMessage(), Area4Screens.dialogMessage().endsWith("完成(1/1)"));
		EngineStore.Obj mark = null;
		// Keeps the last sign found. After newRun the photo's mark is the only one expected.
		for (EngineStore.Obj o : EngineStore.S().objects.values()) {
			mark = o.type == EngineStore.TYPE_SIGN ? o : mark;
		}
		VcMapSign s = (VcMapSign) mark.data;
		assertEquals(39.9, s.mp.lat, 1e-5);
		assertEquals(116.4, s.mp.lng, 1e-5);
		// The mark takes its name from the photo's file name without the extension.
		assertEquals("gps", EngineStore.text(s.strName));
	}

	/** The local configuration is written with its named kinds; a kind read back from the file replaces the current one. */
	@Test
	public void localConfigurationIsExportedAndReadBack() throws Exception {
		mainScreen();
		int id = CusMapTest.saved("影像一", "");
		LocalCfgSltActivity cfg = Robolectric.buildActivity(LocalCfgSltActivity.class).setup().get();
		onTop(cfg);
		assertEquals("自定义地图", ((TreeNode) cfg.items.get(2)).getTitle());
		cfg.exportButton.performClick();
		confirm();
		saveAs("local");
		assertEquals("导出成功", notice(cfg));
		File file = new File(oFun.getDefaultSavePath(""), "local.ovluc");
		assertTrue(file.exists());

		// Deleting the map means only the file can bring it back under the same id.
		JNIOMapSrv.DelCustomMapCfg(new int[] {id});
		Intent intent = new Intent(cfg, LocalCfgSltActivity.class).putExtra("strPath", file.getPath());
		LocalCfgSltActivity in = Robolectric.buildActivity(LocalCfgSltActivity.class, intent).setup().get();
		onTop(in);
		// Rows 1 to 9 other than the custom map row are clicked, leaving the custom map row as it
		// started for the overwrite.
		assertEquals(11, in.items.size());
		for (int row = 1; row <= 9; row++) {
			if (!"自定义地图".equals(((TreeNode) in.items.get(row)).getTitle())) {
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
		// The backup holds the KML test text, so the restored database can be checked for its Camp
		// and Peak names.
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
		// Exactly one entry starting with oobj.odb shows the restore leaves no extra copy beside
		// the database.
		assertEquals(1, cfg.list((d, n) -> n.startsWith("oobj.odb")).length);

		// Overwriting the backup with unreadable text makes the restore fail, and the database
		// keeps the content of the first restore.
		write(backup.getParentFile(), "20240501_oobj.odb", "broken");
		tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		confirm();
		assertEquals("操作失败", lastMessage());
		assertTrue(read(new File(cfg, "oobj.odb")).contains("<name>Camp</name>"));
	}

	/** A custom map is exported to a file that the manager's import reads back; sharing lists it. */
	@Test
	public void customMapFileHoldsTheMap() throws Exception {
		int id = CusMapTest.saved("影像一", "卫星");
		CusMapMgrActivity m = CusMapTest.manager(CusMapTest.customMaps());
		// Tapping row 0 selects the one saved map, which the export and the share text both act
		// on.
		Area06Steps.tap(m.listView, 0);
		m.bottomBar.buttonShareC.performClick();
		Area4Screens.choose("导出");
		Area06Steps.saveAs("maps");
		assertEquals("操作成功", notice(m));
		File file = new File(oFun.getDefaultSavePath(""), "maps." + JNIOCommon.GetOvFileExt(IntConstants.FILE_TYPE_CUS_MAP));
		assertTrue(file.exists());

		String[] text = new String[1];
		// buildSelectedMsg fills the text with one numbered line per selected map, and the message
		// it returns is freed right away.
		JNIOMapSrv.FreeSrvMsg(m.buildSelectedMsg(text), 1);
		assertEquals("1. 影像一\n", text[0]);

		// The map is deleted and the list reloaded, so the import must bring back both its name
		// and its group from the file.
		JNIOMapSrv.DelCustomMapCfg(new int[] {id});
		m.reloadList();
		m.bottomBar.buttonShareC.performClick();
		Area4Screens.choose("导入");
		Area06Steps.pickFile(m, file.getPath());
		assertTrue(Area06Steps.dialogMessage(), Area06Steps.dialogMessage().contains("影像一"));
		Area06Steps.confirm();
		assertEquals("卫星", DataUtils.bytesToString(JNIOMapSrv.GetCustomMapCfg(id).strGroup));
		assertFalse(m.mapItems.isEmpty());
	}
}
