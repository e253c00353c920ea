/*
 * Replays a map object's recorded track over time, moving the map and a temporary marker to the
 * object's position at each replay time. init must run once first to find the views, register
 * listeners and build the playback-rate list. start then loads the track's time span, changes the
 * main activity's state, and resets to the first instant. onTick, called from elsewhere, advances
 * currentTime by speedFactor while playing, and seek-bar drags set currentTime directly; both hand
 * off to applyPosition. Comparing lastTime with currentTime marks whether a position is still
 * waiting to be applied.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

// 轨迹回放面板帮助类

class TrackReplayPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    Activity activity;
    MyLinearLayout trackLayout;
    LinearLayout panel;
    LinearLayout controlLayout;
    LinearLayout detailPanel;

    TextView titleText;
    TextView timeRangeText;
    TextView currentTimeText;
    TextView speedText;
    TextView playButton;
    TextView pauseButton;
    TextView resetButton;
    TextView exitButton;
    SeekBar progressBar;

    int objId;
    int startTime;
    int endTime;
    int duration;
    int currentTime;
    /**
     * Last time passed to applyPosition; when it equals currentTime, no map move is pending.
     */
    int lastTime;
    /**
     * Seek-bar scale; with a 3600-unit track, one step is 0.36 time units.
     */
    final int maxProgress = 10000;

    /**
     * Built in init; its valueIndex picks an entry in intValues, and that entry becomes
     * speedFactor.
     */
    TreeNode speedOption = null;
    /**
     * Time units added to currentTime on each playing tick.
     */
    int speedFactor = 1;
    boolean playing = false;
    ToolbarColor toolbarColor;

    /**
     * Must run before start, because start and the listeners use the views found here.
     */
    void init(Activity activity) {
        this.activity = activity;
        trackLayout = activity.findViewById(ViewIds.trackReplayBackLayout);
        controlLayout = activity.findViewById(ViewIds.trackReplayControlLayout);
        panel = activity.findViewById(ViewIds.trackReplayPanel);
        toolbarColor = new ToolbarColor(panel);

        detailPanel = panel.findViewById(ViewIds.trackReplayDetailLayout);
        titleText = panel.findViewById(ViewIds.trackReplayTitleText);
        timeRangeText = panel.findViewById(ViewIds.trackReplayTimeRangeText);
        currentTimeText = panel.findViewById(ViewIds.trackReplayCurrentTimeText);
        speedText = panel.findViewById(ViewIds.trackReplaySpeedButton);
        playButton = panel.findViewById(ViewIds.trackReplayPlayButton);
        pauseButton = panel.findViewById(ViewIds.trackReplayPauseButton);
        resetButton = panel.findViewById(ViewIds.trackReplayResetButton);
        exitButton = panel.findViewById(ViewIds.trackReplayExitButton);
        progressBar = panel.findViewById(ViewIds.trackReplaySeekBar);

        setLabels();
        // Stays hidden until start shows it.
        UiHelper.setVisibilityIfChanged(panel, View.GONE);

        // A click on the detail panel hides it, and a click elsewhere on the panel shows it again
        // (see onClick).
        detailPanel.setOnClickListener(this);
        panel.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setMax(maxProgress);

        // Parallel lists: index 0 is the normal rate with value 1, and indices 1 to 11 hold the
        // factors in order.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> listValues = new ArrayList<>();

        names.add(LangUtil.translate("正常速率"));
        listValues.add(1);
        int[] factors = { 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000 };
        for (int factor : factors) {
            names.add(LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1 倍", factor), factor));
            listValues.add(factor);
        }

        TreeNode rootNode = new TreeNode(LangUtil.translate("播放速率"));
        rootNode.names = names;
        rootNode.intValues = listValues;

        speedOption = rootNode;
    }
    
    /**
     * Called again from start, so the labels use whatever translation is current when a replay
     * begins.
     */
    public void setLabels() {
        UiHelper.setTextIfChanged(titleText, LangUtil.translate("轨迹回放"));
        UiHelper.setTextIfChanged(exitButton, LangUtil.translate("退出"));
        UiHelper.setTextIfChanged(playButton, LangUtil.translate("播放"));
        UiHelper.setTextIfChanged(pauseButton, LangUtil.translate("暂停"));
        UiHelper.setTextIfChanged(resetButton, LangUtil.translate("重置"));
    }

    boolean start(int objId) {
        // These checks return before any UI is changed.
        if (!JNIOMapSrv.IsVip()) {
            return false;
        }

        if (ActivityHolder.mainActivity == null) {
            return false;
        }

        // A null detail means there is no track to replay, so nothing is changed.
        MapTrackDetail d = JNIOMapSrv.GetObjMapTrackDetail(objId);
        if (d == null) {
            return false;
        }

        setLabels();
        updateSpeedLabel();
        detailPanel.setVisibility(View.VISIBLE);

        // After toggling, the mode button icon is chosen from the resulting AppSettings.mapModeOn
        // value and whether the current map type is satellite.
        if (AppSettings.mapModeOn) {
            ActivityHolder.mainActivity.toggleMapMode();
            boolean isSatellite = oFun.toBoolean(JNIOMapSrv.IsSatelliteMap(ActivityHolder.mainActivity.getMapType()));
            int iconRes = AppSettings.mapModeOn ?
                (isSatellite ? DrawableRes.iconMapModeOnSatellite : DrawableRes.iconMapModeOn) :
                (isSatellite ? DrawableRes.iconMapModeOffSatellite : DrawableRes.iconMapModeOff);
            ActivityHolder.mainActivity.mapModeButton.setImageResource(iconRes);
        }

        if (AppSettings.overlayShown) {
            ActivityHolder.mainActivity.hideOverlay();
        }
        oFun.showView(panel);

        // The live track layer is hidden while the replay runs.
        if (AppSettings.mapTrackEnabled) {
            AppSettings.mapTrackVisible = false;
            ActivityHolder.mainActivity.refreshMapView();
            ActivityHolder.mainActivity.updateRecordState();
        }

        ActivityHolder.mainActivity.hidePopupMenu();

        // Cleared first, so a track whose tEnd is not after tStart keeps a zero span; duration 0
        // then makes onTick do nothing.
        this.startTime = 0;
        this.endTime = 0;
        this.duration = 0;
        this.playing = false;
        this.objId = objId;

        ActivityHolder.mainActivity.setStateFlags(2097152);
        ActivityHolder.mainActivity.toolbarLayout.setVisibility(View.GONE);

        // Example: tStart 1000 and tEnd 4600 give duration 3600.
        if (d.tEnd - d.tStart > 0) {
            this.startTime = d.tStart;
            this.endTime = d.tEnd;
            this.duration = this.endTime - this.startTime;
        }
        this.currentTime = this.startTime;
        
        String tStart = DateUtil.formatDateTime(this.startTime, "yyyy/mm/dd hh:mi:ss");
        String tEnd = DateUtil.formatDateTime(this.endTime, "yyyy/mm/dd hh:mi:ss");
        String timeText = LangUtil.format("%s: %s\n%s: %s\n%s: %s", 
            LangUtil.translate("起始时间"), tStart,
            LangUtil.translate("终止时间"), tEnd,
            LangUtil.translate("总时间"), JNIOCommon.FmtElapseTmAll(this.duration));
        UiHelper.setTextIfChanged(timeRangeText, timeText);

        // Each replay starts at the first entry, rate 1.
        speedOption.valueIndex = 0;
        speedFactor = speedOption.getCurrentIntValue();
        updateSpeedLabel();

        // reset leaves lastTime equal to currentTime, so the map is not moved until the first tick
        // or drag changes the time.
        reset();
        return true;
    }

    /**
     * Stops playback and rewinds the time and seek bar, but does not move the map itself; the
     * equal lastTime makes applyPosition skip until the time changes.
     */
    void reset() {
        this.lastTime = this.currentTime = this.startTime;
        progressBar.setProgress(0);
        setPlaying(false);
        updateTimeLabel();
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
        updateButtons();
    }

    void applyPosition() {
        // Nothing to do when this time was already applied.
        if (this.lastTime == this.currentTime) {
            return;
        }
        // Marked as applied before the query, so a failing time is not queried again on the next
        // tick.
        this.lastTime = this.currentTime;

        VcLatLngAlt pos = new VcLatLngAlt();
        int ret = JNIOMapSrv.GetObjMapTrackTimeLl(this.objId, this.currentTime, pos);
        // A negative code stops playback and shows the code in the tip.
        if (ret < 0) {
            if (playing) {
                setPlaying(false);
            }
            String errMsg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), ret);
            oFun.showTip(activity, errMsg);
            return;
        }

        // In full 3D mode the altitude depends on the object's altitude type. The do-while(false)
        // lets each case break out past the rest.
        if (JNIOMapSrv.Is3DFullMode()) {
            do {
                VcMapObj3DView objView3D = new VcMapObj3DView();
                JNIOm3d.GetObjItemMap3dView(this.objId, objView3D);
                if (objView3D.bAltType == 0) {
                    pos.alt = 0.0;
                    break;
                }
                // Altitude types other than 0, 2 and 4 keep the altitude the track query returned.
                if (objView3D.bAltType != 2
                    && objView3D.bAltType != 4) {
                    break;
                }
                double cstringAlt = JNIOMapSrv.GetMov3dCStringAlt(objView3D);
                // Type 2 adds terrain height to either the returned altitude (iAlt 0) or
                // cstringAlt; type 4 uses cstringAlt alone.
                if (objView3D.bAltType == 2) {
                    // One-element arrays because Om3dLngLatAdjust writes the adjusted coordinates
                    // back through them.
                    double[] lngArr = {pos.lng};
                    double[] latArr = {pos.lat};
                    JNIOm3d.Om3dLngLatAdjust(lngArr, latArr, pos.bRealLl);
                    double altByLngLat = JNIOm3d.GetAltValue(lngArr[0], latArr[0]);
                    // If the terrain lookup returns -30584.0, pos.alt is left unchanged.
                    if (altByLngLat != -30584.0) {
                        if (objView3D.iAlt == 0) {
                            pos.alt = altByLngLat + pos.alt;
                        } else {
                            pos.alt = altByLngLat + cstringAlt;
                        }
                    }
                } else {
                    pos.alt = cstringAlt;
                }
            } while (false);
        }

        oFun.moveMapTo(pos.lng, pos.lat, pos.alt, 0, JNIODef.OM_3D_ROTATEX_VALUE_DFT,
            pos.bRealLl != 0, false);
        JNIOMapSrv.SetTmpMapSignAndShowLL(pos.lat, pos.lng, pos.bRealLl != 0, pos.alt, -1, -1, true);

        updateTimeLabel();

        // A return code of 2 while playing rewinds to the start, stops, and shows a finished tip.
        if (ret == 2 && playing) {
            reset();
            oFun.showTip(activity, LangUtil.translate("播放完毕"));
        }
    }

    /**
     * Restores the activity state flags and clears the temporary map marker.
     */
    public void exit() {
        if (ActivityHolder.mainActivity != null) {
            ActivityHolder.mainActivity.setStateFlags(65535);
        }
        JNIOMapSrv.SetTmpMapSign(0.0, 0.0, false, 0.0, -1, 0, true);
    }

    /**
     * The day theme uses the day text colour and background state 2; otherwise the default colour
     * and state 1.
     */
    void applyTheme(boolean dayTheme) {
        int themeColor = DrawableRes.textColorDayTheme;
        int backType = 2;
        if (!dayTheme) {
            themeColor = DrawableRes.textColorDefault;
            backType = 1;
        }

        trackLayout.setState(backType);
        UiHelper.setTextColorFromRes(activity, exitButton, themeColor);
        UiHelper.setTextColorFromRes(activity, speedText, themeColor);
        UiHelper.setTextColorFromRes(activity, titleText, themeColor);
        UiHelper.setTextColorFromRes(activity, timeRangeText, themeColor);
        UiHelper.setTextColorFromRes(activity, currentTimeText, themeColor);
        UiHelper.setTextColorFromRes(activity, resetButton, themeColor);
        UiHelper.setTextColorFromRes(activity, pauseButton, themeColor);
        UiHelper.setTextColorFromRes(activity, playButton, themeColor);
    }

    /**
     * Play and pause are enabled the other way round from each other, so only the one that changes
     * the state can be pressed.
     */
    void updateButtons() {
        UiHelper.setEnabledIfChanged(playButton, !playing);
        UiHelper.setEnabledIfChanged(pauseButton, playing);
    }

    void updateTimeLabel() {
        String curTime = DateUtil.formatDateTime(this.currentTime, "yyyy/mm/dd hh:mi:ss");
        String text = LangUtil.format("%s: %s", LangUtil.translate("当前时间"), curTime);
        UiHelper.setTextIfChanged(currentTimeText, text);
    }

    void updateSpeedLabel() {
        String suffix = LangUtil.translate("正常");
        // Example: speedFactor 5 fills the translated "%1 倍" pattern with 5; a factor of 1 shows
        // the plain normal label.
        if (this.speedFactor != 1) {
            suffix = LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1 倍", this.speedFactor),
                this.speedFactor);
        }
        UiHelper.setTextIfChanged(speedText, suffix);
    }

    public void onTick() {
        // Ticks do nothing unless that feature bit is set and the track has a non-zero span.
        if ((ActivityHolder.featureFlags & 0x200000) != 0
             && duration > 0) {
            // The time advances only once the previous time has been applied.
            if (playing && lastTime == currentTime) {
                // Example: with startTime 1000, duration 3600 and factor 10, 1000 becomes 1010,
                // and progress is 10 * 10000 / 3600, which truncates to 27.
                currentTime = currentTime + speedFactor;
                // Clamped so the last step lands exactly on endTime and progress reaches 10000.
                if (currentTime > endTime) {
                    currentTime = endTime;
                }

                // Computed in double so that span times 10000 cannot overflow int on long tracks.
                int newProgress = (int)((currentTime - startTime) * (double)maxProgress / duration);
                // A programmatic change arrives in onProgressChanged with fromUser false, so it is
                // not turned back into a time.
                progressBar.setProgress(newProgress);
            }

            applyPosition();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == exitButton) {
            exit();
        } else if (v == speedText) {
            // The dialog passes back the chosen index, and the factor is read from the option's
            // intValues.
            IntCallback intCallback = res-> {
                this.speedOption.valueIndex = res;
                this.speedFactor = this.speedOption.getCurrentIntValue();
                this.updateSpeedLabel();
            };
            IconDialogAdapter.showObjectDialog(activity, speedOption, intCallback);
        } else if (v == playButton) {
            setPlaying(true);
        } else if (v == pauseButton) {
            setPlaying(false);
        } else if (v == resetButton) {
            reset();
        } else if (v == detailPanel) {
            detailPanel.setVisibility(View.INVISIBLE);
        } else if (v == panel) {
            detailPanel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are converted, so progress set by onTick is not fed back.
        if (fromUser) {
            // Example: duration 3600 and progress 2500 give 1000 + 900 = 1900 when startTime is
            // 1000; the cast truncates fractions.
            this.currentTime = startTime + (int)(duration * (progress * 1.0 / maxProgress));
            applyPosition();
        }
    }

    /**
     * Dragging needs no start or stop handling; onProgressChanged already applies each position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
