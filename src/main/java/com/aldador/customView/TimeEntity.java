/*
 * Holds an hour, a minute and a second, and turns them into a moment on the current day.
 */
package com.aldador.customView;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A time of day (hour 0-23) as the time wheels pick it.
 */
public class TimeEntity implements Serializable {
    private int hour;
    private int minute;
    private int second;

    public static TimeEntity target(int hour, int minute, int second) {
        TimeEntity entity = new TimeEntity();
        entity.setHour(hour);
        entity.setMinute(minute);
        entity.setSecond(second);
        return entity;
    }

    /**
     * This time of day today, in local time.
     */
    public long toTimeInMillis() {
        // getInstance supplies today's date and the current time. The three fields and the
        // milliseconds then overwrite the time, giving for example exactly 14:05:00 today.
        // Out-of-range values roll over leniently, so minute 60 becomes the next hour.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
