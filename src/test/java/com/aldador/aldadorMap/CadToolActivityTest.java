package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The simple CAD viewer, opened with the drawing the export screen parsed, and the drawing reader
 * it opens for a DXF file. The CAD engine itself is not rebuilt: the stand-in reads no drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class CadToolActivityTest {

	static CadToolActivity open() {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), CadToolActivity.class);
		intent.putExtra("strPath", "/sdcard/plan.ovcad");
		intent.putExtra("lLongData", 5L);
		return Robolectric.buildActivity(CadToolActivity.class, intent).setup().get();
	}

	/** The chosen background is kept, and the viewer opens with it again; export to DXF is for VIP users. */
	@Test
	public void backgroundIsKeptAndDxfExportNeedsVip() {
		CadToolActivity cad = open();
		assertEquals(2, cad.bgMode);
		cad.menu.buttonShareC.performClick();
		choose(1);
		assertEquals(JNIOCommon.GetRgb(255, 255, 255), JNIOMapSrv.GetSimpCadCfgClr());
		assertEquals(1, open().bgMode);

		cad.menu.buttonShareA.performClick();
		assertEquals("只有VIP用户才支持'输出 DXF'功能", dialogMessage());
	}

	/** Exporting the drawing to the map opens its coordinate settings, with the viewer's size. */
	@Test
	public void exportToMapOpensTheCoordinateSettings() {
		CadToolActivity cad = open();
		cad.topBar.rightButton.performClick();
		CadArgImportActivity arg = next(cad, CadArgImportActivity.class);
		assertEquals(cad.view2d.canvasWidth, arg.srcWidth);
		assertEquals(false, arg.noUseCadTool);
		assertEquals(true, arg.listItems.size() > 1);
	}

	/** A DXF file chosen to open goes to the reader, which says when it cannot read the drawing. */
	@Test
	public void unreadDrawingIsReported() {
		CadToolActivity cad = open();
		cad.menu.buttonBack.performClick();
		pickFile(cad, "/sdcard/site.dxf");
		PreLoadDxfActivity reader = next(cad, PreLoadDxfActivity.class);
		assertEquals("读取dxf文件", reader.titleView.getText().toString());
		reader.startButton.performClick();
		for (int i = 0; i < 100000 && reader.parseState != -2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.yield();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("无效的'dxf'文件", dialogMessage());
	}
}
