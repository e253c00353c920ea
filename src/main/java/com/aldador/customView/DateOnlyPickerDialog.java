/*
 * Shows a bottom-anchored dialog that uses only the date wheels of the shared picker layout and
 * hands the picked DateEntity to an ObjectCallback. The constructor runs initView, which hides the
 * time wheels, wires the Now, Cancel and Confirm buttons and creates the configuration listener.
 * Callers then pass epoch-millisecond bounds and a selection to setRange, which splits each value
 * with toDateArray and forwards year, month and day to the date layout. Confirm reads the layout's
 * selectedDate, which its wheel listeners keep current, and then dismisses.
 */
package com.aldador.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorMap.JNIOmClient;
import com.aldador.aldadorMap.ResIds;
import com.aldador.aldadorMap.ResourceIds3;
import com.aldador.aldadorMap.UiHelper;
import com.aldador.aldadorMap.ViewIds;
import com.aldador.aldadorMap.oFun;

import java.util.Calendar;

public class DateOnlyPickerDialog extends Dialog {
    private DateOnlyConfigListener configListener;
    TextView cancelButton;
    TextView confirmButton;
    TextView titleView;
    Long minTime;
    Long maxTime;
    /**
     * Epoch milliseconds, like minTime and maxTime; null means no bound or no selection, and the
     * Now button passes the stored bounds back unchanged.
     */
    Long selectedTime;
    private int gravity=Gravity.BOTTOM;
    WheelPickerDateLinearLayout dateLayout;
    WheelPickerTimeLinearLayout timeLayout;
    /**
     * Field initializers run before the constructor body, so the title already has its text when
     * initView writes it into titleView.
     */
    String title=StringRes.translate("选择时间");
    TextView nowButton;
    Context context;
    ObjectCallback callback;

    private void setListeners() {
        nowButton.setOnClickListener(v -> {
            // Scaled by 1000 into the milliseconds setRange expects; only the selection moves, and
            // the earlier bounds stay in force.
            selectedTime = JNIOmClient.GetSrvTime() * 1000L;
            setRange(minTime, maxTime, selectedTime);
        });
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            // This is the layout's own selectedDate object, not a copy, so it holds whatever the
            // wheel listeners last wrote.
            DateEntity date = dateLayout.selectedDate;

            callback.onObject(date);
            dismiss();
        });

    }

    void initView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds3.pickerDialogLayout, null);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            win.setGravity(gravity);
        }
        setContentView(view);
        cancelButton = view.findViewById(ViewIds.textCancel);
        confirmButton = view.findViewById(ViewIds.textConfirm);
        titleView = view.findViewById(ViewIds.textTitle);
        nowButton = view.findViewById(ViewIds.textNow);
        UiHelper.setTextIfChanged(nowButton, StringRes.translate("现在"));
        UiHelper.setTextIfChanged(confirmButton,StringRes.translateWithArg("ok","确定"));
        UiHelper.setTextIfChanged(cancelButton,StringRes.translate("取消"));
        UiHelper.setTextIfChanged(titleView, title);

        dateLayout = view.findViewById(ViewIds.datePickerLayout);
        timeLayout = view.findViewById(ViewIds.timePickerLayout);

        // Only dates are picked here, so the time wheels are removed from layout and their
        // initViews is never called.
        UiHelper.setVisibilityIfChanged(timeLayout, View.GONE);
        // Must run before setRange, because the layout's XML constructor does not call it and
        // setRange uses the wheels it looks up.
        dateLayout.initViews();

        setListeners();
        if (oFun.isLandscape(context)) {
            if (win != null) {
                oFun.adjustDialogWindow(context, win);
            }
        }

        // Built last, once the window and views exist; it is registered in onStart.
        configListener = new DateOnlyConfigListener(this, win);
    }
    public DateOnlyPickerDialog(Context context,ObjectCallback callback) {
        super(context, ResIds.pickerDialogTheme);
        this.context=context;
        this.callback=callback;
        initView();
    }public void setRange(Long minT, Long maxT, Long selectedT) {
        minTime = minT;
        maxTime = maxT;
        selectedTime = selectedT;
        DateEntity min = null;

        if (minTime != null) {
            Integer ints[] = toDateArray(minTime);
            min = DateEntity.target(ints[0], ints[1], ints[2]);
        }
        DateEntity max = null;
        if (maxTime != null) {
            Integer ints[] = toDateArray(maxTime);
            max = DateEntity.target(ints[0], ints[1], ints[2]);
        }
        DateEntity selected = null;
        if (selectedTime != null) {
            Integer ints[] = toDateArray(selectedTime);
            selected = DateEntity.target(ints[0], ints[1], ints[2]);
        }
        if(dateLayout.selectedDate==null)
            dateLayout.selectedDate=selected;
        dateLayout.setRange(min, max, selected);
    }
    /**
     * Splits epoch milliseconds into year, 1-based month, day, hour, minute and second in the
     * default time zone. For example, January has Calendar.MONTH 0 and is stored as 1. A null
     * input returns six nulls, which callers avoid by checking first.
     */
    Integer[] toDateArray(Long timeMillis) {
        Integer[] dateTime = new Integer[6];
        if (timeMillis == null) return dateTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        dateTime[0] = calendar.get(Calendar.YEAR);
        dateTime[1] = calendar.get(Calendar.MONTH) + 1;
        dateTime[2] = calendar.get(Calendar.DAY_OF_MONTH);
        dateTime[3] = calendar.get(Calendar.HOUR_OF_DAY);
        dateTime[4] = calendar.get(Calendar.MINUTE);
        dateTime[5] = calendar.get(Calendar.SECOND);
        return dateTime;
    }

    // The listener is registered only while the dialog shows.
    @Override
    protected void onStart() {
        super.onStart();
        getContext().registerComponentCallbacks(configListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContext().unregisterComponentCallbacks(configListener);
    }
}
