package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area05Steps.*;
import static com.aldador.aldadorMap.Area14Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Recording a clip for the attachment library. The microphone is Robolectric's, fed with a tone
 * of a given number of samples (8000 a second), then silence without samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecordAudioActivityTest {
	final AtomicInteger left = new AtomicInteger();

	@Before
	public void microphone() {
		noMainScreen();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		feedTone(left);
	}

	/** Robolectric's microphone gives a tone for as many samples as left holds, then none. */
	static void feedTone(AtomicInteger left) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int n = Math.max(0, Math.min(size, left.getAndAdd(-size)));
				for (int i = 0; i < n; i++) {
					data[offset + i] = (short) (i % 16 < 8 ? 3000 : -3000);
				}
				return n;
			}
		});
	}

	@After
	public void done() {
		ShadowAudioRecord.clearSource();
		noMainScreen();
	}

	RecordAudioActivity record(SignAttachMgrActivity mgr, int samples) {
		later();
		mgr.bottomBar.buttonShareA.performClick();
		RecordAudioActivity rec = openStarted(mgr, RecordAudioActivity.class);
		left.set(samples);
		rec.recordButton.performClick();
		assertEquals(1, rec.recordState);
		settle(() -> left.get() <= 0);
		rec.recordButton.performClick();
		settle(() -> !rec.wavRecorder.isRecording() && rec.recordState != 1);
		return rec;
	}

	/** A two-second clip is offered for use and becomes a sound attachment of that length. */
	@Test
	public void recordedClipBecomesASoundAttachment() {
		SignAttachMgrActivity mgr = openLibrary();
		RecordAudioActivity rec = record(mgr, 16000);
		assertEquals("0:02", rec.timeText.getText().toString());
		assertEquals(View.VISIBLE, rec.useButton.getVisibility());
		rec.useButton.performClick();
		deliver(mgr, rec);
		assertEquals(1, mgr.items.size());
		String row = ((TreeNode) mgr.items.get(0)).getTitle();
		assertTrue(row, row.contains("类型: spx"));
		VcMapSignAttachment atta = JNIOMapSrv.DbGetMapSaList(0, 0, false, -1, false, null, null, null)[0];
		assertEquals(2000, EngineAtta.wavMillis(JNIOMapSrv.GetMapSaDataBuf(atta.idAtta)));
	}

	/** A clip under a second is refused and nothing is offered. */
	@Test
	public void clipUnderASecondIsRefused() {
		SignAttachMgrActivity mgr = openLibrary();
		RecordAudioActivity rec = record(mgr, 4000);
		assertEquals("录音时间不能少于1秒", lastMessage());
		assertEquals(0, rec.recordState);
		assertEquals(View.INVISIBLE, rec.useButton.getVisibility());
	}
}
