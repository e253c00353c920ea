/*
 * Edits one map animation object. loadScript pulls the object's command and track arrays from the
 * native map service into static fields, and refreshList turns each command into a selectable list
 * row. Row menus insert, edit, copy, cut, paste, delete, retime, toggle, sort or execute commands.
 * Each edit replaces cmdArray with the array a native call returns, resyncs cmdCount, sets
 * modified and rebuilds the rows. saveScript writes to either the company favorites tree or the
 * normal map file, and a 100 ms timer polls playback to mark running rows and switch the run and
 * stop buttons.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorLib.LangUtil.SF;
import static com.aldador.aldadorLib.LangUtil.TT;
import static com.aldador.aldadorLib.LangUtil.TTV;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance serves as the listener for button clicks, timer ticks, list taps and long presses,
 * root-layout long presses and adapter row actions, so each handler first checks which view or
 * timer called it.
 */
public class MapScriptSetActivity extends BaseActivity
        implements View.OnClickListener, Timer2.TimerListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnLongClickListener, AdapterCallback {

    ScrollView scrollView;
    ListView listView;
    RelativeLayout rootLayout;

    TextView titleView;
    Button editButton;
    Button backButton;
    Button saveButton;
    Button saveExitButton;
    Button deleteButton;
    Button runButton;
    Button stopButton;

    Button traceButton;

    TextView shareLabel;
    TextView saveLabel;
    TextView deleteLabel;
    TextView runLabel;
    TextView stopLabel;
    TextView traceLabel;

    TextView nameLabel;
    EditText nameEdit;

    EditText scriptEdit;

    TextView folderLabel;
    TextView groupView;

    ImageView keyboardIcon;

    // ===== Command panel views =====
    LinearLayout optionPanel;
    LinearLayout cmdPanel;
    Button cmdOpButton;
    Button selectButton;
    Button sortButton;

    // ===== Data =====
    ArrayList cmdItems = new ArrayList<>();
    /**
     * Created only in onCreate's command-list branch; refreshList and refreshRunStatus call
     * notifyDataSetChanged on it.
     */
    ItemListAdapter4 cmdAdapter = null;

    // Request codes
    public final int objEditCode = 99;
    public final int groupSelCode = 101;
    public final int insertCmdCode = 102;
    public final int editCmdCode = 103;
    public final int trackSetCode = 104;

    // Script data
    final int scriptObjType = 53;
    /**
     * Read from the intent extras. saveScript replaces it with the id the save returns, so later
     * saves, deletes and runs use the saved id.
     */
    int objId = 0;
    /**
     * Comes from the intent; when that gives 0, loadScript fills it from CheckGetObjGroupId, and
     * the group selector can change it.
     */
    int groupId = 0;
    String nameText = "";
    String scriptText = "";
    /**
     * When set, finishing after a save passes objId and groupId back to the caller through
     * finishWithIds.
     */
    boolean returnSaveId = false;
    /**
     * When set, deleting the object finishes with its ids instead of a plain finish.
     */
    boolean returnDelId = false;

    /**
     * Static, so the arrays outlive any single view refresh; onDestroy resets both to null.
     * cmdCount and trackCount mirror their lengths after every mutation that returns a non-null
     * array.
     */
    static VcMapScriptCmd[] cmdArray;
    static VcMapScriptTrack[] trackArray;

    /**
     * 1 when the previous status poll found a player for this object, else 0. A change from 1 to 0
     * forces one more pass that clears the running markers from the rows.
     */
    int lastPlayFlag = 0;
    /**
     * 0 means no player, 1 means playing once and 2 means looping, as derived in refreshRunStatus;
     * run and stop are re-enabled only when this value changes.
     */
    int playStatus = 0;

    /**
     * Set by every command edit and cleared at the end of onCreate. It decides whether leaving
     * asks for confirmation and whether executeCmds saves before running.
     */
    boolean modified = false;

    /**
     * refreshList builds each row with the literal code 11, and onItemAction and onItemClick test
     * for that same literal.
     */
    final int cmdItemCode = 11;

    int cmdCount = 0;
    int trackCount = 0;

    Timer2 timer = new Timer2();
    /**
     * The row position remembered when the command screen opens. The returned command is inserted
     * or replaced at this position in onActivityResult.
     */
    int editIndex = 0;

    /**
     * When modified, shows a three-button dialog. The first button saves and leaves through
     * doExit, the middle one has no listener and so stays on the screen, and the last finishes
     * with OK extras without saving.
     */
    private void exitWithConfirm() {
        // The running-script marker is cleared only when no task is running, so an active playback
        // keeps its owner id.
        if (!AppSettings.isTaskRunning)
            AppSettings.runningScriptObjId = 0;
        // Finishes directly when nothing changed. Otherwise it saves through saveAndExit with
        // backButton as the source, which selects the plain finish() path.
        VoidCallback doExit = () -> {
            if (!modified) {
                finish();
                return;
            }
            saveAndExit(backButton);
        };
        if (modified) {
            DialogInterface.OnClickListener okListener = (DialogInterface dialog, int whichButton) -> doExit.invoke();
            DialogInterface.OnClickListener cancelListener = (DialogInterface dialog, int whichButton) -> {
                UiHelper.finishWithOkExtras(this, null);
            };
            oFun.showThreeButtonDialog(this, TT("\u6e29\u99a8\u63d0\u793a"),
                    TT("\u5730\u56fe\u52a8\u753b\u7684\u6307\u4ee4\u5df2\u4fee\u6539\u4e14\u672a\u4fdd\u5b58, \u786e\u5b9a\u8981\u7ee7\u7eed\u9000\u51fa\u5417\uff1f"),
                    okListener, TT("\u4fdd\u5b58\u5e76\u9000\u51fa"), null, TT("\u4e0d\u9000\u51fa"),
                    cancelListener, TT("\u4e0d\u4fdd\u5b58\u9000\u51fa"));
        } else {
            doExit.invoke();
        }
    }

    /**
     * Saves first and returns without closing when saveScript fails, so the user can correct the
     * input. The native text and audio cleanup runs only after a successful save.
     */
    private void saveAndExit(View view) {
        if (!saveScript(false)) {
            return;
        }
        JNIOMapSrv.DelMapScriptNotUseTextAudio(cmdArray);
        // Runs when the saved tip is dismissed. saveExitButton finishes with OK extras and any
        // other source uses plain finish; returnSaveId adds finishWithIds before either of these.
        DialogInterface.OnClickListener listener = (DialogInterface arg0, int arg1) -> {
            if (returnSaveId) {
                UiHelper.finishWithIds(this, objId, groupId);
            }
            if (view == saveExitButton) {
                UiHelper.finishWithOkExtras(this, null);
            } else {
                finish();
            }
        };
        oFun.showSavedTip(this, null, listener, false);
        if (!AppSettings.isTaskRunning)
            AppSettings.runningScriptObjId = 0;
    }

    /**
     * Returns false when the intent has no extras or idObj is 0, and onCreate then finishes the
     * activity. Missing int keys read as 0, so a missing idObj also fails.
     */
    boolean initBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        objId = extras.getInt("idObj");
        returnSaveId = extras.getBoolean("bReturnSaveId");
        returnDelId = extras.getBoolean("bReturnDelId");
        groupId = extras.getInt("idGroup");

        if (objId == 0) {
            AppLog.logDetail(this, "InitBundleData idObj == 0");
            return false;
        }

        return true;
    }

    /**
     * Sets the fixed captions. It runs before loadScript, which overwrites the title and the save
     * label for temporary objects.
     */
    void bindTexts() {
        UiHelper.setTextIfChanged(titleView, TT("\u52a8\u753b\u8bbe\u7f6e"));
        UiHelper.setTextIfChanged(saveButton, TT("\u4fdd\u5b58"));
        UiHelper.setTextIfChanged(nameLabel, TT("\u540d\u79f0"));
        UiHelper.setTextIfChanged(folderLabel, TTV("\u5965\u7ef4\u5bf9\u8c61", "\u6587\u4ef6\u5939"));
        UiHelper.setTextIfChanged(saveLabel, TT("\u4fdd\u5b58"));
        UiHelper.setTextIfChanged(deleteLabel, TT("\u5220\u9664"));
        UiHelper.setTextIfChanged(runLabel, TT("\u8fd0\u884c"));
        UiHelper.setTextIfChanged(stopLabel, TT("\u505c\u6b62\u8fd0\u884c"));
        UiHelper.setTextIfChanged(traceLabel, TT("\u8f68\u9053\u6a21\u5f0f"));
        UiHelper.setTextIfChanged(shareLabel, TT("\u5206\u4eab"));

        nameEdit.setHint(TT("\u8bf7\u8f93\u5165"));
    }

    /**
     * Validation order: text conversion, at least one command, command count limit, then name
     * length. With bCheckOnly, the favorites path returns true after validation alone, and the
     * map-file path passes the flag on to the native checks and setter. The text of scriptEdit is
     * sent as folderNameBytes.
     */
    public boolean saveScript(boolean bCheckOnly) {
        String nameStr = UiHelper.getEditTextText(nameEdit);
        String curFolderName = UiHelper.getEditTextText(scriptEdit);
        var nameBytes = DataUtils.utf8Bytes(nameStr);
        var folderNameBytes = DataUtils.utf8Bytes(curFolderName);

        if (nameBytes == null || folderNameBytes == null) {
            oFun.showToast(this, TT("未知错误"));
            return false;
        }
        if (cmdArray == null || cmdCount <= 0) {
            oFun.showToast(this, TT("请至少添加一条动画指令"));
            return false;
        }

        var needVip = true;
        // VIP users have no limit on the number of commands
        if (JNIOMapSrv.IsVip()) {
            needVip = false;
        }
        // Without the IsVip check passing, 10 commands save but 11 stop here with a tip and false.
        if (needVip && cmdArray != null && cmdCount > 10) {
            oFun.showTipDialog(this, null, TT("需要VIP才能保存超过10条动画指令"));
            return false;
        }

        // The limit is measured in UTF-8 bytes, so a name whose byte length equals MAX_NAME_LEN is
        // already rejected. Each three-byte character counts as three.
        if (nameBytes.length >= JNIODef.MAX_NAME_LEN()) {
            MapFunctions.showNameTooLongTip(this, TT("名称"), JNIODef.MAX_NAME_LEN(), nameBytes.length);
            return false;
        }

        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true)) {
            // 保存到企业云收藏夹
            if (bCheckOnly) return true;
            int retv = JNICompFavo.SetObjMapScriptInfo(objId, groupId, nameBytes, folderNameBytes, cmdArray, cmdCount, trackArray, trackCount);
            if (retv == 0) {
                return true;
            } else {
                oFun.showErrorCode(this, retv);
                return false;
            }
        } else {
            int[] tmpIds = new int[1];
            // 保存到普通地图文件
            var saveId = oFun.getSaveObjId(this, objId, groupId);

            if (saveId == 0) {
                return false;
            }

            objId = saveId;

            // The resolved real group is used only for the writability and group checks; the
            // setter below still receives groupId.
            int idRealGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupId, saveId, bCheckOnly);
            if (!oFun.checkObjWritable(this, objId, idRealGroup, bCheckOnly, true, 0)) {
                return false;
            }

            if (!oFun.checkSaveGroup(this, idRealGroup)) {
                return false;
            }

            // A non-zero return means success and becomes the new objId. The config check-save on
            // the next line runs whether or not the setter succeeded.
            int retId = JNIOMapSrv.SetObjMapScriptInfo(objId, groupId, nameBytes, folderNameBytes,
                    bCheckOnly, tmpIds, true, cmdArray, cmdCount, trackArray, trackCount);
            JNIOMapSrv.CkDirectSaveCfg(true);
            if (retId != 0) {
                objId = retId;
            }

            return retId != 0;
        }
    }

    /**
     * Blocks deletion only when the native run status is positive and the running script id is
     * exactly this objId. A positive run status for another object does not block it.
     */
    boolean canDeleteScript() {
        boolean bPlaying = false;
        if (JNIOMapSrv.GetRunStatus() > 0
                && AppSettings.runningScriptObjId != 0 && AppSettings.runningScriptObjId == objId) {
            bPlaying = true;
        }
        if (bPlaying) {
            oFun.showMessageDialog(this, null,
                    TT("当前地图动画对象正在运行，请关闭后再删除"), null, TT("确定"));
        }
        return !bPlaying;
    }

    /**
     * Checks writability before asking. Inside the confirmation it checks deletability, removes
     * the tree item, saves config, invalidates every map tile, notifies tree listeners and closes
     * the screen.
     */
    void deleteScript() {
        if (!oFun.checkObjWritable(this, objId, 0, false, true, 0)) {
            return;
        }

        DialogInterface.OnClickListener listener = (DialogInterface arg0, int arg1) -> {
            if (!oFun.checkCanDeleteObj(this, objId)) {
                return;
            }
            JNIOMapSrv.DelObjItemInTree(objId, scriptObjType);
            JNIOMapSrv.CkDirectSaveCfg(true);
            if (null != AppUtils.mapView) {
                AppUtils.mapView.invalidateAllTiles();
            }

            oFun.onObjTreeChanged();
            if (returnDelId) {
                UiHelper.finishWithIds(this, objId, groupId);
            } else {
                finish();
            }
        };
        oFun.showConfirmDialog(this, null, LangUtil.formatIndexed(TT("确定要删除此%1吗？"),
                MapUtils.getSignObjTypeName(scriptObjType)), listener);
    }

    // ===== Shared multi-select helpers =====
    int[] getSelectedIndices(int style) {
        var selIndex = TreeNode.getSelectedItems(cmdItems);
        var alstIndex = new ArrayList<Integer>();
        boolean hasPos = false;
        for (var _it : selIndex) {
            var _n = (TreeNode) _it;
            if (_n.style == style) hasPos = true;
            alstIndex.add(_n.style);
        }
        if (!hasPos) alstIndex.add(style);
        var rs = oFun.toIntArray(alstIndex.toArray(new Integer[0]));
        if (hasPos) {
            Arrays.sort(rs);
        }
        return rs;
    }

    // ===== Script loading =====
    boolean loadScript() {
        String titleTextStr = SF("%s", TT("动画设置"));
        String saveTextStr = TT("保存");

        // Only temporary ids get a title suffix. Those outside the company favorites tree also get
        // a different save label.
        if (JNIODef.IS_TMP_OBJID(objId)) {
            if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                titleTextStr += SF("[%s]", TT("企业云收藏夹"));
            } else {
                titleTextStr += SF("[%s]", TT("临时"));
                saveTextStr = TT("添加到收藏夹");
            }
        }

        UiHelper.setTextIfChanged(titleView, titleTextStr);
        UiHelper.setTextIfChanged(saveLabel, saveTextStr);

        var tmpSelect = new VcObjItem();

        var itemSelect = JNIOMapSrv.GetObjItemFromTree1(objId, true, tmpSelect);
        if (itemSelect == null) {
            JNIOMapSrv.UnLockObj(true);
            return false;
        }

        var mapScript = JNIOMapSrv.GetObjItemObjScript(itemSelect.lpThis, scriptObjType);
        int idParentTree = itemSelect.idParent;

        // Computed before the null check on mapScript, but used only when the intent supplied no
        // group.
        int compFavoriteId = JNIOCommon.CheckGetObjGroupId(objId, idParentTree, tmpSelect.lpThis, false);

        if (mapScript == null) {
            JNIOMapSrv.UnLockObj(true);
            return false;
        }

        if (groupId == 0) {
            groupId = compFavoriteId;
        }

        nameText = DataUtils.bytesToString(mapScript.strName);

        // Structured commands take precedence. Script text is read only when there are no
        // commands, and that non-empty text later switches onCreate to the read-only script view.
        if (mapScript.pMsc != null && mapScript.nMsc > 0) {
            // Use structured commands
            cmdArray = JNIOmShare.NewMapScriptCmd(mapScript);
            if (cmdArray != null) {
                // cmdCount comes from nMsc, not from the returned array's length.
                cmdCount = mapScript.nMsc;
            }
        } else if (mapScript.pstrScript != null) {
            // Use JS script
            scriptText = DataUtils.bytesToString(mapScript.pstrScript);
        }

        // Tracks load independently of which command form was used.
        if (mapScript.pMst != null && mapScript.nMst > 0) {
            // Use structured tracks
            trackArray = JNIOmShare.NewMapScriptTrack(mapScript);
            if (trackArray != null) {
                trackCount = mapScript.nMst;
            }
        }

        JNIOMapSrv.UnLockObj(true);

        return true;
    }

    // ===== ItemListAdapter4 callback =====
    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View v, TreeNode item, Object ctx) {
        if (item.code == 11) {
            openCmdEditor(position);
        }
    }

    // ===== Ask to stop playback before modifying =====
    boolean confirmStopPlayback(boolean bStop, VoidCallback callback) {
        int[] pLoop = new int[1];
        boolean isPlaying = JNIOMapSrv.IsPlaying(AppSettings.currentMap, objId, pLoop);
        if (isPlaying && bStop) {
            DialogInterface.OnClickListener listener = (DialogInterface arg0, int arg1) -> {
                stopButton.performClick();
                callback.invoke();
            };
            oFun.showYesNoDialog(this, null,
                    TT("当前动画正在播放，是否要停止动画后再修改？"),
                    listener, TT("是"), null, TT("否"));
        }
        return isPlaying;
    }

    // ===== Adjust time dialog =====
    void showAdjustTimeDialog(int index) {
        InputDialogHelper.showFullInputDialog(
                this,
                (inputText, secondText) -> {
                    if (inputText.isEmpty()) {
                        oFun.showToast(this, TT("不能为空"));
                        return;
                    }
                    long lOffset = JNIOCommon.hatoll(inputText);
                    if (lOffset == 0) {
                        oFun.showToast(this, TT("无效时间"));
                        return;
                    }
                    int[] pIdx = getSelectedIndices(index);
                    cmdArray = JNIOMapSrv.AdjScriptTm(cmdArray, pIdx, lOffset);
                    if (cmdArray != null)
                        cmdCount = cmdArray.length;
                    modified = true;
                    refreshList();
                },
                null,
                TT("调整指令开始时间"),
                TT("毫秒数(负数表示将时间往前调整)"),
                "-1000 ms",
                null,
                null,
                null,
                4,
                0,
                null,
                "",
                null,
                0,
                0,
                true);
    }

    // ===== Cmd CopyCmd (reset tmp values, then tmp=1) =====
    void copyCmds(int index) {
        cmdArray = JNIOMapSrv.ResetMapScriptCmdTmpValue(cmdArray);
        if (cmdArray != null)
            cmdCount = cmdArray.length;
        for (int idx : getSelectedIndices(index)) {
            cmdArray[idx].bTmp = 1;
        }
        refreshList();
    }

    // ===== Cmd CutCmd (reset tmp values, then tmp=2) =====
    void cutCmds(int index) {
        cmdArray = JNIOMapSrv.ResetMapScriptCmdTmpValue(cmdArray);
        if (cmdArray != null)
            cmdCount = cmdArray.length;
        for (int idx : getSelectedIndices(index)) {
            cmdArray[idx].bTmp = 2;
        }
        refreshList();
    }

    // ===== Cmd PasteCmd =====
    void pasteCmds(int index) {
        boolean bClear = false;
        int nClear = 0;
        int nPaste = 0;
        for (int i = 0; i < cmdCount; i++) {
            int tmp = cmdArray[i].bTmp;
            if (tmp == 1)
                nClear++;
            if (tmp == 2)
                nPaste++;
        }
        if (nClear > 0 && nPaste > 0) {
            oFun.showToast(this, TT("未知错误"));
            return;
        }
        var node = TreeNode.findOnlyShown(cmdItems);
        if (null != node) {
            if (index != node.style) {
                oFun.showToast(this, TT("请选择单个条目"));
                return;
            }
            index = node.style;
        }
        if (nClear > 0)
            bClear = true;
        cmdArray = JNIOMapSrv.PasteMapScriptCmdByTmp(cmdArray, cmdCount, index, bClear);
        if (cmdArray != null)
            cmdCount = cmdArray.length;
        modified = true;
        refreshList();
    }

    // ===== Cmd ExecuteCmd =====
    void executeCmds(int index) {
        int[] pIdx = getSelectedIndices(index);
        int nIdx = pIdx.length;
        if (nIdx <= 0) {
            oFun.showToast(this, TT("请至少选择一个条目"));
            return;
        }
        if (modified && !saveScript(false))
            return;
        var alstCmd = new VcMapScriptCmd[nIdx];
        for (int _i = 0; _i < nIdx; _i++) {
            alstCmd[_i] = new VcMapScriptCmd();
        }
        int[] alstIndex = new int[nIdx];
        int j = 0, k = 0;
        int[] pIsSelected = {0};
        for (int i = 0; i < nIdx; i++) {
            VcMapScriptCmd lpCmd = cmdArray[pIdx[i]];
            int iCmdId = lpCmd.iCmdID;
            long lpCmdArgv = lpCmd.pCmdArgv;
            VcMapScriptCmd[] rt;
            // Animate commands are merged through AdjMapScriptCmdTime, which returns a replacement
            // alstCmd. A null result skips the command without recording its position.
            if (iCmdId == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                rt = JNIOMapSrv.AdjMapScriptCmdTime(alstCmd, lpCmdArgv, nIdx, pIsSelected, objId);
                if (rt == null)
                    continue;
                alstCmd = rt;
            } else {
                int[] pRIDCmd = new int[1];
                // Other commands get a native copy of their arguments into slot j. A zero pointer
                // or zero id aborts the whole execution, not just this command.
                long lpRet = JNIOMapSrv.NewMapScriptCmdArgv(iCmdId, lpCmdArgv, pRIDCmd);
                if (lpRet == 0)
                    return;
                else if (pRIDCmd[0] == 0)
                    return;
                alstCmd[j].iCmdID = pRIDCmd[0];
                alstCmd[j].pCmdArgv = lpRet;
                j++;
            }
            alstIndex[k] = i;
            k++;
        }
        // The assignment inside the argument records this object as the running script before the
        // run starts. The timer starts only on success.
        if (oFun.runMapScriptCmds(this, alstCmd, AppSettings.runningScriptObjId = objId, alstIndex)) {
            timer.start(100, 100);
        }
    }

    @Override
    public void onTick(Timer2 tm) {
        if (tm == timer) {
            refreshRunStatus();
        }
    }

    // ===== Cmd delete helpers =====
    void deleteCmds(int index) {
        int[] pIdx = getSelectedIndices(index);
        cmdArray = JNIOMapSrv.DelMapScriptCmdByIndex(cmdArray, cmdCount, pIdx, pIdx.length);
        if (cmdArray != null)
            cmdCount = cmdArray.length;
        modified = true;
        refreshList();
    }

    /**
     * Refuses more than one selected row. The command id and its native argument pointer go to the
     * editor, and editIndex records which row the result replaces.
     */
    void openCmdEditor(int index) {
        var selIndex = TreeNode.getSelectedItems(cmdItems);
        if (selIndex.size() > 1) {
            oFun.showToast(this, TT("请选择单个条目"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("iCmdId", cmdArray[index].iCmdID);
        bundle.putLong("lpCmdArgv", cmdArray[index].pCmdArgv);
        bundle.putInt("idObj", objId);
        editIndex = index;
        UiHelper.startActivityForResultWithExtras(this, MapScriptCmdActivity.class, editCmdCode, bundle);
    }

    /**
     * Derives the default start time for the new command. For index >= 0, only command index-1
     * counts, using its end time when that is known and its start time otherwise. Example:
     * inserting at 3 after a command with start 1000 and end 4000 gives 4000; an end of -1 gives
     * 1000. Index 0 matches no command and gives 0.
     */
    void openAddCmd(int index) {
        long lCmdEndMsec = 0;
        // A negative index takes the latest end or start over all commands; the -1 start lets any
        // time of 0 or more win.
        if (index < 0 && cmdCount != 0) {
            lCmdEndMsec = -1;
        }
        for (int k = 0; k < cmdCount; k++) {
            if (index >= 0 && index - 1 != k)
                continue;
            long[] pCmdStartMsec = {-1};
            long[] pCmdLastMsec = {-1};
            long[] pCmdEndMsec = {-1};
            VcMapScriptCmd lpCmd = cmdArray[k];
            JNIOMapSrv.GetMapScriptCmdTime(lpCmd.iCmdID, lpCmd.pCmdArgv, pCmdStartMsec, pCmdLastMsec, pCmdEndMsec);
            if (pCmdEndMsec[0] >= 0)
                pCmdStartMsec = pCmdEndMsec;
            long t = pCmdStartMsec[0];
            if (t >= 0)
                if (lCmdEndMsec < t)
                    lCmdEndMsec = t;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("idObj", objId);
        bundle.putBoolean("bAdd", true);
        bundle.putLong("lCmdStartMsec", lCmdEndMsec);
        // The template command is the first selected row, or the last command when nothing is
        // selected; an empty list sends no template.
        var selIndex = TreeNode.getSelectedItems(cmdItems);
        int idxShown = -1;
        if (!selIndex.isEmpty()) {
            idxShown = ((TreeNode) selIndex.get(0)).style;
        }
        int idxActual = -1;
        if (idxShown < 0 && cmdCount > 0) {
            idxShown = cmdCount - 1;
        }
        idxActual = idxShown;
        if (idxActual >= 0) {
            bundle.putInt("iCmdId", cmdArray[idxActual].iCmdID);
            bundle.putLong("lpCmdArgv", cmdArray[idxActual].pCmdArgv);
        }
        // The insertion position (not the template row) is kept for InsertMemItem in
        // onActivityResult.
        editIndex = index;
        UiHelper.startActivityForResultWithExtras(this, MapScriptCmdActivity.class, insertCmdCode, bundle);
    }

    /**
     * Flips each chosen command's status in place through the native call, so cmdArray is not
     * replaced.
     */
    void toggleCmdStatus(int index) {
        for (int idx : getSelectedIndices(index)) {
            VcMapScriptCmd lpCmd = MapScriptSetActivity.cmdArray[idx];
            JNIOMapSrv.SwitchScriptStatus(lpCmd.iCmdID, lpCmd.pCmdArgv);
        }
        modified = true;
        refreshList();
    }

    /**
     * Play state comes from IsPlaying, where a positive loop value means looping (2) and otherwise
     * once (1). Row markers are recomputed while a player exists and once more on the tick where
     * it disappears. Rows are looked up by k, so cmdItems must hold at least cmdCount rows; keep
     * refreshList after every cmdArray change.
     */
    void refreshRunStatus() {
        if (cmdArray == null)
            return;
        int iPlayStatus = 0;
        boolean bHavePlayer = false;
        int[] pLoop = new int[1];
        boolean isPlaying = JNIOMapSrv.IsPlaying(AppSettings.currentMap, objId, pLoop);
        if (isPlaying) {
            bHavePlayer = true;
            iPlayStatus = pLoop[0] > 0 ? 2 : 1;
        }
        int iHavePlayer = bHavePlayer ? 1 : 0;
        if (lastPlayFlag != iHavePlayer || (iHavePlayer != 0)) {
            lastPlayFlag = iHavePlayer;
            long[] pllRunUsec = {0};
            pllRunUsec[0] = JNIOMapSrvFunc.GetCurrentRunUsec(true, null);
            // The run time arrives in microseconds and is converted to milliseconds to match the
            // command times.
            long llRunMsec = pllRunUsec[0] / 1000;
            for (int k = 0; k < cmdCount; k++) {
                boolean bRun = false;
                if (bHavePlayer) {
                    long[] pCmdStartMsec = {-1};
                    long[] pCmdLastMsec = {-1};
                    long[] pCmdEndMsec = {-1};
                    var lpCmd = cmdArray[k];
                    // Times are fetched only for commands whose native status is 0. For any other
                    // status they stay -1, so that row is never marked running.
                    if (JNIOMapSrv.GetMapScriptCmdStatus(lpCmd.iCmdID, lpCmd.pCmdArgv) == 0) {
                        lpCmd = cmdArray[k];
                        JNIOMapSrv.GetMapScriptCmdTime(lpCmd.iCmdID, lpCmd.pCmdArgv,
                                pCmdStartMsec, pCmdLastMsec, pCmdEndMsec);
                    }
                    long t1 = pCmdStartMsec[0];
                    long t2 = pCmdEndMsec[0];
                    // A command is running when start <= now < end. Example: start 1000, end 3000
                    // and a run time of 2500000 µs (2500 ms) marks the row.
                    if (t1 >= 0 && t2 >= 0 && llRunMsec >= t1 && t2 > llRunMsec) {
                        bRun = true;
                    }
                }
                String strShow = "";
                String strShowPlay = TT("正在运行");
                if (bRun) {
                    strShow = strShowPlay;
                }
                TreeNode item = (TreeNode) cmdItems.get(k);
                String titleOld = item.title;
                // Appends the marker text once and strips it when the row stops running, notifying
                // the adapter only when the title changes.
                if (!strShow.isEmpty() && !titleOld.contains(strShow)) {
                    item.title = item.title + strShow;
                    cmdAdapter.notifyDataSetChanged();
                } else if (strShow.isEmpty() && titleOld.contains(TT("正在运行"))) {
                    item.title = titleOld.replace(TT("正在运行"), "");
                    cmdAdapter.notifyDataSetChanged();
                }
            }
        }
        if (playStatus != iPlayStatus) {
            playStatus = iPlayStatus;
            // Run is enabled while idle or looping, and stop while playing or looping.
            runButton.setEnabled(playStatus == 0 || playStatus == 2);
            runLabel.setEnabled(playStatus == 0 || playStatus == 2);
            stopButton.setEnabled(playStatus == 1 || playStatus == 2);
            stopLabel.setEnabled(playStatus == 1 || playStatus == 2);
        }
    }

    /**
     * Rebuilds every row from cmdArray, using its length rather than cmdCount. Each row shows a
     * 1-based ordinal, the start time, the duration and end time (left blank when negative), the
     * description with newlines removed, and an empty status line.
     */
    public void refreshList() {
        cmdItems.clear();

        if (cmdArray != null && cmdArray.length > 0) {
            for (int k = 0; k < cmdArray.length; k++) {
                long llStart, llLast, llEnd;
                long[] pllStart = {-1};
                long[] pllLast = {-1};
                long[] pllEnd = {-1};

                VcMapScriptCmd lpCmd = cmdArray[k];
                var desc = DataUtils.bytesToString(
                        JNIOMapSrv.GetMapScriptCmdDesc(
                                lpCmd.iCmdID, lpCmd.pCmdArgv)).replaceAll("\\n", "");

                lpCmd = cmdArray[k];
                JNIOMapSrv.GetMapScriptCmdTime(lpCmd.iCmdID, lpCmd.pCmdArgv, pllStart, pllLast, pllEnd);
                llStart = pllStart[0];
                llLast = pllLast[0];
                llEnd = pllEnd[0];

                var desStr = SF("%s: %d", TT("序号"), k + 1);
                desStr += SF("\n%s: %d ms", TT("起始时间"), llStart);
                desStr += llLast >= 0 ? SF("\n%s: %d ms", TT("持续时间"), llLast) : SF("\n%s:", TT("持续时间"));
                desStr += llEnd >= 0 ? SF("\n%s: %d ms", TT("终止时间"), llEnd) : SF("\n%s:", TT("终止时间"));
                desStr += SF("\n%s: %s", TT("指令"), desc);
                desStr += SF("\n%s: %s", TT("状态"), "");
                TreeNode item = new TreeNode(desStr, 11);
                item.pressed = true;
                item.holder = this;
                // TreeNode fields hold command data. style is the row index, rootKind the command
                // id, key the start time, startTime the duration, endTime the end time, elapsed
                // the argument pointer, viewType the bTmp mark, rowHeight the native status and
                // subtitle the description. Other methods read style, rootKind and subtitle.
                item.style = k;
                var curCmd = cmdArray[k];
                item.rootKind = curCmd.iCmdID;
                item.key = pllStart[0];
                item.startTime = pllLast[0];
                item.endTime = pllEnd[0];
                item.elapsed = curCmd.pCmdArgv;
                item.viewType = curCmd.bTmp;
                item.rowHeight = JNIOMapSrv.GetMapScriptCmdStatus(item.rootKind, item.elapsed);
                item.subtitle = desc;
                item.index = 4096;
                cmdItems.add(item);
            }
        }

        cmdAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The local handling runs only when UiHelper.handleActivityResult returns a negative value
        // and the result carries extras.
        if (0 > UiHelper.handleActivityResult(this, requestCode, resultCode, data)) {
            Bundle bundle = UiHelper.getResultExtras(resultCode, data);
            if (bundle == null)
                return;

            if (requestCode == groupSelCode) {
                // 从图层选择界面返回
                int idGroupSel = bundle.getInt("idGroupSel");
                // A returned group id of 0 leaves the current group unchanged.
                if (idGroupSel != 0) {
                    groupId = idGroupSel;
                    MapFunctions.showGroupName(groupView, groupId);
                }
            } else if (requestCode == insertCmdCode) {
                // 从指令添加界面返回
                int iCmdId = bundle.getInt("iDstCmd");
                long lpCmdArgv = bundle.getLong("lpDstCmd");

                // Inserts at editIndex, which openAddCmd set. A null result shows an error and
                // leaves cmdArray and modified unchanged.
                VcMapScriptCmd[] pRtCmd = JNIOmShare.InsertMemItem(
                        cmdArray, cmdCount, editIndex, iCmdId, lpCmdArgv, objId);
                if (pRtCmd == null) {
                    oFun.showToast(this, TT("未知错误"));
                    return;
                }

                cmdArray = pRtCmd;
                cmdCount = cmdArray.length;

                modified = true;

                refreshList();
            } else if (requestCode == editCmdCode) {
                // 从指令修改界面返回
                VoidCallback callback = () -> {
                    int iCmdId = bundle.getInt("iDstCmd");
                    long lpCmdArgv = bundle.getLong("lpDstCmd");
                    VcMapScriptCmd[] pRtCmd = JNIOmShare.EditMemItem(
                            cmdArray, cmdCount, editIndex, iCmdId, lpCmdArgv);
                    cmdArray = pRtCmd;
                    if (cmdArray != null)
                        cmdCount = pRtCmd.length;

                    modified = true;

                    refreshList();
                };
                // When nothing is playing, the edit applies at once. Otherwise it applies only if
                // the user agrees to stop playback, and declining discards the returned command.
                if (!confirmStopPlayback(true, callback)) {
                    callback.invoke();
                }
            } else if (requestCode == trackSetCode) {
                // 从轨迹设置界面返回
                if (cmdArray != null) {
                    // The track screen's changes are picked up only by resyncing the counts from
                    // the static arrays and marking the script modified.
                    cmdCount = cmdArray.length;
                }

                if (trackArray != null) {
                    trackCount = trackArray.length;
                }

                modified = true;

                refreshList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Edit is refused before any dispatch when the object cannot be edited.
        if (view == editButton && !oFun.checkCanEditObj(this, objId, true)) {
            return;
        }
        if (view == backButton) {
            exitWithConfirm();
            return;
        } else if (view == saveButton || view == saveExitButton) {
            saveAndExit(view);
            JNIOMapSrv.DbSaveCfg(true, true);
            JNIOMapSrv.DbMapCommit();
            oFun.onObjTreeChanged();
            return;
        } else if (view == editButton) {
            if (JNIODef.IS_TMP_OBJID(objId)) {
                // A temporary object must pass a check-only save before its detail screen opens.
                if (!saveScript(true)) return;
            }
            int idx = objId;
            boolean bFromCompFavo = JNIOMapSrv.IsObjItemFromCompFavoriteTree(idx, true);
            oFun.startObjDetail(this, idx, objEditCode, true, bFromCompFavo);
        } else if (view == deleteButton) {
            String[] itemTltleList = {TT("删除选定指令"), TT("删除地图动画对象")};
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                if (which == 0) {
                    if (TreeNode.getSelectedItems(cmdItems).isEmpty()) {
                        oFun.showToast(this, TT("请至少选择1个条目"));
                        return;
                    }
                    // Deletion acts on the first selected row's index; getSelectedIndices then
                    // sorts in the rest of the selection.
                    var callback = (VoidCallback) () -> deleteCmds(((TreeNode) TreeNode.getSelectedItems(cmdItems).get(0)).style);
                    if (confirmStopPlayback(true, callback)) {
                        return;
                    }
                    callback.invoke();
                } else {
                    if (!canDeleteScript()) {
                        return;
                    }
                    deleteScript();
                }
                dialog.dismiss();
            };
            oFun.showItemListDialog(this, itemTltleList, TT("删除"),
                    17,
                    -1,
                    listener,
                    null);
            return;
        } else if (view == runButton) {
            // An empty script text with no commands array is refused. Otherwise the script is
            // saved, then started, and the activity closes on success.
            scriptText = scriptEdit.getText().toString();

            if (scriptText.isEmpty() && cmdArray == null) {
                oFun.showTipDialog(this, null, TT("地图动画不能为空"));
                return;
            }

            if (saveScript(false)) {
                AppSettings.runningScriptObjId = objId;

                // Sets suppressUpdate on the main activity's playback panel before the map script
                // starts.
                AppUtils.mainActivity.playbackPanel.suppressUpdate = true;

                if (oFun.startMapScript(this, objId, scriptText, true)) {
                    timer.start(100, 100);
                    UiHelper.finishWithOkExtras(this, null);
                }
            }
        } else if (view == stopButton) {
            AppUtils.mainActivity.playbackPanel.stopPlayback();
            AppSettings.runningScriptObjId = 0;

            // The timer keeps ticking for 500 ms after stop, so refreshRunStatus can still clear
            // the markers and reset the buttons.
            Runnable runnable = () -> timer.stop();
            new Handler().postDelayed(runnable, 500);
        } else if (view == groupView) {
            Bundle bundle = new Bundle();
            bundle.putInt("idGroupSel", groupId);
            bundle.putInt("iCompFav", 2);

            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, groupSelCode, bundle);
        } else if (view == cmdOpButton) {
            var selIndex = TreeNode.getSelectedItems(cmdItems);
            if (!selIndex.isEmpty()) {
                showRowMenu(false, ((TreeNode) selIndex.get(0)).style);
            } else {
                // With no selection, the menu opens in its empty form, and insertion goes after
                // the last row.
                showRowMenu(true, cmdItems.size());
            }
        } else if (view == traceButton) {
            if ((cmdArray == null || cmdCount <= 0)) {
                oFun.showToast(this, TT("请至少添加一条动画指令"));
                return;
            }
            // Builds the static keyFrames list from the current rows. Each entry holds the row's
            // description and index, plus objId, and is visible only for the animate, audio and
            // video command kinds.
            var callback = (VoidCallback) () -> {
                if (cmdItems == null || cmdArray == null) {
                    MapScriptTrackSetActivity.keyFrames = null;
                    return;
                }
                var nSize = cmdItems.size();
                if (nSize <= 0) {
                    MapScriptTrackSetActivity.keyFrames = null;
                    return;
                }
                MapScriptTrackSetActivity.keyFrames = new ArrayList<>();
                for (int k = 0; k < nSize; k++) {
                    var labelBox = new LabelBox();
                    labelBox.text = ((TreeNode) cmdItems.get(k)).subtitle;
                    int rowCmdId = ((TreeNode) cmdItems.get(k)).rootKind;
                    labelBox.visible = rowCmdId == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE
                            || rowCmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO
                            || rowCmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO;
                    labelBox.iconIndex = ((TreeNode) cmdItems.get(k)).style;
                    labelBox.iconRes = objId;
                    MapScriptTrackSetActivity.keyFrames.add(labelBox);
                }
            };
            // When playback is running, the method returns here, so the track screen opens only on
            // a later tap even if the user stops playback.
            if (!confirmStopPlayback(true, callback)) {
                callback.invoke();
            } else {
                return;
            }
            UiHelper.startActivityForResultWithExtras(this, MapScriptTrackSetActivity.class, trackSetCode, null);
        } else if (view == keyboardIcon) {
            oFun.showSoftInput(this, nameEdit);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters. The bundle data must be valid before inflating, bindTexts runs before
     * loadScript so the temporary-object labels win, and modified is cleared last so the loading
     * steps do not count as edits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initBundleData()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.layoutMapScriptSet);

        // 绑定控件
        scrollView = findViewById(ViewIds.scrollViewMain);
        listView = findViewById(ViewIds.listViewCmd);
        rootLayout = findViewById(ViewIds.layoutCmdList);

        titleView = findViewById(ViewIds.textViewTitle);
        editButton = findViewById(ViewIds.btnEdit);
        backButton = findViewById(ViewIds.btnBack);
        saveButton = findViewById(ViewIds.btnSave);
        saveExitButton = findViewById(ViewIds.btnSaveExit);
        deleteButton = findViewById(ViewIds.btnDelete);
        runButton = findViewById(ViewIds.btnRun);
        stopButton = findViewById(ViewIds.btnStop);

        traceButton = findViewById(ViewIds.btnTrack);

        shareLabel = findViewById(ViewIds.textViewShare);
        saveLabel = findViewById(ViewIds.textViewSave);
        deleteLabel = findViewById(ViewIds.textViewDelete);
        runLabel = findViewById(ViewIds.textViewRun);
        stopLabel = findViewById(ViewIds.textViewStop);
        traceLabel = findViewById(ViewIds.textViewTrack);

        nameLabel = findViewById(ViewIds.textViewName);
        nameEdit = findViewById(ViewIds.editTextName);

        scriptEdit = findViewById(ViewIds.editTextScript);

        folderLabel = findViewById(ViewIds.textViewFolder);
        groupView = findViewById(ViewIds.textViewGroup);

        keyboardIcon = findViewById(ViewIds.imageViewKeyboard);

        bindTexts();

        if (!loadScript()) {
            finish();
            return;
        }

        MapFunctions.showGroupName(groupView, groupId);

        UiHelper.setTextIfChanged(nameEdit, nameText);

        oFun.setupEditText(scriptEdit);

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveExitButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        runButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        groupView.setOnClickListener(this);
        traceButton.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);

        optionPanel = findViewById(ViewIds.layoutOption);
        optionPanel.setVisibility(View.VISIBLE);
        cmdPanel = findViewById(ViewIds.layoutCmd);
        cmdOpButton = findViewById(ViewIds.btnCmdOp);
        selectButton = findViewById(ViewIds.btnSelect);
        sortButton = findViewById(ViewIds.btnSort);
        // The native time refresh runs before refreshList, so the first rows show the refreshed
        // times.
        cmdArray = JNIOMapSrvFunc.RefreshMapScriptCmdListTime(cmdArray, false, objId);

        // Non-empty script text switches to the read-only script view, with no list or command
        // panel; otherwise the command list, adapter and listeners are set up.
        if (scriptText != null && !scriptText.isEmpty()
                && !scriptText.isEmpty()) {
            oFun.showTipDialog(this, null,
                    TT("JS脚本动画的方式已废弃, 若要继续使用JS脚本动画请下载V9.7.1或者更早的版本"));
            UiHelper.setTextIfChanged(scriptEdit, scriptText);
            listView.setVisibility(View.GONE);
            cmdPanel.setVisibility(View.GONE);
        } else {
            UiHelper.setVisibilityIfChanged(scriptEdit, View.GONE);
            listView.setVisibility(View.VISIBLE);
            cmdAdapter = new ItemListAdapter4(this, cmdItems);
            listView.setAdapter(cmdAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            rootLayout.setOnLongClickListener(this);
            UiHelper.setTextIfChanged(cmdOpButton, TT("指令操作"));
            cmdOpButton.setOnClickListener(this);
            UiHelper.setVisibilityIfChanged(selectButton, View.GONE);
            UiHelper.setVisibilityIfChanged(sortButton, View.GONE);
            refreshList();
        }

        JNIOMapSrv.GetMapScriptNotUseTextAudio(cmdArray);

        timer.setListener(this);
        timer.start(100, 100);

        // playStatus starts at 0, and refreshRunStatus touches the buttons only on a status
        // change, so stop stays disabled until playback is seen.
        stopButton.setEnabled(false);

        // Keep the ScrollView from intercepting touches on the list until the finger is lifted
        listView.setOnTouchListener((v, event) -> {
            scrollView.requestDisallowInterceptTouchEvent(
                    event.getAction() != MotionEvent.ACTION_UP);
            return false;
        });

        modified = false;

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitWithConfirm();
            }
        });
    }

    /**
     * Stops polling before the static arrays are cleared, so no tick reads a null array.
     */
    @Override
    protected void onDestroy() {
        timer.stop();

        cmdArray = null;
        trackArray = null;

        super.onDestroy();
    }

    /**
     * A tap toggles the row's selection; the selection drives getSelectedIndices and the menus.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode item = (TreeNode) cmdItems.get(position);
            if (item == null)
                return;
            LangUtil.checkInt(item.code);
            switch (item.code) {
                case 11:
                    item.selected = !item.selected;
                    cmdAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A long press selects the row and opens its full menu. Returning true consumes the press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode item = (TreeNode) (cmdItems.get(position));
            if (item == null) {
                return false;
            }
            item.selected = true;
            cmdAdapter.notifyDataSetChanged();
            showRowMenu(false, position);
            return true;
        }
        return true;
    }

    /**
     * A long press on the list container offers only insertion after the last row.
     */
    @Override
    public boolean onLongClick(View v) {
        var oitems = new NamedCallbackList();
        oitems.addNamedCallback(TT("插入指令"), () -> {
            VoidCallback callback = () -> openAddCmd(cmdItems.size());
            if (confirmStopPlayback(true, callback)) {
                return;
            }
            callback.invoke();
        });
        InputDialogHelper.showSingleChoiceDialog(this, TT("指令操作"), oitems);
        return true;
    }

    /**
     * bEmpty limits the menu to insert, plus sort when there are at least two commands. Paste
     * appears only while copy or cut marks exist. Most actions first ask to stop playback; edit
     * opens directly, and its result is checked in onActivityResult.
     */
    void showRowMenu(boolean bEmpty, int position) {
        var lstItemName = new NamedCallbackList();
        lstItemName.addNamedCallback(TT("插入指令"), () -> {
            var callback = (VoidCallback) () -> openAddCmd(position);
            if (confirmStopPlayback(true, callback)) {
                return;
            }
            callback.invoke();
        });
        if (!bEmpty) {
            lstItemName.addNamedCallback(TT("编辑指令"), () -> openCmdEditor(position));
            lstItemName.addNamedCallback(TT("删除选定指令"), () -> {
                var callback = (VoidCallback) () -> deleteCmds(position);
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
            lstItemName.addNamedCallback(TT("复制"), () -> {
                var callback = (VoidCallback) () -> copyCmds(position);
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
            lstItemName.addNamedCallback(TT("剪切"), () -> {
                var callback = (VoidCallback) () -> cutCmds(position);
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
            int nClear = 0;
            int nPaste = 0;
            for (int i = 0; i < cmdCount; i++) {
                int tmp = cmdArray[i].bTmp;
                if (tmp == 1)
                    nClear++;
                if (tmp == 2)
                    nPaste++;
            }
            if (nClear != 0 || nPaste != 0) {
                lstItemName.addNamedCallback(TT("粘贴"), () -> {
                    var callback = (VoidCallback) () -> pasteCmds(position);
                    if (confirmStopPlayback(true, callback)) {
                        return;
                    }
                    callback.invoke();
                });
            }
            lstItemName.addNamedCallback(TT("执行选定指令"), () -> {
                var callback = (VoidCallback) () -> executeCmds(position);
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
            lstItemName.addNamedCallback(TT("调整时间"), () -> {
                var callback = (VoidCallback) () -> showAdjustTimeDialog(position);
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
            lstItemName.addNamedCallback(TT("切换执行/不执行状态"), () -> {
                var callback = (VoidCallback) () -> toggleCmdStatus(position);
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
        }
        if (null != cmdArray && cmdArray.length > 1) {
            lstItemName.addNamedCallback(TT("排序"), () -> {
                var callback = (VoidCallback) () -> {
                    cmdArray = JNIOMapSrv.SortMapScriptCmdByTime(cmdArray, cmdCount);
                    if (cmdArray != null)
                        cmdCount = cmdArray.length;
                    modified = true;
                    refreshList();
                    oFun.showToast(this, TT("操作完成"));
                };
                if (confirmStopPlayback(true, callback)) {
                    return;
                }
                callback.invoke();
            });
        }
        InputDialogHelper.showSingleChoiceDialog(this, TT("指令操作"), lstItemName);
    }

}
