package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The about tabs, opened from the More menu as About (no extras) or Conversion (bConvert). */
@RunWith(RobolectricTestRunner.class)
public class AboutTabActivityTest {

	static AboutTabActivity open(String flag) {
		Bundle b = null;
		if (flag != null) {
			b = new Bundle();
			b.putBoolean(flag, true);
		}
		return Area1Screens.open(AboutTabActivity.class, b);
	}

	/** About shows the introduction alone; its back button closes the screen. */
	@Test
	public void aboutShowsTheIntroduction() {
		AboutTabActivity about = open(null);
		assertEquals(View.GONE, about.tabsLayout.getVisibility());
		assertTrue(about.currentPage instanceof IntroPanel);
		assertEquals("介绍", about.titleView.getText().toString());
		assertEquals(View.VISIBLE, about.leftButton.getVisibility());
		about.leftButton.performClick();
		assertTrue(about.isFinishing());
	}

	/** With the calendar flag the tabs show and the calendar tab swaps the page. */
	@Test
	public void calendarTabSwapsThePage() {
		AboutTabActivity about = open("bShowCalendar");
		assertEquals(View.VISIBLE, about.tabsLayout.getVisibility());
		about.calendarTab.performClick();
		assertTrue(about.currentPage instanceof CalendarTab);
		assertEquals("万年历", about.titleView.getText().toString());
		assertEquals("今天", about.rightButton.getText().toString());
		assertEquals(1, about.contentLayout.getChildCount());
	}

	/** A finger on a day of the calendar's month selects that day. */
	@Test
	public void calendarDayIsSelectedByFinger() {
		AboutTabActivity about = open("bShowCalendar");
		about.calendarTab.performClick();
		CalendarView c = ((CalendarTab) about.currentPage).calendarView;
		int day = c.selectedDay == 15 ? 16 : 15;
		tapDay(c, day);
		assertEquals(day, c.selectedDay);
	}

	/** A finger on a day of the calendar's month. */
	static void tapDay(CalendarView c, int day) {
		int at = java.time.LocalDate.of(c.year, c.month, 1).getDayOfWeek().getValue() % 7 + day - 1;
		float x = c.cellGap + 2 + at % 7 * (c.cellWidth + c.cellGap) + c.cellWidth / 2;
		float y = 2 + 2 * c.cellGap + c.headerHeight + at / 7 * (c.cellHeight + c.cellGap) + c.cellHeight / 2;
		c.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		c.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * In February 2024 the calendar draws each day's lunar day (the 10th, 春节, as its month) and,
	 * for the day a finger picks, its lunar date.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void calendarDrawsTheLunarDates() {
		AboutTabActivity about = open("bShowCalendar");
		about.calendarTab.performClick();
		CalendarTab tab = (CalendarTab) about.currentPage;
		tab.yearSpinner.setSelection(2024 - 1970);
		tab.monthSpinner.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tapDay(tab.calendarView, 11);
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
		tab.calendarView.draw(canvas);
		java.util.List<String> drawn = new java.util.ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		assertEquals(List.of("10", "1月", "11", "初二"), drawn.subList(drawn.indexOf("10"), drawn.indexOf("10") + 4));
		assertTrue(drawn.toString(), drawn.containsAll(List.of("农历正月初二", "甲辰年正月初二")));
	}

	/** Conversion: the category comes from the picker, and a typed value is shown in every unit. */
	@Test
	public void conversionShowsTheValueInEveryUnit() {
		AboutTabActivity about = open("bConvert");
		TvUnitConv conv = (TvUnitConv) about.currentPage;
		assertEquals("单位换算", about.titleView.getText().toString());

		conv.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult req = shadowOf(about).getNextStartedActivityForResult();
		assertEquals(SingleCheckActivity.class.getName(), req.intent.getComponent().getClassName());
		SingleCheckActivity picker = Area1Screens.open(SingleCheckActivity.class, req.intent);
		picker.listView.performItemClick(null, 1, 1);
		shadowOf(about).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("长度", ((TreeNode) conv.items.get(0)).value);
		assertEquals("米", ((TreeNode) conv.items.get(1)).getTitle());

		conv.performItemClick(null, 1, 1);
		((EditText) dialog().findViewById(ViewIds.primaryInput)).setText("1500");
		dialog().findViewById(ViewIds.okButton).performClick();
		// Rows: category, input, separator, then metres, kilometres, ...
		assertEquals("千米", ((TreeNode) conv.items.get(4)).getTitle());
		assertEquals("1.5", ((TreeNode) conv.items.get(4)).value);
		assertEquals("150000", ((TreeNode) conv.items.get(5)).value);

		// Tapping a unit makes it the input unit: 1500 km.
		conv.performItemClick(null, 4, 4);
		assertEquals("1500000", ((TreeNode) conv.items.get(3)).value);
	}
}
