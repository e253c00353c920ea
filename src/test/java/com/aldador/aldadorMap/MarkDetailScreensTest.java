package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens the mark editor opens: the mark's font, its position and height, its signature. */
@RunWith(RobolectricTestRunner.class)
public class MarkDetailScreensTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	int markId;
	MapMarkSetActivity mark;

	@Before
	public void markInParis() {
		Area2Screens.mainScreen();
		markId = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 35, 5f, 0, new int[1], true);
		mark = MapMarkSetActivityTest.openMark(markId);
	}

	SignFontSetActivity openFont() {
		mark.fontButton.performClick();
		fontIntent = Area2Screens.started(mark, SignFontSetActivity.class);
		return Area2Screens.open(SignFontSetActivity.class, fontIntent);
	}

	Intent fontIntent;

	static void edit(SignFontSetActivity font, int code, String text) {
		Area2Screens.clickRow(font.settingsList, Area2Screens.row(font.settingItems, code));
		Area2Screens.type(text);
		Area2Screens.tap("确定");
	}

	@Test
	public void fontSetForAMarkIsKeptWithIt() {
		SignFontSetActivity font = openFont();
		edit(font, font.typeFontSize, "36");
		edit(font, font.typeRotateAngle, "45");
		font.saveButton.performClick();
		Area2Screens.returnResult(mark, fontIntent, font);
		VcMapSignExtInfo ext = JNIOMapSrv.GetObjMapSignExtInfo(markId);
		assertEquals(36, ext.iFontSize);
		assertEquals(45f, ext.fFontRotateAngle, 0);
		SignFontSetActivity again = openFont();
		assertEquals("36", ((TreeNode) again.settingItems.get(Area2Screens.row(again.settingItems, again.typeFontSize))).value);
	}

	/** 存为默认设置 keeps the font settings; 载入默认设置 brings them back after a change. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void fontSavedAsDefaultIsLoadedBack() {
		SignFontSetActivity font = openFont();
		edit(font, font.typeFontSize, "36");
		Area06Steps.press(font.settingsList, font.settingItems, font.typeSaveDefault);
		edit(font, font.typeFontSize, "20");
		Area06Steps.press(font.settingsList, font.settingItems, font.typeLoadDefault);
		assertEquals(36, font.fontInfo.iFontSize);
		assertEquals("36", ((TreeNode) font.settingItems.get(Area2Screens.row(font.settingItems, font.typeFontSize))).value);
	}

	@Test
	public void fontSizeAndRotationOutOfRangeAreRefused() {
		SignFontSetActivity font = openFont();
		edit(font, font.typeFontSize, "501");
		assertTrue(Area2Screens.dialogText().contains("字体大小范围必须在(0 - 500)之间"));
		assertEquals(0, font.fontInfo.iFontSize);
		edit(font, font.typeRotateAngle, "361");
		font.saveButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("旋转角度必须在0-360之间"));
		assertFalse(font.isFinishing());
	}

	GetLatLngAltiActivity openPosition() {
		mark.latLngButton.performClick();
		return Area2Screens.open(GetLatLngAltiActivity.class, Area2Screens.started(mark, GetLatLngAltiActivity.class));
	}

	static void enter(View row, String text) {
		row.performClick();
		Area2Screens.type(text);
		Area2Screens.tap("确定");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void positionAndHeightEnteredAreStoredOnTheMark() {
		GetLatLngAltiActivity pos = openPosition();
		pos.lngRow.performClick();
		// The 经度 dialog hides its second row, and the second field with it, and stands as tall as its rows.
		assertTrue(Area2Screens.dialog().findViewById(ViewIds.primaryInput).isShown());
		assertFalse(Area2Screens.dialog().findViewById(ViewIds.secondaryInput).isShown());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		View rows = (View) Area2Screens.dialog().findViewById(ViewIds.primaryRow).getParent();
		assertTrue(rows.getHeight() < rows.getResources().getDisplayMetrics().heightPixels / 2);
		// On a phone it stands wider than half the screen with a short value typed.
		Area2Screens.type("20");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(rows.getWidth() > rows.getResources().getDisplayMetrics().widthPixels / 2);
		// 取消, 确定 and the title line stand on the panel, clear of its rounded corners.
		View panel = Area2Screens.dialog().getWindow().getDecorView();
		int inset = Math.round(16 * panel.getResources().getDisplayMetrics().density);
		for (int id : new int[] {ViewIds.cancelButton, ViewIds.okButton, ViewIds.subtitleView}) {
			View v = panel.findViewById(id);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(((android.widget.TextView) v).getText() + " at " + at[0] + ".." + (at[0] + v.getWidth())
					+ " on a panel from " + panel.getPaddingLeft() + " to " + (panel.getWidth() - panel.getPaddingRight()),
					at[0] >= panel.getPaddingLeft() + inset && at[0] + v.getWidth() <= panel.getWidth() - panel.getPaddingRight() - inset);
		}
		Area2Screens.type("2.5");
		Area2Screens.tap("确定");
		enter(pos.latRow, "48.9");
		enter(pos.altRow, "120");
		pos.saveText.performClick();
		assertTrue(pos.isFinishing());
		VcMapSign s = JNIOMapSrv.GetObjMapSign(markId, false);
		assertEquals(2.5, s.mp.lng, 1e-9);
		assertEquals(48.9, s.mp.lat, 1e-9);
		assertEquals(120, s.iAltitude);
		Area2Screens.onTop(mark);
		GetLatLngAltiActivity again = openPosition();
		assertEquals(MapUtils.formatLatLngNumber(2.5, again.latLngFormat), again.lngValue.getText().toString());
	}

	/** With the map's coordinates in UTM, the 经纬度 page shows the mark's plane coordinates and copies them. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void utmPlaneCoordinatesAreShownAndCopied() {
		SystemSettingsActivity settings = SettingsScreens.settings();
		Area06Steps.tapCode(settings.settingsList, settings.items, settings.coordSysId);
		Area06Steps.tap(Area06Steps.next(settings, SelCoordSysActivity.class).listView, JNIODef.SYS_COORD_SET_TYPE_UTM);
		Area2Screens.onTop(mark);
		GetLatLngAltiActivity pos = openPosition();
		assertTrue(pos.coordInfoText.getText().toString(), pos.coordInfoText.getText().toString().startsWith("UTM[31N 45"));
		pos.copyPlaneCoordButton.performClick();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) pos.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().matches("31N,45\\d{4}\\.\\d\\d,54\\d{5}\\.\\d\\d"));
	}

	@Test
	public void heightOutOfRangeIsRefused() {
		GetLatLngAltiActivity pos = openPosition();
		enter(pos.altRow, String.valueOf(JNIODef.MAX_VALID_ALTI() + 1));
		assertTrue(Area2Screens.dialogText().contains("海拔范围必须在"));
	}

	@Test
	public void signatureIsShownAndCanBeRemoved() {
		VcMapSign stored = (VcMapSign) EngineStore.get(markId).data;
		stored.idMac = 77;
		stored.tmCreate = JNIOCommon.MakeDateTime(2024, 5, 6, 7, 8, 9);
		mark = MapMarkSetActivityTest.openMark(markId);
		assertEquals(View.VISIBLE, mark.signedLayout.getVisibility());

		mark.signatureInfoButton.performClick();
		SignatureInfoActivity info = Area2Screens.open(SignatureInfoActivity.class, Area2Screens.started(mark, SignatureInfoActivity.class));
		assertTrue(info.infoView.getText().toString().contains(MapUtils.formatDateTime(stored.tmCreate, "yyyy-mm-dd hh:mi:ss")));

		mark.deleteSignButton.performClick();
		Area2Screens.tap("确定");
		assertEquals(0, JNIOMapSrv.GetObjMapSign(markId, false).idMac);
		assertEquals(View.INVISIBLE, mark.signedLayout.getVisibility());
	}
}
