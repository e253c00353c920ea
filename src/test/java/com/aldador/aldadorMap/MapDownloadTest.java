package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** Map downloads: areas chosen, tiles counted and recorded, and the local tiles managed. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {

	/** The level-10 tile that holds Beijing. */
	static final int X = 843, Y = 388, LEVEL = 10;

	/** The download screen as the "More" menu opens it. */
	static DownloadMapActivity download() {
		StartTest.start();
		MoreActivity more = MoreActivityTest.open();
		MoreActivityTest.tap(more, "下载地图");
		return next(more, DownloadMapActivity.class);
	}

	/** The tile screen as the main map opens it for a tile tapped in tile management mode. */
	static TileMgrActivity tileScreen() {
		StartTest.start();
		Intent intent = new Intent(AppUtils.mainActivity, TileMgrActivity.class).putExtra("xindex", X)
				.putExtra("yindex", Y).putExtra("iLevel", LEVEL).putExtra("iMapType", 1);
		TileMgrActivity t = Robolectric.buildActivity(TileMgrActivity.class, intent).setup().get();
		onTop(t);
		return t;
	}

	static void levels(DownloadMapActivity d, int start, int end) {
		d.startLevelSeek.setProgress(start - 1);
		d.endLevelSeek.setProgress(end - 1);
	}

	/** Presses a button of the download's size dialog: 0 computes the size, 1 downloads. */
	static String askDownload(DownloadMapActivity d, int button) {
		d.downloadView.performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(ViewIds.dialog_message)).getText().toString();
		dialog.findViewById(button == 0 ? ViewIds.dialog_button0 : ViewIds.dialog_button1).performClick();
		return message;
	}

	/** The tile's area downloaded from its screen at the levels given, as tileIsDownloadedCountedAndDeleted does; the result. */
	static String downloadTiles(TileMgrActivity t, int start, int end) {
		t.btnDownload.performClick();
		DownloadMapActivity d = next(t, DownloadMapActivity.class);
		levels(d, start, end);
		aGigabyteFree();
		askDownload(d, 1);
		if (!(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog) || d.progressDialog == null) {
			confirm(); // not on wifi: the user agrees to use mobile data
		}
		String result = finished(d, "下载完成");
		close(d);
		return result;
	}

	/** The download's progress text once its worker has finished and its timer has shown the result. */
	static String finished(DownloadMapActivity d, String start) {
		await(() -> d.progressDialog != null && dialogMessage().startsWith(start));
		return dialogMessage();
	}

	/** On the area screen that opener opened, a finger on the named area and on 确定; the result handed back. */
	static void chooseArea(android.app.Activity opener, String name) {
		AreaSelectActivity a = next(opener, AreaSelectActivity.class);
		await(() -> a.treeAdapter != null);
		tap(a.listView, at(a.items, name));
		FingerReachTest.tap(a.confirmButton);
		back(opener, a);
	}

	/** A custom area is chosen on the area screen; the size of its tiles at the levels asked is computed. */
	@Test
	public void downloadSizeIsComputedForTheChosenArea() {
		Area4Screens.shape(EngineStore.ROOT_ID, "郊区", 40.5, 116.0, 40.4, 116.1);
		int area = Area4Screens.shape(EngineStore.ROOT_ID, "北京城区", 39.95, 116.30, 39.85, 116.45);
		DownloadMapActivity d = download();
		assertEquals("没有选择区域", d.areaText.getText().toString());
		d.downloadView.performClick();
		assertEquals("请选择下载区域", dialogMessage());

		d.areaSelectButton.performClick();
		chooseArea(d, "北京城区");
		assertEquals("北京城区; ", d.areaText.getText().toString());
		assertTrue(JNIOMapSrv.IsIdObjInMapAreaList(area));

		levels(d, 12, 11);
		d.downloadView.performClick();
		assertEquals("开始级别不能大于结束级别", dialogMessage());
		levels(d, 10, 11);
		assertEquals("您选择下载的是10-11级的矢量地图", askDownload(d, 0));
		// 116.30-116.45 E, 39.85-39.95 N: tiles 842-843 x 387-388 at level 10, 1685-1686 x 775-776 at level 11
		assertTrue(finished(d, "计算完成").startsWith("计算完成：已下载[0/8]张图片"));
		close(d);
	}

	/** A tile's screen downloads the tile's area; the tiles are recorded, counted there, and managed. */
	@Test
	public void tileIsDownloadedCountedAndDeleted() {
		TileMgrActivity t = tileScreen();
		assertTrue(((TreeNode) t.items.get(0)).title.startsWith("图块ID: 10-0843-0388\n图块总数=0"));
		t.btnDownload.performClick();
		DownloadMapActivity d = next(t, DownloadMapActivity.class);
		assertEquals("10-0843-0388; ", d.areaText.getText().toString());
		levels(d, 10, 12);
		aGigabyteFree();
		askDownload(d, 1);
		if (!(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog) || d.progressDialog == null) {
			confirm(); // not on wifi: the user agrees to use mobile data
		}
		assertTrue(finished(d, "下载完成").startsWith("下载完成：已下载[21/21]张图片"));
		close(d);
		t.btnRefresh.performClick();
		assertTrue(((TreeNode) t.items.get(0)).title.startsWith("图块ID: 10-0843-0388\n图块总数=21"));

		t.btnManage.performClick();
		MapManagerActivity m = next(t, MapManagerActivity.class);
		m.btnCompute.performClick();
		managed(m);
		assertTrue(dialogMessage().startsWith("计算完毕, 图片:21张"));
		m.closeProgressDialog();
		m.btnDelete.performClick();
		confirm();
		managed(m);
		assertTrue(dialogMessage().startsWith("地图删除完毕, 共删除"));
		t.btnRefresh.performClick();
		assertTrue(((TreeNode) t.items.get(0)).title.contains("图块总数=0"));
	}

	/** 地图管理 from 数据管理 on a phone: each title by its field, each picture button with its word; a finger on 计算地图 counts the maps. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void mapManagerButtonsStandWithTheirWords() {
		MapManagerActivity m = mapManager();
		SignAttachSetActivityTest.standsBy(m.textStartLevel, m.textStartLevelTitle, "开始级别");
		SignAttachSetActivityTest.standsBy(m.textEndLevel, m.textEndLevelTitle, "结束级别");
		SignAttachSetActivityTest.standsBy(m.btnAreaRange, m.textAreaRangeTitle, "区域范围");
		SignAttachSetActivityTest.standsBy(m.btnSelectArea, m.textAreaTitle, "区域");
		View[] buttons = {m.btnCompute, m.btnDelete, m.btnReduction, m.btnSaveTmp, m.btnImport, m.btnCheckUpdate, m.btnUpdate};
		TextView[] words = {m.textCompute, m.textDeleteMap, m.textReduction, m.textSaveTmp, m.textImportMap, m.textCheckUpdate, m.textUpdate};
		String[] texts = {"计算地图", "删除地图", "数据整理", "临时缓冲入库", "导入地图", "检查更新量", "更新地图"};
		for (int i = 0; i < buttons.length; i++) {
			SignAttachSetActivityTest.standsBy(buttons[i], words[i], texts[i]);
		}
		ObjectSearchTest.scrollToAndTap(m, m.btnCompute);
		managed(m);
		assertTrue(dialogMessage(), dialogMessage().startsWith("计算完毕, 图片:0张"));
	}

	/** The map type list's last row, all map types, is named and chosen. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void allMapTypesAreChosen() {
		MapManagerActivity m = mapManager();
		ObjectSearchTest.scrollToAndTap(m, m.btnMapType);
		choose(2);
		assertEquals("所有类型", m.btnMapType.getText().toString());
	}

	/** A device with 1 GB free where the map data lies. */
	static void aGigabyteFree() {
		ShadowStatFs.registerStats(AppUtils.mainActivity.basePath2, 1 << 18, 1 << 18, 1 << 18);
	}

	/** 地图管理 as 数据管理 opens it. */
	static MapManagerActivity mapManager() {
		DataManageActivity data = ElevationTest.dataManagement();
		tapCode(data.listView, data.items, data.mapMgrId);
		return next(data, MapManagerActivity.class);
	}

	/** A finger on 数据整理, confirmed, analyses the map data; the tile records leave nothing to tidy. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void dataWithNothingToReclaimNeedsNoTidying() {
		MapManagerActivity m = mapManager();
		aGigabyteFree();
		ObjectSearchTest.scrollToAndTap(m, m.btnReduction);
		confirm();
		assertEquals("经过分析，您的当前地图类型的数据不需要整理", dialogMessage());
	}

	/** Lets the map manager's worker finish and its timer show the result. */
	static void managed(MapManagerActivity m) {
		settle(() -> {});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
