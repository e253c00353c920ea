package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldador.customView.DateOnlyPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rows whose container the screen listens on: a finger on the row's label reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RowReachTest {

	/** A finger tapped on the middle of a view, the window handing the touch on as it does. */
	static void finger(Activity screen, View v) {
		assertTrue(v.isShown());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View window = screen.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** 里程统计's start date is picked on the date picker that a finger on its row opens. */
	@Test
	public void mileageStartDateIsPickedFromItsRow() {
		contacts();
		EngineFnd.addUnit(UnitScreensTest.UNIT, "Van", 2);
		FndListTabActivity list = openFriends();
		tap(list.friendListView, "Van");
		choose("里程统计");
		MileageStatisticsActivity mileage = next(list, MileageStatisticsActivity.class);
		String today = mileage.endValue.getText().toString();
		assertNotEquals(today, mileage.startValue.getText().toString());

		finger(mileage, mileage.startLabel);
		assertTrue(dialog() instanceof DateOnlyPickerDialog);
		dialog().findViewById(ViewIds.textNow).performClick();
		dialog().findViewById(ViewIds.textConfirm).performClick();
		assertEquals(today, mileage.startValue.getText().toString());
	}
}
