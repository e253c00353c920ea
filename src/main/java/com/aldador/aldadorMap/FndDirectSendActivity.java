/*
 * Runs one direct peer-to-peer transfer session with a friend or device over a native socket
 * handle. It acts either as the initiating side, which picks data to send (no request in the
 * launch extras), or as the responding side, which receives. Native command callbacks arrive in
 * onResult and drive the work: the handshake (604, 607), the file header and accept or refuse
 * exchange (107, 108, 102), and completion (105). A 500 ms timer polls socket state in
 * refreshProgress to report connection changes and progress. The static reqFnd and ostHandle are
 * shared with the static helpers, and onDestroy unregisters every callback and frees the file-set
 * handle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FndDirectSendActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, Timer2.TimerListener {
    /**
     * These match the literal request codes used elsewhere: 101 for choosing a folder to send
     * (onClick) and 102 for choosing a save location (openFileSelect and onActivityResult).
     */
    public final int reqSelectFolder = 101;
    public final int reqSelectSavePath = 102;
    /**
     * These match the reply values used with command 108: doSendFile sends 1 to accept and -1 to
     * refuse, and onResult treats -1 and -2 from the peer as refusal and as a read/write failure.
     */
    public final int replyAccept = 1;
    public final int replyReject = -1;
    public final int replyIoError = -2;
    TopBarViews topBar;
    ImageView mapButton;
    ImageView attachButton;
    ImageView fileButton;
    ImageView folderButton;
    ImageView modelButton;
    RecyclerView recyclerView;
    TextView statusText;
    TextView sendFileBtn;
    TextView sendFolderBtn;
    TextView sendMapBtn;
    TextView sendModelBtn;
    TextView sendAttachBtn;
    LinearLayout controlLayout;
    TextView connectLabel;
    TimelineAdapter adapter = null;
    /**
     * Each row is a LinkedHashMap with "time" and "value" keys, added by appendLog and shown
     * through adapter.
     */
    ArrayList logList;
    long fndId;
    boolean saveAsChosen = false;
    /**
     * Native handle for the outgoing file set. onCreate creates it, sendPath fills it through
     * InitDir, sendNextChunk advances it and onDestroy frees it.
     */
    long sfdHandle = 0L;
    /**
     * True unless the launch extras carry a request. It decides whether callback 102 or 105 is
     * registered, and whether the send controls appear once the connection is made.
     */
    boolean isLocalStart = true;
    /**
     * Last authentication flag seen by refreshProgress. readIntentExtras starts it at -1, so the
     * first poll that reports any other value is handled.
     */
    int lastAuthFlag = 0;
    boolean hasError = false;
    /**
     * While this is negative, appendLog drops every message. It becomes -1 after a connect failure
     * with no retry, and returns to 0 in requestConnect and when a 607 starts a transfer.
     */
    int retryState = 0;
    long initDevId = 0L;
    /**
     * Set only on the initiating side after a positive 604 reply. It makes auth flags -3 and -4
     * trigger requestConnect instead of a plain failure message.
     */
    boolean retryOnFail = false;
    String targetName = "";
    /**
     * Receiver's save directory. The picker result or a default directory sets it, doSendFile
     * extends it by the folder name, and the locate-file browser opens there.
     */
    String currentDir = "";
    /**
     * Set when a map folder is accepted into the default map directory, which closes the map
     * database; onDestroy reopens it.
     */
    boolean dbReopenNeeded = false;
    /**
     * Name of the last single file received, or null for folders. The locate-file browser
     * preselects it.
     */
    String currentFileName = null;
    /**
     * Reset for each incoming header and set only when an attachment folder (type 3) goes to its
     * default directory; doSendFile then sets the native attachment check flag.
     */
    boolean attachCheck = false;
    /**
     * Marks that a 604 request was already handled, so later requests with iReqFlag 0 are ignored.
     */
    boolean reqReceived = false;
    boolean defaultDirAllowed = true;
    /**
     * Translated "file" or "folder" word from the last header, reused in the overwrite prompt in
     * onActivityResult.
     */
    String typeLabel = "";
    /**
     * Static so that handleReqFnd and sendOstReq can reach the current request and socket without
     * an instance.
     */
    static VcReqDirectConnFnd reqFnd;
    static long ostHandle;
    Timer2 refreshTimer = new Timer2();

    /**
     * Reconnects after a failed connection. It does nothing while the socket is already in
     * transfer mode, and it resets retryState to 0 so the log accepts messages again before it
     * logs the attempt.
     */
    private void requestConnect() {
        VcOmSocketTwo ost = JNIOMapLib.GetOmSocketValue(ostHandle);
        if (ost.m_bTransferMode != 0) return;
        retryState = 0;
        appendLog(LangUtil.translate("发起连接请求"));
        JNIOMapLib.StartTransfer(reqFnd, !isLocalStart, ostHandle);
    }

    /**
     * With iReqFlag 0 it answers the friend with code 3 on the shared socket. Otherwise it acts
     * only on a request from the friend already in reqFnd, which must therefore be set: it adopts
     * the request, applies its UDP choice and answers with code 11.
     */
    public static void handleReqFnd(VcReqDirectConnFnd req) {
        if (req.iReqFlag == 0) {
            JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ostHandle);
        } else {
            if (req.idFnd != reqFnd.idFnd) return;
            reqFnd = req;
            JNIOMapLib.SetUseUpd(req.bUdp != 0, ostHandle);
            JNIOMapLib.ReqToFnd(reqFnd.idFnd, reqFnd.iFndFlag, 11, req.bReqType, ostHandle);
        }
    }

    /**
     * Opens a short-lived socket handle only to send the ReqToFnd answer carrying req.ret[0], then
     * frees it, so the static ostHandle is left untouched.
     */
    public static void sendOstReq(VcReqDirectConnFnd req) {
        long ost2 = JNIOMapLib.NewOst();
        JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, req.ret[0], req.bReqType, ost2);
        JNIOMapLib.FreeOst(ost2);
    }

    void setTexts() {
        UiHelper.setTextIfChanged(topBar.titleText,LangUtil.translate("点对点传输"));
        UiHelper.setTextIfChanged(topBar.rightButton,LangUtil.translate("取消"));
        UiHelper.setTextIfChanged(sendMapBtn,LangUtil.translate("发送地图"));
        UiHelper.setTextIfChanged(sendAttachBtn,LangUtil.translate("发送附件"));
        UiHelper.setTextIfChanged(sendFolderBtn,LangUtil.translate("发送文件夹"));
        UiHelper.setTextIfChanged(sendFileBtn,LangUtil.translate("发送文件"));
        UiHelper.setTextIfChanged(sendModelBtn,LangUtil.translate("发送模型"));
    }

    /**
     * Callers pass iType 0 for a file, 1 for a folder, 2 for a map, 3 for the attachment folder
     * and 4 for the model folder. InitDir receives only a directory flag (any non-zero type), so
     * types 2 to 4 get folder wording in the messages.
     */
    public void sendPath(byte[] pathUtf8, int iType) {
        long size = JNIOMapLib.InitDir(pathUtf8, iType!=0, sfdHandle);
        // InitDir returns the total size. Zero means nothing to send (for example an empty folder
        // logs "folder is empty"), and a negative value means the file information could not be
        // read. In both cases the log gets the message and the session stays open.
        if (size <= 0) {
            String msg;
            if (size == 0) {
                msg = LangUtil.translate(iType == 0 ? "文件为空" : "文件夹为空");
            } else {
                msg = LangUtil.translate(iType == 0 ? "获取文件信息失败" : "获取文件夹信息失败");
            }
            appendLog(msg);
            refreshTargetLabel();
            return;
        }
        // A true result means a name is too long, so nothing is prepared and only an alert is
        // shown.
        if (JNIOMapLib.CheckLsfdNameLen(sfdHandle)) {
            oFun.showAlert(this,
                    null,
                    LangUtil.translate(iType == 0 ? "文件名太长, 无法发送" : "文件夹名称太长, 无法发送"));
            return;
        }
        // A non-null result lists entries that will be skipped for long names, and sending then
        // waits for the user to confirm.
        byte[] skippedRaw = JNIOMapLib.GetSkipFile(sfdHandle);
        if (skippedRaw != null) {
            String skipped = DataUtils.bytesToStr(skippedRaw);
            String msg = LangUtil.style(LangUtil.translate("以下内容由于名称太长将被忽略\r\n%1\r\n确定要继续吗？"), skipped);
            // The confirmed branch repeats the else branch below, so a change to either must be
            // made in both.
            oFun.showConfirm(this, null, msg, (d, which) -> {
                if (!JNIOMapLib.SendPrepare(sfdHandle, size, iType, ostHandle)) {
                    String err = LangUtil.translate(iType == 0 ? "发送文件信息失败" : "发送文件夹信息失败");
                    refreshTargetLabel();
                    appendLog(err);
                } else {
                    // The header carries only the total length to SavePrepare2, whose returned
                    // path is used just for the log line.
                    VcMsgFileHdr fh = new VcMsgFileHdr();
                    fh.nTotalLen = size;
                    String path = JNIOMapLib.SavePrepare2(fh, sfdHandle, ostHandle);
                    appendLog(LangUtil.format("%s: [%s], %s: [%s]", LangUtil.translate(iType == 0 ? "正在发送文件" : "正在发送文件夹"), path, LangUtil.translate("大小"), JNIOCommon.hfmtbytes2(size, true)));
                    // Hides the send controls during the transfer. sendNextChunk shows them again
                    // on completion, and onResult shows them again when a 108 reports a refusal or
                    // read/write error.
                    UiHelper.setVisibilityIfChanged(controlLayout, View.GONE);
                }
            });
        } else {
            if (!JNIOMapLib.SendPrepare(sfdHandle, size, iType, ostHandle)) {
                String err = LangUtil.translate(iType == 0 ? "发送文件信息失败" : "发送文件夹信息失败");
                refreshTargetLabel();
                appendLog(err);
            } else {
                VcMsgFileHdr fh = new VcMsgFileHdr();
                fh.nTotalLen = size;
                String path = JNIOMapLib.SavePrepare2(fh, sfdHandle, ostHandle);
                appendLog(LangUtil.format("%s: [%s], %s: [%s]", LangUtil.translate(iType == 0 ? "正在发送文件" : "正在发送文件夹"), path, LangUtil.translate("大小"), JNIOCommon.hfmtbytes2(size, true)));
                UiHelper.setVisibilityIfChanged(controlLayout, View.GONE);
            }
        }
    }

    /**
     * Asks the receiver where to save an incoming item. onActivityResult reads the same keys back
     * under request 102. lpMsg and nLen are the native message pointer and length from the 107
     * callback, which doSendFile later answers with a 108.
     */
    public void openFileSelect(String name, VcMsgFileHdr fh, long lpMsg, int nLen, boolean isDir) {
        Bundle b = new Bundle();
        b.putBoolean("bDirPatten", true);
        b.putBoolean("bSelPath", true);
        b.putString("strRecName", name);
        b.putSerializable("VcMfs", fh);
        b.putLong("lpMsg", lpMsg);
        b.putInt("nMsgLen", nLen);
        b.putBoolean("bIsDir", isDir);
        UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 102, b);
    }

    /**
     * Posts its work to the main thread so native callbacks can log. The retryState check runs
     * when the posted block runs, not when appendLog is called.
     */
    public void appendLog(String message) {
        ThreadUtil.runOnMain(() -> {
            if (retryState < 0) return;
            String ts = MapUtils.formatDateTime(JNIOCommon.htime(), "yyyy-mm-dd  hh:mi:ss");
            LinkedHashMap<String, Object> row = new LinkedHashMap<>();
            row.put("time", ts);
            row.put("value", message);
            logList.add(row);
            int size = logList.size();
            // The new row is reported as inserted; the row before it, when one exists, is refreshed.
            adapter.notifyItemInserted(size - 1);
            if (size >= 2) {
                adapter.notifyItemRangeChanged(size - 2, 1);
            }
            // Scrolls to the newest row so the latest status stays visible.
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        });
    }

    /**
     * After an error the activity closes without asking. During a live session the user must
     * confirm first, because leaving ends the transfer.
     */
    public void confirmExit() {
        if (hasError) {
            oFun.setActiveFlag(AppSettings.transferFlag, false);
            finish();
            return;
        }
        DialogInterface.OnClickListener onYes = (d, which) -> {
            // Clears the main activity's reference before finishing; onDestroy clears it again.
            AppUtils.mainActivity.directSendRef = null;
            oFun.setActiveFlag(AppSettings.transferFlag, false);
            hasError = false;
            finish();
        };
        String warning = LangUtil.format("%s,%s", LangUtil.translate("正在点对点传输"), LangUtil.translate("确定要退出吗？"));
        oFun.showConfirm(this,
                LangUtil.translate("温馨提示"),
                warning,
                onYes);
    }

    /**
     * Resets both labels to the target name alone, which drops any progress line that
     * refreshProgress added to statusText.
     */
    public void refreshTargetLabel() {
        String label = LangUtil.format("%s%s:", LangUtil.translate("连接对象"), targetName);
        UiHelper.setTextIfChanged(connectLabel, label);
        UiHelper.setTextIfChanged(statusText, LangUtil.format("%s", targetName));
    }

    /**
     * Accepts a single path segment. For example "maps" passes, while "", ".", "..", "a/b" and
     * "a\b" fail, and doSendFile then refuses a folder with such a name.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Answers the peer's 107 header with command 108. It accepts only when discard is false and,
     * for folders, the name passes isPlainName; every other case sends the refusal.
     */
    public void doSendFile(boolean discard, boolean isDir, String name, VcMsgFileHdr fh, long lpMsg, int nLen) {
        if (!discard && (!isDir || isPlainName(name))) {
            if (isDir) {
                // For example, a currentDir of "/sdcard/recv" and a name of "maps" give
                // "/sdcard/recv/maps", which stays in currentDir for the rest of the session.
                currentDir = currentDir + LangUtil.format("/%s", name);
            }
            byte[] path = DataUtils.strToBytes(currentDir);
            if (isDir) {
                JNIOSysDep.CheckAndCreateDirPath(currentDir);
            }
            // The target directory must be handed to the native side before the accept reply, so
            // the incoming data lands there.
            JNIOMapLib.SavePrepare(fh, path, ostHandle);
            if (attachCheck) {
                JNIOMapLib.SetAttaCheckFlag(true, ostHandle);
            }
            JNIOMapLib.SendCmd(108, 1, lpMsg, nLen, ostHandle);
            // Hides the right button while receiving. A 105 completion shows it again as the
            // locate-file button.
            UiHelper.setVisibilityIfChanged(topBar.rightButton, View.GONE);
        } else {
            JNIOMapLib.SendCmd(108, -1, lpMsg, nLen, ostHandle);
            appendLog(LangUtil.translate("拒绝接收"));
            refreshTargetLabel();
        }
    }

    /**
     * Sets hasError so a later back press exits without a prompt. The dialog is skipped while the
     * activity is finishing, and pressing OK finishes it.
     */
    public void showFatalError(String msg) {
        if (!isFinishing()) {
            DialogInterface.OnClickListener onOk = (d, w) -> finish();
            hasError = true;
            oFun.showAlertThen(this, null, msg, onOk);
        }
    }

    /**
     * Runs every 500 ms from onTick. It reports connection state only when the auth flag changes,
     * but it rebuilds the status and progress text on every call.
     */
    public void refreshProgress() {
        VcOmSocketTwo ost = JNIOMapLib.GetOmSocketValue(ostHandle);
        int auth = ost.m_iAuthFlag;
        if (lastAuthFlag != auth) {
            // Two dots instead of one mark messages that arrive while the socket is in transfer
            // mode.
            String dots = ost.m_bTransferMode != 0 ? ".." : ".";
            // Auth flag 2 means connected. The initiating side now shows the send controls, and
            // the responding side waits for data.
            if (auth == 2) {
                if (isLocalStart) {
                    appendLog(LangUtil.style(LangUtil.translate("建立连接成功,请选择要传送的数据%1"), dots));
                    UiHelper.setVisibilityIfChanged(controlLayout, View.VISIBLE);
                } else {
                    appendLog(LangUtil.style(LangUtil.translate("建立连接成功,正在等待对方发送数据%1"), dots));
                }
            } else if (auth < 0) {
                String errMsg = "";
                int state = -1;
                if (auth == -1) {
                    errMsg = LangUtil.format("%s%s", LangUtil.translate("连接已断开"), dots);
                } else if (auth == -2) {
                    errMsg = LangUtil.format("%s%s", LangUtil.translate("连接异常断开"), dots);
                } else if (auth == -3 || auth == -4) {
                    if (retryOnFail) {
                        errMsg = LangUtil.format("%s%s", LangUtil.translate("连接失败, 尝试重新连接"), dots);
                        requestConnect();
                        // After requestConnect this is 0, unless requestConnect returned early
                        // because transfer mode was already on, in which case the old retryState
                        // is kept.
                        state = retryState;
                    } else {
                        errMsg = LangUtil.format("%s%s", LangUtil.translate("连接失败"), dots);
                    }
                }
                // logged before a failed connect mutes the log
                appendLog(errMsg);
                // For -3 and -4 the outcome is stored: -1 (no retry) mutes all later log lines,
                // and 0 keeps logging on.
                if (auth == -3 || auth == -4) retryState = state;
                hasError = true;
                refreshTargetLabel();
                UiHelper.setVisibilityIfChanged(controlLayout, View.GONE);
                // a failed connect (-3/-4) is retried or reported in the log only
                if (state == -1 && auth != -3 && auth != -4) {
                    showFatalError(errMsg);
                }
            }
            lastAuthFlag = auth;
        }
        UiHelper.setTextIfChanged(connectLabel, LangUtil.format("%s:", LangUtil.translate("连接对象")));
        String info = targetName;
        // Progress is shown only while the scale is above zero. Exactly 100.0 shows the checksum
        // step; otherwise a scale of 0.375, for example, is printed as "37.50%" together with the
        // speed from CalcSpeed.
        if (ost.m_dDealScale > 0.0) {
            if (ost.m_dDealScale == 100.0) {
                info = info + LangUtil.format("--%s", LangUtil.translate("正在计算文件校验码"));
            } else {
                long speed = JNIOMapLib.CalcSpeed(ostHandle);
                info = info + LangUtil.format("\n%s:%.2f%%, %s:%s/s",
                        LangUtil.translate(isLocalStart ? "正在发送" : "正在接收"),
                        ost.m_dDealScale * 100.0,
                        LangUtil.translate("速度"),
                        JNIOCommon.hfmtbytes2(speed, true));
            }
        }
        UiHelper.setTextIfChanged(statusText, info);
    }

    @Override
    public void onTick(Timer2 timer) {
        refreshProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent v) {
        super.onActivityResult(requestCode, resultCode, v);
        // When the shared helper returns a non-negative value, the result counts as handled here
        // and nothing else runs.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, v) >= 0) return;
        Bundle b = UiHelper.getResultExtras(resultCode, v);
        if (b == null) return;
        // Request 102 is the receiver's save-location answer to an incoming 107 header.
        if (requestCode == 102) {
            boolean reject = b.getBoolean("bReject");
            String path = b.getString("strPath");
            boolean isDir = b.getBoolean("bIsDir");
            String name = b.getString("strRecName");
            VcMsgFileHdr fh = (VcMsgFileHdr) b.getSerializable("VcMfs");
            long lpMsg = b.getLong("lpMsg");
            int nLen = b.getInt("nMsgLen");
            // A returned path replaces currentDir; a null path keeps the previous directory.
            if (path != null) {
                currentDir = path;
            }
            if (reject) {
                doSendFile(true, isDir, name, fh, lpMsg, nLen);
            } else {
                // Only files (type 0) and plain folders (type 1) are checked for an existing
                // target. Map, attachment and model folders are merged without this prompt.
                if (fh != null && (fh.iType == 0 || fh.iType == 1)) {
                    String fullPath = LangUtil.format("%s/%s", currentDir, name);
                    // A positive result means currentDir/name already exists. The listener passed
                    // before the confirm label accepts and overwrites, and the one passed before
                    // the cancel label refuses.
                    if (JNIOCommon.hIsFileExist(fullPath) > 0) {
                        DialogInterface.OnClickListener onYes = (d, w) -> doSendFile(true, isDir, name, fh, lpMsg, nLen);
                        DialogInterface.OnClickListener onNo = (d, w) -> doSendFile(false, isDir, name, fh, lpMsg, nLen);
                        String msg = LangUtil.style(LangUtil.translate("检测到在目录[%1]下已存在同名的%2[%3]，已存在的文件将会被替换，确定要继续吗？"),
                                currentDir, typeLabel, name);
                        oFun.showTwoButtonDialog(this, LangUtil.translate("提示"), msg, onNo, LangUtil.translate("确定"), onYes, LangUtil.translate("取消"));
                    } else {
                        doSendFile(false, isDir, name, fh, lpMsg, nLen);
                    }
                } else {
                    doSendFile(false, isDir, name, fh, lpMsg, nLen);
                }
            }
        } else if (requestCode == 101) {
            String path = b.getString("strPath");
            sendPath(DataUtils.strToBytes(path), 1);
        } else if (requestCode == 21101) {
            boolean fromLocation = b.getBoolean("bLocationFile");
            String path = b.getString("strPath");
            if (fromLocation) {
                oFun.setActiveFlag(AppSettings.transferFlag, false);
                // The activity finishes first, and KmlExportActivity is started from the main
                // activity so it outlives this screen.
                finish();
                Bundle kmlBundle = new Bundle();
                kmlBundle.putString("strFilePath", path);
                UiHelper.startActivityForDefaultResult(AppUtils.mainActivity, KmlExportActivity.class, kmlBundle);
            } else {
                sendPath(DataUtils.strToBytes(path), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            confirmExit();
            return;
        }
        if (v == topBar.rightButton) {
            // The right button acts only on the receiving side: it browses currentDir with the
            // last received file preselected, using request 21101 with bLocationFile.
            if (!isLocalStart && currentDir != null) {
                Bundle b = new Bundle();
                b.putStringArray("strPatten", null);
                b.putString("strDirPath", currentDir);
                if (currentFileName != null) {
                    b.putString("strFileName", currentFileName);
                }
                b.putBoolean("bLocationFile", true);
                UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, b);
                return;
            }
        } else if (v == mapButton) {
            // The two lists grow together, so the index a dialog choice returns selects the
            // matching entry in mapTypeList.
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<Integer> mapTypeList = new ArrayList<>();
            VcMapTypeSdbIndex[] indexList = JNIOMapLib.GetMapTypeSdbIndex();
            // the index list ends with an entry whose map type is negative
            for (int i = 0; ; ++i) {
                VcMapTypeSdbIndex idx = indexList[i];
                if (idx.iMapType < 0) break;
                int mapIdx = idx.iMapIdx;
                if (JNIOMapSrv.IsMapExist(idx.iMapType)) {
                    String layerName = JNIOCommon.GetSysmapLayerName(idx.iMapType);
                    // A map index of 7, for example, is labelled "007 - " followed by its layer
                    // name.
                    nameList.add(LangUtil.format("%03d - %s", mapIdx, layerName));
                    mapTypeList.add(idx.iMapType);
                }
            }
            // Custom maps follow the system maps and use idMap both in the label and as the map
            // type passed to GetDbPathByMapType.
            for (VcCustomMap cm : JNIOMapSrv.GetCustomMapCfgList(-1, false)) {
                nameList.add(LangUtil.format("%03d - %s", cm.idMap, DataUtils.bytesToStr(cm.strName)));
                mapTypeList.add(cm.idMap);
            }
            String[] names = nameList.toArray(new String[0]);
            if (names.length > 0) {
                DialogInterface.OnClickListener onSelect = (d, which) -> {
                    byte[] path = DataUtils.strToBytes(JNIOMapSrv.GetDbPathByMapType(mapTypeList.get(which)));
                    sendPath(path, 2);
                    d.dismiss();
                };
                oFun.showSingleChoice(this, names, LangUtil.translate("地图目录"), 0, onSelect);
            } else {
                oFun.showAlertMsg(this, LangUtil.translate("地图数据不存在无法发送！"));
            }
            return;
        } else if (v == attachButton) {
            String attachDir = LangUtil.format("%s/%s", JNIOMapSrv.GetCfgPath(), "attachment");
            // A negative result from hIsFileExist is treated as a missing folder.
            if (JNIOCommon.hIsFileExist(attachDir) < 0) {
                String msg = LangUtil.style(LangUtil.translate("附件文件夹[%1]不存在"), attachDir);
                oFun.showAlertMsg(this, msg);
                return;
            }
            // An effectively final copy so the confirm listener can capture it.
            String path = attachDir;
            DialogInterface.OnClickListener onYes = (d, w) -> sendPath(DataUtils.strToBytes(path), 3);
            String msg = LangUtil.style(LangUtil.translate("确定要发送附件文件夹[%1]吗？"), attachDir);
            oFun.showConfirm(this, null, msg, onYes);
            return;
        } else if (v == folderButton) {
            Bundle b = new Bundle();
            // bDirPatten makes the picker return a folder, and the result comes back under request
            // 101.
            b.putBoolean("bDirPatten", true);
            UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 101, b);
            return;
        } else if (v == fileButton) {
            Bundle b = new Bundle();
            // The file picker result comes back under 21101 without bLocationFile, so
            // onActivityResult sends it as type 0.
            b.putStringArray("strPatten", null);
            UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, b);
            return;
        } else if (v == modelButton) {
            // The model root from GetModelRootPath(1) is sent whole as type 4 after confirmation.
            String modelDir = JNIOMapSrv.GetModelRootPath(1);
            if (JNIOCommon.hIsFileExist(modelDir) < 0) {
                String msg = LangUtil.style(LangUtil.translate("附件文件夹[%1]不存在"), modelDir);
                oFun.showAlertMsg(this, msg);
            } else {
                String path = modelDir;
                DialogInterface.OnClickListener onYes = (d, w) -> sendPath(DataUtils.strToBytes(path), 4);
                String msg = LangUtil.style(LangUtil.translate("确定要发送模型文件夹[%1]吗？"), modelDir);
                oFun.showConfirm(this, null, msg, onYes);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras returns false only when the extras hold no request, no friend id and no
        // device id.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        // Locks the screen to portrait unless landscape is allowed, the platform is API level 26,
        // or free orientation is on.
        if (!oFun.allowsLandscape(this) && Build.VERSION.SDK_INT != 26 && !aldadorMapActivity.freeOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Marks a transfer as active; confirmExit and onDestroy clear the flag.
        oFun.setActiveFlag(AppSettings.transferFlag, true);
        setContentView(ResourceIds3.fndDirectSend);
        recyclerView = (RecyclerView) findViewById(ViewIds.recyclerLog);
        connectLabel = (TextView) findViewById(ViewIds.textConnectLabel);
        statusText = (TextView) findViewById(ViewIds.textStatus);
        topBar = new TopBarViews(this);
        mapButton = (ImageView) findViewById(ViewIds.imgSendMap);
        attachButton = (ImageView) findViewById(ViewIds.imgSendAttach);
        fileButton = (ImageView) findViewById(ViewIds.imgSendFile);
        folderButton = (ImageView) findViewById(ViewIds.imgSendFolder);
        modelButton = (ImageView) findViewById(ViewIds.imgSendModel);
        controlLayout = (LinearLayout) findViewById(ViewIds.layoutControl);
        sendMapBtn = (TextView) findViewById(ViewIds.textSendMap);
        sendAttachBtn = (TextView) findViewById(ViewIds.textSendAttach);
        sendFileBtn = (TextView) findViewById(ViewIds.textSendFile);
        sendFolderBtn = (TextView) findViewById(ViewIds.textSendFolder);
        sendModelBtn = (TextView) findViewById(ViewIds.textSendModel);
        setTexts();
        topBar.setClickListeners(this, false);
        mapButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);
        modelButton.setOnClickListener(this);
        logList = new ArrayList();
        adapter = new TimelineAdapter(this, logList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        // reuse the socket handle passed in as "idDev", else open a new one
        if (initDevId != 0L) {
            ostHandle = initDevId;
        } else {
            ostHandle = JNIOMapLib.NewOst();
        }
        sfdHandle = JNIOMapLib.NewSfd();
        // 604 and 607 are registered without a socket, while 107 and 108 are bound to ostHandle,
        // so this must come after the handle is chosen.
        OmCmdCallback.SetCmdCallbackExt(604, true, 0, this, false);
        OmCmdCallback.SetCmdCallbackExt(607, true, 0, this, false);
        OmCmdCallback.SetCmdCallbackOstExt(107, true, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(108, true, 0, this, false, ostHandle);
        appendLog(LangUtil.translate("正在等待对方应答..."));
        if (reqFnd.idFnd > 0) {
            FndList fl0 = JNIOmClient.GetFndDetail(reqFnd.idFnd, true);
            // The friend entry is released with UnLockFndList only when GetFndDetail returned one.
            if (fl0 != null) {
                targetName = LangUtil.format("[%d - %s]", fl0.idFnd, DataUtils.bytesToStr(fl0.strNick));
                JNIOmClient.UnLockFndList(true, false);
            }
        } else {
            // Without a friend id, the target is named after the destination device reported by
            // the socket.
            VcOmSocketTwo ost = JNIOMapLib.GetOmSocketValue(ostHandle);
            targetName = DataUtils.bytesToStr(ost.m_strDstDevName);
        }
        if (isLocalStart) {
            // Initiating side: it listens for 102, sends the first request to the friend with zero
            // flags, and keeps the controls hidden until refreshProgress sees auth flag 2.
            OmCmdCallback.SetCmdCallbackOstExt(102, true, 0, this, false, ostHandle);
            if (reqFnd.idFnd > 0) {
                JNIOMapLib.ReqToFnd(reqFnd.idFnd, 0, 0, 0, ostHandle);
            }
            UiHelper.setVisibilityIfChanged(controlLayout, View.GONE);
            UiHelper.setTextIfChanged(connectLabel, LangUtil.format("%s:", LangUtil.translate("连接对象")));
            UiHelper.setTextIfChanged(statusText, LangUtil.format("%s", targetName));
        } else {
            // Responding side: it listens for 105 and answers the incoming request with its flag
            // and ret[0]. A ret[0] of 2 ends the screen right after that answer.
            OmCmdCallback.SetCmdCallbackOstExt(105, true, 0, this, false, ostHandle);
            if (reqFnd.idFnd > 0) {
                JNIOMapLib.ReqToFnd(reqFnd.idFnd, reqFnd.iReqFlag, reqFnd.ret[0], reqFnd.bReqType, ostHandle);
                if (reqFnd.ret[0] == 2) {
                    finish();
                    return;
                }
            }
            UiHelper.setTextIfChanged(connectLabel, LangUtil.format("%s:", LangUtil.translate("连接对象")));
            UiHelper.setTextIfChanged(statusText, LangUtil.format("%s", targetName));
            UiHelper.setVisibilityIfChanged(controlLayout, View.GONE);
        }
        refreshTimer.setListener(this);
        // The first tick comes 500 ms after start, then one every 500 ms, each calling
        // refreshProgress.
        refreshTimer.start(500L, 500L);
        // Raises the active flag and posts message 707 to the main activity; onDestroy clears the
        // flag and posts 707 again.
        aldadorMapActivity.directSendActive = true;
        if (AppUtils.mainActivity != null) {
            AppUtils.mainActivity.postHandlerMessage(707);
        }
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { confirmExit(); }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the codes of both roles, so whichever of 102 or 105 onCreate registered is
        // removed.
        OmCmdCallback.SetCmdCallbackExt(604, false, 0, this, false);
        OmCmdCallback.SetCmdCallbackExt(607, false, 0, this, false);
        OmCmdCallback.SetCmdCallbackOstExt(107, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(108, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(101, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(105, false, 0, this, false, ostHandle);
        OmCmdCallback.SetCmdCallbackOstExt(102, false, 0, this, false, ostHandle);
        if (sfdHandle != 0L) {
            JNIOMapLib.FreeOst(ostHandle);
        }
        JNIOMapLib.FreeSfd(sfdHandle);
        // Reopens the map database that onResult closed before receiving a map folder.
        if (dbReopenNeeded) {
            JNIOMapSrv.DbMapReopen();
        }
        refreshTimer.stop();
        if (AppUtils.mainActivity != null) {
            AppUtils.mainActivity.directSendRef = null;
        }
        oFun.setActiveFlag(AppSettings.transferFlag, false);
        aldadorMapActivity.directSendActive = false;
        if (AppUtils.mainActivity != null) {
            AppUtils.mainActivity.postHandlerMessage(707);
        }
        super.onDestroy();
    }

    @Override
    public void onResult(NativeHandle h) {
        LangUtil.discard(h.group, h.kind, h.subKind, h.nativePtr, h.slotCount);
        int cmd = h.group;
        int resultCode = h.kind;
        int dataSize = h.slotCount;
        long dataPtr = h.nativePtr;
        if (cmd == 604) {
            VcReqDirectConnFnd req = JNIODeco.decodeReqDirectConnFnd(dataPtr, dataSize);
            // Once a request has been handled, repeated requests with iReqFlag 0 are ignored;
            // requests with any other flag still go through.
            if (reqReceived && req.iReqFlag == 0) return;
            reqReceived = true;
            // A negative result code ends the session: -1 means the peer's version lacks this
            // feature, and any other value is reported as an unknown error with its code.
            if (resultCode < 0) {
                if (resultCode == -1) {
                    showFatalError(LangUtil.translate("对方版本太低，不支持点对点传输"));
                } else {
                    String err = LangUtil.style(LangUtil.translate("未知错误[%1]"), resultCode);
                    showFatalError(err);
                }
            } else if (resultCode == 0) {
                String err;
                // A result code of 0 is a refusal; refuse flag 3 means the peer is busy receiving.
                if (req.iRefuseFlag == 3) {
                    err = LangUtil.translate("对方正在接收中，无法响应请求");
                } else {
                    err = LangUtil.translate("对方拒绝接收");
                }
                showFatalError(err);
            } else {
                // On acceptance, the initiating side adopts the whole reply, while the responding
                // side only copies the peer's address and port into its own address fields.
                if (isLocalStart) {
                    reqFnd = req;
                } else {
                    reqFnd.dwMyIP = req.dwFndIP;
                    reqFnd.wMyPort = req.wFndPort;
                }
                String msg;
                if (req.iReqFlag == 0) {
                    msg = LangUtil.translate("正在等待对方连接...");
                } else {
                    msg = LangUtil.translate("正在与对方建立连接...");
                }
                appendLog(msg);
                // Connection progress after StartConnect is reported through the auth flag polled
                // in refreshProgress.
                JNIOMapLib.StartConnect(reqFnd, !isLocalStart, ostHandle);
                if (isLocalStart) {
                    retryOnFail = true;
                }
            }
        }
        if (cmd == 607) {
            VcStartDirectConnFnd sdc = JNIODeco.decodeStartDirectConnFnd(dataPtr, dataSize);
            // A 607 with bEndDialog 1 is ignored. Otherwise it either starts the transfer,
            // resetting retryState so logging resumes, or, for the current friend only, records
            // the TTL test result.
            if (sdc.bEndDialog != 1) {
                if (sdc.bTransfer == 1) {
                    retryState = 0;
                    JNIOMapLib.StartTransfer(reqFnd, !isLocalStart, ostHandle);
                } else if (sdc.idFnd == reqFnd.idFnd) {
                    JNIOMapLib.SetTtlTestFlag(sdc.bTtlOK, ostHandle);
                }
            }
        }
        if (cmd == 107) {
            VcMsgFileHdr fh = JNIODeco.decodeMsgFileHdr(dataPtr, dataSize);
            // A header that fails to decode ends the session with an unknown error.
            if (fh == null) {
                showFatalError(LangUtil.translate("未知错误"));
                return;
            }
            String fileName = DataUtils.bytesToStr(JNIOCommon.Hstrsetreplace(fh.strFn));
            // Types 1 to 4 are folders and type 0 is a single file, which sets typeLabel and
            // currentFileName.
            boolean isDir = fh.iType == 1 || fh.iType == 2 || fh.iType == 3 || fh.iType == 4;
            typeLabel = LangUtil.translate(isDir ? "文件夹" : "文件");
            String msg = LangUtil.format("%s%s: [%s],%s: [%s]",
                    LangUtil.translate("正在接收"),
                    typeLabel,
                    fileName,
                    LangUtil.translate("大小"),
                    JNIOCommon.hfmtbytes2(fh.nTotalLen, true));
            currentFileName = isDir ? null : fileName;
            appendLog(msg);
            attachCheck = false;
            if (fh.iType == 0 || fh.iType == 1 || fh.iType == 2 || fh.iType == 3 || fh.iType == 4) {
                // Files and plain folders go straight to the save-location picker; map, attachment
                // and model folders first get the three-way dialog below.
                if (fh.iType != 2 && fh.iType != 3 && fh.iType != 4) {
                    openFileSelect(fileName, fh, dataPtr, dataSize, isDir);
                } else {
                    // map, attachment and model folders are merged into their default folder
                    defaultDirAllowed = false;
                    String targetDir;
                    String typeLabel2;
                    if (fh.iType == 2) {
                        targetDir = JNIOMapSrv.GetMapPath();
                        typeLabel2 = LangUtil.translate("地图");
                    } else if (fh.iType == 3) {
                        targetDir = JNIOMapSrv.GetCfgPath();
                        typeLabel2 = LangUtil.translate("附件");
                    } else {
                        targetDir = JNIOMapSrv.GetModelRootPath(2);
                        typeLabel2 = LangUtil.translate("模型");
                    }
                    // Accepts into the default directory for the type, with the folder name
                    // appended by doSendFile. A map closes the map database (onDestroy reopens
                    // it), and an attachment enables the attachment check.
                    DialogInterface.OnClickListener onDefault = (d, w) -> {
                        currentDir = targetDir;
                        saveAsChosen = false;
                        if (fh.iType == 2) {
                            dbReopenNeeded = true;
                            JNIOMapSrv.DbMapClose();
                        } else if (fh.iType == 3) {
                            attachCheck = true;
                        }
                        doSendFile(saveAsChosen, isDir, fileName, fh, dataPtr, dataSize);
                    };
                    // This listener is bound to the third (refuse) button: it passes discard true,
                    // so doSendFile sends a refusal and logs it.
                    DialogInterface.OnClickListener onSaveAs = (d, w) -> {
                        saveAsChosen = true;
                        doSendFile(true, isDir, null, null, dataPtr, dataSize);
                        refreshTargetLabel();
                    };
                    String warning = LangUtil.style(
                            LangUtil.translate("确定要接收%1文件夹[%2]吗？\n注意:将在目标目录执行合并覆盖操作, 即:添加新文件, 替换已存在的文件\n选择\"默认\"可保存(合并覆盖)到默认目录[%3]\n选择\"另存为\"可保存(合并覆盖)到自定义目录\n选择\"拒绝\"可拒绝接收"),
                            typeLabel2,
                            fileName,
                            targetDir);
                    oFun.showThreeButtonDialog(this,
                            LangUtil.translate("提示"),
                            warning,
                            onDefault,
                            LangUtil.translate("默认"),
                            (d, w) -> {
                                // The middle button opens the picker, and its 102 result skips the
                                // existing-target check for these types.
                                defaultDirAllowed = true;
                                saveAsChosen = false;
                                openFileSelect(fileName, fh, dataPtr, dataSize, isDir);
                            },
                            LangUtil.translate("另存为"),
                            onSaveAs,
                            LangUtil.translate("拒绝"));
                }
            }
        }
        if (cmd == 108) {
            // Command 108 is the peer's answer to our header. -1 and -2 bring the send controls
            // back, 1 sends the first chunk, and any other value is fatal.
            if (resultCode == -1) {
                refreshTargetLabel();
                appendLog(LangUtil.translate("对方拒绝接收"));
                UiHelper.setVisibilityIfChanged(controlLayout, View.VISIBLE);
            } else if (resultCode == -2) {
                refreshTargetLabel();
                appendLog(LangUtil.translate("对方读写异常"));
                UiHelper.setVisibilityIfChanged(controlLayout, View.VISIBLE);
            } else if (resultCode == 1) {
                sendNextChunk();
            } else {
                String err = LangUtil.style(LangUtil.translate("未知错误[%1]"), resultCode);
                appendLog(err);
                refreshTargetLabel();
                showFatalError(err);
            }
        }
        if (cmd == 102) {
            // On the initiating side, anything other than -1 or -2 on 102 sends the next chunk.
            if (resultCode == -1) {
                refreshTargetLabel();
                showFatalError(LangUtil.translate("对方拒绝接收"));
            } else if (resultCode == -2) {
                refreshTargetLabel();
                showFatalError(LangUtil.translate("对方读写异常"));
            } else {
                sendNextChunk();
            }
        }
        if (cmd == 105) {
            // On the receiving side, 1 marks a finished transfer, 0 is ignored, and other values
            // are logged as an unknown end state.
            if (resultCode == 1) {
                JNIOMapLib.SetEndSend(ostHandle);
                appendLog(LangUtil.translate("接收完成"));
                UiHelper.setTextIfChanged(connectLabel, LangUtil.format("%s:", LangUtil.translate("连接对象")));
                UiHelper.setTextIfChanged(statusText, LangUtil.format("%s", targetName));
                refreshTargetLabel();
                // The right button becomes the locate-file button that onClick opens on
                // currentDir.
                UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("定位文件"));
                UiHelper.setVisibilityIfChanged(topBar.rightButton, View.VISIBLE);
            } else if (resultCode != 0) {
                appendLog(LangUtil.translate("文件结束状态未知"));
                refreshTargetLabel();
            }
        }
    }

    public void sendNextChunk() {
        // SendNext returning 0 leaves things as they are until the next reply. A negative value is
        // fatal, and a positive value means the last chunk went out.
        int result = JNIOMapLib.SendNext(sfdHandle, ostHandle);
        if (result == 0) return;
        if (result < 0) {
            String err = LangUtil.style(LangUtil.translate("未知错误[%1]"), result);
            appendLog(err);
            refreshTargetLabel();
            showFatalError(err);
        } else {
            appendLog(LangUtil.translate("发送完成"));
            refreshTargetLabel();
            JNIOMapLib.SetEndSend(ostHandle);
            UiHelper.setVisibilityIfChanged(controlLayout, View.VISIBLE);
            // Sends command 105 with result 1, the code a receiving instance listens for and
            // treats as completion.
            JNIOMapLib.SendCmd(105, 1, 0L, 0, ostHandle);
        }
    }

    boolean readIntentExtras() {
        Bundle b = getIntent().getExtras();
        // Without extras the method returns true and leaves the static reqFnd as it was.
        if (b == null) return true;
        VcReqDirectConnFnd req = (VcReqDirectConnFnd) b.getSerializable("KEY_DIRECT_CONN_FND");
        fndId = b.getLong("lValud_idFnd", 0L);
        initDevId = b.getLong("idDev", 0L);
        isLocalStart = true;
        // A request in the extras makes this the responding side; otherwise a friend or device id
        // starts a new empty request as the initiating side.
        if (req != null) {
            reqFnd = req;
            isLocalStart = false;
        } else if (fndId != 0L || initDevId != 0L) {
            reqFnd = new VcReqDirectConnFnd();
        } else {
            return false;
        }
        // In every path with extras, idFnd comes from "lValud_idFnd", which is 0 when absent.
        reqFnd.idFnd = fndId;
        lastAuthFlag = -1;
        dbReopenNeeded = false;
        return true;
    }
}
