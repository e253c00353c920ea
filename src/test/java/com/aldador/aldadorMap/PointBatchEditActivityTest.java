package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Quick coordinate import, opened from the map's drawing tools menu. */
@RunWith(RobolectricTestRunner.class)
public class PointBatchEditActivityTest {
	PointBatchEditActivity screen;

	@Before
	public void setUp() {
		Area3Screens.main();
		Activity host = Area3Screens.host();
		DrawToolBar tools = new DrawToolBar();
		tools.activity = host;
		tools.showToolMenu();
		// The menu's row 11 is "快速导入坐标" (quick coordinate import).
		((android.app.AlertDialog) Area3Screens.dialog()).getListView().performItemClick(null, 11, 11);
		Area3Screens.idle();
		screen = Area3Screens.next(host, PointBatchEditActivity.class);
	}

	static VcObjGroup root() {
		return JNIOMapSrv.GetObjMapGroup(1, false, null);
	}

	/** Each coordinate line becomes a track point; after the bad line is reported, a track is made. */
	@Test
	public void importsTrackFromLines() {
		screen.editText.setText("116.30,39.90\n116.31,39.90,52\nnot a point\n116.31,39.91");
		screen.titleBar.rightButton.performClick();
		assertTrue(Area3Screens.message().contains("3"));
		Area3Screens.ok();
		assertEquals("导入1个对象", Area3Screens.message());
		Area3Screens.ok();
		assertTrue(screen.isFinishing());

		VcObjItem item = JNIOMapSrv.GetObjItemObjItem(root().lpChild, root().nChild - 1);
		VcMapTrack track = JNIOMapSrv.GetObjMapTrack(item.idObj, false);
		VcMapTrackPoint[] pts = JNIOConvObj.MyGetLatLngPointArray(track.pMtp, track.nMtp);
		assertEquals(3, pts.length);
		assertEquals(116.31, pts[1].mp.lng, 1e-9);
		assertEquals(52, pts[1].iAltitude);
	}

	/** Semicolons become line breaks; 最后一条 then names the third of three lines. */
	@Test
	public void semicolonsCountOnceAsLines() {
		screen.editText.setText("116.30,39.90;116.31,39.91;116.32,39.92");
		FingerReachTest.tap(screen.bottomBar.buttonOk);
		assertEquals("116.30,39.90\r\n116.31,39.91\r\n116.32,39.92", screen.editText.getText().toString());
		assertEquals("行:3", screen.lineLabel.getText().toString());
	}

	/** 轨迹点编辑 > 坐标快速编辑 shows a VIP user's track points as lines of text, and 坐标对调 swaps each line's two numbers. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void trackPointsShowAsTextAndSwap() {
		int track = Area3Screens.newObjAlt(8, 116.30, 39.90, 0, 116.31, 39.91, 52);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		trackScreen.btnAdvance.performClick();
		MapTrackAdvanceActivity tools = Area3Screens.next(trackScreen, MapTrackAdvanceActivity.class);
		MapTrackAdvanceActivityTest.tap(tools, "轨迹点编辑");
		MapTrackPointActivity points = Area3Screens.next(tools, MapTrackPointActivity.class);
		ObjectSearchTest.scrollToAndTap(points, points.toolbar.buttonShareC);
		PointBatchEditActivity edit = Area3Screens.next(points, PointBatchEditActivity.class);
		assertEquals("116.3,39.9\n116.31,39.91,52", edit.editText.getText().toString());
		FingerReachTest.tap(edit.bottomBar.buttonShareC);
		assertEquals("39.9,116.3\n39.91,116.31,52", edit.editText.getText().toString());
	}

	/** A shape needs two points: one line is refused and nothing is made. */
	@Test
	public void shapeNeedsTwoPoints() {
		screen.objectTypeButton.performClick();
		Area3Screens.choose("图形");
		screen.editText.setText("116.30,39.90");
		int before = root().nChild;
		Area3Screens.onTop(screen);
		screen.titleBar.rightButton.performClick();
		assertEquals("图形至少需要2个点", Area3Screens.notice(screen));
		assertEquals(before, root().nChild);
	}
}
