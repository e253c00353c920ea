/*
 * Checks the display level screen. Opened with minimum 5 and maximum 3, its label matches the
 * engine's text for that pair, and OK leaves it open. Once the maximum wheel moves to 12, the
 * label follows and OK returns 5 and 12 in the result intent.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The display level wheels: a range whose maximum is below its minimum goes nowhere. */
@RunWith(RobolectricTestRunner.class)
public class MapObjShowLvActivityTest {
	@Test
	public void levelsAreReturnedOnlyInOrder() {
		Bundle bd = new Bundle();
		bd.putInt("iLevel", 5);
		bd.putInt("iLevelMax", 3);
		MapObjShowLvActivity lv = Area2Screens.open(MapObjShowLvActivity.class, bd);
		assertEquals(JNIOCommon.GetMapObjShowLevelTxt(5, 3), lv.levelText.getText().toString());
		lv.okButton.performClick();
		assertFalse(lv.isFinishing());

		// 12 lies above the minimum of 5, so this range is in order and OK is accepted.
		lv.maxWheel.setCurrentItem(12);
		assertEquals(JNIOCommon.GetMapObjShowLevelTxt(5, 12), lv.levelText.getText().toString());
		lv.okButton.performClick();
		Intent result = shadowOf(lv).getResultIntent();
		assertEquals(5, result.getIntExtra("iLevel", 0));
		assertEquals(12, result.getIntExtra("iLevelMax", 0));
	}
}
