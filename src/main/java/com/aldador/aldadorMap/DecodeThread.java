/*
 * Calls the given activity's decodeOsgbFile on this thread once start() is called, keeping that
 * work off the caller's thread.
 */
package com.aldador.aldadorMap;

class DecodeThread extends Thread {
    final Set3dModelActivity activity;
    DecodeThread(Set3dModelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.decodeOsgbFile();
    }
}
