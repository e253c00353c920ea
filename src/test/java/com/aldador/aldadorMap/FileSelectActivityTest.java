/*
 * Exercises the file picker through its launch extras and result intent, against files written
 * into the app's default data folder. Each test opens the picker with open, which waits on the
 * listLoaded flag after create and again after the rest of the lifecycle, then reads rows through
 * names, which keeps only file rows. A list position is a names index plus one, because the first
 * item is the heading row. Results are read back from the shadow's result code and intent. The
 * main-screen holder is cleared both before and after each test, so one test's main screen does
 * not carry into the next.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The file picker, opened with the extras its launchers write, on real files of the app's data folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FileSelectActivityTest {
	/**
	 * Runs after every test, including deleteKeepsDataFilesAndRemovesOthers, which sets a main
	 * screen, so the next test starts without one.
	 */
	@After
	public void forgetMainScreen() {
		noMainScreen();
	}

	/**
	 * The default data folder, set again by files() for each test. The delete test reads it once
	 * more after calling mainScreen().
	 */
	File dir;

	@Before
	public void files() throws Exception {
		noMainScreen();
		// getDefaultDir(null) is the folder the picker lists when no strDirPath extra is passed.
		// The delete test opens the picker that way, and the search test climbs back up to it.
		dir = new File(oFun.getDefaultDir(null));
		write(dir, "trip.kml", "<kml/>");
		write(dir, "notes.doc", "x");
		// sub holds two images and one text file. The multi-select test checks its first two rows,
		// and the search test expects these three names in this order.
		write(new File(dir, "sub"), "a.png", "png");
		write(new File(dir, "sub"), "b.jpg", "jpg");
		write(new File(dir, "sub"), "c.txt", "txt");
	}

	/** Opens the picker; the list its onCreate fills on a worker is loaded before it is laid out. */
	static FileSelectActivity open(Intent intent) {
		ActivityController<FileSelectActivity> made = Robolectric.buildActivity(FileSelectActivity.class, intent).create();
		// The first wait covers the listing that onCreate starts. The second wait repeats the
		// check after start and resume, so the rows the test reads come from a finished listing
		// either way.
		settle(() -> made.get().listLoaded);
		FileSelectActivity pick = made.start().postCreate(null).resume().visible().get();
		settle(() -> pick.listLoaded);
		return pick;
	}

	static ArrayList<String> names(FileSelectActivity pick) {
		ArrayList<String> out = new ArrayList<>();
		for (TreeNode n : pick.items) {
			// Only rows coded fileItemCode count, so the heading row at position 0 is skipped.
			// This is why callers add one to an index from this list to get a list position.
			if (n.code == pick.fileItemCode) {
				out.add(n.subtitle);
			}
		}
		return out;
	}

	/** The import screen's button lists the data folder, folders first, filtered by extension; a file comes back. */
	@Test
	public void picksAFileForTheImportScreen() {
		KmlExportActivity kml = Robolectric.buildActivity(KmlExportActivity.class).setup().get();
		kml.importFileButton.performClick();
		ShadowActivity.IntentForResult r = started(kml);
		// 21101 is the request code of the import button. The share button's 21100, in the
		// multi-select test, tells the two launches apart.
		assertEquals(21101, r.requestCode);
		FileSelectActivity pick = open(r.intent);
		ArrayList<String> names = names(pick);
		// The import launch filters by .kml. The folder sub comes before trip.kml, notes.doc is
		// left out, and the heading row names the extension.
		assertTrue(names.indexOf("sub") >= 0 && names.indexOf("sub") < names.indexOf("trip.kml"));
		assertFalse(names.contains("notes.doc"));
		assertTrue(pick.items.get(0).getTitle().contains(".kml"));

		// Adding one skips the heading row. Passing the row as both position and id mimics a tap
		// on that row.
		int row = names.indexOf("trip.kml") + 1;
		pick.listView.performItemClick(null, row, row);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(new File(dir, "trip.kml").getPath(), result.getStringExtra("strPath"));
		assertEquals("trip.kml", result.getStringExtra("strName"));
		// A file pick leaves out bSelFolder, unlike the folder-mode result below.
		assertFalse(result.hasExtra("bSelFolder"));
	}

	/** Folder mode shows folders only; a tapped folder is entered, and OK returns the folder shown. */
	@Test
	public void folderModeReturnsTheFolderShown() {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), FileSelectActivity.class);
		// bDirPatten switches the picker to folder mode, and strDirPath sets the starting folder.
		intent.putExtra("bDirPatten", true);
		intent.putExtra("strDirPath", dir.getPath());
		FileSelectActivity pick = open(intent);
		assertTrue(names(pick).contains("sub"));
		assertFalse(names(pick).contains("trip.kml"));
		int row = names(pick).indexOf("sub") + 1;
		pick.listView.performItemClick(null, row, row);
		// Entering a folder starts a new listing, so the flag is awaited again before currentDir
		// and the rows are read.
		settle(() -> pick.listLoaded);
		assertEquals(new File(dir, "sub").getPath(), pick.currentDir);
		// sub holds only files, so folder mode shows no rows there.
		assertTrue(names(pick).isEmpty());

		// In folder mode btnRefresh acts as OK. It returns currentDir as strPath with bSelFolder
		// set.
		pick.btnRefresh.performClick();
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(new File(dir, "sub").getPath(), result.getStringExtra("strPath"));
		assertTrue(result.getBooleanExtra("bSelFolder", false));
	}

	/** Several files are checked and returned together; with none checked OK only asks for one. */
	@Test
	public void multiSelectReturnsTheCheckedFiles() {
		KmlExportActivity kml = Robolectric.buildActivity(KmlExportActivity.class).setup().get();
		kml.shareButton.performClick();
		ShadowActivity.IntentForResult r = started(kml);
		assertEquals(21100, r.requestCode);
		FileSelectActivity pick = open(r.intent);
		int row = names(pick).indexOf("sub") + 1;
		// In the share launch a tap on a folder still enters it. The new listing is awaited before
		// OK is pressed.
		pick.listView.performItemClick(null, row, row);
		settle(() -> pick.listLoaded);
		// onTop makes the picker the shown screen, so the notice it raises can be read.
		onTop(pick);
		pick.btnRefresh.performClick();
		assertEquals("请至少选择1个条目", notice(pick));
		assertFalse(pick.isFinishing());

		// Rows 1 and 2 are a.png and b.jpg, the first two files of sub. Tapping them checks them
		// instead of returning at once.
		pick.listView.performItemClick(null, 1, 1);
		pick.listView.performItemClick(null, 2, 2);
		pick.btnRefresh.performClick();
		Intent result = shadowOf(pick).getResultIntent();
		// The paths come back in list order under saPathLiat. bAllImage is set because both picked
		// files are images.
		assertEquals(Arrays.asList(new File(dir, "sub/a.png").getPath(), new File(dir, "sub/b.jpg").getPath()),
				result.getStringArrayListExtra("saPathLiat"));
		assertTrue(result.getBooleanExtra("bAllImage", false));
	}

	/** The search text narrows the listing without reading the disk again; Up goes to the parent. */
	@Test
	public void searchNarrowsAndUpClimbs() {
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), FileSelectActivity.class);
		intent.putExtra("strDirPath", new File(dir, "sub").getPath());
		FileSelectActivity pick = open(intent);
		assertEquals(Arrays.asList("a.png", "b.jpg", "c.txt"), names(pick));
		// "B." matches b.jpg, so the filter ignores case. The rows change at once, with no wait on
		// listLoaded.
		pick.searchEdit.setText("B.");
		assertEquals(Arrays.asList("b.jpg"), names(pick));
		pick.searchEdit.setText("");
		// Clearing the text restores all three rows. later() lets posted work run before
		// buttonShareA, which acts as Up here, climbs to the parent.
		later();
		pick.viewHolder.buttonShareA.performClick();
		settle(() -> pick.listLoaded);
		// Up from sub lands on the default folder. Folders and files are both listed there, since
		// folder mode is not set.
		assertEquals(dir.getPath(), pick.currentDir);
		assertTrue(names(pick).containsAll(Arrays.asList("sub", "trip.kml", "notes.doc")));
	}

	/** Deleting refuses the engine's data files and folders; another file goes after confirming. */
	@Test
	public void deleteKeepsDataFilesAndRemovesOthers() throws Exception {
		// Unlike the other tests, this one needs the main screen, and the data folder is read
		// again after it is set.
		mainScreen();
		dir = new File(oFun.getDefaultDir(null));
		// ocfg.odb is a name the picker refuses to delete, while notes.doc is an ordinary file.
		write(dir, "ocfg.odb", "cfg");
		write(dir, "notes.doc", "x");
		Intent intent = new Intent(Robolectric.buildActivity(Activity.class).setup().get(), FileSelectActivity.class);
		FileSelectActivity pick = open(intent);
		onTop(pick);
		// The refusal only shows a notice naming the file, so no confirm follows it.
		pick.deleteItem(names(pick).indexOf("ocfg.odb") + 1);
		assertTrue(notice(pick).contains("ocfg.odb"));
		// names is read again so the index matches the current rows. This deletion asks for
		// confirmation first.
		pick.deleteItem(names(pick).indexOf("notes.doc") + 1);
		confirm();
		// After the confirm the folder is listed anew, so the flag is awaited before the rows are
		// checked. The refused file stays on disk.
		settle(() -> pick.listLoaded);
		assertFalse(new File(dir, "notes.doc").exists());
		assertFalse(names(pick).contains("notes.doc"));
		assertTrue(new File(dir, "ocfg.odb").exists());
	}
}
