package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone numbers in a mark's comment: listed from the mark's page, and dialled from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhoneListTest {
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	/** A saved comment with a mobile and an office number shows the phone button; a finger on a listed number asks to dial it. */
	@Test
	public void numbersInACommentAreListedAndDialled() {
		Area2Screens.mainScreen();
		int mark = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
		MapMarkSetActivity set = MapMarkSetActivityTest.openMark(mark);
		set.commentEdit.setText("联系人张先生 手机13800138000，办公室电话0871-65123456");
		set.saveButton.performClick();
		Area2Screens.tap("确定");

		MapMarkSetActivity again = MapMarkSetActivityTest.openMark(mark);
		FingerReachTest.tap(again.attachSelectImage);
		Intent started = Area2Screens.started(again, TelListActivity.class);
		assertArrayEquals(new String[] {"13800138000", "0871-65123456"}, started.getStringArrayExtra("listTel"));

		TelListActivity list = Area2Screens.open(TelListActivity.class, started);
		ListView rows = list.listView;
		FingerReachTest.tap(rows.getChildAt(2));
		assertTrue(Area2Screens.dialogText().contains("0871-65123456"));
		Area2Screens.tap("呼叫");
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0871-65123456", dial.getDataString());
	}
}
