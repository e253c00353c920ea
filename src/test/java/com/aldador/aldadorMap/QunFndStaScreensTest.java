package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static com.aldador.aldadorMap.GroupScreensTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The group members whose positions are followed: the list the group menu opens, locating and
 * editing one, and picking members of a group to follow.
 */
@RunWith(RobolectricTestRunner.class)
public class QunFndStaScreensTest {

	@Before
	public void setUp() {
		contacts();
		VcQunStaShow s = new VcQunStaShow();
		s.idQun = QUN;
		s.idFnd = CAROL;
		s.strNick = EngineStore.utf8("Caro on the hill");
		// A line 0 pixels wide, as an older setting may have left it.
		s.dwClrFill = 0xff0000;
		s.dwClrCircle = 5 << 24 | 0x00ff00;
		s.iShowAlpha = 80;
		EngineFnd.S().staShows.add(s);
	}

	@Test
	public void followedMemberIsListedLocatedAndItsDisplayChecked() {
		QunFndStaMgrActivity mgr = menu(openFriends(), "群", "查看已关注位置的群友", QunFndStaMgrActivity.class);
		List<String> rows = rows(mgr.listView);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("群友名称: Caro"));
		assertTrue(rows.get(0).contains("昵称: Caro on the hill"));

		mgr.titleBar.rightButton.performClick();
		assertEquals("请选择单个条目", notice(mgr));
		tap(mgr.listView, "群友名称: Caro");
		// No position of hers has come in.
		mgr.titleBar.rightButton.performClick();
		assertEquals("无位置信息", notice(mgr));

		mgr.footerBar.centerButton.performClick();
		ShadowActivity.IntentForResult r = nextForResult(mgr, QunFndStaInfoActivity.class);
		QunFndStaInfoActivity info = open(QunFndStaInfoActivity.class, r.intent);
		info.titleBar.rightButton.performClick();
		assertEquals("线条宽度为1-20像素", notice(info));
		assertTrue(info.titleBar.rightButton.isEnabled());
	}

	/** Members of a chosen group are offered; at least one must be picked. */
	@Test
	public void followingMembersOfAGroup() {
		QunFndStaMgrActivity mgr = menu(openFriends(), "群", "查看已关注位置的群友", QunFndStaMgrActivity.class);
		mgr.footerBar.leftButton.performClick();
		QunFndStaAddActivity add = next(mgr, QunFndStaAddActivity.class);
		assertEquals(1, rows(add.listView).size());
		tap(add.listView, "群");
		ShadowActivity.IntentForResult r = nextForResult(add, SingleCheckActivity.class);
		SingleCheckActivity pick = open(SingleCheckActivity.class, r.intent);
		assertEquals(1, rows(pick.listView).size());
		tap(pick.listView, QUN + "/Hikers");
		returnTo(add, r, pick);
		String shown = String.join("|", rows(add.listView));
		assertTrue(shown.contains("2个成员"));
		assertTrue(shown.contains("群昵称: Caro"));

		add.toolbar.rightButton.performClick();
		assertEquals("请至少选择1个条目", notice(add));
		tap(add.listView, "成员: 2002");
		add.toolbar.rightButton.performClick();
		assertFalse(add.toolbar.rightButton.isEnabled());
	}
}
