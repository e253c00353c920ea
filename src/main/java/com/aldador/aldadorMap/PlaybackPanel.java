/*
 * Drives the on-map animation playback panel: binds its views, shows it when playback starts, and
 * forwards pause, speed, loop, seek and settings actions to the native map service (JNIOMapSrv /
 * JNIOMapSrvFunc). bindViews must run first, because every other method uses the view fields it
 * fills. startPlayback shows the panel and records the time base. refreshProgress is then polled
 * to move the seek bar and time text. Playback speed is held in playRate as tenths of normal speed
 * and converted to a double factor each time it is sent to the native side. stopPlayback resets
 * the panel and native state and hides nothing itself beyond clearing texts and flags.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.AudioQueuePlayer;
import com.aldador.aldadorLib.LangUtil;

/**
 * Serves as the single click and seek-bar listener for all panel controls, telling them apart by
 * comparing the clicked view with the stored fields.
 */
class PlaybackPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    Activity activity;
    LinearLayout panelView;
    LinearLayout progressRow;
    MyLinearLayout container;
    LinearLayout speedRow;
    LinearLayout loopRow;

    TextView exitButton;
    TextView speedText;
    TextView pauseButton;
    TextView titleText;
    SeekBar progressBar;
    TextView timeText;
    TextView loopButton;
    TextView settingsButton;

    /**
     * Preset speeds in tenths, so 1 means 0.1x, 10 means 1x and 5120 means 512x.
     */
    int[] speedValues = new int[]{1, 2, 5, 10, 20, 40, 80, 160, 320, 640, 1280, 2560, 5120};
    /**
     * Slot 0 holds the custom-rate label and slot i+1 the label for speedValues[i], so dialog
     * indexes are shifted by one against speedValues.
     */
    String[] speedLabels = new String[speedValues.length + 1];
    /**
     * Index into speedLabels, not into speedValues; 4 maps to speedValues[3] = 10, the 1x default
     * that matches playRate.
     */
    int selectedSpeed = 4;

    /**
     * Tenths of normal speed; divided by 10.0 before every SetPlayRate call, so 25 becomes 2.5x.
     */
    public int playRate = 10;
    /**
     * Seek bar range; refreshProgress and onProgressChanged both scale positions by the same
     * 10000.
     */
    final int maxProgress = 10000;
    public boolean jumpPaused = false;

    long totalUsec = 0;
    /**
     * Despite the name, setTimeBase stores a tick value minus the current position here, and
     * togglePause adds the native return value to it on resume.
     */
    long elapsedTicks = 0;
    /**
     * When true, both refreshProgress and user seeks in onProgressChanged are ignored.
     */
    public boolean suppressUpdate = false;
    /**
     * Must be non-zero for the track-tour settings branch in onClick to open; stopPlayback sets it
     * back to 0.
     */
    int objId = 0;

    boolean loopEnabled = true;
    boolean seekEnabled = false;
    boolean highlighted = false;
    ToolbarColor toolbarColor;
    /**
     * Returns with nothing done if there is no main activity. A negative total only updates
     * labels, loop state and seek enablement, leaving the panel hidden and the time base
     * unchanged.
     */
    public void startPlayback(long total, long current, boolean seekable, boolean loop){
        if (ActivityHolder.mainActivity == null) {
            return;
        }
        // Passing false makes the speed button reflect the current playRate, including a custom
        // one.
        refreshLabels(false);
        seekEnabled = seekable;
        loopEnabled = loop;
        updateLoopColor();
        progressBar.setEnabled(seekEnabled);
        suppressUpdate = false;
        if (UiHelper.isVisible(ActivityHolder.mainActivity.popupPanel)) {
            ActivityHolder.mainActivity.hidePopupMenu();
        }
        // Only a non-negative total counts as a real playback start; setTimeBase would ignore a
        // negative one anyway.
        if (total >= 0) {
            if(AppSettings.toolModeActive){
                ActivityHolder.mainActivity.exitToolMode();
            }
            // Panel setup runs only on the transition from hidden to shown, so repeated starts
            // while visible just reset the rate and time base.
            if(!UiHelper.isVisible(panelView)){
                oFun.showView(panelView);
                ActivityHolder.mainActivity.refreshLayout(false);
                oFun.setPlaybackMode(AppSettings.playbackLayer,true);
                // Sets flag 0x800000; refreshProgress returns early unless bit 0x800000 of
                // ActivityHolder.featureFlags is set.
                ActivityHolder.mainActivity.setStateFlags(0x800000);
                Runnable r = (() -> {
                    oFun.refreshMapControls(true,false);
                });
                // Defers the control refresh by 200 ms so it runs after the layout change above
                // has been handled.
                new Handler().postDelayed(r,200);

            }
            // Pushes the stored rate again so a new playback keeps the speed last chosen, e.g. 20
            // gives 2.0x.
            JNIOMapSrv.SetPlayRate(playRate/10.0);
            setTimeBase(total,current);
            updatePauseButton();
        }
    }
    /**
     * Must be called once before any other method; it fills every view field and leaves the panel
     * hidden with seeking disabled until startPlayback enables it.
     */
    void bindViews(Activity activity){
        this.activity = activity;
        View panel = activity.findViewById(ViewIds.playbackPanel);
        panelView = (LinearLayout) panel;
        toolbarColor = new ToolbarColor(panelView);
        progressRow = (LinearLayout) activity.findViewById(ViewIds.progressRow);
        container = (MyLinearLayout)activity.findViewById(ViewIds.playbackContainer);
        speedRow = (LinearLayout)activity.findViewById(ViewIds.speedRow);
        loopRow = (LinearLayout)activity.findViewById(ViewIds.loopRow);
        exitButton = (TextView) panel.findViewById(ViewIds.exitButton);
        speedText = (TextView) panel.findViewById(ViewIds.speedButton);
        pauseButton = (TextView) panel.findViewById(ViewIds.pauseButton);
        titleText = (TextView) panel.findViewById(ViewIds.titleText);

        progressBar = (SeekBar) panel.findViewById(ViewIds.progressBar);
        timeText = (TextView) panel.findViewById(ViewIds.timeText);
        loopButton = (TextView) panel.findViewById(ViewIds.loopButton);
        settingsButton = (TextView) panel.findViewById(ViewIds.settingsButton);

        // Runs with initial true because playRate has not been reconciled with any presets yet, so
        // the speed button just shows the 1x label.
        refreshLabels(true);
        UiHelper.setVisibility(panelView, View.GONE);

        container.setOnClickListener(this);
        panelView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);

        progressBar.setEnabled(false);
        progressBar.setMax(maxProgress);
        progressBar.setOnSeekBarChangeListener(this);
    }
    /**
     * With initial true, the speed button shows 1x and slot 0 is left unset. Otherwise a
     * non-preset playRate forces selectedSpeed to 0. A preset playRate points selectedSpeed at the
     * matching label.
     */
    public void refreshLabels(boolean initial){
        String speedTemplate;
        UiHelper.setText(titleText, LangUtil.translate("动画播放"));
        UiHelper.setText(exitButton, LangUtil.translate("退出"));
        speedTemplate = LangUtil.translate("%1倍速率");
        speedTemplate = LangUtil.fillPlaceholders(speedTemplate, 1);
        // Rebuilds the preset labels on every call so they follow the current language; slot 0 is
        // written only in the non-initial branch.
        for(int i=0;i<speedValues.length;i++){
            int value = speedValues[i];
            String speedLabel = LangUtil.translate("%1倍速率");
            double speedDouble = value/10.0;
            speedLabel = LangUtil.fillPlaceholders(speedLabel, JNIOCommon.hdtoa(speedDouble));
            speedLabels[i+1] = speedLabel;
        }
        String text;
        if(!initial){
            // With playRate 25 there is no preset match, so the button shows the custom label with
            // 2.5; with 20 it shows speedLabels[6], the 2x preset.
            boolean isPreset = oFun.containsValue(playRate,speedValues);
            speedLabels[0] = LangUtil.translate("自定义速率");
            if(!isPreset){
                selectedSpeed = 0;
                double currentSpeed = playRate / 10.0;
                String label = LangUtil.translate("自定义速率");
                speedTemplate = LangUtil.format("%s(%sX)",label,JNIOCommon.hdtoa(currentSpeed));
            }
            else{
                for(int i=0;i<speedValues.length;i++){
                    if(speedValues[i]==playRate){
                        selectedSpeed = i+1;
                    }
                }
                speedTemplate = speedLabels[selectedSpeed];
            }

            text = speedTemplate;
        }
        else{
            text = speedTemplate;
        }
        UiHelper.setText(speedText, text);
        UiHelper.setText(pauseButton, LangUtil.translate("暂停"));
        UiHelper.setText(timeText, "0:00");
        UiHelper.setText(loopButton, LangUtil.translate("循环播放"));
        UiHelper.setText(settingsButton, LangUtil.translate("设置"));
    }

    /**
     * Reads the native pause state rather than keeping a local one, so the button text stays
     * correct even if pausing was changed elsewhere.
     */
    public void updatePauseButton(){
        long jumpPause;
        String pauseText;
        jumpPause = JNIOMapSrv.GetJumpSlidePause();
        jumpPaused = jumpPause != 0;

        if (jumpPaused) {
            pauseText = LangUtil.translate("开始");
            UiHelper.setText(pauseButton, pauseText);
        }else{
            pauseText = LangUtil.translate("暂停");
            UiHelper.setText(pauseButton, pauseText);
            // The map view is refreshed only when playback is running.
            ActivityHolder.mainActivity.refreshMapView();
        }
    }

    /**
     * Resets the rate to 1x and clears objId so the next startPlayback begins from defaults, then
     * pauses and resets the native player, stops audio and clears temporary map signs.
     */
    public void stopPlayback(){
        String speedText;
        objId=0;
        playRate=10;
        JNIOMapSrv.Do3dMoveSlidePause(1);
        String str = LangUtil.translate("暂停");
        UiHelper.setText(pauseButton, str);
        speedText = LangUtil.translate("%1倍速率");
        speedText = LangUtil.fillPlaceholders(speedText, 1);
        UiHelper.setText(this.speedText, speedText);
        // Replaces the state flags with 0xffff, which has bit 0x800000 clear, so refreshProgress
        // stops updating once a stop has been processed.
        ActivityHolder.mainActivity.setStateFlags(0xffff);
        resetElapsed();
        oFun.setPlaybackMode(AppSettings.playbackLayer,false);
        AppSettings.animationRunning = false;
        oFun.restoreMapState();
        AudioQueuePlayer player = ActivityHolder.audioOutput;
        if(player!=null){
            player.stop(true);
        }
        JNIOMapSrv.Reset(1.0,false);
        JNIOMapSrv.ReSetOmttIdTrackAndIdTour();
        JNIOMapSrv.ClearTmpObjMapSign(true);
        UiHelper.setText(timeText, "0:00");
        JNIOMapSrvFunc.StopRun(true);
        if(AppSettings.controlsAutoHide){
            Runnable r = (() -> {
                oFun.refreshMapControls(false,false);
            });
            new Handler().postDelayed(r,200);
        }
    }

    public void resetElapsed(){
        elapsedTicks=0;
    }
    /**
     * bPause is true when playback is currently running, so each call flips the native pause
     * state.
     */
    public void togglePause() {
        boolean bPause = JNIOMapSrv.GetJumpSlidePause() == 0;
        long elapsed = JNIOMapSrv.SetJumpSlidePause(bPause);
        // Only on resume is the value returned by SetJumpSlidePause added to elapsedTicks.
        if(!bPause){
            elapsedTicks += elapsed;
        }
        // When map tracking is on, following is switched off first; the later check then finds
        // followEnabled false and does not restart it.
        if(AppSettings.mapTrackEnabled){
            AppSettings.followEnabled=false;
            ActivityHolder.mainActivity.stopFollow();
            ActivityHolder.mainActivity.updateFollowButton();
            ActivityHolder.mainActivity.refreshLayout(false);
        }
        if(UiHelper.isVisible(ActivityHolder.mainActivity.popupPanel)){
            ActivityHolder.mainActivity.hidePopupMenu();
        }
        if(AppSettings.followEnabled){
            ActivityHolder.mainActivity.startFollow();
        }
        // Called last so the button text reflects the state after the toggle.
        this.updatePauseButton();
    }
    /**
     * Background state 1 is normal and 2 is highlighted; the loop button is left out of the loop
     * of text colours because updateLoopColor picks its colour.
     */
    void setHighlight(boolean highlight){
        int bkColorState = 1;
        int textAttrId = ResourceIds.textColorNormal;
        if(highlight){
            bkColorState = 2;
            textAttrId = ResourceIds.textColorHighlight;
        }
        container.setState(bkColorState);
        UiHelper.setTextColorAttr(activity, exitButton, textAttrId);
        UiHelper.setTextColorAttr(activity, pauseButton, textAttrId);
        UiHelper.setTextColorAttr(activity, speedText, textAttrId);
        UiHelper.setTextColorAttr(activity, titleText, textAttrId);
        UiHelper.setTextColorAttr(activity, timeText, textAttrId);
        UiHelper.setTextColorAttr(activity, settingsButton, textAttrId);
        // Must be stored before updateLoopColor runs, since that method reads highlighted to
        // choose between the highlight colour and the theme colour.
        highlighted = highlight;
        updateLoopColor();
    }

    /**
     * An enabled loop always shows the fixed colour, whatever the highlight; only a disabled loop
     * follows the highlight state.
     */
    void updateLoopColor(){
        if(loopEnabled){
            loopButton.setTextColor(Color.parseColor("#CD2626"));
        }else if(highlighted){
            loopButton.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            UiHelper.setTextColorAttr(activity, loopButton, ResourceIds.textColorNormal);
        }
    }
    /**
     * Stores the start reference as the current tick value minus the position already played, so
     * resuming at cur_usec behaves as if playback began that long ago; a zero or negative cur_usec
     * leaves the raw tick value.
     */
    void setTimeBase(long total_usec, long cur_usec) {
        if (total_usec < 0) {
            return;
        }
        this.elapsedTicks = JNIOSysDep.GetTickCount1000();
        if (cur_usec > 0) {
            this.elapsedTicks -= cur_usec;
        }
        this.totalUsec = total_usec;
    }

    /**
     * Skips the update when playback is not flagged active or updates are suppressed, for example
     * while a seek is being applied.
     */
    public void refreshProgress() {
        if ((ActivityHolder.featureFlags & 0x800000) == 0 || this.suppressUpdate) {
            return;
        }
        long residualPtr = 0;
        long[] residualOut = {0};
        // The second return value arrives through the one-element array; the code treats it as the
        // total run length.
        long curUsec = JNIOMapSrvFunc.GetCurrentRunUsec(false, residualOut);
        residualPtr = residualOut[0];

        int seekStep = 0;
        int remaining = 0;
        double position = 0;

        // A zero or negative total leaves position, step and remaining at 0, so the bar resets and
        // no division by zero occurs.
        if (residualPtr > 0) {
            // position on the seek bar scale 0..10000
            position = (curUsec * 1.0) / (double) residualPtr * 10000.0;
            // Example: current 30,000,000 and total 120,000,000 give position 2500, seekStep 30000
            // and remaining 90, shown as minutes 1 and seconds 30.
            seekStep = (int) (curUsec / 1000);
            remaining = (int) ((residualPtr - curUsec) / 1000000);
        }
        if (remaining < 0) {
            remaining = 0;
        }
        // Clamps to the seek bar range in case the current position runs past the total.
        double clamped = position < 0 ? 0 : (position > 10000 ? 10000 : position);
        UiHelper.setText(timeText, LangUtil.format("%d ms    %02d:%02d", seekStep, remaining / 60, remaining % 60));
        progressBar.setProgress((int) clamped);
    }

    @Override
    public void onClick(View v){
        // runningScriptObjId is cleared after stopping, so the settings button does nothing until
        // an animation runs again.
        if(v==exitButton){
            stopPlayback();
            AppSettings.runningScriptObjId=0;
        }
        else if(v==speedText){
            String title;
            String defaultLabel;
            boolean matchExisting = oFun.containsValue(playRate,speedValues);
            speedLabels[0] = LangUtil.translate("自定义速率");
            if(!matchExisting){
                selectedSpeed=0;
                double currentSpeed = playRate / 10.0;
                title = LangUtil.translate("自定义速率");
                defaultLabel = LangUtil.format("%s(%sX)",title,JNIOCommon.hdtoa(currentSpeed));
                speedLabels[0] = defaultLabel;
            }
            for(int i=0;i<speedValues.length;i++){
                int value = speedValues[i];
                defaultLabel = LangUtil.translate("%1倍速率");
                double speedFactor = value / 10.0;
                defaultLabel = LangUtil.fillPlaceholders(defaultLabel, JNIOCommon.hdtoa(speedFactor));
                speedLabels[i+1] = defaultLabel;
                if(playRate == value){
                    selectedSpeed = i+1;
                }
            }
            PlaybackPanel serviceRef = this;
            DialogInterface.OnClickListener listener = ((dialog, which) -> {
                serviceRef.selectedSpeed = which;
                if(which==0){
                    // Accepts the typed factor only when, scaled to tenths and truncated, it lies
                    // in 1..10000, that is 0.1x to 1000x; "2.55" becomes 25, while "0.05" becomes
                    // 0 and is rejected with a message.
                    DualInputCallback confirm = (input, extra) -> {
                        if (input.isEmpty()) {
                            String message;
                            message = LangUtil.translate("不能为空");
                            oFun.showMessage(serviceRef.activity, message);
                        }
                        else
                        {
                            double dSpeed = JNIOCommon.atof(input);
                            int speedPercent = (int) (dSpeed * 10.0);
                            if(speedPercent >= 1 && speedPercent <= 10_000)
                            {
                                serviceRef.playRate = speedPercent;
                            }
                            else{
                                String message;
                                message = LangUtil.translate("超过范围, 输入无效");
                                oFun.showMessage(serviceRef.activity, message);
                                speedPercent = -1;
                            }
                            // speedPercent is -1 after a range error, so only accepted input
                            // updates the label and the native rate.
                            if (speedPercent > 0) {
                                {
                                    String tranTmp = LangUtil.translate("自定义速率");
                                    double rate = 0.0d;
                                    rate = serviceRef.playRate / 10.0;
                                    String rateStr = JNIOCommon.hdtoa(rate);
                                    String labelTmp = LangUtil.format("%s(%sX)",tranTmp,rateStr);
                                    UiHelper.setText(serviceRef.speedText,labelTmp);
                                }
                                int playRate = serviceRef.playRate;
                                double playRateDouble = playRate / 10.0;
                                JNIOMapSrv.SetPlayRate(playRateDouble);
                            }
                        }
                    };
                    String tab1 = LangUtil.translate("自定义速率");
                    String tab2;
                    String format = "%s(0.1-1000)";
                    tab2 = LangUtil.translate("请输入倍数");
                    double playRateDouble = 0.0d;
                    playRateDouble = playRate/10.0;
                    String defaultText = JNIOCommon.hdtoa(playRateDouble);
                    // Pre-fills the dialog with the current factor, e.g. playRate 25 shows 2.5.
                    InputDialogHelper.showInputDialog(serviceRef.activity, confirm, null,
                            tab1, LangUtil.format(format, tab2),
                            defaultText,null,null,null,2,0,null,"",null,0,0,true);
                }
                else{
                    // Dialog index which maps to speedValues[which-1] because of the custom entry
                    // at slot 0.
                    serviceRef.playRate = speedValues[which-1];
                    UiHelper.setText(serviceRef.speedText, speedLabels[which]);
                    int playRate = serviceRef.playRate;
                    double playRateDouble = 0.0d;
                    playRateDouble = playRate / 10.0;
                    JNIOMapSrv.SetPlayRate(playRateDouble);
                }
                dialog.dismiss();
            });
            oFun.showSingleChoiceDialog(activity, speedLabels, LangUtil.translate("播放速率"), selectedSpeed, listener);
        }
        else if(v==pauseButton){
            this.togglePause();
        }
        else if(v==loopButton){
            // Only the local flag and colour change here; the new value is not sent anywhere until
            // startPlayback overwrites it.
            loopEnabled = !loopEnabled;
            this.updateLoopColor();
        }
        else if(v==settingsButton){
            if(AppSettings.runningScriptObjId==0){

            }
            else if(AppSettings.runningScriptObjId==247){
                if(!seekEnabled){
                    return;
                }
                if(objId==0){
                    return;
                }
                VcOm3dTrackTrouSet track = new VcOm3dTrackTrouSet();
                VcOm3dTrackTrouSetExt trackExt = new VcOm3dTrackTrouSetExt();
                JNIOMapSrv.DbGetOm3dTrackTourArgv(track,trackExt,0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("VcOm3dTrackTrouSet",track);
                bundle.putSerializable("VcOm3dTrackTrouSetExt",trackExt);
                boolean fromCompany = JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId,true);
                bundle.putBoolean("bCompany",fromCompany);
                UiHelper.startActivity(ActivityHolder.mainActivity,Set3dTrackTourActivity.class,bundle);
            }
            else{
                // Other script objects must still exist natively before their settings screen is
                // opened.
                if(JNIOMapSrv.GetObjMapScript(AppSettings.runningScriptObjId,false)==null){
                    String tmp = LangUtil.translate("对象不存在");
                    oFun.showMessage(ActivityHolder.mainActivity,tmp);
                    return;
                }
                oFun.openObjectSettings(ActivityHolder.mainActivity,53,AppSettings.runningScriptObjId);
            }
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        if(!fromUser || suppressUpdate){
            return;
        }
        String tmp;
        double progressRatio = progress / 10000.0;
        long usec = (long) (totalUsec * progressRatio);

        long minutes = usec/60/1000000;
        long seconds = (usec/1000000) % 60;
        tmp = LangUtil.format("%02d:%02d",minutes,seconds);
        UiHelper.setText(timeText, tmp);
        if (usec >= 0) {
            long result = JNIOMapSrvFunc.SetCurrentPlayUsec(true, usec);
            // A non-negative result means the seek was applied, so the time base is rebuilt from
            // the native total and current position to keep later progress readings consistent.
            if (result >= 0) {
                setTimeBase(JNIOMapSrvFunc.GetnTotalUse(), JNIOMapSrvFunc.GetnCurUsec());
            }
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar){

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar){

    }

}
