package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/** The font option screen and its font file list, opened from the advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingsTest {

	/** A font file of the user's font folder is picked, saved as the map font and shown as custom. */
	@Test
	public void customFontIsPickedAndSaved() throws IOException {
		AdvancedSettingsActivity a = advanced();
		File font = new File(oFun.getUserFontDir(null), "MyFont.TTF");
		font.createNewFile();
		new File(oFun.getUserFontDir(null), "notes.txt").createNewFile();
		tapCode(a.listView, a.items, a.fontItemId);
		SetFontFileActivity f = next(a, SetFontFileActivity.class);
		tap(f.listView, 1);
		tapCode(f.listView, f.items, f.itemFontFile);
		SelFontFileActivity list = next(f, SelFontFileActivity.class);
		// Only the font file is listed, under the header rows.
		assertEquals(1, list.fontFiles.size());
		tapCode(list.listView, list.items, list.fontItemType);
		assertEquals(font.getPath(), shadowOf(list).getResultIntent().getStringExtra("strFontPath"));
		back(f, list);
		assertEquals("MyFont.TTF", row(f.items, f.itemFontFile).value);

		f.confirmButton.performClick();
		assertEquals(font.getPath(), JNIOMapSrv.GetOfontPath(true));
		back(a, f);
		assertEquals(1, row(a.items, a.fontItemId).valueIndex);
	}

	/** The custom option needs a file; the default option goes back to the default font. */
	@Test
	public void customOptionNeedsAFile() {
		SetFontFileActivity f = fromAdvanced(92, SetFontFileActivity.class);
		tap(f.listView, 1);
		f.confirmButton.performClick();
		assertFalse(f.isFinishing());
		assertEquals("字体文件为空", Area1Screens.notice(f));

		tap(f.listView, 0);
		f.confirmButton.performClick();
		assertFalse(JNIOMapSrv.IsCustomOfont());
		assertTrue(f.isFinishing());
	}
}
