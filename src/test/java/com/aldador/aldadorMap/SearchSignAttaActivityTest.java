/*
 * Tests the attachment library's search, reached from the multiple-choice menu. Two text files are
 * added to a library that openLibrary opens. search then submits a keyword on the search form and
 * delivers the finished form back to the library. Afterwards each row's selected flag must match
 * whether its title holds the name, and an unmatched keyword must leave every row unselected.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.deliver;
import static com.aldador.aldadorMap.Area05Steps.noMainScreen;
import static com.aldador.aldadorMap.Area05Steps.openStarted;
import static com.aldador.aldadorMap.Area14Steps.addFile;
import static com.aldador.aldadorMap.Area14Steps.file;
import static com.aldador.aldadorMap.Area14Steps.openLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The attachment library's search: the attachments whose name holds the keyword are picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchSignAttaActivityTest {
	/**
	 * Runs both before and after each test, so every test starts and ends in the state
	 * noMainScreen sets.
	 */
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	/**
	 * Opens the form through the toolbar's right button and its menu, and submits name. The form
	 * must already be finishing when deliver hands its result to mgr.
	 */
	static SearchSignAttaActivity search(SignAttachMgrActivity mgr, String name) {
		Area05Steps.later();
		mgr.toolbar.rightButton.performClick();
		Area4Screens.choose("搜索");
		SearchSignAttaActivity form = openStarted(mgr, SearchSignAttaActivity.class);
		form.nameEdit.setText(name);
		form.okButton.performClick();
		assertTrue(form.isFinishing());
		deliver(mgr, form);
		return form;
	}

	@Test
	public void matchingAttachmentsArePicked() throws Exception {
		SignAttachMgrActivity mgr = openLibrary();
		file("note.txt", "a".getBytes(StandardCharsets.UTF_8));
		file("Plan.txt", "b".getBytes(StandardCharsets.UTF_8));
		addFile(mgr, "note.txt");
		addFile(mgr, "Plan.txt");

		// the search is in the more menu of the multiple choice
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("操作[多选]");
		// The keyword has spaces around it and is lower case, yet only the row named "Plan" is
		// expected selected.
		search(mgr, " plan ");
		assertEquals(2, mgr.items.size());
		for (Object o : mgr.items) {
			TreeNode row = (TreeNode) o;
			// The row's title is the assertion message, so a failure names the row.
			assertEquals(row.getTitle(), row.getTitle().contains("名称: Plan"), row.selected);
		}

		// nothing matches: the library says so and picks none
		search(mgr, "zzz");
		// This runs on the same library. Every row is then expected unselected, including the one
		// the first search picked.
		assertEquals("没有搜索到符合条件的条目", Area06Steps.dialogMessage());
		for (Object o : mgr.items) {
			assertFalse(((TreeNode) o).selected);
		}
	}
}
