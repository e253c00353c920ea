/*
 * Edits the sun playback settings. It loads a VcOm3dSunShowSet from JNIOMapSrv, fills the widgets
 * from it, and lets the user choose a start and end time, an interval speed, looping and an
 * optional fixed time of day. The confirm button validates the choices, writes them back into the
 * same object, saves it with SetOm3dSunShowSet and starts the show through JNIOm3d. The startTime
 * and endTime fields hold an inclusive range, while the stored object keeps an exclusive end.
 * updateState enables the fixed-time controls only when the speed is at least 86400 seconds, which
 * is one day.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.customView.TimeEntity;
import com.aldador.customView.TimePickDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

public class SunPlaySetActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    TopBarViews titleBar;
    TextView startTimeLabel;
    TextView endTimeLabel;
    TextView intervalLabel;
    TextView fixedTimeLabel;
    Button startTimeButton;
    Button endTimeButton;
    Button todayButton;
    Button thisYearButton;
    ImageView intervalPicker;
    Button fixedTimeButton;
    EditText speedEdit;

    CheckBox loopCheck;
    CheckBox fixedTimeCheck;

    VcOm3dSunShowSet sunShowSet;
    /**
     * Preset speeds in seconds, running from 1 second to 5184000 seconds (60 days). The index
     * order is shared with speedLabels and selectedIndex.
     */
    int[] speedValues = new int[]{1, 60, 3600, 7200, 14400, 86400, 172800, 432000, 1296000, 2592000, 5184000};
    /**
     * Labels parallel to speedValues, so the same index picks the value and its text.
     */
    final String[] speedLabels = oFun.toLabels(speedValues);

    /**
     * Stays -1 when the loaded speed matches no preset. It is also passed as the preselected item
     * of the single-choice dialog.
     */
    int selectedIndex = -1;
    /**
     * endTime is the last included second, one less than sunShowSet.tmEnd.
     */
    long startTime = 0;
    long endTime = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySunPlaySet);
        titleBar = new TopBarViews(this);
        startTimeLabel = (TextView) findViewById(ViewIds.startTimeLabel);
        endTimeLabel = (TextView) findViewById(ViewIds.endTimeLabel);
        intervalLabel = (TextView) findViewById(ViewIds.intervalLabel);
        fixedTimeLabel = (TextView) findViewById(ViewIds.fixedTimeLabel);
        startTimeButton = (Button) findViewById(ViewIds.startTimeButton);
        endTimeButton = (Button) findViewById(ViewIds.endTimeButton);
        todayButton = (Button) findViewById(ViewIds.todayButton);
        thisYearButton = (Button) findViewById(ViewIds.thisYearButton);
        speedEdit = (EditText) findViewById(ViewIds.speedEdit);
        intervalPicker = (ImageView) findViewById(ViewIds.intervalPicker);
        fixedTimeButton = (Button) findViewById(ViewIds.fixedTimeButton);
        loopCheck = (CheckBox) findViewById(ViewIds.loopCheck);
        fixedTimeCheck = (CheckBox) findViewById(ViewIds.fixedTimeCheck);

        initLabels();
        titleBar.setClickListeners(this, true);

        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        thisYearButton.setOnClickListener(this);
        intervalPicker.setOnClickListener(this);
        fixedTimeButton.setOnClickListener(this);

        sunShowSet = JNIOMapSrv.GetOm3dSunShowSet(false);
        loopCheck.setChecked(sunShowSet.bLoop);

        // nSecondLockInDay: 0 means no fixed time, otherwise second of day plus one
        fixedTimeCheck.setChecked(sunShowSet.nSecondLockInDay > 0);
        if (sunShowSet.nSecondLockInDay == 0) {
            UiHelper.setTextIfChanged(fixedTimeButton, "12:00:00");
        } else {
            // Decodes the stored value by subtracting one. For example, 43201 gives day begin plus
            // 43200 seconds, shown as 12:00:00.
            int tmNow = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime()) + (sunShowSet.nSecondLockInDay - 1);
            UiHelper.setTextIfChanged(fixedTimeButton, MapUtils.formatDateTime(tmNow, "hh:mi:ss"));
        }
        fixedTimeCheck.setOnCheckedChangeListener(this);

        // Finds the preset whose value equals the stored speed, so the edit field can show that
        // preset's label.
        for (int i = 0; i < speedValues.length; i++) {
            if (sunShowSet.iPlaySpeed == speedValues[i]) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex >= 0){
            UiHelper.setTextIfChanged(speedEdit, speedLabels[selectedIndex]);
        } else {
            // A speed that is not a preset is shown as raw seconds. From 60 seconds up, a
            // formatted elapsed time is added in brackets.
            String labelText = LangUtil.fillPlaceholders(LangUtil.translateWithArg("s", "%1秒"), sunShowSet.iPlaySpeed);
            if (sunShowSet.iPlaySpeed >= 60){
                labelText = LangUtil.format("%s(%s)", labelText, JNIOCommon.FmtElapseTmAll(sunShowSet.iPlaySpeed));
            }
            UiHelper.setTextIfChanged(speedEdit, labelText);
        }
        // Runs once before the watcher is attached so the initial enabled state matches the loaded
        // speed; afterwards every text edit runs it again.
        updateState();
        speedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState();
            }
        });
        startTime = sunShowSet.tmStart;
        endTime = sunShowSet.tmEnd - 1;
        updateTimeTexts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void initLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("太阳播放设置"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(startTimeLabel, LangUtil.translate("起始时间"));
        UiHelper.setTextIfChanged(endTimeLabel, LangUtil.translate("终止时间"));
        UiHelper.setTextIfChanged(intervalLabel, LangUtil.translate("间隔秒数"));
        UiHelper.setTextIfChanged(fixedTimeLabel, LangUtil.translate("固定时间点"));
        UiHelper.setTextIfChanged(todayButton, LangUtil.translate("今天"));
        UiHelper.setTextIfChanged(thisYearButton, LangUtil.translate("今年"));
        UiHelper.setTextIfChanged(loopCheck, LangUtil.translate("循环播放"));
        UiHelper.setTextIfChanged(fixedTimeCheck, LangUtil.format("%s(%s)", LangUtil.translate("启用固定时间点"), LangUtil.translate("间隔秒数大于1天时生效")));
        UiHelper.setHintIfChanged(speedEdit, LangUtil.translate("请输入"));
    }

    void updateState() {
        // atoi reads the leading number of the field text, so the enable test is based on the
        // typed or selected seconds value.
        int speed = JNIOCommon.atoi(UiHelper.getEditTextText(speedEdit));
        boolean enable = speed >= 86400;
        boolean isFixed = fixedTimeCheck.isChecked();

        fixedTimeCheck.setEnabled(enable);
        int disableColor = Color.GRAY;
        int enableColor = oFun.isDarkTheme(this) ? 0xffb0b0b0 : Color.BLACK;
        fixedTimeCheck.setTextColor(enable ? enableColor : disableColor);
        // The time button is enabled only when the speed allows a fixed time and the box is
        // checked. For a speed of 3600 the whole group is greyed.
        fixedTimeButton.setEnabled(enable && isFixed);
        fixedTimeLabel.setTextColor(enable && isFixed ? enableColor : disableColor);
    }

    void updateTimeTexts() {
        UiHelper.setTextIfChanged(startTimeButton, MapUtils.formatDateTime(startTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(endTimeButton, MapUtils.formatDateTime(endTime, "yyyy-mm-dd hh:mi:ss"));
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.leftButton) {
            // The left button closes the activity without saving anything.
            finish();
        } else if (view == titleBar.rightButton) {
            // The values are copied into sunShowSet before validation. Each early return below
            // skips SetOm3dSunShowSet, so the service is not updated.
            sunShowSet.bLoop = loopCheck.isChecked();
            sunShowSet.tmStart = startTime;
            sunShowSet.tmEnd = endTime + 1;
            // Because tmEnd is endTime plus one, equal start and end pick times still pass with a
            // span of one second.
            if (sunShowSet.tmStart >= sunShowSet.tmEnd) {
                oFun.showMessage(this, null, LangUtil.translate("起始时间不能大于终止时间"));
                return;
            }
            long spanTm = sunShowSet.tmEnd - sunShowSet.tmStart;

            sunShowSet.iPlaySpeed = JNIOCommon.atoi(speedEdit.getText().toString());
            if (sunShowSet.iPlaySpeed < 1) {
                oFun.showMessage(this, null, LangUtil.translate("间隔秒数必须大于0"));
                return;
            }

            // The 2L keeps the multiplication in long. With the today range (span 86400), a speed
            // of 3600 needs 7200 and passes, while a speed of 86400 needs 172800 and is rejected.
            if ((spanTm) < (sunShowSet.iPlaySpeed * 2L)) {
                oFun.showMessage(this, null, LangUtil.translate("起止间隔必须是间隔秒数的2倍以上才能播放"));
                return;
            }

            // The fixed time applies only for speeds of one day or more; otherwise
            // nSecondLockInDay is saved as 0.
            boolean isFixEnable = sunShowSet.iPlaySpeed >= 86400;
            boolean isFixed = fixedTimeCheck.isChecked();
            int startPos = 0;
            if (isFixEnable && isFixed) {
                // Parses the hh:mi:ss button text back into the plus-one encoding. For example,
                // "12:00:00" gives 43200 + 1 = 43201.
                String[] clock = UiHelper.getButtonText(fixedTimeButton).split(":");
                int hour = Integer.parseInt(clock[0]);
                int minute = Integer.parseInt(clock[1]);
                int second = Integer.parseInt(clock[2]);
                startPos = hour * 3600 + minute * 60 + second + 1;
            }
            sunShowSet.nSecondLockInDay = startPos;
            JNIOMapSrv.SetOm3dSunShowSet(sunShowSet);
            // The sun time is set to the start before SetSunShow receives the full settings.
            JNIOm3d.SetSunTime(sunShowSet.tmStart);
            // The app-wide wake lock flag is passed through as the first SetSunShow argument.
            boolean isLockScreen = AppSettings.wakeLockFlag;
            JNIOm3d.SetSunShow(isLockScreen,
                    sunShowSet.tmStart,
                    sunShowSet.tmEnd,
                    sunShowSet.iPlaySpeed,
                    sunShowSet.nSecondLockInDay,
                    sunShowSet.bLoop);
            UiHelper.finishWithOkExtras(this,null);
        } else if (view == startTimeButton || view == endTimeButton) {
            // The picker opens at the current value of whichever button was tapped, and the
            // callback writes back only that field.
            long base = (view == startTimeButton) ? startTime : endTime;
            DialogUtils.showTimedDialogLong(this, base, aLong -> {
                if (view == startTimeButton) {
                    startTime = aLong;
                } else {
                    endTime = aLong;
                }
                updateTimeTexts();
            }, view == startTimeButton ? LangUtil.translate("起始时间") : LangUtil.translate("终止时间"), false);
        } else if (view == todayButton) {
            // Today runs from the day's begin time to 86399 seconds later (inclusive), which
            // becomes an exclusive end of begin + 86400 on save.
            long tmToday = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime());
            startTime = tmToday;
            endTime = startTime + 86400 - 1;
            updateTimeTexts();
        } else if (view == thisYearButton) {
            // The year bounds arrive in milliseconds and are divided down to the seconds used by
            // the other time fields.
            startTime = oFun.getYearStartMillis() / 1000;
            endTime = oFun.getYearEndMillis() / 1000;
            updateTimeTexts();
        } else if (view == intervalPicker) {
            final Context context = this;
            DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                // Remembering the chosen index makes the dialog reopen on this preset. updateState
                // then re-checks the fixed-time enable state for the new speed.
                selectedIndex = which;
                UiHelper.setTextIfChanged(speedEdit, speedLabels[which]);
                updateState();
            };
            oFun.showSingleChoice(context, speedLabels, LangUtil.translate("间隔秒数"), selectedIndex, listener);
        } else if (view == fixedTimeButton) {
            int secondInDay = sunShowSet.nSecondLockInDay;
            // An unset value (0) defaults the picker to noon (43200 seconds); otherwise the stored
            // value is decoded by subtracting one.
            if (secondInDay == 0) {
                secondInDay = (43200);
            } else {
                secondInDay -= 1;
            }
            // Indices 0 to 2 supply the date and 3 to 5 the time of day, as used below.
            int[] dateTime = JNIOCommon.GetTimeDateInfo(JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime()) + secondInDay);

            // Rebuilds the picked time on today's date, shows it as hh:mi:ss, then parses that
            // text into the plus-one encoding stored in sunShowSet. Confirm later re-derives the
            // value from the same button text.
            ObjectCallback l = obj -> {
                TimeEntity timeEntity = (TimeEntity) obj;
                int tm = JNIOCommon.MakeDateTime(
                        dateTime[0], dateTime[1], dateTime[2],
                        timeEntity.getHour(), timeEntity.getMinute(), timeEntity.getSecond());
                UiHelper.setTextIfChanged(fixedTimeButton, MapUtils.formatDateTime(tm, "hh:mi:ss"));
                String[] clock = UiHelper.getButtonText(fixedTimeButton).split(":");
                int hour = Integer.parseInt(clock[0]);
                int minute = Integer.parseInt(clock[1]);
                int second = Integer.parseInt(clock[2]);
                sunShowSet.nSecondLockInDay = hour * 3600 + minute * 60 + second + 1;
            };
            TimeEntity defTm = new TimeEntity();
            defTm.setHour(dateTime[3]);
            defTm.setMinute(dateTime[4]);
            defTm.setSecond(dateTime[5]);

            TimePickDialog durationDialog = new TimePickDialog(this, l);
            // Seeds the dialog with the decoded time of day, or noon when none is stored.
            durationDialog.initTime(null, null, defTm.toTimeInMillis());
            durationDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Toggling the fixed-time box re-evaluates whether the time button and its label are
        // enabled.
        updateState();
    }
}
