package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Track extended attributes, opened from the advanced settings: a custom class slot with its
 * classes, which the track screen then offers and saves on the track.
 */
@RunWith(RobolectricTestRunner.class)
public class SetTrackAdvAttrActivityTest {
	SetTrackAdvAttrActivity screen;

	@Before
	public void setUp() {
		Area3Screens.main();
		screen = open();
	}

	static SetTrackAdvAttrActivity open() {
		AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
		tapRow(settings.listView, settings.items, "轨迹属性扩展设置");
		return Area3Screens.next(settings, SetTrackAdvAttrActivity.class);
	}

	static void tapRow(android.widget.ListView list, java.util.List<?> items, String title) {
		for (int i = 0; i < items.size(); i++) {
			if (title.equals(((TreeNode) items.get(i)).title)) {
				list.performItemClick(null, i, i);
				Area3Screens.idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Slot 1 is switched on and named, given a class, and the track screen offers and saves it. */
	@Test
	public void customClassReachesTrack() {
		// Rows 3 to 5 are slot 1: its switch, its classes and its title.
		Area3Screens.layout(screen.listView);
		screen.listView.performItemClick(null, 3, 3);
		screen.listView.performItemClick(null, 5, 5);
		Area3Screens.type("Surface");

		screen.listView.performItemClick(null, 4, 4);
		MapTrackClassMgrActivity classes = Area3Screens.next(screen, MapTrackClassMgrActivity.class);
		classes.addButton.performClick();
		MapTrackClassLinkActivity link = Area3Screens.next(classes, MapTrackClassLinkActivity.class);
		link.nameEdit.setText("Gravel");
		link.saveButton.performClick();
		Area3Screens.reply(classes, link);
		classes.saveButton.performClick();
		assertTrue(classes.isFinishing());

		// Saving needs VIP: an unpaid user is told so, and the notice's button still saves.
		screen.saveButton.performClick();
		assertEquals("需要VIP用户才能支持'轨迹属性扩展设置'功能", Area3Screens.message());
		Area3Screens.ok();

		int track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		assertEquals(View.VISIBLE, trackScreen.layoutStyle1.getVisibility());
		assertEquals("Surface", trackScreen.tvStyleName1.getText().toString());
		trackScreen.btnStyle1.performClick();
		Area3Screens.choose("Gravel");
		trackScreen.btnSaveAndReturn.performClick();
		Area3Screens.ok();
		assertEquals(0, JNIOMapSrv.GetObjMapTrack(track, false).iCustomType1);
		oFun.openObjSetting(host, 8, track);
		assertEquals("Gravel", Area3Screens.next(host, MapTrackSetActivity.class).btnStyle1.getText().toString());
	}

	/**
	 * A VIP user's 应用 on slot 0's classes gives a class's linked width to its tracks not yet so
	 * styled, after asking; the track page shows its integer custom data.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void applyGivesClassStyleToItsTracks() {
		Area3Screens.layout(screen.listView);
		screen.listView.performItemClick(null, 0, 0);
		screen.listView.performItemClick(null, 15, 15);
		SingleCheckActivity type = Area3Screens.next(screen, SingleCheckActivity.class);
		Area06Steps.tap(type.listView, 2);
		Area3Screens.reply(screen, type);
		MapTrackClassMgrActivity classes = classes(screen);
		classes.addButton.performClick();
		MapTrackClassLinkActivity link = Area3Screens.next(classes, MapTrackClassLinkActivity.class);
		link.nameEdit.setText("Road");
		link.saveButton.performClick();
		Area3Screens.reply(classes, link);
		classes.saveButton.performClick();
		FingerReachTest.tap(screen.saveButton);

		int track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		assertEquals("0", trackScreen.btnData1.getText().toString());
		FingerReachTest.tap(trackScreen.btnStyle0);
		Area3Screens.choose("Road");
		trackScreen.btnSaveAndReturn.performClick();
		Area3Screens.ok();

		classes = classes(open());
		FingerReachTest.tap(classes.classListView.getChildAt(0).findViewById(R.id.txtTitle));
		link = Area3Screens.next(classes, MapTrackClassLinkActivity.class);
		link.linkAttrCheck.setChecked(true);
		link.lineWidthEdit.setText("11");
		link.opacityEdit.setText("100");
		link.saveButton.performClick();
		Area3Screens.reply(classes, link);
		FingerReachTest.tap(classes.applyButton);
		assertTrue(Area3Screens.message().contains("1条未设置"));
		Area3Screens.ok();
		assertEquals(11, JNIOMapSrv.GetObjMapTrack(track, false).mtd.iLineWidth);
	}

	static MapTrackClassMgrActivity classes(SetTrackAdvAttrActivity attrs) {
		Area3Screens.layout(attrs.listView);
		attrs.listView.performItemClick(null, 1, 1);
		return Area3Screens.next(attrs, MapTrackClassMgrActivity.class);
	}

	/** 导出 writes the saved attributes to a file; after 恢复默认, 导入 of it tells what it holds and 覆盖 brings them back. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ObjectSearchTest.Vip.class)
	public void exportedAttributesComeBackOnImport() {
		Area3Screens.layout(screen.listView);
		screen.listView.performItemClick(null, 3, 3);
		screen.listView.performItemClick(null, 5, 5);
		Area3Screens.type("Surface");
		FingerReachTest.tap(screen.saveButton);
		screen = open();
		Area3Screens.onTop(screen);
		FingerReachTest.tap(screen.exportButton);
		Area06Steps.saveAs("attrs");
		assertEquals("操作成功", Area3Screens.notice(screen));
		FingerReachTest.tap(screen.resetButton);
		Area3Screens.ok();
		assertEquals("", screen.items.get(5).value);
		FingerReachTest.tap(screen.importButton);
		Area06Steps.pickFile(screen, new java.io.File(oFun.getDefaultSavePath(null), "attrs.ovf11").getPath());
		assertTrue(Area3Screens.message().startsWith("自定义轨迹类别1: Surface ()"));
		Area3Screens.ok();
		assertEquals("Surface", screen.items.get(5).value);
		assertTrue(screen.items.get(3).selected);
	}

	/** A linked class's width must lie in 1-30 pixels. */
	@Test
	public void linkedClassWidthIsChecked() {
		screen.listView.performItemClick(null, 4, 4);
		MapTrackClassMgrActivity classes = Area3Screens.next(screen, MapTrackClassMgrActivity.class);
		classes.addButton.performClick();
		MapTrackClassLinkActivity link = Area3Screens.next(classes, MapTrackClassLinkActivity.class);
		link.nameEdit.setText("Road");
		link.linkAttrCheck.setChecked(true);
		link.lineWidthEdit.setText("31");
		link.opacityEdit.setText("100");
		Area3Screens.onTop(link);
		link.saveButton.performClick();
		assertEquals("线条宽度为1-30像素", Area3Screens.notice(link));
	}
}
