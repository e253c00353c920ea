/*
 * Shows a full-screen progress panel while the native layer loads objects, repairs the database or
 * checks it, depending on the mode. show inflates the panel and calls startRepair. startRepair
 * runs the native work on a worker thread and starts a Timer2 whose onTick polls native progress
 * values to update the two text views. When a tick sees the work finished, it calls tearDown to
 * stop the timer and remove the view, then calls dismissPanel, directly or after a result dialog
 * is confirmed. dismissPanel runs the load-complete steps and the caller's one-shot loadTask.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

/** 数据加载/修复进度面板 / Data load and repair progress panel */
class RepairPanel implements Timer2.TimerListener {

    /** 对象加载完成后置位 / Set once object loading has completed */
    static boolean dbRepairFinished = false;

    /**
     * Mode values passed to show; modeRepair and modeCheck share the repair path in onTick.
     */
    final int modeLoad    = 0;
    final int modeRepair  = 1;
    final int modeCheck   = 2;

    Activity activity;
    ViewGroup container;
    View rootView;
    TextView stepView;
    TextView detailView;
    Timer2 timer = new Timer2(this);

    int repairMode;
    VoidCallback loadTask; // 面板结束时调用一次 / Invoked once when the panel finishes
    long startTime = 0;

    /** 显示修复面板 / Show repair panel */
    void show(Activity ctx, ViewGroup parent, VoidCallback loadTask, int mode) {
        this.activity = ctx;
        this.loadTask = loadTask;
        this.repairMode = mode;

        View view = View.inflate(ctx, LayoutIds.repairPanel, null);
        detailView = (TextView) view.findViewById(ViewIds.detailText);
        stepView = (TextView) view.findViewById(ViewIds.stepText);
        UiHelper.setTextIfChanged(stepView, "");
        UiHelper.setTextIfChanged(detailView, "");

        parent.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.rootView = view;
        this.container = parent;

        // The repair result is reset to -1 because onTick treats any value of 0 or more as a
        // finished repair; a stale value would close the panel on the first tick.
        JNIOVar.SetRepairResult(-1);
        AppSettings.dataReady = false;
        startRepair();
    }

    /** 面板移除后的收尾处理 / Finish up after the panel is removed */
    void dismissPanel() {
        // Only the load mode marks data as loaded, clears the boot delete-button preference and
        // calls HandleCorePanicTimes on basePath + "/data". That last call is skipped when no main
        // activity exists.
        if (repairMode == modeLoad) {
            oFun.onDataLoaded(activity);
            dbRepairFinished = true;

            AppSettings.putBoolean(activity, "KEY_SHOW_BOOT_DEL_BTN", false);
            aldadorMapActivity omActivity = AppUtils.mainActivity;
            if (omActivity != null)
                JNIOMapSrvFunc.HandleCorePanicTimes(LangUtil.format("%s%s", omActivity.basePath, "/data"), JNIODef.CORE_PANIC_TIMES_OPT_DEL);
        }
        if (loadTask != null) {
            // The callback is cleared after it runs, so a second dismissPanel call does not run it
            // again.
            loadTask.invoke();
            loadTask = null;
        }
        if (aldadorMapActivity.restoreTrackPending) {
            aldadorMapActivity.restoreTrackPending = false;
            JNIOMapSrv.RestoreRecordTrack();
        }
    }

    /** 清理资源 / Cleanup */
    void tearDown() {
        // After this, timer and the view fields are null. tearDown and startRepair must therefore
        // not be called again on this instance.
        timer.stop();
        container.removeView(rootView);
        timer.setListener(null);
        timer = null;
        rootView = null;
        container = null;
        detailView = null;
        stepView = null;
    }

