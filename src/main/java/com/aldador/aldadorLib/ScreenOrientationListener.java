/*
 * Snaps the sensor's degree readings to the nearest of 0, 90, 180 or 270. It calls the subclass's
 * onRotationChanged only when that value differs from the last accepted one. Returning true
 * accepts the value; returning false leaves it unaccepted, so the same value is offered again on
 * the next reading. For example, 50 becomes 90 and 316 becomes 0.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.view.OrientationEventListener;

public abstract class ScreenOrientationListener extends OrientationEventListener {
    public final int orientationUnknown = OrientationEventListener.ORIENTATION_UNKNOWN;
    public final int orientation0 = 0;
    public final int orientation90 = 90;
    public final int orientation180 = 180;
    public final int orientation270 = 270;

    private int currentOrientation = ORIENTATION_UNKNOWN;
    public int lastOrientation = ORIENTATION_UNKNOWN;

    public ScreenOrientationListener(Context context) {
        super(context);
    }

    public abstract boolean onRotationChanged(int degrees);

    @Override
    public void onOrientationChanged(int degrees) {
        // 1. 无效角度直接返回
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }

        // 2. 计算当前方向（统一逻辑）
        int orientation;
        // Boundaries go to the lower quadrant: 45 gives 0, 46 gives 90, and 315 gives 270.
        if (degrees > 315 || degrees <= 45) {
            orientation = orientation0;
        } else if (degrees > 45 && degrees <= 135) {
            orientation = orientation90;
        } else if (degrees > 135 && degrees <= 225) {
            orientation = orientation180;
        } else if (degrees > 225 && degrees <= 315) {
            orientation = orientation270;
        } else {
            return; // 异常角度保险处理
        }

        // 3. 仅当方向变化时回调（减少无效调用）
        if (currentOrientation != orientation) {
            // Stored only when the subclass accepts it.
            if (onRotationChanged(orientation)) {
                currentOrientation = orientation;
            }
        }
    }
}
