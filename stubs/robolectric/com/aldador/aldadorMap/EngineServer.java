package com.aldador.aldadorMap;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
 * its timeout flag; a user search (18), a user's security information (238) and a word check (652)
 * are answered so too. Other requests go nowhere and get no reply, as the callers expect without a
 * connection (IsConnect false). The input checks the engine makes locally (phone numbers, names,
 * e-mail addresses) are computed here, as is this device's machine code. A command registered
 * with a timeout gets the timeout flag when its seconds have passed. Offline VIP authorization
 * and the VIP serial number check, licence checks, accept no code.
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

	/**
	 * A command's callback; one registered with a timeout gets the timeout flag when its seconds
	 * have passed and it is still registered, as no reply comes (as EngineCloud's company commands).
	 */
	static void register(int cmd, boolean reg, int timeoutSeconds, long cls) {
		register(callbacks(), cmd, reg, timeoutSeconds, cls);
	}

	/** Registers (or drops) cls for cmd in callbacks; with a timeout, as register above. */
	static void register(Map<Integer, Set<Long>> callbacks, int cmd, boolean reg, int timeoutSeconds, long cls) {
		Set<Long> set = callbacks.computeIfAbsent(cmd, k -> new LinkedHashSet<>());
		if (!reg) {
			set.remove(cls);
			return;
		}
		set.add(cls);
		if (timeoutSeconds > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (set.contains(cls)) {
					OmCmdCallback.SendMsgCommand(cls, cmd, -1, 1);
				}
			}, timeoutSeconds * 1000L);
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

	/** A VIP serial number's check, a licence check: every serial is refused. */
	static final int SN_INVALID = -1;

	static String snErrText(int err) {
		return err == SN_INVALID ? "无效的序列号" : "序列号错误[" + err + "]";
	}

	/**
	 * This device's machine code: 64 bits of a SHA-256 digest of the system's Android id and build
	 * (OS information, as no network card can be read), in the engine's form of machine codes.
	 */
	static long machineCode() {
		String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		String os = id + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(os.getBytes(StandardCharsets.UTF_8));
			return ByteBuffer.wrap(d).getLong();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String machineCodeText() {
		return ShadowJNIOCommon.EncodeVipAuthString(machineCode());
	}

	/** Writes the machine code to the file, one line; false when it cannot be written. */
	static boolean saveMachineCode(String path) {
		if (path == null) {
			return false;
		}
		try {
			Files.write(new File(path).toPath(), (machineCodeText() + "\r\n").getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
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
