package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the absent native map engine (not rebuilt): its client side of the app's account
 * server, which is not rebuilt either and is never reachable here. The engine keeps the command
 * callbacks the screens register (SetCmdCallbackL) and answers a login, which opens a connection,
 * with the failure the engine reports when none can be made: the login reply (command 14) with
 * its timeout flag. Other requests go nowhere and get no reply, as the callers expect without a
 * connection (IsConnect false). The input checks the engine makes locally (phone numbers, names,
 * e-mail addresses) are computed here. Offline VIP authorization, a licence check, accepts no
 * code.
 */
final class EngineServer {
	private EngineServer() {}

	/** The command a login is answered on. */
	static final int CMD_LOGIN = 14;

	/** The callback ids registered for each command. */
	@SuppressWarnings("unchecked")
	static Map<Integer, Set<Long>> callbacks() {
		return (Map<Integer, Set<Long>>) EngineStore.S().settings.computeIfAbsent("EngineServer", k -> new HashMap<Integer, Set<Long>>());
	}

	static void register(int cmd, boolean reg, long cls) {
		Set<Long> set = callbacks().computeIfAbsent(cmd, k -> new LinkedHashSet<>());
		if (reg) {
			set.add(cls);
		} else {
			set.remove(cls);
		}
	}

	/** Reports the command as timed out to everyone registered for it, on the main thread. */
	static void timeout(int cmd) {
		List<Long> targets = new ArrayList<>(callbacks().getOrDefault(cmd, new LinkedHashSet<>()));
		for (long cls : targets) {
			OmCmdCallback.SendMsgCommand(cls, cmd, -1, 1);
		}
	}

	/** A handle for a login helper object of the engine's; nothing is kept behind it. */
	static long newHandle() {
		int[] next = (int[]) EngineStore.S().settings.computeIfAbsent("EngineServerHandles", k -> new int[] {0});
		return (0x31L << 40) | ++next[0];
	}

	/** Offline VIP authorization, a licence check: every code is refused and nothing is kept. */
	static final int AUTH_INVALID = -1;
	static final int AUTH_NO_BACKUP = -2;

	static String authErrText(int err) {
		return err == AUTH_INVALID ? "无效的授权码" : err == AUTH_NO_BACKUP ? "没有离线授权备份" : "授权失败[" + err + "]";
	}

	private static final Pattern TEL = Pattern.compile("\\+?[0-9]{5,20}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

	static boolean isTel(byte[] text) {
		String s = EngineStore.text(text);
		return s != null && TEL.matcher(s).matches();
	}

	static boolean isAllNumber(byte[] text) {
		String s = EngineStore.text(text);
		return s != null && !s.isEmpty() && s.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	static boolean isEmail(byte[] text) {
		String s = EngineStore.text(text);
		return s != null && EMAIL.matcher(s).matches();
	}

	/** The characters a user name may not hold, each once, or null when there are none. */
	static String invalidNameChars(byte[] name) {
		String s = EngineStore.text(name);
		StringBuilder bad = new StringBuilder();
		if (s != null) {
			s.codePoints().filter(c -> !Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.')
					.distinct().forEach(bad::appendCodePoint);
		}
		return bad.length() == 0 ? null : bad.toString();
	}
}
