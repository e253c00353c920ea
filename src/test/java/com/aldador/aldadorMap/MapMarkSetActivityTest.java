package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/** The mark editor: what it saves is what the mark shows next time; its checks and deletion. */
@RunWith(RobolectricTestRunner.class)
public class MapMarkSetActivityTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	aldadorMapActivity map;
	int markId;

	@Before
	public void markOnTheMap() {
		map = Area2Screens.mainScreen();
		markId = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
	}

	/** Opens the mark's screen as the object panel does for a tapped mark. */
	static MapMarkSetActivity openMark(int id) {
		Activity host = Area2Screens.host();
		oFun.openObjDetail(host, 7, id, false);
		MapMarkSetActivity a = Area2Screens.open(MapMarkSetActivity.class, Area2Screens.started(host, MapMarkSetActivity.class));
		return a;
	}

	static String name(int id) {
		return DataUtils.bytesToString(JNIOMapSrv.GetObjMapSign(id, false).strName);
	}

	@Test
	public void savedNameAndCommentAreShownWhenTheMarkIsOpenedAgain() {
		MapMarkSetActivity set = openMark(markId);
		set.nameEdit.setText("Well 7");
		set.commentEdit.setText("dug in 1990");
		set.saveButton.performClick();
		Area2Screens.tap("确定");
		assertTrue(set.isFinishing());
		assertEquals("Well 7", name(markId));

		MapMarkSetActivity again = openMark(markId);
		assertEquals("Well 7", again.nameEdit.getText().toString());
		assertEquals("dug in 1990", again.commentEdit.getText().toString());
	}

	/** The 经纬度 page names the shapes, in their folders, that hold the mark. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void positionPageNamesTheShapesHoldingTheMark() {
		Area4Screens.shape(Area4Screens.folder(1, "F"), "Lake", 30, 114, 30, 115, 31, 115, 31, 114);
		Area4Screens.shape(1, "Far", 0, 0, 0, 1, 1, 1, 1, 0);
		MapMarkSetActivity set = openMark(markId);
		set.latLngButton.performClick();
		GetLatLngAltiActivity pos = Area2Screens.open(GetLatLngAltiActivity.class, Area2Screens.started(set, GetLatLngAltiActivity.class));
		assertTrue(pos.infoText.getText().toString(), pos.infoText.getText().toString().endsWith("所属区域:\n 收藏夹/F/Lake"));
	}

	/** The mark's pictures show the words of their jobs over them; a finger on 复制名称 copies the name. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void picturesShowTheirWordsAndAFingerOnCopyCopiesTheName() {
		MapMarkSetActivity set = openMark(markId);
		set.nameEdit.setText("Well 7");
		View window = set.getWindow().getDecorView();
		String[] words = {"复制名称", "预览", "风格", "GPS事件"};
		View[] pictures = {set.copyImage, set.saveTemplateImage, set.styleImage, set.gpsEventImage};
		for (int i = 0; i < words.length; i++) {
			TextView word = (TextView) ((ViewGroup) pictures[i].getParent()).getChildAt(1);
			assertEquals(words[i], word.getText().toString());
			assertEquals(words[i], MainScreenReachTest.shownAt(pictures[i]), MainScreenReachTest.shownAt(word));
		}
		FingerReachTest.tap(FingerReachTest.entry(window, "复制名称"));
		ClipboardManager clip = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Well 7", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void nameOfTheMaximumLengthIsRefused() {
		MapMarkSetActivity set = openMark(markId);
		StringBuilder sb = new StringBuilder();
		while (sb.length() < JNIODef.MAX_NAME_LEN()) {
			sb.append('a');
		}
		set.nameEdit.setText(sb.toString());
		set.saveButton.performClick();
		assertFalse(set.isFinishing());
		assertFalse(sb.toString().equals(name(markId)));
	}

	@Test
	public void vipIconIsRefusedWithoutVip() {
		MapMarkSetActivity set = openMark(markId);
		set.iconButton.performClick();
		Intent pick = Area2Screens.started(set, MapPicSelectActivity.class);
		Intent result = new Intent().putExtra("iPicSel", ShadowJNIODef.VIP_SIGN_START);
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, result);
		set.nameEdit.setText("Gate");
		set.saveButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("只有VIP用户才能设置‘VIP图标’"));
		assertFalse("Gate".equals(name(markId)));
	}

	/**
	 * A mark whose attachment is a picture (32x32): its 图标 offers that picture after the 16 built-in
	 * icons, at the big-font icon size (48) the app picks on this xxhdpi phone. Picked, it shows on
	 * the 图标 button, and after 保存 a finger on the mark on the map shows the mark's panel.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void attachedPictureIsOfferedAsAnIcon() throws InterruptedException {
		int mark = FirstStartAnd3dTapTest.markAtCentre(map);
		Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		long[] atta = new long[1];
		JNIOCommon.NamedSaveMapSaBuf2(png.toByteArray(), png.size(), DataUtils.utf8Bytes("well.png"), atta);
		JNIOMapSrv.SetObjMapSaInfo(mark, atta[0], new VcMapSignExtInfo());
		MapMarkSetActivity set = openMark(mark);
		FingerReachTest.tap(set.iconButton);
		Intent request = Area2Screens.started(set, MapPicSelectActivity.class);
		MapPicSelectActivity pick = Area2Screens.open(MapPicSelectActivity.class, request);
		assertEquals(17, pick.systemGrid.getCount());
		Bitmap offered = ((BitmapDrawable) ((ImageView) pick.systemGrid.getChildAt(16)).getDrawable()).getBitmap();
		assertEquals(48, offered.getWidth());
		assertEquals(Color.RED, offered.getPixel(24, 24));

		FingerReachTest.tap(pick.systemGrid.getChildAt(16));
		Area2Screens.returnResult(set, request, pick);
		Bitmap shown = ((BitmapDrawable) set.iconButton.getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		FingerReachTest.tap(set.saveButton);
		Area2Screens.tap("确定");
		MainScreenReachTest.tap(map, map.mapView);
		assertEquals(mark, map.mapController.objId);
		assertTrue(map.mapController.panel.isShown());
	}

	@Test
	public void deletedMarkIsGone() {
		MapMarkSetActivity set = openMark(markId);
		set.deleteButton.performClick();
		Area2Screens.tap("确定");
		assertTrue(set.isFinishing());
		assertNull(JNIOMapSrv.GetObjMapSign(markId, false));
	}
}
