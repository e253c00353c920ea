package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static com.aldador.aldadorMap.Area07Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The elevation data screen, opened from data management, and its contour display settings. */
@RunWith(RobolectricTestRunner.class)
public class ElevationTest {

	static ElevManageActivity elevation() {
		DataManageActivity data = dataManagement();
		tapCode(data.listView, data.items, data.elevMgrId);
		return next(data, ElevManageActivity.class);
	}

	/** 更多 > 数据管理 from the app's start. */
	static DataManageActivity dataManagement() {
		StartTest.start();
		MoreActivity more = MoreActivityTest.open();
		MoreActivityTest.tap(more, "数据管理");
		return next(more, DataManageActivity.class);
	}

	/** The local elevation data of the kind chosen is counted by the worker; the count is shown. */
	@Test
	public void localDataIsCounted() {
		ElevManageActivity e = elevation();
		e.typeButton.performClick();
		choose(1);
		assertEquals("高精度高程数据", e.typeButton.getText().toString());
		settle(() -> e.calcButton.performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(dialogMessage(), dialogMessage().startsWith("计算本地高程数据完毕, 数据: 0张"));
		assertEquals(0, JNIOMapSrv.GetAltDataType());
	}

	/** An area range needs a chosen area, and downloading elevation data is for VIP users. */
	@Test
	public void rangeAndDownloadAreChecked() {
		ElevManageActivity e = elevation();
		e.areaButton.performClick();
		choose(1);
		assertTrue(e.selectButton.isEnabled());
		e.calcButton.performClick();
		assertEquals("没有选择区域", notice(e));
		e.downloadButton.performClick();
		assertEquals("高程叠加是专为VIP用户设计的", notice(e));
	}

	/** 数据导入 of a file that holds no elevation data ends in the error's text, not 导入高程数据完毕. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void badFilesAreNotImported() throws Exception {
		ElevManageActivity e = elevation();
		assertEquals("无法读取数据文件", importFile(e, "bad.sdb"));
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive));
		assertEquals("解析失败", importFile(e, "bad.asc"));
	}

	/** 下载数据 (VIP) of a chosen area ends in the error's text, not 下载高程数据完毕: no elevation server is reached. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void downloadWithoutServerFails() {
		Area4Screens.shape(EngineStore.ROOT_ID, "郊区", 40.5, 116.0, 40.4, 116.1);
		Area4Screens.shape(EngineStore.ROOT_ID, "北京城区", 39.95, 116.30, 39.85, 116.45);
		ElevManageActivity e = elevation();
		FingerReachTest.tap(e.areaButton);
		FingerReachTest.tap(FingerReachTest.entry(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择区域"));
		FingerReachTest.tap(e.selectButton);
		MapDownloadTest.chooseArea(e, "北京城区");
		FingerReachTest.tap(e.downloadButton);
		FingerReachTest.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.btnPositive)); // not on Wi-Fi: go on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("无法连接高程数据服务器", dialogMessage());
	}

	/** 数据导入 > 批量选择文件 of one file (written with a byte of data) by finger; the run's closing text. */
	static String importFile(ElevManageActivity e, String name) throws Exception {
		java.nio.file.Files.writeString(new java.io.File(oFun.getDefaultDir(null), name).toPath(), "x");
		FingerReachTest.tap(e.importButton);
		FingerReachTest.tap(FingerReachTest.entry(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量选择文件"));
		FileSelectActivity pick = Area05Steps.openStarted(e, FileSelectActivity.class);
		Area05Steps.pickRow(pick, name);
		FingerReachTest.tap(pick.btnRefresh);
		settle(() -> Area05Steps.deliver(e, pick));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return dialogMessage();
	}

	/** Contour opacities must lie in 0-100; valid settings are stored for the map. */
	@Test
	public void contourDisplayIsSaved() {
		ElevManageActivity e = elevation();
		e.drawSetButton.performClick();
		ElevDrawSetActivity d = next(e, ElevDrawSetActivity.class);
		d.smallAlphaEdit.setText("150");
		d.saveButton.performClick();
		assertEquals("线条不透明度为0-100", notice(d));
		assertFalse(d.isFinishing());
		d.smallAlphaEdit.setText("40");
		d.largeAlphaEdit.setText("90");
		d.saveButton.performClick();
		assertEquals(40, JNIOMapSrv.GetAltLineShowCfg().iAlphaAltSmall);
		assertEquals(90, JNIOMapSrv.GetAltLineShowCfg().iAlphaAltLarge);
		assertTrue(d.isFinishing());
	}

	/** A finger on 显示设置 opens the contour settings. */
	static ElevDrawSetActivity displaySettings(ElevManageActivity e) {
		FingerReachTest.tap(e.drawSetButton);
		return next(e, ElevDrawSetActivity.class);
	}

	/** On a phone each label stands by its button, and each picture button, whole on the screen as it opens, with its word. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void buttonsStandWithTheirWords() {
		ElevManageActivity e = elevation();
		SignAttachSetActivityTest.standsBy(e.typeButton, e.typeLabel, "高程数据类型");
		SignAttachSetActivityTest.standsBy(e.areaButton, e.areaLabel, "区域范围");
		View[] buttons = {e.drawSetButton, e.calcButton, e.downloadButton, e.deleteButton, e.importButton};
		TextView[] words = {e.displayLabel, e.calcLabel, e.downloadLabel, e.deleteLabel, e.importLabel};
		String[] texts = {"显示设置", "计算数据量", "下载数据", "删除数据", "数据导入"};
		Rect shown = new Rect();
		for (int i = 0; i < buttons.length; i++) {
			SignAttachSetActivityTest.standsBy(buttons[i], words[i], texts[i]);
			assertTrue(texts[i], buttons[i].getGlobalVisibleRect(shown) && shown.height() == buttons[i].getHeight());
		}
		displaySettings(e);
	}

	/** The contour settings show the labelled thresholds (10, 50, 100 m); a finger on 恢复默认 brings back the default opacity. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void theDefaultIsRestored() {
		ElevDrawSetActivity d = displaySettings(elevation());
		assertEquals("10米等高线", d.smallMeterLabel.getText().toString());
		assertEquals("100米等高线", d.largeMeterLabel.getText().toString());
		d.smallAlphaEdit.setText("40");
		ObjectSearchTest.scrollToAndTap(d, d.restoreButton);
		confirm();
		assertEquals("100", d.smallAlphaEdit.getText().toString());
		assertEquals("50米等高线", d.mediumMeterLabel.getText().toString());
	}
}
