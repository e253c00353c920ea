package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom compass setting, the compass list, and the compass mark settings. */
@RunWith(RobolectricTestRunner.class)
public class CompassScreensTest {
	static byte[] png(int w) {
		return JNIOCommon.CreateAlphaPng(w, w);
	}

	/** Opens the compass list the way the advanced settings do, through the custom compass row. */
	static SetCompassActivity openSetCompass() {
		return Area2Screens.fromRow(AdvancedSettingsActivity.class, ViewIds.listView, "items", SetCompassActivity.class, 96);
	}

	Intent listIntent;

	CompassPngSelActivity openList(SetCompassActivity set) {
		set.compassRow.performClick();
		Intent intent = listIntent = Area2Screens.started(set, CompassPngSelActivity.class);
		CompassPngSelActivity list = Area2Screens.open(CompassPngSelActivity.class, intent);
		// the icons are decoded on a thread; the list answers taps once they are in
		for (int i = 0; i < 10000 && !list.interactive && !list.items.isEmpty(); i++) {
			Thread.yield();
			Area2Screens.idle();
		}
		return list;
	}

	@Test
	public void compassChosenInTheListIsStoredAndShown() {
		JNIOMapSrv.SaveCompassPng("north".getBytes(), png(40), 0);
		int second = JNIOMapSrv.SaveCompassPng("rose".getBytes(), png(50), 0);
		SetCompassActivity set = openSetCompass();
		CompassPngSelActivity list = openList(set);
		assertEquals(2, list.items.size());

		Area2Screens.clickRow(list.listView, 1);
		assertEquals(second, shadowOf(list).getResultIntent().getIntExtra("iCompassIdSel", 0));
		Area2Screens.returnResult(set, listIntent, list);
		assertEquals(second, AppSettings.selectedCompassId);
		assertTrue(set.nameText.getText().toString().endsWith("rose"));
	}

	@Test
	public void addingACompassNeedsVip() {
		CompassPngSelActivity list = openList(openSetCompass());
		list.bottomBar.buttonBack.performClick();
		assertTrue(Area2Screens.dialogText().contains("只有VIP用户才支持'自定义罗盘'功能"));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** With no compass stored, the empty list still answers: editing on and off, then back. */
	@Test
	public void emptyCompassListAnswers() {
		CompassPngSelActivity list = openList(openSetCompass());
		assertTrue(list.items.isEmpty());
		list.topBar.rightButton.performClick();
		list.topBar.rightButton.performClick();
		list.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(list.isFinishing());
	}

	/** A mark whose bind level was never set opens at the first level. */
	@Test
	public void unsetBindLevelOpensAtTheFirst() {
		Bundle bd = new Bundle();
		bd.putSerializable("oMapSignExtInfo", new VcMapSignExtInfo());
		assertEquals("1", Area2Screens.open(CompassSetActivity.class, bd).levelButton.getText().toString());
	}

	/** The compass mark's settings, as the mark's attachment opens them, are checked before they go back. */
	@Test
	public void compassMarkSettingsAreCheckedAndReturned() {
		VcMapSignExtInfo ext = new VcMapSignExtInfo();
		ext.nExtMapBindLevel = 5;
		ext.iBackgroundAlpha = 30;
		ext.fXScale = 1.5f;
		Bundle bd = new Bundle();
		bd.putSerializable("oMapSignExtInfo", ext);
		CompassSetActivity set = Area2Screens.open(CompassSetActivity.class, bd);
		assertEquals("5", set.levelButton.getText().toString());
		assertEquals("30%", set.alphaButton.getText().toString());
		assertEquals("1.500000", set.scaleEdit.getText().toString());

		set.rotateEdit.setText("361");
		set.okButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("旋转角度必须在0-360之间"));
		assertTrue(!set.isFinishing());

		set.rotateEdit.setText("90");
		set.scaleEdit.setText("201");
		set.okButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("缩放比例必须在0%-200%之间"));

		set.scaleEdit.setText("2");
		set.alphaButton.performClick();
		Area2Screens.tap("50%");
		set.okButton.performClick();
		VcMapSignExtInfo back = (VcMapSignExtInfo) shadowOf(set).getResultIntent().getSerializableExtra("oMapSignExtInfo");
		assertEquals(90f, back.fMapRotateAngle, 0);
		assertEquals(2f, back.fXScale, 0);
		assertEquals(5, back.nExtMapBindLevel);
		assertEquals(50, back.iBackgroundAlpha);
	}
}
