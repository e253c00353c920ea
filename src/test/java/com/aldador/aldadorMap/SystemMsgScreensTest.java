package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/**
 * The system messages the chats tab of the friends' list opens: the list in its unread and read
 * sections, one message with its reply buttons, marking all read and clearing them.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgScreensTest {
	EngineFnd.Msg request, notice;

	@Before
	public void setUp() {
		contacts();
		notice = EngineFnd.log(EngineFnd.SYSTEM, 3002, "Eve", 5, "left the group", JNIOCommon.htime() - 60, 0);
		notice.m.iReadFlag = 1;
		request = EngineFnd.log(EngineFnd.SYSTEM, 3001, "Dave", 2, "asks to be your friend", JNIOCommon.htime(), 0);
	}

	static SystemMsgListActivity openList() {
		FndListTabActivity list = openFriends();
		list.chatTab.performClick();
		tap(list.msgListView, "系统消息");
		return open(SystemMsgListActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void messagesAreListedByReadStateAndOneIsAnswered() {
		SystemMsgListActivity sys = openList();
		assertEquals(Arrays.asList("未读", "系统消息", "已读", "系统消息"), titles(sys));
		assertTrue(rows(sys.listView).get(1).contains("Dave: asks to be your friend"));
		assertTrue(rows(sys.listView).get(3).contains("Eve: left the group"));

		tap(sys.listView, "系统消息");
		SystemMsgActivity msg = next(sys, SystemMsgActivity.class);
		assertEquals("Dave: asks to be your friend", msg.tvContent.getText().toString());
		assertEquals(View.VISIBLE, msg.btnAccept.getVisibility());
		assertEquals(View.VISIBLE, msg.btnAddFriend.getVisibility());
		// The request carries no friend's details the engine could answer with: read, and closed.
		msg.btnReject.performClick();
		assertEquals(1, EngineFnd.byId(request.m.idLog).m.iReadFlag);
		assertTrue(msg.isFinishing());
	}

	/** A message of no request type is marked read when shown, and offers no answer. */
	@Test
	public void aNoticeIsReadWhenShown() {
		EngineFnd.Msg info = EngineFnd.log(EngineFnd.SYSTEM, 3003, "Fay", 7, "space is full", JNIOCommon.htime() + 1, 0);
		SystemMsgListActivity sys = openList();
		assertTrue(rows(sys.listView).get(1).contains("Fay: space is full"));
		sys.listView.performItemClick(sys.listView.getChildAt(1), 1, 1);
		SystemMsgActivity msg = next(sys, SystemMsgActivity.class);
		assertEquals(View.GONE, msg.btnAccept.getVisibility());
		assertEquals(View.GONE, msg.btnReject.getVisibility());
		assertEquals(1, EngineFnd.byId(info.m.idLog).m.iReadFlag);
		assertEquals(0, EngineFnd.byId(request.m.idLog).m.iReadFlag);
	}

	@Test
	public void allAreMarkedReadThenCleared() {
		fromBob("hi");
		SystemMsgListActivity sys = openList();
		sys.onOptionsItemSelected(new RoboMenuItem(sys.MENU_ID_READ_ALL));
		assertEquals(1, EngineFnd.byId(request.m.idLog).m.iReadFlag);
		sys.loadMessages();
		assertEquals(Arrays.asList("已读", "系统消息", "系统消息"), titles(sys));

		sys.clearButton.performClick();
		assertTrue(EngineFnd.chat(EngineFnd.SYSTEM).isEmpty());
		assertEquals(1, EngineFnd.chat(BOB).size());
		sys.loadMessages();
		assertEquals(0, rows(sys.listView).size());
	}

	/** The first word of each row: a section's read state or a message's title. */
	static java.util.List<String> titles(SystemMsgListActivity sys) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (String r : rows(sys.listView)) {
			out.add(r.split(" ")[0]);
		}
		return out;
	}
}