    /** 开始修复/加载操作 / Start repair/load operation */
    void startRepair() {
        startTime = System.currentTimeMillis();
        // The timer is started before the worker thread, so polling begins even if the native work
        // finishes at once.
        timer.start(200, 200);
        ThreadUtil.runOnThread(() -> {
            if (repairMode == modeRepair || repairMode == modeCheck) {
                // Repair mode passes 0 and check mode passes 1. In load mode the load is skipped
                // if objects are already loaded, leaving onTick to read the existing step.
                JNIOCommon.MyRepairDatabase(repairMode == modeRepair ? 0 : 1);
            } else if (!JNIOCommon.IsLoadObject()) {
                JNIOCommon.MyLoadObject();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onTick(Timer2 sender) {
        int loadStep = JNIOVar.GetLoadObjStep();
        int stepCount = JNIOVar.GetStepCnt();
        float stepPercent = JNIOVar.GetfStepPer();
        int repairResult = JNIOVar.GetRepairResult();

        String detailStr = "";
        String stepStr;

        if (repairMode == modeRepair || repairMode == modeCheck) {
            // A result of 1 or more means success and 0 means failure. Success with loadStep above
            // 100 reports the excess as lost data: loadStep 112 gives a 12% loss warning.
            if (repairResult >= 0) {
                String resultStr = LangUtil.translate(repairResult > 0 ? "数据库修复成功" : "数据库修复失败");
                if (repairResult > 0 && loadStep > 100) {
                    resultStr += LangUtil.format("\n%s: %s",
                            LangUtil.translate("警告"),
                            LangUtil.fillPlaceholders(LangUtil.translate("%1%%的数据无法恢复而丢失"), loadStep - 100));
                }
                // The panel is removed before the dialog appears, and dismissPanel runs only when
                // the dialog button is pressed.
                tearDown();
                DialogInterface.OnClickListener btnListener = (dialog, which) ->
                        RepairPanel.this.dismissPanel();
                oFun.showAlertDialog(activity, null, resultStr, btnListener);
                stepStr = resultStr;
            } else {
                // While repair runs, the step is clamped to 0..99 and used only to choose between
                // analyzing (below 50) and repairing (50 and up).
                if (loadStep < 0) loadStep = 0;
                if (loadStep > 99) loadStep = 99;
                if (loadStep < 50) {
                    stepStr = LangUtil.format("%s...", LangUtil.translate("正在分析数据库"));
                } else {
                    stepStr = LangUtil.format("%s...", LangUtil.translate("正在修复数据库"));
                }
                detailStr = LangUtil.fillPlaceholders(
                        LangUtil.translate("数据库%1过程当中请不要切换到后台以免造成数据丢失"),
                        LangUtil.translate("修复"));
            }
        } else {
            if (loadStep == ErrorCodes.LOAD_STEP_UPGRADE) {
                stepStr = LangUtil.format("%s...(%d: %.0f%%)",
                        LangUtil.translate("正在升级数据库..."), stepCount, stepPercent);
                detailStr = LangUtil.translate("数据库升级过程当中请不要切换到后台以免造成数据丢失");
            } else if (loadStep == ErrorCodes.LOAD_STEP_READ) {
                stepStr = LangUtil.format("%s...", LangUtil.translate("正在从磁盘上加载对象"));
            } else if (loadStep == ErrorCodes.LOAD_STEP_PARSE) {
                stepStr = LangUtil.format("%s...", LangUtil.translate("正在解析对象"));
            } else if (loadStep == ErrorCodes.LOAD_STEP_FINISHING || loadStep == ErrorCodes.LOAD_STEP_DONE) {
                stepStr = LangUtil.format("%s...", LangUtil.translate("正在完成载入数据"));
                // A finishing or done step closes the panel only after more than 1000 ms since
                // startRepair. With a start at 0 and a tick at 1200 ms it closes; earlier ticks
                // just show the finishing text.
                if (System.currentTimeMillis() - startTime > 1000) {
                    tearDown();
                    dismissPanel();
                    return;
                }
            } else {
                // Unrecognized load steps leave both text views unchanged for this tick.
                return;
            }
        }

        UiHelper.setTextIfChanged(stepView, stepStr);
        UiHelper.setTextIfChanged(detailView, detailStr);
    }
}
