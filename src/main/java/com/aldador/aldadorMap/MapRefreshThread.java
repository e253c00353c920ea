/*
 * Keeps an oGlSurfaceView's map up to date from background threads. run() loops until
 * stopRequested, polling the map cache download each pass. In thread mode it also starts a second
 * loop that applies slide and animation steps, track tours, move slides and sun updates. Whichever
 * loop owns rendering turns renderPending into surfaceView.requestRender after a throttle check.
 * Native 3D edits are bracketed by JNIOm3d.Lock3d and UnLock3d, with the renderer's center and
 * level arrays changed in place; stopThread blocks until both loops report that they have ended.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.ThreadUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class MapRefreshThread extends Thread {
    private oGlSurfaceView surfaceView;
    private EGLContext eglContext = null;
    private EGL10 egl = null;
    private EGLConfig eglConfig = null;
    private EGLDisplay eglDisplay = null;
    /**
     * Cross-thread flags: stopped is set when run exits, and started is set either at the start of
     * run (thread mode off) or when the update loop exits (thread mode on); stopThread waits for
     * both.
     */
    public volatile boolean stopRequested = false;
    public volatile boolean stopped = false;
    public volatile boolean started = false;

    // When true, a separate thread handles slide updates and render requests
    public boolean useThreadMode = true;

    // Time of the last render request; renders are throttled relative to it
    private long lastRenderTime = 0;

    /**
     * Set by requestRender or on a detected cache change; the loop that owns rendering clears it
     * and records lastRenderTime when it calls surfaceView.requestRender.
     */
    private boolean renderPending = false;

    public MapRefreshThread(oGlSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Consumes the pending slide values from JNIOCommon and moves the camera. In full 3D mode it
     * uses move and rotate deltas plus slide speeds; otherwise a 2D screen offset becomes a shift
     * of the renderer's center.
     */
    private void applyMapSlide() {
        if (surfaceView == null || surfaceView.renderer == null)
            return;
        Map3dRenderer renderer = surfaceView.renderer;
        {
            if (JNIOMapSrv.Is3DFullMode()) {
                double[] pSlideSpeedX = new double[1];
                double[] pSlideSpeedY = new double[1];
                VcRVector offsets = JNIOCommon.CalcSlideValueRv(pSlideSpeedX, pSlideSpeedY);
                double moveDelta = offsets.x, rotateDeltaX = offsets.y, rotateDeltaY = offsets.z;
                double slideSpeedX = pSlideSpeedX[0];
                double slideSpeedY = pSlideSpeedY[0];

                // Unless model-mode gravity needs handling, all-zero values mean there is nothing
                // to do, and tiny values end the slide: deltas summing to 0.005 with both speeds
                // below 0.01 reset slide mode instead of moving.
                if (!JNIOm3d.IsNeedDealModelModeGravity()) {
                    if (moveDelta == 0
                            && rotateDeltaX == 0
                            && rotateDeltaY == 0
                            && slideSpeedX == 0
                            && slideSpeedY == 0)
                        return;
                    if (!(Math.abs(moveDelta) + Math.abs(rotateDeltaX) + Math.abs(rotateDeltaY) > 0.01
                            || Math.abs(slideSpeedX) >= 0.01
                            || Math.abs(slideSpeedY) >= 0.01)) {
                        JNIOCommon.ResetSlideMode();
                        return;
                    }
                }

                if (JNIOm3d.Get3dModelShowMode()) {
                    JNIOm3d.SetModelModeMove(
                            moveDelta,
                            rotateDeltaX,
                            rotateDeltaY,
                            slideSpeedX,
                            slideSpeedY,
                            renderer.centerX[0],
                            renderer.centerY[0],
                            renderer.level[0],
                            renderer.mapType);
                } else {
                    JNIOm3d.Lock3d(true);
                    int[] pMoveX = new int[1];
                    int[] pMoveY = new int[1];
                    // pMoveX and pMoveY stay 0 without a move or rotate delta, so the center
                    // subtraction below does nothing then; the deltas are truncated to int, so 2.7
                    // becomes 2.
                    if (moveDelta != 0 || rotateDeltaX != 0 || rotateDeltaY != 0) {
                        JNIOm3d.GetMoveOffset1(
                                (int) moveDelta,
                                (int) rotateDeltaX,
                                renderer.centerX[0],
                                renderer.centerY[0],
                                renderer.level[0],
                                renderer.mapType,
                                pMoveX,
                                pMoveY);
                    }
                    if (slideSpeedX != 0 || slideSpeedY != 0) {
                        // Receives the renderer arrays themselves rather than their first values.
                        JNIOm3d.ChangeAngleZXByEye(
                                slideSpeedX,
                                slideSpeedY,
                                renderer.centerX,
                                renderer.centerY,
                                renderer.level,
                                renderer.mapType);
                    }
                    renderer.centerX[0] -= pMoveX[0];
                    renderer.centerY[0] -= pMoveY[0];
                    JNIOm3d.UnLock3d(true);
                }
                requestRender();
            } else {
                VcPoint point = JNIOCommon.CalcSlideValue();
                // In 2D mode, a zero offset on both axes returns before the 3D lock is taken.
                if (point.x == 0 && point.y == 0)
                    return;
                JNIOm3d.Lock3d(true);
                long centerX = renderer.centerX[0];
                long centerY = renderer.centerY[0];
                int level = renderer.level[0];
                int mapType = renderer.mapType;

                int[] screenX = new int[1];
                int[] screenY = new int[1];
                // The center's screen point defaults to the view middle, e.g. 540,960 for a
                // 1080x1920 view, and is replaced when GetScreenXyFromCoord succeeds.
                int screenCenterX = surfaceView.viewWidth / 2;
                int screenCenterY = surfaceView.viewHeight / 2;
                if (JNIOm3d.GetScreenXyFromCoord(centerX, centerY, level, mapType, screenX, screenY)) {
                    screenCenterX = screenX[0];
                    screenCenterY = screenY[0];
                }

                int[] pMoveX = new int[1];
                int[] pMoveY = new int[1];
                // The slide is treated as a drag from the center's screen point to that point plus
                // the offset, and the resulting map shift is subtracted from the center.
                JNIOm3d.GetMoveOffset2(
                        centerX,
                        centerY,
                        0.0,
                        screenCenterX,
                        screenCenterY,
                        screenCenterX + point.x,
                        screenCenterY + point.y,
                        centerX,
                        centerY,
                        level,
                        mapType,
                        pMoveX,
                        pMoveY);
                renderer.centerX[0] -= pMoveX[0];
                renderer.centerY[0] -= pMoveY[0];
                MapAccess.sendCommand338(true);
                JNIOm3d.UnLock3d(true);
                requestRender();
            }
        }
    }

    public boolean updateMoveSlide() {
        // Advances the native move slide on the renderer's center and level arrays under the 3D
        // lock, returning whether anything changed so the caller can request a render.
        Map3dRenderer renderer = surfaceView.renderer;
        if (renderer == null)
            return false;
        {
            JNIOm3d.Lock3d(true);
            boolean updated = JNIOm3d.Update3dMoveSlide(
                    renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);
            JNIOm3d.UnLock3d(true);
            return updated;
        }
    }

    public boolean updateTrackTour() {
        // Same pattern as updateMoveSlide, for track tours.
        Map3dRenderer renderer = surfaceView.renderer;
        if (renderer == null)
            return false;
        {
            JNIOm3d.Lock3d(true);
            boolean updated = JNIOm3d.UpdateTrackTour(
                    renderer.centerX, renderer.centerY, renderer.level, renderer.mapType);
            JNIOm3d.UnLock3d(true);
            return updated;
        }
    }

    // Runs slide, animation and sun-show updates on a separate thread
    public void startUpdateThread() {

        new Thread() {
            public void run() {
                long lastSlideTime = 0;
                while (!stopRequested) {
                    // Sleeps 100 while the map is in the background and 1 otherwise, so it polls
                    // less when not shown.
                    JNIOCommon.USLEEP(
                            JNIOMapSrv.IsBackground() ? 100 : 1);

                    long currentTime = JNIOSysDep.GetTickCount1000();

                    // prevent re-rendering too rapidly
                    if (currentTime - lastRenderTime < 8000L) {
                        continue;
                    }
                    Map3dRenderer renderer = surfaceView.renderer;
                    if (renderer != null) {
                        long intervalTime = renderer.getFrameIntervalMs();
                        // Slides run at most once per frame interval, comparing the tick
                        // difference with getFrameIntervalMs multiplied by 1000; the first pass
                        // runs at once because lastSlideTime is 0.
                        if (lastSlideTime == 0 || currentTime - lastSlideTime >= intervalTime * 1000) {
                            lastSlideTime = currentTime;
                            applyMapSlide();
                            if (JNIOMapSrv.HasMapAnimation()) {
                                requestRender();
                                MapAccess.sendCommand337();
                                MapAccess.sendCommand338(true);
                            }
                        }
                    }

                    if (JNIOMapSrv.Is3DFullMode()) {
                        if (updateTrackTour()) {
                            requestRender();
                            MapAccess.sendCommand338(true);
                        }
                        if (updateMoveSlide()) {
                            requestRender();
                            MapAccess.sendCommand337();
                            MapAccess.sendCommand338(true);
                        }
                        if (JNIOm3d.UpdateSunShow()) {

                            // Android views must be changed on the main thread, so the sun time
                            // update is posted there.
                            ThreadUtil.runOnMain(() -> {
                                ActivityHolder.mainActivity.updateSunTimeView();
                            });
                            requestRender();
                        }
                    }
                    // check if a map update is needed
                    if (!renderPending && JNIOMapSrv.IsMapCacheChange()) {
                        JNIOMapSrv.ClearMapCacheChange();
                        renderPending = true;
                    }
                    if (!renderPending)
                        continue;
                    renderPending = false;
                    lastRenderTime = currentTime;
                    if (surfaceView != null) {
                        surfaceView.requestRender();
                    }
                }
                // Setting started after the loop ends is what stopThread waits for in thread mode.
                started = true;
            }
        }.start();
    }

    public void stopThread() {
        // Blocks the caller, sleeping 1 per check, until run has set stopped and started is also
        // true.
        stopRequested = true;
        while (true) {
            if (stopped && started)
                break;
            JNIOCommon.USLEEP(1);
        }

    }

    public void requestRender() {
        // Only sets the flag; the surface render happens in the owning loop after the throttle
        // check.
        renderPending = true;
    }

    @Override
    public void run() {

        // In thread mode this loop only keeps the map cache download going and leaves rendering to
        // the update thread; otherwise it also does the throttled render itself.
        if (useThreadMode) {
            startUpdateThread();
        } else {
            started = true;
        }
        while (!stopRequested) {
            JNIOCommon.USLEEP(
                    JNIOMapSrv.IsBackground() ? 100 : 1);

            JNIOMapSrv.GetDownListMapCache(true, true);
            // Checked again after the cache call, so a stop requested during that call exits
            // before any render.
            if (stopRequested)
                break;

            if (useThreadMode)
                continue;
            long currentTime = JNIOSysDep.GetTickCount1000();
            // prevent re-rendering too rapidly
            if (currentTime - lastRenderTime < 8000L) {
                continue;
            }
            // check if a map update is needed
            if (!renderPending && JNIOMapSrv.IsMapCacheChange()) {
                JNIOMapSrv.ClearMapCacheChange();
                renderPending = true;
            }
            if (!renderPending)
                continue;
            renderPending = false;
            lastRenderTime = currentTime;
            if (surfaceView != null) {
                if (surfaceView.renderer != null) {
                    // Only this path marks the renderer for redraw; the update thread calls
                    // requestRender without it.
                    surfaceView.renderer.redraw = true;
                }
                surfaceView.requestRender();
            }
        }

        // Set last, so stopThread returns only after this loop has exited.
        stopped = true;
    }
}
