package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shape display schemes, managed from the shape screen: a scheme added and stored is offered back
 * there, and picking it styles the shape; 应用 restyles the shapes saved with it, and the list is
 * exported and imported.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeShowProjMgrActivityTest {
	int shape;
	MapShapeSetActivity shapeScreen;
	ShapeShowProjMgrActivity schemes;

	@Before
	public void setUp() {
		Area3Screens.main();
		shape = Area3Screens.newObj(13, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		openSchemes();
	}

	/** The shape's screen, and from its scheme button the scheme list. */
	void openSchemes() {
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, shape);
		shapeScreen = Area3Screens.next(host, MapShapeSetActivity.class);
		Area3Screens.onTop(shapeScreen);
		shapeScreen.btnEditScheme.performClick();
		schemes = Area3Screens.next(shapeScreen, ShapeShowProjMgrActivity.class);
	}

	ShapeShowProjSetActivity add(String name, String width) {
		schemes.toolbar.buttonBack.performClick();
		ShapeShowProjSetActivity scheme = Area3Screens.next(schemes, ShapeShowProjSetActivity.class);
		scheme.schemeNameEdit.setText(name);
		scheme.lineWidthEdit.setText(width);
		Area3Screens.onTop(scheme);
		scheme.saveButton.performClick();
		// The scheme list is in front again (the app opens no screen over itself).
		Area3Screens.onTop(schemes);
		return scheme;
	}

	/** Adds and stores a scheme "Wetland" of line width 3, which the shape is then saved with. */
	VcMapShape savedWithScheme() {
		Area3Screens.reply(schemes, add("Wetland", "3"));
		schemes.titleBar.rightButton.performClick();
		schemes.titleBar.leftButton.performClick();
		Area3Screens.reply(shapeScreen, schemes);

		shapeScreen.btnScheme.performClick();
		Area3Screens.choose("Wetland");
		shapeScreen.btnOk.performClick();
		Area3Screens.ok();
		return JNIOMapSrv.GetObjMapShape(shape, false, null, false);
	}

	/** An added and stored scheme is listed on the shape screen and its style is saved with the shape. */
	@Test
	public void storedSchemeStylesTheShape() {
		VcMapShape saved = savedWithScheme();
		assertEquals(3, saved.iLineWidth);
		assertEquals(JNIOMapSrv.DbCfgGetShapeShowProj()[0].idShowScheme, saved.idShowScheme);
	}

	/**
	 * A scheme changed to width 6 and 应用 gives the shape saved with it that width; exported
	 * (更多 > 导出), deleted and imported again (更多 > 导入), it is listed again.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void schemeIsAppliedExportedAndImported() {
		savedWithScheme();
		openSchemes();
		FingerReachTest.tap(schemes.listView.getChildAt(0));
		FingerReachTest.tap(schemes.toolbar.buttonOk);
		ShapeShowProjSetActivity scheme = Area3Screens.next(schemes, ShapeShowProjSetActivity.class);
		scheme.lineWidthEdit.setText("6");
		FingerReachTest.tap(scheme.saveButton);
		Area3Screens.reply(schemes, scheme);
		FingerReachTest.tap(schemes.listView.getChildAt(0));
		FingerReachTest.tap(schemes.toolbar.buttonShareB);
		assertEquals("确定要将你所选择的条目应用于1个关联的图形吗？", Area3Screens.message());
		Area3Screens.ok();
		assertEquals(6, JNIOMapSrv.GetObjMapShape(shape, false, null, false).iLineWidth);

		FingerReachTest.tap(schemes.toolbar.buttonShareC);
		Area4Screens.choose("导出");
		Area06Steps.saveAs("schemes");
		FingerReachTest.tap(schemes.toolbar.buttonShareA);
		Area4Screens.confirm();
		assertEquals(0, schemes.items.size());
		FingerReachTest.tap(schemes.toolbar.buttonShareC);
		Area4Screens.choose("导入");
		Area06Steps.pickFile(schemes, new java.io.File(oFun.getDefaultSavePath(null)).listFiles((d, n) -> n.startsWith("schemes."))[0].getPath());
		Area3Screens.ok();
		String row = ObjectSearchTest.texts(schemes.listView.getChildAt(0)).toString();
		assertTrue(row, row.contains("方案名称:  Wetland\n线条宽度: 6\n"));
	}

	/** A new scheme is listed with its line opaque and its fill half clear. */
	@Test
	public void newSchemeListsItsTransparencies() {
		Area3Screens.reply(schemes, add("Wetland", "3"));
		String row = ObjectSearchTest.texts(schemes.listView.getChildAt(0)).toString();
		assertTrue(row, row.contains("线条透明度: 不透明\n") && row.contains("填充透明度: 50%\n"));
	}

	/** A second scheme of the same name is refused. */
	@Test
	public void refusesDuplicateName() {
		Area3Screens.reply(schemes, add("Wetland", "3"));
		ShapeShowProjSetActivity second = add("Wetland", "5");
		assertEquals("已存在相同名称的方案", Area3Screens.notice(second));
		assertFalse(second.isFinishing());
	}
}
