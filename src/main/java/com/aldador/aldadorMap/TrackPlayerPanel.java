/*
 * Drives playback of a stored track on the map from a control bar with play, pause, speed and exit
 * buttons. init binds the views and registers this object as their click listener. Each tick then
 * advances playIndex, a time position between the native search start and end, shows the time and
 * status at that point and locates it on the map. The buttons change playing and speed, while tick
 * reads both and advances playIndex and pauseTicks. When playIndex reaches the end, playback stops
 * and a summary message is shown.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class TrackPlayerPanel implements View.OnClickListener {
    MyLinearLayout controlBar;
    TextView tvTitle;
    TextView tvTime;
    TextView tvStatus;
    Button btnStop;
    Button btnSpeed;
    ImageButton btnPlay;
    ImageButton btnPause;
    Context context = null;
    long trackId;
    /**
     * Time position in the same units as the native start, end and status times; tick moves it
     * forward by speed.
     */
    int playIndex;
    int speed;
    boolean playing;
    /**
     * Number of ticks to skip after a stop or offline segment; only values above 1 cause a skip.
     */
    int pauseTicks;
    ToolbarColor toolbarColor;

    public void init(Context context, View ctrl) {
        this.context = context;
        controlBar = ctrl.findViewById(ViewIds.linearLayoutControlBar);
        tvTitle = ctrl.findViewById(ViewIds.textViewPanelTitle);
        btnStop = ctrl.findViewById(ViewIds.buttonExit);
        btnSpeed = ctrl.findViewById(ViewIds.buttonSpeed);
        tvTime = ctrl.findViewById(ViewIds.textViewTime);
        tvStatus = ctrl.findViewById(ViewIds.textViewStatus);
        btnPlay = ctrl.findViewById(ViewIds.imageButtonPlay);
        btnPause = ctrl.findViewById(ViewIds.imageButtonPause);
        toolbarColor = new ToolbarColor(controlBar);

        refreshLabels();
        btnStop.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
    }

    public void refreshLabels() {
        UiHelper.setTextIfChanged(tvTitle, LangUtil.translate("播放历史轨迹"));
        UiHelper.setTextIfChanged(btnStop, LangUtil.translate("退出"));
    }

    /**
     * Shows the bar in portrait; in landscape its visibility is left as it was.
     */
    public void adjustLayout() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            UiHelper.setVisibilityIfChanged(controlBar, View.VISIBLE);
        }
    }

    /**
     * Offers eight preset speeds and preselects the one equal to speed, or the first when none
     * matches; choosing one applies it through setSpeed and closes the dialog.
     */
    void showSpeedDialog(int speed) {
        final String[] labels = new String[8];
        final int[] values = {10, 20, 60, 120, 300, 600, 1200, 3600};
        int index = 0;
        for (int i = 0; i < labels.length; i++) {
            if (values[i] == speed) {
                index = i;
            }
            labels[i] = LangUtil.fillPlaceholders(LangUtil.translate("%1倍速率"), values[i]);
        }

        new AlertDialog.Builder(context, AppSettings.dialogTheme)
                .setTitle(LangUtil.translate("播放速率"))
                .setSingleChoiceItems(labels, index, (dialog, which) -> {
                    setSpeed(values[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(LangUtil.translate("返回"), oFun.cancelListener())
                .show();
    }

    /**
     * Controllable mode uses the alternate text color and bar state 2; otherwise state 1 is used.
     */
    void updateButtons(boolean controllable) {
        int color = DrawableRes.buttonBackground;
        int state = 1;
        if (controllable) {
            color = DrawableRes.buttonBackgroundAlt;
            state = 2;
        }

        controlBar.setState(state);
        UiHelper.setTextColorFromRes(context, btnStop, color);
        UiHelper.setTextColorFromRes(context, btnSpeed, color);
    }

    /**
     * Only the button for the opposite action stays enabled.
     */
    void setPlaying(boolean playing) {
        this.playing = playing;
        btnPlay.setEnabled(!playing);
        btnPause.setEnabled(playing);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        String text = LangUtil.fillPlaceholders(LangUtil.translate("%1倍速率"), this.speed);
        UiHelper.setTextIfChanged(btnSpeed, text);
    }

    public void tick() {
        if ((AppUtils.featureFlags & 0x80000) == 0) {
            return;
        }
        if (!playing) {
            return;
        }
        // A pauseTicks of 3 skips the next two calls (3 to 2, then 2 to 1); at 1 playback resumes
        // and runs unpaused until the value is set again.
        if (pauseTicks > 1) {
            pauseTicks--;
            return;
        }

        int[] startEnd = new int[2];
        JNIOMapLib.GetLlSrhTmStartEnd(startEnd);
        // Reaching the end rewinds to the start, stops playback and reports distance, run time and
        // stop time, with offline time added only when it is nonzero.
        if (playIndex >= startEnd[1]) {
            playIndex = startEnd[0];
            setPlaying(false);
            UnitLlSumary sumary = JNIOMapLib.GetUnitLlSumary(trackId);
            String distText = AppUtils.formatDistance(sumary.iDistance);
            String stopText = AppUtils.formatDuration(sumary.iStopTime);
            String offlineText = AppUtils.formatDuration(sumary.iOfflineTime);
            String runText = AppUtils.formatDuration(sumary.iRunTime);
            String message = LangUtil.fillPlaceholders(
                    LangUtil.translate("播放完毕\n\n总里程: %1\n总行驶时间: %2\n总停留时间: %3\n"),
                    distText, runText, stopText
            );

            if (sumary.iOfflineTime > 0) {
                message += LangUtil.format("%s: %s", LangUtil.translate("总离线时间"), offlineText);
            }
            oFun.showMessage(context, message);
            return;
        }

        UnitLlStatus status = JNIOMapLib.GetUnitLlStatus(trackId, playIndex);
        JNIOMapLib.GetLlSrhTmStartEnd(startEnd);

        String timeText;
        String statusText;
        // A status of 1 or less covers a whole segment, offline at 0 or less and stopped
        // otherwise: its range and duration are shown, playback pauses for a few ticks and
        // playIndex jumps past the segment's end. A higher status means moving, and the current
        // time and speed are shown.
        if (status.iStatus <= 1) {
            timeText = LangUtil.format("%s: %s - %s", LangUtil.translate("时间"),
                    DateUtil.formatDateTime(status.iStartTime, "yyyy/mm/dd hh:mi"),
                    DateUtil.formatDateTime(status.iEndTime, "yyyy/mm/dd hh:mi"));
            if (status.iStatus <= 0) {
                statusText = LangUtil.format("%s, ", LangUtil.translate("状态: 离线"));
            } else {
                statusText = LangUtil.format("%s, ", LangUtil.translate("状态: 停留"));
            }
            statusText += AppUtils.formatDuration(status.iEndTime - status.iStartTime);
            pauseTicks = 3;
            playIndex = status.iEndTime + 1;
        } else {
            timeText = LangUtil.format("%s: %s", LangUtil.translate("时间"),
                    DateUtil.formatDateTime(playIndex, "yyyy/mm/dd hh:mi:ss"));
            statusText = LangUtil.fillPlaceholders(LangUtil.translate("状态: 行驶, 速度: %1公里/小时"), status.iSpeed);
        }

        UiHelper.setTextIfChanged(tvTime, timeText);
        UiHelper.setTextIfChanged(tvStatus, statusText);
        double eps = 0.000001;
        // Skips locating when both coordinates are zero within eps.
        if (Math.abs(status.lng) > eps || Math.abs(status.lat) > eps) {
            oFun.locateLatLng(status.lng, status.lat, 0, false);
        }

        if (playIndex >= startEnd[1]) {
            return;
        }

        // Steps by speed but clamps to end-1 so the last position is always shown, then steps once
        // more to the end so the next tick shows the summary; e.g. start 0, end 100 and speed 60
        // go 0, 60, 99, 100.
        if (playIndex == startEnd[1] - 1) {
            playIndex++;
        } else {
            playIndex += speed;
            if (playIndex >= startEnd[1]) {
                playIndex = startEnd[1] - 1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Exit passes 0xFFFF to the main activity's setStateFlags when one exists; the speed
        // dialog opens only when the same feature bit that tick checks is set.
        if (v == btnStop) {
            if (AppUtils.mainActivity != null) {
                AppUtils.mainActivity.setStateFlags(0xFFFF);
            }
            return;
        }
        if (v == btnSpeed) {
            if ((AppUtils.featureFlags & 0x80000) != 0) {
                showSpeedDialog(speed);
            }
            return;
        }
        if (v == btnPlay) {
            setPlaying(true);
            return;
        }
        if (v == btnPause) {
            setPlaying(false);
        }
    }
}
