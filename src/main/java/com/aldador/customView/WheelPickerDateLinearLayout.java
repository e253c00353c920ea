/*
 * Implements a year, month and day wheel picker that keeps its choice inside an inclusive date
 * range. setRange stores the bounds and the starting selection, then the chain updateYearWheel,
 * updateMonthWheel, updateDayWheel rebuilds each wheel's numbers from the bounds and clamps the
 * selected value into them. Each wheel listener updates its own field, reruns the chain below it
 * and copies all three values into selectedDate, which the owning dialog reads on confirm.
 * initViews must run after inflation and before setRange.
 */
package com.aldador.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorMap.JNIOCommon;
import com.aldador.aldadorMap.ViewIds;
import com.aldador.aldadorMap.ResourceIds3;
import com.aldador.wheelview.Wheel3DView;

public class WheelPickerDateLinearLayout extends LinearLayout {
    Wheel3DView yearWheel;
    Wheel3DView monthWheel;
    Wheel3DView dayWheel;
    TextView yearLabel;
    TextView monthLabel;
    TextView dayLabel;

    /**
     * Inclusive bounds; setRange always fills them, and every update method reads them.
     */
    DateEntity minDate;
    DateEntity maxDate;
    DateEntity selectedDate;
    /**
     * Working values of the selection; null means the update methods start at the low end of the
     * current range.
     */
    Integer selectedYear;
    Integer selectedMonth;
    Integer selectedDay;

