package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Map objects with heights and in 3D, from the app's start: altitudes with decimals listed and
 * exported, the 3D-only 填挖方 tool, a mark's panel in 3D.
 */
@RunWith(RobolectricTestRunner.class)
public class MapObjects3dTest {
	aldadorMapActivity map;

	@Before
	public void startApp() {
		map = MapObjectsEngineTest.startAtLevel();
	}

	@After
	public void forgetMainScreen() {
		ActivityHolder.mainActivity = null;
	}

	/** 3D switched on from the 2D/3D screen. */
	static void switchTo3d() {
		Choose3dActivity c = ThreeDSettingsTest.opened(Choose3dActivity.class, null);
		Area06Steps.tapCode(c.listView, c.items, c.ITEM_3D);
	}

	/** A mark named name whose height is typed into its coordinate page. */
	static int markAt(String name, double lat, String metres) {
		int id = Area05Steps.mark(EngineStore.ROOT_ID, name, lat, 116.3, 0);
		MapMarkSetActivity set = MapMarkSetActivityTest.openMark(id);
		set.latLngButton.performClick();
		GetLatLngAltiActivity pos = Area2Screens.open(GetLatLngAltiActivity.class, Area2Screens.started(set, GetLatLngAltiActivity.class));
		MarkDetailScreensTest.enter(pos.altRow, metres);
		pos.saveText.performClick();
		return id;
	}

	/** Heights typed with a decimal are listed by 获取标签海拔 and written by the KML and ovjsn exports as typed. */
	@Test
	public void altitudeDecimalsAreListedAndExported() throws Exception {
		int hill = markAt("Hill", 39.9, "433.5");
		int pit = markAt("Pit", 39.8, "-0.5");
		MarkAltGetActivity tool = DataTransferActivityTest.openTool("获取标签海拔", MarkAltGetActivity.class);
		Area4Screens.click(tool.bottomBar.leftButton);
		ConversionToolsTest.pick(tool, "Hill", "Pit");
		assertTrue(ConversionToolsTest.title(tool.displayItems.get(0)).endsWith("海拔(m): 433.5"));
		assertTrue(ConversionToolsTest.title(tool.displayItems.get(1)).endsWith("海拔(m): -0.5"));

		String kml = export(new int[] {hill, pit}, 3, "heights.kml");
		assertTrue(kml, kml.contains(",39.9000000,433.5<") && kml.contains(",39.8000000,-0.5<"));
		JSONArray objects = new JSONObject(export(new int[] {hill, pit}, 1, "heights.ovjsn")).getJSONArray("objects");
		assertEquals(433.5, objects.getJSONObject(0).getDouble("alt"), 0);
		assertEquals(-0.5, objects.getJSONObject(1).getDouble("alt"), 0);
	}

	/** The file the export of these objects writes in the format of this row of its type list. */
	static String export(int[] ids, int typeRow, String name) throws Exception {
		Intent intent = new Intent(Area2Screens.host(), MapObjExportActivity.class);
		intent.putExtra("idList", ids);
		MapObjExportActivity list = Robolectric.buildActivity(MapObjExportActivity.class, intent).setup().get();
		list.okButton.performClick();
		MapObjExportOptNewActivity opt = Area05Steps.openStarted(list, MapObjExportOptNewActivity.class);
		opt.fileTypeBtn.performClick();
		Area05Steps.choose(typeRow);
		opt.saveBtn.performClick();
		Area05Steps.saveAs(name);
		return Area05Steps.read(MapObjExportActivityTest.exported(name));
	}

	/** In 3D the 填挖方和面积 tool of the 测绘 menu goes on to its own (VIP) check, not the 2D refusal. */
	@Test
	public void fillAndCutToolRunsIn3d() {
		switchTo3d();
		map.bottomToolBar.tabLayouts[1].performClick();
		map.graphToolMenu.measureButton.performClick();
		((android.app.AlertDialog) Area2Screens.dialog()).getListView().performItemClick(null, 3, 3);
		assertNotEquals("2D模式下不支持该操作", ShadowToast.getTextOfLatestToast());
		assertEquals("需要VIP会员才支持此功能", Area05Steps.lastMessage());
	}

	/** In 3D a mark tapped, left with Back and tapped again shows its panel. */
	@Test
	public void markPanelShowsAgainIn3d() throws InterruptedException {
		VcLatLng ll = JNIOMapSrv.MapPixelToLngLat(map.getMapX(), map.getMapY(), MapObjectsEngineTest.LEVEL, map.getMapType());
		int mark = JNIOMapSrv.FastAddMapSign(0, ll.lat, ll.lng, false, 0, 5f, 0, new int[1], true);
		MainScreenStateTest.awaitReported(map);
		switchTo3d();
		MapObjectsEngineTest.tap(map, 0, 0);
		assertEquals(mark, map.mapController.objId);
		map.getOnBackPressedDispatcher().onBackPressed();
		MapObjectsEngineTest.tap(map, 0, 0);
		assertEquals(mark, map.mapController.objId);
		assertEquals(View.VISIBLE, map.mapController.rootView.getVisibility());
	}
}
