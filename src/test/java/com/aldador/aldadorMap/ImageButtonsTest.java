package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The picture buttons beside a page's fields stand where a finger reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageButtonsTest {

	/** A finger tapped on the centre of a control, the window handing the touch on. */
	static void tap(Activity screen, View control) {
		int[] at = new int[2];
		control.getLocationInWindow(at);
		float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
		View window = screen.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shape page's template button opens the comment templates to choose one from. */
	@Test
	public void shapeTemplateButtonOpensTheTemplates() {
		Area3Screens.main();
		int shape = Area3Screens.newObj(13, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, shape);
		MapShapeSetActivity screen = Area3Screens.next(host, MapShapeSetActivity.class);
		assertTrue(screen.btnTemplate.isShown());
		tap(screen, screen.btnTemplate);
		Intent templates = Area3Screens.nextScreen(screen);
		assertEquals(CommentTempMgrActivity.class.getName(), templates.getComponent().getClassName());
		assertEquals(1, templates.getIntExtra("iSelectTemp", 0));
	}
}
