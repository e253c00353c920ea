package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The chat with a friend: the messages the device keeps, the history pages with their search and
 * clearing, and a text that waits for the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Before
	public void setUp() {
		contacts();
	}

	static ChatActivity chatWithBob() {
		FndListTabActivity list = openFriends();
		tap(list.friendListView, "Bob");
		return next(list, ChatActivity.class);
	}

	/** Opens the history pages from the friend's menu in the list. */
	static ChatActivity history(FndListTabActivity list) {
		longTap(list.friendListView, "Bob");
		choose("显示历史消息");
		ShadowActivity.IntentForResult r = nextForResult(list, ChatActivity.class);
		assertEquals(ChatActivity.REQ_HISTORY, r.requestCode);
		return open(ChatActivity.class, r.intent);
	}

	@Test
	public void keptMessagesAreShownAndATextWaitsForTheServer() {
		fromBob("See you at the lake");
		ChatActivity chat = chatWithBob();
		assertTrue(String.join("|", rows(chat.lvMessages)).contains("See you at the lake"));
		// The server checks a text's words before it is sent; it can't be reached, so the text stays.
		chat.etMessage.setText("On my way");
		chat.btnSend.performClick();
		idle();
		assertEquals("On my way", chat.etMessage.getText().toString());
		assertEquals(1, EngineFnd.chat(BOB).size());
	}

	@Test
	public void historyIsPagedAndCleared() {
		for (int i = 1; i <= 25; i++) {
			fromBob("message " + i);
		}
		FndListTabActivity list = openFriends();
		ChatActivity chat = history(list);
		assertTrue(chat.tvTitle.getText().toString().startsWith("1/2("));
		chat.btnNextPage.performClick();
		assertTrue(chat.tvTitle.getText().toString().startsWith("2/2("));
		assertEquals(5, rows(chat.lvMessages).size());
		assertTrue(rows(chat.lvMessages).get(4).contains("message 25"));

		chat.btnMenu.performClick();
		assertEquals("您确定要清空消息吗？", dialogMessage());
		confirm();
		assertTrue(EngineFnd.chat(BOB).isEmpty());
		ChatActivity reopened = open(ChatActivity.class, chat.getIntent());
		assertTrue(reopened.tvTitle.getText().toString().startsWith("0/0("));
		assertEquals(0, rows(reopened.lvMessages).size());
	}

	/** The message lists the engine still holds. */
	static long messageLists() {
		return EngineFnd.S().handles.keySet().stream().filter(h -> (h & (0xffL << 40)) == EngineFnd.LIST).count();
	}

	/** A message found by the search is shown on its page. */
	@Test
	public void searchLocatesAMessage() {
		for (int i = 1; i <= 25; i++) {
			fromBob(i == 23 ? "meet at the old bridge" : "message " + i);
		}
		ChatActivity chat = history(openFriends());
		chat.btnSearch.performClick();
		ShadowActivity.IntentForResult r = nextForResult(chat, MsgSrhActivity.class);
		MsgSrhActivity search = open(MsgSrhActivity.class, r.intent);
		assertEquals("搜索用户[Bob]消息", search.targetLabel.getText().toString());
		long liveLists = messageLists();
		search.searchInput.setText("bridge");
		assertEquals(1, rows(search.msgList).size());
		assertEquals("each search frees its result", liveLists, messageLists());
		assertTrue(rows(search.msgList).get(0).contains("meet at the old bridge"));
		search.toolbar.rightButton.performClick();
		assertEquals("请选择一个条目", notice(search));
		tap(search.msgList, "序号: 1");
		search.toolbar.rightButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		returnTo(chat, r, search);
		assertTrue(chat.tvTitle.getText().toString().startsWith("2/2("));
	}
}
