package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Icons for marks: a custom icon made from a picture, picked but kept only for VIP; icon attributes; the custom icon checks. */
@RunWith(RobolectricTestRunner.class)
public class MapPicScreensTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	int markId;
	MapMarkSetActivity mark;
	Intent pickIntent;

	@Before
	public void markOpen() {
		Area2Screens.mainScreen();
		markId = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 0, 5f, 0, new int[1], true);
		mark = MapMarkSetActivityTest.openMark(markId);
	}

	MapPicSelectActivity openPicker() {
		mark.iconButton.performClick();
		pickIntent = Area2Screens.started(mark, MapPicSelectActivity.class);
		return Area2Screens.open(MapPicSelectActivity.class, pickIntent);
	}

	static String picture() throws IOException {
		File f = new File(RuntimeEnvironment.getTempDirectory().create("pics").toFile(), "well.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** The icon editor as the custom icon manager's add button opens it. */
	static MapPicCustomSetActivity openNewIcon(MapPicCustomMgrActivity mgr) {
		mgr.btnAdd.performClick();
		return Area2Screens.open(MapPicCustomSetActivity.class, Area2Screens.started(mgr, MapPicCustomSetActivity.class));
	}

	/** Puts the picture at path into the big icon, through the file picker. */
	static void bigPicture(MapPicCustomSetActivity set, String path) {
		set.imgBig.performClick();
		Area2Screens.tap("文件");
		Intent files = Area2Screens.started(set, FileSelectActivity.class);
		shadowOf(set).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("strPath", path));
	}

	/** A custom icon is a VIP icon: a user without VIP picks it, but the mark is not saved with it. */
	@Test
	public void customIconMadeFromAPictureIsPickedButKeptOnlyForVip() throws IOException {
		MapPicSelectActivity picker = openPicker();
		picker.customMgrButton.performClick();
		Intent mgrIntent = Area2Screens.started(picker, MapPicCustomMgrActivity.class);
		MapPicCustomMgrActivity mgr = Area2Screens.open(MapPicCustomMgrActivity.class, mgrIntent);
		MapPicCustomSetActivity set = openNewIcon(mgr);
		set.editId.setText("3001");
		set.editName.setText("Well");
		bigPicture(set, picture());
		set.btnOk.performClick();
		Area2Screens.returnResult(mgr, set.getIntent(), set);
		assertEquals(1, mgr.items.size());
		mgr.btnBack.performClick();
		Area2Screens.returnResult(picker, mgrIntent, mgr);

		picker.customButton.performClick();
		assertEquals(1, picker.systemPics.size());
		Area2Screens.clickRow(picker.systemGrid, 0);
		Area2Screens.returnResult(mark, pickIntent, picker);
		assertEquals("图标(ID: 3001)", mark.iconLabel.getText().toString());
		mark.saveButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("只有VIP用户才能设置‘VIP图标’"));
		assertEquals(0, JNIOMapSrv.GetObjMapSign(markId, false).pic.iSignPic);
	}

	@Test
	public void customIconNeedsAnIdInItsRangeAndAPicture() throws IOException {
		MapPicCustomMgrActivity mgr = Area2Screens.open(MapPicCustomMgrActivity.class, (android.os.Bundle) null);
		MapPicCustomSetActivity set = openNewIcon(mgr);
		set.editId.setText("3002");
		set.btnOk.performClick();
		assertTrue(Area2Screens.dialogText().contains("至少要设置一种图标"));
		set.editId.setText("12");
		bigPicture(set, picture());
		set.btnOk.performClick();
		assertTrue(Area2Screens.dialogText().contains("图标ID范围必须在(3000 - 3999)之间"));
		assertFalse(JNIOMapSrv.IsDbSignImgExist(new int[] { 12 }));

		JNIOMapSrv.DbSetMapSignImg(3005, "old".getBytes(), JNIOCommon.CreateAlphaPng(48, 48), null, 0);
		set.editId.setText("3005");
		set.btnOk.performClick();
		assertTrue(Area2Screens.dialogText().contains("ID为3005的图标已存在"));
		Area2Screens.tap("确定");
		assertEquals("", DataUtils.bytesToString(JNIOMapSrv.DbGetMapSignImgData(new int[] { 3005 })[0].strName));
	}

	/** 导出 writes the saved icons to a file; 导入 of it, after one is deleted, brings that one back. */
	@Test
	public void customIconsAreExportedAndImportedBack() {
		JNIOMapSrv.DbSetMapSignImg(3001, "Well".getBytes(), JNIOCommon.CreateAlphaPng(48, 48), null, 0);
		JNIOMapSrv.DbSetMapSignImg(3002, "Pond".getBytes(), JNIOCommon.CreateAlphaPng(48, 48), null, 0);
		MapPicCustomMgrActivity mgr = Area2Screens.open(MapPicCustomMgrActivity.class, (android.os.Bundle) null);
		mgr.btnExport.performClick();
		Area2Screens.tap("确定");
		Area2Screens.type("icons");
		Area2Screens.tap("确定");
		assertEquals("操作成功, 共2个对象", Area2Screens.notice(mgr));
		mgr.btnEdit.performClick();
		Area2Screens.clickRow(mgr.listView, 0);
		mgr.btnAdd.performClick();
		Area2Screens.tap("确定");
		assertEquals(1, mgr.items.size());
		mgr.btnEdit.performClick();
		mgr.btnImport.performClick();
		Intent files = Area2Screens.started(mgr, FileSelectActivity.class);
		shadowOf(mgr).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("strPath", oFun.getFilePath("icons.ovimg")));
		Area2Screens.tap("确定");
		assertEquals("导入完成, 共2个对象", Area2Screens.notice(mgr));
		assertEquals(2, mgr.items.size());
	}

	@Test
	public void iconAttributesAndNumberGoWithTheIcon() {
		MapPicSelectActivity picker = openPicker();
		picker.attrLayout.performClick();
		Intent attrIntent = Area2Screens.started(picker, MapPicAttrActivity.class);
		MapPicAttrActivity attr = Area2Screens.open(MapPicAttrActivity.class, attrIntent);
		choose(attr, attr.listView, attr.items, attr.itemOpacity, 49);

		int numberRow = Area2Screens.row(attr.items, attr.itemNumber);
		choose(attr, attr.listView, attr.items, attr.itemNumber, 3);
		attr.onItemAction(null, numberRow, null, (TreeNode) attr.items.get(numberRow), null);
		Intent numIntent = Area2Screens.started(attr, MapPicNumActivity.class);
		MapPicNumActivity num = Area2Screens.open(MapPicNumActivity.class, numIntent);
		choose(num, num.listNumbers, num.items, MapPicNumActivity.REQ_OFFSET_X, 58);
		num.btnOk.performClick();
		Area2Screens.returnResult(attr, numIntent, num);
		attr.okButton.performClick();
		Area2Screens.returnResult(picker, attrIntent, attr);

		picker.okButton.performClick();
		Area2Screens.returnResult(mark, pickIntent, picker);
		mark.saveButton.performClick();
		Area2Screens.tap("确定");
		VcSignPic pic = JNIOMapSrv.GetObjMapSign(markId, false).pic;
		assertEquals(3, pic.iSignPicNum);
		assertEquals(69, pic.iSignPicNumOffx);
		MapPicAttrActivity again = Area2Screens.open(MapPicAttrActivity.class,
				new Intent(Area2Screens.host(), MapPicAttrActivity.class).putExtra("oPicInfo", pic));
		assertEquals("50%", ((TreeNode) again.items.get(Area2Screens.row(again.items, again.itemOpacity))).value);
	}

	/** The number colour row offers a swatch for each of the eight colours; the one picked is kept. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void numberColourIsPickedFromSwatches() {
		MapPicSelectActivity picker = openPicker();
		picker.attrLayout.performClick();
		MapPicAttrActivity attr = Area2Screens.open(MapPicAttrActivity.class, Area2Screens.started(picker, MapPicAttrActivity.class));
		choose(attr, attr.listView, attr.items, attr.itemNumber, 3);
		Area06Steps.press(attr.listView, attr.items, attr.itemNumber);
		MapPicNumActivity num = Area2Screens.open(MapPicNumActivity.class, Area2Screens.started(attr, MapPicNumActivity.class));
		Area2Screens.clickRow(num.listNumbers, Area2Screens.row(num.items, MapPicNumActivity.REQ_COLOR));
		android.widget.ListView swatches = ((android.app.AlertDialog) Area2Screens.dialog()).getListView();
		assertEquals(9, swatches.getCount());
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int i = 1; i < 9; i++) {
			colours.add(((TreeNode) swatches.getAdapter().getItem(i)).icon.getPixel(0, 0));
		}
		assertEquals(8, colours.size());
		Area2Screens.clickRow(swatches, 4);
		assertEquals(4, num.signPic.iSignPicNumClr);
	}

	/** Picks the entry at index of the row with code through the single choice list the row opens. */
	static void choose(Activity screen, android.widget.AdapterView<?> list, java.util.List<?> items, int code, int index) {
		Area2Screens.clickRow(list, Area2Screens.row(items, code));
		Intent pick = Area2Screens.started(screen, SingleCheckActivity.class);
		SingleCheckActivity single = Area2Screens.open(SingleCheckActivity.class, pick);
		Area2Screens.clickRow(single.listView, index);
		Area2Screens.returnResult(screen, pick, single);
	}

	@Test
	public void cloudIconsNeedSigningIn() {
		MapPicCustomMgrActivity mgr = Area2Screens.open(MapPicCustomMgrActivity.class, (android.os.Bundle) null);
		mgr.btnCloud.performClick();
		assertTrue(Area2Screens.dialogText().contains("您还未登录，是否现在登录？"));
		for (Intent i; (i = shadowOf(mgr).getNextStartedActivity()) != null; ) {
			assertFalse(MapPicCloudGetActivity.class.getName().equals(String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName())));
		}
	}
}
