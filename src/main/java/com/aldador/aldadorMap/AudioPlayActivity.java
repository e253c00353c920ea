/*
 * Plays one media item through the native map service and mirrors its progress in a time label and
 * a seek bar. The item ID and optional file name come from the launching intent. onCreate resets
 * the UI, loads the media, sets the title and starts a timer whose ticks refresh the display while
 * playing. The Play, Pause and Stop buttons drive the native player and share the playing flag,
 * the play mode and the stored position in milliseconds. When paused or stopped, the display and
 * the next Play use the stored position; while playing, the player's own position is read.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.LangUtil;

public class AudioPlayActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Timer2.TimerListener {
    /**
     * Null when the caller gave no file name; onCreate then builds the title from the database
     * attachment record instead.
     */
    String fileName = null;
    long mlMediaID = 0;
    /**
     * Media length in milliseconds, never negative; set by loadMediaInfo and used as the seek bar
     * maximum.
     */
    long mlDuration = 0;
    int miPlayMode = 0; // 0: position from the seek bar, 1: position from the player
    /**
     * Position in milliseconds that Play resumes from. It is filled by pause and by user seeks in
     * mode 0, and set to 0 on stop or reset.
     */
    long mlCurrentPos = 0;
    boolean mbPlaying;
    boolean mbFinish = false;

    SeekBar msbProgress;
    TextView mtvPlay;
    TextView mtvPause;
    TextView mtvStop;
    TextView mtvTime;
    TextView mtvTitle;
    TitleBar mTitleBar;

    Timer2 m_timerTmr = new Timer2();

    @Override
    public void onTick(Timer2 source) {
        refreshIfPlaying();
    }

    /**
     * Returns false when the intent carries no extras, which makes onCreate finish the activity
     * before any view is inflated.
     */
    boolean loadArguments() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        this.mlMediaID = b.getLong("lLongData");
        this.fileName = b.getString("sFileName", null);
        return true;
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(mTitleBar.titleText, LangUtil.translate("标题"));
        UiHelper.setTextIfChanged(mtvPlay, LangUtil.translate("播放"));
        UiHelper.setTextIfChanged(mtvPause, LangUtil.translate("暂停"));
        UiHelper.setTextIfChanged(mtvStop, LangUtil.translate("停止"));
    }

    void pausePlayback() {
        mbPlaying = false;
        updateButtons(true);
        // A negative report keeps the previous stored position, so a failed query does not move
        // the resume point.
        long currentPos = JNIOMapSrv.GetCurrentPosMs();
        if (currentPos >= 0) {
            mlCurrentPos = currentPos;
        }
        // Mode 0 makes updateTimeDisplay and seek bar drags work on the stored position instead of
        // the player.
        miPlayMode = 0;
        JNIOMapSrv.SetMpcPause(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative result means UiHelper consumed the result, so nothing more is done here.
        int handledByUiHelper = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (handledByUiHelper >= 0) {
            return;
        }

        UiHelper.getResultExtras(resultCode, data);
    }

    public void onClick(View v) {
        if (v == mTitleBar.leftButton) // 返回
        {
            this.finish();
        } else if (v == mtvPlay) {
            resumePlayback();
        } else if (v == mtvPause) {
            pausePlayback();
        } else if (v == mtvStop) {
            stopPlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadArguments()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.layoutAudioPlay);

        this.mTitleBar = new TitleBar(this);
        this.mtvTitle = (TextView) findViewById(ViewIds.audioTitle);
        mtvTime = (TextView) findViewById(ViewIds.audioTime);
        mtvPlay = (TextView) findViewById(ViewIds.audioPlay);
        mtvPause = (TextView) findViewById(ViewIds.audioPause);
        mtvStop = (TextView) findViewById(ViewIds.audioStop);
        msbProgress = (SeekBar) findViewById(ViewIds.audioProgress);
        applyLabels();

        mTitleBar.setClickListeners(this, false);
        mtvPlay.setOnClickListener(this);
        mtvPause.setOnClickListener(this);
        mtvStop.setOnClickListener(this);
        msbProgress.setOnSeekBarChangeListener(this);

        // Puts the buttons and labels into the stopped state before loading, so they stay
        // consistent even when LoadMedia fails.
        stopAndReset();

        // When loading fails no timer is started and the title keeps the default text set by
        // stopAndReset.
        if (JNIOMapSrv.LoadMedia(mlMediaID)) {
            if (fileName == null) {
                VcMapSignAttachment attach = JNIOMapSrv.DbGetMapSaInfo(mlMediaID, true);
                if (attach != null && (attach.strName != null)) {
                    String s = LangUtil.format("%s[%s.%s]", LangUtil.translate("播放声音"),
                            DataUtils.bytesToString(attach.strName), DataUtils.bytesToString(attach.strExtTypeName));
                    UiHelper.setTextIfChanged(mtvTitle, s);
                }
            } else {
                String s = LangUtil.format("%s[%s]", LangUtil.translate("播放声音"), fileName);
                UiHelper.setTextIfChanged(mtvTitle, s);
            }

            m_timerTmr.setListener(this);
            // Started only after a successful load; each tick calls refreshIfPlaying.
            m_timerTmr.start(100, 100);
            loadMediaInfo();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        m_timerTmr.stop();
        JNIOMapSrv.StopMpcSound();

    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from updateTimeDisplay and loadMediaInfo also arrive here
        // and are ignored.
        if (!fromUser) {
            return;
        }

        // While playing, a drag restarts native playback at the dragged millisecond. While paused
        // or stopped, it only moves the stored position that is shown and later used by Play.
        if (miPlayMode != 0) {
            JNIOMapSrv.StopMpcSound();
            JNIOMapSrv.PlayMpcByTm(progress);
        } else {
            mlCurrentPos = progress;
            updateTimeDisplay();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    void resumePlayback() {
        mbFinish = false;
        miPlayMode = 1;
        // The current sound is stopped and the pause cleared before playing, so resuming after a
        // pause or a seek starts at mlCurrentPos.
        JNIOMapSrv.StopMpcSound();
        JNIOMapSrv.SetMpcPause(false);
        JNIOMapSrv.PlayMpcByTm(mlCurrentPos);
        mbPlaying = true;
        updateButtons(false);
    }

    void stopAndReset() {
        JNIOMapSrv.StopMpcSound();
        resetProgress(true);
    }

    void stopPlayback() {
        // Resets the label to zero over the full duration and the seek bar to 0.
        loadMediaInfo();
        mbPlaying = false;
        miPlayMode = 0;
        mlCurrentPos = 0;
        updateButtons(true);

        JNIOMapSrv.StopMpcSound();
    }

    void loadMediaInfo() {
        VcOMapMediaInfo info = new VcOMapMediaInfo();
        // A failed query counts as zero length.
        long duration = JNIOMapSrv.GetMediaInfoByMpc(info) ? info.duration : 0;
        mlDuration = duration < 0 ? 0 : duration;

        // Example: a duration of 75250 ms gives 75250/60000 = 1 minute, 75 % 60 = 15 seconds and
        // 250 ms, shown as 00:00.000/01:15.250.
        String s = LangUtil.format("00:00.000/%02d:%02d.%03d", (mlDuration / 60000), ((mlDuration / 1000) % 60),
                (mlDuration % 1000));
        UiHelper.setTextIfChanged(mtvTime, s);
        msbProgress.setMax((int) mlDuration);
        msbProgress.setProgress(0);
    }

    /**
     * True means stopped, so only Play is enabled; false enables Pause and Stop and disables Play.
     */
    void updateButtons(boolean bStop) {
        UiHelper.setEnabledIfChanged(mtvPlay, bStop);
        UiHelper.setEnabledIfChanged(mtvPause, !bStop);
        UiHelper.setEnabledIfChanged(mtvStop, !bStop);
    }

    void resetProgress(boolean bTitle) {
        // With bTitle the labels get fixed zero text; otherwise the real duration is reloaded from
        // the player.
        if (bTitle) {
            UiHelper.setTextIfChanged(mTitleBar.titleText, LangUtil.translate("播放声音"));
            UiHelper.setTextIfChanged(mtvTime, "00:00.000/00:00.000");
            msbProgress.setProgress(0);
        } else {
            loadMediaInfo();
        }
        mbPlaying = false;
        mlCurrentPos = 0;
        miPlayMode = 0;
        updateButtons(true);
    }

    public void refreshIfPlaying() {
        if (mbPlaying) {
            updateTimeDisplay();
        }
    }

    void updateTimeDisplay() {
        long pos = JNIOMapSrv.GetCurrentPosMs();
        // Mode 0 shows the stored position, even though the player was already queried.
        if (miPlayMode == 0) {
            pos = mlCurrentPos;
        }
        if (pos < 0) {
            pos = 0;
        }
        String s = LangUtil.format("%02d:%02d.%03d/%02d:%02d.%03d", (pos / 60000), ((pos / 1000) % 60),
                (pos % 1000), (mlDuration / 60000), ((mlDuration / 1000) % 60), (mlDuration % 1000));
        UiHelper.setTextIfChanged(mtvTime, s);
        msbProgress.setProgress((int) pos);

        // When the player reports the end with position 0, the UI returns to the stopped state
        // with the duration reloaded, and mbFinish is set.
        if (JNIOMapSrv.MpcPlayEnd() && pos == 0) {
            resetProgress(false);
            mbFinish = true;
        }
    }

}
