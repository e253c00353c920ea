/*
 * Blocks a repeat launch of the same activity target that comes within 500 ms of the previous one.
 * Every launch through startActivityForResult is checked first, and a rejected launch is silently
 * dropped. The last target and time are kept per activity instance.
 */
package com.aldador.aldadorMap;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

public abstract class DebounceActivity extends AppCompatActivity {
    private String lastClassName;
    private long lastStartTime;

    // Rejects a second start of the same target within 500 ms.
    protected boolean shouldStartActivity(Intent intent) {
        // The key is the explicit component's class name, else the intent action; an intent with
        // neither is always allowed and leaves the stored state unchanged.
        String className;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
            
        } else {
            if(intent.getAction() != null) {
                className = intent.getAction();
            } else {
                return true;
            }
        }
        boolean flag;

        if (lastClassName != null && className.equals(lastClassName) && lastStartTime >= SystemClock.uptimeMillis() - 500) {
            flag = false;
        } else {
            flag = true;
        }

        // The time is recorded even when the launch is rejected, so the window slides. Taps at 0,
        // 400 and 800 ms on one target: the tap at 400 is blocked, and so is the tap at 800,
        // because 400 >= 800 - 500.
        lastClassName = className;
        lastStartTime = SystemClock.uptimeMillis();
        return flag;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Plain startActivity calls in the platform Activity go through this overload, so they are
        // filtered too.
        if (shouldStartActivity(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
