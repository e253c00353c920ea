package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A map animation command's trail settings. */
@RunWith(RobolectricTestRunner.class)
public class MapScriptTest {

	/** The trail needs a positive length and a width not below 0; valid settings are returned. */
	@Test
	public void trailIsChecked() {
		StartTest.start();
		Bundle extras = new Bundle();
		extras.putInt("iTrackAniPixel", 30);
		extras.putInt("iTrackAniLineWid", 4);
		extras.putInt("dwTrackAniClr", 0xffff0000);
		MapScriptTrackEndActivity t = ThreeDSettingsTest.opened(MapScriptTrackEndActivity.class, extras);
		assertEquals("30 像素", t.lengthEdit.getText().toString());
		t.lengthEdit.setText("0");
		t.confirmButton.performClick();
		assertEquals("尾迹长度像素必须大于0", notice(t));
		t.lengthEdit.setText("50");
		t.widthEdit.setText("-1");
		t.confirmButton.performClick();
		assertEquals("尾迹宽度像素不能小于0", notice(t));
		assertFalse(t.isFinishing());
		t.widthEdit.setText("6");
		t.confirmButton.performClick();
		Intent result = shadowOf(t).getResultIntent();
		assertEquals(50, result.getIntExtra("iTrackAniPixel", 0));
		assertEquals(6, result.getIntExtra("iTrackAniLineWid", 0));
		assertEquals(0xff0000, result.getIntExtra("dwTrackAniClr", 0) & 0xffffff);
	}
}
