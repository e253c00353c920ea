/*
 * Fetches elevations for every point of a map track on a background thread while showing progress.
 * onCreate resets the client's fetch state, starts a 500 ms timer that polls the progress control,
 * and starts the worker. The worker copies the track's points into a native request under the
 * object lock, runs the fetch without the lock, and then writes the altitudes back only if the
 * track still has the same point count. The result is posted through MsgHandler so that the UI
 * thread stops the timer and shows the outcome, and onDestroy stops and resets the fetch.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MsgHandler;
import com.aldador.aldadorLib.Timer2;

public class MapTrackAltiGetActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, Timer2.TimerListener, MsgHandler.MessageListener {
    TextView titleView;
    Button cancelButton;
    Button okButton;
    TextView progressText;

    int objId;

    Timer2 timer = new Timer2(this);
    MsgHandler resultSender = new MsgHandler(this);

    @Override
    public void onTick(Timer2 timer) {
        VcGetLlElevCtrl ctrl = JNIOmClient.GetLlElevCtrl();
        // A zero get flag means there is no progress to show yet, so the label is left as is.
        if (ctrl == null || ctrl.iGetFlag == 0) {
            return;
        }

        // The index is shown 1-based, for example iPtIndex 4 of iPtCnt 20 shows 5/20.
        String label = LangUtil.format("%s: %d/%d", LangUtil.translate("进度"),
                ctrl.iPtIndex + 1, ctrl.iPtCnt);
        UiHelper.setTextIfChanged(progressText, label);
    }

    @Override
    public void onMessage(Message msg) {
        // arg1 carries the worker's result, 1 for success and 0 for failure.
        onFetchResult(msg.arg1, false);
    }

    boolean initBundleData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        objId = bundle.getInt("idObj");

        if (objId == 0) {
            AppLog.logDetail(this, "InitBundleData idObj == 0");
            return false;
        }

        return true;
    }

    void initViews() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("自动获取轨迹点高程"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(progressText, "");
    }

    void onFetchResult(int result, boolean inBackground) {
        // Calls from the worker thread are reposted through the handler so the timer and label are
        // touched only from the handler's thread.
        if (inBackground) {
            resultSender.sendMsg(result, 0);
            return;
        }

        timer.stop();
        String status = LangUtil.translate(result != 0 ? "完成" : "失败");
        UiHelper.setTextIfChanged(progressText, status);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initBundleData()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.layoutTrackAltiGet);

        titleView = (TextView) findViewById(ViewIds.titleText);
        cancelButton = (Button) findViewById(ViewIds.backButton);
        okButton = (Button) findViewById(ViewIds.okButton);
        progressText = (TextView) findViewById(ViewIds.statusText);
        initViews();
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        JNIOmClient.ResetGetLlListElev(2);
        timer.start(500L, 500L);
        startWorker();
    }

    @Override
    protected void onDestroy() {
        timer.stop();

        JNIOmClient.StopGetLlListElev();
        JNIOmClient.ResetGetLlListElev(0);

        super.onDestroy();
    }

    void startAltiFetch() {
        JNIOMapSrv.LockObj(true);

        VcMapTrack track = JNIOMapSrv.GetObjMapTrack(objId, false);

        if (track == null) {
            JNIOMapSrv.UnLockObj(true);
            // No request has been allocated on this path, so there is nothing to free.
            onFetchResult(0, true);
            return;
        }
        int nPt = track.nMtp;

        long elevRequest = JNIOConvObj.NewGetLlElevObjN(nPt);
        JNIOConvObj.SetGetLlElevDataByMapTrackPoint(elevRequest, track.pMtp, nPt);

        // The lock is released before the fetch, which may take long, so the map stays usable
        // meanwhile.
        JNIOMapSrv.UnLockObj(true);

        boolean fetchStarted = JNIOmClient.StartGetLlListElev(elevRequest, nPt, true, false);
        int result = fetchStarted ? 1 : 0;

        VcGetLlElevCtrl ctrl = JNIOmClient.GetLlElevCtrl();
        // When the control reports a nonzero exit flag, no result is posted and the label stays
        // unchanged.
        if (ctrl != null && ctrl.iExitFlag == 0) {
            if (result != 0) {
                JNIOMapSrv.LockObj(true);
                // The track is looked up again because it may have changed during the fetch; a
                // different point count counts as failure.
                track = JNIOMapSrv.GetObjMapTrack(objId, false);
                if (track != null && track.nMtp == nPt) {
                    JNIOConvObj.SetMapTrackPointAltiByGetLlElev(track.pMtp, elevRequest, nPt);
                    JNIOMapSrv.SetObjItemWriteFlagInTree(objId, false, false);
                } else {
                    result = 0;
                }

                JNIOMapSrv.UnLockObj(true);
            }

            onFetchResult(result, true);
        }

        // The native request is freed on every path after it is created, including when no result
        // is posted.
        JNIOmShare.OmFree(elevRequest);
    }

    void startWorker() {
        new Thread() {
            public void run() {
                startAltiFetch();
            }
        }.start();
    }
}
