package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The design toolbar editor and the mark, track and shape templates of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DesignToolbarActivityTest {

	static DesignToolbarActivity editor() {
		CustomInterfaceActivity c = custom();
		tapCode(c.listView, c.items, 604);
		return next(c, DesignToolbarActivity.class);
	}

	/** Adds a mark button through the add menu and the mark template screen. */
	static void addMark(DesignToolbarActivity d, String name) {
		d.trackSetViews.buttonBack.performClick();
		choose(0);
		DesignMarkSetActivity m = next(d, DesignMarkSetActivity.class);
		m.nameEdit.setText(name);
		m.saveButton.performClick();
		back(d, m);
	}

	/** An added button is listed; leaving without saving drops it. */
	@Test
	public void addedButtonIsKeptOnlyWhenSaved() {
		DesignToolbarActivity d = editor();
		assertEquals(0, d.items.size());
		addMark(d, "Well");
		assertEquals(1, d.items.size());
		assertEquals("Well", d.items.get(0).description);
		d.topBarViews.leftButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.btnNegative).performClick();
		assertTrue(d.isFinishing());
		assertEquals(0, open(DesignToolbarActivity.class).items.size());
	}

	/** Selected buttons move up and are deleted. */
	@Test
	public void buttonsAreReorderedAndDeleted() {
		DesignToolbarActivity d = editor();
		addMark(d, "A");
		addMark(d, "B");
		tap(d.listView, 1);
		d.trackSetViews.buttonShareC.performClick();
		choose(2);
		assertEquals("B", d.items.get(0).description);
		tap(d.listView, 0);
		d.trackSetViews.buttonShareA.performClick();
		Area1Screens.confirm();
		assertEquals(1, d.items.size());
		assertEquals("A", d.items.get(0).description);
	}

	/** 导出 writes the buttons to a file; 导入 of it adds them back. */
	@Test
	public void buttonsAreExportedAndImported() {
		DesignToolbarActivity d = editor();
		addMark(d, "Well");
		d.trackSetViews.buttonShareC.performClick();
		choose(1);
		Area1Screens.confirm();
		Area2Screens.type("tools");
		Area2Screens.tap("确定");
		assertEquals("操作成功", Area2Screens.notice(d));
		tap(d.listView, 0);
		d.trackSetViews.buttonShareA.performClick();
		Area1Screens.confirm();
		assertEquals(0, d.items.size());
		d.trackSetViews.buttonShareC.performClick();
		choose(0);
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("strPath", oFun.getFilePath("tools.ovdtb")));
		assertEquals("1. Well\n\n确定要导入吗？", Area1Screens.dialogMessage());
		Area1Screens.confirm();
		assertEquals("Well", d.items.get(0).description);
	}

	/** The mark template's comment buttons show their words on the 1080 px phone; a finger on 预览 opens the comment as a web page. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aFingerOnTheWebPreviewWordOpensTheComment() {
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonBack.performClick();
		choose(0);
		DesignMarkSetActivity m = next(d, DesignMarkSetActivity.class);
		m.commentEdit.setText("<b>camp</b>");
		FingerReachTest.tap(FingerReachTest.entry(m.getWindow().getDecorView(), "预览"));
		Intent web = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("<b>camp</b>", web.getStringExtra(WebActivity.KEY_TEXT));
	}

	/** A hand-drawn line is named by default; its width must suit a pixel style. */
	@Test
	public void lineWidthIsChecked() {
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonBack.performClick();
		choose(2);
		DesignTrackSetActivity t = next(d, DesignTrackSetActivity.class);
		assertEquals("手绘曲线", t.nameEdit.getText().toString());
		t.lineWidthEdit.setText("40");
		t.saveButton.performClick();
		assertFalse(t.isFinishing());
		assertEquals("线条宽度为1-30像素", Area1Screens.notice(t));
		t.lineWidthEdit.setText("5");
		t.saveButton.performClick();
		back(d, t);
		assertEquals("手绘曲线", d.items.get(0).description);
		assertEquals(EngineStore.TYPE_TRACK, d.items.get(0).style);
	}

	/** Picking a mark's name style leaves the name position chosen before. */
	@Test
	public void markStyleKeepsTheNamePosition() {
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonBack.performClick();
		choose(0);
		DesignMarkSetActivity m = next(d, DesignMarkSetActivity.class);
		m.nameAlignButton.performClick();
		choose(2);
		String place = m.nameAlignButton.getText().toString();
		m.styleButton.performClick();
		choose(0);
		assertEquals(place, m.nameAlignButton.getText().toString());
	}

	/** A shape's line width must lie in 0 to 50: the template stays open, its edits kept. */
	@Test
	public void shapeLineWidthIsChecked() {
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonBack.performClick();
		choose(3);
		DesignShapeSetActivity s = next(d, DesignShapeSetActivity.class);
		s.nameEdit.setText("Field");
		s.lineWidthEdit.setText("60");
		s.saveButton.performClick();
		assertFalse(s.isFinishing());
		assertEquals("线条宽度为0-50像素", Area1Screens.notice(s));
	}

	/** Saved buttons are listed again on the next visit. */
	@Test
	public void savedButtonsAreKept() {
		DesignToolbarActivity d = editor();
		addMark(d, "Well");
		d.topBarViews.rightButton.performClick();
		assertTrue(d.isFinishing());
		assertEquals("Well", open(DesignToolbarActivity.class).items.get(0).description);
	}

	/** A sector needs its start angle over 2 degrees below its end; a valid one is added as a shape. */
	@Test
	public void sectorAnglesAreChecked() {
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonBack.performClick();
		choose(3);
		DesignShapeSetActivity s = next(d, DesignShapeSetActivity.class);
		s.nameEdit.setText("Fan");
		s.shapeTypeButton.performClick();
		choose(1);
		s.startAngleEdit.setText("10");
		s.endAngleEdit.setText("11");
		s.saveButton.performClick();
		assertEquals("角度不全为0时, 起始角度必须比终点角度小2度以上", Area1Screens.dialogMessage());
		s.endAngleEdit.setText("120");
		s.saveButton.performClick();
		back(d, s);
		assertEquals("Fan", d.items.get(0).description);
		assertEquals(EngineStore.TYPE_SHAPE, d.items.get(0).style);
	}

	/** The button gap must lie in 0 to 50; the display mode picked is stored. */
	@Test
	public void toolbarGapAndModeAreStored() {
		AppSettings.setDesignToolbarMode(0);
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonShareC.performClick();
		choose(5);
		SetDesignToolbarActivity s = next(d, SetDesignToolbarActivity.class);
		tapCode(s.listView, s.items, s.idButtonGap);
		input("60");
		assertTrue(Area1Screens.dialogMessage().contains("0 - 50"));
		tapCode(s.listView, s.items, s.idButtonGap);
		input("12");
		assertEquals(12, AppSettings.designToolbarGap);
		tapCode(s.listView, s.items, s.idShowMode);
		pick(s, 1);
		assertEquals(1, AppSettings.designToolbarMode);
	}

	/** Without VIP a mark button may not use a VIP icon picked on the icon list. */
	@Test
	public void vipIconNeedsVip() {
		DesignToolbarActivity d = editor();
		d.trackSetViews.buttonBack.performClick();
		choose(0);
		DesignMarkSetActivity m = next(d, DesignMarkSetActivity.class);
		m.iconButton.performClick();
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(MapPicSelectActivity.class.getName(), req.intent.getComponent().getClassName());
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("iPicSel", 1000));
		m.saveButton.performClick();
		assertEquals("只有VIP用户才能设置‘VIP图标’", Area1Screens.dialogMessage());
		assertFalse(m.isFinishing());
	}
}
