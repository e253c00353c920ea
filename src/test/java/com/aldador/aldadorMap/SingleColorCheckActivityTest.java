package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The colour list picker, opened through launchColor as the object screens open it. */
@RunWith(RobolectricTestRunner.class)
public class SingleColorCheckActivityTest {

	static SingleColorCheckActivity launch(int selected, int color, boolean onlyColor) {
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		SingleColorCheckActivity.launchColor(opener, 102, "线条颜色", selected, color, 9, onlyColor);
		Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SingleColorCheckActivity.class, intent).setup().get();
	}

	/** Each colour row paints its colour, the custom row the caller's colour; a tap returns it. */
	@Test
	public void showsColoursAndReturnsTheTappedRow() {
		int custom = JNIOCommon.GetRgb(10, 20, 30);
		SingleColorCheckActivity picker = launch(4, custom, false);
		// Folder, system, eight colours and custom.
		assertEquals(11, picker.items.size());
		assertEquals(DataUtils.withAlpha(JNIOCommon.GetRgb(255, 0, 0), true), picker.items.get(4).kind);
		assertEquals(DataUtils.withAlpha(custom, true), picker.items.get(10).kind);
		assertTrue(picker.items.get(4).checked);
		View swatch = picker.listView.getChildAt(4).findViewById(ViewIds.itemImageButton);
		assertEquals(View.VISIBLE, swatch.getVisibility());
		assertEquals(picker.items.get(4).kind, ((ColorDrawable) swatch.getBackground()).getColor());

		picker.listView.performItemClick(null, 6, 6);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(6, result.getIntExtra("nSelect", -1));
		assertEquals(custom, result.getIntExtra("iData", -1));
		assertEquals(9, result.getIntExtra("idGroup", -1));
	}

	/** With only colours the folder and system rows are left out. */
	@Test
	public void onlyColoursDropsFolderAndSystemRows() {
		SingleColorCheckActivity picker = launch(0, JNIOCommon.GetRgb(1, 2, 3), true);
		assertEquals(9, picker.items.size());
		assertEquals(DataUtils.withAlpha(JNIOCommon.GetRgb(0, 0, 0), true), picker.items.get(0).kind);
		assertEquals(DataUtils.withAlpha(JNIOCommon.GetRgb(1, 2, 3), true), picker.items.get(8).kind);
	}
}
