/*
 * Sends a map mark to friends through the picker that the mark screen's share button starts for a
 * result. setUp opens the main screen, loads the contacts and adds one mark whose id the test
 * follows, and the main screen is closed after each test. With no server, a sent mark is only
 * logged in the friend's chat as waiting to be sent.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Picking the friends a mark is sent to, as the mark's share button opens the friend picker. */
@RunWith(RobolectricTestRunner.class)
public class FndSelectActivityTest {
	int markId;

	@Before
	public void setUp() {
		Area2Screens.mainScreen();
		contacts();
		// FastAddMapSign returns the new mark's id, which the test keeps to find the mark's screen
		// and name.
		markId = JNIOMapSrv.FastAddMapSign(0, 30.5, 114.3, true, 20, 5f, 0, new int[1], true);
	}

	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	@Test
	public void aMarkIsSentToFriendsPickedFromTheList() {
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(markId);
		mark.shareButton.performClick();
		ShadowActivity.IntentForResult r = nextForResult(mark, FndSelectActivity.class);
		// The picker is started with the mark screen's requestCompFav code and gets the mark's id
		// in objIds. friendListUse is 1 for this use.
		assertEquals(mark.requestCompFav, r.requestCode);
		FndSelectActivity pick = open(FndSelectActivity.class, r.intent);
		assertEquals(1, FndSelectActivity.friendListUse);
		assertEquals(markId, pick.objIds[0]);
		assertEquals(java.util.Arrays.asList("我的好友", "Bob", "Work", "Carol", "群", "Hikers", "队伍", "Trail team", "定位设备"),
				rows(pick.listView));
		pick.topBar.rightButton.performClick();
		assertEquals("请至少选择一个好友", notice(pick));

		// No server can be reached: the mark waits in the chat with Bob.
		tap(pick.listView, "Bob");
		pick.topBar.rightButton.performClick();
		// The picker closes once a friend is picked. Only Bob's chat gets the entry, its text
		// headed by the mark tag and the mark's name.
		assertTrue(pick.isFinishing());
		assertEquals(1, EngineFnd.chat(BOB).size());
		assertEquals("[标签]" + MapMarkSetActivityTest.name(markId), EngineFnd.chat(BOB).get(0).text);
		assertEquals("等待发送", EngineFnd.dirText(EngineFnd.chat(BOB).get(0).m.direction));
		assertTrue(EngineFnd.chat(CAROL).isEmpty());
	}
}
