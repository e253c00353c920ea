package com.aldador.aldadorMap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Buttons that a screen's bar helper holds show only in the slots the screen shows; custom icon rows. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSlotsTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	/** A custom icon added in the icon manager shows its picture in its row. */
	@Test
	public void customIconRowShowsItsPicture() throws IOException {
		Area2Screens.mainScreen();
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 0, 5f, 0, new int[1], true));
		mark.iconButton.performClick();
		MapPicSelectActivity picker = Area2Screens.open(MapPicSelectActivity.class, Area2Screens.started(mark, MapPicSelectActivity.class));
		picker.customMgrButton.performClick();
		MapPicCustomMgrActivity mgr = Area2Screens.open(MapPicCustomMgrActivity.class, Area2Screens.started(picker, MapPicCustomMgrActivity.class));
		MapPicCustomSetActivity set = MapPicScreensTest.openNewIcon(mgr);
		set.editId.setText("3001");
		MapPicScreensTest.bigPicture(set, MapPicScreensTest.picture());
		set.btnOk.performClick();
		Area2Screens.returnResult(mgr, set.getIntent(), set);
		Area2Screens.idle();

		ImageView pic = mgr.listView.getChildAt(0).findViewById(ViewIds.imageViewCodeBitmap);
		assertTrue(pic.isShown());
		assertNotNull(pic.getDrawable());
	}

	/** The compass list hides its share slots, and with them the share buttons its bar helper looks up. */
	@Test
	public void compassListShowsNoShareButtons() {
		AdvancedSettingsActivity a = SettingsScreens.advanced();
		SettingsScreens.tapCode(a.listView, a.items, a.compassItemId);
		SetCompassActivity set = Area2Screens.open(SetCompassActivity.class, Area2Screens.started(a, SetCompassActivity.class));
		set.compassRow.performClick();
		CompassPngSelActivity list = Area2Screens.open(CompassPngSelActivity.class, Area2Screens.started(set, CompassPngSelActivity.class));
		assertTrue(list.findViewById(ViewIds.buttonBack).isShown());
		assertFalse(list.findViewById(ViewIds.buttonShareA).isShown());
		assertFalse(list.findViewById(ViewIds.buttonShareC).isShown());
	}
}
