/*
 * Device queries and touch-gesture math: CDMA cell ids, the per-app memory limit in bytes, feature
 * checks, camera flash modes, and two-pointer position, midpoint and spacing. Several methods
 * catch failures and return null or zero values rather than throwing.
 */
package app.device.compat;

public class DeviceInfoHelper {
    public int[] getCdmaCellIds(android.telephony.CellLocation cellLocation) {
        // A location of another type makes the cast throw, and a null location makes the getter
        // calls throw. The catch turns both into null.
        try {
            android.telephony.cdma.CdmaCellLocation cdmaCellLocation = (android.telephony.cdma.CdmaCellLocation) cellLocation;
            // The ids come in this order: base station, network, system.
            return new int[]{cdmaCellLocation.getBaseStationId(), cdmaCellLocation.getNetworkId(), cdmaCellLocation.getSystemId()};
        } catch (java.lang.Throwable e) {
            return null;
        }
    }

    public long getMemoryClassBytes(android.content.Context context) {
        // getMemoryClass is in megabytes, so 256 becomes 256 * 1048576 = 268435456 bytes. The long
        // literal makes the multiplication long, so it cannot overflow int.
        return ((android.app.ActivityManager) context.getSystemService("activity")).getMemoryClass() * 1048576L;
    }

    public boolean hasSystemFeature2(android.content.Context context, java.lang.String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    public android.hardware.Camera.Parameters setFlashModeFor(android.hardware.Camera camera, int mode) {
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        // Mode 0 selects on, 1 selects torch, and any other value selects off. The parameters are
        // returned without being applied to the camera, so the caller must pass them to
        // setParameters.
        if (mode == 0) {
            parameters.setFlashMode("on");
        } else if (mode == 1) {
            parameters.setFlashMode("torch");
        } else {
            parameters.setFlashMode("off");
        }
        return parameters;
    }

    public int getPointerCount(android.view.MotionEvent motionEvent) {
        return motionEvent.getPointerCount();
    }

    public android.graphics.PointF getPointerPosition(android.view.MotionEvent motionEvent, int pointerIndex) {
        try {
            // If getX or getY throws IllegalArgumentException for this index, the result is null.
            float x = motionEvent.getX(pointerIndex);
            float y = motionEvent.getY(pointerIndex);
            return new android.graphics.PointF(x, y);
        } catch (java.lang.IllegalArgumentException e) {
            return null;
        }
    }

    // midpoint of the first two pointers
    public void setMidPoint(android.graphics.PointF point, android.view.MotionEvent motionEvent) {
        // y starts at 0 so that a failed read of either coordinate leaves the point at (0, 0). For
        // example, pointers at (100, 40) and (300, 80) give (200, 60).
        float y = 0.0f;
        float x;
        try {
            x = motionEvent.getX(0) + motionEvent.getX(1);
            y = motionEvent.getY(0) + motionEvent.getY(1);
        } catch (java.lang.IllegalArgumentException e) {
            x = 0.0f;
        }
        point.set(x / 2.0f, y / 2.0f);
    }

    // distance between the first two pointers
    public float getSpacing(android.view.MotionEvent motionEvent) {
        // On failure both deltas are 0 and the spacing is 0. For example, pointers at (0, 0) and
        // (30, 40) give dx -30, dy -40 and spacing sqrt(900 + 1600) = 50.
        float dy = 0.0f;
        float dx;
        try {
            dx = motionEvent.getX(0) - motionEvent.getX(1);
            dy = motionEvent.getY(0) - motionEvent.getY(1);
        } catch (java.lang.IllegalArgumentException e) {
            dx = 0.0f;
        }
        return (float) java.lang.Math.sqrt(dx * dx + dy * dy);
    }
}
