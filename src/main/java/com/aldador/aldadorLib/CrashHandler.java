/*
 * Installs itself as the process-wide uncaught exception handler. For each crash it formats the
 * stack trace, logs it natively and passes it to JNIOMapSrv.ExceptionExit. install must run first,
 * because it saves the previous default handler, which then receives the exception. Without a
 * saved handler, it waits three seconds and kills the process.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.Log;

import com.aldador.aldadorMap.AppLog;
import com.aldador.aldadorMap.DataUtils;
import com.aldador.aldadorMap.JNIOMapSrv;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  private static CrashHandler instance;
  private Thread.UncaughtExceptionHandler defaultHandler;

  private CrashHandler() {
  }

  public static CrashHandler getInstance() {
    if (instance == null) {
      instance = new CrashHandler();
    }
    return instance;
  }

  /**
   * Builds a Java-style trace. recursiveCount caps the frames printed per level, and zero or less
   * means no cap. With a cap of 12, 20 frames print 12 lines plus "8 more .", and each nested
   * cause is capped at 5 frames.
   */
  public static String formatThrowable(Throwable throwable, int recursiveCount) {
    if (throwable == null) {
      return "";
    }
    String formatted = String.format("%s\n", throwable.toString());
    StackTraceElement[] trace = throwable.getStackTrace();
    if (trace.length == 0) {
      return formatted;
    }
    int i;
    for (i = 0; i < trace.length && (recursiveCount <= 0 || i < recursiveCount); ++i) {
      if (trace[i] != null) {
        formatted += String.format("\tat %s\n", trace[i].toString());
      }
    }
    if (i < trace.length) {
      formatted += String.format("%d more .\n", trace.length - i);
    }
    formatted += "\n";
    if (recursiveCount > 0) {
      recursiveCount = 5;
    }
    if (throwable.getCause() != null) {
      formatted += "Caused by: ";
      formatted += formatThrowable(throwable.getCause(), recursiveCount);
    }
    return formatted;
  }

  /**
   * Returns false on both paths, so uncaughtException goes on to the saved handler; the report is
   * also sent as UTF-8 bytes to the native exit call with code 2000.
   */
  private boolean reportCrash(Throwable throwable) {
    if (throwable == null) {
      return false;
    }
    Log.e(getClass().getSimpleName(), "Android_aldadorMap_UI_handleException");
    String reason = "Android_aldadorMap_UI_handleException\n" + formatThrowable(throwable, 12);
    byte[] utf8 = DataUtils.utf8Bytes(reason);
    AppLog.logNative(1, reason);
    JNIOMapSrv.ExceptionExit(2000, utf8);
    return false;
  }

  public void install(Context context) {
    // Read before replacing, so the saved handler is the earlier one and not this object.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    // When a saved handler exists, it receives the crash; otherwise control falls through to a
    // delayed forced exit.
    if (!reportCrash(throwable) && defaultHandler != null) {
      defaultHandler.uncaughtException(thread, throwable);
      return;
    }
    try {
      // Waits three seconds, ignoring interruption, then kills its own process; System.exit(10)
      // follows in case execution continues.
      Thread.sleep(3000);
    } catch (InterruptedException e) {
    }
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(10);
  }
}
