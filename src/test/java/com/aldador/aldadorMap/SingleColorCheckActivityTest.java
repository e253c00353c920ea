package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The colour list picker, opened through launchColor as the object screens open it. */
@RunWith(RobolectricTestRunner.class)
public class SingleColorCheckActivityTest {

	static SingleColorCheckActivity launch(int selected, int color, boolean onlyColor) {
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		SingleColorCheckActivity.launchColor(opener, 102, "线条颜色", selected, color, 9, onlyColor);
		Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SingleColorCheckActivity.class, intent).setup().get();
	}

	/** Each colour row paints its colour, the custom row the caller's colour; a tap returns it. */
	@Test
	public void showsColoursAndReturnsTheTappedRow() {
		int custom = JNIOCommon.GetRgb(10, 20, 30);
		SingleColorCheckActivity picker = launch(4, custom, false);
		// Folder, system, eight colours and custom.
		assertEquals(11, picker.items.size());
		assertEquals(DataUtils.withAlpha(JNIOCommon.GetRgb(255, 0, 0), true), picker.items.get(4).kind);
		assertEquals(DataUtils.withAlpha(custom, true), picker.items.get(10).kind);
		assertTrue(picker.items.get(4).checked);
		View swatch = picker.listView.getChildAt(4).findViewById(ViewIds.itemImageButton);
		assertEquals(View.VISIBLE, swatch.getVisibility());
		assertEquals(picker.items.get(4).kind, ((ColorDrawable) swatch.getBackground()).getColor());

		picker.listView.performItemClick(null, 6, 6);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(6, result.getIntExtra("nSelect", -1));
		assertEquals(custom, result.getIntExtra("iData", -1));
		assertEquals(9, result.getIntExtra("idGroup", -1));
	}

	/**
	 * On a folder's page the 图层颜色 list paints 随文件夹 in the colour of the folder it lies in,
	 * followed up past a folder that follows its own, and 随系统 in the system's (red); a shape's
	 * line set to 随文件夹 there shows that folder colour on its style page.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void folderAndSystemRowsPaintTheirColours() {
		Area3Screens.main();
		Area4Screens.newRun();
		int a = Area4Screens.folder(1, "A");
		int inner = Area4Screens.folder(Area4Screens.folder(a, "A1"), "A2");
		MapGroupSetActivity set = MapGroupSetActivityTest.openSettings(a);
		FingerReachTest.tap(set.btnLineColor);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		SingleColorCheckActivity picker = Area4Screens.open(set, SingleColorCheckActivity.class, req);
		FingerReachTest.tap(FingerReachTest.entry(picker.listView, "蓝色"));
		Area4Screens.giveBack(set, req[0], picker);
		FingerReachTest.tap(set.btnSaveBottom);

		set = MapGroupSetActivityTest.openSettings(inner);
		FingerReachTest.tap(set.btnLineColor);
		picker = Area4Screens.open(set, SingleColorCheckActivity.class, req);
		int[] shown = new int[2];
		for (int i = 0; i < 2; i++) {
			View swatch = picker.listView.getChildAt(i).findViewById(ViewIds.itemImageButton);
			assertTrue(swatch.isShown());
			shown[i] = ((ColorDrawable) swatch.getBackground()).getColor();
		}
		assertEquals(0xFF0000FF, shown[0]);
		assertEquals(0xFFFF0000, shown[1]);

		// a shape there whose line takes 随文件夹 shows the folder's colour on its style page
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, Area4Screens.shape(inner, "S", 39.90, 116.30, 39.90, 116.31, 39.91, 116.31));
		MapShapeSetActivity page = Area3Screens.next(host, MapShapeSetActivity.class);
		// the page is longer than its half of the screen: a finger draws it up to the button
		CloudDataMgrActivityTest.swipe(page, 540, 900, 540, 100);
		FingerReachTest.tap(page.btnShapeAttr);
		SetShapeAttrActivity attr = Area4Screens.open(page, SetShapeAttrActivity.class, req);
		FingerReachTest.tap(attr.lineColorButton);
		picker = Area4Screens.open(attr, SingleColorCheckActivity.class, req);
		FingerReachTest.tap(picker.listView.getChildAt(0));
		Area4Screens.giveBack(attr, req[0], picker);
		assertEquals(0xFF0000FF, ((ColorDrawable) attr.lineColorView.getBackground()).getColor());
	}

	/** With only colours the folder and system rows are left out. */
	@Test
	public void onlyColoursDropsFolderAndSystemRows() {
		SingleColorCheckActivity picker = launch(0, JNIOCommon.GetRgb(1, 2, 3), true);
		assertEquals(9, picker.items.size());
		assertEquals(DataUtils.withAlpha(JNIOCommon.GetRgb(0, 0, 0), true), picker.items.get(0).kind);
		assertEquals(DataUtils.withAlpha(JNIOCommon.GetRgb(1, 2, 3), true), picker.items.get(8).kind);
	}
}
