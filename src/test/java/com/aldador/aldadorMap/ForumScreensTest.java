package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area10Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The forum as the device keeps it from an earlier visit: the board tree, a board's threads, and
 * clearing the cache. Nothing in this version opens the forum screen (the community entry opens a
 * web page), so it is started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {

	@Before
	public void setUp() {
		StartTest.start();
		EngineFnd.addBoard(1, 0, "Hiking");
		EngineFnd.addBoard(2, 1, "Routes");
		EngineFnd.addBoard(3, 1, "Gear");
		EngineFnd.addTitle(2, 11, "Ridge loop in May", "ann", JNIOCommon.htime() - 7200);
		EngineFnd.addTitle(2, 12, "River crossing", "ben", JNIOCommon.htime() - 60);
		EngineFnd.addTitle(3, 13, "Boots", "cat", JNIOCommon.htime());
	}

	static ForumActivity forum() {
		return open(ForumActivity.class, new Intent(app(), ForumActivity.class));
	}

	@Test
	public void boardsLeadToTheirThreads() {
		ForumActivity forum = forum();
		assertEquals(Arrays.asList("Hiking", "Routes", "Gear"), rows(forum.forumList));
		tap(forum.forumList, "Routes");
		BbsTitleActivity board = next(forum, BbsTitleActivity.class);
		idle();
		BbsTitleListFragment titles = (BbsTitleListFragment) board.getFragmentManager().findFragmentById(R.id.bbsTitleContent);
		String shown = String.join("|", rows(titles.listView));
		assertTrue(shown, shown.indexOf("River crossing") >= 0 && shown.indexOf("River crossing") < shown.indexOf("Ridge loop in May"));
		assertTrue(!shown.contains("Boots"));

		// Posting needs a login, which no server can give.
		titles.postButton.performClick();
		assertEquals("您还未登录，不能发帖", dialogMessage());
	}

	/** A user's points need a login: the login is offered instead. */
	@Test
	public void pointsNeedALogin() {
		ForumActivity forum = forum();
		forum.pointsButton.performClick();
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
		confirm();
		assertEquals(LoginActivity.class.getName(), nextForResult(forum, LoginActivity.class).intent.getComponent().getClassName());
	}

	@Test
	public void clearingTheCacheEmptiesTheForum() {
		ForumActivity forum = forum();
		forum.clearCacheButton.performClick();
		confirm();
		assertEquals(0, EngineFnd.S().boards.size());
		assertEquals(0, EngineFnd.S().titles.size());
		forum.loadForumTree(false);
		assertEquals(0, rows(forum.forumList).size());
	}
}
