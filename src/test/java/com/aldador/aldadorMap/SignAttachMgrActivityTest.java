/*
 * Tests the attachment library screen, using step helpers: file writes a file that the picker can
 * see, and addFile imports it through the screen. Rows are TreeNodes whose titles list name, type,
 * size and linked mark. Duplicate detection works on content, not file name. Renaming follows the
 * linked mark's path with a chosen separator. The cleanup scan lists only attachments that no mark
 * links to and deletes the picked ones. The h2000dp qualifier gives a 2000dp tall screen.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static com.aldador.aldadorMap.Area14Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The attachment library: files added, listed, renamed, deleted and searched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SignAttachMgrActivityTest {
	/**
	 * Runs both before and after each test, so every test starts and ends with no main screen left
	 * over.
	 */
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	static String row(SignAttachMgrActivity mgr, int i) {
		return ((TreeNode) mgr.items.get(i)).getTitle();
	}

	/** A picked file becomes an attachment named after it; the same content is not stored twice. */
	@Test
	public void addsAFileOnce() throws Exception {
		SignAttachMgrActivity mgr = openLibrary();
		file("note.txt", "hello".getBytes(StandardCharsets.UTF_8));
		addFile(mgr, "note.txt");
		assertEquals(1, mgr.items.size());
		// The title is passed as the failure message so a mismatch shows it; 5 is the UTF-8 byte
		// count of "hello".
		assertTrue(row(mgr, 0), row(mgr, 0).contains("名称: note\n类型: txt\n大小(字节): 5\n关联标签路径: \n关联标签: 0"));

		file("copy.txt", "hello".getBytes(StandardCharsets.UTF_8));
		addFile(mgr, "copy.txt");
		// copy.txt has the same bytes as note.txt, so the import is refused and the notice names
		// the stored one.
		assertEquals("您所导入的标签附件已存在相同内容，其名称为[note]", notice(mgr));
		assertEquals(1, mgr.items.size());
	}

	/** A marked attachment, named by its mark's path with "/" replaced as the options screen says. */
	@Test
	public void renamesAfterTheLinkedMark() throws Exception {
		SignAttachMgrActivity mgr = openLibrary();
		file("scan.txt", "x".getBytes(StandardCharsets.UTF_8));
		addFile(mgr, "scan.txt");
		int well = mark(folder(1, "Site"), "Well", 30.5, 114.3, 0);
		JNIOMapSrv.SetObjMapSaInfo(well, ((TreeNode) mgr.items.get(0)).lastTime, new VcMapSignExtInfo());

		mgr.bottomBar.buttonShareB.performClick();
		// Multi-select mode must be on before tapping row 0 selects it for the toolbar action.
		Area4Screens.choose("操作[多选]");
		mgr.groupListView.performItemClick(null, 0, 0);
		later();
		mgr.toolbar.rightButton.performClick();
		Area4Screens.choose("将名称修改成关联标签名称");
		SignAttaNameBySignActivity opts = openStarted(mgr, SignAttaNameBySignActivity.class);
		// The options screen starts with two rows; choosing row 1 adds a third, the separator
		// field.
		assertEquals(2, opts.items.size());
		opts.listView.performItemClick(null, 1, 1);
		assertEquals(3, opts.items.size());
		opts.listView.performItemClick(null, 2, 2);
		enter("///");
		// "///" is not accepted and the field stays empty; "-" is then entered and kept.
		assertEquals("", ((TreeNode) opts.items.get(2)).value);
		opts.listView.performItemClick(null, 2, 2);
		enter("-");
		opts.views.rightButton.performClick();
		deliver(mgr, opts);
		// The folder "Site" and mark "Well" are joined with the chosen "-" in place of "/".
		assertTrue(row(mgr, 0), row(mgr, 0).contains("Site-Well\n类型: txt"));
	}

	/** The cleanup lists only attachments no mark uses, and deletes the picked ones from the library. */
	@Test
	public void cleansUnlinkedAttachments() throws Exception {
		SignAttachMgrActivity mgr = openLibrary();
		file("used.txt", "used".getBytes(StandardCharsets.UTF_8));
		file("loose.txt", "loose".getBytes(StandardCharsets.UTF_8));
		addFile(mgr, "used.txt");
		addFile(mgr, "loose.txt");
		// Takes the attachment id of the second listed entry, which this test links to a mark.
		long used = JNIOMapSrv.DbGetMapSaList(0, 0, false, 1, false, null, null, null)[1].idAtta;
		JNIOMapSrv.SetObjMapSaInfo(mark(1, "Well", 30.5, 114.3, 0), used, new VcMapSignExtInfo());

		later();
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("清理未关联的附件");
		SignAttaCleanActivity clean = openStarted(mgr, SignAttaCleanActivity.class);
		clean.topBar.rightButton.performClick();
		// Waits for the scan to report state 1, then idles the main looper so the results reach
		// the list.
		settle(() -> clean.scanState == 1);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(1, clean.items.size());
		assertTrue(clean.items.get(0).title.contains("名称: loose"));
		// Unlinked attachments found by the scan start selected, so OK deletes them without
		// further taps.
		assertTrue(clean.items.get(0).selected);

		clean.bottomBar.buttonOk.performClick();
		confirm();
		assertEquals(0, clean.items.size());
		clean.topBar.leftButton.performClick();
		// Closing hands the result back to the library, which then lists only the linked
		// attachment.
		deliver(mgr, clean);
		assertEquals(1, mgr.items.size());
		assertTrue(row(mgr, 0).contains("名称: used"));
	}
}
