/*
 * Static gatekeepers that check the SDK level through AppUtils before calling a helper class or
 * the View API, and return a fallback value below each threshold. Each call creates a new helper
 * object, so calls share no state.
 */
package app.device.compat;

public abstract class CompatHelper {
    public static java.io.File[] getExternalFilesDirsCompat(android.content.Context context, java.lang.String type) {
        // Below SDK 19 the result is null, not an empty array.
        if (!com.aldador.aldadorMap.AppUtils.isSdkAtLeast(19)) {
            return null;
        }
        return new DocumentPathResolver().getExternalFilesDirs(context, type);
    }

    public static int getPointerCountCompat(android.view.MotionEvent motionEvent) {
        // Below SDK 5 the event is treated as holding one pointer.
        if (com.aldador.aldadorMap.AppUtils.getSdkVersion() >= 5) {
            return new DeviceInfoHelper().getPointerCount(motionEvent);
        }
        return 1;
    }

    public static android.graphics.PointF getPointerPositionCompat(android.view.MotionEvent motionEvent, int pointerIndex) {
        // The result is null below SDK 5, and also when the event rejects the pointer index.
        if (!com.aldador.aldadorMap.AppUtils.isSdkAtLeast(5)) {
            return null;
        }
        return new DeviceInfoHelper().getPointerPosition(motionEvent, pointerIndex);
    }

    public static boolean hasBluetoothLeCompat(android.content.Context context) {
        // Below SDK 18 the feature is reported as absent without asking the PackageManager.
        if (!com.aldador.aldadorMap.AppUtils.isSdkAtLeast(18)) {
            return false;
        }
        return new BluetoothLeChecker().hasBluetoothLe(context);
    }

    public static java.lang.String getPathFromUri(android.app.Activity activity, android.net.Uri uri) {
        // The result is null below SDK 19 and also whenever DocumentPathResolver cannot map the
        // URI.
        if (!com.aldador.aldadorMap.AppUtils.isSdkAtLeast(19)) {
            return null;
        }
        return new DocumentPathResolver().getPath(activity, uri);
    }

    public static void setFinishOnTouchOutsideCompat(android.app.Activity activity, boolean finish) {
        if (!com.aldador.aldadorMap.AppUtils.isSdkAtLeast(11)) {
            return;
        }
        new ActivityWindowHelper().setFinishOnTouchOutside(activity, finish);
    }

    public static boolean setAlphaCompat(android.view.View view, float alpha) {
        // With a null view or below SDK 11 nothing changes and the result is false, so the caller
        // can tell whether alpha was applied.
        if (view == null || !com.aldador.aldadorMap.AppUtils.isSdkAtLeast(11)) {
            return false;
        }
        view.setAlpha(alpha);
        return true;
    }

    public static void setBackgroundCompat(android.view.View view, android.graphics.drawable.Drawable drawable) {
        if (view == null) {
            return;
        }
        // From SDK 16 the newer setBackground is used, and older releases get
        // setBackgroundDrawable. A null view is ignored.
        if (com.aldador.aldadorMap.AppUtils.isSdkAtLeast(16)) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setRotationCompat(android.view.View view, float rotation) {
        if (!com.aldador.aldadorMap.AppUtils.isSdkAtLeast(11)) {
            return;
        }
        new ActivityWindowHelper().setRotation(view, rotation);
    }
}
