/*
 * Shows a month calendar whose year and month come from two spinners covering 1970 to 2049 and
 * months 01 to 12. Both spinners and swipes from the calendar view end in updateCalendarSelection,
 * which reads the spinner positions back and passes them to the view. Swipes arrive through
 * onChange and step one month at a time. The spinners are the shared state: year index is year
 * minus 1970 and month index is month minus 1. layoutCalendar sizes the font and cell text from
 * the display width.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.aldador.aldadorLib.LangUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarTab
implements TabCallback, AdapterView.OnItemSelectedListener, BoolListener {
	CalendarView calendarView;
	Spinner yearSpinner, monthSpinner;
	ArrayAdapter yearAdapter, monthAdapter;
	Activity activity;
	View view;
	LinearLayout calendarContainer;

	public CalendarTab(Activity act) {
		activity = act;
		view = View.inflate(act, ResourceIds3.layoutCalendarTab, null);
		yearSpinner = (Spinner) view.findViewById(ViewIds.spinnerYear);
		monthSpinner = (Spinner) view.findViewById(ViewIds.spinnerMonth);
		calendarView = (CalendarView) view.findViewById(ViewIds.calendarView);
		calendarContainer = (LinearLayout) view.findViewById(ViewIds.linearLayoutCalendar);
		// Swipes on the calendar view call back into onChange with next set for a forward step.
		calendarView.swipeListener = this;

		// 80 entries, so spinner position p stands for year 1970 + p, e.g. position 54 is 2024.
		String[] years = new String[2049-1970+1];
		for (int i = 1970; i <= 2049; i++) {
			years[i-1970] = LangUtil.format("%04d", i);
		}
		yearAdapter = new ArrayAdapter<String>(act,
			android.R.layout.simple_spinner_item, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearAdapter);

		String[] months = new String[12];
		for (int i = 1; i <= 12; i++) months[i - 1] = LangUtil.format("%02d", i);

		monthAdapter = new ArrayAdapter<String>(act,
			android.R.layout.simple_spinner_item, months);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(monthAdapter);

		// Runs before the selection listeners are attached, and calls updateCalendarSelection
		// itself, so the view is set up without a spinner callback.
		setToday();

		yearSpinner.setOnItemSelectedListener(this);
		monthSpinner.setOnItemSelectedListener(this);

		layoutCalendar();
	}

	@Override
	public void onChange(boolean next) {
		// Positions are -1 when nothing is selected, which the guard below catches; the month is
		// kept as a zero-based position here.
		int sel_year = yearSpinner.getSelectedItemPosition() + 1970;
		int sel_month = monthSpinner.getSelectedItemPosition();
		if(sel_year < 1970 || sel_month < 0)return;
		// the position is the current month minus one, so +0 gives the previous month and +2 the next
		sel_month += next ? 2 : 0;
		// Wraps across year ends: January (position 0) going back gives 0, becomes 12 of the
		// previous year; December (position 11) going forward gives 13, becomes 1 of the next
		// year.
		if(sel_month < 1) {
			sel_month += 12;
			--sel_year;
		}
		if(sel_month > 12) {
			sel_month -= 12;
			++sel_year;
		}
		// Clamps to the spinner range, so stepping back from January 1970 lands on December 1970
		// instead of leaving the list.
		if(sel_year < 1970)sel_year = 1970;
		if(sel_year > 2049)sel_year = 2049;
		setYearMonth(sel_year, sel_month);
		updateCalendarSelection();
	}

	@Override
	public void onTabResult(int requestCode, int resultCode, Intent data) { }
	@Override
	public void onTabVisibilityChanged(boolean bVisible) {
		// Becoming visible finishes the hosting activity; being hidden resets the spinners and
		// selected date to today.
		if(bVisible) {
			activity.finish();
			return;
		}
		setToday();
	}

	public void layoutCalendar() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point szWDPt = new Point();
		display.getSize(szWDPt);

		int screenW = szWDPt.x;

		// glyph size at the 18px reference font; its height scales the final font size
		PointF szChar = calendarView.measureCharSize(calendarView.toPx(18));
		if(szChar.x == 0)szChar.x = 1;
		// Width left after the cell gaps, split into seven columns less four paddings; e.g.
		// sizeAvail 996 and padding 4 give 996 / 7 - 16 = 126.
		int sizeAvail = (int)(screenW - (calendarView.cellGap * 10 + 4));
		int chartWidth = sizeAvail / 7 - calendarView.padding * 4;

		// First guess fits three characters per column: the 18px reference height is scaled by the
		// column share over the measured glyph height, then clamped to the 14 to 24 range.
		int fontSize = (int)(calendarView.toPx(18) * (chartWidth / 3) / szChar.y);
		if(fontSize < calendarView.toPx(14))fontSize = calendarView.toPx(14);
		if(fontSize > calendarView.toPx(24))fontSize = calendarView.toPx(24);
		PointF szFont = calendarView.measureCharSize(fontSize);
		if(szFont.x == 0)szFont.x = 1;
		// How many glyphs of the trial font fit a column, kept between 2 and 5; e.g. 126 / 20
		// gives 6, clamped to 5.
		int maxChars = (int)(chartWidth / szFont.x);
		if(maxChars > 5)maxChars = 5;
		if(maxChars < 2)maxChars = 2;

		// Final font size repeats the first formula with maxChars in place of 3, so wider columns
		// fitting more characters get a smaller font.
		fontSize = (int)(calendarView.toPx(18) * (chartWidth / maxChars) / szChar.y);
		if(fontSize < calendarView.toPx(14))fontSize = calendarView.toPx(14);
		if(fontSize > calendarView.toPx(24))fontSize = calendarView.toPx(24);
		calendarView.configure(5, fontSize + 4, fontSize + 8, fontSize,
			maxChars, 0);
		// The view reports its own size from the configured values, and the layout params are set
		// to that exact size.
		PointF szCalendar = calendarView.computeSize();
		calendarView.setLayoutParams(new LinearLayout.LayoutParams(
			(int)szCalendar.x, (int)szCalendar.y));
		calendarView.invalidate();
	}

	public void setYearMonth(int year, int month) {
		// Inverse of the position mapping used in onChange and updateCalendarSelection.
		yearSpinner.setSelection(year - 1970);
		monthSpinner.setSelection(month - 1);
	}

	public void setToday() {
		GregorianCalendar cal = new GregorianCalendar();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to match the 1 to 12 months used elsewhere
		// in this class.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		setYearMonth(year, month);
		// Spinners are set first because updateCalendarSelection reads the year and month back
		// from them.
		calendarView.setSelectedDate(year, month, day);
		updateCalendarSelection();
	}

	public void updateCalendarSelection() {
		int sel_year = yearSpinner.getSelectedItemPosition() + 1970;
		int sel_month = monthSpinner.getSelectedItemPosition() + 1;
		// A missing selection gives position -1, i.e. year 1969 or month 0, and then the view is
		// left as it is.
		if(sel_year < 1970 || sel_month < 1)return;
		calendarView.setYearMonth(sel_year, sel_month);
	}

	@Override
	public TabInfo getOvTabInfo() {
		return new TabInfo(LangUtil.translate("万年历"),
			LangUtil.translate("返回"),
			LangUtil.translate("今天")
		);
	}

	boolean forwardTouchEvent(MotionEvent event) {
		int viewWidth = calendarContainer.getWidth();
		int viewHeight = calendarContainer.getHeight();
		Rect hitbox = new Rect();
		calendarContainer.getHitRect(hitbox);
		int[] location = new int[2];
		calendarContainer.getLocationInWindow(location);
		int[] locationOnScreen = new int[2];
		calendarContainer.getLocationOnScreen(locationOnScreen);

		float x = event.getX();
		float y = event.getY();
		
		// A copy is shifted into the container's frame so the original event is left untouched;
		// e.g. container at screen (0, 300) and touch at (50, 420) gives (50, 120).
		MotionEvent childEvent = MotionEvent.obtain(event);
		childEvent.setLocation(x - locationOnScreen[0], y - locationOnScreen[1]);
		
		// x and y are compared with the container's on-screen origin, so the incoming event's
		// coordinates are treated as screen coordinates.
		boolean inBounds = x >= locationOnScreen[0] && x <= locationOnScreen[0] + viewWidth &&
			y >= locationOnScreen[1] && y <= locationOnScreen[1] + viewHeight;
		
		boolean handled = false;
		// Only move events inside the container are passed on; all other actions return false.
		if(event.getAction() == MotionEvent.ACTION_MOVE && inBounds) {
			handled = calendarContainer.dispatchTouchEvent(childEvent);
		}
		// The copy from obtain must be recycled on every path, whether or not it was dispatched.
		childEvent.recycle();
		return handled;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if(parent == yearSpinner) {
			updateCalendarSelection();
		} else if(parent == monthSpinner) {
			updateCalendarSelection();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}
