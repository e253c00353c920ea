package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The file share screen and the diagnostic file browser (no screen of the app opens either). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FileShareBrowseTest {
	@After
	public void forgetMainScreen() {
		noMainScreen();
	}

	File dir;

	@Before
	public void files() throws Exception {
		noMainScreen();
		dir = new File(oFun.getDefaultDir(null));
		write(new File(dir, "sub"), "a.png", "png");
		write(new File(dir, "sub"), "b.jpg", "jpg");
		write(dir, "notes.txt", "some notes");
	}

	/** Files checked in the picker are handed to the system's share sheet, as images when all are. */
	@Test
	public void sharesTheCheckedFiles() {
		FileShareActivity share = Robolectric.buildActivity(FileShareActivity.class).setup().get();
		tapRow(share.listView, share.items, "文件分享");
		FileSelectActivity pick = openStarted(share, FileSelectActivity.class);
		pickRow(pick, "sub");
		pickRow(pick, "a.png");
		pickRow(pick, "b.jpg");
		pick.btnRefresh.performClick();
		deliver(share, pick);

		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	/** One picked file goes to a mail app with its name as the subject. */
	@Test
	public void mailsOneFile() {
		FileShareActivity share = Robolectric.buildActivity(FileShareActivity.class).setup().get();
		tapRow(share.listView, share.items, "发送邮件");
		FileSelectActivity pick = openStarted(share, FileSelectActivity.class);
		pickRow(pick, "notes.txt");
		deliver(share, pick);

		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("notes.txt", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The browser lists a folder, checks a file's length by reading it, and moves between folders. */
	@Test
	public void browsesAndReadsFiles() {
		Intent intent = new Intent(Robolectric.buildActivity(android.app.Activity.class).get(), FileBrowseActivity.class);
		intent.putExtra("strTextTitle", dir.getPath());
		FileBrowseActivity browse = Robolectric.buildActivity(FileBrowseActivity.class, intent).setup().get();
		onTop(browse);
		assertTrue(((TreeNode) browse.items.get(0)).getTitle().endsWith(dir.getPath()));
		tapRow(browse.fileListView, browse.items, "notes.txt");
		assertEquals("长度相同", notice(browse));

		browse.chooseDirButton.performClick();
		enter("notes.txt");
		assertEquals("不是目录", notice(browse));
		browse.chooseDirButton.performClick();
		enter("sub");
		assertEquals(new File(dir, "sub").getPath(), browse.currentPath);
		assertEquals(3, browse.items.size());
		browse.parentButton.performClick();
		assertEquals(dir.getPath(), browse.currentPath);
	}
}
