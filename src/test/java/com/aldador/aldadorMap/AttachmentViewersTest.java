package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static com.aldador.aldadorMap.Area14Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The sound player and the picture viewer, opened from a row of the attachment library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AttachmentViewersTest {
	@Before
	@After
	public void fresh() {
		noMainScreen();
	}

	/** A one-second sound plays on the player's clock, pauses where it stands, and stops back at 0. */
	@Test
	public void playsASoundFromTheLibrary() throws Exception {
		SignAttachMgrActivity mgr = openLibrary();
		file("bell.wav", wav(1000));
		addFile(mgr, "bell.wav");
		rowButton(mgr.groupListView, 0);
		Area4Screens.choose("播放声音");
		AudioPlayActivity play = openStarted(mgr, AudioPlayActivity.class);
		assertEquals("播放声音[bell.wav]", play.mtvTitle.getText().toString());
		assertEquals("00:00.000/00:01.000", play.mtvTime.getText().toString());
		assertFalse(play.mtvPause.isEnabled());

		play.mtvPlay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		play.mtvPause.performClick();
		String paused = play.mtvTime.getText().toString();
		assertTrue(paused, paused.matches("00:00\\.[34]\\d\\d/00:01\\.000"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(paused, play.mtvTime.getText().toString());

		play.mtvPlay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals("00:00.000/00:01.000", play.mtvTime.getText().toString());
		assertTrue(play.mtvPlay.isEnabled());
	}

	/** A picture opens in the viewer and "save as" writes its stored bytes to the named file. */
	@Test
	public void showsAndSavesAPicture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		SignAttachMgrActivity mgr = openLibrary();
		file("view.png", png.toByteArray());
		addFile(mgr, "view.png");
		rowButton(mgr.groupListView, 0);
		Area4Screens.choose("查看图片");
		ShowImgExtActivity show = openStarted(mgr, ShowImgExtActivity.class);
		assertEquals("查看附件", show.titleView.getText().toString());
		assertEquals(1, show.items.size());

		show.saveAsButton.performClick();
		saveAs("copy");
		File saved = new File(oFun.getDefaultSavePath(null), "copy.png");
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
	}

	/** 文本预览 reads a GBK text as GBK, and a UTF-8 one as UTF-8. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void textPreviewReadsGbkAndUtf8() throws Exception {
		SignAttachMgrActivity mgr = openLibrary();
		file("gbk.txt", "你好，世界".getBytes("GBK"));
		addFile(mgr, "gbk.txt");
		file("utf8.txt", "中文".getBytes("UTF-8"));
		addFile(mgr, "utf8.txt");
		java.util.Set<String> shown = new java.util.HashSet<>();
		for (int row = 0; row < 2; row++) {
			rowButton(mgr.groupListView, row);
			Area4Screens.choose("文本预览");
			shown.add(lastStarted(mgr, TextInfoActivity.class).getStringExtra("strTxtInfo"));
		}
		assertEquals(java.util.Set.of("你好，世界", "中文"), shown);
	}

	/** "View video" plays a video attachment in the app's own player, from the file it was saved to. */
	@Test
	public void viewsAVideoInTheAppsPlayer() throws Exception {
		byte[] clip = "not really a film".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		SignAttachMgrActivity mgr = openLibrary();
		file("walk.mp4", clip);
		addFile(mgr, "walk.mp4");
		rowButton(mgr.groupListView, 0);
		Area4Screens.choose("查看录像");
		android.content.Intent started = lastStarted(mgr, VideoPlayActivity.class);
		File saved = new File(started.getStringExtra("strPath"));
		assertEquals("walk.mp4", saved.getName());
		assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
		VideoPlayActivity video = org.robolectric.Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
		assertFalse(video.isFinishing());
		assertEquals(saved.getPath(), video.videoPath);
	}
}
