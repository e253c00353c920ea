/*
 * Shows a dialog with date wheels and hour, minute and second wheels, and reports the combined
 * choice as epoch seconds. Each constructor stores the title and one callback, then runs initView,
 * which initializes both wheel layouts, shows the seconds wheel, wires the buttons and, in
 * landscape, docks the window to one side. setRange splits the millisecond bounds and selection
 * into date parts for the date layout and time parts for the time layout. On confirm the picked
 * date and the time-of-day offset are added together, truncated to seconds and sent to whichever
 * callback was supplied.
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

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LongCallback;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorMap.AppSettings;
import com.aldador.aldadorMap.AppUtils;
import com.aldador.aldadorMap.JNIOmClient;
import com.aldador.aldadorMap.ResIds;
import com.aldador.aldadorMap.ResourceIds3;
import com.aldador.aldadorMap.UiHelper;
import com.aldador.aldadorMap.ViewIds;
import com.aldador.aldadorMap.oFun;

import java.util.Calendar;

public class DateTimePickerDialog extends Dialog {
    private DateTimeConfigListener configListener;
    TextView cancelButton;
    TextView confirmButton;
    TextView titleView;
    Long minTime;
    Long maxTime;
    Long selectedTime;
    private int gravity=Gravity.BOTTOM;
    WheelPickerDateLinearLayout dateLayout;
    WheelPickerTimeLinearLayout timeLayout;
    String title;
    TextView nowButton;
    Context context;
    /**
     * Each constructor sets only one of these two fields; confirm calls longCallback whenever it
     * is non-null and callback otherwise.
     */
    LongCallback callback;
    IntCallback longCallback;

    private void setListeners() {
        nowButton.setOnClickListener(v -> {
            // Scaled by 1000 into milliseconds; the stored bounds are passed back so that only the
            // selection jumps to now.
            selectedTime = JNIOmClient.GetSrvTime() * 1000L;
            setRange(minTime, maxTime, selectedTime);
        });
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> {
            DateEntity date = dateLayout.selectedDate;
            TimeEntity time = timeLayout.selectedTime;
            // 创建一个 Calendar 对象
            Calendar calendar = Calendar.getInstance();
            // These steps give today's local midnight; subtracting it from the time entity's
            // millis leaves how far into the day the picked time lies.
            calendar.set(Calendar.HOUR_OF_DAY, 0);  // 设置小时为 0
            calendar.set(Calendar.MINUTE, 0);       // 设置分钟为 0
            calendar.set(Calendar.SECOND, 0);       // 设置秒为 0
            calendar.set(Calendar.MILLISECOND, 0);  // 设置毫秒为 0
            long d=calendar.getTimeInMillis();
            // 合并所选日期与当天内的时间偏移
            long millis=date.toTimeInMillis()+(time.toTimeInMillis()-d);
            // Integer division truncates, so 1,700,000,000,999 ms becomes 1,700,000,000 s.
            long seconds=millis/1000;
            // The IntCallback receives the same seconds narrowed to int by the cast.
            if(longCallback==null)
                callback.onLong(seconds);
            else
                longCallback.onInt((int) (seconds));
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
        // title is assigned in the constructor before initView runs, so the view shows the
        // caller's text, which may be null.
        UiHelper.setTextIfChanged(titleView, title);

        dateLayout = view.findViewById(ViewIds.datePickerLayout);
        timeLayout = view.findViewById(ViewIds.timePickerLayout);

        dateLayout.initViews();
        // Both layouts need an explicit initViews, because their XML constructors do not call it.
        timeLayout.initViews();
        // Shows the seconds wheel; its label stays hidden when the layout's GetGIntL check equals
        // 3.
        setTimeVisible(true);

        setListeners();
        // In landscape the dialog is docked to the end or start edge, as chosen by
        // AppSettings.sideDialogAtEnd, which replaces the bottom gravity set above. The 17 dp
        // offset and the custom width are applied only when mainActivity is non-null.
        // setAttributes pushes the changed params to the window.
        if (oFun.isLandscape(getContext()) && win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            win.setGravity(AppSettings.sideDialogAtEnd ? Gravity.END : Gravity.START);
            if (AppUtils.mainActivity != null) {
                lp.x = oFun.dipToPx(getContext(), 17.0F);
                lp.width = oFun.getDialogWidth(context);
            }
            win.setAttributes(lp);
        }

        configListener = new DateTimeConfigListener(this, win);
    }
    /**
     * Unlike the date-only dialog, each value also yields hour, minute and second for the time
     * layout. For example, a local minimum of 2024-03-05 14:20:00 becomes date 2024-3-5 and time
     * 14:20:00.
     */
    public void setRange(Long minT, Long maxT, Long selectedT) {
        minTime = minT;
        maxTime = maxT;
        selectedTime = selectedT;
        DateEntity min = null;
        TimeEntity minTime2 = null;
        if (minTime != null) {
            Integer ints[] = toDateArray(minTime);
            min = DateEntity.target(ints[0], ints[1], ints[2]);
            minTime2=TimeEntity.target(ints[3], ints[4], ints[5]);
        }
        DateEntity max = null;
        TimeEntity maxTime2 = null;
        if (maxTime != null) {
            Integer ints[] = toDateArray(maxTime);
            max = DateEntity.target(ints[0], ints[1], ints[2]);
            maxTime2=TimeEntity.target(ints[3], ints[4], ints[5]);
        }
        DateEntity selected = null;
        TimeEntity selected2 = null;
        if (selectedTime != null) {
            Integer ints[] = toDateArray(selectedTime);
            selected = DateEntity.target(ints[0], ints[1], ints[2]);
            selected2=TimeEntity.target(ints[3], ints[4], ints[5]);
        }
        // If either layout has no selection object yet, both receive the new date and time
        // entities together.
        if(dateLayout.selectedDate==null|| timeLayout.selectedTime==null) {
            dateLayout.selectedDate = selected;
            timeLayout.selectedTime=selected2;
        }
        dateLayout.setRange(min, max, selected);
        timeLayout.setRange(minTime2, maxTime2, selected2);
    }
    public void setTimeVisible(boolean visible) {
        timeLayout.setSecondsVisible(visible);
    }
    public DateTimePickerDialog(Context context, String title, LongCallback callback) {
        super(context, ResIds.pickerDialogTheme);
        StringRes.translate("选择时间");
        this.context=context;
        this.callback=callback;
        this.title=title;
        initView();
    }
    public DateTimePickerDialog(Context context, String title, IntCallback longCallback) {
        super(context, ResIds.pickerDialogTheme);
        StringRes.translate("选择时间");
        this.context=context;
        this.longCallback=longCallback;
        this.title=title;
        initView();
    }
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
