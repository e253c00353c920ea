package com.aldador.aldadorLib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread or on a new background thread.
 */
public class ThreadUtil {
    private static Handler mainHandler;

    private static synchronized Handler mainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * On the main thread the task runs at once; from any other thread it is posted there.
     */
    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    public static void runOnUi(Runnable task) {
        runOnMain(task);
    }

    public static void runOnUiThread(Runnable task) {
        runOnMain(task);
    }

    public static void runOnMainDelayed(long delayMs, Runnable task) {
        mainHandler().postDelayed(task, delayMs);
    }

    public static void runDelayed(long delayMs, Runnable task) {
        runOnMainDelayed(delayMs, task);
    }

    public static void runOnThread(Runnable task) {
        new Thread(task).start();
    }

    public static void runAsync(Runnable task) {
        runOnThread(task);
    }

    public static void runInBackground(Runnable task) {
        runOnThread(task);
    }
}
