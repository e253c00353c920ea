package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web window size, opened from the advanced settings once the web window is switched on. */
@RunWith(RobolectricTestRunner.class)
public class SetPreviewHtmlSizeActivityTest {

	static SetPreviewHtmlSizeActivity sizeScreen() {
		AppSettings.setWebFloatEnabled(false);
		AdvancedSettingsActivity a = advanced();
		tapCode(a.listView, a.items, a.webFloatEnableItemId);
		tapCode(a.listView, a.items, a.webFloatSizeItemId);
		return next(a, SetPreviewHtmlSizeActivity.class);
	}

	/** The sizes are stored on save and shown when the screen opens again. */
	@Test
	public void sizeIsSavedAndShownAgain() {
		SetPreviewHtmlSizeActivity p = sizeScreen();
		p.widthInput.setText("60");
		p.heightInput.setText("100");
		p.saveButton.performClick();
		assertTrue(p.isFinishing());
		assertEquals(60, AppSettings.previewWidth);
		assertEquals(100, AppSettings.previewHeight);
		assertEquals("60", sizeScreen().widthInput.getText().toString());
	}

	/** A side past 100 is refused and nothing is stored. */
	@Test
	public void sideOutsideTheRangeIsRefused() {
		AppSettings.setPreviewWidth(10);
		SetPreviewHtmlSizeActivity p = sizeScreen();
		p.widthInput.setText("20");
		p.heightInput.setText("101");
		p.saveButton.performClick();
		assertFalse(p.isFinishing());
		assertTrue(Area1Screens.dialogMessage().contains("0 - 100"));
		assertEquals(10, AppSettings.previewWidth);
	}
}
