package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The track screen, opened as the map opens an object's settings, and what it saves. */
@RunWith(RobolectricTestRunner.class)
public class MapTrackSetActivityTest {
	aldadorMapActivity main;
	int track;

	@Before
	public void setUp() {
		main = Area3Screens.main();
		track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
	}

	MapTrackSetActivity open() {
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		return Area3Screens.next(host, MapTrackSetActivity.class);
	}

	/** The name and comment typed are written to the track and read back by the next opening. */
	@Test
	public void savesNameAndComment() {
		MapTrackSetActivity screen = open();
		screen.etName.setText("Ridge walk");
		screen.etComment.setText("north loop");
		screen.btnSaveAndReturn.performClick();
		Area3Screens.idle();
		assertEquals("保存成功", Area3Screens.message());
		Area3Screens.ok();
		assertTrue(screen.isFinishing());

		VcMapTrack saved = JNIOMapSrv.GetObjMapTrack(track, false);
		assertEquals("Ridge walk", DataUtils.bytesToString(saved.strName));
		assertEquals("north loop", DataUtils.bytesToString(saved.pstrComment));
		assertEquals("Ridge walk", open().etName.getText().toString());
	}

	/** A name of the engine's name length or more (in UTF-8 bytes) is refused and nothing is written. */
	@Test
	public void refusesTooLongName() {
		MapTrackSetActivity screen = open();
		StringBuilder name = new StringBuilder();
		while (name.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length < JNIODef.MAX_NAME_LEN()) {
			name.append("名");
		}
		screen.etName.setText(name);
		screen.btnSaveAndReturn.performClick();
		Area3Screens.idle();
		assertTrue(!screen.isFinishing());
		assertEquals("", DataUtils.bytesToString(JNIOMapSrv.GetObjMapTrack(track, false).strName));
	}

	/** Delete asks first, naming the object's kind, and then removes the track from the favourites. */
	@Test
	public void deletesAfterConfirm() {
		MapTrackSetActivity screen = open();
		screen.btnDelete.performClick();
		assertEquals("确定要删除轨迹吗？", Area3Screens.message());
		Area3Screens.ok();
		assertNull(JNIOMapSrv.GetObjMapTrack(track, false));
		assertTrue(screen.isFinishing());
	}

	/**
	 * A time custom data opens its date and time wheels side by side: all six and the buttons lie on the
	 * phone's screen, and a finger on the seconds wheel moves the time a second.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void timeDataWheelsFitThePhone() {
		VcMapTrackAdvAttr adv = JNIOMapSrv.GetMapTrackAdvAttr(true);
		adv.bTypeData1 = 1;
		JNIOMapSrv.SetMapTrackAdvAttrOpt(adv, true);
		MapTrackSetActivity screen = open();
		FingerReachTest.tap(screen.btnData1);
		Dialog picker = ShadowDialog.getLatestDialog();
		for (int id : new int[] {ViewIds.wheelYear, ViewIds.wheelMonth, ViewIds.wheelDay, ViewIds.wheelHour, ViewIds.wheelMinute,
				ViewIds.wheelSecond, ViewIds.textCancel, ViewIds.textConfirm, ViewIds.textNow}) {
			View v = picker.findViewById(id);
			assertTrue(v.isShown() && MainScreenReachTest.shownAt(v).bottom <= 1920);
		}
		String before = screen.btnData1.getText().toString();
		View seconds = picker.findViewById(ViewIds.wheelSecond);
		DesignBarPlaceTest.drag(seconds, 0, -seconds.getHeight() / 5);
		FingerReachTest.tap(picker.findViewById(ViewIds.textConfirm));
		// the track's time 0 is on a whole minute: its seconds go from 00 to 01
		assertEquals(before.substring(0, before.length() - 2) + "01", screen.btnData1.getText().toString());
	}

	/** The comment's 预览 and 电话 buttons show their words; a finger on each opens its screen. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void commentButtonsShowTheirWords() {
		VcMapObjCommonAttr attr = new VcMapObjCommonAttr();
		attr.strName = "Canal";
		attr.strComment = "call 13812345678";
		JNIOMapSrv.SetObjMapTrackInfo(track, 0, attr, null, false);
		MapTrackSetActivity screen = open();
		FingerReachTest.tap(FingerReachTest.entry(screen.getWindow().getDecorView(), "预览"));
		Area3Screens.next(screen, WebActivity.class);
		FingerReachTest.tap(FingerReachTest.entry(screen.getWindow().getDecorView(), "电话"));
		TelListActivity tel = Area3Screens.next(screen, TelListActivity.class);
		assertArrayEquals(new String[] {"13812345678"}, tel.getIntent().getStringArrayExtra("listTel"));
	}
}
