package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The group screens of the friends' list: a group's members, creating a group, and finding one.
 * Nobody is logged in (the account server can't be reached): the members are those the last
 * login left, and what only a member or the owner may do is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

	@Before
	public void setUp() {
		contacts();
	}

	/** Opens an entry of a row's menu in the friends' list. */
	static <T extends Activity> T menu(FndListTabActivity list, String row, String entry, Class<T> cls) {
		Area1Screens.onTop(list);
		longTap(list.friendListView, row);
		choose(entry);
		return next(list, cls);
	}

	@Test
	public void membersAreListedAndOnlyAMemberMayInvite() {
		FndListTabActivity list = openFriends();
		QunMemMgrActivity mem = menu(list, "Hikers", "成员管理", QunMemMgrActivity.class);
		assertEquals(QUN, mem.getIntent().getLongExtra("lValud_idQun", 0));
		List<String> rows = rows(mem.memberList);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).contains("成员: 2001(群主)"));
		assertTrue(rows.get(1).contains("成员: 2002"));
		assertTrue(rows.get(1).contains("群昵称: Caro"));

		mem.actionButtons.buttonBack.performClick();
		for (ShadowActivity.IntentForResult r; (r = shadowOf(mem).getNextStartedActivityForResult()) != null; ) {
			assertFalse(String.valueOf(r.intent.getComponent()).contains("FndSelectActivity"));
		}
	}

	/** A group's name is checked; then only a VIP may create one. */
	@Test
	public void creatingAGroupChecksTheNameAndNeedsVip() {
		FndListTabActivity list = openFriends();
		QunInfoActivity info = menu(list, "群", "创建群", QunInfoActivity.class);
		assertEquals(31, info.mode);
		tap(info.listView, "名称");
		ShadowActivity.IntentForResult r = nextForResult(info, TextInfoActivity.class);
		TextInfoActivity text = open(TextInfoActivity.class, r.intent);
		text.inputView.setText("长长长长长长长长长长长长长长长长长长长长长长");
		text.confirmButton.performClick();
		returnTo(info, r, text);
		assertEquals(22, info.name.length());
		info.views.rightButton.performClick();
		assertEquals("名称不能超过63个字符, 您已经超出了3个字符\n[1个汉字占3个字符]", dialogMessage());

		info.name = "Climbers";
		info.views.rightButton.performClick();
		assertEquals("普通用户不能创建群", dialogMessage());
		assertTrue(info.views.rightButton.isEnabled());
	}

	@Test
	public void findingAGroupChecksTheInput() {
		FndListTabActivity list = openFriends();
		SrhQunActivity srh = menu(list, "群", "查找群", SrhQunActivity.class);
		srh.views.rightButton.performClick();
		assertEquals("搜索内容不能为空", notice(srh));

		tap(srh.listView, "ID");
		type("12ab");
		assertEquals("ID必须全为数字", notice(srh));
		assertTrue(srh.views.rightButton.isEnabled());
		tap(srh.listView, "ID");
		type("4294967301");
		assertEquals("4294967301", srh.searchText);
		assertFalse(srh.views.rightButton.isEnabled());

		// Searching by name takes any text and changes the keyword's label.
		tap(srh.listView, "查找方式");
		ShadowActivity.IntentForResult r = nextForResult(srh, SingleCheckActivity.class);
		SingleCheckActivity pick = open(SingleCheckActivity.class, r.intent);
		tap(pick.listView, "按名称查找");
		returnTo(srh, r, pick);
		assertEquals(1, srh.searchMode);
		assertTrue(rows(srh.listView).get(2).endsWith("名称 4294967301"));
	}
}
