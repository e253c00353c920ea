/*
 * Responds to orientation callbacks by checking the display's actual rotation against the last one
 * seen. Only on a real change does it schedule view, layout and tilt updates on the main thread,
 * 200 ms later.
 */
package com.aldador.aldadorMap;

import android.content.Context;

import com.aldador.aldadorLib.ScreenOrientationListener;
import com.aldador.aldadorLib.ThreadUtil;

/**
 * 重写监听到角度发生变化时的方法,并进行回调
 */
class RotationListener extends ScreenOrientationListener {
    final aldadorMapActivity activity;

    RotationListener(aldadorMapActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onRotationChanged(int rotation) {
        // The display rotation decides the result, not the rotation argument; true is returned
        // only when it differs from lastOrientation.
        int curOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (lastOrientation == curOrientation) {
            return false;
        } else {
            lastOrientation = curOrientation;
            ThreadUtil.runOnMainDelayed(200, () -> {
                activity.updateOrientationViews();
                activity.updateLayoutParams();
                MotionSensorManager.updateTilt();
            });
        }
        return true;
    }
}
