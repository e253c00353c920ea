package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The picture buttons beside a page's fields stand where a finger reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageButtonsTest {

	/** The shape page's template button opens the comment templates to choose one from. */
	@Test
	public void shapeTemplateButtonOpensTheTemplates() {
		Area3Screens.main();
		int shape = Area3Screens.newObj(13, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 13, shape);
		MapShapeSetActivity screen = Area3Screens.next(host, MapShapeSetActivity.class);
		assertTrue(screen.btnTemplate.isShown());
		FingerReachTest.tap(screen.btnTemplate);
		Intent templates = Area3Screens.nextScreen(screen);
		assertEquals(CommentTempMgrActivity.class.getName(), templates.getComponent().getClassName());
		assertEquals(1, templates.getIntExtra("iSelectTemp", 0));
	}
}
