package com.aldador.aldadorMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the absent native engine (not rebuilt): the speech text it turns into SSML. It
 * keeps two copies of the plain text, the speech setup screen's (true) and the script command's
 * (false), and one set of voice settings (voice, emotion, pitch, volume, rate; 0 to 100, 50 by
 * default). Its SSML is
 * {@code <speak><voice name=".." emotion=".."><prosody pitch=".." volume=".." rate="..">text</prosody></voice></speak>}
 * with the text escaped; a text without that markup is taken as plain text. No speech is made.
 */
final class EngineSsml {
	private EngineSsml() {}

	static final int DEFAULT = 50;
	/** The longest text that may be spoken, in characters. */
	static final int MAX_LEN = 300;

	private static final Pattern SSML = Pattern.compile(
			"<speak><voice name=\"([^\"]*)\" emotion=\"([^\"]*)\"><prosody pitch=\"(\\d+)\" volume=\"(\\d+)\" rate=\"(\\d+)\">(.*)</prosody></voice></speak>",
			Pattern.DOTALL);

	static String key(boolean slot) {
		return slot ? "HumanReadableText" : "HumanReadableText0";
	}

	static String text(boolean slot) {
		String t = EngineStore.setting(key(slot), String.class);
		return t == null ? "" : t;
	}

	static void setText(boolean slot, String text) {
		EngineStore.setSetting(key(slot), text == null ? "" : text);
	}

	static int param(String name) {
		return EngineStore.intSetting(name, DEFAULT);
	}

	static String voice(String name) {
		String v = EngineStore.setting(name, String.class);
		return v == null ? "" : v;
	}

	static String ssml(boolean slot) {
		return "<speak><voice name=\"" + escape(voice("Voice")) + "\" emotion=\"" + escape(voice("Emo")) + "\"><prosody pitch=\""
				+ param("Pitch") + "\" volume=\"" + param("Volume") + "\" rate=\"" + param("Rate") + "\">" + escape(text(slot))
				+ "</prosody></voice></speak>";
	}

	/** Takes the text into the copy, and the voice settings when it carries them; false for no text. */
	static boolean parse(boolean slot, String ssml) {
		if (ssml == null) {
			return false;
		}
		Matcher m = SSML.matcher(ssml);
		if (!m.matches()) {
			setText(slot, ssml);
			return true;
		}
		EngineStore.setSetting("Voice", unescape(m.group(1)));
		EngineStore.setSetting("Emo", unescape(m.group(2)));
		EngineStore.setSetting("Pitch", Integer.parseInt(m.group(3)));
		EngineStore.setSetting("Volume", Integer.parseInt(m.group(4)));
		EngineStore.setSetting("Rate", Integer.parseInt(m.group(5)));
		setText(slot, unescape(m.group(6)));
		return true;
	}

	static boolean valid(String s) {
		return s != null && (s.indexOf('<') < 0 || SSML.matcher(s).matches());
	}

	static void resetParams() {
		for (String name : new String[] {"Voice", "Emo", "Pitch", "Volume", "Rate"}) {
			EngineStore.S().settings.remove(name);
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unescape(String s) {
		return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}
}
