package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A mark's icon: shown on its page, another one picked from the icons shows in its place, and 不使用图标 takes it away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MarkIconPickTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	/** The colour at the centre of the picture an icon button shows. */
	static int shown(ImageView button) {
		Bitmap b = ((BitmapDrawable) button.getDrawable()).getBitmap();
		assertNotNull("no picture", b);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void theMarkShowsItsIconAndThePickedOne() {
		Area2Screens.mainScreen();
		int mark = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity set = MapMarkSetActivityTest.openMark(mark);
		int before = shown(set.iconButton);

		FingerReachTest.tap(set.iconButton);
		Intent started = Area2Screens.started(set, MapPicSelectActivity.class);
		MapPicSelectActivity pick = Area2Screens.open(MapPicSelectActivity.class, started);
		// the grid lists icons 1, 2, ...: a finger on one other than the mark's
		FingerReachTest.tap(pick.systemGrid.getChildAt(pick.selectedIndex == 4 ? 4 : 3));
		Area2Screens.returnResult(set, started, pick);
		assertNotEquals(before, shown(set.iconButton));

		// and a finger on 不使用图标 gives the mark no icon again
		FingerReachTest.tap(set.iconButton);
		started = Area2Screens.started(set, MapPicSelectActivity.class);
		pick = Area2Screens.open(MapPicSelectActivity.class, started);
		FingerReachTest.tap(pick.noIconButton);
		Area2Screens.returnResult(set, started, pick);
		assertEquals(before, shown(set.iconButton));
	}
}
