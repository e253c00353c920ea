/*
 * Tests the options screen that makes marks from photo locations, opened through the data
 * conversion menu. The first test switches to merge mode, where the distance field is checked
 * before the picture picker opens. The second feeds back a picture with no location and checks
 * that the group's child count stays the same. Each test starts from newRun.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Marks from photo locations: the options screen, opened from the data conversion menu. */
@RunWith(RobolectricTestRunner.class)
public class PicGeneMarkOptActivityTest {

	@Before
	public void newRun() {
		Area4Screens.newRun();
	}

	/** Merging near photos needs a distance above 0; then the picture picker opens. */
	@Test
	public void mergeModeNeedsDistanceThenPicksPictures() {
		PicGeneMarkOptActivity opt = DataTransferActivityTest.openTool("根据图片位置生成标签", PicGeneMarkOptActivity.class);
		assertEquals(View.VISIBLE, opt.layoutSingle.getVisibility());
		assertEquals(View.GONE, opt.layoutPair.getVisibility());
		click(opt.tagButton);
		choose("相邻位置的照片合并生成标签");
		assertEquals(View.VISIBLE, opt.layoutPair.getVisibility());
		assertEquals(View.GONE, opt.layoutSingle.getVisibility());

		// The default text is kept so it can be restored after the zero check.
		String given = opt.distanceEdit.getText().toString();
		opt.distanceEdit.setText("0");
		click(opt.pickImageButton);
		assertEquals("相邻距离必须大于0", notice(opt));
		// No picker request is made when the distance is refused.
		assertNull(next(opt));

		opt.distanceEdit.setText(given);
		click(opt.pickImageButton);
		ShadowActivity.IntentForResult r = next(opt);
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		assertTrue(r.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// The restored default text parses to a distance of 10.
		assertEquals(10.0, opt.nearDistance, 0);
	}

	/** A picture without a location makes no mark, and the screen stays for another try. */
	@Test
	public void pictureWithoutLocationMakesNoMark() throws IOException {
		PicGeneMarkOptActivity opt = DataTransferActivityTest.openTool("根据图片位置生成标签", PicGeneMarkOptActivity.class);
		click(opt.pickImageButton);
		ShadowActivity.IntentForResult r = next(opt);
		// A tiny file that holds no location data, written to the cache directory.
		File f = new File(opt.getCacheDir(), "plain.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		}
		// The root group's child count before the import, so an added mark would show as a larger
		// count.
		int before = EngineStore.get(1).children.size();
		// The picked picture comes back as a file Uri in the result data, as the picker would
		// return it.
		settle(() -> shadowOf(opt).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f))));
		assertTrue(dialogMessage(), dialogMessage().startsWith("每张照片生成单个标签失败"));
		confirm();
		// After the failure is confirmed, the screen stays open and no mark has been added.
		assertFalse(opt.isFinishing());
		assertEquals(before, EngineStore.get(1).children.size());
	}
}
