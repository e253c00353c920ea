package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static com.aldador.aldadorMap.GroupScreensTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The team screens of the friends' list: a team's details and members, creating, finding a team,
 * and its stored positions. Nobody is logged in, so the team is the one the last login left.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

	@Before
	public void setUp() {
		contacts();
	}

	@Test
	public void detailsAndMembersOfATeamAreShown() {
		FndListTabActivity list = openFriends();
		TeamSetActivity team = menu(list, "Trail team", "查看队伍资料", TeamSetActivity.class);
		List<String> rows = rows(team.listView);
		assertTrue(rows.contains("队长 2001"));
		assertTrue(rows.contains("名称 Trail team"));
		assertTrue(rows.contains("人数上限 100"));
		// Only the leader may change them.
		assertEquals(View.INVISIBLE, team.titleBar.rightButton.getVisibility());

		TeamMemMgrActivity mem = menu(list, "Trail team", "成员管理", TeamMemMgrActivity.class);
		rows = rows(mem.memberList);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains("成员: 2001(队长)"));
	}

	/** A new team needs a name, and without VIP a term of one day at most. */
	@Test
	public void creatingATeamChecksNameAndTerm() {
		FndListTabActivity list = openFriends();
		TeamSetActivity team = menu(list, "队伍", "创建队伍", TeamSetActivity.class);
		team.titleBar.rightButton.performClick();
		assertEquals("名称不能为空", notice(team));

		team.teamName = "Ridge team";
		tap(team.listView, "服务期限");
		ShadowActivity.IntentForResult r = nextForResult(team, SingleCheckActivity.class);
		SingleCheckActivity pick = open(SingleCheckActivity.class, r.intent);
		tap(pick.listView, "2天");
		returnTo(team, r, pick);
		team.titleBar.rightButton.performClick();
		assertEquals("普通用户只能创建1天期限以内的队伍", dialogMessage());
		assertTrue(team.titleBar.rightButton.isEnabled());
	}

	@Test
	public void findingATeamNeedsAnId() {
		FndListTabActivity list = openFriends();
		SrhTeamActivity srh = menu(list, "队伍", "查找队伍", SrhTeamActivity.class);
		srh.toolbar.rightButton.performClick();
		assertEquals("搜索内容不能为空", dialogMessage());
		srh.searchText = "trail";
		srh.toolbar.rightButton.performClick();
		assertEquals("ID必须全为数字", dialogMessage());
		assertTrue(srh.toolbar.rightButton.isEnabled());
		srh.searchText = String.valueOf(TEAM);
		srh.toolbar.rightButton.performClick();
		assertFalse(srh.toolbar.rightButton.isEnabled());
	}

	/** The stored positions are asked for over today up to now; a range that ends first is refused. */
	@Test
	public void positionsNeedARangeThatEndsAfterItStarts() {
		FndListTabActivity list = openFriends();
		TeamGpsHistoryActivity his = menu(list, "Trail team", "查看历史位置", TeamGpsHistoryActivity.class);
		assertEquals(JNIOCommon.GetDayBeginTime(his.endTime), his.startTime);
		his.startTime = his.endTime;
		his.views.rightButton.performClick();
		assertEquals("起始时间不能大于终止时间", dialogMessage());
		his.startTime = his.endTime - 3600;
		his.views.rightButton.performClick();
		assertFalse(his.views.rightButton.isEnabled());
	}
}
