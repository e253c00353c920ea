package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The track style screen and its CAD ellipse and weighted-distance pages, opened from the track
 * screen; what they return is saved with the track.
 */
@RunWith(RobolectricTestRunner.class)
public class SetTrackAttrActivityTest {
	int track;
	MapTrackSetActivity trackScreen;

	@Before
	public void setUp() {
		Area3Screens.main();
		track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91, 116.32, 39.91);
	}

	SetTrackAttrActivity openAttr() {
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		trackScreen.btnTrackAttr.performClick();
		return Area3Screens.next(trackScreen, SetTrackAttrActivity.class);
	}

	/** Saves the style screen as shown, hands its result to the track screen and saves the track. */
	void saveAll(SetTrackAttrActivity attr) {
		attr.saveButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(attr).getResultCode());
		Area3Screens.reply(trackScreen, attr);
		trackScreen.btnSaveAndReturn.performClick();
		Area3Screens.ok();
	}

	/** A new track's style screen shows 3 pixels; a new line width goes back to the track screen and is saved with the track. */
	@Test
	public void lineWidthIsSavedWithTrack() {
		SetTrackAttrActivity attr = openAttr();
		assertEquals("3", attr.lineWidthEdit.getText().toString());
		attr.lineWidthEdit.setText("7");
		saveAll(attr);
		assertEquals(7, JNIOMapSrv.GetObjMapTrack(track, false).mtd.iLineWidth);
	}

	/** Pixel widths must lie in 1-30: 31 is refused with the range and nothing is returned. */
	@Test
	public void refusesWidthOutOfRange() {
		SetTrackAttrActivity attr = openAttr();
		attr.lineWidthEdit.setText("31");
		Area3Screens.onTop(attr);
		attr.saveButton.performClick();
		assertEquals("线条宽度为1-30像素", Area3Screens.notice(attr));
		assertFalse(attr.isFinishing());
	}

	/** The CAD ellipse style's radii are edited on its page and read back when the track is reopened. */
	@Test
	public void ellipseRadiusIsSavedAndReadBack() {
		SetTrackAttrActivity attr = openAttr();
		attr.styleNameButton.performClick();
		Area3Screens.choose("CAD椭圆");
		attr.extraOptionButton.performClick();
		MapTrackEllipseActivity ellipse = Area3Screens.next(attr, MapTrackEllipseActivity.class);
		ellipse.listView.performItemClick(null, 0, 0);
		Area3Screens.type("250");
		ellipse.listView.performItemClick(null, 2, 2);
		Area3Screens.type("0.5");
		assertEquals("125", ellipse.items.get(1).value);
		ellipse.toolbar.rightButton.performClick();
		Area3Screens.reply(attr, ellipse);
		saveAll(attr);

		assertEquals(TrackShowType.ELLIPSE, JNIOMapSrv.GetObjMapTrack(track, false).mtd.iShowType);
		assertEquals(250, openAttr().showTypeAttr.ellipseAttr.dMajorRadius, 1e-9);
		assertEquals(0.5, trackScreen.showTypeAttr.ellipseAttr.dRatioRadius, 1e-9);
	}

	/** Weighting backwards from the first point is refused; from the third point it is saved. */
	@Test
	public void weightedDistanceStartIsChecked() {
		SetTrackAttrActivity attr = openAttr();
		attr.styleNameButton.performClick();
		Area3Screens.choose("加权距离");
		attr.extraOptionButton.performClick();
		WeightDistOptActivity opt = Area3Screens.next(attr, WeightDistOptActivity.class);
		opt.direction = 1;
		opt.topBar.rightButton.performClick();
		assertEquals("反向加权时起始点不能为第1个点", Area3Screens.message());
		assertFalse(opt.isFinishing());

		opt.listView.performItemClick(null, 0, 0);
		SingleCheckActivity pick = Area3Screens.next(opt, SingleCheckActivity.class);
		pick.listView.performItemClick(null, 2, 2);
		Area3Screens.reply(opt, pick);
		opt.topBar.rightButton.performClick();
		assertTrue(opt.isFinishing());
		Area3Screens.reply(attr, opt);
		saveAll(attr);

		VcMapTrackDraw draw = JNIOMapSrv.GetObjMapTrack(track, false).mtd;
		assertEquals(2, draw.iAddDistStart);
		assertEquals(1, draw.bAddDistDire);
	}
}
