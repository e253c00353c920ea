/*
 * Runnable posted to the UI thread by MapTimerTask every 50 ticks; it asks ActivityHolder to
 * refresh all activities.
 */
package com.aldador.aldadorMap;

/**
 * 在 UI 线程中刷新状态
 */
class StatusRefreshTask implements Runnable {
    final MapTimerTask mapTimerTask;

    StatusRefreshTask(MapTimerTask mapTimerTask) {
        this.mapTimerTask = mapTimerTask;
    }

    @Override
    public void run() {
        ActivityHolder.refreshAllActivities();
    }
}
