/*
 * Records a voice clip, or plays back an existing audio file, in an activity whose single record
 * button cycles through idle, recording, stopped and playing states kept in recordState. Taps on
 * the button and mapped media keys both go through onRecordClick. Depending on the state, it
 * starts recording (asking for microphone permission first if needed), stops recording, starts
 * playback or stops playback. Recording uses WavRecorder when one exists, otherwise MediaRecorder
 * or a background AudioRecord thread that writes raw PCM and then wraps it as WAV. Background
 * results come back to the UI thread as messages to uiHandler, while a Timer2 tick refreshes the
 * time text and level icons.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.WavRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordAudioActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Timer2.TimerListener {
    final int baseLevel = 1;
    /**
     * Passed to MapFunctions.handleDebouncedKey; it ignores the value it receives and acts exactly
     * like a tap on the record button.
     */
    final IntCallback keyListener = (value) -> this.onRecordClick();
    Handler uiHandler = null;
    int levelValue = 0;
    /**
     * 0 idle, 1 recording, 2 stopped with a clip ready, 3 playing; onRecordClick branches on it
     * and only updateUiState writes it.
     */
    int recordState = 0;
    /**
     * Filled from whichever source is active: WavRecorder seconds, bytes written divided by
     * bytesPerSecond, wall-clock time for MediaRecorder, or the probed duration of an existing
     * file in play-only mode.
     */
    long durationSeconds = 0;
    TextView titleText;
    Button backButton;
    Button confirmButton;
    ImageView leftIcon;
    TextView timeText;
    ImageView rightIcon;
    ImageView recordButton;
    Button cancelButton;
    Button useButton;
    /**
     * Non-null switches the activity into play-only mode, where updateUiState lifts states 0 and 1
     * to 2 and hides cancel and use.
     */
    String playFilePath = null;
    /**
     * When true, onDestroy deletes playFilePath; readIntentExtras defaults it to true when the
     * extra is absent.
     */
    boolean autoDeletePlayFile = true;
    int markPreviewObjId = 0;
    boolean useBluetooth = false;
    boolean showTip = false;

    Timer2 timer = new Timer2();

    final String rawFileName = "recordFile.raw";
    final String wavFileName = "recordFile.wav";
    /**
     * Resolved once at construction; the raw file holds headerless PCM while recording and the WAV
     * file is the result handed back by the use button.
     */
    String rawFilePath = oFun.getFilePath(rawFileName);
    String wavFilePath = oFun.getFilePath(wavFileName);

    // 录音相关
    int bufferSize = 0;
    AudioRecord audioRecord = null;
    /**
     * Loop flag for the worker thread in writeRawAudio; stopRecording clears it on the UI thread
     * so the loop ends and conversion can start.
     */
    boolean isRecording = false;
    long startTime = 0;


    // 配置参数（8kHz、单声道）
    final int audioSourceMic = MediaRecorder.AudioSource.MIC;
    final int sampleRate = 8000;
    final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    final int channelCount = 1;

    long bytesWritten = 0;
    /**
     * 8000 samples × 1 channel × 2 bytes = 16000 bytes per second, used both for the elapsed time
     * and as the WAV header byte rate.
     */
    long bytesPerSecond = sampleRate * channelCount * 2;

    boolean useMediaRecorder = false;
    MediaRecorder mediaRecorder = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Written by the worker thread and drained by the timer tick, so they are only touched inside
     * the synchronized methods resetLevelStats and accumulateLevel.
     */
    int squareSum = 0;
    int sampleCount = 0;
    WavRecorder wavRecorder = null;

    synchronized void resetLevelStats() {
        squareSum = 0;
        sampleCount = 0;
    }

    /**
     * Callable from any thread: it posts what=1 with the new record state in arg1 and an optional
     * message text in obj. It is silently dropped once releaseUiHandler has cleared the handler.
     */
    void sendResult(int iStatus, String strErr) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = iStatus;
        msg.obj = strErr;
        if (uiHandler == null)
            return;
        uiHandler.sendMessage(msg);
    }

    /**
     * Maps the WavRecorder outcome onto UI states: a cancel or failure returns to idle (0) with an
     * error text, and a finished clip moves to stopped (2).
     */
    WavRecorder.RecordListener wavRecorderListener = new WavRecorder.RecordListener() {
        @Override
        public void onResult(WavRecorder wavRecorder, boolean bCanceled) {
            if (bCanceled) {
                sendResult(0, LangUtil.getStringByRx("\u5f55\u5236\u8bed\u97f3\u5931\u8d25"));
                return;
            }
            durationSeconds = wavRecorder.getSeconds();
            // A clip reporting under one second is deleted and rejected, so the user returns to
            // idle instead of getting an unusable file.
            if (durationSeconds < 1) {
                wavRecorder.deleteRecording();
                String str = LangUtil.fillPlaceholders(LangUtil.getStringByCount("\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e%1\u79d2", 1L), 1);
                sendResult(0, str);
                return;
            }
            int displayMode = ActivityHolder.displayMode;
            // With the hardware record key flagged as pressed, the finished clip is accepted at
            // once by simulating a tap on use, which returns the result and finishes the activity.
            if (aldadorMapActivity.recordKeyPressed == 1) { //录音键是否按下
                useButton.performClick();
            }
            sendResult(2, null);
        }
    };

    void updateUiState(int iRecordStatus) {
        int visibility;
        int id = 0;
        // In play-only mode the idle and recording states are never shown; a request for 0 or 1
        // becomes 2 so the button offers playback.
        if (playFilePath != null && iRecordStatus < 2) //只播放已有音频文件
            iRecordStatus = 2;
        recordState = iRecordStatus;
        visibility = View.INVISIBLE;
        if (iRecordStatus == 1) { //正在录制
            visibility = View.VISIBLE;
        }
        UiHelper.setVisibilityIfChanged(leftIcon, visibility);
        UiHelper.setVisibilityIfChanged(rightIcon, visibility);
        // The level icons otherwise reset to volume_0 via id 0; on SDK below 11, -1 fails the
        // range check in getLevelIconRes and selects volume_max instead.
        if (visibility == View.INVISIBLE && !ActivityHolder.isSdkAtLeast(11)) {
            id = -1;
        }
        setLevelIcon(id);

        visibility = View.INVISIBLE;
        // Cancel and use appear only once a clip exists (states 2 and 3) and stay hidden in
        // play-only mode.
        if (iRecordStatus > 1) { //停止录制
            visibility = View.VISIBLE;
        }
        if (playFilePath != null) { //只播放已有音频文件
            visibility = View.INVISIBLE;
        }
        UiHelper.setVisibilityIfChanged(cancelButton, visibility);
        UiHelper.setVisibilityIfChanged(useButton, visibility);

        id = R.drawable.record_idle; //未开始录音
        if (iRecordStatus == 0) { //未开始录音
            UiHelper.setTextIfChanged(timeText, LangUtil.getStringByRx("\u70b9\u51fb\u5f55\u97f3"));
        } else if (iRecordStatus == 1) { //正在录制
            id = R.drawable.record_stop;
            // The current screen-on setting is saved before the screen is forced on, so recording
            // is not cut off by the screen timing out.
            AppSettings.screenOnState = oFun.getScreenOnState(this);
            oFun.setKeepScreenOn(this, true);
        } else if (iRecordStatus == 2) { //停止录制
            id = R.drawable.record_play;
            // Durations are shown as minutes and zero-padded seconds, e.g. 75 seconds gives 75/60
            // = 1 and 75%60 = 15, printed as "1:15".
            UiHelper.setTextIfChanged(timeText, LangUtil.format("%d:%02d", durationSeconds / 60, durationSeconds % 60));
            oFun.setKeepScreenOn(this, false);
        } else if (iRecordStatus == 3) { //正在播放
            id = R.drawable.record_stop;
        }

        recordButton.setBackgroundResource(id);
    }

    /**
     * Both volume icons always show the same drawable; leftIcon is rotated 180° in onCreate so the
     * pair mirrors around the button.
     */
    void setLevelIcon(int levelValue) {
        int id = getLevelIconRes(levelValue);
        leftIcon.setBackgroundResource(id);
        rightIcon.setBackgroundResource(id);
    }

    /**
     * Two modes share one lock: positive arguments add a buffer's squared sum and sample count,
     * while (-1, -1) reads the averaged level and resets the totals. Example: 2,890,000 over 500
     * samples gives a mean of 5780, an RMS of 76, and a level of (76-50)*8/30 = 208/30 = 6 after
     * integer division.
     */
    public synchronized int accumulateLevel(int squareAdd, int sampleCountAdd) {
        if (squareAdd < 0 && sampleCountAdd < 0) {
            // With no samples since the last read, the level is 0 rather than a division by zero.
            if (sampleCount == 0) {
                squareSum = 0;
                return 0;
            }
            int levelRms = (int) Math.sqrt((double) squareSum / sampleCount);
            // 设置录音按钮音量值：[50,80]→[0~8]
            if (levelRms < 50) levelRms = 50;
            if (levelRms > 80) levelRms = 80;
            // After clamping to 50..80, the RMS maps linearly onto 0..8, so 80 gives 8 and
            // anything at or below 50 gives 0.
            int levelResult = (levelRms - 50) * 8 / (80 - 50);
            squareSum = 0;
            sampleCount = 0;
            return levelResult;
        }
        squareSum += squareAdd;
        sampleCount += sampleCountAdd;
        return 0;
    }

    /**
     * Runs on the worker thread and blocks in the read loop until isRecording is cleared. It
     * returns false only if the file cannot be opened or closed, and any existing file at the path
     * is replaced.
     */
    boolean writeRawAudio(String strPath) {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream fos;
        try {
            File file = new File(strPath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        levelValue = 0; //音量
        bytesWritten = 0;
        while (isRecording) {
            int read = audioRecord.read(buffer, 0, bufferSize);
            if (read > 0) {
                try {
                    int sum = 0;
                    // Each byte of the buffer is taken as one magnitude, so the RMS here is
                    // computed over bytes.
                    for (int i = 0; i < read; i++) {
                        // 累加每个采样值的平方
                        int v = Math.abs(buffer[i]);
                        sum += v * v;
                    }
                    // 计算能量均值的平方根（RMS）
                    int rms = (int) Math.sqrt((double) sum / read);
                    // 设置录音按钮音量值：[50,80]→[0~8]
                    if (rms < 50) rms = 50;
                    if (rms > 80) rms = 80;
                    levelValue = (rms - 50) * 8 / (80 - 50);
                    accumulateLevel(sum, read);
                    // Duration comes from the byte count with integer division, e.g. 15999 bytes
                    // gives 0 seconds and 16000 bytes gives 1.
                    fos.write(buffer, 0, bufferSize); // 写入RAW文件
                    bytesWritten += bufferSize;
                    durationSeconds = bytesWritten / bytesPerSecond;
                } catch (Exception e) {
                    // 录音对象已释放时忽略
                }
            }
        }
        // Reset so the level does not keep showing the last buffer once recording has ended.
        levelValue = 0; //音量
        try {
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onTick(Timer2 t) {
        updateTimeDisplay();
    }

    /**
     * Without extras the defaults stay: record mode, auto-delete on, no auto-start, no tip.
     */
    void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        playFilePath = bundle.getString("strPlayFile");
        markPreviewObjId = bundle.getInt("strMarkPreviewObjId");
        autoDeletePlayFile = bundle.getBoolean("bAutoDelPlayFile", true);
        useBluetooth = bundle.getBoolean("bBlueToot");
        showTip = bundle.getBoolean("bShowTip", false);
    }

    void setTexts() {
        UiHelper.setTextIfChanged(titleText, LangUtil.getStringByRx("\u5f55\u97f3"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.getStringByRx("\u786e\u5b9a"));
        UiHelper.setTextIfChanged(cancelButton, LangUtil.getStringByRx("\u53d6\u6d88"));
        UiHelper.setTextIfChanged(useButton, LangUtil.getStringByRx("\u4f7f\u7528"));
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == cancelButton) {
            // Both recorders and the player are stopped before the files are deleted, so nothing
            // is still writing to or reading from them.
            stopRecording();
            stopPlayback();
            MapFunctions.deleteFileIfExists(rawFilePath);
            MapFunctions.deleteFileIfExists(wavFilePath);
            updateUiState(0);
        } else if (v == useButton) {
            stopRecording();
            stopPlayback();
            Bundle bundle = new Bundle();
            // The caller receives the WAV path, the id passed in, and the whole-second duration.
            bundle.putString("strPath", wavFilePath);//录音完成后的文件路径
            bundle.putInt("strMarkPreviewObjId", markPreviewObjId);
            bundle.putInt("iSec", (int) durationSeconds);
            UiHelper.finishOkWithExtras(this, bundle);
            // The tip is shown on the main activity because this one is finishing.
            if (showTip) {
                oFun.showUseTip(ActivityHolder.mainActivity, true);
            }
        } else if (v == recordButton) {
            onRecordClick();
        }
    }

    // when playing is completed
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Callbacks from any player other than the current one are ignored.
        if (mp == mediaPlayer) {
            stopPlayback();
            updateUiState(2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout and listeners are set up, so play-only mode is known
        // when the first updateUiState runs.
        readIntentExtras();
        setContentView(R.layout.record_audio);
        titleText = (TextView) findViewById(R.id.textView_title);//"录音"
        backButton = (Button) findViewById(R.id.btn_back);
        confirmButton = (Button) findViewById(R.id.btn_ok);//"确定"
        leftIcon = (ImageView) findViewById(R.id.imageView_volumeLeft);//左侧动态音量
        timeText = (TextView) findViewById(R.id.textView_time);//录音时间提示
        rightIcon = (ImageView) findViewById(R.id.imageView_volumeRight);//右侧动态音量
        recordButton = (ImageView) findViewById(R.id.imageView_record);//录音按钮
        cancelButton = (Button) findViewById(R.id.btn_cancel);//"取消"
        useButton = (Button) findViewById(R.id.btn_use);//"使用"

        setTexts();
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        useButton.setOnClickListener(this);

        MapFunctions.rotateView(leftIcon, 180.0f);
        recordButton.setOnTouchListener(MapFunctions.getButtonTouchListener());
        recordButton.setOnClickListener(this);

        // The handler, timer listener and WavRecorder must exist before the Bluetooth auto-start
        // at the end of this method can record.
        createUiHandler();
        timer.setListener(this);
        wavRecorder = new WavRecorder(wavFilePath);
        wavRecorder.setListener(wavRecorderListener);

        if (playFilePath != null) {
            UiHelper.setTextIfChanged(titleText, LangUtil.getStringByRx("\u64ad\u653e\u58f0\u97f3"));
            // A throwaway player only probes the file's length in whole seconds; an IOException
            // leaves durationSeconds at 0.
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(playFilePath);
                player.prepare();
                durationSeconds = player.getDuration() / 1000;
                player.stop();
            } catch (IOException e) {
            }
            player.release();
        }

        updateUiState(0);

        // A Bluetooth launch starts recording immediately, as if the record button had been
        // tapped.
        if (useBluetooth) {
            onRecordClick();
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared first, so results that the worker or WavRecorder post during
        // teardown are dropped instead of updating a dying activity.
        releaseUiHandler();
        stopRecording();
        stopPlayback();
        // Only the raw temporary file is removed here; the WAV file remains as the result handed
        // back to the caller.
        MapFunctions.deleteFileIfExists(rawFilePath);
        if (autoDeletePlayFile && playFilePath != null) {
            MapFunctions.deleteFileIfExists(playFilePath);
        }
        aldadorMapActivity.recordKeyPressed = 0; //录音键是否按下
        oFun.setKeepScreenOn(this, false);
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            stopPlayback();
            updateUiState(2);
        }
        // Returning false makes MediaPlayer also call onCompletion, which then finds mediaPlayer
        // already null and does nothing.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Media keys are remapped only outside beeline navigation mode and when
        // ActivityHolder.areBothFlagsSet is false. Each key passes its own configured action and a
        // distinct id from 1 to 5.
        if (!JNIOMapSrv.IsBeelineNaviMode() && !ActivityHolder.areBothFlagsSet()) {
            if (AppSettings.mediaKeyEnabled) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //音量增加
                    MapFunctions.handleDebouncedKey(this, AppSettings.volumeUpKeyAction, keyListener, 1);
                    ret = true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { //音量减小
                    MapFunctions.handleDebouncedKey(this, AppSettings.volumeDownKeyAction, keyListener, 2);
                    ret = true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) { //暂停
                    MapFunctions.handleDebouncedKey(this, AppSettings.playPauseKeyAction, keyListener, 3);
                    ret = true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) { //下一曲
                    MapFunctions.handleDebouncedKey(this, AppSettings.nextKeyAction, keyListener, 4);
                    ret = true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) { //上一曲
                    MapFunctions.handleDebouncedKey(this, AppSettings.previousKeyAction, keyListener, 5);
                    ret = true;
                }
            }
        }
        // Unhandled keys, and all keys when remapping is off, fall through to the default
        // handling.
        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int iRequestCode, String[] s_PermissionArr, int[] iResultArr) {
        super.onRequestPermissionsResult(iRequestCode, s_PermissionArr, iResultArr);
        boolean bRet = oFun.checkPermissionResult(iRequestCode, s_PermissionArr, iResultArr);
        if (!bRet)
            return;
        Dialog d = ActivityHolder.mainActivity.permissionDialog;
        if (d != null) {
            d.dismiss();
        }

        // 23002 is the request code used by startRecording3; a grant re-enters it, and the
        // permission check now passes.
        if (iRequestCode == 23002) {
            if (iResultArr[0] == PackageManager.PERMISSION_GRANTED) { //如果允许录音权限
                startRecording3(true);
            } else {
                // When no rationale is to be shown after a denial, the first time only records the
                // flag, and later denials open the settings dialog so the user can enable the
                // permission there.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) { //用户选择“不再询问”并拒绝了
                    if (AppSettings.recordPermissionDenied) {
                        oFun.showPermissionSettingDialog(this,
                                LangUtil.fillPlaceholders(LangUtil.getStringByRx("\u9700\u8981[%1]\u6743\u9650"), LangUtil.getStringByRx("\u5f55\u97f3")),
                                LangUtil.getStringByRx("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
                    } else {
                        AppSettings.setRecordPermissionDenied(true);
                    }
                }
            }
        }
    }

    // 将录音好的RAW文件转为WAV
    boolean convertRawToWav(String rawPath, String wavPath) {
        long byteRate = bytesPerSecond;
        try {
            File raw = new File(rawPath);
            FileInputStream in = new FileInputStream(raw);
            File wav = new File(wavPath);
            if (wav.exists()) {
                wav.delete();
            }
            FileOutputStream out = new FileOutputStream(wav);
            byte[] data = new byte[bufferSize];
            // The PCM length is read before copying so the header carries the full data size, e.g.
            // 32000 bytes describes 2 seconds at 16000 bytes per second.
            long pcmSize = in.getChannel().size();
            byte[] header = WavRecorder.buildWavHeader(pcmSize, sampleRate, channelCount, byteRate, 16);
            out.write(header);
            while (true) {
                int read = in.read(data);
                if (read == -1) {
                    break;
                }
                out.write(data, 0, read);
            }
            in.close();
            out.close();
            if (raw.exists()) {
                raw.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * For WavRecorder and AudioRecord, stopping only ends capture; the move to state 2 arrives
     * later through sendResult once the file is finalised. MediaRecorder finishes synchronously,
     * so the UI switches here.
     */
    void onRecordClick() {
        if (recordState == 0) { //未开始录音
            startRecording3(true);
        } else if (recordState == 1) { //正在录制
            if (mediaRecorder != null) {
                stopRecording();
                updateUiState(2);
            } else {
                stopRecording();
            }
        } else if (recordState == 2) {
            startPlayback(); //播放音频文件
        } else if (recordState == 3) {
            stopPlayback();
            updateUiState(2);
        }
    }

    // 停止播放
    void stopPlayback() {
        // Apart from stopping the timer, this does nothing when no player exists, so callers can
        // invoke it unconditionally.
        timer.stop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 开始播放音频文件
    void startPlayback() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            String strPath = wavFilePath;
            if (playFilePath != null)
                strPath = playFilePath;
            mediaPlayer.setDataSource(strPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            String strErr = LangUtil.getStringByRx("\u672a\u77e5\u9519\u8bef[%1]");
            strErr = LangUtil.fillPlaceholders(strErr, LangUtil.getStringByRx("\u64ad\u653e\u58f0\u97f3"));
            oFun.showErrorTip(this, strErr);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.start();
        // The timer drives the position/total display in updateTimeDisplay while playing.
        timer.start(500, 500);
        updateUiState(3);
    }

    // 停止录音
    void stopRecording() {
        // Stops whichever of the three recorders is active; null checks make repeated calls
        // harmless.
        timer.stop();
        if (wavRecorder != null) {
            wavRecorder.stopRecording();
        }
        if (mediaRecorder != null) {
            // MediaRecorder has no byte count, so its duration is wall-clock time, e.g. 4500 ms
            // gives 4 seconds.
            durationSeconds = (System.currentTimeMillis() - startTime) / 1000;
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (audioRecord != null) {
            // The flag is cleared before stopping so the worker leaves its read loop and goes on
            // to convert the file.
            isRecording = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    // 开始录音
    void startRecording3(boolean bChkPermission) {
        //检查录音权限
        if (bChkPermission && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                AppSettings.setRecordPermissionDenied(false);
            }
            // The explanation dialog is stored on the main activity so onRequestPermissionsResult
            // can dismiss it once the user answers the system prompt.
            if ((ActivityHolder.mainActivity != null)) {//auto warn
                ActivityHolder.mainActivity.permissionDialog = oFun.showPermissionExplainDialog(
                        RecordAudioActivity.this, LangUtil.getStringByRx("\u5f55\u97f3\u6743\u9650\u4f7f\u7528\u8bf4\u660e"),
                        LangUtil.getStringByRx("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u5f55\u97f3\u9644\u4ef6\u3001\u6dfb\u52a0\u5f55\u97f3\u5730\u56fe\u52a8\u753b\u3001\u53d1\u9001\u8bed\u97f3\u6d88\u606f\u670d\u52a1"));
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, }, 23002);
            return;
        }
        // WavRecorder takes precedence over the other paths: a second start while it is recording
        // does nothing, and a failed start leaves the state idle.
        if (wavRecorder != null) {
            if (!wavRecorder.isRecording()) {
                if (wavRecorder.startRecording2()) {
                    startTime = System.currentTimeMillis();
                    updateUiState(1);
                    timer.start(500, 500);
                }
            }
            return;
        }
        // This path writes AMR-NB audio in a 3GP container to the path named wavFile.
        if (useMediaRecorder) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(audioSourceMic);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(wavFilePath);
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder = null;
                return;
            }
            mediaRecorder.start();
            startTime = System.currentTimeMillis();
            updateUiState(1);
            timer.start(500, 500);
            return;
        }
        // Guards against opening a second AudioRecord while a worker thread is still using the
        // first.
        if (audioRecord != null) {
            return;
        }
        // 检查WAVE格式录音所需字节大小
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // A value of zero or less is an error code for an unsupported configuration, not a usable
        // size.
        if (bufferSize <= 0) {
            String strErr = LangUtil.getStringByRx("\u672a\u77e5\u9519\u8bef[%1]");
            strErr = LangUtil.fillPlaceholders(strErr, "getMinBufferSize");
            oFun.showErrorTip(this, strErr);
            return;
        }
        // 初始化录音对象，参数：音频源（麦克风）、采样率、通道数、格式、缓冲区大小
        audioRecord = new AudioRecord(
                audioSourceMic,  //音频源：麦克风
                sampleRate,        //采样率
                channelConfig,       //通道
                audioFormat,   //音频格式
                bufferSize * 10); //缓冲区大小

        audioRecord.startRecording();
        startTime = System.currentTimeMillis();
        isRecording = true;
        updateUiState(1);
        timer.start(500, 500);
        // Level totals are reset before the worker starts so the first timer tick does not average
        // stale samples.
        resetLevelStats();
        Thread recordThread = new Thread() {
            @Override
            public void run() {
                recordWorker();
            }
        };
        // NORM_PRIORITY is 5, so the thread runs at 10, the maximum Java thread priority.
        recordThread.setPriority(Thread.NORM_PRIORITY + 5);
        recordThread.start();
    }

    void updateTimeDisplay() {
        if (mediaRecorder != null) {
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            UiHelper.setTextIfChanged(timeText, LangUtil.format("%d:%02d", seconds / 60, seconds % 60));
            // getMaxAmplitude ranges up to 32767, so 16384 gives 16384*8/32767 = 4.
            int levelValue = mediaRecorder.getMaxAmplitude() * 8 / 0x7fff;
            setLevelIcon(levelValue);
        }
        if (audioRecord != null) {
            UiHelper.setTextIfChanged(timeText, LangUtil.format("%d:%02d", durationSeconds / 60, durationSeconds % 60));
            // Each tick drains the totals accumulated since the previous tick, so the icon
            // reflects roughly the last interval.
            int levelValue = accumulateLevel(-1, -1);
            setLevelIcon(levelValue);
        }
        if (wavRecorder != null) {
            long seconds = wavRecorder.getSeconds();
            // This path zero-pads minutes as well, e.g. 65 seconds shows "01:05".
            UiHelper.setTextIfChanged(timeText, LangUtil.format("%02d:%02d", seconds / 60, seconds % 60));
            int levelValue = wavRecorder.computeVolume(null, 8);
            setLevelIcon(levelValue);
        }
        if (mediaPlayer != null) { //正在播放
            // Shows position over total, e.g. "0:12/1:05".
            long seconds = mediaPlayer.getCurrentPosition() / 1000;
            int totalSeconds = mediaPlayer.getDuration() / 1000;
            UiHelper.setTextIfChanged(timeText, LangUtil.format("%d:%02d/%d:%02d",
                    seconds / 60, seconds % 60, totalSeconds / 60, totalSeconds % 60));
        }
    }

    // 获取录音动画图像ID
    int getLevelIconRes(int levelValue) {
        // Levels 0 to 8 map onto the nine images; negative or larger values fall back to
        // volume_max.
        int[] imageArr = {R.drawable.volume_0, R.drawable.volume_1, R.drawable.volume_2, R.drawable.volume_3,
                R.drawable.volume_4, R.drawable.volume_5, R.drawable.volume_6, R.drawable.volume_7, R.drawable.volume_8};
        if (levelValue >= 0 && levelValue < imageArr.length) {
            return imageArr[levelValue];
        } else {
            return R.drawable.volume_max; //max level
        }
    }

    void createUiHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there even when sendResult
        // is called from the worker thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    int iRecordStatus = msg.arg1;
                    updateUiState(iRecordStatus);
                    if (msg.obj instanceof String) {
                        String strErr = (String) msg.obj;
                        oFun.showMessageDialog(RecordAudioActivity.this, null, strErr);
                    }
                }
            }
        };
    }

    // 录制线程：保存 WAV 文件
    void recordWorker() {
        // 录音写入RAW文件（临时PCM数据）
        if (!writeRawAudio(rawFilePath)) {
            MapFunctions.deleteFileIfExists(rawFilePath);
            sendResult(0, LangUtil.getStringByRx("\u5f55\u5236\u8bed\u97f3\u5931\u8d25"));
            return;
        }
        // 将录音好的RAW文件转为WAV
        if (!convertRawToWav(rawFilePath, wavFilePath)) {
            MapFunctions.deleteFileIfExists(rawFilePath);
            MapFunctions.deleteFileIfExists(wavFilePath);
            sendResult(0, LangUtil.getStringByRx("\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25"));
            return;
        }
        // The duration came from bytes written, so fewer than 16000 bytes gives 0 seconds and the
        // clip is rejected.
        if (durationSeconds < 1) {
            String str = LangUtil.fillPlaceholders(LangUtil.getStringByCount("\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u5c11\u4e8e%1\u79d2", 1L), 1);
            sendResult(0, str);
            return;
        }
        MapFunctions.deleteFileIfExists(rawFilePath);
        sendResult(2, null);
    }

    void releaseUiHandler() {
        // Once cleared, sendResult drops its messages, which onDestroy relies on for late worker
        // results.
        if (uiHandler == null)
            return;
        uiHandler = null;
    }
    
}
