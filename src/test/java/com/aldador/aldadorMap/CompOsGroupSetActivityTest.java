/*
 * The upload edit screen checks three things in order before it sends: an empty name, illegal
 * characters, and no chosen object. The name helper fills the name row by going through the text
 * input screen and handing its result back. The attachment options screen is started with two
 * attachment ids whose total length is one byte over MAX_FILE_LEN. Merging is refused at that
 * length, and an upload without merging returns the ids unchanged.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.confirm;
import static com.aldador.aldadorMap.Area4Screens.dialogMessage;
import static com.aldador.aldadorMap.Area4Screens.notice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Uploading an object to the company shared cloud: the checks the edit screen makes before it sends
 * anything, and the attachment options it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class CompOsGroupSetActivityTest {

	@Before
	public void mapScreen() {
		// Needed because the Intents below are built on AppUtils.mainActivity.
		Area09Steps.mapScreen();
	}

	/** Names the object through the text screen its name row opens. */
	static void name(CompOsGroupSetActivity set, String name) {
		// Row 0 is the name row; clicking it asks for a TextInfoActivity result. The helper starts
		// that screen from the captured Intent, types and confirms, then hands the result back so
		// row 0 shows the new value.
		set.onItemClick(set.listView, null, 0, 0);
		ShadowActivity.IntentForResult r = Area09Steps.request(set);
		TextInfoActivity text = Area4Screens.start(TextInfoActivity.class, r.intent);
		text.inputView.setText(name);
		click(text.confirmButton);
		Area4Screens.giveBack(set, r, text);
	}

	@Test
	public void uploadNeedsAPlainNameAndAnObject() {
		// the extras the shared cloud's upload button passes (an object under the root)
		Intent intent = new Intent(AppUtils.mainActivity, CompOsGroupSetActivity.class)
				.putExtra("iType", 1).putExtra("idParent", 0L).putExtra("bCompany", true);
		CompOsGroupSetActivity set = Area4Screens.start(CompOsGroupSetActivity.class, intent);
		assertEquals("上传对象", set.actionBar.titleText.getText().toString());
		// The empty name is caught first, as a short notice.
		click(set.actionBar.rightButton);
		assertEquals("名称不能为空", notice(set));
		name(set, "a/b");
		assertEquals("a/b", ((TreeNode) set.itemList.get(0)).value);
		// "a/b" is kept in the row as typed, but sending rejects the slash with a dialog instead
		// of a notice.
		click(set.actionBar.rightButton);
		assertEquals("名称不能含有非法字符", dialogMessage());
		confirm();
		name(set, "ab");
		click(set.actionBar.rightButton);
		// With a valid name, the next check is the chosen object; nothing is sent, so the button
		// stays enabled.
		assertEquals("您需要先选择上传对象", dialogMessage());
		assertTrue(set.actionBar.rightButton.isEnabled());
	}

	@Test
	public void attachmentsMergeOnlyWithinTheRecordLimit() {
		Bundle b = new Bundle();
		b.putLongArray("laAttaId", new long[] {11, 12});
		// The total length is one byte over MAX_FILE_LEN, which puts it over the limit for
		// merging.
		b.putLong("lAttaLen", JNIODef.MAX_FILE_LEN + 1L);
		b.putBoolean("bCompany", true);
		CompOsObjAttaOptActivity opt = Area4Screens.start(CompOsObjAttaOptActivity.class,
				new Intent(AppUtils.mainActivity, CompOsObjAttaOptActivity.class).putExtras(b));
		assertEquals(2, opt.items.size());
		// Flipping row 0 turns upload on and adds a third row; row 1 is then the merge switch.
		Area09Steps.flip(opt.attaList, 0);
		assertEquals(3, opt.items.size());
		Area09Steps.flip(opt.attaList, 1);
		click(opt.titleViews.rightButton);
		// Merging is refused at this length, so the screen does not finish.
		assertFalse(opt.isFinishing());
		// without merging, the choice goes back
		Area09Steps.flip(opt.attaList, 1);
		click(opt.titleViews.rightButton);
		assertEquals(Activity.RESULT_OK, shadowOf(opt).getResultCode());
		// The result carries bUpload true, bMerge false and the same two attachment ids, in their
		// original order.
		Bundle back = shadowOf(opt).getResultIntent().getExtras();
		assertTrue(back.getBoolean("bUpload"));
		assertFalse(back.getBoolean("bMerge"));
		assertArrayEquals(new long[] {11, 12}, back.getLongArray("laAttaId"));
	}
}
