/*
 * Each test opens one text screen the way its caller would, through an extras bundle or the
 * screen's own start helper, then drives it and reads back what it shows, returns or starts.
 * Extras such as strTxtInfo, bEditable and bSingleLine decide whether the text screen edits,
 * previews or closes at once, and each result is read from the shadow's result code and intent.
 * Both list screens put one row before the entries passed in, so list positions run one ahead of
 * those entries. Dialling goes through a confirm dialog before the dial intent is started.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The text viewers and editors: TextInfoActivity, TextListActivity, MultiLineTextActivity, TelListActivity. */
@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

	/** An editable text comes back as typed; single-line mode drops the line breaks. */
	@Test
	public void editedTextIsReturned() {
		// As TeamSetActivity opens it for a name.
		Bundle b = new Bundle();
		b.putString("sTitle", "名称");
		b.putString("strTxtInfo", "old");
		b.putBoolean("bEditable", true);
		b.putBoolean("bSingleLine", true);
		TextInfoActivity screen = open(TextInfoActivity.class, b);
		assertEquals("名称", screen.titleView.getText().toString());
		assertEquals("old", screen.inputView.getText().toString());
		assertEquals(View.VISIBLE, screen.confirmButton.getVisibility());
		// Mixed \n and \r\n breaks check that single-line mode strips both kinds: "a\nb\r\nc" must
		// come back as "abc".
		screen.inputView.setText("a\nb\r\nc");
		screen.confirmButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("abc", shadowOf(screen).getResultIntent().getStringExtra("strTxtInfo"));
	}

	/** A preview is read-only with no confirm button; without the text the screen closes at once. */
	@Test
	public void previewIsReadOnlyAndNeedsText() {
		// Without a bEditable extra the screen opens as a read-only preview.
		Bundle b = new Bundle();
		b.putString("strTxtInfo", "line1\nline2");
		TextInfoActivity screen = open(TextInfoActivity.class, b);
		assertFalse(screen.inputView.isFocusable());
		assertEquals(View.GONE, screen.confirmButton.getVisibility());
		// The preview keeps its line breaks, unlike the single-line edit above.
		assertEquals("line1\nline2", screen.inputView.getText().toString());

		// A fresh bundle without strTxtInfo: even an editable screen finishes during setup.
		b = new Bundle();
		b.putBoolean("bEditable", true);
		assertTrue(open(TextInfoActivity.class, b).isFinishing());
	}

	/** startTextList shows the header and the lines, skipping empty entries. */
	@Test
	public void textListShowsHeaderAndLines() {
		Activity opener = host();
		// The null entry checks skipping: the three rows are the header plus "一" and "二", so "二"
		// lands at position 2.
		TextListActivity.startTextList(opener, "VIP特权", "说明", new ArrayList<>(Arrays.asList("一", null, "二")));
		Intent intent = shadowOf(opener).getNextStartedActivity();
		TextListActivity screen = Robolectric.buildActivity(TextListActivity.class, intent).setup().get();
		assertEquals("VIP特权", screen.titleView.getText().toString());
		assertEquals(3, screen.listView.getAdapter().getCount());
		assertEquals("说明", ((TreeNode) screen.items.get(0)).getTitle());
		// Code -1 marks the header row apart from the text lines.
		assertEquals(-1, ((TreeNode) screen.items.get(0)).code);
		assertEquals("二", ((TreeNode) screen.items.get(2)).getTitle());
	}

	/** The caller's extras come back with the typed text. */
	@Test
	public void multiLineTextReturnsCallerExtras() {
		Bundle b = new Bundle();
		b.putString("strTextTitle", "备注");
		b.putString("strTextContent", "x");
		// iData stands for the caller's own extras: it must come back in the result intent
		// alongside the edited text.
		b.putInt("iData", 4);
		MultiLineTextActivity screen = open(MultiLineTextActivity.class, b);
		assertEquals("备注", screen.textViewHeadTitle.getText().toString());
		assertEquals("x", screen.textTextInput.getText().toString());
		screen.textTextInput.setText("y\nz");
		screen.buttonConfirmR.performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("y\nz", result.getStringExtra("strTextContent"));
		assertEquals(4, result.getIntExtra("iData", 0));
	}

	/** A tapped number is dialled once the user confirms; an empty list closes the screen. */
	@Test
	public void telListDialsConfirmedNumber() {
		Activity opener = host();
		TelListActivity.launch(opener, new String[]{"13800000000", "010-1234"});
		Intent intent = shadowOf(opener).getNextStartedActivity();
		TelListActivity screen = Robolectric.buildActivity(TelListActivity.class, intent).setup().get();
		// Two numbers give three rows, so position 2 is the second number, "010-1234".
		assertEquals(3, screen.listView.getAdapter().getCount());
		screen.listView.performItemClick(null, 2, 2);
		assertTrue(dialogMessage().contains("010-1234"));
		confirm();
		// The dial intent is started only after confirm(); ACTION_DIAL opens the dialler with the
		// number rather than placing the call.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-1234", dial.getData().toString());

		// With no numbers the screen finishes during setup, so nothing is listed.
		TelListActivity.launch(opener, new String[0]);
		intent = shadowOf(opener).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(TelListActivity.class, intent).setup().get().isFinishing());
	}
}
