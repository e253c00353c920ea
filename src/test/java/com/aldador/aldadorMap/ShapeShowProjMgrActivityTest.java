package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shape display schemes, managed from the shape screen: a scheme added and stored is offered back
 * there, and picking it styles the shape.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeShowProjMgrActivityTest {
	MapShapeSetActivity shapeScreen;
	ShapeShowProjMgrActivity schemes;

	@Before
	public void setUp() {
		Area3Screens.main();
		int shape = Area3Screens.newObj(13, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, shape);
		shapeScreen = Area3Screens.next(host, MapShapeSetActivity.class);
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

	/** An added and stored scheme is listed on the shape screen and its style is saved with the shape. */
	@Test
	public void storedSchemeStylesTheShape() {
		Area3Screens.reply(schemes, add("Wetland", "3"));
		schemes.titleBar.rightButton.performClick();
		schemes.titleBar.leftButton.performClick();
		Area3Screens.reply(shapeScreen, schemes);

		shapeScreen.btnScheme.performClick();
		Area3Screens.choose("Wetland");
		shapeScreen.btnOk.performClick();
		Area3Screens.ok();
		VcMapShape saved = JNIOMapSrv.GetObjMapShape(shapeScreen.objId, false, null, false);
		assertEquals(3, saved.iLineWidth);
		assertEquals(JNIOMapSrv.DbCfgGetShapeShowProj()[0].idShowScheme, saved.idShowScheme);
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
