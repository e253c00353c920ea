package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The screens of a friend's menu in the friends' list: his details, deleting him, moving him to
 * another group, following him on the map, and finding new friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {

	@Before
	public void setUp() {
		contacts();
	}

	/** The details the device keeps are shown; what needs the server's reply waits for it. */
	@Test
	public void friendDetailsAreShownAndTheChatCleared() {
		fromBob("hello");
		FndListTabActivity list = openFriends();
		longTap(list.friendListView, "Bob");
		choose("查看好友信息");
		ViewFndInfoActivity info = next(list, ViewFndInfoActivity.class);
		assertEquals("2001", info.idEdit.getText().toString());
		assertEquals("Bob", info.nickEdit.getText().toString());
		assertFalse(info.saveButton.isEnabled());
		assertFalse(info.pointTransferButton.isEnabled());

		info.clearChatButton.performClick();
		confirm();
		assertTrue(EngineFnd.chat(BOB).isEmpty());

		info.deleteFndButton.performClick();
		assertEquals("您确定要删除好友 \"Bob\" 吗？", dialogMessage());
		confirm();
		assertNull(EngineFnd.friend(BOB));
		assertTrue(info.isFinishing());
	}

	/** The friend and, when ticked, the chat with him go. */
	@Test
	public void deletingAFriendFromTheList() {
		EngineFnd.log(CAROL, CAROL, "Carol", 0, "hi", JNIOCommon.htime(), JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK());
		FndListTabActivity list = openFriends();
		longTap(list.friendListView, "Carol");
		choose("删除好友");
		DelFriendActivity del = next(list, DelFriendActivity.class);
		assertEquals("您确定要删除好友 \"Carol\" 吗？", del.messageView.getText().toString());
		del.deleteChatCheck.setChecked(true);
		del.okButton.performClick();
		assertNull(EngineFnd.friend(CAROL));
		assertTrue(EngineFnd.chat(CAROL).isEmpty());
		list.reloadTree(true);
		assertFalse(rows(list.friendListView).contains("Carol"));
	}

	@Test
	public void movingAFriendToAnotherGroup() {
		FndListTabActivity list = openFriends();
		longTap(list.friendListView, "Bob");
		choose("更改所在分组");
		ShadowActivity.IntentForResult r = nextForResult(list, SelUserGroupActivity.class);
		assertEquals(1001, r.requestCode);
		SelUserGroupActivity pick = open(SelUserGroupActivity.class, r.intent);
		assertEquals(Arrays.asList("我的好友", "Work"), rows(pick.groupList));
		tap(pick.groupList, "Work");
		pick.topBar.rightButton.performClick();
		returnTo(list, r, pick);
		assertEquals(work, EngineFnd.friend(BOB).idGroup);

		// A group is not offered as its own parent.
		longTap(list.friendListView, "Work");
		choose("更改所在分组");
		pick = open(SelUserGroupActivity.class, nextForResult(list, SelUserGroupActivity.class).intent);
		assertEquals(Arrays.asList("我的好友"), rows(pick.groupList));
	}

	/** Following needs the friend's position to update by itself; the follow screen picks one. */
	@Test
	public void followingAFriend() {
		FndListTabActivity list = openFriends();
		longTap(list.friendListView, "Bob");
		choose("立刻跟随");
		assertEquals("您将好友定位设置为不自动更新，立刻跟随将不起作用", notice(list));
		assertFalse(EngineFnd.ext(BOB).bFollowFndSta);

		SetGpsInfoActivity gps = open(SetGpsInfoActivity.class, new Intent(app(), SetGpsInfoActivity.class));
		tap(gps.listView, "位置跟随");
		FollowFndActivity follow = next(gps, FollowFndActivity.class);
		assertEquals(Arrays.asList("Bob", "Carol"), rows(follow.listView));
		tap(follow.listView, "Carol");
		assertTrue(EngineFnd.ext(CAROL).bFollowFndSta);
		assertTrue(AppUtils.audioEnabled);
		assertEquals(20001, shadowOf(follow).getResultCode());
	}

	/** The search text and a device's IMEI are checked before anything is sent. */
	@Test
	public void findingFriendsChecksTheInput() {
		FndListTabActivity list = openFriends();
		list.addButton.performClick();
		SrhFndActivity srh = next(list, SrhFndActivity.class);
		srh.searchButton.performClick();
		assertEquals("搜索内容不能为空", notice(srh));
		srh.searchEdit.setText("abcd");
		srh.searchButton.performClick();
		assertEquals("搜索内容长度太短", notice(srh));
		srh.searchEdit.setText("alice smith");
		srh.searchButton.performClick();
		assertEquals("含有不可用字符", notice(srh));
		srh.searchEdit.setText("alice_smith");
		srh.searchButton.performClick();
		assertFalse(srh.searchButton.isEnabled());
		// The account server is never reached: the search's failure comes before the next screen.
		idle();

		Area1Screens.onTop(list);
		longTap(list.friendListView, "定位设备");
		choose("添加定位设备");
		SrhFndActivity dev = next(list, SrhFndActivity.class);
		assertEquals(View.VISIBLE, dev.deviceLayout.getVisibility());
		dev.imeiEdit.setText("12345");
		dev.addDeviceButton.performClick();
		assertEquals("无效的设备ID，设备ID必须为15位的数字", dialogMessage());
	}
}
