/*
 * Tests for the camera and album settings screen, reached by tapping its row code in the system
 * settings list and then following the screen that the tap started. The tests check that the
 * resolution is stored as a value rather than a position, that the two mark-naming switches
 * exclude each other, and that the watermark detail row is refused without VIP. They also check
 * that the quick-photo mark style and note persist across a reopen and that reset restores the
 * engine's defaults. A row's position is found from its code, and -1 means the row is not listed.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Camera and album settings, opened from the settings list, and the quick-photo mark attributes. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	/**
	 * The settings list is opened fresh each time, so every test starts from the same screen.
	 */
	static SetCameraAlbumActivity openCameraSettings() {
		SystemSettingsActivity s = SettingsScreens.settings();
		SettingsScreens.tapCode(s.settingsList, s.items, s.cameraAlbumId);
		return SettingsScreens.next(s, SetCameraAlbumActivity.class);
	}

	/** The resolution is stored as its value (hundreds of ten thousand pixels), not its position. */
	@Test
	public void resolutionIsStoredByValue() {
		SetCameraAlbumActivity set = openCameraSettings();
		assertEquals("原始分辨率", SettingsScreens.row(set.items, set.idPixel).value);
		SettingsScreens.tapCode(set.listView, set.items, set.idPixel);
		// Position 3 stores the value 8 and the row reads 800万像素, so storing the index instead
		// would make this fail with 3.
		SettingsScreens.pick(set, 3);
		assertEquals(8, JNIOMapSrv.DbCfgGetAttaImgPixel());
		assertEquals("800万像素", SettingsScreens.row(set.items, set.idPixel).value);
	}

	/** Naming marks by address and by the enclosing shape exclude each other. */
	@Test
	public void markNamingSwitchesExcludeEachOther() {
		SetCameraAlbumActivity set = openCameraSettings();
		SettingsScreens.tapCode(set.listView, set.items, set.idTagByAddress);
		assertTrue(AppSettings.tagNameByAddress);
		// Turning on naming by shape must clear naming by address, both in AppSettings and in the
		// row's selected mark.
		SettingsScreens.tapCode(set.listView, set.items, set.idTagByAttribute);
		assertTrue(AppSettings.tagNameByShape);
		assertFalse(AppSettings.tagNameByAddress);
		assertFalse(SettingsScreens.row(set.items, set.idTagByAddress).selected);
	}

	/** The watermark switch shows its detail row, which stays closed without VIP. */
	@Test
	public void watermarkDetailNeedsVip() {
		SetCameraAlbumActivity set = openCameraSettings();
		// The detail row is not listed until the watermark switch is on. That tap also sets the
		// engine's inner flag to 1.
		assertEquals(-1, rowOf(set, set.idWatermarkDetail));
		SettingsScreens.tapCode(set.listView, set.items, set.idTakeWatermark);
		assertEquals(1, JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0));
		SettingsScreens.tapCode(set.listView, set.items, set.idWatermarkDetail);
		assertEquals("只有VIP用户才支持拍照水印详细设置", Area1Screens.dialogMessage());
		// Without VIP, a dialog explains the refusal and no watermark screen is started, so
		// lastStarted finds nothing.
		assertNull(Area05Steps.lastStarted(set, SetPhotoWaterMarkActivity.class));
	}

	/**
	 * A linear scan returns the first row whose code matches, or -1 when no row has that code.
	 */
	static int rowOf(SetCameraAlbumActivity set, int code) {
		for (int i = 0; i < set.items.size(); i++) {
			if (set.items.get(i).code == code) {
				return i;
			}
		}
		return -1;
	}

	/** The quick-photo marks' style and note are kept by the engine; reset brings the defaults back. */
	@Test
	public void photoMarkAttributesAreKept() {
		SetCameraAlbumActivity set = openCameraSettings();
		SettingsScreens.tapCode(set.listView, set.items, set.idAttribute);
		SetPhotoMarkAttributeActivity attr = SettingsScreens.next(set, SetPhotoMarkAttributeActivity.class);
		attr.styleButton.performClick();
		// The style is chosen by its menu text, and that choice is stored as iTxtType 2.
		Area2Screens.tap("显示带边框的名称");
		attr.commentEdit.setText("site photo");
		attr.confirmButton.performClick();
		assertTrue(attr.isFinishing());
		VcCameraSignAttr kept = JNIOMapSrv.GetCameraSignAttr(false);
		assertEquals(2, kept.iTxtType);
		assertEquals("site photo", DataUtils.bytesToString(kept.strComment));

		Area05Steps.later();
		Area1Screens.onTop(set);
		SettingsScreens.tapCode(set.listView, set.items, set.idAttribute);
		// The second screen must read the kept style and note back from the engine, not from the
		// first screen's fields.
		SetPhotoMarkAttributeActivity again = Area05Steps.openStarted(set, SetPhotoMarkAttributeActivity.class);
		assertEquals("显示带边框的名称", again.styleButton.getText().toString());
		assertEquals("site photo", again.commentEdit.getText().toString());
		again.resetButton.performClick();
		Area1Screens.confirm();
		// After confirming the reset, GetCameraSignAttr(true) gives the defaults to compare
		// against, and the note is empty again.
		assertEquals(JNIOMapSrv.GetCameraSignAttr(true).iTxtType, JNIOMapSrv.GetCameraSignAttr(false).iTxtType);
		assertEquals("", DataUtils.bytesToString(JNIOMapSrv.GetCameraSignAttr(false).strComment));
	}
}
