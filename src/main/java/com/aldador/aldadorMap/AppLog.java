package com.aldador.aldadorMap;

import android.util.Log;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AppLog {

	/**
	 * Both this flag and debugMode must be true for the gated methods to emit anything; debugMode
	 * starts false, so they stay silent until it is set.
	 */
	public static boolean loggingEnabled = true;
	public static boolean debugMode = false;
	
    /**
     * Bit flags for isLogEnabled, combined with OR; for example, 3 asks for the debug log or a
     * debuggable app.
     */
    private static final int MODE_DEBUG_LOG = 1;       // debug logging enabled
    
    private static final int MODE_DEBUGGABLE_APP = 2;  // application is debuggable
    private static final int MODE_NATIVE_DEBUG = 4;    // native debug mode is on

    // ===== Conditional logging =====
    public static void logIf(boolean cond, String tag, String fmt, Object... args) {
        // A false condition returns before formatting, so args are never formatted.
        if (!cond) return;
        logFormatted(tag, fmt, args);
    }

    // ===== Native / binary log (JNI) =====
    public static void logBinary(int level, byte[] data) {
    	// The bytes are passed unchanged to the native log at the caller's level.
    	if(!isDebugEnabled()) return;
        JNIOCommon.DebugLog(level, data);
    }

    // ===== Object-friendly logging =====
    public static void logError(Object obj, String fmt, Object... args) {
    	if(!isDebugEnabled()) return;
        // The tag is the runtime class's simple name, so obj must not be null or getClass throws
        // NullPointerException.
        logErrorTag(obj.getClass().getSimpleName(), fmt, args);
    }

    public static void logInfo(Object obj, String fmt, Object... args) {
    	if(!isDebugEnabled()) return;
        logInfoTag(obj.getClass().getSimpleName(), fmt, args);
    }

    // ===== Basic string logging =====
    public static void logErrorTag(String tag, String fmt, Object... args) {
    	if(!isDebugEnabled()) return;
        // Formatting happens only after the gate passes, so disabled logging costs no format work.
        logErrorRaw(tag, LangUtil.format(fmt, args));
    }

    public static void logInfoTag(String tag, String fmt, Object... args) {
    	if(!isDebugEnabled()) return;
        logInfoRaw(tag, LangUtil.format(fmt, args));
    }

    // ===== Raw (unformatted) logging =====
    public static void logErrorRaw(String tag, String msg) {
    	if(!isDebugEnabled()) return;
        printError(tag, msg);
    }

    public static void logInfoRaw(String tag, String msg) {
    	if(!isDebugEnabled()) return;
        printInfo(tag, msg);
    }

    // ===== File-based logging =====
    public static boolean writeLogFile(String path, String msg) {
        // A null message returns false before anything is written; any other message is also
        // echoed to logcat without a gate.
        if (msg == null) return false;
        printError("fDebugAndroidLog", msg);
        // A null path falls back to a fixed file on external storage.
        if (path == null) path = "/sdcard/ov_debug_and.log";
        FileWriter w = null;
        try {
            // Append mode creates the file if it is absent and adds one line per call.
            w = new FileWriter(path, true);
            Date now = new Date();
            // Each line reads "[yyyy/MM/dd HH:mm:ss] msg" in the default locale.
            String ts = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now);
            w.write(String.format("[%s] %s\n", ts, msg));
            w.flush();
            w.close();
            return true;
        } catch (Exception e) {
            // Any failure, such as a bad path or missing storage permission, is printed and
            // reported as false.
            e.printStackTrace();
            return false;
        } finally {
            if (w != null) {
                try { w.close(); } catch (Exception ignored) { }
            }
        }
    }

    // ===== Native string logging =====
    public static void logNative(int level, String msg) {
        // The message is sent as UTF-8 bytes; if the conversion gives null, nothing is sent. This
        // method has no gate.
        byte[] data = DataUtils.utf8Bytes(msg);
        if (data == null) return;
        JNIOCommon.DebugLog(level, data);
    }

    // ===== “Detail” logging with format =====
    public static void logDetail(Object obj, String msg, Object... args) {
        String cls = obj.getClass().getSimpleName();
        // Only the prefix is formatted here; msg is appended raw and formatted later with args.
        // For example, class MapView, msg "x=%d" and arg 5 give "cls:[MapView] detail:x=5".
        String full = LangUtil.format("cls:[%s] detail:", cls) + msg;
        logFormatted(cls, full, args);
    }

    public static void logFormatted(String tag, String fmt, Object... args) {
        logBoth(tag, LangUtil.format(fmt, args));
    }

    /**
     * Output goes to logcat at error priority and to the native log at level 1, with no gate.
     */
    public static void logBoth(String tag, String msg) {
        printError(tag, msg);
        logNative(1, msg);
    }
    
    /**
     * Ungated counterparts of logError and logInfo that always reach logcat.
     */
    public static void logErrorObject(Object obj, String fmt, Object... args) {
        logErrorFormat(obj.getClass().getSimpleName(), fmt, args);
    }
    
    public static void logInfoObject(Object obj, String fmt, Object... args) {
        logInfoFormat(obj.getClass().getSimpleName(), fmt, args);
    }

    public static void logErrorFormat(String tag, String fmt, Object... args) {
        printError(tag, LangUtil.format(fmt, args));
    }

    public static void logInfoFormat(String tag, String fmt, Object... args) {
        printInfo(tag, LangUtil.format(fmt, args));
    }
    
    public static boolean isLogEnabled(int mode) {
        // The result is true if any requested bit's condition holds. Mode 6, for example, is true
        // when the app is debuggable or native debug mode is on, whatever debugMode says.
        return ((mode & MODE_DEBUG_LOG) != 0 && isDebugEnabled())
            	|| ((mode & MODE_DEBUGGABLE_APP) != 0 && AppUtil.isDebuggable(aldadorMapApp.getAppContext()))
            	|| ((mode & MODE_NATIVE_DEBUG) != 0 && JNIOMapLib.GetBDbgMode());
    }
    
    public static boolean isDebugEnabled() {
    	// The non-short-circuit & evaluates both flags, and the result is true only when both are
    	// set.
    	return debugMode & loggingEnabled;
    }

    // ===== Android Logcat output =====
    public static void printError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    // ===== The short names that screens use =====
    // Each logs msg as it is (never as a format) through the gated methods above; the tag is
    // the caller's class name, or the tag given.
    public static void info(Object obj, String msg) { logInfo(obj, "%s", msg); }
    public static void debug(Object obj, String msg) { logInfo(obj, "%s", msg); }
    public static void d(Object obj, String msg) { logInfo(obj, "%s", msg); }
    public static void log(Object obj, String msg) { logInfo(obj, "%s", msg); }
    public static void trace(Object obj, String msg) { logInfo(obj, "%s", msg); }
    public static void error(Object obj, String msg) { logError(obj, "%s", msg); }
    public static void report(Object obj, String msg) { logError(obj, "%s", msg); }
    public static void warn(Object obj, String msg) { logError(obj, "%s", msg); }
    public static void error(String tag, String msg) { logErrorRaw(tag, msg); }
    public static void warn(String tag, String msg) { logErrorRaw(tag, msg); }
    public static void logWarn(String tag, String msg) { logErrorRaw(tag, msg); }
    public static void e(String tag, String msg) { logErrorRaw(tag, msg); }
    /**
     * fmt is formatted with the single arg through the gated logInfoTag.
     */
    public static void debug(String tag, String fmt, String arg) { logInfoTag(tag, fmt, arg); }
}
