/*
 * Checks the friends' list against the contacts that setUp loads into the engine before each test.
 * The contacts tab shows groups and their members as flat rows. A tap on a friend starts
 * ChatActivity with the friend's id and name. An unread message shows as a count on the badge, and
 * group names are checked before a new group is made.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The friends' list the main screen opens: the contacts the engine keeps from the last login, the
 * chats tab, and the friend-group menu with its input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class FndListTabActivityTest {

	/**
	 * contacts() loads Bob, Carol and the groups whose rows the tests expect, so each test opens
	 * the list on the same data.
	 */
	@Before
	public void setUp() {
		contacts();
	}

	@Test
	public void contactsAreListedAndAFriendOpensTheChat() {
		FndListTabActivity list = openFriends();
		assertEquals(Arrays.asList("我的好友", "Bob", "Work", "Carol", "群", "Hikers", "队伍", "Trail team", "定位设备"),
				rows(list.friendListView));
		tap(list.friendListView, "Bob");
		Intent chat = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(BOB, chat.getLongExtra("lValud_idFnd", 0));
		assertEquals("Bob", chat.getStringExtra("strUserName"));
		ChatActivity screen = open(ChatActivity.class, chat);
		assertEquals("Bob", screen.tvTitle.getText().toString());
	}

	@Test
	public void chatsTabShowsUnreadMessagesAndOpensTheirChat() {
		fromBob("See you at the lake");
		FndListTabActivity list = openFriends();
		assertEquals(View.VISIBLE, list.badgeView.getVisibility());
		assertEquals("1", list.badgeView.getText().toString());
		list.chatTab.performClick();
		assertEquals(View.GONE, list.friendListView.getVisibility());
		// The second row is compared with "Bob " plus its own tail, so the test fixes only its
		// first four characters, the name and a space.
		assertEquals(Arrays.asList("今天", "Bob " + rows(list.msgListView).get(1).substring(4)), rows(list.msgListView));
		assertTrue(rows(list.msgListView).get(1).contains("See you at the lake"));
		tap(list.msgListView, "Bob");
		ChatActivity chat = next(list, ChatActivity.class);
		assertEquals(BOB, chat.idFnd);
		// Opening the chat reads the message, but the badge hides only after the message list is
		// refreshed.
		list.refreshMsgList();
		assertEquals(View.GONE, list.badgeView.getVisibility());
	}

	/** A new group needs a name that its parent doesn't hold yet. */
	@Test
	public void newGroupNameIsChecked() {
		FndListTabActivity list = openFriends();
		longTap(list.friendListView, "我的好友");
		// Each entry closes the dialog, so the menu is reopened for every name. Input of spaces
		// only counts as empty.
		choose("新建分组");
		type("  ");
		assertEquals("组名不能为空", notice(list));
		longTap(list.friendListView, "我的好友");
		choose("新建分组");
		// Work already sits under 我的好友, so the duplicate name is refused.
		type("Work");
		assertEquals("组名已存在", notice(list));
		longTap(list.friendListView, "我的好友");
		choose("新建分组");
		type("Family");
		// The list is redrawn before the new group's row is looked for.
		list.reloadTree(true);
		assertTrue(rows(list.friendListView).contains("Family"));
	}
}
