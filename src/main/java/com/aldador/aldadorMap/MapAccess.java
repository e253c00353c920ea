/*
 * Static helpers that let other code act on the main map activity without holding a reference to
 * it. Each lookup reads AppUtils.mainActivity, and every method does nothing or returns null or 0
 * when it is absent. Commands are posted to the activity's handler as integer message codes. The
 * GL surface view and its renderer are reached through the activity's fields.
 */
package com.aldador.aldadorMap;

public abstract class MapAccess {
    public static void notifyMapChanged() {
        final aldadorMapActivity activity = getMapActivity();
        if (activity == null) {
            return;
        }
        activity.refreshMapState();
    }

    public static aldadorMapActivity getMapActivity() {
        return AppUtils.mainActivity;
    }

    public static void sendCommand333() {
        sendCommand(333);
    }

    public static void sendCommand337() {
        sendCommand(337);
    }

    public static void sendCommand336() {
        sendCommand(336);
    }

    public static void sendCommand338(boolean prevState) {
        sendCommand(338);
    }

    /**
     * The command is posted to the activity, not run directly; with no activity it is dropped.
     */
    public static void sendCommand(int command) {
        aldadorMapActivity activity = getMapActivity();
        if (activity != null) {
            activity.postHandlerMessage(command);
        }

    }

    /**
     * Disabling always refreshes. Enabling refreshes only when the native side is not already in
     * full 3D mode. Example: enabled = true with Is3DFullMode() true does nothing.
     */
    public static void set3DViewMode(boolean enabled) {
        if (!enabled || !JNIOMapSrv.Is3DFullMode()) {
            aldadorMapActivity activity = getMapActivity();
            if (activity != null) {
                activity.refresh3DMode();
            }
        }
    }

    public static void updateMapState() {
        aldadorMapActivity activity = getMapActivity();
        if (activity != null) {
            activity.refreshMapState();
        }
    }

    // Hides the object info panel if it is showing; does nothing while it is hidden.
    public static void refreshMapView() {
        aldadorMapActivity activity = getMapActivity();
        if (activity != null) {
            ObjectInfoPanel panel = activity.mapController;
            if (panel != null) {
                // This return also skips the layout update below, so updateLayoutParams runs only
                // when the panel is absent or was visible.
                if (!UiHelper.isVisible(panel.rootView)) {
                    return;
                }
                panel.hide();
            }
            if (AppSettings.autoUpdatePanelLayout) {
                activity.updateLayoutParams();
            }
        }
    }

    public static Map3dRenderer getRenderer() {
        if (AppUtils.mainActivity == null) return null;
        oGlSurfaceView surfaceView = AppUtils.mainActivity.glSurfaceView;
        return surfaceView == null ? null : surfaceView.renderer;
    }

    /**
     * Gives 0 when there is no activity, surface view or renderer; otherwise the renderer's eye Z
     * value.
     */
    public static int getSurfaceState() {
        Map3dRenderer renderer = getRenderer();
        if (renderer == null) {
            return 0;
        }
        return renderer.getEyeZ();
    }

    /**
     * Quietly does nothing when no GL surface view exists yet.
     */
    public static void setSurfaceFlags(boolean enableTilt, boolean enableScale, boolean useDefaultTouch) {
        oGlSurfaceView surfaceView = getGlSurfaceView();
        if (surfaceView == null) {
            return;
        }
        surfaceView.restoreAngles(enableTilt, enableScale, useDefaultTouch);
    }

    public static oGlSurfaceView getGlSurfaceView() {
        return AppUtils.mainActivity == null ? null : AppUtils.mainActivity.glSurfaceView;
    }
}
