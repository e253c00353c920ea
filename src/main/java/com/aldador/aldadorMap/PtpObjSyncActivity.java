/*
 * Runs a peer-to-peer sync session between this device and a friend or another device over a
 * native connection handle (ostHandle), with a second handle (sfdHandle) for file sends. The
 * session covers the whole favourites data, single folders and attachments. onCreate reads the
 * request from the intent, allocates both handles, registers native command callbacks and starts a
 * 500 ms poll timer, whose ticks call refreshStatus to react to the connection's auth flag. Every
 * native message lands in onResult, which handles connection setup, file transfer and peer step
 * reports itself and then hands the message to dispatchCmd; dispatchCmd routes object, attachment
 * and folder-compare command groups to three handlers. The handlers swap hash trees with the peer,
 * kept in meFav, fndFav, meAtta, fndAtta and mergeTree, and open the compare screen under request
 * code 10001, whose result onActivityResult turns into the next protocol step.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;

// 点对点同步
public class PtpObjSyncActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, Timer2.TimerListener {
    /**
     * Set only when the folder compare finds conflicts, just before the compare screen is opened
     * with extras that carry nothing but the command id and a title; onDestroy clears it.
     */
    public static VcSrhObjItemList conflictList;
    /**
     * The log list, its adapter and the RecyclerView are static so that the static appendLog can
     * reach them; each onCreate replaces all three with fresh objects.
     */
    private static RecyclerView recyclerView;
    private static TimelineAdapter logAdapter;
    private static ArrayList logItems;
    /**
     * Any negative value makes appendLog drop messages. refreshStatus sets -1 after a failed or
     * broken connection unless a retry is under way, and readIntentExtras, restartTransfer and the
     * 607 handler put it back to 0.
     */
    static int connectState;
    /**
     * Native connection handle shared by the static helpers. onCreate takes devId when it is
     * non-zero and a fresh NewOst handle otherwise; onDestroy frees it.
     */
    static long ostHandle;
    /**
     * The current direct-connection request. A responder gets it from the intent, a sender builds
     * it, and the 604 reply or handleDirectConnFnd can replace it.
     */
    static VcReqDirectConnFnd reqFnd;
    TopBarViews topBar;
    TextView statusText, tipText, syncOptionLabel, syncFolderLabel;
    Button syncOptionButton, analyzeButton, switchFolderButton;
    TextView groupSelButton, autoCreateText;
    LinearLayout container1, container2, container3;
    View view1, view2;
    SlipButton mergeSwitch;
    /**
     * Index into optionNames. getSyncTypeByOption maps it to a sync code, and the option dialog
     * and startAttaRequest change it.
     */
    int optionIndex = 0;
    int syncType = 0;
    String[] optionNames;
    /**
     * Local (me) and peer (fnd) hash trees for objects and attachments, plus the folder tree both
     * sides agreed on. resetSyncState drops them together.
     */
    VcObjHashItem fndFav, meFav, fndAtta, meAtta, mergeTree;
    long peerFndId;
    boolean dynamicFlag;
    /**
     * Starts at -1 in readIntentExtras, so the first poll always sees a change and handles
     * whatever auth state the socket is already in.
     */
    int lastAuthFlag = 0;
    /**
     * After the first 604 message, any later 604 whose iReqFlag is 0 is ignored.
     */
    boolean cmdSeenFlag;
    long sfdHandle = 0;
    /**
     * True unless the intent carried a request object, in which case this side is responding.
     */
    boolean isSenderFlag = true;
    boolean isSelfFlag, compareModeFlag, optionsVisible, topDirFlag, hashSentFlag, objChangedFlag, needReloadFlag, finishedFlag, selfSyncFlag, retryFlag;
    /**
     * tmpFilePath holds the received or prepared data file under the socket's folder. onDestroy
     * deletes it when it is non-empty.
     */
    String tmpFilePath = "", peerName = "";
    Timer2 pollTimer = new Timer2();
    /**
     * attaSentCount and attaTotal drive the "n/total" attachment log lines. peerSyncOpt is the
     * range code the sender announced with hash command 131. savedGroupId keeps the chosen folder
     * while a whole-favourites range is sent, and progressTicks counts poll ticks while the wait
     * dialog is shown.
     */
    int attaSentCount, attaTotal, peerSyncOpt, savedGroupId, groupId, progressTicks;
    /**
     * -1 means no attachment request is pending. Otherwise it holds the hash command code (101 or
     * 111) that the 221 handler sends back.
     */
    int attaCmdState = -1;
    boolean modifiedFlag = false;
    CommandProgressDialog progressDialog = null;
    long devId;

    /* 处理好友直连请求 */
    public static void handleDirectConnFnd(VcReqDirectConnFnd fnd) {
        // A request with iReqFlag 0 is answered at once with flag 3 and its own request type.
        // Nothing else is done for it.
        if (fnd.iReqFlag == 0) {
            JNIOMapLib.ReqToFnd(fnd.idFnd, fnd.iFndFlag, 3, fnd.bReqType, ostHandle);
            return;
        }

        // Every other request has to come from the friend of the current session; messages about
        // anyone else are dropped.
        if (fnd.idFnd != reqFnd.idFnd) return;

        // Version flag 0 means the peer cannot do point-to-point sync, so the request is only
        // logged and left unanswered.
        if (fnd.iVersionFlag == 0) {
            appendLog(LangUtil.translate("对方版本太低, 不支持点对点同步"));
            return;
        }

        // The peer's request replaces the stored one before it is used. Its bUdp byte chooses the
        // UDP mode, and the answer goes back with flag 11.
        reqFnd = fnd;
        JNIOMapLib.SetUseUpd(reqFnd.bUdp != 0, ostHandle);
        JNIOMapLib.ReqToFnd(reqFnd.idFnd, reqFnd.iFndFlag, 11, fnd.bReqType, ostHandle);
    }

    /**
     * Posts to the main thread because worker threads call it too, such as processSyncStep and
     * saveReceivedObjData. Each entry is an ordered map with a "time" and a "value" key.
     */
    static public void appendLog(final String infoString) {
        ThreadUtil.runOnMain(() -> {
            if (connectState < 0) return;

            String currentTime = DateUtil.formatDateTime(JNIOCommon.htime(), "yyyy-mm-dd  hh:mi:ss");
            AbstractMap<String, String> item = new LinkedHashMap<>();
            item.put("time", currentTime);
            item.put("value", infoString);

            logItems.add(item);
            final int size = logItems.size();
            logAdapter.notifyItemInserted(size - 1);
            // The row that was last until now is rebound as well. With three entries, row 2 is
            // inserted and row 1 is refreshed.
            if (size >= 2) logAdapter.notifyItemChanged(size - 2);
            // Scrolls to the newest entry so the log follows progress.
            recyclerView.smoothScrollToPosition(logAdapter.getItemCount() - 1);
        });
    }

    /**
     * Joins base and name, canonicalises both, and returns the joined path unchanged only when the
     * canonical file lies strictly inside the canonical base. For example, base "/d/cfg" with name
     * "x" gives "/d/cfg/x". Name "../x" resolves to "/d/x" and gives null. An empty name resolves
     * to the base itself and also gives null. An empty base is canonicalised as "/". Any
     * IOException gives null.
     */
    private static String resolveInFolder(String base, String name) {
        String path = LangUtil.format("%s/%s", base, name);
        try {
            String basePath = new File(base.isEmpty() ? "/" : base).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/d/cfg2/x" from matching base
            // "/d/cfg".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (filePath.startsWith(prefix) && filePath.length() > prefix.length()) return path;
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Maps an option index to a sync code: 41x while the range options are shown (optionsVisible),
     * 40x otherwise. Index 1 gives 412 or 402. An unknown index gives 413 or 401. Only
     * showSyncRangeOptions sets optionsVisible, so a responder always gets 401, 402 or 403 here.
     */
    private int getSyncTypeByOption(int index) {
        switch (index) {
            case 0:
                return optionsVisible ? 411 : 401;
            case 1:
                return optionsVisible ? 412 : 402;
            case 2:
                return optionsVisible ? 413 : 403;
            default:
                return optionsVisible ? 413 : 401;
        }
    }

    private void restartTransfer() {
        // No restart while the socket is already in transfer mode.
        if (JNIOMapLib.GetOmSocketValue(ostHandle).m_bTransferMode != 0) return;
        // Setting 0 lets appendLog work again after a failure set connectState negative. The
        // second StartTransfer argument is true whenever this side is not in compare mode.
        connectState = 0;
        setButtonsEnabled(false);
        appendLog(LangUtil.translate("发起连接请求"));
        JNIOMapLib.StartTransfer(reqFnd, !compareModeFlag, ostHandle);
    }

    /**
     * Uses its own short-lived handle, allocated and freed around the single request, so the
     * session's ostHandle is left alone.
     */
    static public void sendReqToFnd(final long idFnd, int iFndFlag, final int iReqFlag, int bReqType) {
        long ostHandle0 = JNIOMapLib.NewOst();
        JNIOMapLib.ReqToFnd(idFnd, iFndFlag, iReqFlag, bReqType, ostHandle0);
        JNIOMapLib.FreeOst(ostHandle0);
    }

    /**
     * Runs on a worker thread, started by the 105 file-end handler. It merges the received data
     * file at tmpFilePath into local data for the chosen syncType and group. The reload and change
     * flags are set whatever the result.
     */
    private void saveReceivedObjData(boolean dirSO) {
        int iRet = JNIOMapLib.SyncObjHashItem(meFav, fndFav, mergeTree, DataUtils.stringToBytes(tmpFilePath), syncType, groupId, supportsPartialSync(true), topDirFlag);

        needReloadFlag = true;
        modifiedFlag = true;
        objChangedFlag = true;
        // After success in compare mode the main object is reloaded at once. In every other case
        // the reload waits for the next sendMainHash, requestFolderSync, onClick or onDestroy that
        // checks needReloadFlag.
        if (iRet >= 0 && compareModeFlag) {
            JNIOMapSrv.ReloadMainObject();
            needReloadFlag = false;
        }

        // Switches to the main thread to close the wait dialog and report the result, since the
        // native merge above may take long.
        ThreadUtil.runOnMain(() -> {
            dismissProgress();

            String infoString = LangUtil.translate(dirSO ? "同步文件夹数据成功" : "同步收藏夹数据成功");
            if (iRet < 0) infoString = LangUtil.translate(dirSO ? "同步文件夹数据失败" : "同步收藏夹数据失败");
            appendLog(infoString);

            // In folder sync, the next step depends on the sender's range. With 412 the result is
            // reported as step 302 or 303 with type 4. With 413 the attachments linked to the
            // folder are requested with hash command 122. Any other range sends nothing here.
            if (supportsPartialSync(true)) {
                if (peerSyncOpt == 412) {
                    JNIOMapLib.SendObjStepInfo((iRet >= 0) ? 302 : 303, 4, ostHandle);
                } else if (peerSyncOpt == 413) {
                    JNIOMapLib.DiffObjHashItemTwo5(meAtta, fndAtta, 122, 0, syncType, 0, 0, true, ostHandle, false);
                    appendLog(LangUtil.translate("正在请求对方的附件数据"));
                }
            } else {
                // In whole-favourites sync the result is reported with type 1. On success in
                // compare mode the trees are cleared, and the user is asked whether to go on with
                // attachments; startAttaRequest(2) then selects option 2 and code 403.
                JNIOMapLib.SendObjStepInfo(iRet >= 0 ? 302 : 303, 1, ostHandle);
                if (iRet >= 0 && compareModeFlag) {
                    resetSyncState(true, true);
                    setButtonsEnabled(compareModeFlag);
                    oFun.showConfirmDialog(this, null, LangUtil.translate("收藏夹数据同步成功, 是否继续同步附件？"), (dialog, which) -> startAttaRequest(2), LangUtil.translate("确定"));
                }
                // Results at or below -10000 are also negative, so 303 has already gone out. They
                // are logged as a failed backup, reported as 307, and end the session.
                if (iRet <= -10000) {
                    appendLog(LangUtil.translate("备份收藏夹对象文件失败"));
                    JNIOMapLib.SendObjStepInfo(307, 1, ostHandle);
                    finishedFlag = true;
                }
            }
        });
    }

    /**
     * Called after each acknowledgement (command 108 with result 1, or 102), so every reply from
     * the peer triggers the next piece. Peers with version below 4 get iUseExt 3, others 1.
     * SendNext2 writes its status into iRetBuf: 0 means one piece went out, a negative value is an
     * error reported as step 291, and a positive value means nothing is left.
     */
    public void sendNextAtta() {
        int iUseExt = (JNIOMapLib.GetOmSocketValue(ostHandle).m_iFndVersion < 4) ? 3 : 1;
        int[] iRetBuf = new int[1];
        String sFileName = JNIOMapLib.SendNext2(sfdHandle, ostHandle, iRetBuf, iUseExt);
        int iRet = iRetBuf[0];
        final int type = JNIOMapLib.GetCSendFndDirType(sfdHandle);

        // Type 5 is the kind that prepareAttaSend sets; the receiving side saves files of that
        // type under the attachment folder. Type 6 is the data file.
        if (type == 5) {
            if (iRet == 0) {
                attaSentCount++;
                if (sFileName != null) appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送附件, 个数:%1/%2, 文件名: %3"), attaSentCount, attaTotal, sFileName));
            } else if (iRet < 0) {
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), iRet));
                JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
            } else {
                appendLog(LangUtil.translate("附件发送完成"));
                // When everything is sent, the session counts as finished, so leaving skips the
                // confirm dialog. The send is closed, and command 105 tells the peer the transfer
                // is over.
                finishedFlag = true;
                JNIOMapLib.SetEndSend(ostHandle);
                setButtonsEnabled(compareModeFlag);
                JNIOMapLib.SendCmd(105, 1, 0, 0, ostHandle);
            }
        } else if (type == 6) {
            // The sender judges the folder case from its own syncType; the receiving side of 105
            // uses peerSyncOpt.
            boolean dirSO = (syncType == 412 || syncType == 413);
            if (iRet == 0) {
                appendLog(LangUtil.translate(dirSO ? "正在发送文件夹数据文件" : "正在发送收藏夹数据文件"));
            } else if (iRet < 0) {
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), iRet));
                JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
            } else {
                appendLog(LangUtil.translate(dirSO ? "文件夹数据文件发送成功, 等待对方处理" : "收藏夹数据文件发送成功, 等待对方处理"));
                JNIOMapLib.SetEndSend(ostHandle);
                JNIOMapLib.SendCmd(105, 1, 0, 0, ostHandle);
            }
        }
    }

    /**
     * Returns false only when extras exist but hold neither a request object nor a friend or
     * device id; onCreate then finishes. With no extras at all it returns true and changes
     * nothing, so the static reqFnd and the fields keep their current values.
     */
    boolean readIntentExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras == null) return true;

        VcReqDirectConnFnd fnd = (VcReqDirectConnFnd) extras.getSerializable("KEY_DIRECT_CONN_FND");
        peerFndId = extras.getLong("lValud_idFnd", 0);
        dynamicFlag = extras.getBoolean("bDynamic", false);
        devId = extras.getLong("idDev", 0);

        isSenderFlag = true;
        // A request object in the intent makes this side the responder. Otherwise a new request is
        // built for an outgoing session.
        if (fnd != null) {
            reqFnd = fnd;
            isSenderFlag = false;
        } else if (peerFndId != 0 || devId != 0) {
            reqFnd = new VcReqDirectConnFnd();
        } else {
            return false;
        }

        // idFnd is always overwritten with the "lValud_idFnd" extra, which is 0 when that extra is
        // absent.
        reqFnd.idFnd = peerFndId;
        // A self session is one whose peer id is the logged-in user's own non-zero id.
        // selfSyncFlag marks the responding side of such a session.
        isSelfFlag = JNIOmClient.GetLoginUserId() == peerFndId && peerFndId != 0;
        selfSyncFlag = isSelfFlag && !isSenderFlag;
        // Resetting the per-session state here matters because several fields that other methods
        // read are static and outlive any single activity.
        lastAuthFlag = -1;
        cmdSeenFlag = false;
        fndFav = null;
        compareModeFlag = false;
        syncType = 0;
        connectState = 0;
        retryFlag = false;
        hashSentFlag = false;
        objChangedFlag = false;
        needReloadFlag = false;
        attaSentCount = 0;
        attaTotal = 0;

        return true;
    }

    /**
     * setTextIfChanged only writes labels whose text differs, so this can run again without
     * needless redraws.
     */
    void setupTexts() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("点对点同步"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("取消"));
        UiHelper.setTextIfChanged(analyzeButton, LangUtil.translate("同步分析"));
        UiHelper.setTextIfChanged(switchFolderButton, LangUtil.translate("切换到文件夹模式"));
        UiHelper.setTextIfChanged(syncOptionLabel, LangUtil.translate("同步选项"));
        UiHelper.setTextIfChanged(syncFolderLabel, LangUtil.translate("同步文件夹"));
        UiHelper.setTextIfChanged(autoCreateText, LangUtil.translate("自动创建发送方的顶层目录"));
        UiHelper.setTextIfChanged(tipText, LangUtil.translate("提示：若要与好友同步数据，请到好友菜单中点同步按钮"));
    }

    /**
     * Object protocol for whole-favourites sync, command groups 201, 203, 207 and 208. The message
     * fields carry the command, its result, a step, the buffer size and a native buffer pointer.
     */
    void handleObjCmd(NativeHandle msg) {
        final int iCmd = msg.group, iRet = msg.kind, iStep = msg.subKind, cSize = msg.slotCount;
        final long lpBuf = msg.nativePtr;
        LangUtil.discard(iCmd, iRet, iStep, lpBuf, cSize);

        // The peer asks for this side's hashes. Other users get a yes/no dialog, with an extra
        // warning when the peer's version is below 5 that the whole favourites will be shared. The
        // "no" button has no listener, so nothing is sent back. A self session answers at once
        // through sendMainHash.
        if (iCmd == 201) {
            if (!isSelfFlag) {
                String msg0 = LangUtil.translate("对方请求同步整个收藏夹！");
                if (reqFnd.iVersionFlag < 5) {
                    msg0 += "\n" + LangUtil.translate("由于对方版本太低，不支持点对点同步指定的文件夹！\n继续意味着会将整个收藏夹同步给对方！");
                }
                msg0 = msg0 + "\n" + LangUtil.translate("是否要允许？");
                DialogInterface.OnClickListener callback0 = (dialog, which) -> sendFavHashInfo(iRet);
                oFun.showYesNoDialog(this, null, msg0, callback0, LangUtil.translate("是"), null, LangUtil.translate("否"));
            } else {
                sendMainHash(iRet);
            }
        } else if (iCmd == 203) {
            // Parse mode 1. A failed parse forces iHashCmd to 0, so the message ends in the last
            // else and is only logged.
            VcObjHashItem pOhi = new VcObjHashItem();
            VcObjHashHdr pHdr = new VcObjHashHdr();
            boolean bRet = JNIOMapLib.ParseObjHashItemBuf(pOhi, pHdr, new long[1], lpBuf, cSize, 1, ostHandle);
            int iHashCmd = pHdr.iHashCmd;
            if (!bRet) {
                appendLog(LangUtil.translate("解析收藏夹数据失败"));
                iHashCmd = 0;
            }

            // The peer's first hash. It is accepted only with header type 1 and while no peer tree
            // is stored yet. Code 105 is just stored. For 101 and 111 the tree is stored only if
            // SendObjHashInfoOrCmd succeeds.
            if (iHashCmd == 101 || iHashCmd == 111 || iHashCmd == 105) {
                if (pHdr.iHashType != 1 || fndFav != null) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                } else {
                    if (iHashCmd == 105) {
                        fndFav = pOhi;
                    } else {
                        if (JNIOMapLib.SendObjHashInfoOrCmd(pOhi, iHashCmd, ostHandle)) {
                            appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方收藏夹特征信息%1"), 2));
                            fndFav = pOhi;
                        } else {
                            appendLog(LangUtil.translate("发现收藏夹数据不一致"));
                        }
                    }
                }
            } else if (iHashCmd == 102 || iHashCmd == 112) {
                if (pHdr.iHashType != 1) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                } else {
                    // Answers the peer's second-stage request (102 or 112) with this side's finer
                    // hashes.
                    if (JNIOMapLib.SendObjHashInfo2(pOhi, iHashCmd, ostHandle)) {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 2));
                    }
                }
            } else if (iHashCmd == 103 || iHashCmd == 113) {
                // Needs a type 2 header and the earlier peer tree. When SrhObjItemListIsNull
                // returns false, the compare screen opens and its result continues in
                // onActivityResult with iCmdId 203. Otherwise the data is reported as inconsistent
                // (305).
                if (pHdr.iHashType != 2 || fndFav == null) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                } else {
                    appendLog(LangUtil.translate("正在比对收藏夹信息"));
                    boolean bRet0 = JNIOMapLib.SrhObjItemListIsNull(fndFav, pOhi, ostHandle, false, syncType, iHashCmd);
                    if (!bRet0) {
                        Bundle extras = new Bundle();
                        extras.putInt("iHashCmd", iHashCmd);
                        extras.putInt("iVaue_data1", syncType);
                        extras.putLong("lVaue_data1", ostHandle);
                        extras.putSerializable("objOhi", fndFav);
                        extras.putSerializable("objOhi2", pOhi);
                        extras.putInt("iCmdId", iCmd);
                        UiHelper.startActivityForResultWithExtras(this, PtpObjSyncCmpActivity.class, 10001, extras);
                    } else {
                        JNIOMapLib.SendObjStepInfo(305, 1, ostHandle);
                        appendLog(LangUtil.translate("发现收藏夹数据不一致"));
                    }
                }
            } else if (iHashCmd == 121) {
                appendLog(LangUtil.translate("正在发送收藏夹数据信息"));
                // Hash command 121 asks for the data itself, and the parsed tree is passed
                // straight to SendObjBufInfo.
                JNIOMapLib.SendObjBufInfo(pOhi, false, true, ostHandle);
            } else {
                AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
            }
        } else if (iCmd == 207) {
            if (JNIOMapLib.psmObjIsNull(ostHandle) || fndFav == null) {
                AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iRet=%d, Unknown data", iCmd, iRet));
            } else {
                VcObjItem pOi = new VcObjItem();
                if (!JNIOMapLib.GetSmobj(ostHandle)) {
                    JNIOMapLib.SendObjStepInfo(305, 1, ostHandle);
                    appendLog(LangUtil.translate("发现收藏夹数据不一致"));
                    finishedFlag = true;
                } else if (!JNIOMapLib.GetDecode(ostHandle, pOi)) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iRet=%d, DecodeSrvMsg error", iCmd, iRet));
                    JNIOMapLib.SendObjStepInfo(306, 1, ostHandle);
                    appendLog(LangUtil.translate("解析收藏夹数据失败"));
                    finishedFlag = true;
                } else {
                    // The log names the action by syncType, going by the log text: 401 merges and
                    // 402 overwrites.
                    String type = LangUtil.translate("正在同步收藏夹数据");
                    if (syncType == 401) {
                        type = LangUtil.translate("正在合并收藏夹数据");
                    } else if (syncType == 402) {
                        type = LangUtil.translate("正在覆盖收藏夹数据");
                    }
                    appendLog(type);
                    // SendObjInfoEnd reads fndFav, so it has to run before resetSyncState below
                    // clears the trees.
                    int iRet0 = JNIOMapLib.SendObjInfoEnd(ostHandle, fndFav, pOi, syncType);
                    if (iRet0 >= 0) modifiedFlag = true;
                    resetSyncState(false, true);

                    objChangedFlag = true;

                    appendLog(LangUtil.translate((iRet0 >= 0) ? "同步收藏夹数据成功" : "同步收藏夹数据失败"));
                    JNIOMapLib.SendObjStepInfo((iRet0 >= 0) ? 302 : 303, 1, ostHandle);

                    // Compare mode also reloads the main object here and offers to go on with
                    // attachments, in the same way as saveReceivedObjData.
                    if (iRet0 >= 0 && compareModeFlag) {
                        resetSyncState(true, true);
                        setButtonsEnabled(true);
                        oFun.showConfirmDialog(this, null, LangUtil.translate("收藏夹数据同步成功, 是否继续同步附件？"), (dialog, which) -> startAttaRequest(2), LangUtil.translate("确定"));
                        JNIOMapSrv.ReloadMainObject();
                    }

                    if (iRet0 <= -10000) {
                        appendLog(LangUtil.translate("备份收藏夹对象文件失败"));
                        JNIOMapLib.SendObjStepInfo(307, 1, ostHandle);
                        finishedFlag = true;
                    }
                }
            }
        } else if (iCmd == 208 && iRet == 0) {
            appendLog(LangUtil.translate("对方接收收藏夹数据失败"));
            finishedFlag = true;
        }
    }

    /**
     * Attachment and newer whole-favourites protocol, command groups 231, 233, 221 and 223. The
     * four checks are separate ifs, but each compares iCmd, so at most one runs.
     */
    void handleAttaCmd(NativeHandle msg) {
        final int iCmd = msg.group, iRet = msg.kind, iStep = msg.subKind, cSize = msg.slotCount;
        final long lpBuf = msg.nativePtr;
        LangUtil.discard(iCmd, iRet, iStep, lpBuf, cSize);
        // Same consent flow as command 201 in handleObjCmd, except that refusal is sent to the
        // peer as step 321 with type 1, and consent calls sendMainHash.
        if (iCmd == 231) {
            if (!isSelfFlag) {
                String msg0 = LangUtil.translate("对方请求同步整个收藏夹！");
                if (reqFnd.iVersionFlag < 5) {
                    msg0 += "\n" + LangUtil.translate("由于对方版本太低，不支持点对点同步指定的文件夹！\n继续意味着会将整个收藏夹同步给对方！");
                }
                msg0 = msg0 + "\n" + LangUtil.translate("是否要允许？");
                DialogInterface.OnClickListener callback0 = (dialog, which) -> sendMainHash(iRet);
                DialogInterface.OnClickListener callback1 = (dialog, which) -> {
                    JNIOMapLib.SendObjStepInfo(321, 1, ostHandle);
                    appendLog(LangUtil.translate("拒绝同步整个收藏夹数据"));
                };
                oFun.showYesNoDialog(this, null, msg0, callback0, LangUtil.translate("是"), callback1, LangUtil.translate("否"));
            } else {
                sendMainHash(iRet);
            }
        }

        // Newer hash exchange for whole favourites, begun by requestFolderSync with command 231
        // and answered by sendMainHash with hash 99 or 109. Each branch below answers one hash
        // command from the peer.
        if (iCmd == 233) {
            VcObjHashItem pOhi = new VcObjHashItem();
            VcObjHashHdr pHdr = new VcObjHashHdr();
            boolean bRet = JNIOMapLib.ParseObjHashItemBuf(pOhi, pHdr, new long[1], lpBuf, cSize, 1, ostHandle);
            int iHashCmd = pHdr.iHashCmd;
            if (!bRet) {
                appendLog(LangUtil.translate("解析收藏夹数据失败"));
                iHashCmd = 0;
            }

            // The peer's full tree (99 or 109) is diffed against the local one, which starts empty
            // if none exists. On success the peer tree is stored; on failure inconsistency (305)
            // is reported.
            if (iHashCmd == 99 || iHashCmd == 109) {
                if (pHdr.iHashType != 1 || fndFav != null) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", 203, iHashCmd, pHdr.iHashType));
                } else {
                    if (meFav == null) meFav = new VcObjHashItem();
                    bRet = JNIOMapLib.DiffObjHashItemTwo2(meFav, pOhi, iHashCmd, syncType, ostHandle);
                    if (bRet) {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方收藏夹特征信息%1"), 1));
                        fndFav = pOhi;
                    } else {
                        JNIOMapLib.SendObjStepInfo(305, 1, ostHandle);
                        appendLog(LangUtil.translate("发现收藏夹数据不一致"));
                    }
                }
            } else if (iHashCmd == 100 || iHashCmd == 110) {
                // Sends this side's finer hashes. Both outcomes only log, with stage 1 or 2 in the
                // message.
                if (pHdr.iHashType == 1 && meFav != null) {
                    if (JNIOMapLib.SendObjHashInfo3(meFav, pOhi, iHashCmd, ostHandle)) {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 1));
                    } else {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 2));
                    }
                }
            } else if (iHashCmd == 101 || iHashCmd == 111 || iHashCmd == 105) {
                if (pHdr.iHashType != 1 || meFav == null) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                } else {
                    if (iHashCmd == 105) {
                        fndFav = pOhi;
                    } else {
                        bRet = JNIOMapLib.DiffObjHashItemTwo3(meFav, pOhi, iHashCmd, syncType, ostHandle);
                        // A failed diff leaves fndFav unset and returns without logging or
                        // reporting.
                        if (!bRet) return;
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方文件夹特征信息%1"), 2));
                        fndFav = pOhi;
                    }
                }
            } else if (iHashCmd == 107) {
                // Code 107 only copies the received hashes into the stored peer tree.
                if (pHdr.iHashType == 2 && fndFav != null) JNIOMapLib.FillObjHashItemHash(fndFav, pOhi, false);
            } else if (iHashCmd == 102 || iHashCmd == 112) {
                if (pHdr.iHashType != 1 || meFav == null) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                } else {
                    JNIOMapLib.FillObjHashItemHash2(pOhi, meFav, iHashCmd, false, ostHandle);
                }
            } else if (iHashCmd == 103 || iHashCmd == 113) {
                // Unlike the 203 path, this opens the compare screen with the local tree as well
                // ("objOhi3"). onActivityResult takes that key back only for iCmdId 237.
                if (pHdr.iHashType != 2 || fndFav == null || meFav == null) {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                } else {
                    appendLog(LangUtil.translate("正在比对收藏夹信息"));

                    Bundle extras = new Bundle();
                    extras.putInt("iHashCmd", iHashCmd);
                    extras.putInt("iVaue_data1", syncType);
                    extras.putLong("lVaue_data1", ostHandle);
                    extras.putSerializable("objOhi3", meFav);
                    extras.putSerializable("objOhi", fndFav);
                    extras.putSerializable("objOhi2", pOhi);
                    extras.putInt("iCmdId", iCmd);
                    UiHelper.startActivityForResultWithExtras(this, PtpObjSyncCmpActivity.class, 10001, extras);
                }
            } else if (iHashCmd == 121) {
                appendLog(LangUtil.translate("正在准备发送收藏夹数据"));
                // The requested data is written to tmpFilePath and queued on sfdHandle for
                // sending. A negative result is only logged.
                int iRet0 = JNIOMapLib.SendObjBufInfoV2(pOhi, meFav, DataUtils.stringToBytes(tmpFilePath), sfdHandle, ostHandle);
                if (iRet0 < 0) {
                    appendLog(LangUtil.translate("准备发送收藏夹数据失败"));
                }
            } else {
                AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
            }
        }

        // The peer asks for attachment sync. Trees are cleared first. Result 100 asks the user,
        // and consent sends hash command 111. Result 101 comes from self sessions (see
        // startAttaRequest) and replies with 101 straight away.
        if (iCmd == 221) {
            resetSyncState(false, true);

            attaCmdState = -1;
            if (iRet == 100) {
                String msg0 = LangUtil.translate("对方请求附件同步, 是否要允许？");
                DialogInterface.OnClickListener callback0 = (dialog, which) -> {
                    attaCmdState = 111;
                    JNIOMapLib.SendAttaHashInfo(null, true, 1, 111, 1, ostHandle);
                };
                DialogInterface.OnClickListener callback1 = (dialog, which) -> {
                    appendLog(LangUtil.translate("拒绝同步附件数据"));
                    JNIOMapLib.SendObjStepInfo(321, 2, ostHandle);
                };
                oFun.showYesNoPrompt(this, null, msg0, callback0, LangUtil.translate("是"), callback1, LangUtil.translate("否"));
            } else if (iRet == 101) {
                attaCmdState = 101;
            }
            // The dialog does not block, so for result 100 attaCmdState is still -1 when this
            // runs; only the 101 case sends here, and the 100 case sends from its callback.
            if (attaCmdState > 0) JNIOMapLib.SendAttaHashInfo(null, true, 1, attaCmdState, 1, ostHandle);
        }

        if (iCmd == 223) {
            VcObjHashItem pOhi = new VcObjHashItem();
            VcObjHashHdr pHdr = new VcObjHashHdr();
            // Attachment buffers use their own parser. A failure again forces iHashCmd to 0.
            boolean bRet = JNIOMapLib.ParseAttaHashItemBuf(pOhi, pHdr, new long[1], lpBuf, cSize, ostHandle);
            int iHashCmd = pHdr.iHashCmd;
            if (!bRet) {
                appendLog(LangUtil.translate("解析附件数据失败"));
                iHashCmd = 0;
            }

            // Type 2 code 105 announces the attachments about to arrive: the count starts at 0
            // with the total from nChild. Type 2 with 101 or 111 does nothing. A type 1 header is
            // answered through SendAttaHashInfoOrCmd, which also takes the chosen groupId.
            if (iHashCmd == 101 || iHashCmd == 111 || iHashCmd == 105) {
                if (pHdr.iHashType == 2 && fndAtta == null) {
                    if (iHashCmd == 105) {
                        attaSentCount = 0;
                        attaTotal = pOhi.nChild;
                        appendLog(LangUtil.translate("正在准备接收附件数据"));
                        fndAtta = pOhi;
                    }
                } else if (pHdr.iHashType == 1 && fndAtta == null) {
                    if (JNIOMapLib.SendAttaHashInfoOrCmd(pOhi, iHashCmd, ostHandle, groupId)) {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方附件特征信息%1"), 2));
                        fndAtta = pOhi;
                    } else {
                        appendLog(LangUtil.translate("发现附件数据不一致"));
                    }
                } else {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                }
            } else if (iHashCmd == 102 || iHashCmd == 112) {
                if (pHdr.iHashType == 1) {
                    if (JNIOMapLib.SendAttaHashInfo2(pOhi, iHashCmd, ostHandle)) {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送附件特征信息%1"), 2));
                    }
                } else {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                }
            } else if (iHashCmd == 103 || iHashCmd == 113) {
                // When SrhAttaItemListIsNull returns false, the compare screen opens and
                // onActivityResult continues with iCmdId 223, which reaches processSyncStep.
                // Otherwise inconsistency is reported with type 2.
                if (pHdr.iHashType == 2 && fndAtta != null) {
                    appendLog(LangUtil.translate("正在比对附件信息"));
                    boolean bRet0 = JNIOMapLib.SrhAttaItemListIsNull(fndAtta, pOhi, ostHandle, false, syncType, iHashCmd);
                    if (!bRet0) {
                        Bundle extras = new Bundle();
                        extras.putInt("iHashCmd", iHashCmd);
                        extras.putInt("iVaue_data1", syncType);
                        extras.putLong("lVaue_data1", ostHandle);
                        extras.putSerializable("objOhi", fndAtta);
                        extras.putSerializable("objOhi2", pOhi);
                        extras.putInt("iCmdId", iCmd);
                        UiHelper.startActivityForResultWithExtras(this, PtpObjSyncCmpActivity.class, 10001, extras);
                    } else {
                        JNIOMapLib.SendObjStepInfo(305, 2, ostHandle);
                        appendLog(LangUtil.translate("发现附件数据不一致"));
                    }
                } else {
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
                }
            } else if (iHashCmd == 121) {
                // The peer wants the attachments. SendAttaBufInfo fills a new fndAtta for the
                // group, and its child count becomes the total before prepareAttaSend starts the
                // file send.
                appendLog(LangUtil.translate("正在发送附件数据"));
                fndAtta = new VcObjHashItem();
                JNIOMapLib.SendAttaBufInfo(fndAtta, pOhi, false, true, ostHandle, groupId);
                attaTotal = fndAtta.nChild;
                attaSentCount = 0;
                prepareAttaSend();
            } else {
                AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType));
            }
        }
    }

    /**
     * Folder sync protocol. Group 239 carries folder object hashes (parsed with
     * ParseObjHashItemBufV3) and group 241 carries folder attachment hashes (parse mode 2). Each
     * side answers the other's hash command with the next one in the order 108, 109, 110, 111 or
     * 113, 112, 113, then 141 or the compare screen, then 122.
     */
    void handleCompareCmd(NativeHandle msg) {
        final int iCmd = msg.group, iRet = msg.kind, iStep = msg.subKind, cSize = msg.slotCount;
        final long lpBuf = msg.nativePtr;
        int iHashCmd;
        LangUtil.discard(iCmd, iRet, iStep, lpBuf, cSize);

        if (iCmd == 239) {
            VcObjHashItem pOhi = new VcObjHashItem();
            VcObjHashHdr pHdr = new VcObjHashHdr();
            boolean bRet = JNIOMapLib.ParseObjHashItemBufV3(pOhi, pHdr, new long[1], lpBuf, cSize, ostHandle);
            iHashCmd = pHdr.iHashCmd;
            if (!bRet) {
                appendLog(LangUtil.translate("解析对象数据失败"));
                iHashCmd = 0;
            }

            // The sender's range has arrived. peerSyncOpt comes from the header's extra data, the
            // option list is rebuilt for it, and the sender's tree is kept as mergeTree, on which
            // the later checks rely. The early return keeps the tree out of the branches below.
            if (iHashCmd == 131) {
                resetSyncState(true, true);
                setButtonsEnabled(true);
                peerSyncOpt = pHdr.iExtData;
                setupOptionList();
                appendLog(LangUtil.translate("对方已发送同步范围信息，请选择要执行的同步操作"));
                mergeTree = pOhi;
                return;
            }

            // Sender side. The request is accepted only when it names exactly one folder, equal to
            // groupId, and mergeTree (the copy made when the range was sent) names the same
            // folder. A bad request is reported as 333 and a mismatch as 305. An existing meFav or
            // a failed lookup is logged as unknown error. Otherwise the folder's tree is sent with
            // hash command 109.
            if (iHashCmd == 108) {
                if (pHdr.iHashType != 2 || pOhi.nChild != 1 || JNIOMapLib.GetOhiChildIdByIndex(pOhi, 0) != groupId) {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方非法请求[%1]对象信息"), LangUtil.translateWithArg("奥维对象", "文件夹")));
                    JNIOMapLib.SendObjStepInfo(333, 3, ostHandle);
                } else if (mergeTree == null || mergeTree.nChild != 1 || JNIOMapLib.GetOhiChildIdByIndex(mergeTree, 0) != groupId) {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("请求[%1]对象信息时发现数据不一致"), LangUtil.translateWithArg("奥维对象", "文件夹")));
                    JNIOMapLib.SendObjStepInfo(305, 3, ostHandle);
                } else if (meFav != null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, MeFav=%d]", iCmd, iHashCmd, 1));
                } else if ((meFav = JNIOMapLib.GetMainObjItemTreeHash(true, JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0), groupId)) == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, MeFav=%d]", iCmd, iHashCmd, 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Find Obj Item Error", iCmd, iHashCmd);
                } else {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送文件夹特征信息%1"), 0));
                    JNIOMapLib.SendObjHashInfo(meFav, false, 1, 109, true, 3, 0, ostHandle);
                }
            } else if (iHashCmd == 109) {
                // Receiver side. Both stored trees must still be empty. With topDirFlag set the
                // local tree starts empty, since the sender's top folder is created inside the
                // chosen one; otherwise the chosen folder's tree is used. A groupId of 0 leaves
                // meFav null, which is reported as inconsistent.
                if (pHdr.iHashType != 1 || fndFav != null || meFav != null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, FndFav=%d, MeFav=%d]", iCmd, iHashCmd, pHdr.iHashType, (fndFav != null) ? 1 : 0, (meFav != null) ? 1 : 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType);
                } else {
                    meFav = null;
                    final boolean bMergeMainTop = JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0);
                    if (groupId != 0) {
                        if (topDirFlag) meFav = new VcObjHashItem();
                        else meFav = JNIOMapLib.GetMainObjItemTreeHash(true, bMergeMainTop, groupId);
                    }

                    if (meFav != null) {
                        JNIOMapLib.DiffObjHashItemTwo5(meFav, pOhi, 110, 1, 0, bMergeMainTop ? 1 : 0, 0, false, ostHandle, true);
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方文件夹特征信息%1"), 1));
                        fndFav = pOhi;
                    } else {
                        AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Find Item Error", iCmd, iHashCmd);
                        JNIOMapLib.SendObjStepInfo(305, 3, ostHandle);
                        appendLog(LangUtil.translate("发现对象数据不一致"));
                    }
                }
            } else if (iHashCmd == 110) {
                if (pHdr.iHashType != 1 || meFav == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, MeFav=%d]", iCmd, iHashCmd, pHdr.iHashType, (meFav != null) ? 1 : 0));
                } else {
                    // A positive result from ComObjHashItemHash makes the sender ask for one more
                    // stage (111). Otherwise the final hashes go out at once as 113.
                    int iHashCmd2 = JNIOMapLib.ComObjHashItemHash(meFav, pOhi);
                    if (iHashCmd2 > 0) {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送文件夹特征信息%1"), 1));
                        JNIOMapLib.SendObjHashInfo(meFav, false, 1, 111, true, 3, 0, ostHandle);
                    } else {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送文件夹特征信息%1"), 2));
                        JNIOMapLib.FillObjHashItemHash3(pOhi, meFav, 113, false, ostHandle);
                    }
                }
            } else if (iHashCmd == 111) {
                if (pHdr.iHashType != 1 || meFav == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, MeFav=%d]", iCmd, iHashCmd, pHdr.iHashType, (meFav != null) ? 1 : 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType);
                } else {
                    final boolean bMergeMainTop = JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0);
                    JNIOMapLib.DiffObjHashItemTwo5(meFav, pOhi, 112, 1, 0, bMergeMainTop ? 1 : 0, 0, false, ostHandle, false);
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方文件夹特征信息%1"), 2));
                    fndFav = pOhi;
                }
            } else if (iHashCmd == 112) {
                if (pHdr.iHashType != 1 || meFav == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, MeFav=%d]", iCmd, iHashCmd, pHdr.iHashType, (meFav != null) ? 1 : 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType);
                } else {
                    JNIOMapLib.FillObjHashItemHash3(pOhi, meFav, 113, false, ostHandle);
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送文件夹特征信息%1"), 2));
                }
            } else if (iHashCmd == 113) {
                if (pHdr.iHashType != 2 || fndFav == null || meFav == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, FndFav=%d, MeFav=%d]", iCmd, iHashCmd, pHdr.iHashType, (fndFav != null) ? 1 : 0, (meFav != null) ? 1 : 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType);
                } else {
                    JNIOMapLib.FillObjHashItemHash(fndFav, pOhi, false);
                    // With topDirFlag set, conflicts are checked with group id 0 rather than the
                    // chosen folder.
                    final int iGroupId = topDirFlag ? 0 : groupId;
                    final boolean bMergeMainTop = JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0);

                    int[] iRetBuf = new int[1];
                    // The status comes back in iRetBuf: a negative value is a detection error
                    // (step 291). Otherwise the list's item count says whether conflicts exist.
                    VcSrhObjItemList pList = JNIOMapLib.DetectObjHashItemConflict(fndFav, false, iGroupId, iRetBuf, bMergeMainTop ? 1 : 0);
                    if (iRetBuf[0] < 0) {
                        JNIOMapLib.SendObjStepInfo(291, 3, ostHandle);
                        appendLog(LangUtil.translate("检测对象数据冲突时产生未知错误"));
                        AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Detect Conflict, iRet=%d", iCmd, iHashCmd, iRet);
                    } else if (pList.iItemCnt > 0) {
                        appendLog(LangUtil.translate("对象数据冲突"));
                        String mtName = DataUtils.bytesToString(JNIOMapLib.GetOhiChildStrNameByIndex(mergeTree, 0));
                        String folderPath = DataUtils.bytesToString(JNIOMapSrv.GetObjItemPathInTree(groupId, "", true, 0));
                        // Example: folder path "a/b" and sender folder "c" with topDirFlag give
                        // the title "c -> a/b/c".
                        if (topDirFlag) folderPath = LangUtil.format("%s/%s", folderPath, mtName);
                        CharSequence title = LangUtil.fillPlaceholders(LangUtil.translate("同步文件夹[%1 -> %2]"), mtName, folderPath);

                        Bundle extras = new Bundle();
                        extras.putInt("iCmdId", iCmd);
                        conflictList = pList;
                        extras.putString("strTitle", title.toString());
                        UiHelper.startActivityForResultWithExtras(this, PtpObjSyncCmpActivity.class, 10001, extras);
                    } else {
                        // No conflicts. With range 413 the sender is first asked for the folder's
                        // attachment hashes (141), and the compare screen opens after the
                        // attachment exchange on group 241. Other ranges compare at once.
                        if (peerSyncOpt == 413) {
                            JNIOMapLib.SendObjHashInfo(mergeTree, false, 2, 141, true, 3, 0, ostHandle);
                        } else {
                            openCompareActivity();
                        }
                    }
                }
            } else if (iHashCmd == 122) {
                boolean[] bRetBuf = new boolean[1];
                // Sender side of the data request. A negative result means the request asked for
                // items outside the local folder and is reported as 333. Otherwise the data file
                // goes to tmpFilePath and sfdHandle, and a true flag in bRetBuf is logged as a
                // preparation failure.
                int iRet0 = JNIOMapLib.DetectObjHashItemAllIn(meFav, false, pOhi, false, DataUtils.stringToBytes(tmpFilePath), bRetBuf, sfdHandle, ostHandle);
                if (iRet0 < 0) {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方非法请求[%1]对象数据"), LangUtil.translateWithArg("奥维对象", "文件夹")));
                    JNIOMapLib.SendObjStepInfo(333, 3, ostHandle);
                } else {
                    appendLog(LangUtil.translate("正在准备发送文件夹数据"));
                    if (bRetBuf[0]) appendLog(LangUtil.translate("准备发送文件夹数据失败"));
                }
            } else if (iHashCmd == 141) {
                // Accepted only for exactly one child equal to groupId, and only when this side's
                // own range is 413. An existing meAtta or a failed lookup still counts as a valid
                // request and is only logged as unknown error.
                boolean bErr = true;
                if (pOhi.nChild == 1 && JNIOMapLib.GetOhiChildIdByIndex(pOhi, 0) == groupId && syncType == 413) {
                    bErr = false;
                    if (meAtta != null) {
                        appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, MeAtta=%d]", iCmd, iHashCmd, pHdr.iHashType, (meAtta != null) ? 1 : 0));
                    } else if ((meAtta = JNIOCommon.GetMainAttaItemTreeHash(groupId)) == null) {
                        appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, MeAtta=%d]", iCmd, iHashCmd, pHdr.iHashType, (meAtta != null) ? 1 : 0));
                        AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Find Atta Item Error", iCmd, iHashCmd);
                    } else {
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送附件特征信息%1"), 1));
                        JNIOMapLib.SendAttaHashInfo(meAtta, false, 1, 111, 3, ostHandle);
                    }
                }
                if (bErr) {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方非法请求[%1]附件信息"), LangUtil.translateWithArg("奥维对象", "文件夹")));
                    JNIOMapLib.SendObjStepInfo(334, 3, ostHandle);
                }
            } else {
                AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unknown iHashCmd", iCmd, iHashCmd, pHdr.iHashType);
            }
        } else if (iCmd == 241) {
            VcObjHashItem pOhi = new VcObjHashItem();
            VcObjHashHdr pHdr = new VcObjHashHdr();
            boolean bRet = JNIOMapLib.ParseObjHashItemBuf(pOhi, pHdr, new long[1], lpBuf, cSize, 2, ostHandle);
            iHashCmd = pHdr.iHashCmd;
            if (!bRet) {
                appendLog(LangUtil.translate("解析附件数据失败"));
                iHashCmd = 0;
            }

            // Sender side: fills the peer's attachment tree with local hashes, releases the object
            // lock, and returns the result as 113 with type 2.
            if (iHashCmd == 112) {
                if (pHdr.iHashType != 1 || meAtta == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, MeAtta=%d]", iCmd, iHashCmd, pHdr.iHashType, (meAtta != null) ? 1 : 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType);
                } else {
                    JNIOMapLib.FillObjHashItemHash(pOhi, meAtta, false);
                    JNIOMapSrv.UnLockObj(true);
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送附件特征信息%1"), 2));
                    JNIOMapLib.SendAttaHashInfo(pOhi, false, 2, 113, 3, ostHandle);
                }
            } else if (iHashCmd == 113) {
                if (pHdr.iHashType != 2 || fndAtta == null || meAtta == null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, FndAtta=%d, MeAtta=%d]", iCmd, iHashCmd, pHdr.iHashType, (fndAtta != null) ? 1 : 0, (meAtta != null) ? 1 : 0));
                } else {
                    JNIOMapLib.FillObjHashItemHash(fndAtta, pOhi, false);
                    openCompareActivity();
                }
            } else if (iHashCmd == 111) {
                if (pHdr.iHashType != 1 || fndAtta != null || meAtta != null) {
                    appendLog(LangUtil.translate("未知错误") + LangUtil.format("[iCmd=%d, iHashCmd=%d, iHashType=%d, FndAtta=%d, MeAtta=%d]", iCmd, iHashCmd, pHdr.iHashType, (fndAtta != null) ? 1 : 0, (meAtta != null) ? 1 : 0));
                    AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unexpect hdr type=%d", iCmd, iHashCmd, pHdr.iHashType);
                } else {
                    meAtta = JNIOCommon.GetMainAttaItemTreeHash(0);
                    if (meAtta != null) {
                        JNIOMapLib.DiffObjHashItemTwo5(meAtta, pOhi, 112, 0, 0, 0, 0, true, ostHandle, false);
                        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方附件特征信息%1"), 2));
                        if (fndAtta != null) {
                            AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, m_pOhiFndAtta has data", iCmd, iHashCmd);
                        }
                        fndAtta = pOhi;
                    } else {
                        AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Find Item Error", iCmd, iHashCmd);
                        JNIOMapLib.SendObjStepInfo(305, 2, ostHandle);
                        appendLog(LangUtil.translate("发现附件数据不一致"));
                    }
                }
            } else if (iHashCmd == 122) {
                // Sender side: DetectObjHashItemAllIn2 checks the requested attachments against
                // the local tree. A non-negative result starts the send with the requested tree as
                // fndAtta; a negative one is reported as 334.
                int iRet0 = JNIOMapLib.DetectObjHashItemAllIn2(meAtta, false, pOhi, false, ostHandle);
                if (iRet0 >= 0) {
                    appendLog(LangUtil.translate("正在发送附件数据"));

                    fndAtta = pOhi;
                    attaSentCount = 0;
                    attaTotal = pOhi.nChild;
                    prepareAttaSend();
                } else {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方非法请求[%1]附件数据"), LangUtil.translateWithArg("奥维对象", "文件夹")));
                    JNIOMapLib.SendObjStepInfo(334, 2, ostHandle);
                }
            } else {
                AppLog.logError(this, "P2P Sync iCmd=%d, iHashCmd=%d, Unknown iHashCmd", iCmd, iHashCmd, pHdr.iHashType);
            }
        }
    }

    /**
     * Tells the peer that comparing has started (301, type 4) and opens the compare screen with
     * all four trees; iCmdId 1004 makes onActivityResult send the data request. With local path
     * "a/b" and sender folder "c", the title target is "a/b/c" with topDirFlag and no merged top,
     * "a/b" with topDirFlag and a merged top, "a" with a merged top and no topDirFlag, and "a/b"
     * with neither. The source is empty whenever the top is merged.
     */
    void openCompareActivity() {
        appendLog(LangUtil.translate("正在比对信息"));
        JNIOMapLib.SendObjStepInfo(301, 4, ostHandle);

        String folderName0 = DataUtils.bytesToString(JNIOMapSrv.GetObjItemPathInTree(groupId, "", true, 0));

        final boolean bMergeMainTop = JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0);
        String mtName = bMergeMainTop ? "" : DataUtils.bytesToString(JNIOMapLib.GetOhiChildStrNameByIndex(mergeTree, 0));
        if (topDirFlag) {
            if (!bMergeMainTop)
                folderName0 = LangUtil.format("%s/%s", folderName0, DataUtils.bytesToString(JNIOMapLib.GetOhiChildStrNameByIndex(mergeTree, 0)));
        } else {
            if (bMergeMainTop) {
                int iPos = folderName0.lastIndexOf('/');
                if (iPos >= 0) folderName0 = folderName0.substring(0, iPos);
            }
        }

        CharSequence title = LangUtil.fillPlaceholders(LangUtil.translate("同步文件夹[%1 -> %2]"), mtName, folderName0);

        Bundle extras = new Bundle();
        extras.putString("strTitle", title.toString());
        extras.putInt("iVaue_data1", syncType);
        extras.putLong("lVaue_data1", ostHandle);
        extras.putSerializable("objFndFav", fndFav);
        extras.putSerializable("objMeFav", meFav);
        extras.putSerializable("objFndAtta", fndAtta);
        extras.putSerializable("objMeAtta", meAtta);
        // Stored as a boxed Integer through putSerializable rather than putInt.
        extras.putSerializable("iVaue_data2", (bMergeMainTop ? 1 : 0));
        extras.putInt("iCmdId", 1004);
        UiHelper.startActivityForResultWithExtras(this, PtpObjSyncCmpActivity.class, 10001, extras);
    }

    /**
     * Reached on connection with a non-self peer of version 5 or more, and after the 215/216
     * switch. The log ends in ".." in transfer mode and "." otherwise. Only the sender may choose,
     * so only its buttons are enabled.
     */
    void showSyncRangeOptions() {
        UiHelper.setVisibilityIfChanged(tipText, View.GONE);
        String dot = JNIOMapLib.GetOmSocketValue(ostHandle).m_bTransferMode != 0 ? ".." : ".";
        if (isSenderFlag) {
            appendLog(LangUtil.format("%s%s", LangUtil.translate("点对点连接建立成功, 请设置同步范围"), dot));
        } else {
            appendLog(LangUtil.format("%s%s", LangUtil.translate("点对点连接建立成功, 等待对方设置同步范围"), dot));
        }

        setButtonsEnabled(isSenderFlag);
        UiHelper.setVisibilityIfChanged(container1, View.VISIBLE);

        if (isSenderFlag) {
            UiHelper.setTextIfChanged(syncOptionLabel, LangUtil.translate("同步范围"));
            optionsVisible = true;
            optionNames = new String[]{LangUtil.translate("收藏夹与附件"), LangUtil.translate("指定文件夹"), LangUtil.translate("指定文件夹和关联附件")};
            // Index 2 and code 413 agree, since getSyncTypeByOption(2) returns 413 once
            // optionsVisible is true.
            optionIndex = 2;
            syncType = 413;
            UiHelper.setTextIfChanged(analyzeButton, LangUtil.translate("确定"));
            UiHelper.setTextIfChanged(syncOptionButton, optionNames[optionIndex]);

            // Shows the folder row for the default range, which is a folder range.
            updateOptionVisibility();
        }
    }

    /**
     * Posts to the main thread because worker threads and native callbacks call it. Disabled
     * buttons get a grey text colour.
     */
    public void setButtonsEnabled(final boolean enable) {
        ThreadUtil.runOnMain(() -> {
            syncOptionButton.setEnabled(enable);
            groupSelButton.setEnabled(enable);
            analyzeButton.setEnabled(enable);
            mergeSwitch.setEnabled(enable);
            switchFolderButton.setEnabled(enable);
            autoCreateText.setEnabled(enable);

            analyzeButton.setTextColor(enable ? 0xFF0A59F7 : 0xFFC0C0C0);
            switchFolderButton.setTextColor(enable ? 0xFF0A59F7 : 0xFFC0C0C0);
        });
    }

    public void confirmExit() {
        // A finished session closes at once. Otherwise the user confirms, and the main activity's
        // pending sync reference is dropped before the window state is cleared.
        if (finishedFlag) {
            oFun.setWindowState(AppSettings.ptpSyncWindow, false);
            finish();
            return;
        }

        DialogInterface.OnClickListener callback = (dialog, which) -> {
            AppUtils.mainActivity.pendingPtpSync = null;
            oFun.setWindowState(AppSettings.ptpSyncWindow, false);
            finishedFlag = false;
            PtpObjSyncActivity.this.finish();
        };
        String msg = LangUtil.translate("正在点对点同步,确定要退出吗？");
        oFun.showOkCancelDialog(this, LangUtil.translate("温馨提示"), msg, callback);
    }

    /**
     * The native call returns two flags: [0] says whether hashes went out (then logged) and [1] is
     * the new hashSentFlag, which makes onDestroy unload the temporary group tree.
     */
    void sendFavHashInfo(int cmd) {
        boolean[] vals = JNIOMapLib.SendObjHashInfo1(cmd, hashSentFlag, ostHandle);
        hashSentFlag = vals[1];

        if (vals[0]) appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 1));
    }

    /**
     * Reloads first if a merge left the main object stale, and saves the config before building
     * the hash of the whole favourites (group 0). A request with 98 gets 99 and any other gets
     * 109, matching the 98 (self) and 108 sent by requestFolderSync.
     */
    void sendMainHash(int cmd) {
        if (needReloadFlag) {
            JNIOMapSrv.ReloadMainObject();
            needReloadFlag = false;
        }
        JNIOMapSrv.DbSaveCfg(false, false);

        meFav = JNIOMapLib.GetMainObjItemTreeHash(true, true, 0);
        if (meFav != null) {
            int iMyCmd = (cmd == 98) ? 99 : 109;
            appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 0));
            JNIOMapLib.SendObjHashInfo(meFav, false, 1, iMyCmd, true, 2, 0, ostHandle);
        } else {
            AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, iRet=%d, Find Item Error", 231, cmd));
        }
    }

    /**
     * Folder sync needs a non-self peer of version 5 or more. With considerSyncType the range must
     * also be 412 or 413: the own syncType when sending, the peer's announced option when
     * receiving. A receiver whose peer announced 411 gets false; a sender with 413 gets true.
     */
    boolean supportsPartialSync(boolean considerSyncType) {
        boolean supported = !isSelfFlag && reqFnd.iVersionFlag >= 5;
        if (supported && considerSyncType) {
            int t = isSenderFlag ? syncType : peerSyncOpt;
            return t == 412 || t == 413;
        }
        return supported;
    }

    /**
     * Groups not listed here, such as 604, 607, 101 and 213, are ignored, because onResult has
     * already handled them.
     */
    void dispatchCmd(NativeHandle msg) {
        int iCmd = msg.group, iRet = msg.kind, iStep = msg.subKind, cSize = msg.slotCount;
        long lpBuf = msg.nativePtr;
        LangUtil.discard(iCmd, iRet, iStep, lpBuf, cSize);

        if (iCmd == 201 || iCmd == 203 || iCmd == 207 || iCmd == 208) {
            handleObjCmd(msg);
        } else if (iCmd == 231 || iCmd == 233 || iCmd == 221 || iCmd == 223) {
            handleAttaCmd(msg);
        } else if (iCmd == 239 || iCmd == 241) {
            handleCompareCmd(msg);
        }
    }

    public void dismissProgress() {
        // The tick count is reset on the caller's thread, while the dialog is closed on the main
        // thread.
        progressTicks = 0;
        ThreadUtil.runOnMain(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    /**
     * Only a sender with folder support gets the folder row. It is shown when the selected option
     * maps to 412 or 413.
     */
    void updateOptionVisibility() {
        if (!supportsPartialSync(false)) return;
        if (!isSenderFlag) return;
        int vis = getSyncTypeByOption(optionIndex);
        UiHelper.setVisibilityIfChanged(container2, vis == 412 || vis == 413 ? View.VISIBLE : View.GONE);
    }

    /**
     * resetSmobj also resets the native side's object state, and syncTree also forgets the agreed
     * folder tree. Callers pick the pair by step: after a cancel of data sync (true, false) keeps
     * mergeTree so another folder compare can start.
     */
    public void resetSyncState(boolean resetSmobj, boolean syncTree) {
        meFav = null;
        fndFav = null;
        fndAtta = null;
        meAtta = null;

        if (syncTree) mergeTree = null;
        if (resetSmobj) JNIOMapLib.ResetSmObj(ostHandle);
    }

    /**
     * Receiver side, after the sender announced its range. Range 411 gets three options and the
     * folder ranges two. An unknown range keeps the previous names and hides the option row. The
     * folder and checkbox rows appear only for 412 and 413.
     */
    void setupOptionList() {
        int vis = View.GONE;
        if (peerSyncOpt == 411) {
            optionNames = new String[]{LangUtil.translate("对方收藏夹数据合并到本地收藏夹"), LangUtil.translate("对方收藏夹数据覆盖到本地收藏夹"), LangUtil.translate("对方附件合并到本地附件库")};
            vis = View.VISIBLE;
        } else if (peerSyncOpt == 412) {
            optionNames = new String[]{LangUtil.translate("对方文件夹数据合并到本地文件夹"), LangUtil.translate("对方文件夹数据覆盖到本地文件夹")};
            vis = View.VISIBLE;
        } else if (peerSyncOpt == 413) {
            optionNames = new String[]{LangUtil.translate("对方文件夹数据合并到本地文件夹，同时接收关联附件"), LangUtil.translate("对方文件夹数据覆盖到本地文件夹，同时接收关联附件")};
            vis = View.VISIBLE;
        }

        // Selection is reset to the first entry so the index always fits the new list.
        if (optionNames.length > 0) optionIndex = 0;
        UiHelper.setVisibilityIfChanged(container1, vis);
        vis = View.GONE;
        if (peerSyncOpt == 412 || peerSyncOpt == 413) vis = View.VISIBLE;
        UiHelper.setVisibilityIfChanged(container2, vis);
        UiHelper.setVisibilityIfChanged(container3, vis);

        UiHelper.setTextIfChanged(syncOptionButton, optionNames[optionIndex]);
    }

    public void showPeerName() {
        UiHelper.setTextIfChanged(statusText, LangUtil.format("%s:%s", LangUtil.translate("连接对象"), peerName));
    }

    /**
     * InitDirAtta returns a path and writes the total size into lRetBuf. A negative size is a
     * failure (291). Size 0 without folder support means there is nothing to send (308). With
     * folder support a size of 0 still goes on to the send. Size -1 appends the path to the log
     * and -2 a memory error.
     */
    public void prepareAttaSend() {
        long[] lRetBuf = new long[1];
        String sPath = JNIOMapLib.InitDirAtta(fndAtta, sfdHandle, lRetBuf);
        long fileSize = lRetBuf[0];

        boolean supportsPartial = supportsPartialSync(true);
        if (fileSize < 0 || (fileSize == 0 && !supportsPartial)) {
            JNIOMapLib.SendObjStepInfo(fileSize >= 0 ? 308 : 291, 2, ostHandle);

            String infoString = LangUtil.translate((fileSize < 0) ? "获取附件信息失败" : "没有需要同步的附件");
            if (fileSize == -1) infoString = LangUtil.format("%s[%s]", infoString, sPath);
            else if (fileSize == -2) infoString = LangUtil.format("%s[%s]", infoString, LangUtil.translate("内存分配失败"));
            appendLog(infoString);
            resetSyncState(true, true);
            setButtonsEnabled(supportsPartial);
            return;
        }

        appendLog(LangUtil.translate("正在准备发送附件"));
        // The handle is marked type 5 before SendPrepare, so that sendNextAtta and the 101 and 105
        // handlers treat the transfer as attachments.
        sfdHandle = JNIOMapLib.SetCSendFndDirType(sfdHandle, 5);
        if (!JNIOMapLib.SendPrepare(sfdHandle, fileSize, 5, ostHandle)) {
            JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
            appendLog(LangUtil.translate("无法发送附件"));
            resetSyncState(true, true);
            setButtonsEnabled(supportsPartial);
            return;
        }

        // The file header passed to SavePrepare2 carries the total length found above.
        VcMsgFileHdr mfh = new VcMsgFileHdr();
        mfh.nTotalLen = fileSize;
        JNIOMapLib.SavePrepare2(mfh, sfdHandle, ostHandle);
    }

    void showProgress(String s) {
        // At most one wait dialog exists at a time; a second call is ignored until dismissProgress
        // clears it.
        if (progressDialog != null) return;
        progressDialog = oFun.showWaitDialog(this, LangUtil.format("%s, %s ...", s, LangUtil.translate("请稍候")), null);
    }

    public void showErrorAndFinish(String msg) {
        // The session is marked finished so that leaving skips the confirm dialog. The activity
        // closes when the message is acknowledged.
        if (isFinishing()) return;
        DialogInterface.OnClickListener callback = (dialog, which) -> finish();
        finishedFlag = true;
        oFun.showMessageWithCallback(this, null, msg, callback);
    }

    // 发起收藏夹同步请求
    void requestFolderSync() {
        // Peers with version flag 1 use the older 201 command, after GeneObjItemTreeSrvID
        // succeeds, with 101 for self and 111 otherwise. Newer peers get 231 with 98 or 108 after
        // a reload and config save.
        if (reqFnd.iVersionFlag == 1) {
            if (!JNIOMapLib.GeneObjItemTreeSrvID(hashSentFlag)) return;
            if (!hashSentFlag) hashSentFlag = true;

            appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方收藏夹特征信息%1"), 1));
            // Both paths first send the current syncType as a step with type 1; the peer's 213
            // handler then takes 401 or 402 as its own syncType.
            JNIOMapLib.SendObjStepInfo(syncType, 1, ostHandle);
            JNIOMapLib.SendCmd(201, isSelfFlag ? 101 : 111, 0, 0, ostHandle);
            return;
        }

        if (needReloadFlag) {
            JNIOMapSrv.ReloadMainObject();
            needReloadFlag = false;
        }
        JNIOMapSrv.DbSaveCfg(true, false);

        appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方收藏夹特征信息%1"), 0));
        JNIOMapLib.SendObjStepInfo(syncType, 1, ostHandle);
        JNIOMapLib.SendCmd(231, isSelfFlag ? 98 : 108, 0, 0, ostHandle);
    }

    /**
     * Continues after the compare screen returns OK, on a worker thread, since the diffs run
     * natively. iCmdId says which handler opened the screen, and hashCmd (103 or 113) whether this
     * side pushes its data or asks the peer for theirs.
     */
    public void processSyncStep(final int hashCmd, final int iCmdId) {
        ThreadUtil.runOnThread(() -> {
            if (iCmdId == 223) {
                VcObjHashItem fg = new VcObjHashItem();
                // Builds a new peer attachment tree limited to groupId; its child count becomes
                // the total for the progress log.
                JNIOMapLib.DiffObjHashItemTwo1(fndAtta, fg, hashCmd, groupId);
                fndAtta = fg;
                attaTotal = fndAtta.nChild;
                attaSentCount = 0;

                if (hashCmd == 103) {
                    appendLog(LangUtil.translate("正在主动发附件特征信息"));
                    JNIOMapLib.SendAttaHashInfo(fndAtta, false, 2, 105, 1, ostHandle);
                    prepareAttaSend();
                }

                if (hashCmd == 113) {
                    appendLog(LangUtil.translate("正在请求对方的附件数据"));
                    JNIOMapLib.SendAttaHashInfo(fndAtta, false, 1, 121, 1, ostHandle);
                }
            } else if (iCmdId == 203) {
                // Returns without sending anything when no main object is found.
                VcObjItem pSmObj = JNIOMapSrv.GetObjItemFromTree(1, true);
                if (pSmObj == null) return;

                if (hashCmd == 103) {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 3));
                    JNIOMapLib.SendObjHashInfo(null, false, 1, 105, false, 1, 0, ostHandle);
                }

                VcObjHashItem ohiSMMe = new VcObjHashItem();
                // Code 401 makes the diff run with main merge, going by the 401 comment in
                // onClick.
                boolean bMainMerge = syncType == 401;
                if (hashCmd == 103) JNIOMapLib.DiffObjHashItemByItem(pSmObj.lpThis, fndFav, false, ohiSMMe, bMainMerge ? 1 : 0);
                else if (hashCmd == 113) JNIOMapLib.DiffObjHashItemByHash(pSmObj.lpThis, fndFav, false, ohiSMMe, bMainMerge ? 1 : 0);
                // The lock is released after the diff and before any send; the early return above
                // skips this.
                JNIOMapSrv.UnLockObj(true);

                if (hashCmd == 103) {
                    appendLog(LangUtil.translate("正在主动发送收藏夹数据信息"));
                    JNIOMapLib.SendObjBufInfo(ohiSMMe, false, true, ostHandle);
                } else if (hashCmd == 113) {
                    appendLog(LangUtil.translate("正在请求对方的收藏夹数据"));
                    JNIOMapLib.SendObjHashInfo(ohiSMMe, false, 1, 121, true, 1, 0, ostHandle);
                }
            } else if (iCmdId == 233) {
                int[] iRetBuf = new int[1];
                // A return of 1 means the local data was prepared for sending, with iRetBuf
                // holding the preparation status. Any other return means the peer's data was
                // requested instead.
                final int iRet = JNIOMapLib.DiffObjHashItemTwo4(meFav, fndFav, hashCmd, syncType, iRetBuf, DataUtils.stringToBytes(tmpFilePath), sfdHandle, ostHandle);
                if (iRet == 1) {
                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在发送收藏夹特征信息%1"), 3));
                    appendLog(LangUtil.translate("正在准备发送收藏夹数据"));
                    if (iRetBuf[0] < 0) appendLog(LangUtil.translate("准备发送收藏夹数据失败"));
                } else {
                    appendLog(LangUtil.translate("正在请求对方的收藏夹数据"));
                }
            }
        });
    }

    @Override
    public void onTick(Timer2 pTimer) {
        // Called every 500 ms by pollTimer, started in onCreate.
        refreshStatus();
    }

    public void refreshStatus() {
        VcOmSocketTwo so = JNIOMapLib.GetOmSocketValue(ostHandle);
        final int iAuthFlag = so.m_iAuthFlag;

        // Acts only when the auth flag changes, so each connect or failure is logged once.
        if (lastAuthFlag != iAuthFlag) {
            String dot = so.m_bTransferMode != 0 ? ".." : ".";
            if (iAuthFlag == 2) { // 直连成功
                // Self sessions and peers below version 5 skip range selection and go to
                // whole-favourites sync. In compare mode this side chooses; otherwise it waits for
                // the peer.
                if (isSelfFlag || reqFnd.iVersionFlag < 5) {
                    if (compareModeFlag) {
                        appendLog(LangUtil.format("%s%s", LangUtil.translate("点对点连接建立成功, 请选择要执行的同步操作"), dot));
                    } else {
                        appendLog(LangUtil.format("%s%s", LangUtil.translate("点对点连接建立成功, 等待对方开始同步"), dot));
                    }
                    resetSyncState(true, true);
                    setButtonsEnabled(compareModeFlag);

                    // The switch to folder mode is offered only to the sending side of a self
                    // session with version 5 or more.
                    if (isSelfFlag && isSenderFlag && reqFnd.iVersionFlag >= 5)
                        UiHelper.setVisibilityIfChanged(switchFolderButton, View.VISIBLE);
                } else {
                    showSyncRangeOptions();
                }
            } else if (iAuthFlag < 0) {
                String infoString = "";
                int newConnectState = -1;
                if (iAuthFlag == -1) {
                    infoString = LangUtil.format("%s%s", LangUtil.translate("连接已断开"), dot);
                } else if (iAuthFlag == -2) {
                    infoString = LangUtil.format("%s%s", LangUtil.translate("连接异常断开"), dot);
                } else if (iAuthFlag == -3 || iAuthFlag == -4) {
                    // For -3 and -4, compare mode may retry (retryFlag is set on 604).
                    // connectState then keeps the 0 set by restartTransfer, so logging goes on.
                    // Without a retry it becomes -1 and later log lines are dropped.
                    if (retryFlag) {
                        infoString = LangUtil.format("%s%s", LangUtil.translate("连接失败, 尝试重新连接"), dot);
                        restartTransfer();
                        newConnectState = connectState;
                    } else {
                        infoString = LangUtil.format("%s%s", LangUtil.translate("连接失败"), dot);
                    }
                }
                appendLog(infoString);
                setButtonsEnabled(false);
                connectState = newConnectState;
                // Only -1 and -2 end the session with a message; the connect failures leave the
                // activity open.
                if (iAuthFlag == -1 || iAuthFlag == -2) {
                    finishedFlag = true;
                    showPeerName();
                    showErrorAndFinish(infoString);
                }
            }
            lastAuthFlag = iAuthFlag;
        }

        // 显示状况
        String infoValue = LangUtil.format("%s%s", peerName, LangUtil.translate("点对点同步"));
        String value = LangUtil.translate(isSenderFlag ? "正在发送" : "正在接收");
        // A positive send or receive percent wins. Otherwise a deal scale of exactly 100 shows the
        // checksum message, and any other positive scale is shown as a percentage with the speed;
        // 0.25 gives "25.00%".
        int percent = JNIOMapLib.GetCmdSendRecvPercent(ostHandle);
        if (percent > 0) infoValue += LangUtil.format(" -- %s:%d%%", value, percent);
        else if (so.m_dDealScale > 0) {
            if (so.m_dDealScale == 100) {
                infoValue += LangUtil.format("-- %s", LangUtil.translate("正在计算文件校验码"));
            } else {
                long lSpeed = JNIOMapLib.CalcSpeed(ostHandle);
                infoValue += LangUtil.format("-- %s:%.2f%%, %s:%s/s", value, so.m_dDealScale * 100, LangUtil.translate("速度"), JNIOCommon.hfmtbytes2(lSpeed, true));
            }
        }

        UiHelper.setTextIfChanged(statusText, infoValue);

        // At 500 ms per tick, more than 30 ticks (about 15 seconds) with the wait dialog open
        // switch its text to a message about saving much data.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressTicks++;
            if (progressTicks > 30)
                progressDialog.setMessage(LangUtil.translate("需要保存的数据量较大，请耐心等待"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that UiHelper handles itself stop here; others need a result bundle.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;

        final Bundle d = UiHelper.getResultExtras(resultCode, data);
        if (d == null) return;

        switch (requestCode) {
            case 10001: {
                // syncType and fndFav are always taken back from the compare screen's result,
                // whether or not the user confirmed.
                boolean bRet = d.getBoolean("bCmpOk", false);
                int hashCmd = d.getInt("iHashCmd"), iCmdId = d.getInt("iCmdId");
                final int changed = d.getInt("iVaue_data2", 0);
                syncType = d.getInt("iVaue_data1");
                fndFav = (VcObjHashItem) d.getSerializable("objOhi");
                if (bRet) {
                    // A conflict screen (239) sends 335 with type 3 whether confirmed or not. A
                    // confirmed folder compare (1004) asks the sender for the data with 122, using
                    // type 2 for code 401 and 1 otherwise, and the returned "iVaue_data2" value as
                    // argument.
                    if (iCmdId == 239) {
                        JNIOMapLib.SendObjStepInfo(335, 3, ostHandle);
                    } else if (iCmdId == 1004) {
                        final int iTypeFav = (syncType == 401) ? 2 : 1;
                        JNIOMapLib.DiffObjHashItemTwo5(meFav, fndFav, 122, iTypeFav, 0, changed, 0, false, ostHandle, false);
                        appendLog(LangUtil.translate("正在请求对方的文件夹数据"));
                    } else {
                        if (iCmdId == 237) {
                            meFav = (VcObjHashItem) d.getSerializable("objOhi3");
                        }
                        processSyncStep(hashCmd, iCmdId);
                    }
                } else {
                    // A cancel is reported as step 304 typed by source: 2 for attachments, 4 for
                    // folders, 1 for the rest. A folder cancel keeps mergeTree and re-enables
                    // buttons so another compare can start.
                    if (iCmdId == 223) {
                        JNIOMapLib.SendObjStepInfo(304, 2, ostHandle);
                        appendLog(LangUtil.translate("取消附件同步"));
                        resetSyncState(true, true);
                        setButtonsEnabled(compareModeFlag);
                    } else if (iCmdId == 1004) {
                        JNIOMapLib.SendObjStepInfo(304, 4, ostHandle);
                        appendLog(LangUtil.translate("取消数据同步"));
                        resetSyncState(true, false);
                        setButtonsEnabled(true);
                    } else if (iCmdId == 239) {
                        JNIOMapLib.SendObjStepInfo(335, 3, ostHandle);
                    } else {
                        JNIOMapLib.SendObjStepInfo(304, 1, ostHandle);
                        appendLog(LangUtil.translate("取消收藏夹数据同步"));
                        resetSyncState(true, true);
                        setButtonsEnabled(compareModeFlag);
                    }
                }
                break;
            }
            case 10002: {
                int idGroupSel = d.getInt("idGroupSel");
                // A returned id of 0 leaves the selection as it was.
                if (idGroupSel != 0) {
                    groupId = idGroupSel;
                    MapFunctions.setObjItemNameToView(groupSelButton, idGroupSel);
                    // For a folder-range receiver with a single-folder tree, the "create sender's
                    // top folder" switch is preset from the chosen folder. A merged sender top is
                    // checked when the target is not merge-stored. Group 1 is checked. Any other
                    // folder is unchecked when its name is missing or equals the sender's folder
                    // name: a sender folder "Trips" onto a local "Trips" is unchecked, onto "Work"
                    // checked.
                    if (supportsPartialSync(false) && !isSenderFlag && (peerSyncOpt == 412 || peerSyncOpt == 413) && mergeTree != null && mergeTree.nChild == 1) {
                        VcObjItem smObj = new VcObjItem();
                        VcObjGroup pGroup = JNIOMapSrv.GetObjMapGroup(groupId, false, smObj);
                        if (pGroup != null) {
                            boolean mergeMain = JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0);
                            final boolean bTheMainObj = groupId == 1;
                            boolean state = true;
                            if (mergeMain) {
                                state = pGroup.bSaveMerge == 0;
                            } else if (!bTheMainObj) {
                                String folderName0 = DataUtils.bytesToString(JNIOMapSrv.GetObjItemNameFromTree(groupId));
                                String histroyName = DataUtils.bytesToString(JNIOMapLib.GetOhiChildStrNameByIndex(mergeTree, 0));
                                if (folderName0 == null || folderName0.equals(histroyName)) state = bTheMainObj;
                            } else {
                                state = bTheMainObj;
                            }
                            mergeSwitch.setCheck(state);
                            mergeSwitch.invalidate();
                        } else {
                            appendLog(LangUtil.translate("未知错误"));
                            oFun.showMessage(this, null, LangUtil.translate("未知错误"));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            confirmExit();
            return;
        }
        if (v == analyzeButton) {
            // The sync code is computed once from the selected option and then checked per role
            // and range.
            syncType = getSyncTypeByOption(optionIndex);
            if (supportsPartialSync(false)) {
                if (isSenderFlag) {
                    VcObjHashItem smMe = new VcObjHashItem();
                    // For 411 the chosen folder is parked in savedGroupId and groupId becomes 0
                    // (whole favourites). A later folder range takes it back.
                    if (syncType == 411) {
                        savedGroupId = groupId;
                        groupId = 0; // 全部
                    } else if (syncType == 412 || syncType == 413) {
                        groupId = (savedGroupId != 0) ? savedGroupId : groupId;
                        if (groupId == 0) {
                            oFun.showMessage(this, null, LangUtil.translate("请选择要同步的文件夹"));
                            return;
                        }
                        JNIOMapSrv.DbSaveCfg(true, false);
                        int iRet = JNIOMapLib.FillGroupObjItemTreeHash(true, groupId, smMe);
                        if (iRet < 0) {
                            oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("获取文件夹信息失败[%1]"), iRet));
                            return;
                        }
                    } else {
                        oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("已方同步选项未知[%1]"), syncType));
                        return;
                    }
                    appendLog(LangUtil.translate("发送同步范围信息，等待对方开始同步"));
                    // Announces the range as hash command 131, with syncType as extra data. The
                    // tree is copied into mergeTree because the 108 check compares the peer's
                    // request with it.
                    JNIOMapLib.SendObjHashInfo(smMe, true, 2, 131, true, 3, syncType, ostHandle);
                    mergeTree = JNIOMapLib.DupObjItemHashTree(smMe);
                    setButtonsEnabled(false);
                    return;
                } else if (peerSyncOpt == 411) {
                    // 整个收藏夹同步, 按下面的常规流程处理
                } else if (peerSyncOpt == 412 || peerSyncOpt == 413) {
                    // A receiver in a folder range may only pick the first two options (401 or
                    // 402). It also needs the sender's tree with exactly one folder and a chosen
                    // local folder.
                    if (syncType == 401 || syncType == 402) {
                        if (mergeTree == null || mergeTree.nChild != 1) {
                            appendLog(LangUtil.translate("未知错误"));
                            return;
                        }
                    } else {
                        oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("已方同步选项未知[%1]"), syncType));
                        return;
                    }

                    if (groupId == 0) {
                        oFun.showMessage(this, null, LangUtil.translate("请选择要同步的文件夹"));
                        return;
                    }

                    if (needReloadFlag) {
                        JNIOMapSrv.ReloadMainObject();
                        needReloadFlag = false;
                    }
                    JNIOMapSrv.DbSaveCfg(true, false);
                    topDirFlag = mergeSwitch.isChecked();

                    appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方文件夹特征信息%1"), 0));

                    VcObjItem pSmObj = new VcObjItem();
                    VcObjGroup pGroup = JNIOMapSrv.GetObjMapGroup(groupId, false, pSmObj);
                    if (pGroup == null) {
                        appendLog(LangUtil.translate("未知错误"));
                        oFun.showMessage(this, null, LangUtil.translate("未知错误"));
                        return;
                    }
                    // Storage rules. A merged sender top needs the switch checked when the target
                    // is not merge-stored, and unchecked when it is. A sender top that is not
                    // merged cannot go into a merge-stored target.
                    final boolean bMergeMainTop = JNIOMapLib.GetOhiChildMergeByIndex(mergeTree, 0);
                    if (bMergeMainTop) {
                        if (pGroup.bSaveMerge == 0 && !topDirFlag) {
                            oFun.showMessage(this, null, LangUtil.translate("对方发送的文件夹是合并存储的, 你需要勾选'自动创建发送方的顶层目录'或者将其同步到合并存储的文件夹中"));
                            return;
                        } else if (pGroup.bSaveMerge != 0 && topDirFlag) {
                            oFun.showMessage(this, null, LangUtil.translate("你必须取消勾选'自动创建发送方的顶层目录', 因为对方发送的文件夹是合并存储的, 不能再次嵌套到合并存储的文件夹中"));
                            return;
                        }
                    } else if (pGroup.bSaveMerge != 0) {
                        oFun.showMessage(this, null, LangUtil.translate("对方发送的文件夹不是合并存储的, 不能直接将其同步到合并存储的文件夹中"));
                        return;
                    }
                    // Sends the agreed folder tree back with hash command 108, which the sender
                    // checks against its own copy.
                    JNIOMapLib.SendObjHashInfo(mergeTree, false, 2, 108, true, 3, 0, ostHandle);
                    setButtonsEnabled(false);
                    return;
                } else {
                    oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("对方同步选项未知[%1]"), peerSyncOpt));
                    return;
                }
            }
            // The whole-favourites path, used by old and self peers and by a receiver whose peer
            // announced 411. 402 asks for confirmation first, worded for the side whose data is
            // replaced, and the buttons are disabled in the callback.
            if (syncType == 403) { // 附件同步
                startAttaRequest(0);
            } else if (syncType == 401 || syncType == 402) { // 401合并收藏夹数据,402覆盖收藏夹数据
                if (syncType == 402) {
                    String msg = LangUtil.translate("确定要删除对方收藏夹所有数据并替换为本地收藏夹数据吗？");
                    if (!isSenderFlag) msg = LangUtil.translate("确定要删除本地收藏夹所有数据并替换为对方收藏夹数据吗？");
                    oFun.showOkCancelDialog(this, null, msg, (dialog, which) -> {
                        requestFolderSync();
                        setButtonsEnabled(false);
                    });
                    return;
                }
                requestFolderSync();
            } else {
                return;
            }
            setButtonsEnabled(false);
            return;
        }
        if (v == switchFolderButton) {
            setButtonsEnabled(false);
            UiHelper.setVisibilityIfChanged(switchFolderButton, View.GONE);
            // Asks the other side of a self session to switch to folder mode. Command 215 reaches
            // the responder, which answers with 216 (see onResult).
            JNIOMapLib.SendCmd(215, 0, 0, 0, ostHandle);
            return;
        }
        if (v == syncOptionButton) {
            DialogInterface.OnClickListener callback = (dlg, which) -> {
                // The chosen index is stored and the folder row updated before the dialog closes.
                optionIndex = which;
                UiHelper.setTextIfChanged(syncOptionButton, optionNames[which]);
                updateOptionVisibility();
                dlg.dismiss();
            };
            oFun.showSingleChoiceDialog(this, optionNames, LangUtil.translate("同步选项"), Gravity.CENTER, optionIndex, callback, null);
            return;
        }
        if (v == groupSelButton) {
            Bundle extras = new Bundle();
            // Group selection returns through request code 10002 with "idGroupSel".
            extras.putInt("idGroupSel", groupId);
            extras.putInt("iItemfilter", 2);
            extras.putInt("iCompFav", 0);
            extras.putBoolean("bShowMerge", true);
            extras.putBoolean("bShrGroup", false);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, 10002, extras);
        }
    }

    public void startAttaRequest(int optionId) {
        // A positive optionId forces that option and the attachment code 403; the confirm dialogs
        // pass 2.
        if (optionId > 0) {
            optionIndex = optionId;
            syncType = 403;
            UiHelper.setTextIfChanged(syncOptionButton, optionNames[optionId]);
        }

        // Result 101 (self) lets the peer reply at once in handleAttaCmd; 100 makes it ask its
        // user.
        JNIOMapLib.SendCmd(221, isSelfFlag ? 101 : 100, 0, 0, ostHandle);
        appendLog(isSelfFlag ? LangUtil.fillPlaceholders(LangUtil.translate("正在请求对方附件特征信息%1"), 1) : LangUtil.translate("正在请求附件同步, 等对方应答"));
        setButtonsEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Invalid extras finish before any setup, which leaves topBar null for onDestroy.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        oFun.setWindowState(AppSettings.ptpSyncWindow, true);
        setContentView(R.layout.ptp_obj_sync);

        statusText = findViewById(R.id.A_tv_status_ndcl);
        tipText = findViewById(R.id.tv_tip_ndcl);
        recyclerView = findViewById(R.id.rv_recycle_ndcl);
        topBar = new TopBarViews(this);
        syncOptionLabel = findViewById(R.id.tv_tip40_h40);
        syncFolderLabel = findViewById(R.id.tv_tip1_wfxy);
        autoCreateText = findViewById(R.id.tv_host1_wfxy);
        mergeSwitch = findViewById(R.id.sr_switch1_opxx);
        syncOptionButton = findViewById(R.id.bt_option_h40);
        analyzeButton = findViewById(R.id.bt_analyse_wfxy);
        switchFolderButton = findViewById(R.id.bt_swimode_wfxy);
        groupSelButton = findViewById(R.id.tflv_selico_io);
        container1 = findViewById(R.id.ll_option_w23);
        container2 = findViewById(R.id.ll_folder_wfxy);
        container3 = findViewById(R.id.ll_auto_opxx);
        view1 = findViewById(R.id.view_line1_io);
        view2 = findViewById(R.id.view_line2_io);

        setupTexts();

        logItems = new ArrayList<>();
        logAdapter = new TimelineAdapter(this, logItems);
        recyclerView.setAdapter(logAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);

        topBar.setClickListeners(this, false);
        syncOptionButton.setOnClickListener(this);
        analyzeButton.setOnClickListener(this);
        switchFolderButton.setOnClickListener(this);
        groupSelButton.setOnClickListener(this);

        // A non-zero device id is used as the connection handle itself; otherwise a new handle is
        // allocated.
        if (devId != 0) ostHandle = devId;
        else ostHandle = JNIOMapLib.NewOst();
        sfdHandle = JNIOMapLib.NewSfd();

        // Global callbacks for 604 and 607, then per-handle ones for the protocol commands. 215
        // and 216 are registered only in self sessions, 216 on the sender and 215 on the
        // responder. onDestroy removes every one of them, these two included.
        OmCmdCallback.SetCmdCallbackExt(607, true, 0, this, false);
        OmCmdCallback.SetCmdCallbackExt(604, true, 0, this, false);
        OmCmdCallback.SetCmdCallbackOstExt(201, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(231, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(203, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(233, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(239, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(207, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(208, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(213, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(221, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(223, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(241, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(107, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(108, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(101, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(105, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(102, true, 0, this, false, ostHandle);
        if (isSelfFlag) {
            if (isSenderFlag) OmCmdCallback.SetCmdCallbackOstExt(216, true, 0, this, false, ostHandle);
            else OmCmdCallback.SetCmdCallbackOstExt(215, true, 0, this, false, ostHandle);
        }

        appendLog(LangUtil.translate("正在等待对方应答..."));

        if (isSenderFlag) {
            // The sender opens the request to its friend with flag 0. A responder answers with its
            // own flags and ret[0], and closes at once when ret[0] is 2.
            if (reqFnd.idFnd > 0) JNIOMapLib.ReqToFnd(reqFnd.idFnd, 0, 0, 1, ostHandle);
        } else {
            if (reqFnd.idFnd > 0) {
                JNIOMapLib.ReqToFnd(reqFnd.idFnd, reqFnd.iReqFlag, reqFnd.ret[0], reqFnd.bReqType, ostHandle);
                if (reqFnd.ret[0] == 2) {
                    finish();
                    return;
                }
            }
        }
        VcOmSocketTwo pSo = JNIOMapLib.GetOmSocketValue(ostHandle);

        // A friend is shown as "[id - nick]" from the friend list; a device session shows the
        // remote device name.
        if (reqFnd.idFnd > 0) {
            FndList fnd = JNIOmClient.GetFndDetail(reqFnd.idFnd, true);
            if (fnd != null) {
                peerName = LangUtil.format("[%d - %s]", fnd.idFnd, DataUtils.bytesToString(fnd.strNick));
                JNIOmClient.UnLockFndList(true, false);
            }
        } else peerName = DataUtils.bytesToString(pSo.m_strDstDevName);

        UiHelper.setTextIfChanged(statusText, LangUtil.format("%s%s", peerName, LangUtil.translate("点对点同步")));
        // If the socket is already authenticated, the peer's version comes from it.
        if (pSo.m_iAuthFlag == 2) reqFnd.iVersionFlag = (byte) pSo.m_iFndVersion;

        pollTimer.setListener(this);
        pollTimer.start(500, 500);

        optionNames = new String[]{LangUtil.translate("本地收藏夹数据合并到对方收藏夹"), LangUtil.translate("本地收藏夹数据覆盖到对方收藏夹"), LangUtil.translate("本地附件合并到对方附件库")};
        if (!isSenderFlag)
            optionNames = new String[]{LangUtil.translate("对方收藏夹数据合并到本地收藏夹"), LangUtil.translate("对方收藏夹数据覆盖到本地收藏夹"), LangUtil.translate("对方附件合并到本地附件库")};
        // Compare mode, where this side picks the sync action, is on for the sender of a self
        // session and the responder of a friend session.
        compareModeFlag = isSenderFlag == isSelfFlag;
        UiHelper.setVisibilityIfChanged(container1, compareModeFlag ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(view2, compareModeFlag ? View.VISIBLE : View.GONE);
        UiHelper.setTextIfChanged(syncOptionButton, optionNames[optionIndex]);

        setButtonsEnabled(false);

        if (!isSelfFlag) UiHelper.setVisibilityIfChanged(tipText, View.GONE);

        // The running flag and message 707 tell the main activity a sync is active; onDestroy
        // clears the flag and posts 707 again.
        aldadorMapActivity.ptpSyncRunning = true;
        if (AppUtils.mainActivity != null) AppUtils.mainActivity.postHandlerMessage(707);
        UiHelper.setVisibilityIfChanged(container2, View.GONE);
        UiHelper.setVisibilityIfChanged(container3, View.GONE);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmExit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // onCreate finished before any setup, so the static handles belong to another session.
        if (topBar == null) {
            super.onDestroy();
            return;
        }
        // Cleanup runs in this order: trees and conflict list are dropped, any pending reload
        // happens, the temporary tree is unloaded if hashes were sent, maps are redrawn and
        // history reset if data changed, and the temp file is deleted. Only then are callbacks
        // removed and both handles freed.
        aldadorMapActivity.ptpSyncRunning = false;
        if (AppUtils.mainActivity != null) AppUtils.mainActivity.postHandlerMessage(707);

        resetSyncState(false, true);
        conflictList = null;

        if (needReloadFlag) {
            JNIOMapSrv.ReloadMainObject();
            needReloadFlag = false;
        }

        if (hashSentFlag) JNIOMapLib.CkUnloadObjGroupTreeTmp();
        if (objChangedFlag) JNIOmClient.RedrawAllMap();
        if (modifiedFlag) JNIOMapSrv.DoHisotryModifyReset();

        if (!tmpFilePath.isEmpty()) JNIOSysDep.HDeleteFile(tmpFilePath);

        OmCmdCallback.SetCmdCallbackExt(604, false, 0, this, false);
        OmCmdCallback.SetCmdCallbackExt(607, false, 0, this, false);
        OmCmdCallback.SetCmdCallbackOstExt(201, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(231, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(203, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(233, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(239, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(207, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(208, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(213, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(221, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(223, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(241, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(107, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(108, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(101, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(105, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(102, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(215, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(216, false, 0, this, false, ostHandle);
        JNIOMapLib.FreeOst(ostHandle);
        JNIOMapLib.FreeSfd(sfdHandle);
        pollTimer.stop();

        if (AppUtils.mainActivity != null) AppUtils.mainActivity.ptpSyncActivity = null;
        oFun.setWindowState(AppSettings.ptpSyncWindow, false);
        super.onDestroy();
    }

    @Override
    public void onResult(NativeHandle msg) {
        int iCmd = msg.group, iRet = msg.kind, iStep = msg.subKind, cSize = msg.slotCount;
        long lpBuf = msg.nativePtr;
        LangUtil.discard(iCmd, iRet, iStep, lpBuf, cSize);

        // Reply to a connection request. After the first one, replies with iReqFlag 0 are ignored.
        // A negative result is an error (-1 means the peer's version is too low), and 0 is a
        // refusal (iRefuseFlag 3 means the peer is busy receiving). Either closes the activity
        // through showErrorAndFinish.
        if (iCmd == 604) {
            VcReqDirectConnFnd fnd = JNIODeco.decodeReqDirectConnFnd(lpBuf, cSize);
            if (cmdSeenFlag && fnd.iReqFlag == 0) return;
            cmdSeenFlag = true;

            if (iRet < 0) {
                if (iRet == -1) showErrorAndFinish(LangUtil.translate("对方版本太低，不支持点对点传输"));
                else showErrorAndFinish(LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), iRet));
            } else if (iRet == 0) {
                showErrorAndFinish(fnd.iRefuseFlag == 3 ? LangUtil.translate("对方正在接收中，无法响应请求") : LangUtil.translate("对方拒绝接收"));
            } else {
                // A sender takes the peer's request object unless its version flag is 0. A
                // responder only copies the peer's address and port into its own request.
                // StartConnect's second argument is true for the responder.
                if (isSenderFlag) {
                    if (fnd.iVersionFlag == 0) {
                        appendLog(LangUtil.translate("对方版本太低, 不支持点对点同步"));
                        return;
                    }
                    reqFnd = fnd;
                } else {
                    reqFnd.dwMyIP = fnd.dwFndIP;
                    reqFnd.wMyPort = fnd.wFndPort;
                }
                if (fnd.iReqFlag == 0) appendLog(LangUtil.translate("正在等待对方连接..."));
                else appendLog(LangUtil.translate("正在与对方建立连接..."));

                JNIOMapLib.StartConnect(reqFnd, !isSenderFlag, ostHandle);
            }
            // Compare mode turns on connection retries even when the reply was an error.
            if (compareModeFlag) retryFlag = true;
        }

        if (iCmd == 607) {
            VcStartDirectConnFnd fnd = JNIODeco.decodeStartDirectConnFnd(lpBuf, cSize);
            // Transfer flag 1 starts the data channel. Otherwise, for the current friend, only the
            // TTL test result is passed on.
            if (fnd.bTransfer == 1) {
                connectState = 0;
                JNIOMapLib.StartTransfer(reqFnd, !compareModeFlag, ostHandle);
            } else if (fnd.idFnd == reqFnd.idFnd) {
                JNIOMapLib.SetTtlTestFlag(fnd.bTtlOK, ostHandle);
            }
        }

        /********** 文件传输 **********/
        if (iCmd == 107) {
            final VcMsgFileHdr pMfh = JNIODeco.decodeMsgFileHdr(lpBuf, cSize);
            // Incoming file header. Only type 5 (saved under the attachment folder) and type 6
            // (saved in the config folder) are accepted. The header buffer is echoed back with
            // 108, and the handle records the type so that 101 and 105 know what is arriving.
            if (pMfh.iType != 5 && pMfh.iType != 6) {
                AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, pMfh->iType=%d, Unknown type", iCmd, pMfh.iType));
                appendLog(LangUtil.translate("未知错误"));
                JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
                return;
            }

            String sPath = JNIOMapSrv.GetCfgPath();
            String savePath = (pMfh.iType == 5) ? LangUtil.format("%s/attachment", sPath) : LangUtil.format("%s", sPath);
            JNIOMapLib.SavePrepare(pMfh, DataUtils.stringToBytes(savePath), ostHandle);

            JNIOMapLib.SendCmd(108, 1, lpBuf, cSize, ostHandle);
            sfdHandle = JNIOMapLib.SetCSendFndDirType(sfdHandle, pMfh.iType);
            return;
        }
        if (iCmd == 108) {
            // Acknowledgement 1 sends the next piece; anything else is reported as 291.
            if (iRet == 1) {
                sendNextAtta();
            } else {
                AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, pMfh->iType=%d, Unknown type", 107, iRet));
                appendLog(LangUtil.translate("未知错误"));
                JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
            }
            return;
        }
        if (iCmd == 101) {
            VcMsgFileHdr pMfh = JNIODeco.decodeMsgFileHdr(lpBuf, cSize);
            VcOmSocketTwo so = JNIOMapLib.GetOmSocketValue(ostHandle);
            int type = JNIOMapLib.GetCSendFndDirType(sfdHandle);
            // For attachments each file only advances the count. For the data file the name is
            // resolved inside the socket's folder. A name that escapes it leaves tmpFilePath
            // empty, so onDestroy deletes nothing.
            if (type == 5) {
                attaSentCount++;
                String sFileName = DataUtils.bytesToString(pMfh.strFn);
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("正在接收附件, 个数:%1/%2, 文件名: %3"), attaSentCount, attaTotal, sFileName));
            } else if (type == 6) {
                String dirPath = DataUtils.bytesToString(so.m_strPath);
                String fileName = DataUtils.bytesToString(pMfh.strFn);
                String resolved = resolveInFolder(dirPath == null ? "" : dirPath, fileName == null ? "" : fileName);
                if (resolved != null) {
                    tmpFilePath = resolved;
                } else {
                    tmpFilePath = "";
                    AppLog.logError(this, LangUtil.format("P2P Sync iCmd=%d, invalid file name", iCmd));
                    appendLog(LangUtil.translate("未知错误"));
                }
            }
        }
        if (iCmd == 102) {
            // -1 is a refusal and -2 a peer read or write error, both reported as 291. Other
            // results go on to the next piece.
            if (iRet == -1) {
                appendLog(LangUtil.translate("对方拒绝接收"));
                JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
            } else if (iRet == -2) {
                appendLog(LangUtil.translate("对方读写异常"));
                JNIOMapLib.SendObjStepInfo(291, 2, ostHandle);
            } else {
                sendNextAtta();
            }
            return;
        }
        if (iCmd == 105) { // 文件传输完毕
            int type = JNIOMapLib.GetCSendFndDirType(sfdHandle);
            // Attachments done. In folder sync the peer gets 302 with type 4; in whole-favourites
            // sync a non-self receiver gets its buttons back. Result 0 is ignored and other
            // results are logged as unknown.
            if (type == 5) {
                if (iRet == 1) {
                    JNIOMapLib.SetEndSend(ostHandle);
                    appendLog(LangUtil.translate("附件接收完成"));
                    JNIOMapSrv.RefreshSignAtta();
                    if (supportsPartialSync(true)) {
                        JNIOMapLib.SendObjStepInfo(302, 4, ostHandle);
                    } else if (!isSelfFlag) {
                        setButtonsEnabled(true);
                    }
                    finishedFlag = true;
                } else if (iRet != 0) {
                    appendLog(LangUtil.translate("附件文件结束状态未知"));
                }
            } else if (type == 6) {
                // Data file done. The log names merge or overwrite from syncType and folder or
                // favourites from the peer's range. The merge then runs on a worker thread behind
                // a wait dialog, and its tick count starts at 0.
                if (iRet == 1) {
                    JNIOMapLib.SetEndSend(ostHandle);
                    boolean dirSO = (peerSyncOpt == 412 || peerSyncOpt == 413);
                    String infoString = LangUtil.translate(dirSO ? "正在同步文件夹数据" : "正在同步收藏夹数据");
                    if (syncType == 401) {
                        infoString = LangUtil.translate(dirSO ? "正在合并文件夹数据" : "正在合并收藏夹数据");
                    } else if (syncType == 402) {
                        infoString = LangUtil.translate(dirSO ? "正在覆盖文件夹数据" : "正在覆盖收藏夹数据");
                    }
                    appendLog(infoString);
                    progressTicks = 0;
                    showProgress(LangUtil.translate("正在保存收藏夹数据"));
                    ThreadUtil.runOnThread(() -> saveReceivedObjData(dirSO));
                } else if (iRet != 0) {
                    appendLog(LangUtil.translate("对象文件结束状态未知"));
                }
            }
            return;
        }

        if (iCmd == 213) { // 同步进度
            VcObjSyncStep syncStep = JNIOMapLib.GetObjSyncStep(lpBuf, cSize);
            if (syncStep == null) return;
            // Only step records with version 0 are read. Type 4 yields an empty type name and any
            // type above 4 "unknown".
            if (syncStep.iVer != 0) return;
            int iStep0 = syncStep.iStep;
            String unknownString = LangUtil.translate("未知");
            int type = syncStep.iType;
            String typeString = "";
            if (type == 1) typeString = LangUtil.translate("收藏夹");
            else if (type == 2) typeString = LangUtil.translate("附件");
            else if (type == 3) typeString = LangUtil.translate("对象");
            else if (type != 4) typeString = unknownString;

            // Most steps end the session for the exit dialog. unlock clears the trees and
            // re-enables buttons after the switch, so the user can start again.
            boolean unlock = false;
            if (iStep0 == 301)  // 对方正在比对%1信息
            {
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方正在比对%1信息"), typeString));
                finishedFlag = true;
            } else if (iStep0 == 302)  // 对方成功的同步了你的%1数据
            {
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方成功的同步了你的%1数据"), typeString));
                resetSyncState(false, true);
                finishedFlag = true;
                // After 302 or 303, only a folder-capable sender reading a type 4 report unlocks.
                if (supportsPartialSync(false) && isSenderFlag && type == 4) unlock = true;
            } else if (iStep0 == 303) { // 对方同步%1数据失败
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方同步%1数据失败"), typeString));
                resetSyncState(false, true);
                finishedFlag = true;
                if (supportsPartialSync(false) && isSenderFlag && type == 4) unlock = true;
            } else if (iStep0 == 304) { //对方取消同步数据
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方取消同步%1数据"), typeString));
                resetSyncState(true, false);
                finishedFlag = true;
            } else if (iStep0 == 305) { // 对方发现%1数据不一致
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方发现%1数据不一致"), typeString));
                finishedFlag = true;
            } else if (iStep0 == 306) { //对方解析%1数据失败
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方解析%1数据失败"), typeString));
                finishedFlag = true;
            } else if (iStep0 == 291) { // 未知错误
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), typeString));
                finishedFlag = true;
            } else if (iStep0 == 308) { // 没有可同步的数据
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("没有可同步的%1数据"), typeString));
                // "Nothing to sync" unlocks only in whole-favourites sync with a non-self peer.
                unlock = !supportsPartialSync(true) && !isSelfFlag;
                finishedFlag = true;
            } else if (iStep0 == 307) {  // 对方备份%1文件失败
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方备份[%1]文件失败"), typeString));
                finishedFlag = true;
            } else if (iStep0 == 321) {  // 对方拒绝同步%1数据
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("对方拒绝同步%1数据"), typeString));
                finishedFlag = true;
                unlock = true;
            } else if (iStep0 == 333) {  // 非法请求对象数据
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("非法请求[%1]对象数据"), typeString));
            } else if (iStep0 == 334) {  // 非法请求附件数据
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("非法请求[%1]附件数据"), typeString));
            } else if (iStep0 == 335) {
                appendLog(LangUtil.fillPlaceholders(LangUtil.translate("%1数据冲突"), typeString));
                unlock = true;
            }

            // Type 1 reports carry two more cases. A 302 in compare mode offers attachment sync,
            // but only when the local attachment tree is not empty. Steps 401 and 402 are the
            // sender's syncType, sent by requestFolderSync, which this side adopts.
            if (syncStep.iType == 1) {
                if (iStep0 == 302 && compareModeFlag) {
                    resetSyncState(true, true);
                    setButtonsEnabled(true);
                    if (!JNIOMapLib.MainAttaItemTreeHashIsNull()) {
                        oFun.showConfirmDialog(this, null, LangUtil.translate("收藏夹数据同步成功, 是否继续同步附件？"), (dialog, which) -> startAttaRequest(2), LangUtil.translate("确定"));
                    }
                }

                if (iStep0 == 401 || iStep0 == 402) {
                    syncType = iStep0;
                }
            }
            if (unlock) {
                resetSyncState(true, true);
                setButtonsEnabled(true);
            }
        }

        // Switches a self session to folder mode. Clearing isSelfFlag lets supportsPartialSync
        // pass, and compare mode moves to the responder. The responder gets 215 and answers with
        // 216, so both sides end up showing range options.
        if (iCmd == 215 || iCmd == 216) {
            isSelfFlag = false;
            compareModeFlag = !isSenderFlag;
            showSyncRangeOptions();
            if (iCmd == 215) {
                JNIOMapLib.SendCmd(216, 0, 0, 0, ostHandle);
            }
        }

        // Every message reaches the group handlers, including ones handled above without
        // returning; dispatchCmd ignores groups it does not route.
        dispatchCmd(msg);
    }
}
