package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** A text mark's text, size and rotation: saved with the mark, or put back when left unsaved. */
@RunWith(RobolectricTestRunner.class)
public class MarkTextSetActivityTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	int markId;

	@Before
	public void textMark() {
		Area2Screens.mainScreen();
		markId = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 0, 5f, 0, new int[1], true);
		VcMapObjCommonAttr attr = new VcMapObjCommonAttr();
		attr.strName = "Bridge";
		attr.strComment = "";
		JNIOMapSrv.SetObjMapSignInfo(markId, 0, attr, null, true, false, null, false);
	}

	/** The screen as the object panel's text button opens it. */
	ActivityController<MarkTextSetActivity> open() {
		Bundle bd = new Bundle();
		bd.putInt("idObj", markId);
		android.content.Intent intent = new android.content.Intent(Area2Screens.host(), MarkTextSetActivity.class).putExtras(bd);
		return org.robolectric.Robolectric.buildActivity(MarkTextSetActivity.class, intent).setup();
	}

	static VcMapSign sign(int id) {
		return JNIOMapSrv.GetObjMapSign(id, false);
	}

	@Test
	public void savedTextSizeAndRotationAreTheMarks() {
		MarkTextSetActivity set = open().get();
		assertEquals("Bridge", set.textInput.getText().toString());
		set.textInput.setText("River");
		set.fontSizeInput.setText("20");
		set.rotationAngleInput.setText("30");
		set.saveButton.performClick();
		assertTrue(set.isFinishing());
		VcMapSign s = sign(markId);
		assertEquals("River", DataUtils.bytesToString(s.strName));
		assertEquals(20, s.ei.iFontSize);
		assertEquals(30f, s.ei.fFontRotateAngle, 0);
	}

	/** A size bound a level out shows doubled at the map's level; saved as it stands, it is bound there. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void sizeShowsAtTheMapsLevel() {
		int level = AppUtils.mainActivity.getMapLevel();
		VcMapSign s = (VcMapSign) EngineStore.get(markId).data;
		s.ei.iFontSize = 24;
		s.ei.nFontBindLevel = level - 1;
		MarkTextSetActivity set = open().get();
		assertEquals("48", set.fontSizeInput.getText().toString());
		FingerReachTest.tap(set.saveButton);
		assertEquals(48, sign(markId).ei.iFontSize);
		assertEquals(level, sign(markId).ei.nFontBindLevel);
	}

	@Test
	public void sizeOutOfRangeWritesNothing() {
		MarkTextSetActivity set = open().get();
		set.textInput.setText("River");
		set.fontSizeInput.setText("501");
		set.saveButton.performClick();
		assertEquals("Bridge", DataUtils.bytesToString(sign(markId).strName));
		// the screen stays with the typed text, to be put right
		assertFalse(set.isFinishing());
		assertEquals("River", set.textInput.getText().toString());
	}
}
