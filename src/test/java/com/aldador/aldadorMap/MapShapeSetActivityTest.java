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
import org.robolectric.annotation.GraphicsMode;

/**
 * The shape screen, opened as the map opens an object's settings, with its style, fill and size
 * pages; what they return is saved with the shape.
 */
@RunWith(RobolectricTestRunner.class)
public class MapShapeSetActivityTest {
	MapShapeSetActivity screen;

	@Before
	public void setUp() {
		Area3Screens.main();
	}

	MapShapeSetActivity open(double... lngLat) {
		int shape = Area3Screens.newObj(13, lngLat);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, shape);
		return screen = Area3Screens.next(host, MapShapeSetActivity.class);
	}

	VcMapShape saveAndRead() {
		screen.btnOk.performClick();
		assertEquals("保存成功", Area3Screens.message());
		Area3Screens.ok();
		assertTrue(screen.isFinishing());
		return JNIOMapSrv.GetObjMapShape(screen.objId, false, null, false);
	}

	SetShapeAttrActivity openFill(String fillType) {
		screen.btnShapeAttr.performClick();
		SetShapeAttrActivity attr = Area3Screens.next(screen, SetShapeAttrActivity.class);
		attr.fillTypeButton.performClick();
		Area3Screens.choose(fillType);
		attr.fillPreview.performClick();
		return attr;
	}

	/** The name typed is written to the shape. */
	@Test
	public void savesName() {
		open(116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		screen.etName.setText("Orchard");
		assertEquals("Orchard", DataUtils.bytesToString(saveAndRead().strName));
	}

	/** The comment toolbox's clear button empties the comment and leaves the name. */
	@Test
	public void clearCommentKeepsName() {
		open(116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		screen.etName.setText("Orchard");
		screen.etComment.setText("old note");
		screen.btnCommentToggle.performClick();
		screen.btnClearComment.performClick();
		VcMapShape saved = saveAndRead();
		assertEquals("Orchard", DataUtils.bytesToString(saved.strName));
		assertEquals("", DataUtils.bytesToString(saved.pstrComment));
	}

	/** 显示方案 > 默认方案 styles the shape with a new scheme's line and fill, which 保存 keeps. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void defaultSchemeIsSaved() {
		open(116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		// the page is longer than its half of the screen: a finger draws it up to the button
		CloudDataMgrActivityTest.swipe(screen, 540, 900, 540, 100);
		FingerReachTest.tap(screen.btnScheme);
		FingerReachTest.tap(FingerReachTest.entry(Area4Screens.dialog().getWindow().getDecorView(), "默认方案"));
		VcMapShape saved = saveAndRead();
		assertEquals(3, saved.iLineWidth);
		assertEquals(50, saved.iAreaAlpha);
	}

	/** A gradient's rotation must lie in 0-360; the accepted one is saved with the fill type. */
	@Test
	public void gradientRotationIsCheckedAndSaved() {
		open(116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		SetShapeAttrActivity attr = openFill("渐变色");
		ColorGradientActivity gradient = Area3Screens.next(attr, ColorGradientActivity.class);
		gradient.rotationRow.performClick();
		Area3Screens.type("400");
		assertEquals("旋转角度必须在0-360之间", Area3Screens.message());
		Area3Screens.ok();
		gradient.rotationRow.performClick();
		Area3Screens.type("45");
		gradient.titleBar.rightButton.performClick();
		Area3Screens.reply(attr, gradient);
		attr.saveView.performClick();
		Area3Screens.reply(screen, attr);

		VcMapShape saved = saveAndRead();
		assertEquals(1, saved.iFillType);
		assertEquals(45, saved.fFillRotate, 1e-6);
	}

	/** A CAD pattern's rotation is saved; its page leads on to the custom pattern list. */
	@Test
	public void patternRotationIsSaved() {
		open(116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		SetShapeAttrActivity attr = openFill("CAD图案");
		FillPatSelectActivity pattern = Area3Screens.next(attr, FillPatSelectActivity.class);
		pattern.customBar.rightButton.performClick();
		FillPatMgrActivity custom = Area3Screens.next(pattern, FillPatMgrActivity.class);
		assertEquals(0, custom.patterns.size());

		pattern.rotateRow.performClick();
		Area3Screens.type("30");
		pattern.titleBar.rightButton.performClick();
		Area3Screens.reply(attr, pattern);
		attr.saveView.performClick();
		Area3Screens.reply(screen, attr);

		VcMapShape saved = saveAndRead();
		assertEquals(3, saved.iFillType);
		assertEquals(30, saved.fFillRotate, 1e-6);
	}

	/**
	 * The patterns of a CAD pattern file are imported into the custom pattern list and kept there;
	 * back on the picker each tile shows its own pattern's name, and the picked tile's frame keeps
	 * its cell the tile's height: all three show without a drag. The one picked names the page,
	 * takes the map's scale with 随地图缩放 (its default 1 times the metres a pixel of the shown map
	 * spans) and is saved with the shape.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cadPatternsAreImportedAndPicked() throws Exception {
		java.io.File file = new java.io.File(oFun.getFilePath("lines.ovf5"));
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(file))) {
			java.util.ArrayList<Object[]> list = new java.util.ArrayList<>();
			for (String name : new String[] {"斜线", "网格", "点阵"}) {
				list.add(new Object[] {45, new Object[] {list.size() + 7, DataUtils.utf8Bytes(name), new byte[0], 1.0, 2}});
			}
			out.writeObject(list);
		}
		open(116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		SetShapeAttrActivity attr = openFill("CAD图案");
		FillPatSelectActivity pattern = Area3Screens.next(attr, FillPatSelectActivity.class);
		pattern.customBar.rightButton.performClick();
		FillPatMgrActivity custom = Area3Screens.next(pattern, FillPatMgrActivity.class);
		custom.bottomBar.buttonShareB.performClick();
		org.robolectric.Shadows.shadowOf(custom).receiveResult(Area3Screens.nextScreen(custom), Activity.RESULT_OK,
				new android.content.Intent().putExtra("strPath", file.getPath()));
		Area3Screens.ok();
		assertEquals(3, custom.patterns.size());
		assertEquals("图案ID: 7\n名称: 斜线\n大小: 2行", ((TreeNode) custom.patterns.get(0)).title);

		FingerReachTest.tap(custom.topBar.leftButton);
		Area3Screens.reply(pattern, custom);
		FingerReachTest.tap(pattern.patternGrid.getChildAt(0));
		assertEquals("CAD图案 - 斜线", pattern.titleBar.titleText.getText().toString());
		assertTrue(pattern.patternGrid.getChildAt(2).getBottom() <= pattern.patternGrid.getHeight());
		FingerReachTest.tap(pattern.patternGrid.getChildAt(2));
		assertEquals("CAD图案 - 点阵", pattern.titleBar.titleText.getText().toString());
		android.graphics.Bitmap[] tiles = new android.graphics.Bitmap[3];
		for (int i = 0; i < 3; i++) {
			android.widget.ImageView tile = (android.widget.ImageView) ((android.view.ViewGroup) pattern.patternGrid.getChildAt(i)).getChildAt(0);
			tiles[i] = ((android.graphics.drawable.BitmapDrawable) tile.getDrawable()).getBitmap();
		}
		assertFalse(tiles[0].sameAs(tiles[1]));
		assertFalse(tiles[1].sameAs(tiles[2]));
		FingerReachTest.tap(pattern.scaleTypeRow);
		SingleCheckActivity scaleType = Area3Screens.next(pattern, SingleCheckActivity.class);
		SettingsScreens.tap(scaleType.listView, 1);
		Area3Screens.reply(pattern, scaleType);
		// the metres a pixel spans on the map as the app shows it (Web Mercator, at its centre's latitude)
		double world = 256L << MapState.level;
		double lat = Math.atan(Math.sinh(Math.PI * (1 - 2 * ActivityHolder.mainActivity.getMapY() / world)));
		assertEquals(2 * Math.PI * 6378137 * Math.cos(lat) / world, pattern.mapShape.fFillScale, 0.5);
		FingerReachTest.tap(pattern.titleBar.rightButton);
		Area3Screens.reply(attr, pattern);
		FingerReachTest.tap(attr.saveView);
		Area3Screens.reply(screen, attr);
		assertEquals(9, saveAndRead().dwFillPattern);
	}

	/** A two-point shape's sector angles are checked on the size page and saved. */
	@Test
	public void sectorAnglesAreCheckedAndSaved() {
		open(116.30, 39.90, 116.31, 39.91);
		screen.btnAngle.performClick();
		ShapeAttrValueActivity size = Area3Screens.next(screen, ShapeAttrValueActivity.class);
		size.startAngleEdit.setText("80");
		size.endAngleEdit.setText("81");
		size.views.rightButton.performClick();
		assertEquals("角度不全为0时, 起点角度必须比端点角度小2度以上", Area3Screens.message());
		Area3Screens.ok();
		assertFalse(size.isFinishing());

		size.startAngleEdit.setText("30");
		size.endAngleEdit.setText("90");
		size.views.rightButton.performClick();
		Area3Screens.reply(screen, size);
		VcMapShape saved = saveAndRead();
		// kept in the map's form, clockwise from north: 30-90 anticlockwise from east is 0-60
		assertEquals(0, saved.dStartAngle, 1e-9);
		assertEquals(60, saved.dEndAngle, 1e-9);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, screen.objId);
		Area3Screens.next(host, MapShapeSetActivity.class).btnAngle.performClick();
		size = Area3Screens.next(Area3Screens.host(), ShapeAttrValueActivity.class);
		assertEquals("30", size.startAngleEdit.getText().toString());
		assertEquals("90", size.endAngleEdit.getText().toString());
	}
}
