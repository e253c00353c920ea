/*
 * Implements an hour, minute and second wheel picker whose chosen values are kept in a TimeEntity.
 * setRange stores the bounds, picks the starting time, which is the minimum when none is given,
 * and runs updateHourWheel, updateMinuteWheel, updateSecondWheel to fill each wheel and show the
 * current value. Each wheel listener updates one field and writes all three into selectedTime, the
 * object the date-time dialog reads on confirm. initViews must run after inflation and before
 * setRange or setSecondsVisible.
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

public class WheelPickerTimeLinearLayout extends LinearLayout {

      Wheel3DView hourWheel;
      Wheel3DView minuteWheel;
      Wheel3DView secondWheel;
      TextView hourLabel,minuteLabel,secondLabel;
      TimeEntity minTime;
      TimeEntity maxTime;
      TimeEntity defaultTime;
      TimeEntity selectedTime;

      Integer selectedHour;
      Integer selectedMinute;
      Integer selectedSecond;
      /**
       * All steps are 1, so every hour, minute and second is offered.
       */
      int hourStep = 1;
      int minuteStep = 1;
      int secondStep = 1;

    private void setWheelListeners() {
        // 设置事件监听器
        hourWheel.setOnWheelChangedListener((wheel, oldIndex, newIndex) -> {
            selectedHour = Integer.parseInt(wheel.getItemText(newIndex).toString());
            // All three fields are rewritten, so selectedTime matches the wheels even when it
            // began as a fresh placeholder.
            selectedTime.setHour(selectedHour);
            selectedTime.setMinute(selectedMinute);
            selectedTime.setSecond(selectedSecond);
        });

        minuteWheel.setOnWheelChangedListener((wheel, oldIndex, newIndex) -> {
            selectedMinute = Integer.parseInt(wheel.getItemText(newIndex).toString());
            selectedTime.setHour(selectedHour);
            selectedTime.setMinute(selectedMinute);
            selectedTime.setSecond(selectedSecond);
        });

        secondWheel.setOnWheelChangedListener((wheel, oldIndex, newIndex) -> {
            selectedSecond = Integer.parseInt(wheel.getItemText(newIndex).toString());
            selectedTime.setHour(selectedHour);
            selectedTime.setMinute(selectedMinute);
            selectedTime.setSecond(selectedSecond);
        });
    }

    private void updateHourWheel() {
        // The hour wheel always spans 0 to 23, and minutes and seconds always span 0 to 59,
        // whatever bounds setRange stored.
        hourWheel.setNumberRange(0, 23, hourStep);
        hourWheel.setDefaultValue(String.valueOf(selectedHour));
        updateMinuteWheel(selectedHour);
    }

    private void updateMinuteWheel(int selectedHour) {
        minuteWheel.setNumberRange(0, 59, minuteStep);
        minuteWheel.setDefaultValue(String.valueOf(selectedMinute));

            updateSecondWheel();

    }

    private void updateSecondWheel() {
        if (selectedSecond == null) {
            // A missing second falls back to 0 before it is shown.
            selectedSecond = 0;
        }
        secondWheel.setNumberRange(0, 59, secondStep);
        secondWheel.setDefaultValue(String.valueOf(selectedSecond));
    }
    void initViews(){

        hourWheel = findViewById(ViewIds.wheelHour);
        minuteWheel = findViewById(ViewIds.wheelMinute);
        secondWheel = findViewById(ViewIds.wheelSecond);
        hourLabel = findViewById(ViewIds.textHourLabel);
        minuteLabel=findViewById(ViewIds.textMinuteLabel);
        secondLabel = findViewById(ViewIds.textSecondLabel);


        setWheelListeners();
        // A placeholder, so that wheel changes before setRange have an object to write into.
        selectedTime=new TimeEntity();
        if(JNIOCommon.GetGIntL()==3) {
            hourLabel.setVisibility(View.INVISIBLE);
            minuteLabel.setVisibility(View.INVISIBLE);
            secondLabel.setVisibility(View.INVISIBLE);
        }



    }
    public WheelPickerTimeLinearLayout setRange(TimeEntity min, TimeEntity max, TimeEntity selected) {
        if (min == null) {
            min = TimeEntity.target(0, 0, 0);
        }
        if (max == null) {
            max = TimeEntity.target(23, 59, 59);
        }
        if (max.toTimeInMillis() < min.toTimeInMillis()) {
            max = TimeEntity.target(23, 59, 59);
        }
        minTime = min;
        maxTime = max;
        // With no selection the picker starts at min; for example, a min of 09:00:00 shows 9, 0
        // and 0. The chosen entity itself becomes selectedTime, so later wheel changes are written
        // into it.
        defaultTime = (selected == null) ? min : selected;
        selectedHour = defaultTime.getHour();
        selectedMinute = defaultTime.getMinute();
        selectedSecond = defaultTime.getSecond();
        selectedTime = defaultTime;

        updateHourWheel();
        return this;
    }

    public void setSecondsVisible(boolean visible) {
        secondWheel.setVisibility(visible ? View.VISIBLE : View.GONE );
        // When GetGIntL returns 3 the seconds label is GONE even while the wheel shows, whereas
        // initViews only makes it INVISIBLE.
        secondLabel.setVisibility(JNIOCommon.GetGIntL()==3?View.GONE: visible ? View.VISIBLE : View.GONE );
    }

    public WheelPickerTimeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, ResourceIds3.wheelPickerTimeLayout, this);
    }
    public WheelPickerTimeLinearLayout(Context context) {
        super(context);
        View.inflate(context, ResourceIds3.wheelPickerTimeLayout, this);
        // Only this constructor sets the context field.
        this.context=context;
        initViews();
    }

    Context context;
}
