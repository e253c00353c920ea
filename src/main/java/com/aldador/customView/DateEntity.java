/*
 * Holds a year, a 1-based month and a day, and converts them to and from Calendar, whose months
 * count from 0.
 */
package com.aldador.customView;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A calendar date (month 1-12) as the date wheels pick it.
 */
public class DateEntity implements Serializable {
    private int year;
    private int month;
    private int day;

    public static DateEntity target(int year, int month, int day) {
        DateEntity entity = new DateEntity();
        entity.setYear(year);
        entity.setMonth(month);
        entity.setDay(day);
        return entity;
    }

    /**
     * Today's date, years ahead.
     */
    public static DateEntity yearOnFuture(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        // Adds one to MONTH because Calendar counts months from 0. Adding years to February 29
        // gives February 28 when the target year is not a leap year.
        return target(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Local midnight at the start of the date.
     */
    public long toTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result is at midnight; without it, the current hour
        // and minute would remain. The lenient Calendar rolls out-of-range days over, so month 2
        // day 30 lands in March.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
