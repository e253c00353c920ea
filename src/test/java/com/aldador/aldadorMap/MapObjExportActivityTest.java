package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** Exporting chosen objects: the list to export, the export options and the bound machine codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MapObjExportActivityTest {
	@After
	public void forgetMainScreen() {
		noMainScreen();
	}

	int trip;
	int peak;

	@Before
	public void favourites() {
		noMainScreen();
		mainScreen();
		trip = folder(EngineStore.ROOT_ID, "Trip");
		mark(trip, "Camp", 39.9, 116.4, 50);
		peak = mark(EngineStore.ROOT_ID, "Peak", 40.0, 116.5, 1200);
	}

	/** The export list as the search screen opens it, with the ids found there (Trip and Peak when none are given). */
	MapObjExportActivity openList(int... ids) {
		Intent intent = new Intent(Robolectric.buildActivity(android.app.Activity.class).get(), MapObjExportActivity.class);
		intent.putExtra("idList", ids.length == 0 ? new int[] {trip, peak} : ids);
		intent.putExtra("bCompany", false);
		intent.putExtra("idObj", 0);
		return Robolectric.buildActivity(MapObjExportActivity.class, intent).setup().get();
	}

	static File exported(String name) {
		return new File(oFun.getDefaultSavePath(""), name);
	}

	/** The chosen folder and mark are written to a KML file named after the first object. */
	@Test
	public void exportsTheChosenObjectsAsKml() throws Exception {
		MapObjExportActivity list = openList();
		assertEquals(2, list.objItems.size());
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		choose(3);
		assertEquals(AppConst.FILE_INT_TYPE_KML, MapObjExportOptNewActivity.exportTypes[opt.typeIndex]);
		opt.saveBtn.performClick();
		saveAs(null);

		assertEquals("导出KML Google地标成功", lastMessage());
		String kml = read(exported("Trip.kml"));
		assertTrue(kml.contains("<Folder>\n<name>Trip</name>\n<Placemark>\n<name>Camp</name>"));
		assertTrue(kml.contains("116.4000000,39.9000000,50"));
		assertTrue(kml.contains("<name>Peak</name>"));
	}

	/** Objects deleted from the list in edit mode stay out of the file; OK waits until editing ends. */
	@Test
	public void editModeTakesObjectsOffTheList() throws Exception {
		MapObjExportActivity list = openList();
		list.editOrNextButton.performClick();
		assertFalse(list.okButton.isEnabled());
		tapRow(list.listView, list.objItems, "Peak");
		list.actionButton.performClick();
		assertEquals(1, list.objItems.size());
		list.editOrNextButton.performClick();

		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		choose(3);
		opt.saveBtn.performClick();
		saveAs("only.kml");
		String kml = read(exported("only.kml"));
		assertTrue(kml.contains("<name>Camp</name>"));
		assertFalse(kml.contains("Peak"));
	}

	/** KML 将每个对象导出成单独的文件 writes a file per object into the folder picked; a second time it asks before covering them. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void kmlPerObjectWritesAFileEach() throws Exception {
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		choose(3);
		opt.exportOptBtn.performClick();
		choose(1);
		String dir = null;
		for (String said : new String[] {"导出KML Google地标成功", "检测到存在以下同名的文件, 继续导出将会被覆盖\r\nCamp.kml\r\nPeak.kml\r\n"}) {
			opt.saveBtn.performClick();
			FileSelectActivity pick = openStarted(opt, FileSelectActivity.class);
			dir = pick.currentDir;
			pick.btnRefresh.performClick();
			deliver(opt, pick);
			assertEquals(said, lastMessage());
		}
		assertTrue(read(new File(dir, "Camp.kml")).contains("<name>Camp</name>"));
		assertFalse(read(new File(dir, "Camp.kml")).contains("Peak"));
		assertTrue(read(new File(dir, "Peak.kml")).contains("<name>Peak</name>"));
	}

	/** A VIP user's CSV export offers the coordinate type and plugin rows and writes the marks' table, in CGCS2000 by default. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void csvExportWritesTheMarksTable() throws Exception {
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		choose(11);
		assertTrue(opt.coordRow.isShown());
		assertTrue(opt.pluginRow.isShown());
		opt.saveBtn.performClick();
		saveAs(null);
		SetExportItemActivity cols = openStarted(opt, SetExportItemActivity.class);
		cols.btnOk.performClick();
		deliver(opt, cols);
		assertEquals("导出csv格式(表格格式)成功", lastMessage());
		String csv = read(exported("Trip.csv"));
		assertTrue(csv, csv.startsWith("名称,坐标,"));
		assertTrue(csv, csv.contains("\r\nCamp,\"116.4000000,39.9000000\","));
	}

	/** SHP is a GIS format the engine stand-in does not write: a VIP user's export says so instead of claiming success. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void shpExportIsRefused() {
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		choose(12);
		opt.saveBtn.performClick();
		saveAs(null);
		MerCusOptActivity projection = openStarted(opt, MerCusOptActivity.class);
		projection.buttonBar.rightButton.performClick();
		deliver(opt, projection);
		assertEquals("未实现", lastMessage());
	}

	/** A track of real coordinates in the favourites, its points an hour apart, with their altitudes. */
	static EngineStore.Obj realTrack(int parent, String name, double... latLng) {
		EngineStore.Obj t = EngineStore.get(Area4Screens.track(parent, name, latLng));
		((VcMapTrack) t.data).bRealLl = 1;
		for (int i = 0; i < t.points.size(); i++) {
			t.points.get(i).iAltitude = 100 + i;
			t.points.get(i).time = 1714557600 + i * 3600;
		}
		return t;
	}

	/**
	 * For VIP: 导出对象 of a folder holding marks, a shape and two tracks as GPX names the shape it leaves
	 * out and writes a file that 导入 reads back with the marks and each track's parts, altitudes and times;
	 * a point without a time is written without one, and one below sea level reads back below it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void gpxExportImportsBackWithTheMarksAndTracksParts() throws Exception {
		Area4Screens.shape(trip, "Field", 39.9, 116.4, 39.91, 116.4, 39.91, 116.41);
		EngineStore.Obj walk = realTrack(trip, "Walk", 39.9, 116.4, 39.91, 116.41, 39.92, 116.42, 39.93, 116.43);
		walk.points.get(2).iAltitude |= ShadowJNIODef.SEPARATOR_ALTI;
		walk.points.get(1).time = 0;
		walk.points.get(3).iAltitude = -5 & 0xffff;
		realTrack(trip, "Ride", 40.1, 116.6, 40.2, 116.7);
		mark(trip, "Well", 39.95, 116.45, 80);
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		FingerReachTest.tap(kml.exportObjButton);
		MapObjExportActivity list = openStarted(kml, MapObjExportActivity.class);
		FingerReachTest.tap(list.actionButton);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = Area4Screens.open(list, MapObjSelActivity.class, req);
		MapObjSelActivityTest.tick(sel, "Trip[5]");
		FingerReachTest.tap(sel.confirmButton);
		Area4Screens.giveBack(list, req[0], sel);
		FingerReachTest.tap(list.okButton);
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		FingerReachTest.tap(opt.fileTypeBtn);
		choose(6);
		FingerReachTest.tap(opt.saveBtn);
		saveAs("m4-flight");
		assertEquals("gpx格式(GPS交换格式)文件只支持导出[标签, 轨迹]对象, 此次导出[图形]对象将被忽略\n确定要继续吗？", lastMessage());
		confirm();
		assertEquals("导出gpx格式(GPS交换格式)成功", lastMessage());
		String gpx = read(exported("m4-flight.gpx"));
		assertTrue(gpx, gpx.contains("lon=\"116.4100000\"><ele>101</ele></trkpt>"));

		later();
		FingerReachTest.tap(kml.importFileButton);
		FileSelectActivity pick = openStarted(kml, FileSelectActivity.class);
		pickRow(pick, "export");
		pickRow(pick, "m4-flight.gpx");
		deliver(kml, pick);
		choose(0);
		EngineStore.Obj root = ImportExportEngineTest.reviewed(kml);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int id : root.children) {
			names.add(EngineStore.text(EngineStore.name(EngineStore.get(id))));
		}
		assertEquals(Arrays.asList("Camp", "Well", "Walk", "Ride"), names);
		assertEquals(50, ((VcMapSign) EngineStore.get(root.children.get(0)).data).iAltitude);
		assertEquals(80, ((VcMapSign) EngineStore.get(root.children.get(1)).data).iAltitude);
		EngineStore.Obj back = EngineStore.get(root.children.get(2));
		assertEquals(4, back.points.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(walk.points.get(i).mp.lng, back.points.get(i).mp.lng, 1e-7);
			assertEquals(walk.points.get(i).iAltitude, back.points.get(i).iAltitude);
			assertEquals(walk.points.get(i).time, back.points.get(i).time);
		}
		assertEquals(2, EngineStore.get(root.children.get(3)).points.size());
	}

	/** For VIP: GPX of a folder holding only a shape, the shape left out, says 成功 and writes a GPX file of no objects. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void gpxExportOfOnlyAShapeWritesAnEmptyFile() throws Exception {
		int plots = folder(EngineStore.ROOT_ID, "Plots");
		Area4Screens.shape(plots, "Field", 39.9, 116.4, 39.91, 116.4, 39.91, 116.41);
		MapObjExportActivity list = openList(plots);
		FingerReachTest.tap(list.okButton);
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		FingerReachTest.tap(opt.fileTypeBtn);
		choose(6);
		FingerReachTest.tap(opt.saveBtn);
		saveAs(null);
		assertEquals("gpx格式(GPS交换格式)文件只支持导出[标签, 轨迹]对象, 此次导出[图形]对象将被忽略\n确定要继续吗？", lastMessage());
		confirm();
		assertEquals("导出gpx格式(GPS交换格式)成功", lastMessage());
		assertTrue("no Plots.gpx", exported("Plots.gpx").exists());
		org.w3c.dom.Element gpx = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exported("Plots.gpx")).getDocumentElement();
		assertEquals("gpx", gpx.getTagName());
		assertEquals(0, gpx.getElementsByTagName("*").getLength());
	}

	/**
	 * For VIP: DJI KMZ of a folder holding two tracks asks for a folder, names the marks and shape it
	 * leaves out and writes a waypoint mission file per track there, each of its track's points in order.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void djiKmzWritesAMissionPerTrackIntoThePickedFolder() throws Exception {
		Area4Screens.shape(trip, "Field", 39.9, 116.4, 39.91, 116.4, 39.91, 116.41);
		realTrack(trip, "Walk", 39.9, 116.4, 39.91, 116.41, 39.92, 116.42);
		realTrack(trip, "Ride", 40.1, 116.6, 40.2, 116.7);
		MapObjExportActivity list = openList();
		FingerReachTest.tap(list.okButton);
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		FingerReachTest.tap(opt.fileTypeBtn);
		choose(5);
		assertEquals(AppConst.FILE_INT_TYPE_DJI_KMZ, MapObjExportOptNewActivity.exportTypes[opt.typeIndex]);
		FingerReachTest.tap(opt.saveBtn);
		FileSelectActivity pick = openStarted(opt, FileSelectActivity.class);
		String dir = pick.currentDir;
		FingerReachTest.tap(pick.btnRefresh);
		deliver(opt, pick);
		assertEquals("kmz格式(大疆无人机航点飞行专用)文件只支持导出[轨迹]对象, 此次导出[标签, 图形]对象将被忽略\n确定要继续吗？", lastMessage());
		confirm();
		assertEquals("导出kmz格式(大疆无人机航点飞行专用)成功", lastMessage());
		assertEquals(Arrays.asList("Ride.kmz", "Walk.kmz"), Arrays.asList(new File(dir).list((d, n) -> n.endsWith(".kmz"))).stream().sorted()
				.collect(java.util.stream.Collectors.toList()));
		String[][] tracks = {{"Walk", "116.4000000,39.9000000", "116.4100000,39.9100000", "116.4200000,39.9200000"},
				{"Ride", "116.6000000,40.1000000", "116.7000000,40.2000000"}};
		for (String[] t : tracks) {
			try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(dir, t[0] + ".kmz"))) {
				assertTrue(zip.getEntry("wpmz/template.kml") != null);
				String wpml = new String(zip.getInputStream(zip.getEntry("wpmz/waylines.wpml")).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
				assertEquals(t.length - 1, wpml.split("<Placemark>").length - 1);
				for (int i = 1; i < t.length; i++) {
					assertTrue(wpml, wpml.contains("<coordinates>" + t[i] + "</coordinates></Point><wpml:index>" + (i - 1) + "</wpml:index>"
							+ "<wpml:executeHeight>" + (99 + i) + "</wpml:executeHeight>"));
				}
			}
		}
	}

	/** 导出标签附件 names the size of the attachments the chosen marks hold. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void attachmentsToExportAreSized() {
		((VcMapSign) EngineStore.get(peak).data).ei.idExt = ObjectSearchTest.attachment("summit photo");
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		assertTrue(opt.attaCheck.isShown());
		assertEquals("导出标签附件[12 B]", opt.attaCheck.getText().toString());
	}

	/** The button under the plugin row bears the name of the plugin manager that a finger on it opens. */
	@Test
	public void thePluginManagerButtonNamesWhatItOpens() {
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		FingerReachTest.tap(opt.pluginMgrBtn);
		ObjConvPluginMgrActivity mgr = openStarted(opt, ObjConvPluginMgrActivity.class);
		assertEquals(mgr.titleBar.titleText.getText().toString(), opt.pluginMgrBtn.getText().toString());
	}

	/** Formats beyond the free ones need VIP; an unpaid user is told and no file is written. */
	@Test
	public void otherFormatsNeedVip() {
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		choose(6);
		assertEquals(AppConst.FILE_INT_TYPE_GPX, MapObjExportOptNewActivity.exportTypes[opt.typeIndex]);
		opt.saveBtn.performClick();
		assertEquals("只有VIP用户才支持导出gpx文件", lastMessage());
		assertFalse(exported("Trip.gpx").exists());
	}

	/** Machine codes are checked, kept unique, written to and read from CSV, and handed to the export screen. */
	@Test
	public void machineCodesAreCheckedAndKept() throws Exception {
		MapObjExportActivity list = openList();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = openStarted(list, MapObjExportOptNewActivity.class);
		opt.macSetBtn.performClick();
		MapObjExportMacSetActivity mac = openStarted(opt, MapObjExportMacSetActivity.class);
		onTop(mac);
		mac.bottomBar.buttonOk.performClick();
		enter("12345");
		assertEquals("请输入有效的机器码。", notice(mac));
		mac.bottomBar.buttonOk.performClick();
		enter("0123-4567-89ab-cdef");
		mac.bottomBar.buttonOk.performClick();
		enter("0123456789ABCDEF");
		assertEquals("列表中已存在该机器码，请勿重复添加。", notice(mac));
		assertEquals(Arrays.asList(0x0123456789ABCDEFL), mac.macIds);
		assertTrue(mac.items.get(0).getTitle().endsWith("0123-4567-89AB-CDEF"));

		mac.bottomBar.buttonShareC.performClick();
		saveAs("codes");
		File csv = exported("codes.csv");
		assertEquals("0123-4567-89AB-CDEF\r\n", read(csv));
		write(new File(oFun.getDefaultDir(null)), "more.csv", "0123456789ABCDEF\r\nFFFF-0000-FFFF-0000\r\n");
		mac.bottomBar.buttonShareB.performClick();
		FileSelectActivity pick = openStarted(mac, FileSelectActivity.class);
		pickRow(pick, "more.csv");
		deliver(mac, pick);
		assertEquals(Arrays.asList(0x0123456789ABCDEFL, 0xFFFF0000FFFF0000L), mac.macIds);

		mac.titleBar.rightButton.performClick();
		assertEquals(mac.macIds, MapObjExportOptNewActivity.macIds);
	}
}
