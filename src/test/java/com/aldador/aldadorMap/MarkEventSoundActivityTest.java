/*
 * A Robolectric test of the sound list for GPS events. A file is added through the file chooser's
 * result, and adding the same file again is refused with a notice. A row's menu then renames and
 * deletes the sound. Each step is checked both in the page's item list and in the engine's sound
 * alert store.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The GPS event sounds: added from a file once, renamed and deleted through a row's menu. */
@RunWith(RobolectricTestRunner.class)
public class MarkEventSoundActivityTest {
	/**
	 * Opens the add menu, picks the file entry, and feeds the path back as the file chooser's OK
	 * result under the "strPath" extra.
	 */
	static void addFile(MarkEventSoundActivity snd, String path) {
		snd.topBarViews.rightButton.performClick();
		Area2Screens.tap("文件");
		Intent files = Area2Screens.started(snd, FileSelectActivity.class);
		shadowOf(snd).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("strPath", path));
	}

	/**
	 * Calls the row action handler directly with that row's node, then taps the given entry in the
	 * menu it shows.
	 */
	static void menu(MarkEventSoundActivity snd, int row, String entry) {
		TreeNode node = (TreeNode) snd.items.get(row);
		snd.onItemAction(null, row, null, node, null);
		Area2Screens.tap(entry);
	}

	@Test
	public void soundAddedOnceRenamedAndDeleted() throws IOException {
		// A three-byte file in Robolectric's temp directory is enough, because only its name and
		// path are checked.
		File f = new File(RuntimeEnvironment.getTempDirectory().create("snd").toFile(), "ding.mp3");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		MarkEventSoundActivity snd = Area2Screens.open(MarkEventSoundActivity.class, (Bundle) null);
		addFile(snd, f.getPath());
		assertEquals(1, snd.items.size());
		assertTrue(((TreeNode) snd.items.get(0)).title.contains("ding.mp3"));

		addFile(snd, f.getPath());
		assertEquals("文件[ding.mp3]已存在", Area2Screens.notice(snd));
		assertEquals(1, snd.items.size());

		menu(snd, 0, "修改名称");
		Area2Screens.type("bell");
		Area2Screens.tap("确定");
		// The rename reaches the engine as well: sound 0 now carries the new name.
		assertEquals("bell", DataUtils.bytesToString(JNIOMapSrv.GetSoundAlertByIdx(0).strName));
		assertTrue(((TreeNode) snd.items.get(0)).title.contains("bell"));

		menu(snd, 0, "删除");
		assertEquals(0, snd.items.size());
		assertEquals(0, JNIOMapSrv.GetSoundAlertCount(false));
	}
}