    public WheelPickerDateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, ResourceIds3.wheelPickerDateLayout,this);
    }
    /**
     * The programmatic constructor initializes itself, unlike the XML one, whose owner must call
     * initViews.
     */
    public WheelPickerDateLinearLayout(Context context) {
        super(context);
        View.inflate(context, ResourceIds3.wheelPickerDateLayout,this);
        initViews();
    }

    private int getDaysInMonth(int year, int month) {
        // A month outside 1..12 returns 30 instead of indexing past the table.
        if (month < 1 || month > 12) return 30;
        int[] daysInMonths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int dayOfMonth = daysInMonths[month - 1];
        // 2024 gives 29 days for February, 1900 gives 28 and 2000 gives 29, following the rule in
        // isLeapYear.
        if (month == 2 && isLeapYear(year)) {
            dayOfMonth = 29;
        }
        return dayOfMonth;
    }

    private void updateYearWheel() {
        int startYear = Math.min(minDate.getYear(), maxDate.getYear());
        int endYear = Math.max(minDate.getYear(), maxDate.getYear());

        if (selectedYear == null) {
            selectedYear = startYear;
        } else {
            // A selection outside the range is pulled to the nearer end: with years 2020 to 2025,
            // 2030 becomes 2025 and 2010 becomes 2020.
            selectedYear = Math.max(selectedYear, startYear);
            selectedYear = Math.min(selectedYear, endYear);
        }

        yearWheel.setNumberRange(startYear, endYear, 1);
        yearWheel.setDefaultValue(String.valueOf(selectedYear));

        updateMonthWheel(selectedYear);
    }

    private void updateMonthWheel(int year) {
        int startMonth, endMonth;

        // If min is 2023-10-05 and max is 2025-03-20, then 2023 offers months 10 to 12, 2024
        // offers 1 to 12, and 2025 offers 1 to 3.
        if (minDate.getYear() == maxDate.getYear()) {
            startMonth = Math.min(minDate.getMonth(), maxDate.getMonth());
            endMonth = Math.max(minDate.getMonth(), maxDate.getMonth());
        } else {
            if (year == minDate.getYear()) {
                startMonth = minDate.getMonth();
                endMonth = 12;
            } else if (year == maxDate.getYear()) {
                startMonth = 1;
                endMonth = maxDate.getMonth();
            } else {
                startMonth = 1;
                endMonth = 12;
            }
        }

        if (selectedMonth == null) {
            selectedMonth = startMonth;
        } else {
            selectedMonth = Math.max(selectedMonth, startMonth);
            selectedMonth = Math.min(selectedMonth, endMonth);
        }

        monthWheel.setNumberRange(startMonth, endMonth, 1);
        monthWheel.setDefaultValue(String.valueOf(selectedMonth));

        updateDayWheel(year, selectedMonth);
    }

    private void updateDayWheel(int year, int month) {
        int startDay, endDay;

        // With the same bounds, March 2025 offers days 1 to 20, October 2023 offers days 5 to 31,
        // and a single-month range uses both ends.
        if (year == minDate.getYear() && month == minDate.getMonth() && year == maxDate.getYear() && month == maxDate.getMonth()) {
            startDay = minDate.getDay();
            endDay = maxDate.getDay();
        } else if (year == minDate.getYear() && month == minDate.getMonth()) {
            startDay = minDate.getDay();
            endDay = getDaysInMonth(year, month);
        } else if (year == maxDate.getYear() && month == maxDate.getMonth()) {
            startDay = 1;
            endDay = maxDate.getDay();
        } else {
            startDay = 1;
            endDay = getDaysInMonth(year, month);
        }

        if (selectedDay == null) {
            selectedDay = startDay;
        } else {
            // Clamping keeps the day valid across month changes; for example, day 31 moved to
            // February 2023 becomes 28.
            selectedDay = Math.max(selectedDay, startDay);
            selectedDay = Math.min(selectedDay, endDay);
        }

        dayWheel.setNumberRange(startDay, endDay, 1);
        dayWheel.setDefaultValue(String.valueOf(selectedDay));
    }

    /**
     * Every listener copies all three fields into selectedDate, the object the dialogs read on
     * confirm. In the year and month listeners, the copy happens after
     * updateMonthWheel/updateDayWheel clamp the remaining fields.
     */
    private void setWheelListeners() {
        yearWheel.setOnWheelChangedListener((wheel, oldIndex, newIndex) -> {
            // The item text parses because setNumberRange fills the wheels with plain integers.
            selectedYear = Integer.parseInt(wheel.getItemText(newIndex).toString());
            // Rebuilds the months, and through them the days, for the new year, so those fields
            // are clamped before the copy below.
            updateMonthWheel(selectedYear);
            selectedDate.setYear(selectedYear);
            selectedDate.setMonth(selectedMonth);
            selectedDate.setDay(selectedDay);
        });

        monthWheel.setOnWheelChangedListener((wheel, oldIndex, newIndex) -> {
            CharSequence i = wheel.getItemText(newIndex);
            selectedMonth = Integer.parseInt(i.toString());
            updateDayWheel(selectedYear, Integer.parseInt(i.toString()));
            selectedDate.setYear(selectedYear);
            selectedDate.setMonth(selectedMonth);
            selectedDate.setDay(selectedDay);
        });

        dayWheel.setOnWheelChangedListener((wheel, oldIndex, newIndex) -> {
            selectedDay = Integer.parseInt(wheel.getItemText(newIndex).toString());
            selectedDate.setYear(selectedYear);
            selectedDate.setMonth(selectedMonth);
            selectedDate.setDay(selectedDay);
        });
    }

    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    void initViews() {
        yearWheel = findViewById(ViewIds.wheelYear);
        monthWheel = findViewById(ViewIds.wheelMonth);
        dayWheel = findViewById(ViewIds.wheelDay);
        yearLabel = findViewById(ViewIds.textYearLabel);
        dayLabel=findViewById(ViewIds.textDayLabel);
        monthLabel=findViewById(ViewIds.textMonthLabel);


        setWheelListeners();

        // A placeholder, so that a wheel change before setRange has an object to write into.
        selectedDate=new DateEntity();


            // Value 3 from GetGIntL hides the labels with INVISIBLE, which keeps the space they
            // take in the row.
            if(JNIOCommon.GetGIntL()==3){
                yearLabel.setVisibility(View.INVISIBLE);
                dayLabel.setVisibility(View.INVISIBLE);
                monthLabel.setVisibility(View.INVISIBLE);
            }


    }

    public WheelPickerDateLinearLayout setRange(DateEntity min, DateEntity max, DateEntity selected) {
        // Missing bounds default to 1970-01-01 and to DateEntity.yearOnFuture(80).
        if (min == null) {
            min = DateEntity.target(1970, 1, 1);
        }
        if (max == null) {
            max = DateEntity.yearOnFuture(80);
        }
        // A max earlier than min is replaced by the same future default rather than swapped.
        if (max.toTimeInMillis() < min.toTimeInMillis()) {
            max = DateEntity.yearOnFuture(80);
        }
        minDate = min;
        maxDate = max;
        if (selected != null) {
            selectedYear = selected.getYear();
            selectedMonth = selected.getMonth();
            selectedDay = selected.getDay();
        } else {
            selectedYear = null;
            selectedMonth = null;
            selectedDay = null;
        }
        // A non-null selection becomes selectedDate itself, so later wheel changes are written into
        // it.
        selectedDate = selected != null ? selected : new DateEntity();
        // The chain may clamp the selected fields, so they are copied into selectedDate only after
        // it has run.
        updateYearWheel();
        selectedDate.setYear(selectedYear);
        selectedDate.setMonth(selectedMonth);
        selectedDate.setDay(selectedDay);
        return this;
    }
}
