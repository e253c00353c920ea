/*
 * Searches the map object tree under a chosen group or inside a shape, lists the hits as checkable
 * rows, and runs bulk actions on the checked hits: locate, edit, delete, move to a group, move on
 * the map, export, share, dedupe, clear attachment errors and merge. The list is rebuilt from two
 * sources: the option rows (objTypeRow, typeRow, limitRow, styleRow, iconRow plus per-option rows)
 * and objItems, the last search result, whose bCheck flags are the selection the actions read. Ids
 * for which JNIODef.IS_TMP_OBJID is true ("TMP ids" below) are validated and written through
 * JNICompFavo or with selection flag 1, the others through the main tree, and most actions refuse
 * a mix of both. Picker results come back through onActivityResult, keyed by row tags or the req*
 * codes. A multi-item edit is a three-step round trip: the edit button copies the first object's
 * buffer, afterMapObjEdit diffs it against the edited object, and afterBatchModify applies the
 * chosen changes to all of movingIds.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.PeriodicTimer;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StatusBarToolbar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the list, switch, text, item-action and timer listeners itself, so this one instance
 * receives every callback the screen registers; the plain int fields hold the search scope and the
 * pending batch-edit state.
 */
public class SrhMapSignActivity extends ImmersiveBaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher,
        SlipButton.OnSlipChangedListener, ItemActionListener, PeriodicTimer.TimerListener {
    /**
     * Attribute filters for SHAPE_ATTR and TRACK_ATTR searches, which runSearch wraps in
     * one-element arrays; created and initialised in onCreate and set to null when the back button
     * is pressed.
     */
    public static VcSrhShapeItemAttr sharedShapeAttr = null;
    public static VcSrhTrackItemAttr sharedTrackAttr = null;
    /**
     * Group searched under; read from the intent, set to 1 when neither a group nor a shape was
     * given, and replaced by the range picker's result.
     */
    int parentGroupId;
    /**
     * Stored by runSearch and passed back in by refreshSearch and refreshAfterEdit when they
     * replay the last search.
     */
    boolean keepSelection;
    int favType;
    /**
     * Nonzero restricts the search to this shape: runSearch selects it first, the range row is
     * hidden, and locate, edit and move-to-group take isCompany from the selection instead of the
     * intent.
     */
    int shapeId;
    /**
     * Initial selection handed to the move-to-group picker.
     */
    int groupSelId;
    /**
     * Value of the range row: the group path, or the shape name when a shape is searched.
     */
    String titleText;
    /**
     * Native copy of the first object's buffer made when several items are edited at once; 0 means
     * no batch edit is pending, and releaseMapObj frees it.
     */
    long mapObjHandle;
    /**
     * Ids the pending batch edit will be applied to; set together with mapObjHandle and cleared by
     * releaseMapObj.
     */
    int[] movingIds;
    /**
     * Object type of the pending batch edit, also passed when the copy is freed.
     */
    int objType;
    /**
     * Id opened in the editor; afterMapObjEdit only builds a diff when the returned id equals it.
     */
    int objId;
    /**
     * Parent of that object when editing began; afterMapObjEdit compares it with the parent
     * afterwards to set checkParent. releaseMapObj leaves it untouched.
     */
    int parentId;
    TextView titleView;
    Button backButton;
    Button searchButton;
    ListView listView;
    LinearLayout searchPanel;
    StatusBarToolbar toolbar;
    EditText searchEdit;
    Button closeSearchButton;
    LinearLayout bottomBar;
    Button invertButton;
    Button locateButton;
    Button editButton;
    Button deleteButton;
    Button moreButton;
    /**
     * Option and limit of the last search, replayed by refreshSearch; a nonzero resultLimit equal
     * to the hit count triggers the "only N shown" summary.
     */
    int srhOption;
    /**
     * Whether results belong to the TMP side; sent to export, share and the batch-modify screen,
     * and decides which lookup afterMapObjEdit and afterBatchModify use.
     */
    boolean isCompany;
    int resultLimit;
    /**
     * Request codes for screens started with startForResult; onActivityResult also receives the
     * row tags below as request codes, so these values stay distinct from them.
     */
    public final int reqBatchModify = 1002;
    public final int reqGroupSel = 1003;
    public final int reqShapeAttr = 1004;
    public final int reqTrackAttr = 1005;
    /**
     * Rows shown by the adapter; rebuildList clears and refills it, and onItemClick and
     * onActivityResult index into it by position.
     */
    ArrayList rows = new ArrayList<>();
    ItemListAdapter4 adapter = null;
    /**
     * VcSrhObjItem results of the last search in display order; their bCheck flags are the
     * selection used by every bulk action.
     */
    ArrayList objItems = new ArrayList<>();
    /**
     * Icon cache handed to getObjIcon for each result row.
     */
    LongSparseArray iconCache = new LongSparseArray();
    /**
     * Value returned by the shape attribute screen and passed back to it on the next open.
     */
    boolean setSecure = false;
    /**
     * Set after a move to a group; when true, leaving goes through finishWithResult so the caller
     * receives bObjMove.
     */
    boolean objMoved = false;
    /**
     * True after SAME_ITEM and ATTA_ERR searches; removeDuplicates requires it, and the More menu
     * adds the dedupe or clear-errors entry when it is set.
     */
    boolean hasDuplicates = false;
    /**
     * Match criteria for SAME_ITEM searches, bound to switch rows; onTypeChanged sets all three
     * back to true.
     */
    boolean matchName = true;
    boolean matchContent = true;
    boolean matchLatLng = false;
    /**
     * Sent as bNoCase (1 or 0) with every non-SAME_ITEM search.
     */
    boolean ignoreCase = true;
    /**
     * Text for text, icon id and attachment id searches; runSearch sends null as an empty string.
     */
    String searchText = null;
    /**
     * Raw range bounds typed by the user; runSearch parses them with atof for area and distance
     * and atoi for attachment counts.
     */
    String startValue = null;
    String endValue = null;
    boolean editingText = false;
    /**
     * Option rows created once in onCreate and re-added by each rebuildList, so their selected
     * values survive rebuilds.
     */
    TreeNode objTypeRow = null;
    TreeNode typeRow = null;
    TreeNode limitRow = null;
    TreeNode styleRow = null;
    TreeNode iconRow = null;
    /**
     * Result cap for the live search while typing; rebuildList checks for exactly this cap to
     * suggest Enter or the search button for the full search.
     */
    public final int lowLimit = 100;
    public final int highLimit = 100000;
    /**
     * Auto-hide state for the fast-scroll thumb: the scroll listener counts onScroll calls in
     * scrollCount and snapshots it into idleScrollCount when scrolling stops, and onTick compares
     * the two.
     */
    boolean fastScrollIdle = false;
    int scrollCount = 0;
    int idleScrollCount = 0;
    int scrollTicks = 0;
    /**
     * Calls onTick; started in onCreate and stopped in onDestroy.
     */
    PeriodicTimer fastScroller = new PeriodicTimer(this);
    /**
     * Codes stored in TreeNode.code; onItemClick and onSlipChanged branch on them, and
     * onActivityResult matches rangeRowTag, objTypeRowTag, typeRowTag, limitRowTag and styleTag as
     * request codes.
     */
    final int rangeRowTag = 11;
    final int objTypeRowTag = 21;
    final int typeRowTag = 22;
    final int limitRowTag = 23;
    final int sameNameTag = 31;
    final int sameContentTag = 32;
    final int sameLatLngTag = 33;
    final int ignoreCaseTag = 34;
    final int attrTag = 35;
    final int styleTag = 41;
    final int textTag = 42;
    final int iconTag = 43;
    final int startValueTag = 44;
    final int endValueTag = 45;
    final int itemTag = 51;

    /**
     * VIP-gated entry for clearing attachment errors: refuses an empty result, then asks for
     * confirmation worded for all results or only the checked ones. The checked count is captured
     * before the dialog and forwarded, so 0 means act on every result.
     */
    void clearAbnormalAttach() {
        if (!oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("清除异常")))) {
            return;
        }
        if (this.objItems.size() == 0) {
            oFun.showMessage(this, null, LangUtil.translate("没有任何条目"));
            return;
        }
        int checked = countChecked();
        SrhMapSignActivity activity = this;
        oFun.showConfirm(this, null,
                LangUtil.format("%s %s: %s", LangUtil.translate(checked == 0 ? "确定要清除搜索结果中所有标签的异常附件配置吗？" : "确定要清除搜索结果中选定的标签的异常附件配置吗？"),
                        LangUtil.translate("提示"),
                        LangUtil.translate("该操作仅会改动标签的附件设置，不会改动附件库的内容")),
                (dialog, which) -> activity.clearAttaErr(checked));
    }

    /**
     * Collects the target ids, all results when onlyChecked is 0 and otherwise only checked items;
     * e.g. 3 of 10 checked passes 3 and only those three are targeted. Each target is also filed
     * as TMP or other for the separate checks below.
     */
    void clearAttaErr(int onlyChecked) {
        ArrayList targets = new ArrayList<>();
        ArrayList tmpIds = new ArrayList<>();
        ArrayList cfgIds = new ArrayList<>();
        for (int i = 0, n = this.objItems.size(); i < n; i++) {
            VcSrhObjItem item = (VcSrhObjItem) this.objItems.get(i);
            if (onlyChecked == 0 || item.bCheck) {
                targets.add(Integer.valueOf(item.dwIdObj));
                if (JNIODef.IS_TMP_OBJID(item.dwIdObj)) {
                    tmpIds.add(Integer.valueOf(item.dwIdObj));
                } else {
                    cfgIds.add(Integer.valueOf(item.dwIdObj));
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // Both checks run before the lock is taken, so a failure on either side aborts without
        // changing anything.
        if (!tmpIds.isEmpty()) {
            int invalid = JNICompFavo.GetCannotOptFirstObjId(1, DataUtils.toIntArray(tmpIds));
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, false);
                return;
            }
        }
        if (!cfgIds.isEmpty()) {
            JNIOMapSrv.SelectObjItemInTree(DataUtils.toIntArray(cfgIds), true, 0);
            if (!oFun.checkSelectedObjs(this, false, 0, 1)) {
                return;
            }
        }
        // Selects all targets in one call and clears their attachment errors under the lock, then
        // clicks the search button so the list is searched again and shows the result.
        JNIOMapSrv.LockObj(true);
        JNIOMapSrv.SelectObjItemInTree(DataUtils.toIntArray(targets), false, -1);
        JNIOMapSrv.ClearSelectedObjItemAttaErrInTree(false, true, false, true);
        JNIOMapSrv.UnLockObj(true);
        this.searchButton.performClick();
    }

    /**
     * Checks VIP, that the current search can yield duplicates, and that there are results, then
     * confirms; like clearAbnormalAttach it forwards the checked count so 0 means all results.
     */
    public void removeDuplicates() {
        if (!oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("去重")))) {
            return;
        }
        if (!this.hasDuplicates) {
            oFun.showMessage(this, null, LangUtil.translate("没有重复对象"));
            return;
        }
        if (this.objItems.size() == 0) {
            oFun.showMessage(this, null, LangUtil.translate("没有任何条目"));
            return;
        }
        int checked = countChecked();
        SrhMapSignActivity activity = this;
        oFun.showConfirm(this, null,
                LangUtil.format("%s %s: %s", LangUtil.translate(checked == 0 ? "确定要删除搜索结果中所有条目的重复内容？" : "确定要删除搜索结果中选定的条目的重复内容？"),
                        LangUtil.translate("提示"),
                        LangUtil.translate("仅保留第一个重复条目")),
                (dialog, which) -> activity.doRemoveDuplicates(checked));
    }

    /**
     * Marks each result in iData: -1 excluded (unchecked while some are checked), 0 candidate, 1
     * duplicate to delete. Excluded items neither serve as the kept original nor get removed.
     */
    void doRemoveDuplicates(int onlyChecked) {
        ArrayList cfgIds = new ArrayList<>();
        ArrayList tmpIds = new ArrayList<>();
        int total = this.objItems.size();
        for (int i = 0; i < total; i++) {
            VcSrhObjItem item = (VcSrhObjItem) this.objItems.get(i);
            item.iData = (onlyChecked == 0 || item.bCheck) ? 0 : -1;
        }
        // mark every later item with the same serial number as a duplicate (iData = 1)
        for (int i = 0; i < total; i++) {
            VcSrhObjItem left = (VcSrhObjItem) this.objItems.get(i);
            // Example: serials 5, 7, 5, 5 with all candidates. At i=0 indices 2 and 3 become 1; at
            // i=1 nothing matches; i=2 and i=3 are skipped because they are already 1, so the
            // first 5 and the 7 remain.
            if (left.iData == 0) {
                for (int j = i + 1; j < total; j++) {
                    VcSrhObjItem right = (VcSrhObjItem) this.objItems.get(j);
                    // Duplicates are matched on dwSn alone, and each one is filed as TMP or other
                    // for the two deletion paths.
                    if (right.iData == 0 && right.dwSn == left.dwSn) {
                        right.iData = 1;
                        if (JNIODef.IS_TMP_OBJID(right.dwIdObj)) {
                            tmpIds.add(Integer.valueOf(right.dwIdObj));
                        } else {
                            cfgIds.add(Integer.valueOf(right.dwIdObj));
                        }
                    }
                }
            }
        }
        // No later item shared a serial with an earlier candidate, so nothing is deleted and the
        // list stays as it is.
        if (cfgIds.isEmpty() && tmpIds.isEmpty()) {
            oFun.showMessage(this, null, LangUtil.translate("没有重复对象"));
            return;
        }
        // ok carries the result of the non-TMP check; a TMP id that cannot be operated on returns
        // at once, before anything is deleted.
        boolean ok = true;
        if (!cfgIds.isEmpty()) {
            JNIOMapSrv.SelectObjItemInTree(DataUtils.toIntArray(cfgIds), true, 0);
            ok = oFun.checkSelectedObjs(this, false, 0, 1);
        }
        if (ok && !tmpIds.isEmpty()) {
            int[] tmpArray = DataUtils.toIntArray(tmpIds);
            int invalid = JNICompFavo.GetCannotOptFirstObjId(2, tmpArray);
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, true);
                return;
            }
            // The TMP ids pass through CheckDelObjItemInOfl before they are deleted under the lock
            // below.
            JNICompFavo.CheckDelObjItemInOfl(true, tmpArray, null);
        }
        if (ok) {
            // Both deletions share one lock: TMP ids are selected with flag 1 and deleted through
            // DelSelectedObjItemInCompFavoriteTree, the others with flag 0 through
            // DelSelectedObjItemInTree.
            JNIOMapSrv.LockObj(true);
            if (!tmpIds.isEmpty()) {
                JNIOMapSrv.SelectObjItemInTree(DataUtils.toIntArray(tmpIds), false, 1);
                JNIOMapSrv.DelSelectedObjItemInCompFavoriteTree(false);
            }
            if (!cfgIds.isEmpty()) {
                JNIOMapSrv.SelectObjItemInTree(DataUtils.toIntArray(cfgIds), false, 0);
                JNIOMapSrv.DelSelectedObjItemInTree(false, true, true, true, false);
            }
            JNIOMapSrv.UnLockObj(true);
        }
        if (!ok) {
            return;
        }
        ObjItemMgrActivity.refreshActivity();
        // Removes the deleted items from objItems locally instead of searching again; walking
        // backwards keeps the indices still to be visited valid while remove shifts the list.
        for (int i = total - 1; i >= 0; i--) {
            if (((VcSrhObjItem) this.objItems.get(i)).iData == 1) {
                this.objItems.remove(i);
            }
        }
        rebuildList(true);
    }

    @Override
    public void onTick(PeriodicTimer timer) {
        // Disables fast scroll only when the list is idle, the tick count is a multiple of 10, and
        // no onScroll call arrived since the idle snapshot. Example: idle at scrollCount 40; the
        // next tick divisible by 10 turns the thumb off if scrollCount is still 40.
        int tick = ++this.scrollTicks;
        if (this.fastScrollIdle
                && tick % 10 == 0
                && this.scrollCount == this.idleScrollCount
                && this.listView.isFastScrollEnabled()) {
            this.listView.setFastScrollEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only edits to searchEdit drive the live search.
        if (s != this.searchEdit.getText()) {
            return;
        }
        this.searchText = s.toString();
        // Without VIP the typed text is shown in the text row, but no search runs.
        if (!JNIOMapSrv.IsVip()) {
            TreeNode.syncValueAt(this.rows, textTag);
        } else if (this.searchText != null && !this.searchText.isEmpty()) {
            // With VIP and some text: a quick search capped at lowLimit that does not keep the
            // selection and rebuilds without option rows, so only the summary and result rows
            // appear under the open search panel.
            runSearch(this.typeRow.getCurrentIntValue(), lowLimit, false, false);
        } else {
            // Empty text clears the results and resets resultLimit to 0, so the summary does not
            // report a capped search.
            this.objItems.clear();
            this.resultLimit = 0;
            rebuildList(false);
        }
    }

    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object holder) {
        // Only the attribute-settings row opens a screen here; the current search type picks the
        // shape or the track attribute screen, and only the shape screen receives bSetSecure.
        if (node.code != attrTag) {
            return;
        }
        Bundle extras = new Bundle();
        int selected = this.typeRow.getCurrentIntValue();
        if (selected == SrhObjOpt.SHAPE_ATTR) {
            extras.putBoolean("bSetSecure", this.setSecure);
            UiHelper.startForResult(this, SrhShapeAttrActivity.class, reqShapeAttr, extras);
            return;
        }
        if (selected == SrhObjOpt.TRACK_ATTR) {
            UiHelper.startForResult(this, SrhTrackAttrActivity.class, reqTrackAttr, extras);
        }
    }

    /**
     * Moves the checked objects on the map through oFun.moveObjsOnMap. At least one item is
     * required, more than one needs VIP, and TMP and other ids may not be mixed.
     */
    public void moveOnMap() {
        ArrayList ids = new ArrayList<>();
        for (Object o : this.objItems) {
            if (((VcSrhObjItem) o).bCheck) {
                ids.add(Integer.valueOf(((VcSrhObjItem) o).dwIdObj));
            }
        }
        int[] ids_int = DataUtils.toIntArray(ids);
        int kIds = ids_int.length;
        if (kIds == 0) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
            return;
        }
        if (kIds > 1 && !oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("批量编辑")))) {
            return;
        }
        boolean hasTmp = false;
        boolean hasCfg = false;
        for (int id : ids_int) {
            if (JNIODef.IS_TMP_OBJID(id)) {
                hasTmp = true;
            } else {
                hasCfg = true;
            }
        }
        if (hasTmp && hasCfg) {
            oFun.showMessage(this, null, LangUtil.translate("不允许批量编辑本地与企业收藏夹"));
            return;
        }
        // The selection and checkSelectedObjs run under the lock; the two queries after it read
        // that same tree selection to find signed or read-only objects.
        JNIOMapSrv.LockObj(true);
        JNIOMapSrv.SelectObjItemInTree(ids_int, false, 0);
        boolean ok = oFun.checkSelectedObjs(this, false, 0, 1);
        JNIOMapSrv.UnLockObj(true);
        if (!ok) {
            return;
        }
        boolean selHasSig = JNIOMapSrv.IsTreeSelectedObjItemHasSig(true, false);
        boolean hasRo = JNIOMapSrv.FindReadOnlySelectedObjItem(2, false) != null;
        SrhMapSignActivity activity = this;
        boolean needTmpCheck = hasTmp;
        int[] finalIds = ids_int;
        // For TMP ids, GetCannotOptFirstObjId(0, ...) is checked again when the move actually
        // starts, that is, after any confirmation.
        DialogInterface.OnClickListener click = (dialog, which) -> {
            if (needTmpCheck) {
                int invalid = JNICompFavo.GetCannotOptFirstObjId(0, finalIds);
                if (invalid > 0) {
                    oFun.showCannotOptObj(activity, invalid, true);
                    return;
                }
            }
            oFun.moveObjsOnMap(activity, finalIds, needTmpCheck);
        };
        // Without signed or read-only objects the move runs immediately through the same listener
        // the dialog would use.
        if (!selHasSig && !hasRo) {
            click.onClick(null, 0);
            return;
        }
        // Builds the warning text. Read-only only: ro line + CRLF + question, because tail takes
        // nl. Signed only: sig line + CRLF + question, with nl still empty. Both: ro + CRLF + sig
        // + CRLF + question.
        String msg = "";
        String nl = "";
        if (hasRo) {
            msg = msg + LangUtil.translate("整体移动时锁定的对象将被忽略。");
            nl = "\r\n";
        }
        String tail = "\r\n";
        if (selHasSig) {
            msg = msg + nl + LangUtil.translate("整体移动时将会导致签名信息失效。");
        } else {
            tail = nl;
        }
        msg = msg + tail + LangUtil.translate("确定要继续吗？");
        oFun.showConfirmWithButton(this, null, msg, click, LangUtil.translate("确定"));
    }

    /**
     * Validates the checked items like moveOnMap, then opens MapGroupSelActivity under
     * reqGroupSel. Checked items of type 30 are sent as idGroupSkipList, and the ids travel as
     * idMoveObj, which afterGroupSelected reads back from the result.
     */
    public void moveToGroup() {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList groupIds = new ArrayList<>();
        for (Object o : this.objItems) {
            VcSrhObjItem item = (VcSrhObjItem) o;
            if (item.bCheck) {
                ids.add(Integer.valueOf(item.dwIdObj));
                if (item.iObjType == 30) {
                    groupIds.add(Integer.valueOf(item.dwIdObj));
                }
            }
        }
        int[] ids_int = DataUtils.toIntArray(ids);
        int kIds = ids_int.length;
        if (kIds == 0) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
            return;
        }
        if (kIds > 1 && !oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("批量编辑")))) {
            return;
        }
        boolean hasTmp = false;
        boolean hasCfg = false;
        for (int id : ids_int) {
            if (JNIODef.IS_TMP_OBJID(id)) {
                hasTmp = true;
            } else {
                hasCfg = true;
            }
        }
        if (hasTmp && hasCfg) {
            oFun.showMessage(this, null, LangUtil.translate("不允许批量编辑本地与企业收藏夹"));
            return;
        }
        // In a shape search isCompany is set from the selection, true when the ids are TMP, rather
        // than from the intent.
        if (this.shapeId != 0) {
            this.isCompany = hasTmp;
        }
        JNIOMapSrv.LockObj(true);
        JNIOMapSrv.SelectObjItemInTree(ids_int, false, 0);
        boolean ok = oFun.checkSelectedObjs(this, false, 0, 1);
        JNIOMapSrv.UnLockObj(true);
        if (!ok) {
            return;
        }
        // TMP ids are also checked with GetCannotOptFirstObjId(0, ...) before the picker opens.
        if (hasTmp) {
            int invalid = JNICompFavo.GetCannotOptFirstObjId(0, ids_int);
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, false);
                return;
            }
        }
        int[] skip_int = DataUtils.toIntArray(groupIds);
        Bundle extras = new Bundle();
        extras.putInt("idGroupSel", this.groupSelId);
        extras.putBoolean("bCanCreateGroup", false);
        extras.putIntArray("idGroupSkipList", skip_int);
        extras.putIntegerArrayList("idMoveObj", ids);
        extras.putInt("iCompFav", hasTmp ? 1 : 0);
        UiHelper.startForResult(this, MapGroupSelActivity.class, reqGroupSel, extras);
    }

    /**
     * Exports the checked results through MapObjExportActivity after rejecting an empty result, a
     * selection with no checked item, or a TMP id that fails GetCannotOptFirstObjId(2, ...);
     * isCompany and shapeId are sent with the id list.
     */
    public void exportObjects() {
        if (this.objItems.size() == 0) {
            oFun.showMessage(this, null, LangUtil.translate("没有任何条目"));
            return;
        }
        ArrayList all = new ArrayList<>();
        ArrayList local = new ArrayList<>();
        for (Object o : this.objItems) {
            if (((VcSrhObjItem) o).bCheck) {
                all.add(Integer.valueOf(((VcSrhObjItem) o).dwIdObj));
                if (JNIODef.IS_TMP_OBJID(((VcSrhObjItem) o).dwIdObj)) {
                    local.add(Integer.valueOf(((VcSrhObjItem) o).dwIdObj));
                }
            }
        }
        int[] allArray = DataUtils.toIntArray(all);
        if (allArray.length == 0) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
            return;
        }
        if (!local.isEmpty()) {
            int invalid = JNICompFavo.GetCannotOptFirstObjId(2, DataUtils.toIntArray(local));
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, false);
                return;
            }
        }
        Bundle extras = new Bundle();
        extras.putIntArray("idList", allArray);
        extras.putBoolean("bCompany", this.isCompany);
        extras.putInt("idObj", this.shapeId);
        UiHelper.startActivity(this, MapObjExportActivity.class, extras);
    }

    @Override
    public void onSlipChanged(View view, boolean isChecked) {
        // Switch rows update both the node and the matching flag. Only the content-match switch
        // rebuilds the rows, because the lat/lng switch row appears only while matchContent is
        // false.
        TreeNode node = TreeNode.fromSwitchView(view);
        if (node == null) {
            return;
        }
        int code = node.code;
        node.checked = isChecked;
        if (code == sameNameTag) {
            this.matchName = isChecked;
        } else if (code == sameContentTag) {
            this.matchContent = isChecked;
            rebuildList(true);
        } else if (code == sameLatLngTag) {
            this.matchLatLng = isChecked;
        } else if (code == ignoreCaseTag) {
            this.ignoreCase = isChecked;
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Runs a search and replaces objItems with the hits. The option, limit and keepSelection are
     * stored first so refreshSearch can replay them; limit 0 is limitRow's no-limit entry.
     */
    void runSearch(int srhOption, int limit, boolean keepSelection, boolean rebuild) {
        this.srhOption = srhOption;
        this.resultLimit = limit;
        this.keepSelection = keepSelection;
        int objType = this.objTypeRow.getCurrentIntValue();
        boolean inShape = this.shapeId != 0;
        // A shape search selects the shape first; if that fails, only a toast is shown and the
        // previous results stay.
        if (inShape && !JNIOMapSrv.SelObjMapShapeTreeItem(new int[]{this.shapeId})) {
            oFun.showToast(this, LangUtil.translate("未知错误"));
            return;
        }
        VcSrhObjItem[] found;
        // SAME_ITEM has its own native call that takes the three match flags instead of an option
        // struct.
        if (srhOption == SrhObjOpt.SAME_ITEM) {
            found = JNIOMapSrv.SrhObjItemSameInTree(this.parentGroupId, objType, this.matchName, this.matchContent, this.matchLatLng, limit, inShape);
        } else {
            String text = this.searchText != null ? this.searchText : "";
            // iSrhValue defaults to the style row's index, which is what SHOW_STYLE, TRACK_CLASS
            // and TRACK_CLASS_STYLE0 send; the branches below either override it or fill other
            // fields of opt.
            int iSrhValue = this.styleRow.valueIndex;
            VcSrhObjItemOpt opt = new VcSrhObjItemOpt();
            // Icon id and attachment id searches convert the text with batoi and hatoll into
            // numeric search values, though the text itself is still sent as strSrhTxt.
            if (srhOption == SrhObjOpt.ICON_ID) {
                iSrhValue = JNIOCommon.batoi(DataUtils.utf8Bytes(text));
            } else if (srhOption == SrhObjOpt.ATTA_ID) {
                opt.llSrhValue = JNIOCommon.hatoll(text);
            } else if (srhOption == SrhObjOpt.LINE_TYPE) {
                // LINE_TYPE sends the icon row's index.
                iSrhValue = this.iconRow.valueIndex;
            } else if (srhOption == SrhObjOpt.TRACK_STYLE) {
                // TRACK_STYLE sends the style row's int value, not its index.
                iSrhValue = this.styleRow.getCurrentIntValue();
            } else if (srhOption == SrhObjOpt.SHAPE_ATTR) {
                opt.pSrhShapeAttr = new VcSrhShapeItemAttr[1];
                opt.pSrhShapeAttr[0] = sharedShapeAttr;
            } else if (srhOption == SrhObjOpt.TRACK_ATTR) {
                opt.pSrhTrackAttr = new VcSrhTrackItemAttr[1];
                opt.pSrhTrackAttr[0] = sharedTrackAttr;
            } else if (srhOption == SrhObjOpt.AREA || srhOption == SrhObjOpt.TRACK_DISTANCE) {
                opt.dSrhValue = JNIOCommon.atof(this.startValue);
                opt.dSrhValue2 = JNIOCommon.atof(this.endValue);
            } else if (srhOption == SrhObjOpt.ATTA_COUNT) {
                iSrhValue = JNIOCommon.atoi(this.startValue);
                opt.iSrhValue2 = JNIOCommon.atoi(this.endValue);
            }
            opt.strSrhTxt = DataUtils.utf8Bytes(text);
            opt.iSrhOpt = srhOption;
            opt.iObjType = objType;
            opt.iSrhValue = iSrhValue;
            opt.bNoCase = this.ignoreCase ? 1 : 0;
            found = JNIOMapSrv.SrhObjItemInTree(this.parentGroupId, opt, limit, inShape);
        }
        // A null result from the native search is treated as no hits, so the list shows the empty
        // summary.
        if (found == null) {
            found = new VcSrhObjItem[0];
        }
        this.objItems.clear();
        Collections.addAll(this.objItems, found);
        // Recomputed per search, so the dedupe and clear-errors actions only apply to results of
        // SAME_ITEM or ATTA_ERR.
        this.hasDuplicates = srhOption == SrhObjOpt.SAME_ITEM || srhOption == SrhObjOpt.ATTA_ERR;
        rebuildList(rebuild);
    }

    /**
     * Closes the inline search panel, hides the keyboard, restores the toolbar and rebuilds with
     * the option rows; onCreate also calls it so the panel starts hidden.
     */
    void hideSearchPanel() {
        this.searchEdit.clearFocus();
        AppUtil.hideSoftInput(this, this.searchEdit);
        UiHelper.setVisibility(this.searchPanel, View.GONE);
        UiHelper.setVisibility(this.toolbar, View.VISIBLE);
        rebuildList(true);
        this.editingText = false;
    }

    /**
     * Opens the inline panel with the current searchText, the cursor at its end and the keyboard
     * shown.
     */
    void beginTextSearch(int optionCode) {
        UiHelper.setEditText(this.searchEdit, this.searchText);
        UiHelper.setVisibility(this.searchPanel, View.VISIBLE);
        UiHelper.setSelectionToEnd(this.searchEdit);
        this.searchEdit.requestFocus();
        AppUtil.showSoftInput(this, this.searchEdit);
    }

    /**
     * Replays the last search with its stored parameters and rebuilds with the option rows.
     */
    void refreshSearch() {
        runSearch(this.srhOption, this.resultLimit, this.keepSelection, true);
    }

    /**
     * Same replay as refreshSearch, followed by a refresh of ObjItemMgrActivity.
     */
    void refreshAfterEdit() {
        runSearch(this.srhOption, this.resultLimit, this.keepSelection, true);
        ObjItemMgrActivity.refreshActivity();
    }

    /**
     * Sets the icon row's thumbnail from its current object, cast to Bitmap.
     */
    void loadIconBitmap() {
        Object picture = this.iconRow.getCurrentObject();
        this.iconRow.thumbnail = DataUtils.castObject(picture, Bitmap.class);
    }

    /**
     * Rebuilds the type row's choices for the chosen object type: NAME first, SAME_ITEM last,
     * type-specific options between. Example: type 30 gives NAME, EMPTY_GROUP, LOCKED_GROUP,
     * NO_CLICK_GROUP, SAME_ITEM; type 11 gives only NAME and SAME_ITEM. The choice resets to the
     * first entry and onTypeChanged runs.
     */
    void buildSrhOptions() {
        int objType = this.objTypeRow.getCurrentIntValue();
        ArrayList names = new ArrayList<>();
        ArrayList values = new ArrayList<>();
        names.add(LangUtil.translate("按名称查找"));
        values.add(Integer.valueOf(SrhObjOpt.NAME));
        // 100 is the all-objects entry from onCreate's list, so it gets the comment option along
        // with types 7, 8 and 13.
        if (objType == 100 || objType == 7 || objType == 8 || objType == 13) {
            names.add(LangUtil.translate("按备注查找"));
            values.add(Integer.valueOf(SrhObjOpt.COMMENT));
            if (objType == 7) {
                names.add(LangUtil.translate("按显示风格查找"));
                values.add(Integer.valueOf(SrhObjOpt.SHOW_STYLE));
                names.add(LangUtil.translate("按图标ID查找"));
                values.add(Integer.valueOf(SrhObjOpt.ICON_ID));
                names.add(LangUtil.translate("按附件ID查找"));
                values.add(Integer.valueOf(SrhObjOpt.ATTA_ID));
                names.add(LangUtil.translate("按附件个数查找"));
                values.add(Integer.valueOf(SrhObjOpt.ATTA_COUNT));
                names.add(LangUtil.translate("附件异常排查"));
                values.add(Integer.valueOf(SrhObjOpt.ATTA_ERR));
            } else if (objType == 8) {
                names.add(LangUtil.translate("按线型查找"));
                values.add(Integer.valueOf(SrhObjOpt.LINE_TYPE));
                names.add(LangUtil.translate("按轨迹风格查找"));
                values.add(Integer.valueOf(SrhObjOpt.TRACK_STYLE));
                names.add(LangUtil.translate("按轨迹总距离查找"));
                values.add(Integer.valueOf(SrhObjOpt.TRACK_DISTANCE));
                names.add(LangUtil.translate("按属性查找"));
                values.add(Integer.valueOf(SrhObjOpt.TRACK_ATTR));
                // The track class option switches to its STYLE0 variant when the advanced track
                // attributes have bUseStyle0 set.
                int trackStyle = SrhObjOpt.TRACK_CLASS;
                VcMapTrackAdvAttr advanced = JNIOMapSrv.GetMapTrackAdvAttr(true);
                if (advanced != null && advanced.bUseStyle0 != 0) {
                    trackStyle = SrhObjOpt.TRACK_CLASS_STYLE0;
                }
                names.add(LangUtil.translate("按轨迹类别查找"));
                values.add(Integer.valueOf(trackStyle));
            } else if (objType == 13) {
                names.add(LangUtil.translate("按属性查找"));
                values.add(Integer.valueOf(SrhObjOpt.SHAPE_ATTR));
                names.add(LangUtil.translate("按面积查找"));
                values.add(Integer.valueOf(SrhObjOpt.AREA));
            }
        } else if (objType == 30) {
            names.add(LangUtil.translate("空的文件夹"));
            values.add(Integer.valueOf(SrhObjOpt.EMPTY_GROUP));
            names.add(LangUtil.translate("锁定的文件夹"));
            values.add(Integer.valueOf(SrhObjOpt.LOCKED_GROUP));
            names.add(LangUtil.translate("不响应点击事件的文件夹"));
            values.add(Integer.valueOf(SrhObjOpt.NO_CLICK_GROUP));
        }
        names.add(LangUtil.translate("重复排查"));
        values.add(Integer.valueOf(SrhObjOpt.SAME_ITEM));
        this.typeRow.names = names;
        this.typeRow.intValues = values;
        this.typeRow.valueIndex = 0;
        this.typeRow.syncValue();
        onTypeChanged();
    }

    /**
     * Resets per-type input when the search type changes: search text, the three match flags, and
     * the style and icon selections, then rebuilds the rows.
     */
    void onTypeChanged() {
        int selected = this.typeRow.getCurrentIntValue();
        this.searchText = null;
        this.matchName = true;
        this.matchContent = true;
        this.matchLatLng = true;
        // The STYLE0 track class takes its names from the advanced track attributes; if those
        // cannot be read, the style row keeps its previous names.
        if (selected == SrhObjOpt.TRACK_CLASS_STYLE0) {
            VcMapTrackAdvAttr advanced = JNIOMapSrv.GetMapTrackAdvAttr(true);
            this.styleRow.title = LangUtil.translate("轨迹类别");
            if (advanced != null) {
                this.styleRow.names = MapFunctions.getTrackClassNames(advanced.pTrackStyle0, advanced.nCntStyle0, 1, null, new int[1]);
            }
        }
        // Integer options other than icon id and attachment id take their value from styleRow, so
        // its title and choices are filled here per option.
        if (selected != SrhObjOpt.ICON_ID && selected != SrhObjOpt.ATTA_ID && JNIODef.IS_INT_SRH_OBJ_OPT(selected)) {
            if (selected == SrhObjOpt.SHOW_STYLE) {
                this.styleRow.title = LangUtil.translate("风格");
                this.styleRow.names = MapFunctions.getMarkShowStyleList();
            } else if (selected == SrhObjOpt.TRACK_STYLE) {
                this.styleRow.title = LangUtil.translate("轨迹风格");
                MapFunctions.fillTrackStyleList(this.styleRow, false, false, false);
            } else if (selected != SrhObjOpt.LINE_TYPE && selected == SrhObjOpt.TRACK_CLASS) {
                this.styleRow.title = LangUtil.translate("轨迹类别");
                this.styleRow.names = MapFunctions.getTrackClassList();
            }
        }
        // Selections go back to the first entry so an index from the previous option's list is
        // never sent with the new one.
        this.styleRow.valueIndex = 0;
        this.styleRow.syncValue();
        this.iconRow.valueIndex = 0;
        loadIconBitmap();
        rebuildList(true);
    }

    /**
     * Regenerates rows. With focus the option rows come first; every call then adds a summary row
     * and one checkable row per result. A row's index selects its kind; index 2 marks a switch
     * row, which onItemClick toggles.
     */
    public void rebuildList(boolean focus) {
        TreeNode node;
        this.rows.clear();
        if (focus) {
            node = new TreeNode(LangUtil.translate("搜索范围"), rangeRowTag) {
                @Override
                public void syncValue() {
                    this.value = SrhMapSignActivity.this.titleText;
                }
            };
            node.index = 32768;
            node.syncValue();
            // The range row stays in the list but is hidden for shape searches, whose scope is the
            // shape.
            node.visible = this.shapeId == 0;
            this.rows.add(node);
            this.rows.add(this.limitRow);
            this.rows.add(this.objTypeRow);
            this.rows.add(this.typeRow);
            int selected = this.typeRow.getCurrentIntValue();
            // hasDuplicates follows the current type while options are shown, so switching type
            // changes the More menu before any new search.
            this.hasDuplicates = selected == SrhObjOpt.SAME_ITEM || selected == SrhObjOpt.ATTA_ERR;
            String label;
            if (selected == SrhObjOpt.SAME_ITEM) {
                node = new TreeNode(LangUtil.translate("名称相同"), sameNameTag);
                node.index = 2;
                node.checked = this.matchName;
                node.slipListener = this;
                this.rows.add(node);
                node = new TreeNode(LangUtil.translate("内容相同"), sameContentTag);
                node.index = 2;
                node.checked = this.matchContent;
                node.slipListener = this;
                this.rows.add(node);
                // The lat/lng switch is offered only when content matching is off and the object
                // type is not 53.
                if (!this.matchContent && this.objTypeRow.getCurrentIntValue() != 53) {
                    node = new TreeNode(LangUtil.translate("经纬度相同"), sameLatLngTag);
                    node.index = 2;
                    node.checked = this.matchLatLng;
                    node.slipListener = this;
                    this.rows.add(node);
                }
            } else if (selected == SrhObjOpt.SHAPE_ATTR || selected == SrhObjOpt.TRACK_ATTR) {
                node = new TreeNode("", attrTag);
                node.index = 64;
                node.tip = LangUtil.translate("属性设置");
                node.holder = this;
                this.rows.add(node);
            } else if (selected == SrhObjOpt.AREA || selected == SrhObjOpt.TRACK_DISTANCE || selected == SrhObjOpt.ATTA_COUNT) {
                if (selected == SrhObjOpt.AREA) {
                    label = LangUtil.translate("起始面积，单位为平方米，小于或等于0表示不限制。");
                } else if (selected == SrhObjOpt.TRACK_DISTANCE) {
                    label = LangUtil.translate("起始距离，单位为米，小于或等于0表示不限制。");
                } else if (selected == SrhObjOpt.ATTA_COUNT) {
                    label = LangUtil.translate("附件最小数量，小于或等于0表示不限制但至少要有1个。");
                } else {
                    label = "";
                }
                // Rows with code -1 are plain labels; onItemClick has no branch for them.
                this.rows.add(new TreeNode(label, -1));
                String nextLabel = LangUtil.translate("起始面积");
                if (selected == SrhObjOpt.TRACK_DISTANCE) {
                    nextLabel = LangUtil.translate("起始距离");
                } else if (selected == SrhObjOpt.ATTA_COUNT) {
                    nextLabel = LangUtil.translate("附件最小数量");
                }
                node = new TreeNode(nextLabel, startValueTag) {
                    @Override
                    public void syncValue() {
                        this.value = SrhMapSignActivity.this.startValue;
                    }
                };
                node.index = 32768;
                node.syncValue();
                this.rows.add(node);
                if (selected == SrhObjOpt.AREA) {
                    label = LangUtil.translate("终止面积，单位为平方米，小于或等于0表示不限制。");
                } else if (selected == SrhObjOpt.TRACK_DISTANCE) {
                    label = LangUtil.translate("终止距离，单位为米，小于或等于0表示不限制。");
                } else if (selected == SrhObjOpt.ATTA_COUNT) {
                    label = LangUtil.translate("附件最大数量，小于或等于0表示不限制但至少要有1个。");
                }
                this.rows.add(new TreeNode(label, -1));
                String endTitle = LangUtil.translate("终止面积");
                if (selected == SrhObjOpt.TRACK_DISTANCE) {
                    endTitle = LangUtil.translate("终止距离");
                } else if (selected == SrhObjOpt.ATTA_COUNT) {
                    endTitle = LangUtil.translate("附件最大数量");
                }
                node = new TreeNode(endTitle, endValueTag) {
                    @Override
                    public void syncValue() {
                        this.value = SrhMapSignActivity.this.endValue;
                    }
                };
                node.index = 32768;
                node.syncValue();
                this.rows.add(node);
            } else {
                String title = JNIOMultiLang.GetSrhObjOptTxt(selected);
                if (selected == SrhObjOpt.TRACK_CLASS_STYLE0) {
                    this.rows.add(this.styleRow);
                } else if (selected == SrhObjOpt.LINE_TYPE) {
                    this.rows.add(this.iconRow);
                } else if (JNIODef.IS_TXT_SRH_OBJ_OPT(selected) || selected == SrhObjOpt.ICON_ID || selected == SrhObjOpt.ATTA_ID) {
                    node = new TreeNode(title, textTag) {
                        @Override
                        public void syncValue() {
                            this.value = SrhMapSignActivity.this.searchText;
                        }
                    };
                    node.index = 4194304;
                    node.syncValue();
                    this.rows.add(node);
                    if (JNIODef.IS_TXT_SRH_OBJ_OPT(selected)) {
                        node = new TreeNode(LangUtil.translate("忽略大小写"), ignoreCaseTag);
                        node.index = 2;
                        node.checked = this.ignoreCase;
                        node.slipListener = this;
                        this.rows.add(node);
                    }
                } else if (JNIODef.IS_INT_SRH_OBJ_OPT(selected)) {
                    this.rows.add(this.styleRow);
                }
            }
        }
        int count = this.objItems.size();
        String label = LangUtil.format("%d", count);
        if (count == 0) {
            label = LangUtil.translate("无");
        }
        String summary;
        // Example: limit 100 with 100 hits says only 100 are shown and suggests Enter or the
        // search button; limit 10000 with 10000 hits advises narrower conditions; 37 hits under
        // any limit shows 37, and 0 hits shows the "none" text.
        if (this.resultLimit > 0 && count == this.resultLimit) {
            summary = LangUtil.fillPlaceholders(LangUtil.translateWithLong("此次搜索仅显示%1条结果", this.resultLimit), this.resultLimit);
            if (this.resultLimit == lowLimit) {
                summary = summary + LangUtil.format("[%s]", LangUtil.translate("输入回车键或点击搜索按钮显示所有搜索结果"));
            } else {
                summary = summary + LangUtil.format("[%s]", LangUtil.fillPlaceholders(LangUtil.translateWithLong("搜索结果最多只能显示%1条，建议设置更精确的搜索条件，重新搜索。", this.resultLimit), Integer.valueOf(this.resultLimit)));
            }
        } else {
            summary = label;
        }
        summary = LangUtil.format("%s: %s", LangUtil.translate("搜索结果"), summary);
        // Non-VIP users see a needs-VIP note on the summary.
        if (!JNIOMapSrv.IsVip()) {
            summary = summary + LangUtil.format(" [%s]", LangUtil.translate("需要VIP"));
        }
        this.rows.add(new TreeNode(summary, -1));
        // Each result row keeps its item in userData and its position in sortOrder, and its
        // checked state starts from item.bCheck so the selection survives rebuilds.
        for (int index = 0; index < count; index++) {
            VcSrhObjItem item = (VcSrhObjItem) this.objItems.get(index);
            summary = LangUtil.translate("序号") + ": " + (index + 1) + "\n"
                    + LangUtil.translate("类型") + ": " + MapUtils.getSignObjTypeName(item.iObjType) + "\n"
                    + LangUtil.translate("名称") + ": " + DataUtils.bytesToString(item.strName) + "\n"
                    + LangUtil.translate("路径") + ": " + DataUtils.bytesToString(item.strPath);
            node = new TreeNode(summary, itemTag);
            node.index = 1052672;
            node.checked = item.bCheck;
            node.sortOrder = index;
            node.userData = item;
            node.icon = oFun.getObjIcon(this.iconCache, item.iObjType, 0, item.iSubType, -1);
            this.rows.add(node);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Builds the More menu as parallel label and action-code lists, so the chosen position maps to
     * an action whichever entries were included. Move, export and share are always present;
     * duplicate searches add clear-errors (ATTA_ERR) or dedupe after Move; map move appears only
     * when isCompany is false; tag merge appears for type 7, group merge for type 30 outside
     * company mode.
     */
    void showMoreMenu() {
        int selected = this.typeRow.getCurrentIntValue();
        boolean attaErrMode = selected == SrhObjOpt.ATTA_ERR;
        boolean isTagType = this.objTypeRow.getCurrentIntValue() == 7;
        boolean groupObj = this.objTypeRow.getCurrentIntValue() == 30;
        ArrayList labels = new ArrayList<>();
        ArrayList actions = new ArrayList<>();
        if (this.isCompany) {
            if (this.hasDuplicates) {
                actions.add(1);
                labels.add(LangUtil.translate("移动"));
                if (attaErrMode) {
                    actions.add(5);
                    labels.add(LangUtil.translate("清除异常"));
                } else {
                    actions.add(6);
                    labels.add(LangUtil.translate("去重"));
                }
                actions.add(2);
                labels.add(LangUtil.translate("导出"));
                actions.add(3);
                labels.add(LangUtil.translate("分享"));
            } else {
                actions.add(1);
                labels.add(LangUtil.translate("移动"));
                actions.add(2);
                labels.add(LangUtil.translate("导出"));
                actions.add(3);
                labels.add(LangUtil.translate("分享"));
            }
        } else {
            if (this.hasDuplicates) {
                actions.add(1);
                labels.add(LangUtil.translate("移动"));
                if (attaErrMode) {
                    actions.add(5);
                    labels.add(LangUtil.translate("清除异常"));
                } else {
                    actions.add(6);
                    labels.add(LangUtil.translate("去重"));
                }
                actions.add(2);
                labels.add(LangUtil.translate("导出"));
                actions.add(3);
                labels.add(LangUtil.translate("分享"));
                actions.add(4);
                labels.add(LangUtil.translate("在地图上移动对象"));
            } else {
                actions.add(1);
                labels.add(LangUtil.translate("移动"));
                actions.add(2);
                labels.add(LangUtil.translate("导出"));
                actions.add(3);
                labels.add(LangUtil.translate("分享"));
                actions.add(4);
                labels.add(LangUtil.translate("在地图上移动对象"));
            }
        }
        if (isTagType) {
            actions.add(7);
            labels.add(LangUtil.translate("标签附件合并"));
        }
        if (groupObj && !this.isCompany) {
            actions.add(8);
            labels.add(LangUtil.translate("文件夹合并"));
        }
        String[] labelsArray = (String[]) labels.toArray(new String[0]);
        Integer[] actionArray = (Integer[]) actions.toArray(new Integer[0]);
        SrhMapSignActivity activity = this;
        DialogUtils.showItemsDialog(this, LangUtil.translate("更多"), labelsArray, (dialog, which) -> {
            // Ignores a position outside the action list.
            if (which < 0 || which >= actionArray.length) {
                return;
            }
            switch (actionArray[which]) {
                case 1:
                    activity.moveToGroup();
                    break;
                case 2:
                    activity.exportObjects();
                    break;
                case 3:
                    activity.shareSelected();
                    break;
                case 4:
                    activity.moveOnMap();
                    break;
                case 5:
                    activity.clearAbnormalAttach();
                    break;
                case 6:
                    activity.removeDuplicates();
                    break;
                case 7:
                    activity.mergeTagAttachments();
                    break;
                case 8:
                    activity.mergeGroups();
                    break;
            }
        });
    }

    /**
     * Opens SignAttaMergeActivity for the checked items after the VIP and validity checks. A
     * checked item whose type is not 7 stops the method with a message when the loop reaches it.
     */
    void mergeTagAttachments() {
        if (!oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("标签附件合并")))) {
            return;
        }
        ArrayList selIds = new ArrayList<>();
        ArrayList tmpIds = new ArrayList<>();
        ArrayList cfgIds = new ArrayList<>();
        for (Object o : this.objItems) {
            VcSrhObjItem item = (VcSrhObjItem) o;
            if (!item.bCheck) {
                continue;
            }
            selIds.add(Integer.valueOf(item.dwIdObj));
            if (JNIODef.IS_TMP_OBJID(item.dwIdObj)) {
                tmpIds.add(Integer.valueOf(item.dwIdObj));
            } else {
                cfgIds.add(Integer.valueOf(item.dwIdObj));
            }
            if (item.iObjType != 7) {
                oFun.showMessage(this, null, LangUtil.translate("仅支持合并标签对象的附件，请不要选择其他类型的对象"));
                return;
            }
        }
        if (selIds.isEmpty()) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择一个条目"));
            return;
        }
        // TMP ids are checked with GetCannotOptFirstObjId(1, ...), the others through a tree
        // selection and checkSelectedObjs.
        if (!tmpIds.isEmpty()) {
            int invalid = JNICompFavo.GetCannotOptFirstObjId(1, DataUtils.toIntArray(tmpIds));
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, false);
                return;
            }
        }
        if (!cfgIds.isEmpty()) {
            JNIOMapSrv.SelectObjItemInTree(DataUtils.toIntArray(cfgIds), true, 0);
            if (!oFun.checkSelectedObjs(this, false, 0, 1)) {
                return;
            }
        }
        int[] ids = DataUtils.toIntArray(selIds);
        int count = ids.length;
        if (count == 0) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
            return;
        }
        Bundle extras = new Bundle();
        extras.putIntArray("idList", ids);
        UiHelper.startActivity(this, SignAttaMergeActivity.class, extras);
    }

    /**
     * Shares the checked items after the TMP check; the last argument is -1 for a shape search and
     * otherwise 1 or 0 from isCompany.
     */
    public void shareSelected() {
        ArrayList all = new ArrayList<>();
        ArrayList local = new ArrayList<>();
        for (Object o : this.objItems) {
            if (((VcSrhObjItem) o).bCheck) {
                all.add(Integer.valueOf(((VcSrhObjItem) o).dwIdObj));
                if (JNIODef.IS_TMP_OBJID(((VcSrhObjItem) o).dwIdObj)) {
                    local.add(Integer.valueOf(((VcSrhObjItem) o).dwIdObj));
                }
            }
        }
        int[] allArray = DataUtils.toIntArray(all);
        if (allArray.length == 0) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
            return;
        }
        if (!local.isEmpty()) {
            int invalid = JNICompFavo.GetCannotOptFirstObjId(2, DataUtils.toIntArray(local));
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, false);
                return;
            }
        }
        oFun.shareObjs(this, allArray, 0, true, this.shapeId != 0 ? -1 : (this.isCompany ? 1 : 0));
    }

    /**
     * Requires every checked item to be type 30, the selection to pass checkSelectedObjs, and each
     * group to pass checkGroupEditable, then opens GroupMergeActivity with the ids.
     */
    void mergeGroups() {
        if (!oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("标签附件合并")))) {
            return;
        }
        ArrayList all = new ArrayList<>();
        for (Object o : this.objItems) {
            VcSrhObjItem item = (VcSrhObjItem) o;
            if (!item.bCheck) {
                continue;
            }
            all.add(Integer.valueOf(item.dwIdObj));
            if (item.iObjType != 30) {
                oFun.showMessage(this, null, LangUtil.translate("仅支持合并文件夹对象，请不要选择其他类型的对象"));
                return;
            }
        }
        if (all.isEmpty()) {
            oFun.showMessage(this, null, LangUtil.translate("请至少选择一个条目"));
            return;
        }
        int[] ids = DataUtils.toIntArray(all);
        JNIOMapSrv.SelectObjItemInTree(ids, true, 0);
        boolean ok = oFun.checkSelectedObjs(this, false, 0, 1);
        if (ok) {
            for (int id : ids) {
                if (!oFun.checkGroupEditable(this, id)) {
                    return;
                }
            }
        }
        if (!ok) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putIntArray("idList", ids);
        UiHelper.startActivity(this, GroupMergeActivity.class, extras);
    }

    /**
     * Second step of a multi-item edit, run when the editor returns. If the returned id is not the
     * pending objId, or no batch edit is pending, the copy is released and the list refreshed.
     * Otherwise the pre-edit copy is diffed against the edited object and BatModifyCfgActivity
     * opens with the diff.
     */
    void afterMapObjEdit(int resultObjId, Bundle extras) {
        if (resultObjId == 0 || resultObjId != this.objId || this.mapObjHandle == 0 || this.objType == 0) {
            releaseMapObj();
            refreshAfterEdit();
        } else {
            VcObjItem item;
            // only an item fetched from the company favorites is owned here and freed below
            VcObjItem ownedItem;
            // A TMP-side item is fetched by local id, owned here and freed after the diff, and the
            // lock is taken explicitly.
            if (this.isCompany) {
                item = JNICompFavo.GetObjItemFromOflByLocalID(resultObjId);
                if (item == null) {
                    releaseMapObj();
                    refreshAfterEdit();
                    return;
                }
                JNIOMapSrv.LockObj(true);
                ownedItem = item;
            } else {
                item = JNIOMapSrv.GetObjItemFromTree(resultObjId, true);
                // The tree path relies on the lock left by GetObjItemFromTree(id, true) when it
                // returns an item, so both paths reach the shared UnLockObj below holding it; on
                // failure it unlocks only if an item came back.
                if (item == null || item.iType != this.objType) {
                    JNIOMapSrv.UnLockObj(item != null);
                    releaseMapObj();
                    refreshAfterEdit();
                    return;
                }
                ownedItem = null;
            }
            int oldParentId = item.idParent;
            boolean dstGroupIsComp = JNIOMapSrv.IsObjItemFromCompFavoriteTree(extras.getInt("idGroup"), false);
            // Example: parentId 12 with current parent 15 sets checkParent; a 0 on either side or
            // equal parents clears it, and company edits never check it.
            boolean checkParent = this.parentId != 0 && oldParentId != 0 && this.parentId != oldParentId;
            boolean targetCompany = this.isCompany;
            if (targetCompany) {
                checkParent = false;
            }
            int[] result = new int[1];
            JNIOMapSrv.SelectObjItemInTree(this.movingIds, false, targetCompany ? 1 : 0);
            // The diff compares the stored copy with the edited buffer; result[0] is forwarded as
            // iExtFlag.
            VcMapObjModifty diff = JNIOCommon.CompareMapObjBufModifyExt(this.objType, this.mapObjHandle, item.lpObjBuf, checkParent, this.isCompany, result);
            JNIOMapSrv.UnLockObj(true);
            if (ownedItem != null) {
                JNIOmShare.FreeObjItem(ownedItem.lpThis, 1);
            }
            Bundle params = new Bundle();
            params.putInt("iExtFlag", result[0]);
            params.putSerializable("oMapObjModify", diff);
            params.putIntArray("idList", this.movingIds);
            params.putInt("idParent", oldParentId);
            params.putBoolean("bCompany", this.isCompany);
            params.putBoolean("bDstGroupIsComp", dstGroupIsComp);
            UiHelper.startForResult(this, BatModifyCfgActivity.class, reqBatchModify, params);
        }
    }

    /**
     * Third step: applies the modification chosen on the batch screen to all movingIds, using a
     * fresh copy of the current object buffer as the template. That copy is freed afterwards and
     * the pending handle released. Missing extras, no modify object or no pending edit only
     * release and refresh.
     */
    void afterBatchModify(Bundle extras) {
        VcObjItem item;
        VcObjItem ownedItem;
        int objId;
        if (extras != null) {
            VcMapObjModifty modify =
                    DataUtils.castObject(
                            extras.getSerializable("oMapObjModify"),
                            VcMapObjModifty.class);
            objId = this.objId;
            if (modify != null && objId != 0 && this.mapObjHandle != 0 && this.objType != 0) {
                if (this.isCompany) {
                    item = JNICompFavo.GetObjItemFromOflByLocalID(objId);
                    if (item == null) {
                        releaseMapObj();
                        refreshAfterEdit();
                        return;
                    }
                    JNIOMapSrv.LockObj(true);
                    ownedItem = item;
                } else {
                    item = JNIOMapSrv.GetObjItemFromTree(objId, true);
                    if (item == null || item.iType != this.objType) {
                        JNIOMapSrv.UnLockObj(item != null);
                        releaseMapObj();
                        refreshAfterEdit();
                        return;
                    }
                    ownedItem = null;
                }
                long objCopy = JNIOmShare.CopyObject(item.lpObjBuf, item.iType);
                if (ownedItem != null) {
                    JNIOmShare.FreeObjItem(ownedItem.lpThis, 1);
                }
                // The tree path applies under the lock between two selections of movingIds; the
                // company path unlocks first and applies through JNICompFavo.
                if (!this.isCompany) {
                    JNIOMapSrv.SelectObjItemInTree(this.movingIds, false, 0);
                    JNIOMapSrv.ApplyTreeSelectedObjItemModify(this.objType, objCopy, modify, item.idParent, false);
                    JNIOMapSrv.SelectObjItemInTree(this.movingIds, false, 0);
                    JNIOMapSrv.UnLockObj(true);
                } else {
                    JNIOMapSrv.UnLockObj(true);
                    JNICompFavo.ApplyBatchObjItemModify(this.objType, objCopy, modify, this.movingIds);
                }
                JNIOmShare.FreeMapObjItem(objCopy, item.iType, 1);
                releaseMapObj();
                refreshAfterEdit();
                SrhMapSignActivity activity = this;
                // Besides the immediate refresh, a second search is posted 250 ms later through
                // onClick.
                new Handler().postDelayed(() -> activity.onClick(activity.searchButton), 250);
                return;
            }
        }
        releaseMapObj();
        refreshAfterEdit();
    }

    /**
     * Finishes a move to a group: reads the picked group and the ids sent by moveToGroup, rejects
     * mixed id kinds, resolves the real target with CheckGetRealSaveGroup, checks rights for TMP
     * moves and then takes one of two paths.
     */
    void afterGroupSelected(Bundle extras) {
        if (extras == null) {
            return;
        }
        int groupId = extras.getInt("idGroupSel");
        ArrayList<Integer> moveIds = extras.getIntegerArrayList("idMoveObj");
        if (groupId == 0 || moveIds == null) {
            return;
        }
        boolean hasTmp = false;
        boolean hasCfg = false;
        for (int id : moveIds) {
            if (JNIODef.IS_TMP_OBJID(id)) {
                hasTmp = true;
            } else {
                hasCfg = true;
            }
        }
        if (hasTmp && hasCfg) {
            oFun.showMessage(this, null, LangUtil.translate("不允许批量编辑本地与企业收藏夹"));
            return;
        }
        int targetGroupId = JNIOMapSrv.CheckGetRealSaveGroup(groupId, 0, false);
        int[] ids = DataUtils.toIntArray(moveIds);
        if (hasTmp && (!oFun.checkCompFavRight(this, 0, targetGroupId, false, true, 0) || !oFun.checkGroupEditable(this, targetGroupId))) {
            return;
        }
        // When a TMP target is picked and no non-TMP ids are moving, a dry run of
        // CheckMoveObjItemInOfl returns the movable count (negative is an error code) and the
        // total in count[0]. Example: 5 selected with 3 movable reports that 2 cannot be moved or
        // copied; after confirmation it runs for real and searches again.
        if (!hasCfg && JNIODef.IS_TMP_OBJID(groupId)) {
            if (hasTmp) {
                int[] count = new int[1];
                int moveCount = JNICompFavo.CheckMoveObjItemInOfl(false, ids, count, targetGroupId, false);
                if (moveCount < 0) {
                    oFun.showMessage(this, null, JNICompFavo.GetErrByErrCode(moveCount));
                    return;
                }
                String msg;
                if (count[0] == moveCount) {
                    msg = LangUtil.fillPlaceholders(LangUtil.translateWithLong("确定要将选定的%1个对象粘贴到指定位置吗？", moveCount), Integer.valueOf(moveCount));
                } else {
                    msg = LangUtil.fillPlaceholders("%1,%2,%3",
                            LangUtil.fillPlaceholders(LangUtil.translateWithLong("您所选定的%1个对象(含子对象)中", count[0]), Integer.valueOf(count[0])),
                            LangUtil.fillPlaceholders(LangUtil.translateWithLong("有%1个对象无法移动或复制", count[0] - moveCount), Integer.valueOf(count[0] - moveCount)),
                            LangUtil.translate("确定要继续吗？"));
                }
                SrhMapSignActivity activity = this;
                oFun.showConfirm(this, null, msg, (dialog, which) -> {
                    int result = JNICompFavo.CheckMoveObjItemInOfl(true, ids, null, targetGroupId, false);
                    if (result > 0) {
                        SystemClock.sleep(100);
                        activity.searchButton.performClick();
                        oFun.showMessage(activity, null, LangUtil.translate("操作成功"));
                    }
                });
                return;
            }
            return;
        }
        if (hasTmp) {
            int invalid = JNICompFavo.GetCannotOptFirstObjId(2, ids);
            if (invalid > 0) {
                oFun.showCannotOptObj(this, invalid, true);
                return;
            }
        }
        // Otherwise the tree move-or-copy runs on the selected ids; for TMP sources a success is
        // reported as a copy, and objMoved is set afterwards so leaving returns bObjMove.
        JNIOMapSrv.SelectObjItemInTree(ids, true, 0);
        boolean ok = JNIOMapSrv.MoveOrCopySelectedObjItemInTree(targetGroupId, 0, false);
        String msg = LangUtil.translate(ok ? "操作成功" : "操作失败");
        if (ok) {
            this.searchButton.performClick();
            if (hasTmp) {
                msg = LangUtil.translate("复制成功");
            }
        }
        oFun.showMessage(this, null, msg);
        this.objMoved = true;
    }

    @Override
    public void onClick(View v) {
        // Back clears the shared attributes and leaves, with a result when objects were moved;
        // close hides the panel; the actions after the VIP check need VIP.
        if (v == this.backButton) {
            sharedShapeAttr = null;
            sharedTrackAttr = null;
            if (!this.objMoved) {
                finish();
                return;
            }
            finishWithResult();
        } else if (v == this.closeSearchButton) {
            hideSearchPanel();
        }
        if (!oFun.checkVip(this, LangUtil.translate("只有VIP用户才支持该操作"))) {
            return;
        }
        if (v == this.searchButton) {
            runSearch(this.typeRow.getCurrentIntValue(), this.limitRow.getCurrentIntValue(), true, true);
        } else if (v == this.invertButton) {
            // Invert flips every result row and its item; option rows are skipped by the itemTag
            // check.
            for (Object row : this.rows) {
                TreeNode node = (TreeNode) row;
                if (node.code != itemTag) {
                    continue;
                }
                boolean checked = !node.checked;
                VcSrhObjItem item = DataUtils.castObject(node.userData, VcSrhObjItem.class);
                if (item == null) {
                    continue;
                }
                node.checked = checked;
                item.bCheck = checked;
            }
            this.adapter.notifyDataSetChanged();
        } else if (v == this.editButton) {
            ArrayList ids = new ArrayList<>();
            int expectedType = 0;
            for (Object o : this.objItems) {
                VcSrhObjItem item = (VcSrhObjItem) o;
                if (!item.bCheck) {
                    continue;
                }
                ids.add(Integer.valueOf(item.dwIdObj));
                if (expectedType == 0) {
                    expectedType = item.iObjType;
                } else if (expectedType != item.iObjType) {
                    oFun.showMessage(this, null, LangUtil.translate("批量编辑需要选择相同类型的对象"));
                    return;
                }
            }
            int[] ids_int = DataUtils.toIntArray(ids);
            int kIds = ids_int.length;
            if (kIds == 0) {
                oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
                return;
            }
            boolean hasTmp = false;
            boolean hasCfg = false;
            for (int id : ids_int) {
                if (JNIODef.IS_TMP_OBJID(id)) {
                    hasTmp = true;
                } else {
                    hasCfg = true;
                }
            }
            if (hasTmp && hasCfg) {
                oFun.showMessage(this, null, LangUtil.translate("不允许批量编辑本地与企业收藏夹"));
                return;
            }
            if (this.shapeId != 0) {
                this.isCompany = hasTmp;
            }
            int id = ids_int[0];
            if (kIds == 1) {
                if (!oFun.editObj(this, expectedType, id)) {
                    oFun.showToast(this, LangUtil.translate("未实现"));
                }
                return;
            }
            // Copies the first object's buffer before editing so afterMapObjEdit has the pre-edit
            // state to diff; the copy is freed if the batch editor cannot open.
            VcObjItem idx = JNIOMapSrv.GetObjItemFromTree(id, true);
            if (idx == null || idx.iType != expectedType) {
                JNIOMapSrv.UnLockObj(idx != null);
                return;
            }
            long handle = JNIOmShare.CopyObject(idx.lpObjBuf, idx.iType);
            JNIOMapSrv.UnLockObj(true);
            if (handle == 0) {
                return;
            }
            if (!oFun.batchEditObj(this, expectedType, id)) {
                JNIOmShare.FreeMapObjItem(handle, expectedType, 1);
                oFun.showToast(this, LangUtil.translate("未实现"));
                return;
            }
            // Pending batch-edit state, read when the editor returns with request code 21106.
            this.movingIds = ids_int;
            this.objType = expectedType;
            this.mapObjHandle = handle;
            this.objId = id;
            this.parentId = idx.idParent;
        } else if (v == this.locateButton || v == this.deleteButton) {
            // Locate and delete need at least one checked item; collectIds returns their ids plus
            // a type that stays 30 once a group is seen.
            int checked = countChecked();
            if (checked != 1 && v == this.editButton) {
                oFun.showMessage(this, null, LangUtil.translate("请选择单个条目"));
                return;
            }
            if (checked <= 0 && (v == this.locateButton || v == this.deleteButton)) {
                oFun.showMessage(this, null, LangUtil.translate("请至少选择1个条目"));
                return;
            }
            int[] idOut = new int[1];
            int[] selIds = collectIds(idOut, true);
            if (selIds == null || selIds.length == 0) {
                oFun.showMessage(this, null, LangUtil.translate("未知错误"));
                return;
            }
            int localId = selIds[0];
            int type = idOut[0];
            if (v == this.locateButton) {
                boolean hasTmp = false;
                boolean hasCfg = false;
                for (int id : selIds) {
                    if (JNIODef.IS_TMP_OBJID(id)) {
                        hasTmp = true;
                    } else {
                        hasCfg = true;
                    }
                }
                if (hasTmp && hasCfg) {
                    oFun.showMessage(this, null, LangUtil.translate("不允许批量定位本地与企业收藏夹"));
                    return;
                }
                if (this.shapeId != 0) {
                    this.isCompany = hasTmp;
                }
                if (!oFun.checkCanLocate(this, null, null, false)) {
                    return;
                }
                // Selects the ids and reads a location for them; a single id also becomes the
                // current object and is stored in GlobalState.
                JNIOMapSrv.LockObj(true);
                JNIOMapSrv.SelectObjItemInTree(selIds, false, hasTmp ? 1 : 0);
                VcObjItem item = JNIOMapSrv.GetObjItemFromTree(hasTmp ? 209 : 1, false);
                int flags = JNIODef.OBJ_SELECT_CHECK_FLAG_GROUP_JOIN;
                VcLatLngLv latLng = JNIOMapSrv.GetObjItemBufLlGo(item.lpThis, flags, null, false);
                if (selIds.length == 1) {
                    JNIOMapSrv.SetCurrentObjItem(localId, false);
                    GlobalState.currentObjId = localId;
                }
                JNIOMapSrv.UnLockObj(true);
                GlobalState.locateObjId = localId;
                // A location of all zeros (lat, lng and level) finishes with bNeedReset instead of
                // moving the map.
                if (latLng.lat == 0.0 && latLng.lng == 0.0 && latLng.iLevel == 0) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("bNeedReset", true);
                    UiHelper.setResultAndFinish(this, extras);
                    return;
                }
                UiHelper.returnToMap(this, null);
                oFun.moveMapTo(latLng.lng, latLng.lat, latLng.iLevel, AppUtils.mainActivity.getMapType(), false, false);
            } else if (v == this.editButton) {
                if (!oFun.editObj(this, type, localId)) {
                    oFun.showToast(this, LangUtil.translate("未实现"));
                }
            } else if (v != this.deleteButton) {
                return;
            } else {
                String msg = LangUtil.translate("确定要删除选中的对象吗？");
                String valid = msg;
                // When the collected type is 30, the confirmation adds a note that the folder's
                // contents are deleted too.
                if (type == 30) {
                    valid = msg + LangUtil.format("\n%s: %s", LangUtil.translate("注意"), LangUtil.translateWithArg("奥维对象", "该操作会同时删除文件夹下的所有内容"));
                }
                SrhMapSignActivity activity = this;
                // After confirmation the ids are split and validated as in doRemoveDuplicates,
                // deleted under one lock, and the last search is replayed.
                oFun.showConfirm(this, null, valid, (dialog, which) -> {
                    ArrayList tmp = new ArrayList<>();
                    ArrayList cfg = new ArrayList<>();
                    for (int id : selIds) {
                        if (JNIODef.IS_TMP_OBJID(id)) {
                            tmp.add(Integer.valueOf(id));
                        } else {
                            cfg.add(Integer.valueOf(id));
                        }
                    }
                    int cfgCount = cfg.size();
                    int tmpCount = tmp.size();
                    boolean ok = true;
                    int[] tmpArray = null;
                    int[] cfgArray = null;
                    if (cfgCount > 0) {
                        cfgArray = oFun.toIntArray((Integer[]) cfg.toArray(new Integer[0]));
                        JNIOMapSrv.SelectObjItemInTree(cfgArray, true, 0);
                        ok = oFun.checkSelectedObjs(activity, false, 0, 1);
                    }
                    if (ok && tmpCount > 0) {
                        tmpArray = oFun.toIntArray((Integer[]) tmp.toArray(new Integer[0]));
                        int invalid = JNICompFavo.GetCannotOptFirstObjId(2, tmpArray);
                        if (invalid > 0) {
                            oFun.showCannotOptObj(activity, invalid, true);
                            return;
                        }
                        JNICompFavo.CheckDelObjItemInOfl(true, tmpArray, null);
                    }
                    JNIOMapSrv.LockObj(true);
                    if (ok) {
                        if (tmpCount > 0) {
                            JNIOMapSrv.SelectObjItemInTree(tmpArray, false, 1);
                            JNIOMapSrv.DelSelectedObjItemInCompFavoriteTree(false);
                        }
                        if (cfgCount > 0) {
                            JNIOMapSrv.SelectObjItemInTree(cfgArray, false, 0);
                            JNIOMapSrv.DelSelectedObjItemInTree(false, true, true, true, false);
                        }
                    }
                    JNIOMapSrv.UnLockObj(true);
                    if (!ok) {
                        return;
                    }
                    activity.refreshSearch();
                    ObjItemMgrActivity.refreshActivity();
                });
            }
        } else if (v == this.moreButton) {
            showMoreMenu();
        }
    }

    /**
     * Number of results with bCheck set; 0 tells clearAbnormalAttach and removeDuplicates to act
     * on all results.
     */
    int countChecked() {
        int count = 0;
        for (Object o : this.objItems) {
            if (((VcSrhObjItem) o).bCheck) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns ids of the checked items (or of all items when checkedOnly is false) and writes a
     * type into typeOut: the last collected type, except that it stays 30 once a type-30 item is
     * seen. Example: types 7, 30, 8 give 30; 7, 8 give 8. Returns null when nothing is collected.
     */
    int[] collectIds(int[] typeOut, boolean checkedOnly) {
        ArrayList result = new ArrayList<>();
        int type = 0;
        for (Object o : this.objItems) {
            VcSrhObjItem item = (VcSrhObjItem) o;
            if (!checkedOnly || item.bCheck) {
                result.add(Integer.valueOf(item.dwIdObj));
                if (type != 30) {
                    type = item.iObjType;
                }
            }
        }
        if (result.isEmpty()) {
            return null;
        }
        if (typeOut != null && typeOut.length > 0) {
            typeOut[0] = type;
        }
        return DataUtils.toIntArray(result);
    }

    /**
     * Frees the pending batch-edit copy and clears its state; does nothing while mapObjHandle is
     * 0, and leaves parentId as it is.
     */
    void releaseMapObj() {
        if (this.mapObjHandle != 0) {
            JNIOmShare.FreeMapObjItem(this.mapObjHandle, this.objType, 1);
            this.movingIds = null;
            this.mapObjHandle = 0;
            this.objType = 0;
            this.objId = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results not taken by handleCommonResult (negative return) are dispatched here. 21106 is
        // the editor's return for the batch-edit flow; for reqBatchModify the intent's own extras
        // replace the helper's when data is present.
        if (UiHelper.handleCommonResult(this, requestCode, resultCode, data) < 0) {
            if (requestCode == 21106) {
                Bundle extras = UiHelper.getResultExtras(resultCode, data);
                int objId = 0;
                if (extras != null) {
                    objId = extras.getInt("idObj");
                }
                afterMapObjEdit(objId, extras != null ? extras : new Bundle());
                return;
            }
            if (requestCode == reqBatchModify) {
                Bundle extras = UiHelper.getResultExtras(resultCode, data);
                if (data != null) {
                    extras = data.getExtras();
                }
                afterBatchModify(extras);
                return;
            }
            if (requestCode == reqShapeAttr) {
                Bundle extras = UiHelper.getResultExtras(resultCode, data);
                if (extras == null) {
                    return;
                }
                this.setSecure = extras.getBoolean("bSetSecure", false);
            } else if (requestCode == 21001) {
                this.onClick(this.searchButton);
            }
            // Picker results: the range picker returns idGroupSel; the single-choice pickers
            // return nSelect as the chosen index and iData as the row position.
            Bundle extras = UiHelper.getResultExtras(resultCode, data);
            if (extras != null) {
                if (requestCode == rangeRowTag) {
                    int selected = extras.getInt("idGroupSel");
                    if (selected != 0) {
                        this.parentGroupId = selected;
                        // isCompany and the range title follow the chosen group.
                        this.isCompany = JNIOMapSrv.IsObjItemFromCompFavoriteTree(selected, false);
                        this.titleText = MapFunctions.getGroupPathName(this.parentGroupId, null);
                        TreeNode.syncValueAt(this.rows, rangeRowTag);
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                } else {
                    int selection = extras.getInt("nSelect");
                    int index = extras.getInt("iData");
                    TreeNode node = (TreeNode) this.rows.get(index);
                    if (node == null) {
                        return;
                    }
                    if (requestCode == objTypeRowTag) {
                        this.objTypeRow.valueIndex = selection;
                        this.objTypeRow.syncValue();
                        // A new object type rebuilds the search options, which also resets the
                        // search type and its inputs.
                        buildSrhOptions();
                        return;
                    }
                    if (requestCode == typeRowTag) {
                        this.typeRow.valueIndex = selection;
                        this.typeRow.syncValue();
                        onTypeChanged();
                        return;
                    }
                    if (requestCode == styleTag) {
                        this.styleRow.valueIndex = selection;
                        this.styleRow.syncValue();
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    if (requestCode == limitRowTag) {
                        this.limitRow.valueIndex = selection;
                        this.limitRow.syncValue();
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    if (requestCode == reqGroupSel) {
                        afterGroupSelected(extras);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != this.listView) {
            return;
        }
        TreeNode node = (TreeNode) this.rows.get(position);
        if (node == null) {
            return;
        }
        // Switch rows toggle through their listener, just as flipping the switch itself would.
        if (node.index == 2) {
            node.slipListener.onSlipChanged(node.switchButton, !node.checked);
        }
        int code = node.code;
        LangUtil.discard(code);
        // The range row opens the group picker with iCompFav 2 and rangeRowTag as its request
        // code.
        if (code == rangeRowTag) {
            Bundle extras = new Bundle();
            extras.putInt("idGroupSel", this.parentGroupId);
            extras.putInt("iCompFav", 2);
            extras.putBoolean("bCheckSelCompFavRoot", false);
            UiHelper.startForResult(this, MapGroupSelActivity.class, rangeRowTag, extras);
        } else if (code == limitRowTag || code == objTypeRowTag || code == typeRowTag) {
            SingleCheckActivity.launchFromItem(this, position, node);
        } else if (code == styleTag) {
            SingleCheckActivity.launchFromItem(this, position, node);
        } else if (code == textTag) {
            this.objItems.clear();
            int selected = this.typeRow.getCurrentIntValue();
            if (selected == SrhObjOpt.NAME || selected == SrhObjOpt.COMMENT) {
                this.beginTextSearch(selected);
                this.afterTextChanged(this.searchEdit.getText());
                this.editingText = true;
                UiHelper.setVisibility(this.toolbar, View.GONE);
                this.rebuildList(false);
            } else {
                SrhMapSignActivity activity = this;
                DialogUtils.showSimpleInputDialog(this, value -> {
                    activity.searchText = value;
                    node.syncValue();
                    activity.adapter.notifyDataSetChanged();
                }, node.title, null, this.searchText, null, null,
                        selected == SrhObjOpt.ICON_ID || selected == SrhObjOpt.ATTA_ID ? 1 : 0);
            }
        } else if (code == startValueTag || code == endValueTag) {
            SrhMapSignActivity activity = this;
            DialogUtils.showSimpleInputDialog(this, value -> {
                if (code == startValueTag) {
                    activity.startValue = value;
                } else {
                    activity.endValue = value;
                }
                node.syncValue();
                activity.adapter.notifyDataSetChanged();
            }, node.title, null, code == startValueTag ? this.startValue : this.endValue,
                    null, null, 2);
        } else if (code == iconTag) {
            SrhMapSignActivity activity = this;
            IconDialogAdapter.showItemDialog(this, this.iconRow, value -> {
                activity.iconRow.valueIndex = value;
                activity.loadIconBitmap();
                activity.adapter.notifyDataSetChanged();
            });
        } else if (code == itemTag) {
            // Tapping a result row flips both the row and its item, so actions see the new
            // selection.
            node.checked = !node.checked;
            VcSrhObjItem item = DataUtils.castObject(node.userData, VcSrhObjItem.class);
            item.bCheck = node.checked;
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent, binds views and listeners, builds the option rows and derives the
        // search options. If the line-type row cannot be created, the activity finishes. With a
        // shape, the title shows the shape name and a search runs at once.
        super.onCreate(savedInstanceState);
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(LayoutIds.srh_map_sign);
        this.titleView = (TextView) findViewById(ViewIds.tv_title);
        this.backButton = (Button) findViewById(ViewIds.btn_back);
        this.searchButton = (Button) findViewById(ViewIds.btn_search);
        this.listView = (ListView) findViewById(ViewIds.list_view);
        this.searchPanel = (LinearLayout) findViewById(ViewIds.layout_search);
        // On this SDK level and newer the search panel is padded down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            this.searchPanel.setPadding(0, (int) (aldadorMapActivity.statusBarHeight / 1.1), 0, 0);
        }
        this.searchEdit = (EditText) findViewById(ViewIds.edit_search);
        this.closeSearchButton = (Button) findViewById(ViewIds.btn_close);
        this.bottomBar = (LinearLayout) findViewById(ViewIds.layout_bottom);
        this.toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
        this.invertButton = (Button) findViewById(ViewIds.btn_invert);
        this.locateButton = (Button) findViewById(ViewIds.btn_locate);
        this.editButton = (Button) findViewById(ViewIds.btn_edit);
        this.deleteButton = (Button) findViewById(ViewIds.btn_delete);
        this.moreButton = (Button) findViewById(ViewIds.btn_more);
        setButtonTexts();
        UiHelper.setVisibility(this.searchButton, View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                SrhMapSignActivity.this.scrollCount++;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    SrhMapSignActivity.this.fastScrollIdle = true;
                    SrhMapSignActivity.this.idleScrollCount = SrhMapSignActivity.this.scrollCount;
                    return;
                }
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    SrhMapSignActivity.this.fastScrollIdle = false;
                    if (!SrhMapSignActivity.this.listView.isFastScrollEnabled()) {
                        SrhMapSignActivity.this.listView.setFastScrollEnabled(true);
                    }
                }
            }
        });
        this.searchEdit.addTextChangedListener(this);
        this.closeSearchButton.setOnClickListener(this);
        this.invertButton.setOnClickListener(this);
        this.locateButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        // With neither a group nor a shape given, group 1 is searched.
        if (this.parentGroupId == 0 && this.shapeId == 0) {
            this.parentGroupId = 1;
        }
        this.adapter = new ItemListAdapter4(this, this.rows);
        this.listView.setAdapter(this.adapter);
        this.titleText = MapFunctions.getGroupPathName(this.parentGroupId, null);
        ArrayList names = new ArrayList<>();
        ArrayList values = new ArrayList<>();
        names.add(LangUtil.translate("所有对象"));
        values.add(Integer.valueOf(100));
        // Types offered by the object row, after the all-objects entry 100; buildSrhOptions
        // derives each type's search options from these values.
        int[] types = {7, 8, 11, 13, 30, 20, 53};
        for (int type : types) {
            names.add(MapUtils.getSignObjTypeName(type));
            values.add(Integer.valueOf(type));
        }
        this.objTypeRow = new TreeNode(LangUtil.translate("对象"), objTypeRowTag);
        this.objTypeRow.index = 32768;
        this.objTypeRow.names = names;
        this.objTypeRow.intValues = values;
        this.objTypeRow.syncValue();
        NameList limits = new NameList();
        limits.addNamedValue("1000", 1000);
        limits.addNamedValue("10000", 10000);
        limits.addNamedValue("100000", 100000);
        limits.addNamedValue(LangUtil.translate("不限制"), 0);
        this.limitRow = new TreeNode(LangUtil.translate("条目限制"), limitRowTag);
        this.limitRow.index = 32768;
        this.limitRow.bindIntNameData(limits);
        // Default limit index 1, i.e. 10000; the last entry, 0, is no limit.
        this.limitRow.valueIndex = 1;
        this.limitRow.syncValue();
        this.typeRow = new TreeNode(LangUtil.translate("类型"), typeRowTag);
        this.typeRow.index = 32768;
        this.styleRow = new TreeNode("", styleTag);
        this.styleRow.index = 32768;
        this.iconRow = oFun.createLineTypeNode(this, 0);
        if (this.iconRow == null) {
            finish();
            return;
        }
        this.iconRow.code = iconTag;
        this.iconRow.index = 33024;
        SrhMapSignActivity activity = this;
        // Enter (action id 0) or the search action hides the keyboard, closes the panel, which
        // rebuilds the option rows, and runs the full search with limitRow's limit.
        this.searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == 0 || actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                activity.closeSearchButton.performClick();
                activity.searchButton.performClick();
            }
            return false;
        });
        // Hides the panel first so the screen opens with the toolbar and option rows, then fills
        // the type row.
        hideSearchPanel();
        buildSrhOptions();
        if (this.shapeId != 0) {
            String shapeName = DataUtils.bytesToString(
                    JNIOMapSrv.GetObjItemNameFromTree(this.shapeId));
            this.titleText = LangUtil.format("%s[%s]", LangUtil.translate("区域"), shapeName);
            this.onClick(this.searchButton);
        }
        // Shared attribute filters start from the native defaults; a zero fill change colour gets
        // a fixed default unless the fill type is 1.
        sharedShapeAttr = new VcSrhShapeItemAttr();
        sharedTrackAttr = new VcSrhTrackItemAttr();
        JNIOMapSrv.InitSrhShapeItemAttr(sharedShapeAttr);
        JNIOMapSrv.InitSrhTrackItemAttr(sharedTrackAttr);
        VcSrhShapeItemAttr shapeAttr = sharedShapeAttr;
        if (shapeAttr.iFillType != 1 && shapeAttr.dwFillChgClr == 0) {
            shapeAttr.dwFillChgClr = 0x00FFFFFF;
        }
        // Starts the ticks that let onTick hide the fast-scroll thumb.
        this.fastScroller.start(100L, 100L);
        // System back leaves like the back button, returning bObjMove when objects were moved.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!SrhMapSignActivity.this.objMoved) {
                    SrhMapSignActivity.this.finish();
                    return;
                }
                SrhMapSignActivity.this.finishWithResult();
            }
        });
    }

    @Override
    protected void onDestroy() {
        this.fastScroller.stop();
        super.onDestroy();
    }

    /**
     * Returns bObjMove to the caller and finishes.
     */
    public void finishWithResult() {
        Bundle extras = new Bundle();
        extras.putBoolean("bObjMove", this.objMoved);
        UiHelper.setResultAndFinish(this, extras);
    }

    void setButtonTexts() {
        String title = LangUtil.translate("搜索对象");
        UiHelper.setText(this.titleView, title);
        UiHelper.setText(this.searchButton, LangUtil.translate("搜索"));
        UiHelper.setText(this.closeSearchButton, LangUtil.translate("关闭"));
        UiHelper.setText(this.invertButton, LangUtil.translate("反选"));
        UiHelper.setText(this.locateButton, LangUtil.translate("定位"));
        UiHelper.setText(this.editButton, LangUtil.translate("编辑"));
        UiHelper.setText(this.deleteButton, LangUtil.translate("删除"));
        UiHelper.setText(this.moreButton, LangUtil.translate("更多"));
    }

    /**
     * Reads scope and mode from the intent; with no extras, the fields keep their defaults. It
     * returns true in both cases.
     */
    boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return true;
        }
        this.parentGroupId = extras.getInt("idParent");
        this.groupSelId = extras.getInt("idGroupSel");
        this.shapeId = extras.getInt("idShape");
        this.isCompany = extras.getBoolean("bCompany");
        this.favType = extras.getInt("iFavType");
        return true;
    }

}
