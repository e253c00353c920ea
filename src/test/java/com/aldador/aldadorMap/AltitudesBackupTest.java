package com.aldador.aldadorMap;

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

import java.io.File;
import java.util.Arrays;

/** Altitudes with decimals kept through the import screen and a maintenance restore; a backup made after a restore. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AltitudesBackupTest {
	@Before
	@After
	public void newRun() {
		Area05Steps.noMainScreen();
		Area4Screens.newRun();
	}

	static final String OVJSN = "{\"name\":\"h\",\"objects\":[{\"type\":\"mark\",\"name\":\"Pine\",\"lng\":116.4,\"lat\":39.9,\"alt\":433.5},"
			+ "{\"type\":\"mark\",\"name\":\"Oak\",\"lng\":116.41,\"lat\":39.9,\"alt\":-0.5},"
			+ "{\"type\":\"mark\",\"name\":\"Top\",\"lng\":116.42,\"lat\":39.9,\"alt\":8848.86},"
			+ "{\"type\":\"mark\",\"name\":\"Deep\",\"lng\":116.43,\"lat\":39.9,\"alt\":-999.25},"
			+ "{\"type\":\"track\",\"name\":\"Walk\",\"points\":[[116.4,39.9,433.5],[116.41,39.91,-0.5]]}]}";

	static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>h</name>\n"
			+ "<Placemark><name>Pine</name><Point><coordinates>116.4,39.9,433.5</coordinates></Point></Placemark>\n"
			+ "<Placemark><name>Oak</name><Point><coordinates>116.41,39.9,-0.5</coordinates></Point></Placemark>\n"
			+ "<Placemark><name>Top</name><Point><coordinates>116.42,39.9,8848.86</coordinates></Point></Placemark>\n"
			+ "<Placemark><name>Deep</name><Point><coordinates>116.43,39.9,-999.25</coordinates></Point></Placemark>\n"
			+ "<Placemark><name>Walk</name><LineString><coordinates>116.4,39.9,433.5 116.41,39.91,-0.5</coordinates></LineString></Placemark>\n"
			+ "</Document></kml>\n";

	/** The altitudes 获取标签海拔 lists for Pine, Oak, Top and Deep, then the one the page of Walk's second point shows. */
	static String shown() {
		String[] out = Arrays.copyOf(listed("Pine", "Oak", "Top", "Deep"), 5);
		Intent intent = new Intent(Area3Screens.host(), MapTrackPointActivity.class)
				.putExtra("idObj", Area05Steps.child(EngineStore.ROOT_ID, "Walk").id).putExtra("iSelIndex", 2);
		MapTrackPointActivity pt = Robolectric.buildActivity(MapTrackPointActivity.class, intent).setup().get();
		out[4] = ((TreeNode) pt.rows.get(Area2Screens.row(pt.rows, pt.ALT_ROW))).value;
		return Arrays.toString(out);
	}

	/** The altitudes 获取标签海拔 lists for these marks. */
	static String[] listed(String... marks) {
		MarkAltGetActivity tool = DataTransferActivityTest.openTool("获取标签海拔", MarkAltGetActivity.class);
		Area4Screens.click(tool.bottomBar.leftButton);
		ConversionToolsTest.pick(tool, marks);
		String[] out = new String[marks.length];
		for (int i = 0; i < marks.length; i++) {
			String row = ConversionToolsTest.title(tool.displayItems.get(i));
			out[i] = row.substring(row.indexOf("海拔(m): ") + 7);
		}
		return out;
	}

	/** An ovjsn file imported on the import screen keeps the altitudes it holds, decimals and signs as written. */
	@Test
	public void ovjsnImportKeepsAltitudes() throws Exception {
		importOvjsn(OVJSN);
		assertEquals("[433.5, -0.5, 8848.86, -999.25, -0.5]", shown());
	}

	/** This .ovjsn text imported on the import screen, opened from the menu of a started main screen. */
	static void importOvjsn(String json) throws Exception {
		importFile("heights.ovjsn", json, kml -> {});
	}

	/** A file imported on the import screen, opened from the menu of a started main screen; steps are taken on what picking it opens. */
	static void importFile(String name, String text, java.util.function.Consumer<KmlExportActivity> steps) throws Exception {
		Area05Steps.mainScreen();
		KmlExportActivity kml = KmlExportActivityTest.openFromMenu();
		Area05Steps.pickFile(kml, Area05Steps.write(ImportExportEngineTest.dir(), name, text));
		steps.accept(kml);
		Area05Steps.parsed(kml);
		MapObjImportActivity imp = Robolectric.buildActivity(MapObjImportActivity.class,
				Area05Steps.lastStarted(kml, MapObjImportActivity.class)).setup().get();
		imp.importButton.performClick();
		MapObjImportOptActivity opt = Area05Steps.openStarted(imp, MapObjImportOptActivity.class);
		opt.titleBar.rightButton.performClick();
		Area05Steps.deliver(imp, opt);
		Area05Steps.settle(() -> "导入成功".equals(Area05Steps.lastMessage()));
	}

	/** 快速导入坐标 on a started main screen: the 编辑 tab, its 测绘 menu, row 11. */
	static PointBatchEditActivity quickImport(aldadorMapActivity map) {
		map.bottomToolBar.tabLayouts[1].performClick();
		map.graphToolMenu.measureButton.performClick();
		((android.app.AlertDialog) Area3Screens.dialog()).getListView().performItemClick(null, 11, 11);
		Area3Screens.idle();
		return Area3Screens.next(map, PointBatchEditActivity.class);
	}

	/** Altitudes typed on 快速导入坐标 (编辑 tab, 测绘 menu) are kept as typed, to the altitude precision (1 decimal), as the track's point pages show. */
	@Test
	public void quickImportKeepsTypedAltitudes() {
		aldadorMapActivity map = Area05Steps.mainScreen();
		PointBatchEditActivity quick = quickImport(map);
		quick.editText.setText("116.4,39.9,433.5\n116.41,39.9,-0.5\n116.42,39.9,8848.86\n116.43,39.9,12.75");
		quick.titleBar.rightButton.performClick();
		Area3Screens.ok();
		java.util.List<Integer> root = EngineStore.get(EngineStore.ROOT_ID).children;
		String[] out = new String[4];
		for (int i = 0; i < 4; i++) {
			Intent intent = new Intent(map, MapTrackPointActivity.class).putExtra("idObj", root.get(root.size() - 1)).putExtra("iSelIndex", i + 1);
			MapTrackPointActivity pt = Robolectric.buildActivity(MapTrackPointActivity.class, intent).setup().get();
			out[i] = ((TreeNode) pt.rows.get(Area2Screens.row(pt.rows, pt.ALT_ROW))).value;
		}
		assertEquals("[433.5, -0.5, 8848.9, 12.8]", Arrays.toString(out));
	}

	/** Lines imported on 快速导入坐标 as marks (对象类型 标签) keep their altitudes, as 获取标签海拔 lists them. */
	@Test
	public void quickImportAsMarksKeepsTypedAltitudes() {
		PointBatchEditActivity quick = quickImport(Area05Steps.mainScreen());
		quick.objectTypeButton.performClick();
		Area3Screens.choose("标签");
		quick.editText.setText("116.41,39.9,-0.5");
		quick.titleBar.rightButton.performClick();
		Area3Screens.ok();
		MarkAltGetActivity tool = DataTransferActivityTest.openTool("获取标签海拔", MarkAltGetActivity.class);
		Area4Screens.click(tool.bottomBar.leftButton);
		ConversionToolsTest.pick(tool, "");
		String row = ConversionToolsTest.title(tool.displayItems.get(0));
		assertEquals("-0.5", row.substring(row.indexOf("海拔(m): ") + 7));
	}

	/** The mode screen after two failed starts, this system backup laid in the data folder beforehand. */
	static ModeSltActivity modeScreen(String backup) throws Exception {
		aldadorMapActivity map = Area05Steps.mainScreen();
		Area05Steps.write(new File(map.basePath, "data/sys_backup"), "20240501_oobj.odb", backup);
		return FilesBackupsJoinsTest.modeScreenAfterTwoFailedStarts(map);
	}

	/** Maintenance mode's menu, after its 导入备份 has restored that backup. */
	static BackupAndRecoveryActivity restore(ModeSltActivity mode) {
		BackupAndRecoveryActivity menu = MaintenanceModeTest.maintenanceMenu(mode);
		Area05Steps.tapRow(menu.listView, menu.items, "导入备份");
		ImportBackupActivity list = Area05Steps.openStarted(menu, ImportBackupActivity.class);
		Area05Steps.tapRow(list.listView, list.items, "文件名: 20240501_oobj.odb");
		Area05Steps.confirm();
		assertEquals("操作成功", Area05Steps.lastMessage());
		return menu;
	}

	/** A KML backup restored in maintenance mode keeps the altitudes it holds, as the KML import does. */
	@Test
	public void restoreKeepsAltitudes() throws Exception {
		ModeSltActivity mode = modeScreen(KML);
		restore(mode);
		MaintenanceModeTest.normalMode(mode);
		assertEquals("[433.5, -0.5, 8848.86, -999.25, -0.5]", shown());
	}

	/** 备份收藏夹 in maintenance mode, confirmed: the message it answers with. */
	static String backUp(BackupAndRecoveryActivity menu) {
		Area05Steps.tapRow(menu.listView, menu.items, "备份收藏夹");
		Area05Steps.confirm();
		return Area05Steps.lastMessage();
	}

	/**
	 * A backup made right after a restore, then Pine deleted and folder Meadow added: maintenance's 备份收藏夹 finds
	 * no backup of the same favourites and writes them as they are now.
	 */
	@Test
	public void backupAfterARestoreHoldsTheCurrentFavourites() throws Exception {
		ModeSltActivity mode = modeScreen(KML);
		assertTrue(backUp(restore(mode)).startsWith("备份成功"));
		aldadorMapActivity map = MaintenanceModeTest.normalMode(mode);
		ObjItemMgrActivity mgr = MaintenanceModeTest.favourites(map);
		ObjItemMgrActivityTest.menu(mgr, "新建文件夹");
		MapGroupSetActivityTest.enter("Meadow");
		ObjItemMgrActivityTest.menu(mgr, "编辑");
		ObjItemMgrActivityTest.tapRow(mgr, "Pine");
		Area4Screens.click(mgr.deleteButton);
		Area4Screens.confirm();

		String msg = backUp(MaintenanceModeTest.maintenanceMenu(FilesBackupsJoinsTest.modeScreenAfterTwoFailedStarts(map)));
		assertTrue(msg, msg.startsWith("备份成功[sys_backup/"));
		String saved = Area05Steps.read(new File(map.basePath, "data/" + msg.substring(5, msg.length() - 1)));
		assertTrue(saved, saved.contains("<name>Meadow</name>"));
		assertFalse(saved.contains("<name>Pine</name>"));
	}
}
