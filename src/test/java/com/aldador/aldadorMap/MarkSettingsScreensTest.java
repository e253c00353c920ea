/*
 * Robolectric tests of the settings pages that hold mark defaults. Each page is reached by opening
 * a settings list and following rows with given codes through Area2Screens.fromRow. The tests
 * change values and save, then check what was stored, either in the engine's settings or in
 * AppSettings. Where it applies, they also check a mark created or opened afterwards. Several
 * cases check that VIP-only choices are refused and that the stored value stays unchanged.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marks' defaults in the settings: quick save, elevation marks, times shown, popup buttons. */
@RunWith(RobolectricTestRunner.class)
public class MarkSettingsScreensTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	static SetQuickFavActivity openQuickFav() {
		// Opens the system settings list and follows row code 43 to the quick save page.
		return Area2Screens.fromRow(SystemSettingsActivity.class, ViewIds.listView_settings, "items", SetQuickFavActivity.class, 43);
	}

	static <T extends Activity> T fromAdvanced(Class<T> cls, int... codes) {
		// Shared path into the advanced settings pages: the codes go to fromRow in order, together
		// with that list's view id and its items field.
		return Area2Screens.fromRow(AdvancedSettingsActivity.class, ViewIds.listView, "items", cls, codes);
	}

	@Test
	public void quickSaveDefaultsShapeTheNextQuickMark() {
		SetQuickFavActivity set = openQuickFav();
		set.commentEdit.setText("found on foot");
		set.styleButton.performClick();
		Area2Screens.tap("显示名称");
		set.confirmView.performClick();
		assertTrue(set.isFinishing());

		// A quick mark added after the save picks up the stored comment and text type, which are
		// checked below.
		int id = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 0, 5f, 0, new int[1], true);
		VcMapSign mark = JNIOMapSrv.GetObjMapSign(id, false);
		assertEquals("found on foot", DataUtils.bytesToString(mark.pstrComment));
		// 1 is the text type the test expects from the "显示名称" style choice.
		assertEquals(1, mark.iTxtType);
		assertEquals("显示名称", openQuickFav().styleButton.getText().toString());
	}

	@Test
	public void customNameRuleNeedsVip() {
		// Stores iEmptyName 2 before the page opens. Opening the page must set it back to 0 for
		// this non-VIP user.
		VcQuickFavAttr stored = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
		stored.iEmptyName = 2;
		JNIOMapSrv.DbCfgSetQuickFavAttr(stored);
		SetQuickFavActivity set = openQuickFav();
		assertEquals(0, JNIOMapSrv.DbCfgGetQuickFavAttr(false).iEmptyName);

		set.nameTypeButton.performClick();
		Area2Screens.tap("自定义名称规则");
		assertTrue(Area2Screens.dialogText().contains("只有VIP用户才支持'自定义名称规则'功能"));
		// The rule button stays hidden after the refusal.
		assertEquals(View.GONE, set.nameRuleButton.getVisibility());
	}

	@Test
	public void elevationMarkSettingsAreStored() {
		MarkElevSetActivity set = fromAdvanced(MarkElevSetActivity.class, 94);
		set.baseHeightEdit.setText("12.5");
		set.distanceEdit.setText("300");
		set.continuousDrawCheck.setChecked(true);
		set.confirmButton.performClick();
		VcMarkElevSet stored = JNIOMapSrv.GetMarkElevSet();
		assertEquals(12.5, stored.elev, 0);
		assertEquals(300, stored.dist, 0);
		assertEquals(1, stored.bConDraw);
		// Reopening the page shows the stored base height exactly as it was typed.
		assertEquals("12.5", fromAdvanced(MarkElevSetActivity.class, 94).baseHeightEdit.getText().toString());
	}

	@Test
	public void vipIconIsRefusedForElevationMarks() {
		MarkElevSetActivity set = fromAdvanced(MarkElevSetActivity.class, 94);
		set.picButton.performClick();
		Intent pick = Area2Screens.started(set, MapPicSelectActivity.class);
		// Returns the first VIP icon index as the picker's result, so the save that follows must
		// refuse it.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("iPicSel", ShadowJNIODef.VIP_SIGN_START));
		set.baseHeightEdit.setText("7");
		set.confirmButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("只有VIP用户才能设置‘VIP图标’"));
		// The refused save must not store the height 7 typed just before it.
		assertFalse(JNIOMapSrv.GetMarkElevSet().elev == 7);
	}

	@Test
	public void creationTimeSwitchedOnShowsOnTheMark() {
		SetSignAdvAttrActivity set = fromAdvanced(SetSignAdvAttrActivity.class, 93);
		// Clicking the create-time row switches the flag on at once, with no save step.
		Area2Screens.clickRow(set.listView, Area2Screens.row(set.items, set.itemCreateTimeId));
		assertTrue(AppSettings.showCreateTime);

		Area2Screens.mainScreen();
		// The creation time passed here is the one the editor must show now that the flag is on.
		int id = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 0, 5f, JNIOCommon.MakeDateTime(2024, 5, 6, 7, 8, 9), new int[1], true);
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(id);
		assertEquals(View.VISIBLE, mark.createTimeLayout.getVisibility());
		assertEquals(MapUtils.formatDateTime(JNIOCommon.MakeDateTime(2024, 5, 6, 7, 8, 9), "yyyy-mm-dd hh:mi:ss"),
				mark.createTimeValue.getText().toString());

		// Reset switches the flag back off after its confirm.
		set.resetButton.performClick();
		Area2Screens.tap("确定");
		assertFalse(AppSettings.showCreateTime);
	}

	@Test
	public void popupButtonsCannotRepeatAndNeedVip() {
		SetSignAlertIconActivity set = fromAdvanced(SetSignAlertIconActivity.class, 31, 30);
		set.leftButton.performClick();
		// Choosing, for the left button, the icon already set on the right is refused with a
		// notice, and the left index stays 0.
		Area2Screens.tap(set.iconNames[set.rightIconIndex]);
		assertEquals("左右按钮功能不能重复", Area2Screens.notice(set));
		assertEquals(0, set.leftIconIndex);
		set.leftButton.performClick();
		// Index 6 is free, so the page accepts it. Saving it needs VIP, though, and AppSettings
		// keeps 0.
		Area2Screens.tap(set.iconNames[6]);
		assertEquals(6, set.leftIconIndex);
		set.saveButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("只有VIP用户才支持自定义标签浮窗按钮"));
		assertEquals(0, AppSettings.signAlertLeftIcon);
	}
}
