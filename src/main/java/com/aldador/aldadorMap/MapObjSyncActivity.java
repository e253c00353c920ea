/*
 * Lets the user pick a folder and a sync option, shows the server's storage quota, runs the native
 * sync thread and reports its progress and outcome. onCreate reads the company flag, disables the
 * action buttons, registers callback 348 and asks for the server object limits. onResult fills in
 * the quota and enables the buttons. The analysis button opens a compare screen, and an OK from it
 * starts the sync thread and a 500 ms polling timer that drives onTick. Event 4 in onStateChanged
 * ends the run and re-enables the buttons. All native calls share the company flag flagX and the
 * folder id flagU.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class MapObjSyncActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, StateListener, Timer2.TimerListener {

    TextView landscapeWindowWidth;
    Button portraitWindowHeight;
    Button portraitWindowY;

    LinearLayout defaultDensityDpi;
    LinearLayout counterK;

    TextView flagL;
    TextView flagM;

    TextView fullSwitchState;
    TextView flagO;
    TextView flagP;

    LinearLayout counterQ;
    Button flagR;
    Button flagS;
    Button flagT;

    /**
     * Request codes for started screens. The folder picker is launched and matched with the
     * literal 1, which equals flagC.
     */
    final int flagC = 1; 	//选择同步相关对象
    final int isPad = 2; 	//选择同步选择
    final int flagE = 3; 	//选择同步分析
    final int flagF = 4; 	//查看云端对象

    /**
     * Id of the folder to sync. It starts at 1 and is replaced only by a non-zero id returned from
     * the folder picker.
     */
    public int flagU = 1;

    /**
     * Set when SyncDialogPrepare has been called, so that s0 calls SyncDialogEnd exactly once for
     * it.
     */
    public boolean flagV = false;

    /**
     * Sync-option item whose current int value is the sync type passed to the compare screen and
     * to StartSyncThread.
     */
    TreeNode flagW = new TreeNode();

    /**
     * Company mode, read by q0 from the "bCompany" extra. It is passed to every client call and to
     * every child screen.
     */
    boolean flagX;
    /**
     * Set in onResult when the count or byte quota is already negative outside company mode, then
     * forwarded to the data manager as "bCloudExceed".
     */
    boolean flagY;
    /**
     * Polls sync progress via onTick. It is started only after the thread starts, and stopped when
     * the run ends or the activity is destroyed.
     */
    Timer2 pendingList = new Timer2();


    @Override
    public void onStateChanged(int eventCode, NativeHandle payload) {
        // Only event 4 (end of a sync run) is handled. payload.kind carries the result code and
        // payload.state carries an object id used by the -6 case.
        if (eventCode != 4) {
            return;
        }

        int isY = payload.kind;
        int isZ = payload.state;

        // Drops the context callback that onActivityResult registered just before starting the
        // thread.
        OmCmdCallback.RegCtxCmdCallback(false, this);

        oFun.setStateFlag(AppSettings.flagSyncing, false);
        pendingList.stop();

        UiHelper.setEnabledIfChanged(portraitWindowY, true);
        UiHelper.setEnabledIfChanged(flagR, true);
        UiHelper.setEnabledIfChanged(flagS, true);
        UiHelper.setEnabledIfChanged(flagT, true);
        aldadorMapActivity.syncRunning = false;

        String strMsg = "";
        int flagI2 = 0;

        // Codes 10 and 11 count as success. Sync types 2 and 1 offer attachment sync mode 1. Types
        // 5 and 4 offer mode 2 only when DbGetMapSaList0 is positive, so type 4 with a count of 0
        // leaves flagI2 at 0 and no dialog appears.
        if (isY == 10 || isY == 11) {
            strMsg = LangUtil.translate("已完成");

            VcSyncThreadParam s_STP = JNIOmClient.GetSyncThreadParam(flagX);
            if (s_STP.iSyncType == 2
                    || s_STP.iSyncType == 1) {
                flagI2 = 1;
            } else if (s_STP.iSyncType == 5
                    || s_STP.iSyncType == 4) {
                if (JNIOMapSrv.DbGetMapSaList0() > 0) {
                    flagI2 = 2;
                }
            }

            aldadorMapActivity topActivity = AppUtils.mainActivity;
            if (topActivity != null) {
                // Message 707 is posted to the main activity here, in onTick and in onDestroy,
                // each time syncRunning may have changed.
                topActivity.postHandlerMessage(707);
            }
        } else if (isY == -4) {
            // p0 shows the folder-split offer for the folder that is over its child limit; its
            // return value is not needed here.
            p0();
            strMsg = LangUtil.translateWithArg("奥维对象", "文件夹的子项数量超出同步的最大限制");
        } else if (isY == -5) {
            // Counts the commit-all objects under the tree's root item and unlocks objects
            // afterwards, as p0 does after reading an item. The limit text pairs the VIP level
            // name with the limit for key 10001, e.g. "name: 500".
            long idGroup = JNIOMapSrv.GetObjItemFromTree(1, true).lpThis;
            int keyI3 = JNIOMapSrvFunc.GetObjItemCommitAllCnt(idGroup);
            JNIOMapSrv.UnLockObj(true);

            int clickSjkHisExt = JNIOMapSrv.GetVipLevel();
            int nLimit;
            String vipName;

            nLimit = JNIOMapSrv.GetVipLevelLimit(10001, clickSjkHisExt);
            vipName = LangUtil.fillPlaceholders(LangUtil.translate("%1: %2个"), MapUtils.getVipLevelName(clickSjkHisExt), nLimit);
            strMsg = LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("奥维对象",
                    "同步到服务器的对象数量(%1个)超出了限制(%2)，请将部分文件夹设为合并存储或升级VIP",
                    keyI3), keyI3, vipName);
        } else if (isY == -3) {
            strMsg = LangUtil.translate("在智能提交之前需要先执行更新操作");
        } else if (isY == -2) {
            strMsg = LangUtil.format("%s, %s", LangUtil.translate("失败"),
                    LangUtil.translateWithArg("奥维对象", "云端不存在此目录，需要先同步父文件夹"));
        } else if (isY == -6 && isZ != 0) {
            String objItemPathInTree = DataUtils.bytesToString(
                    JNIOMapSrv.GetObjItemPathInTree(isZ, null, true, 0L));
            strMsg = LangUtil.fillPlaceholders(LangUtil.translate("同步对象[%1]的大小超过5M的限制"), objItemPathInTree);
        } else {
            strMsg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), isY);
        }
        // The outcome goes to the info view first, because strMsg is then reused for the dialog
        // prompt.
        UiHelper.setTextIfChanged(flagP, strMsg);
        if (flagI2 > 0) {
            strMsg = LangUtil.translate("对象同步已完成，是否继续附件同步？");
            // Copies flagI2 into a local that is never reassigned, since the lambda can only
            // capture effectively final variables.
            int clickSjkHisExt = flagI2;
            DialogInterface.OnClickListener subClick = (di, i) -> {
                Bundle extras = new Bundle();
                extras.putInt("iSyncAtta", clickSjkHisExt);
                extras.putBoolean("bCompany", flagX);
                UiHelper.startActivityForDefaultResult(MapObjSyncActivity.this, CloudAttaMgrActivity.class, extras);
            };
            oFun.showConfirmDialog(this, LangUtil.translate("提示"), strMsg, subClick, LangUtil.translate("确定"), (di, i) -> {
            }, LangUtil.translate("取消"));
        }
    }


    @Override
    public void onTick(Timer2 timer) {
        // Reads the thread state on each tick. A run flag of 0 returns early and leaves the last
        // text in place.
        VcSyncThreadParam s_STP = JNIOmClient.GetSyncThreadParam(flagX);
        if (s_STP.iRunFlag == 0) {
            return;
        }
		/* 正在同步 */

        String strPath = DataUtils.bytesToString(s_STP.strCurrentPath);
        if (strPath.isEmpty()) {
            strPath = LangUtil.translate("无");
        }

        int iRunningType = s_STP.iRunningType;
        String strMsg = null;

        // Types 1–3 show "updating" and types 4–5 show "committing". Any other type leaves strMsg
        // null, and syncRunning is not set.
        if (iRunningType == 1
                || iRunningType == 2
                || iRunningType == 3) {
            /* 更新数据 */
            strMsg = LangUtil.translate("正在更新");
            aldadorMapActivity.syncRunning = true;
        } else if (iRunningType == 4
                || iRunningType == 5) {
            strMsg = LangUtil.translate("正在提交");
            aldadorMapActivity.syncRunning = true;
        }

        aldadorMapActivity topActivity = AppUtils.mainActivity;
        if (topActivity != null) {
            topActivity.postHandlerMessage(707);
        }

        String strResult = "";
        if (strMsg != null) {
            strResult += LangUtil.format("%s ...", strMsg);
        }
        String label = LangUtil.translate("同步路径");
        // Without a status line, the path line must not start with a newline. For example, type 4,
        // an empty path and 3 of 10 gives "committing ...", "\nsync path: none", "\nprogress:
        // 3/10".
        String pathText = (strMsg != null) ? "\n%s: %s" : "%s: %s";
        strResult += LangUtil.format(pathText, label, strPath);

        String progressLabel = LangUtil.translate("进度");
        strResult += LangUtil.format("\n%s: %d/%d", progressLabel, s_STP.iSync, s_STP.iSyncTotal);
        UiHelper.setTextIfChanged(flagP, strResult);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper returns a negative value when it did not consume the result. Only then does
        // this screen handle it.
        int nRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (nRet < 0) {
            // Returning from the data manager re-requests the limits whatever the result code, so
            // the quota text and button states refresh.
            if (requestCode == flagF) {
                JNIOmClient.SendGetSrvObjLimit(0, flagX);
            }
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == flagE) {
                    int flagI2 = flagW.getCurrentIntValue();
                    // The callback must be registered before the thread starts so the end event
                    // reaches onStateChanged. If the start fails, a message is shown and the
                    // buttons keep their state.
                    long lpCtx3 = OmCmdCallback.RegCtxCmdCallback(true, this);
                    if (!JNIOmClient.StartSyncThread(flagU, lpCtx3, flagI2, false, flagX)) {
                        oFun.showMessage(this, LangUtil.translate("未知错误"));
                        return;
                    }
                    oFun.setStateFlag(AppSettings.flagSyncing, true);
                    // Buttons stay disabled until onStateChanged re-enables them, which blocks a
                    // second run or cloud screens while syncing.
                    pendingList.start(500, 500);

                    UiHelper.setEnabledIfChanged(portraitWindowY, false);
                    UiHelper.setEnabledIfChanged(flagR, false);
                    UiHelper.setEnabledIfChanged(flagS, false);
                    UiHelper.setEnabledIfChanged(flagT, false);
                } else {
                    BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
                    // A result with no extras changes nothing.
                    if (extras == null) {
                        return;
                    }
                    if (requestCode == isPad) {
                        flagW.valueIndex = extras.getInt("nSelect");
                        flagW.updateTitleView();
                    } else if (requestCode == 1) {
                        int idGroup = extras.getInt("idGroupSel");
                        // Zero means no folder was chosen, so the current folder and its name are
                        // kept.
                        if (idGroup != 0) {
                            flagU = idGroup;
                            MapFunctions.setObjItemNameToView(flagM, flagU);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == portraitWindowHeight) {
            // Closes any open sync dialog and finishes; the back key does the same.
            s0(true);
        } else if (v == portraitWindowY) {
            if (oFun.checkSyncReady(this, null, null, true)) {
                // p0 returns false while the folder exceeds the child limit, after offering to
                // split it, so the compare screen does not open.
                if (p0()) {
                    // SyncDialogPrepare runs only once per open dialog; s0 pairs it with
                    // SyncDialogEnd.
                    if (!flagV) {
                        flagV = true;
                        JNIOMapSrv.SyncDialogPrepare();
                    }
                    int flagI2 = flagW.getCurrentIntValue();
                    Bundle extras = new Bundle();
                    extras.putInt("idGroup", flagU);
                    extras.putInt("iSyncType", flagI2);
                    extras.putBoolean("bCompany", flagX);
                    UiHelper.startActivityForResultWithExtras(this, MapObjSyncCmpActivity.class, flagE, extras);
                }
            }
        } else if (v == flagR) {
            Bundle extras = new Bundle();
            extras.putBoolean("bCompany", flagX);
            UiHelper.startActivityForDefaultResult(this, CloudAttaMgrActivity.class, extras);
        } else if (v == flagT) {
            Bundle extras = new Bundle();
            extras.putBoolean("bCompany", flagX);
            UiHelper.startActivityForDefaultResult(this, CloudConfigMgrActivity.class, extras);
        } else if (v == flagS) {
            Bundle extras = new Bundle();
            extras.putBoolean("bCompany", flagX);
            extras.putBoolean("bCloudExceed", flagY);
            // Uses flagF so that returning from this screen refreshes the quota.
            UiHelper.startActivityForResultWithExtras(this, CloudDataMgrActivity.class, flagF, extras);
        } else if (v == defaultDensityDpi) {
            Bundle extras = new Bundle();
            extras.putInt("idGroupSel", flagU);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, 1, extras);
        } else if (v == counterK) {
            SingleCheckActivity.launchFromItem(this, 0, flagW);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // q0 must run before any call that passes flagX, because it sets the company mode.
        if (!q0()) {
            finish();
            return;
        }
        // DontRunAutoSync is set to 1 here and reset to 0 in onDestroy with the same company flag.
        JNIOmClient.SetDontRunAutoSync(1, flagX);
        setContentView(ResourceIds3.layoutMapObjSync);

        landscapeWindowWidth = (TextView) findViewById(ViewIds.textView_title);
        portraitWindowHeight = (Button) findViewById(ViewIds.btn_back);
        portraitWindowY = (Button) findViewById(ViewIds.btn_ok);

        defaultDensityDpi = (LinearLayout) findViewById(ViewIds.linearLayout_group);
        counterK = (LinearLayout) findViewById(ViewIds.linearLayout_syncOption);

        flagL = (TextView) findViewById(ViewIds.textView_groupL);
        flagM = (TextView) findViewById(ViewIds.textView_groupR);

        fullSwitchState = (TextView) findViewById(ViewIds.textView_syncOptionL);
        flagO = (TextView) findViewById(ViewIds.textView_syncOptionR);

        flagP = (TextView) findViewById(ViewIds.textView_info);

        counterQ = (LinearLayout) findViewById(ViewIds.linearLayout_cloud);
        flagR = (Button) findViewById(ViewIds.btn_cloudAtta);
        flagS = (Button) findViewById(ViewIds.btn_cloudData);
        flagT = (Button) findViewById(ViewIds.btn_cloudConfig);

        r0();
        UiHelper.setVisibilityIfChanged(portraitWindowY, View.VISIBLE);
        portraitWindowHeight.setOnClickListener(this);
        portraitWindowY.setOnClickListener(this);
        UiHelper.setVisibilityIfChanged(flagS, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(flagT, View.VISIBLE);

        flagR.setOnClickListener(this);
        flagS.setOnClickListener(this);
        flagT.setOnClickListener(this);

        defaultDensityDpi.setOnClickListener(this);
        counterK.setOnClickListener(this);


        MapFunctions.setObjItemNameToView(flagM, flagU);

        ArrayList<String> listStr = new ArrayList<String>();
        ArrayList<Integer> listValues = new ArrayList<Integer>();

        // Option values in display order. Company mode omits 3 and 6. Index 2 selects value 5 as
        // the default in both modes.
        listValues.add(2);
        listValues.add(1);
        listValues.add(5);
        listValues.add(4);
        if (!flagX) {
            listValues.add(3);
            listValues.add(6);
        }

        for (int i = 0; i < listValues.size(); ++i) {
            listStr.add(JNIOMultiLang.GetMapObjSyncTxt(listValues.get(i)));
        }

        flagW.code = 2;
        flagW.title = LangUtil.translate("同步选项");
        flagW.names = listStr;
        flagW.intValues = listValues;
        flagW.valueIndex = 2;

        flagW.titleView = flagO;

        flagW.updateTitleView();
        // Action buttons stay disabled until the quota reply arrives in onResult.
        UiHelper.setEnabledIfChanged(portraitWindowY, false);
        UiHelper.setEnabledIfChanged(flagR, false);
        UiHelper.setEnabledIfChanged(flagS, false);
        UiHelper.setEnabledIfChanged(flagT, false);

        // Registers for reply 348 before sending the request, so the reply cannot arrive
        // unhandled.
        OmCmdCallback.SetCmdCallbackExt(348, true, 0, this, flagX);
        JNIOmClient.SendGetSrvObjLimit(0, flagX);

        if (flagX) {
            // In company mode the folder row is disabled, so flagU stays at 1.
            UiHelper.setEnabledIfChanged(defaultDensityDpi, false);
        }

        pendingList.setListener(this);
    }


    @Override
    protected void onDestroy() {
        // s0(false) ends an open sync dialog without calling finish again during destruction.
        s0(false);
        JNIOmClient.SetDontRunAutoSync(0, flagX);
        oFun.setStateFlag(AppSettings.flagSyncing, false);

        pendingList.stop();
        OmCmdCallback.RegCtxCmdCallback(false, this);

        OmCmdCallback.SetCmdCallbackExt(348, false, 0, this, flagX);

        // The sync thread is stopped only when GetLastSyncToCompanyEnd returns 0.
        if (JNIOmCompany.GetLastSyncToCompanyEnd() == 0) {
            JNIOmClient.StopSyncThread(flagX);    //结束同步线程
        }
        aldadorMapActivity.syncRunning = false;

        aldadorMapActivity topActivity = AppUtils.mainActivity;
        if (topActivity != null) {
            topActivity.postHandlerMessage(707);
        }
        // Only a positive stored PREV_SYNC_TIME is overwritten with the current time.
        // nextSyncTipTime is then set 259210 past that same value.
        if (JNIOMapSrv.DbGetCfgInt64(DataUtils.stringToBytes("PREV_SYNC_TIME"), 0) > 0) {
            long tNow = JNIOCommon.htime();
            JNIOMapSrv.DbSetCfgInt64(DataUtils.stringToBytes("PREV_SYNC_TIME"), tNow); //Set database
            aldadorMapActivity.nextSyncTipTime = tNow + 259210;
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            s0(true);
            // Back is consumed so it follows the same path as the back button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when CheckMainObjGroupCntLimit reports no folder over the limit. Otherwise it
     * reads that folder's name and child count, unlocks, and offers an automatic split, returning
     * false on every such path.
     */
    boolean p0() {
        byte[] bName;
        VcObjItem pSelObjItem = JNIOMapSrv.CheckMainObjGroupCntLimit(flagU, true);
        if (pSelObjItem == null) {
            return true;
        }
        bName = JNIOMapSrv.GetObjItemObjName(pSelObjItem.lpThis, 0);
        String strName = DataUtils.bytesToString(bName);
        VcObjGroup pSelObjGroup = (VcObjGroup) JNIOMapSrv.GetObjItemObjSign(pSelObjItem.lpThis, 0, 30);
        JNIOMapSrv.UnLockObj(true);
        // A null group is reported as an unknown error, after the unlock has already run.
        if (pSelObjGroup == null) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return false;
        }

        int nDowncnt = pSelObjGroup.nChild;

        DialogInterface.OnClickListener subClick = (di, i) -> {
            // Runs when the user answers yes; the split result is shown as success or failure.
            boolean bOK = JNIOMapSrv.AutoSplitSyncFloder(true);
            String str1 = LangUtil.translate(bOK ? "操作成功" : "操作失败");
            oFun.showMessage(MapObjSyncActivity.this, str1);
        };
        String msg1 = LangUtil.fillPlaceholders(LangUtil.translateWithArg("奥维对象",
                "文件夹[%1]的子项数量为%2，超出同步的最大限制[%3]，请先拆分文件夹。\n您要现在执行'自动拆分文件夹'吗？"), strName,
                nDowncnt, JNIODef.MAX_OBJ_GROUP_CHILD_CNT());
        oFun.showYesNoDialog(this, null, msg1, subClick);
        return false;
    }

    boolean q0() {
        //bCompany:bool, true=同步至企业服务器
        Bundle extras = getIntent().getExtras();
        // With no extras, flagX keeps its default of false, so the screen syncs with the cloud.
        if (extras == null) {
            return true;
        }

        flagX = extras.getBoolean("bCompany");

        return true;
    }

    @Override
    public void onResult(NativeHandle h) {
        int requestCode = h.group;
        int resultCode = h.subKind;
        long rawPtr = h.nativePtr;
        int rawLen = h.slotCount;

        if (requestCode == 348) {
            // A non-zero code is reported as a timeout, and the action buttons stay disabled.
            if (resultCode != 0) {
                oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
                return;
            }

            VcSrvObjLimit pSrvObjLimit = JNIODeco.decodeSrvObjLimit(rawPtr, rawLen);
            if (pSrvObjLimit == null) {
                String str1 = LangUtil.translate("未知错误[%1]");
                str1 = LangUtil.fillPlaceholders(str1, "decodeSrvObjLimit");
                oFun.showMessage(this, str1);
                return;
            }

            String nRoot, nRecycle, nAtta, nAll, nCntLimit;
            int nCnt = pSrvObjLimit.nRootCount + pSrvObjLimit.nRecycleCount + pSrvObjLimit.nAttaCount;
            // Attachment bytes are split into two 32-bit halves; high 1 with low 0 gives
            // 4294967296 bytes.
            long nSize = ((long) pSrvObjLimit.nAttaLenHigh << 32) + pSrvObjLimit.nAttaLenLow;
            long nUseSize = pSrvObjLimit.nRootLen + pSrvObjLimit.nRecycleLen + nSize;

            String strFormat = "%1个，%2兆";

            // Each size is shown in megabytes with two decimals, dividing bytes by 1048576;
            // 3145728 bytes shows as 3.00.
            nAll = LangUtil.fillPlaceholders(LangUtil.translateWithCount(strFormat, nCnt), nCnt,
                    LangUtil.format("%.2f", nUseSize * 1.0 / (1024 * 1024)));

            nRoot = LangUtil.fillPlaceholders(LangUtil.translateWithCount(strFormat, pSrvObjLimit.nRootCount), pSrvObjLimit.nRootCount,
                    LangUtil.format("%.2f", pSrvObjLimit.nRootLen * 1.0 / (1024 * 1024)));

            nRecycle = LangUtil.fillPlaceholders(LangUtil.translateWithCount(strFormat, pSrvObjLimit.nRecycleCount), pSrvObjLimit.nRecycleCount,
                    LangUtil.format("%.2f", pSrvObjLimit.nRecycleLen * 1.0 / (1024 * 1024)));

            nAtta = LangUtil.fillPlaceholders(LangUtil.translateWithCount(strFormat, pSrvObjLimit.nAttaCount), pSrvObjLimit.nAttaCount,
                    LangUtil.format("%.2f", nSize * 1.0 / (1024 * 1024)));

            // Remaining space is the count limit minus used objects, and the kilobyte limit times
            // 1024 minus used bytes. Either can be negative, e.g. a limit of 1000 with 1200 used
            // shows -200.
            nCntLimit = LangUtil.fillPlaceholders(LangUtil.translateWithCount(strFormat, pSrvObjLimit.nCountLimit - nCnt),
                    pSrvObjLimit.nCountLimit - nCnt,
                    LangUtil.format("%.2f", (pSrvObjLimit.nKByteLimit * 1024L - nUseSize) * 1.0 / (1024 * 1024)));
            // Company mode shows the remaining space as unlimited and never sets flagY.
            if (flagX) {
                nCntLimit = LangUtil.translate("不限制");
            }
            String strMsg = LangUtil.translate(
                    "您的云端空间已使用(%1)，其中: \n1. 收藏夹占用(%2)\n2. 回收站占用(%3)\n3. 附件库占用(%4)\n您的云端剩余空间(%5)");
            strMsg = LangUtil.fillPlaceholders(strMsg, nAll, nRoot, nRecycle, nAtta, nCntLimit);

            flagY = !flagX
                    && ((pSrvObjLimit.nCountLimit - nCnt) < 0 || (pSrvObjLimit.nKByteLimit * 1024L - nUseSize) < 0);

            // Count uses >= but flagY uses < 0. So exactly reaching the count limit disables
            // analysis while flagY stays false.
            if (!flagX && (nCnt >= pSrvObjLimit.nCountLimit
                    || (nUseSize > (pSrvObjLimit.nKByteLimit * 1024L)))) {
                strMsg += LangUtil.format("\n%s", LangUtil.translate("您的云端空间已超出限制，请进入云端管理页面删除部份数据后再执行操作。"));
            } else {
                UiHelper.setEnabledIfChanged(portraitWindowY, true);
            }
            // Cloud management buttons are enabled even when over quota, so data can be removed
            // there.
            UiHelper.setEnabledIfChanged(flagR, true);
            UiHelper.setEnabledIfChanged(flagS, true);
            UiHelper.setEnabledIfChanged(flagT, true);

            UiHelper.setTextIfChanged(flagP, strMsg);
        }
    }

    void r0() {
        String strText = LangUtil.translate("与云端同步对象");
        if (flagX) {
            strText = LangUtil.translate("与企业服务器同步");
        }
        UiHelper.setTextIfChanged(landscapeWindowWidth, strText);
        UiHelper.setTextIfChanged(portraitWindowY, LangUtil.translate("同步分析"));
        UiHelper.setTextIfChanged(flagL, LangUtil.translateWithArg("奥维对象", "文件夹"));
        UiHelper.setTextIfChanged(fullSwitchState, LangUtil.translate("同步选项"));
        // Placeholder text that stays until onResult replaces it with the quota.
        UiHelper.setTextIfChanged(flagP, LangUtil.translate("正在检查云端空间..."));
        UiHelper.setTextIfChanged(flagR, LangUtil.translate("云端附件"));
        UiHelper.setTextIfChanged(flagS, LangUtil.translate("云端对象管理"));
        UiHelper.setTextIfChanged(flagT, LangUtil.translate("云端配置管理"));
    }

    /**
     * bOK:true=结束同步对话后退出界面，false=只结束同步对话
     */
    public void s0(boolean bOK) {
        // Ends the sync dialog only if onClick opened one, then refreshes the object manager
        // screen.
        if (flagV) {
            flagV = false;
            JNIOMapSrv.SyncDialogEnd();

            ObjItemMgrActivity.refreshActivity();
        }
        if (bOK) {
            finish();
        }
    }
}
