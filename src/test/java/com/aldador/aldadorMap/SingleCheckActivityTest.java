/*
 * Tests the generic single-choice pickers by calling their static launchers from a host activity.
 * Each test reads the started intent back with started and opens the picker on it. Taps then
 * produce a result intent with nSelect, the chosen row or -1 for none, and iData, the caller's
 * value passed through. launchWithIntValues maps the current value to its row, so a value missing
 * from the list gives -1 and no checked row. Tapping the already checked row closes with
 * RESULT_CANCELED unless the caller allows any row. The close button shows only when the caller
 * passes its text. The horizontal picker instead stays open on the checked row.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/** The generic single-choice pickers, opened through their static launchers as their callers do. */
@RunWith(RobolectricTestRunner.class)
public class SingleCheckActivityTest {

	/**
	 * Copies into a resizable ArrayList rather than the fixed-size view that Arrays.asList
	 * returns.
	 */
	static ArrayList<String> list(String... s) {
		return new ArrayList<>(Arrays.asList(s));
	}

	static ShadowActivity.IntentForResult started(Activity opener) {
		// Robolectric removes the request it returns, so each launch must be read exactly once and
		// in order.
		return shadowOf(opener).getNextStartedActivityForResult();
	}

	static void tap(ListView list, int pos) {
		// Passes the position as both position and id, as a real row tap would for these adapters.
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	/** zTemplateActivity's confirm button opens the picker with int values; the chosen row comes back. */
	@Test
	public void picksAnEntryAndReturnsItWithTheCallersData() {
		zTemplateActivity opener = Robolectric.buildActivity(zTemplateActivity.class).setup().get();
		opener.confirmButton.performClick();
		ShadowActivity.IntentForResult req = started(opener);
		assertEquals(SingleCheckActivity.class.getName(), req.intent.getComponent().getClassName());
		// The template screen starts the picker with request code 1.
		assertEquals(1, req.requestCode);
		// The value 3 stands first in {3,2,1}, so the first row starts checked.
		assertEquals(0, req.intent.getIntExtra("nSelect", -9));

		SingleCheckActivity picker = open(SingleCheckActivity.class, req.intent);
		assertEquals("类型", ((TextView) picker.findViewById(ViewIds.textView_title)).getText().toString());
		assertEquals(3, picker.listView.getAdapter().getCount());
		tap(picker.listView, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// Row 2 was tapped, iData is the template's 0, and the value list comes back unchanged.
		assertEquals(2, result.getIntExtra("nSelect", -9));
		assertEquals(0, result.getIntExtra("iData", -9));
		assertArrayEquals(new int[]{3, 2, 1}, result.getIntArrayExtra("iValueList"));
	}

	/** Tapping the checked row closes without a result, unless any row may be chosen. */
	@Test
	public void checkedRowClosesUnlessAnyMayBeChosen() {
		Activity opener = host();
		// Request code 5, row 1 checked and caller data 7; tapping row 1 is tapping the checked
		// row.
		SingleCheckActivity.launch(opener, 5, "t", list("a", "b"), 1, 7);
		SingleCheckActivity picker = open(SingleCheckActivity.class, started(opener).intent);
		tap(picker.listView, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		// The extra true allows the checked row to be chosen, so the same tap now returns OK with
		// row 1 and data 7.
		SingleCheckActivity.launchAllowAny(opener, 5, "t", list("a", "b"), 1, 7, true);
		picker = open(SingleCheckActivity.class, started(opener).intent);
		tap(picker.listView, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("nSelect", -9));
		assertEquals(7, shadowOf(picker).getResultIntent().getIntExtra("iData", -9));
	}

	/** A value that is not in the list leaves nothing checked. */
	@Test
	public void unknownValueChecksNothing() {
		Activity opener = host();
		// 20 is at index 1 of {10, 20}, so row 1 starts checked; 30 below is missing and yields
		// -1.
		SingleCheckActivity.launchWithIntValues(opener, 3, "t", list("a", "b"), new int[]{10, 20}, 20, 0);
		assertEquals(1, started(opener).intent.getIntExtra("nSelect", -9));
		SingleCheckActivity.launchWithIntValues(opener, 3, "t", list("a", "b"), new int[]{10, 20}, 30, 0);
		Intent intent = started(opener).intent;
		assertEquals(-1, intent.getIntExtra("nSelect", -9));
		SingleCheckActivity picker = open(SingleCheckActivity.class, intent);
		for (TreeNode n : picker.items) {
			assertFalse(n.selected);
		}
	}

	/** A caller's button text shows the close button, which returns no choice. */
	@Test
	public void closeButtonReturnsNoChoice() {
		Activity opener = host();
		SingleCheckActivity.launch(opener, 5, "t", list("a"), 0, 7);
		SingleCheckActivity picker = open(SingleCheckActivity.class, started(opener).intent);
		// Without a caller's button text the close button is hidden.
		assertEquals(View.GONE, picker.closeButton.getVisibility());

		SingleCheckActivity.launchWithValues(opener, 5, "t", list("a", "b"), 0, list("x", "y"), "不选", 7);
		picker = open(SingleCheckActivity.class, started(opener).intent);
		assertEquals(View.VISIBLE, picker.closeButton.getVisibility());
		assertEquals("不选", picker.closeButton.getText().toString());
		picker.closeButton.performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(-1, result.getIntExtra("nSelect", -9));
		// Closing returns nSelect -1 and leaves iData out entirely.
		assertFalse(result.hasExtra("iData"));
	}

	/** The second picker keeps the screen open on the checked row and returns any other. */
	@Test
	public void horizontalPickerStaysOpenOnCheckedRow() {
		Activity opener = host();
		// Row 0 is checked and the caller's data is 2, so iData equals 2 later regardless of the
		// row tapped.
		SingleCheckHorizontalActivity.launch(opener, 4, "t", list("a", "b", "c"), 0, 2);
		ShadowActivity.IntentForResult req = started(opener);
		assertEquals(SingleCheckHorizontalActivity.class.getName(), req.intent.getComponent().getClassName());
		SingleCheckHorizontalActivity picker = open(SingleCheckHorizontalActivity.class, req.intent);
		tap(picker.listView, 0);
		assertFalse(picker.isFinishing());
		// Row 2 is not the checked row, so it is returned with nSelect 2.
		tap(picker.listView, 2);
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("nSelect", -9));
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("iData", -9));
	}
}
