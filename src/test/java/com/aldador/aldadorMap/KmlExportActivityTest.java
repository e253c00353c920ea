package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The import/export screen: a file picked from it is parsed, reviewed and merged into the favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class KmlExportActivityTest {
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>t</name>\n"
			+ "<Folder><name>Trip</name>\n"
			+ "<Placemark><name>Camp</name><description>tent</description><Point><coordinates>116.4,39.9,50</coordinates></Point></Placemark>\n"
			+ "<Placemark><name>Walk</name><LineString><coordinates>116.4,39.9,0 116.41,39.91,0</coordinates></LineString></Placemark>\n"
			+ "</Folder>\n"
			+ "<Placemark><name>Peak</name><Point><coordinates>116.5,40.0,1200</coordinates></Point></Placemark>\n"
			+ "</Document></kml>\n";

	/** The screen as the data management menu opens it. */
	static KmlExportActivity openFromMenu() {
		DataManageActivity menu = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		tapRow(menu.listView, menu.items, "导入导出对象");
		return openStarted(menu, KmlExportActivity.class);
	}

	/** A KML file is parsed, shown for review and merged into the favourites root. */
	@Test
	public void importsAKmlFileIntoTheFavourites() throws Exception {
		KmlExportActivity kml = openFromMenu();
		File file = write(new File(oFun.getDefaultDir(null)), "trip.kml", KML);
		pickFile(kml, file);
		choose(0);
		parsed(kml);

		Intent review = lastStarted(kml, MapObjImportActivity.class);
		assertTrue(review.getLongExtra("lpObjItem", 0) != 0);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, review).setup().get();
		assertEquals(2, imp.items.size());

		imp.importButton.performClick();
		MapObjImportOptActivity opt = openStarted(imp, MapObjImportOptActivity.class);
		assertTrue(opt.items.get(0).getTitle().contains("3"));
		opt.titleBar.rightButton.performClick();
		deliver(imp, opt);
		settle(() -> "导入成功".equals(lastMessage()));

		EngineStore.Obj trip = child(EngineStore.ROOT_ID, "Trip");
		assertNotNull(trip);
		VcMapSign camp = (VcMapSign) child(trip.id, "Camp").data;
		assertEquals(39.9, camp.mp.lat, 1e-9);
		assertEquals(116.4, camp.mp.lng, 1e-9);
		assertEquals(50, camp.iAltitude);
		assertEquals("tent", EngineStore.text(camp.pstrComment));
		assertEquals(2, child(trip.id, "Walk").points.size());
		assertNotNull(child(EngineStore.ROOT_ID, "Peak"));
		confirm();
		assertTrue(imp.isFinishing());
	}

	/** Objects deleted in the review's edit mode are left out of the import. */
	@Test
	public void editModeDropsObjectsBeforeImport() throws Exception {
		KmlExportActivity kml = openFromMenu();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "trip.kml", KML));
		choose(0);
		parsed(kml);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, lastStarted(kml, MapObjImportActivity.class)).setup().get();
		imp.llEdit.performClick();
		assertFalse(imp.importButton.isEnabled());
		tapRow(imp.listView, imp.items, "Peak");
		imp.llDelete.performClick();
		assertEquals(1, imp.items.size());
		imp.llEdit.performClick();

		imp.importButton.performClick();
		MapObjImportOptActivity opt = openStarted(imp, MapObjImportOptActivity.class);
		opt.titleBar.rightButton.performClick();
		deliver(imp, opt);
		settle(() -> "导入成功".equals(lastMessage()));
		assertNotNull(child(EngineStore.ROOT_ID, "Trip"));
		assertNull(child(EngineStore.ROOT_ID, "Peak"));
	}

	/** A file handed over to be deleted after its import (as the company data's attachments are) is gone once imported. */
	@Test
	public void fileHandedOverForDeletionIsDeletedAfterImport() throws Exception {
		File file = write(new File(oFun.getDefaultDir(null)), "trip.kml", KML);
		Intent opened = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), KmlExportActivity.class)
				.putExtra("strFilePath", file.getPath()).putExtra("bDeleteFile", true);
		KmlExportActivity kml = Robolectric.buildActivity(KmlExportActivity.class, opened).setup().get();
		choose(0);
		parsed(kml);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, lastStarted(kml, MapObjImportActivity.class)).setup().get();
		imp.importButton.performClick();
		MapObjImportOptActivity opt = openStarted(imp, MapObjImportOptActivity.class);
		opt.titleBar.rightButton.performClick();
		deliver(imp, opt);
		settle(() -> "导入成功".equals(lastMessage()));
		assertFalse(file.exists());
	}

	/** A file that is no KML names the fault; an unknown extension offers to pick one. */
	@Test
	public void badFilesAreReported() throws Exception {
		KmlExportActivity kml = openFromMenu();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "broken.kml", "not xml"));
		choose(0);
		parsed(kml);
		assertEquals("无效的'kml'文件", lastMessage());
		assertNull(lastStarted(kml, MapObjImportActivity.class));

		Intent shared = new Intent(kml, KmlExportActivity.class);
		shared.putExtra("strFilePath", write(new File(oFun.getDefaultDir(null)), "data.xyz", "x").getPath());
		Robolectric.buildActivity(KmlExportActivity.class, shared).setup();
		assertTrue(lastMessage().contains("文件后缀名异常"));
	}

	/** A PLT track, a GeoJSON file and a KMZ (a zipped KML) are parsed for review; a bad GeoJSON file says why. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void importsPltGeoJsonAndKmzFiles() throws Exception {
		KmlExportActivity kml = openFromMenu();
		File dir = new File(oFun.getDefaultDir(null));
		write(dir, "walk.plt", "OziExplorer Track Point File Version 2.1\nWGS 84\nAltitude is in Feet\nReserved 3\n"
				+ "0,2,255,Walk,0,0,2,8421376\n2\n39.9,116.4,1,100,45000\n39.91,116.41,0,-777,45000.01\n");
		write(dir, "park.geojson", "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"name\":\"Gate\"},"
				+ "\"geometry\":{\"type\":\"Point\",\"coordinates\":[116.4,39.9]}},{\"type\":\"Feature\",\"properties\":{\"name\":\"Lawn\"},"
				+ "\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[116.4,39.9],[116.41,39.9],[116.41,39.91],[116.4,39.9]]]}}]}");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, "trip.kmz")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("doc.kml"));
			zip.write(KML.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		for (String[] f : new String[][] {{"walk.plt", "[Walk]"}, {"park.geojson", "[Gate, Lawn]"}, {"trip.kmz", "[Trip, Peak]"}}) {
			pickFile(kml, new File(dir, f[0]));
			parsed(kml);
			MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class, lastStarted(kml, MapObjImportActivity.class)).setup().get();
			assertEquals(f[1], imp.items.stream().map(t -> t.title).collect(java.util.stream.Collectors.toList()).toString());
		}
		pickFile(kml, write(dir, "bad.geojson", "{}"));
		parsed(kml);
		assertEquals("读取文件失败", lastMessage());
	}

	/** A VIP user's CSV file of tracks: its header picks the columns, each line becomes a track. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void importsCsvTracksByTheirHeader() throws Exception {
		KmlExportActivity kml = openFromMenu();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "roads.csv",
				"名称,坐标,备注\nRidge,\"116.4,39.9;116.41,39.91;116.42,39.9\",\"steep, dry\"\n"));
		choose(2);
		SetExportItemActivity cols = openStarted(kml, SetExportItemActivity.class);
		cols.btnOk.performClick();
		deliver(kml, cols);

		EngineStore.Obj ridge = EngineStore.get(ImportExportEngineTest.reviewed(kml).children.get(0));
		assertEquals(EngineStore.TYPE_TRACK, ridge.type);
		assertEquals("Ridge", EngineStore.text(((VcMapTrack) ridge.data).strName));
		assertEquals("steep, dry", EngineStore.text(((VcMapTrack) ridge.data).pstrComment));
		assertEquals(116.42, ridge.points.get(2).mp.lng, 1e-9);
	}

	/** An .ovcad drawing is a CAD file the engine stand-in does not read: the import says so instead of finding nothing. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void ovcadDrawingsAreRefused() throws Exception {
		KmlExportActivity kml = openFromMenu();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "plan.ovcad", "x"));
		parsed(kml);
		assertEquals("未实现", lastMessage());
	}

	/** Shape and CSV files are VIP imports: an unpaid user is told so and nothing opens. */
	@Test
	public void shapeAndCsvImportsNeedVip() throws Exception {
		KmlExportActivity kml = openFromMenu();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "roads.shp", "x"));
		assertEquals("需要VIP用户才能支持'导入shp格式文件'功能", lastMessage());
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "points.csv", "a,b"));
		assertEquals("需要VIP用户才能支持'导入csv格式文件'功能", lastMessage());
		assertNull(started(kml));
	}

	/**
	 * A VIP user's shape file opens its options screen, which finds no coordinate system; its 确定
	 * ends in the import's failure, as the stand-in reads no SHP.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DesignBarPlaceTest.Vip.class)
	public void shapeFileImportFails() throws Exception {
		KmlExportActivity kml = openFromMenu();
		pickFile(kml, write(new File(oFun.getDefaultDir(null)), "roads.shp", "x"));
		ShpImportOptActivity shp = openStarted(kml, ShpImportOptActivity.class);
		assertEquals("获取坐标系失败，请设置正确的坐标系或取消操作", lastMessage());
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive));
		FingerReachTest.tap(shp.titleBar.rightButton);
		deliver(kml, shp);
		parsed(kml);
		assertEquals("导入'shp'文件失败", lastMessage());
		assertNull(started(kml));
	}

	/** An OSM file goes through its options screen: out-of-range values are refused, the options come back. */
	@Test
	public void osmOptionsAreCheckedAndReturned() throws Exception {
		mainScreen();
		KmlExportActivity kml = openFromMenu();
		File file = write(new File(oFun.getDefaultDir(null)), "city.osm", "<osm/>");
		pickFile(kml, file);
		OsmImportOptActivity osm = openStarted(kml, OsmImportOptActivity.class);
		tapRow(osm.listView, osm.items, "轨迹和图形的不透明度");
		TextInfoActivity edit = openStarted(osm, TextInfoActivity.class);
		edit.inputView.setText("120");
		edit.confirmButton.performClick();
		deliver(osm, edit);
		assertEquals("120", ((TreeNode) osm.items.get(2)).value);
		osm.topBar.rightButton.performClick();
		assertTrue(lastMessage().contains("不透明度范围"));
		confirm();
		assertEquals(50, osm.iAlpha);
		tapRow(osm.listView, osm.items, "只加载图形轮廓");
		osm.topBar.rightButton.performClick();

		Intent result = shadowOf(osm).getResultIntent();
		assertEquals(file.getPath(), result.getStringExtra("strPath"));
		VcOsmConfig config = (VcOsmConfig) result.getSerializableExtra("oOsmConfig");
		assertFalse(config.bLoadShape);
		assertEquals(50, config.iAlpha);
		deliver(kml, osm);
		parsed(kml);
		assertEquals("没有可导入的对象", lastMessage());
	}
}
