/*
 * The engine is seeded with three templates before each test, and the main screen is closed after
 * each one. Each test opens the manager in a different way. From a mark's template button it works
 * as a chooser, and the mark then starts the web editor. With no extras it is a manager that
 * deletes. With iSelectTemp set to 1 it is a chooser that needs exactly one pick. Names are stored
 * as raw bytes and read back through DataUtils.bytesToString.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comment templates: one chosen for a mark's comment, several deleted, the single choice rule. */
@RunWith(RobolectricTestRunner.class)
public class CommentTempMgrActivityTest {
	/**
	 * Runs after every test and closes the main screen that a test may have opened.
	 */
	@After
	public void closeMainScreen() {
		Area2Screens.closeMainScreen();
	}

	@Before
	public void templates() {
		// Each template has a name and a small HTML body, and is written straight into the
		// engine's store.
		for (String name : new String[] { "Survey", "Well log", "Bridge check" }) {
			VcCommentTemplate t = new VcCommentTemplate();
			t.strName = name.getBytes();
			t.strTemplate = ("<p>" + name + "</p>").getBytes();
			JNIOMapSrv.DbSetCommentTemplate(t);
		}
	}

	/**
	 * iSelectTemp set to 1 puts the screen in choosing mode, where the top bar's right button
	 * hands back the pick.
	 */
	static CommentTempMgrActivity openChooser() {
		Bundle bd = new Bundle();
		bd.putInt("iSelectTemp", 1);
		return Area2Screens.open(CommentTempMgrActivity.class, bd);
	}

	@Test
	public void templateChosenForAMarkOpensItsCommentInTheEditor() {
		Area2Screens.mainScreen();
		// Adds a mark and returns its id; the mark screen and the web editor's idObj extra both
		// use this id.
		int id = JNIOMapSrv.FastAddMapSign(0, 48.85, 2.35, true, 0, 5f, 0, new int[1], true);
		MapMarkSetActivity mark = MapMarkSetActivityTest.openMark(id);
		mark.tempButton.performClick();
		Intent tempIntent = Area2Screens.started(mark, CommentTempMgrActivity.class);
		CommentTempMgrActivity temp = Area2Screens.open(CommentTempMgrActivity.class, tempIntent);
		assertEquals(3, temp.items.size());

		// The search ignores case: "WELL" still matches "Well log", leaving one row.
		temp.searchEdit.setText("WELL");
		assertEquals(1, temp.items.size());
		Area2Screens.clickRow(temp.listView, 0);
		temp.topBar.rightButton.performClick();
		assertEquals("Well log", shadowOf(temp).getResultIntent().getStringExtra("sTempName"));

		// When the chosen name is handed back, the mark screen starts WebActivity for the same
		// mark id.
		Area2Screens.returnResult(mark, tempIntent, temp);
		Intent web = Area2Screens.started(mark, WebActivity.class);
		assertEquals(id, web.getIntExtra("idObj", 0));
	}

	@Test
	public void chosenTemplatesAreDeleted() {
		CommentTempMgrActivity temp = Area2Screens.open(CommentTempMgrActivity.class, (Bundle) null);
		// Only "Well log" is left afterwards, so rows 0 and 1 held the other two; the list is not
		// in the order the templates were inserted.
		Area2Screens.clickRow(temp.listView, 0);
		Area2Screens.clickRow(temp.listView, 1);
		// The delete goes through a confirmation dialog, which tap answers.
		temp.bottomBar.buttonOk.performClick();
		Area2Screens.tap("确定");
		VcCommentTemplate[] left = JNIOMapSrv.DbGetCommentTemplateList();
		assertEquals(1, left.length);
		assertEquals("Well log", DataUtils.bytesToString(left[0].strName));
		assertEquals(1, temp.items.size());
	}

	@Test
	public void choosingNeedsExactlyOneTemplate() {
		CommentTempMgrActivity temp = openChooser();
		temp.topBar.rightButton.performClick();
		assertEquals("请选择单个条目", Area2Screens.notice(temp));
		Area2Screens.clickRow(temp.listView, 0);
		Area2Screens.clickRow(temp.listView, 1);
		// With two rows chosen, the choice is refused and the screen stays open.
		temp.topBar.rightButton.performClick();
		assertFalse(temp.isFinishing());
	}
}
