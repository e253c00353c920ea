/*
 * Shows a bottom-sheet dialog for picking a time of day and hands the chosen value to an
 * ObjectCallback. The constructor builds the whole view at once, hiding the date wheel so only the
 * hour, minute and second wheel is used. Callers then pass epoch-millisecond bounds and a start
 * value to setTimeRange, which keeps them and reduces each to hours, minutes and seconds for the
 * wheel. The Now button reuses the stored bounds, and Confirm passes the wheel's selectedTime to
 * the callback and closes. A configuration listener is registered in onStart and removed in
 * onStop.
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
import com.aldador.aldadorMap.AppSettings;
import com.aldador.aldadorMap.JNIOmClient;
import com.aldador.aldadorMap.LayoutIds;
import com.aldador.aldadorMap.StyleRes;
import com.aldador.aldadorMap.UiHelper;
import com.aldador.aldadorMap.ViewIds;
import com.aldador.aldadorMap.oFun;

import java.util.Calendar;

public class TimeSelectDialog extends Dialog {
    private ConfigChangeListener configListener;

    Context context;
    TextView confirmButton;
    TextView cancelButton;
    TextView nowButton;
    TextView titleView;
    WheelPickerDateLinearLayout dateWheel;
    WheelPickerTimeLinearLayout timeWheel;
    ObjectCallback callback;

    /**
     * Applied in initView, but side-dialog mode replaces it with START or END.
     */
    private int gravity = Gravity.BOTTOM;

    String title = StringRes.translate("选择时间");

    public TimeSelectDialog(Context context, ObjectCallback callback) {
        super(context, StyleRes.dialogTheme);
        this.context = context;
        this.callback = callback;
        initView();
    }

    void initView() {
        // Inflated with a null parent, so the sizing comes from the window attributes set just
        // below rather than from the layout's root parameters.
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dialogTimeSelect, null);
        Window dialogwindow = getWindow();
        if (dialogwindow != null) {
            WindowManager.LayoutParams lp = dialogwindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogwindow.setGravity(gravity);
        }
        setContentView(view);

        cancelButton = (TextView) view.findViewById(ViewIds.tvCancel);
        confirmButton = (TextView) view.findViewById(ViewIds.tvConfirm);
        titleView = (TextView) view.findViewById(ViewIds.tvTitle);
        nowButton = (TextView) view.findViewById(ViewIds.tvNow);

        UiHelper.setTextIfChanged(nowButton, StringRes.translate("现在"));
        UiHelper.setTextIfChanged(confirmButton, StringRes.translateWithArg("ok", "确定"));
        UiHelper.setTextIfChanged(cancelButton, StringRes.translate("取消"));

        titleView.setText(title);
        dateWheel = (WheelPickerDateLinearLayout) view.findViewById(ViewIds.wheelDate);
        timeWheel = (WheelPickerTimeLinearLayout) view.findViewById(ViewIds.wheelTime);

        UiHelper.setVisibilityIfChanged(dateWheel, View.GONE);//不需要选择日期
        timeWheel.initViews();

        setWheelLoop(true);

        bindClicks();

        // In side-dialog mode the full-width bottom placement is replaced: the window moves to the
        // start or end edge depending on AppSettings.sideDialogAtEnd, is inset 17 dp on x and
        // takes the side-dialog width.
        if (oFun.isSideDialogMode(context) && dialogwindow != null) {
            WindowManager.LayoutParams lp1 = dialogwindow.getAttributes();
            dialogwindow.setGravity(AppSettings.sideDialogAtEnd?(Gravity.END):(Gravity.START));
            lp1.x = oFun.dip2px(context, 17.0F);
            lp1.width = oFun.getSideDialogWidth(context);
            dialogwindow.setAttributes(lp1);
        }

        // 配置变化时调整窗口
        configListener = new ConfigChangeListener(this, dialogwindow);
    }

    private void bindClicks() {
        // 点击“现在”按钮，把时间换成现在
        nowButton.setOnClickListener(view -> {
            // The server time is multiplied by 1000 because splitTime reads its argument as
            // milliseconds, so the value is taken to be in seconds.
            currentTime = JNIOmClient.GetSrvTime() * 1000L;
            // Passing the stored bounds again keeps the wheel's range as it was and moves only the
            // current value to the server time.
            setTimeRange(minTime, maxTime, currentTime);
        });
        // 点击 取消
        cancelButton.setOnClickListener(view -> this.dismiss());
        // 点击 确定
        confirmButton.setOnClickListener(view -> {
            // This is whatever the wheel currently holds, and it is passed to the callback
            // unchanged.
            TimeEntity timeEntity = timeWheel.selectedTime;
            callback.onObject(timeEntity);
            this.dismiss();
        });

    }

    /**
     * Kept so the Now button can rebuild the range without the caller passing the bounds again.
     */
    Long minTime;
    Long maxTime;
    Long currentTime;

    /**
     * Any of the three may be null; a null value becomes a null TimeEntity, so that bound or start
     * value is left unset on the wheel.
     */
    public void setTimeRange(Long minTime, Long maxTime, Long currentTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.currentTime = currentTime;
        //设置滚动范围
        TimeEntity minDate = null;
        TimeEntity maxDate = null;
        TimeEntity currentDate = null;
        if (minTime != null) {
            Integer[] res = splitTime(minTime);
            // Only the hour, minute and second are kept, so the date is dropped. For example, a
            // value that falls at 14:30:05 in the device time zone becomes target(14, 30, 5).
            minDate = TimeEntity.target(res[3], res[4], res[5]);
        }
        if (maxTime != null) {
            Integer[] res = splitTime(maxTime);
            maxDate = TimeEntity.target(res[3], res[4], res[5]);

        }
        if (currentTime != null) {
            Integer[] res = splitTime(currentTime);
            currentDate = TimeEntity.target(res[3], res[4], res[5]);

        }
        // The wheel's selection is seeded only when it is still empty, and currentDate is also
        // passed to setRange on the next line.
        if (timeWheel.selectedTime == null) timeWheel.selectedTime = currentDate;
        timeWheel.setRange(minDate, maxDate, currentDate);

    }

    public void setWheelLoop(boolean loop) {
        // Despite the method's name, the flag is passed on as the visibility of the seconds
        // column.
        timeWheel.setSecondsVisible(loop);
    }

    // 返回：年、月、日、时、分、秒
    Integer[] splitTime(Long millis) {
        // Returns six null entries rather than throwing, although setTimeRange already skips null
        // values itself.
        if (millis == null) return new Integer[6];
        // Calendar.getInstance uses the default time zone and locale, so the same millis can split
        // into different hours on devices in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        Integer[] result = new Integer[6];
        result[0] = calendar.get(Calendar.YEAR);           // 年
        // Calendar.MONTH counts from zero, so January becomes 1 here.
        result[1] = calendar.get(Calendar.MONTH) + 1;      // 月（注意+1）
        result[2] = calendar.get(Calendar.DAY_OF_MONTH);   // 月中的第几天
        result[3] = calendar.get(Calendar.HOUR_OF_DAY);    // 小时（24小时制）
        result[4] = calendar.get(Calendar.MINUTE);         // 分钟
        result[5] = calendar.get(Calendar.SECOND);         // 秒

        return result;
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
        // Each onStart registration is paired with this call, so the context drops its reference
        // to the listener once the dialog is hidden.
        getContext().unregisterComponentCallbacks(configListener);
    }
}
