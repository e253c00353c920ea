/*
 * Subclass of TimeSelectDialog that adds initTime, which passes its three bounds unchanged to
 * setTimeRange.
 */
package com.aldador.customView;

import android.content.Context;

import com.aldador.aldadorLib.ObjectCallback;

/**
 * TimeSelectDialog under the name the settings screens use.
 */
public class TimePickDialog extends TimeSelectDialog {
    public TimePickDialog(Context context, ObjectCallback callback) {
        super(context, callback);
    }

    /**
     * The arguments keep setTimeRange's order: minimum, then maximum, then current.
     */
    public void initTime(Long minTime, Long maxTime, Long currentTime) {
        setTimeRange(minTime, maxTime, currentTime);
    }
}
