package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.aldador.customView.DateOnlyPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rows whose container the screen listens on: a finger on the row's label reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RowReachTest {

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

		FingerReachTest.tap(mileage.startLabel);
		assertTrue(dialog() instanceof DateOnlyPickerDialog);
		dialog().findViewById(ViewIds.textNow).performClick();
		dialog().findViewById(ViewIds.textConfirm).performClick();
		assertEquals(today, mileage.startValue.getText().toString());
	}
}
