/*
 * Runs a panel that records a map animation and attaches voice clips to it. start() puts the app
 * into record mode and creates a WavRecorder for a temp WAV file. Each press of the record button
 * goes to toggleAnim: the first opens a clip with AddAudio(0, 0) and starts audio, and the second
 * stops it, converts the WAV with convertWavToSpx, saves the result natively and links it to the
 * clip id. The start button either finishes the native recording and asks for a script name, or
 * calls MakeMapScript(null). Recording results travel through sendResult as handler messages. A
 * fallback AudioRecord path captures raw PCM on its own thread and then wraps it as WAV.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.WavRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;


class AudioRecordPanel implements View.OnClickListener{
    Activity							activity;
    LinearLayout						contentLayout, extraLayout;
    MyLinearLayout						panelLayout;
    TextView							exitButton, startButton;
    TextView							titleView, timeView, hintView;
    ImageView							recordButton;
    String								rawPath, wavPath;
    final String						RAW_FILE_NAME = "scriptRecordFile.raw";
    final String						WAV_FILE_NAME = "scriptRecordFile.wav";
    /**
     * Id returned by AddAudio(0, 0) for the open clip, 0 meaning none; it decides whether the
     * record button starts or stops a clip and which icon is shown.
     */
    long								animId = 0;
    /**
     * Level of the latest buffer in captureToFile, in the range 0 to 8.
     */
    int									volumeLevel = 0;
    /**
     * Whole seconds recorded, set by the WavRecorder listener or the capture loop, and compared
     * against the one-second minimum.
     */
    long								recordSeconds = 0;

    /**
     * Raised when audio stops; tickTimer clears animId while it is set.
     */
    boolean								stopRequested = false;
    /**
     * Set only in startAudio's AudioRecord branch; it sizes the read chunks and the copy buffer in
     * convertToWav.
     */
    int									bufferSize = 0;
    AudioRecord							audioRecord = null;
    /**
     * Loop flag for captureToFile; it becomes true only after AudioRecord starts.
     */
    boolean								recording = false;
    long								startTime = 0;
    final int							SAMPLE_RATE = 8000;
    final int							CHANNEL_CONFIG = 2;
    final int							AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    final int							AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    long								bytesWritten = 0;
    /**
     * 8000 samples times 2 bytes gives 16000 bytes per second of mono 16-bit audio, used for
     * recordSeconds and the WAV header.
     */
    long								bytesPerSecond = SAMPLE_RATE * 2;
    MediaRecorder						mediaRecorder = null;
    /**
     * Used only for the WAV header in convertToWav.
     */
    final int							channelCount = 1;
    Handler								handler = null;
    /**
     * Running sums that computeLevel adds to under the object lock and reads out when called with
     * negative arguments.
     */
    int									sumSquares = 0;
    int									sampleCount = 0;
    WavRecorder							wavWriter = null;
    /**
     * Called by WavRecorder when it finishes; result type 0 carries a failure text and type 2
     * means success.
     */
    WavRecorder.RecordListener			finishListener = (recorder, failed) -> {
        if (failed) {
            sendResult(0, LangUtil.translate("录制语音失败"));
        } else {
            recordSeconds = recorder.getSeconds();
            if (recordSeconds < 1) {
                // A take under one second is deleted and reported instead of kept.
                recorder.deleteRecording();
                String tip = LangUtil.fillPlaceholders(
                        LangUtil.translateWithLong("录音时间不能少于%1秒", 1), 1);
                sendResult(0, tip);
            } else {
                sendResult(2, null);
            }
        }
    };
    // ---------------- 公共 API ----------------
    public void start() {
        // Labels are refreshed on every start, even when the native side is already recording.
        refreshTexts();
        // The map type button icon is refreshed only in map mode, choosing satellite or normal
        // from the current map type.
        if (AppSettings.mapModeEnabled) {
            AppUtils.mainActivity.refreshMapMode();
            boolean bSatel = oFun.toBool(JNIOMapSrv.IsSatelliteMap(AppUtils.mainActivity.getMapType()));
            AppUtils.mainActivity.mapTypeButton.setImageResource(AppSettings.mapModeEnabled ? (bSatel ? ResourceIds2.mapSatelliteModeIcon : ResourceIds2.mapNormalModeIcon)
                                                                        : (bSatel ? ResourceIds2.mapSatelliteIcon : ResourceIds2.mapNormalIcon));
        }

        // If native recording is already active, setup stops here, so the paths and WavRecorder
        // from the earlier start stay in use.
        if (JNIOCommon.GetRecord()) {
            return;
        }
        if (AppSettings.operationActive) {
            AppUtils.mainActivity.stopOperation();
        }
        AppSettings.recordFinished = false;
        stopRequested = false;
        wavPath = oFun.getTempFilePath(WAV_FILE_NAME);
        rawPath = oFun.getTempFilePath(RAW_FILE_NAME);
        // A fresh WavRecorder is made on each start; because wavWriter is non-null, startAudio
        // takes the WavRecorder branch, not the AudioRecord one.
        wavWriter = new WavRecorder(wavPath);
        wavWriter.setListener(finishListener);
        oFun.clearSelection(null);
        if (AppSettings.mapTrackEnabled) {
            AppSettings.trackFollowing = false;
            AppUtils.mainActivity.stopTrack();
            AppUtils.mainActivity.updateRecordState();
        }
        AppUtils.mainActivity.hidePopupMenu();
        oFun.setRecordMode(AppSettings.mainToolbar, true);
        // 16777216 equals 0x1000000, the bit tickTimer tests in AppUtils.featureFlags;
        // stopRecording passes 0xFFFF.
        AppUtils.mainActivity.setStateFlags(16777216);
        AppUtils.mainActivity.toolPanel.setVisibility(View.GONE);
        // Recreates the handler that stopRecording nulls, so results can be shown again.
        initHandler();
    }

    /**
     * bStop true means the take is finished; false means exit, which also clears the native record
     * flag.
     */
    public void stopRecording(boolean bStop) {
        AppSettings.recordFinished = bStop;
        if (!bStop) {
            JNIOCommon.SetRecord(false);
        }
        updateStartButton();
        updateRecordIcon();
        // The handler is dropped before stopAudio, so any result sent through sendResult after
        // this point is discarded instead of shown.
        releaseHandler();
        stopAudio();
        // The raw file comes only from the AudioRecord path; the WAV file is left in place.
        MapFunctions.deleteFileIfExists(rawPath);
        animId = 0;
        elapsedSeconds = 0;
        AppUtils.mainActivity.setStateFlags(0xFFFF);
        oFun.setRecordMode(AppSettings.mainToolbar, false);
    }
    /**
     * Incremented by tickTimer, zeroed by stopRecording and checked against one second by the
     * start button.
     */
    int elapsedSeconds = 0;   // 已录制的秒数
    // ==================== 初始化 ====================
    void bindViews(Activity activity) {
        // Must run before any other method, since they all use the views and the activity stored
        // here.
        this.activity = activity;
        View rootView = activity.findViewById(ViewIds.recordPanel);
        contentLayout = (LinearLayout) rootView;
        panelLayout = (MyLinearLayout) activity.findViewById(ViewIds.recordPanelBackground);
        extraLayout = (LinearLayout) activity.findViewById(ViewIds.recordPanelExtra);
        exitButton = rootView.findViewById(ViewIds.recordExitButton);
        startButton = rootView.findViewById(ViewIds.recordStartButton);
        titleView = rootView.findViewById(ViewIds.recordTitleText);
        timeView = rootView.findViewById(ViewIds.recordTimeText);
        hintView = rootView.findViewById(ViewIds.recordHintText);
        recordButton = rootView.findViewById(ViewIds.recordAudioButton);

        refreshTexts();
        // The panel starts hidden once its views are bound.
        UiHelper.setVisibilityIfChanged(contentLayout, View.GONE);

        // 事件绑定
        exitButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // Creates the handler so results can be shown even before start() is called.
        initHandler();
    }
    public void refreshTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("录制地图动画"));
        UiHelper.setTextIfChanged(exitButton, LangUtil.translate("退出"));
        UiHelper.setTextIfChanged(startButton, LangUtil.translate("开始"));
        UiHelper.setTextIfChanged(hintView, LangUtil.translate("录制时长"));
    }

    // 转换为WAV
    boolean convertToWav(String rawFilePath, String wavFilePath) {
        // Both streams stay null until opened, so the finally block closes only what was actually
        // opened.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File rawFile = new File(rawFilePath);
            in = new FileInputStream(rawFile);
            File wavFile = new File(wavFilePath);
            // Any earlier WAV at the target path is removed first.
            if (wavFile.exists()) {
                wavFile.delete();
            }
            out = new FileOutputStream(wavFile);
            // bufferSize comes from startAudio's AudioRecord branch, the only path that reaches
            // this method through runRecordTask.
            byte[] buffer = new byte[bufferSize];
            // The raw length is measured before copying so the header written first can carry it;
            // for example, 32000 raw bytes is two seconds at 16000 bytes per second.
            long totalAudioLen = in.getChannel().size();
            out.write(WavRecorder.buildWavHeader(totalAudioLen, SAMPLE_RATE, channelCount,
                    bytesPerSecond, 16));
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // Streams are closed before the raw file is deleted; the repeat close in finally has
            // no effect on a closed file stream.
            in.close();
            out.close();
            if (rawFile.exists()) {
                rawFile.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
    // ==================== 录音动作回调（转发） ====================
    boolean onAction(int type){
        // Type 0 starts audio with the permission check, type 1 stops it, and any other type
        // returns false.
        if (type == 0) {
            return startAudio(true);
        } else if (type == 1) {
            // Audio stops in both branches; the return value only reports whether mediaRecorder
            // was set.
            if (mediaRecorder != null) {
                stopAudio();
                return true;
            }
            else{
                stopAudio();
            }
        }
        return false;
    }
    void stopAudio() {
        // The flag is raised even when there is no WavRecorder.
        stopRequested = true;
        if (wavWriter != null) {
            wavWriter.stopRecording();
            return;
        }
    }

    boolean startAudio(boolean bCheck) {
        // The check runs only when bCheck is true; without the grant, the request goes out with
        // code 23002 and recording does not start on this call.
        if(bCheck && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                // When the system says a rationale should be shown, the stored prompt-shown flag
                // is reset.
                AppSettings.setPermissionPromptShown(false);
            }
            if(AppUtils.mainActivity!=null) {
                AppUtils.mainActivity.permissionNotice = oFun.showPermissionNotice(activity, LangUtil.translate("录音权限使用说明"), LangUtil.translate("用于提供添加录音附件、添加录音地图动画、发送语音消息服务"));
            }
            recording = false;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 23002);
            return false;
        }
        // 优先使用 WavRecorder
        if (wavWriter != null) {
            // A second start while the WavRecorder is capturing is refused rather than restarted.
            if (wavWriter.isRecording()) {
                return false;
            }
            if (!wavWriter.startRecording2()) {
                return false;
            }
            startTime = System.currentTimeMillis();
            stopRequested = false;
            return true;
        }
        // 备用方案：直接使用 AudioRecord
        if (audioRecord != null) {
            return false;
        }
        // getMinBufferSize returns a negative error code for unsupported settings, which is
        // reported as a toast naming the call.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (bufferSize <= 0) {
            String hint = LangUtil.translate("未知错误[%1]");
            hint = LangUtil.fillPlaceholders(hint, "getMinBufferSize");
            oFun.showToast(activity, hint);
            return false;
        }
        // The internal buffer is ten times the minimum, while reads take bufferSize chunks,
        // leaving slack for the capture thread.
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT, bufferSize * 10);
        audioRecord.startRecording();
        startTime = System.currentTimeMillis();
        recording = true;
        stopRequested = false;
        resetLevels();
        // Capture runs off the calling thread and loops while recording is true.
        Thread recordThread = new Thread() {
            @Override
            public void run() {
                runRecordTask();
            }
        };
        // Maximum priority helps reads keep pace with the hardware buffer.
        recordThread.setPriority(Thread.MAX_PRIORITY);
        recordThread.start();
        return true;
    }
    void initHandler() {
        // A Handler built without a Looper binds to the calling thread's Looper, so initHandler
        // must run on a thread that has one, such as the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a String payload is shown; arg1 is not read, and success sends null, so
                // success shows nothing.
                if (msg.what == 1) {
                    if (msg.obj instanceof String) {
                        String hint = (String) msg.obj;
                        oFun.showMessage(activity, null, hint);
                    }
                }
            }
        };
    }
    /**
     * ret2 0 opens a clip and any other value closes and saves it.
     */
    public void toggleAnim(int ret2) {
        long datId;
        boolean b = false;
        if(ret2==0){
            stopRequested = false;

            // A clip can only be added while the native side is recording.
            if (!JNIOCommon.GetRecord()) {
                String tip = LangUtil.translate("请先启动地图动画录制");
                oFun.showToast(activity, tip);
                return;
            }
            if (!onAction(0)) {
                oFun.showToast(activity, LangUtil.translate("启动录音失败"));
                return;
            }
            // AddAudio(0, 0) gives the new clip id; a returned zero leaves the panel idle, so the
            // next press tries to start again.
            animId = JNIOCommon.AddAudio(0, 0);
        }else{
            stopRequested = true;
            onAction(1);
            long []pDatId = {0L};
            byte[][]opusBuf = {null};
            // opusBuf is a one-element out parameter filled by convertWavToSpx; the WAV is deleted
            // whatever the result.
            byte[] buf = SignAttachMgrActivity.convertWavToSpx(activity, wavPath, opusBuf);
            MapFunctions.deleteFileIfExists(wavPath);
            if (buf == null) {
                return;
            }
            int now = JNIOmClient.GetSrvTime();
            // pDatId receives the id of the saved data; 3 and the server time are passed along
            // with the buffer.
            int ret = JNIOCommon.NamedSaveMapSaBuf(opusBuf[0], pDatId, 3, now);
            // opusBuf[0] is read as a path string, and that file is deleted whether or not the
            // save succeeded.
            MapFunctions.deleteFileIfExists(DataUtils.bytesToString(opusBuf[0]));
            // On this early return and the one above, animId keeps its value, so the next press
            // takes this stop branch again.
            if (ret < 0) {
                oFun.showToast(activity, LangUtil.translate("未知错误"));
                return;
            }
            datId = pDatId[0];
            // The clip is linked only when both ids are nonzero; an AddAudio result of 0 counts as
            // failure.
            if (datId == 0 || animId == 0) {
                b = false;
            } else {
                b = JNIOCommon.AddAudio(datId, animId) != 0;
            }
            // Cleared on every path that reaches this point, so the icon below shows idle.
            animId = 0;
            if (!b) {
                oFun.showToast(activity, LangUtil.translate("保存动画录音失败"));
            }
        }
        updateRecordIcon();
    }
    // ==================== 录音任务 ====================
    void runRecordTask() {
        // Runs on the capture thread; a failed capture deletes the raw file and reports failure.
        boolean bOk = captureToFile(rawPath);
        if (!bOk) {
            MapFunctions.deleteFileIfExists(rawPath);
            sendResult(0, LangUtil.translate("录制语音失败"));
            return;
        }
        if (!convertToWav(rawPath, wavPath)) {
            MapFunctions.deleteFileIfExists(rawPath);
            MapFunctions.deleteFileIfExists(wavPath);
            sendResult(0, LangUtil.translate("保存文件失败"));
            return;
        }
        // recordSeconds is whole seconds, so under 16000 bytes gives 0 and the take is rejected
        // here, with the WAV kept.
        if (recordSeconds < 1) {
            String tip = LangUtil.fillPlaceholders(LangUtil.translateWithLong("录音时间不能少于%1秒", 1), 1);
            sendResult(0, tip);
            return;
        }
        // convertToWav normally deleted the raw file already; this repeats it.
        MapFunctions.deleteFileIfExists(rawPath);
        sendResult(2, null);
    }
    void updateColors(boolean isDark) {
        int textColor = isDark ? ResourceIds2.recordTextColorAlt : ResourceIds2.recordTextColor;
        // MyLinearLayout gets state 2 for dark and 1 for light.
        int bgState = isDark ? 2 : 1;
        panelLayout.setState(bgState);
        UiHelper.setTextColorFromRes(activity, exitButton, textColor);
        UiHelper.setTextColorFromRes(activity, startButton, textColor);
        UiHelper.setTextColorFromRes(activity, startButton, textColor);
        UiHelper.setTextColorFromRes(activity, titleView, textColor);
        UiHelper.setTextColorFromRes(activity, timeView, textColor);
        UiHelper.setTextColorFromRes(activity, hintView, textColor);
    }
    void releaseHandler() {
        // Once null, sendResult drops messages until initHandler runs again.
        if (handler == null) {
            return;
        }
        handler = null;
    }

    /**
     * One listener serves the exit, start and record buttons, matched by view identity.
     */
    @Override
    public void onClick(View v) {
        // 退出按钮
        if (v == exitButton) {
            stopRecording(false);
            return;
        }
        // 开始/结束按钮
        if (v == startButton) {
            // The native record flag decides whether this press finishes the take or calls
            // MakeMapScript(null).
            if (JNIOCommon.GetRecord()) {
                // 已在录制中 → 尝试保存
                if (elapsedSeconds < 1) {
                    String msg = LangUtil.fillPlaceholders(LangUtil.translateWithLong("录制时间不能少于%1秒", 1), 1);
                    oFun.showToast(AppUtils.mainActivity, msg);
                    return;
                }
                // An open clip is saved first, while the recorder and handler still exist, before
                // stopRecording tears them down.
                if (animId != 0) {
                    toggleAnim(1);
                }
                // Passing true leaves the native record flag untouched, since only false calls
                // SetRecord(false).
                stopRecording(true);
                AppSettings.recordFinished = true;
                // 弹出输入对话框，用户输入脚本名后执行
                StringCallback scriptNameCallback = (input) -> {
                    byte[] inputName = DataUtils.utf8Bytes(input);
                    long id = JNIOCommon.MakeMapScript(inputName);
                    if (!JNIOCommon.GetRecord()) {   // 再次确认录制已停止
                        oFun.showScriptResult(AppUtils.mainActivity, (int) id);
                    }
                    updateStartButton();
                    updateRecordIcon();
                };
                String captionStr = LangUtil.translate("动画名称");
                String msgStr = LangUtil.translate("请输入动画名称");
                String titleStr = LangUtil.translate("录制地图动画");
                DialogUtils.showNoCancelInputDialog(AppUtils.mainActivity,
                        scriptNameCallback, captionStr, msgStr, titleStr, null, null, false);
                return;
            }
            // 未在录制：以空名称调用 MakeMapScript
            JNIOCommon.MakeMapScript(null);
            AppSettings.recordFinished = false;
            updateStartButton();
            updateRecordIcon();
            return;
        }
        // 录音按钮（开始/停止录音）
        if (v == recordButton) {
            // animId doubles as the flag for an open clip.
            if (animId == 0) {
                toggleAnim(0);
            } else {
                toggleAnim(1);
            }
        }
    }
    public void updateRecordIcon() {
        // The icon reflects whether a clip is open, not whether the native recording runs.
        if (animId == 0) {
            recordButton.setBackgroundResource(ResourceIds2.recordIdleBackground);
        } else {
            recordButton.setBackgroundResource(ResourceIds2.recordActiveBackground);
        }
    }

    /**
     * Synchronized with computeLevel so a reset cannot interleave with sums added by the capture
     * thread.
     */
    synchronized void resetLevels() {
        sumSquares = 0;
        sampleCount = 0;
    }
    public void updateStartButton() {
        // Also blanks the time text, which tickTimer fills again on its next count.
        if (!JNIOCommon.GetRecord()) {
            UiHelper.setTextIfChanged(startButton, LangUtil.translate("开始"));
        } else {
            UiHelper.setTextIfChanged(startButton, LangUtil.translate("完成"));
        }
        UiHelper.setTextIfChanged(timeView, "");
    }
    public void tickTimer() {
        // Counting happens only when bit 0x1000000 is set in AppUtils.featureFlags and native
        // recording is active.
        if ((AppUtils.featureFlags & 0x1000000) == 0) {
            return;
        }
        if (!JNIOCommon.GetRecord()) {
            return;
        }
        // Without a writer, or after a stop, the clip id is dropped so the record button goes back
        // to opening a new clip.
        if (wavWriter == null || stopRequested) {
            animId = 0;
        }

        elapsedSeconds++;
        // Keeps the count at zero if the increment wraps past the int maximum.
        if (elapsedSeconds < 0) {
            elapsedSeconds = 0;
        }

        // For example, 125 seconds shows "02:05"; minutes are not capped, so 3600 shows "60:00".
        UiHelper.setTextIfChanged(timeView,
                LangUtil.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60));
    }
    /**
     * Either adds to the running sums or reads out a level, depending on the sign of the
     * arguments.
     */
    public synchronized int computeLevel(int newSumSquares, int newCount) {
        // Any non-negative argument means accumulate; only a call with both arguments negative
        // reads out the level.
        if (newSumSquares >= 0 || newCount >= 0) {
            sumSquares += newSumSquares;
            sampleCount += newCount;
            return 0;
        }
        // Nothing accumulated gives level 0.
        if (sampleCount == 0) {
            sumSquares = 0;
            return 0;
        }

        // For example, a sum of 4,900,000 over 1000 samples gives a mean of 4900 and an rms of 70.
        double rms = Math.sqrt((double) sumSquares / sampleCount);
        int level = (int) rms;

        if (level < 50) {
            level = 50;
        }
        if (level > 80) {
            level = 80;
        }

        // Continuing the example, (70 - 50) * 8 / 30 = 5; values up to 50 give 0, 80 and above
        // give 8, and 53 gives 0 through integer division.
        level = (level - 50) * 8 / 30;  // 映射到0-8
        sumSquares = 0;
        sampleCount = 0;
        return level;
    }
    // 录音数据采集核心逻辑
    boolean captureToFile(String outputPath) {
        // Runs on the capture thread with bufferSize already set by startAudio.
        byte[] audioBuffer = new byte[bufferSize];
        FileOutputStream fileOut;
        try {
            File outFile = new File(outputPath);
            if (outFile.exists()) {
                outFile.delete();
            }
            fileOut = new FileOutputStream(outFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        volumeLevel = 0;
        bytesWritten = 0;

        while (recording) {
            // A negative read is an AudioRecord error code and zero means no data; both are
            // skipped while recording stays true.
            int read = audioRecord.read(audioBuffer, 0, bufferSize);
            if (read <= 0) {
                continue;
            }

            // 计算音量（简单RMS近似）
            int sum = 0;
            try {
                // Each byte is taken on its own as a signed value, so each square is at most 128 *
                // 128 = 16384.
                for (int i = 0; i < read; i++) {
                    int v = Math.abs(audioBuffer[i]);
                    sum += v * v;
                }
                int rms = (int) Math.sqrt((double) sum / read);
                if (rms < 50) {
                    rms = 50;
                }
                if (rms > 80) {
                    rms = 80;
                }
                // Uses the same clamp and 0-to-8 mapping as computeLevel, but for this buffer
                // alone.
                volumeLevel = (rms - 50) * 8 / 30;
                // Both arguments are non-negative, so this call only accumulates.
                computeLevel(sum, read);
                fileOut.write(audioBuffer, 0, read);
                bytesWritten += read;
                // At 16000 bytes per second, 40000 bytes gives 2 seconds, with the remainder
                // dropped.
                recordSeconds = bytesWritten / bytesPerSecond;
            } catch (Exception e) {
                e.printStackTrace();
                volumeLevel = 0;
                try {
                    fileOut.close();
                } catch (Exception ignored) {
                }
                return false;
            }
        }
        // The level drops to zero once the loop ends.
        volumeLevel = 0;
        try {
            fileOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 线程间发送结果
    void sendResult(int msgType, String content) {
        // what is always 1, matching the check in initHandler, and arg1 carries the result type.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = msgType;
        msg.obj = content;
        // Messages sent before initHandler or after releaseHandler are silently dropped.
        if (handler == null) {
            return;
        }
        handler.sendMessage(msg);
    }
}
