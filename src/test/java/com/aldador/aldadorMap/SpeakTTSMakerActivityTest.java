/*
 * Tests the speech setup screen with the input its caller passes. open loads text into the speech
 * engine and hands the engine's SSML to the screen as strPopText. The returned SSML is parsed back
 * into the engine, and the engine's getters verify text, voice and pitch. The engine state
 * persists between opens, so a second screen shows the voice chosen before until the default
 * button resets the voice label and a pitch of 50. A 301-character text is refused and the screen
 * stays open.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The speech setup, with the extras a script command's speech button passes: its text as the
 * engine's SSML. What it returns is read back as the command does.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakTTSMakerActivityTest {

	static SpeakTTSMakerActivity open(String text) {
		// The engine keeps this text and the last parsed voice and pitch, and GetSSMLString builds
		// the SSML from that state.
		JNIOMapSrv.SetAutoDetectText(false, text);
		Intent intent = new Intent(Area2Screens.host(), SpeakTTSMakerActivity.class)
				.putExtra("strPopText", JNIOMapSrv.GetSSMLString(false));
		return Area2Screens.open(SpeakTTSMakerActivity.class, intent);
	}

	@Test
	public void voiceAndPitchGoBackWithTheText() {
		SpeakTTSMakerActivity tts = open("Turn left");
		assertEquals("Turn left", tts.edit_ssml.getText().toString());
		assertEquals("50", tts.value_pitch.getText().toString());
		tts.btn_voice.performClick();
		Area2Screens.tap("知小夏");
		// Moving the seek bar updates the pitch label too, as the next check shows.
		tts.seekbar_pitch.setProgress(70);
		assertEquals("70", tts.value_pitch.getText().toString());
		tts.edit_ssml.setText("Turn right");
		tts.titleBar.rightButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tts).getResultCode());

		// Parsing the result back into the engine is what lets the getters below, and the reopened
		// screen, see the chosen values.
		JNIOMapSrv.ParseSSMLString(false, shadowOf(tts).getResultIntent().getStringExtra("strPopText"), false);
		assertEquals("Turn right", JNIOMapSrv.GetHumanReadableText(false));
		assertEquals("zhixiaoxia", JNIOMapSrv.GetVoice());
		assertEquals(70, JNIOMapSrv.GetPitch());

		SpeakTTSMakerActivity again = open("Stop");
		assertEquals("知小夏", again.btn_voice.getText().toString());
		again.btn_default.performClick();
		assertEquals(50, again.seekbar_pitch.getProgress());
		assertEquals("默认", again.btn_voice.getText().toString());
	}

	@Test
	public void tooLongTextIsRefused() {
		StringBuilder sb = new StringBuilder();
		// 301 is one over the 300 characters the refusal message allows.
		for (int i = 0; i < 301; i++) {
			sb.append('a');
		}
		SpeakTTSMakerActivity tts = open("short");
		tts.edit_ssml.setText(sb);
		tts.titleBar.rightButton.performClick();
		assertTrue(Area2Screens.dialogText().contains("用于语音合成的内容长度不能超过300个字符，当前已输入301字符"));
		assertFalse(tts.isFinishing());
	}
}
