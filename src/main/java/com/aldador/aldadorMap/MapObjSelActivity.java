/*
 * Shows the map's object tree as a checkable list, lets the user pick objects, and returns the
 * chosen ids to the launching activity through static fields and result extras. onCreate reads the
 * launch flags, builds the views and the adapter, then runs loadTree on the main thread. loadTree
 * fills nodes and rootNode from the native tree and ends in onDataLoaded. Clicks, the keyword
 * filter and the search activity's result all change the checked state of the shared nodes list,
 * and confirmSelection then sends the ids down one of several paths. Every path that succeeds ends
 * in finishWithSelection or returnResult.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Several listener roles share one instance: clicks and rows, adapter row actions, the fast-scroll
 * timer and the keyword watcher all act on the same nodes list and adapter.
 */
public class MapObjSelActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ItemActionListener,
        Timer2.TimerListener,
        TextWatcher {
    /**
     * Static, so the value stays after the activity is gone; readIntentExtras sets it again at
     * each launch.
     */
    public static boolean selectAnyOne;
    /**
     * Only finishWithSelection reads this flag. It clears it again after copying the selection
     * into a new group, so the copy happens once for each time the flag is set.
     */
    public static boolean needCopyToGroup;
    public static boolean dataLoaded;
    /**
     * The selection stored by returnResult. onCreate sets it and resultIds to null, so values left
     * from an earlier launch never reach the next caller.
     */
    static int[] selectedIds;
    /**
     * Filled by finishWithSelection, or by returnResult when it gets related ids. Otherwise it
     * stays null from onCreate.
     */
    static int[] resultIds;
    /** Ids a caller checks in advance for the hide-objects mode; taken once by onDataLoaded. */
    static int[] presetSelIds;

    /**
     * The checked ids read at the last confirm or search click. The search-result handler merges
     * them into the new ids in multi-select mode.
     */
    int[] pendingIds;
    /**
     * Invisible root with level -1. It owns the top-level tree nodes, and expand, collapse and
     * flatten all start from it.
     */
    TreeNode rootNode;
    /**
     * Only findMatchIndex reads it. While it is false, every node visited counts toward
     * matchIndex.
     */
    boolean collapsed;

    TextView titleView;
    RelativeLayout filterPanel;
    TextView filterLabel;
    EditText keywordInput;
    Button closeButton;
    Button confirmButton;
    ListView listView;
    LinearLayout emptyHint;
    Button resetButton;
    Button expandAllButton;
    Button searchButton;

    boolean sendAttachment = false;
    int compFav = 0;
    int objType = 0;
    boolean checkUnload = false;
    boolean relateSign = false;
    boolean trackCircle = false;
    boolean selectMore = false;
    boolean getSignId = false;
    boolean getShapeId = false;
    boolean getNoGroupId = false;
    boolean getTrackId = false;
    boolean signGenTrack = false;
    boolean signOnGroup = false;
    boolean extCheckAttaOnly = false;
    boolean company = false;
    /**
     * Holds the action the expand-all button offers next. When it is true the next press expands
     * everything, and when it is false the next press collapses.
     */
    boolean expanded = true;
    boolean resetVisible = false;
    /**
     * Scratch list shared by collectIds and collectIdsOfType. Callers must clear it first, because
     * both methods only append.
     */
    ArrayList collectedIds = new ArrayList<>();
    /**
     * One-based position of the first matching row, set by findMatchIndex. The list scrolls to
     * matchIndex - 1.
     */
    public int matchIndex = 0;
    public boolean hideObjects = false;
    /**
     * The flattened rows the adapter shows. Its elements are TreeNode objects, and loadTree,
     * filterByKeyword and the expand actions replace its contents.
     */
    ArrayList nodes = new ArrayList<>();
    ObjSelAdapter adapter = null;
    /**
     * Per-node state shared with ObjSelAdapter, which reads it when filling nodes and drawing
     * group icons.
     */
    LongSparseArray stateMap = new LongSparseArray<>();
    CommandProgressDialog loadingDialog = null;
    /**
     * These scroll counters work with onTick. onScroll increments scrollCount, and
     * scrollCountAtIdle records its value when scrolling stops, so the two stay equal while the
     * list is idle.
     */
    boolean scrollIdle = false;
    int scrollCount = 0;
    int scrollCountAtIdle = 0;
    int tickCount = 0;
    Timer2 ticker = new Timer2(this);

    /**
     * Merges two id arrays and drops duplicates through a HashSet, so the order of the result is
     * whatever the set gives. Example: {1,2} and {2,3} give three ids, 1, 2 and 3, in set order.
     */
    private static int[] unionIds(int[] aa1, int[] aa2) {
        Set set = new HashSet();

        for (int n : aa1) {
            set.add(n);
        }
        for (int n : aa2) {
            set.add(n);
        }

        int[] rr = new int[set.size()];
        int nIn = 0;
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            rr[nIn] = ((Integer) it.next()).intValue();
            nIn++;
        }
        return rr;
    }

    private void updateResetVisibility() {
        UiHelper.setButtonEnabled(resetButton, resetVisible);
    }

    /**
     * Launches the picker with object type 7.
     */
    public static void launch(Activity host, int requestCode) {
        launchWithType(host, requestCode, 7);
    }

    /**
     * Replaces a zero request code with 21104 and a zero type with 7. For example,
     * launchWithType(host, 0, 0) starts the activity with request code 21104 and idObjType 7.
     */
    public static void launchWithType(Activity host, int requestCode, int iObjType) {
        if (requestCode == 0) {
            requestCode = 21104;
        }
        if (iObjType == 0) {
            iObjType = 7;
        }
        Bundle extras = new Bundle();
        extras.putInt("idObjType", iObjType);
        UiHelper.startActivityForResultWithExtras(host, MapObjSelActivity.class, requestCode, extras);
    }

    /**
     * Copies the launch flags into fields. Missing keys give false or 0 through Bundle's defaults,
     * and with no extras at all every field keeps its initial value.
     */
    boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return true;
        }
        compFav = extras.getInt("iCompFav");
        sendAttachment = extras.getBoolean("idObjSendAtta");
        objType = extras.getInt("idObjType");
        relateSign = extras.getBoolean("bRelateSign");
        checkUnload = extras.getBoolean("bcheckUnload");
        selectMore = extras.getBoolean("bSelMore");
        trackCircle = extras.getBoolean("bTrackCircle");
        getSignId = extras.getBoolean("bGetSignId");
        getShapeId = extras.getBoolean("bGetShapeId");
        getNoGroupId = extras.getBoolean("bGetNoGroupId");
        getTrackId = extras.getBoolean("bGetTrackId");
        signGenTrack = extras.getBoolean("bSignGenTrack");
        signOnGroup = extras.getBoolean("bSignOnGroup");
        extCheckAttaOnly = extras.getBoolean("bExtCkSignOnlyAtta");
        company = extras.getBoolean("bCompany");
        // Writes the static field, so the last launch's value wins.
        selectAnyOne = extras.getBoolean("bSelAnyOne");
        hideObjects = extras.getBoolean("bCmdHideObj", false);
        return true;
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("\u9009\u62e9\u5bf9\u8c61"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("\u786e\u5b9a"));
        UiHelper.setTextIfChanged(resetButton, LangUtil.translate("\u6062\u590d\u9ed8\u8ba4"));
        UiHelper.setTextIfChanged(expandAllButton, LangUtil.translate("\u5168\u90e8\u5c55\u5f00"));
        UiHelper.setTextIfChanged(searchButton, LangUtil.translate("\u641c\u7d22"));
        UiHelper.setTextIfChanged(filterLabel, LangUtil.translate("\u5173\u952e\u5b57\u8fc7\u6ee4"));
        UiHelper.setHintIfChanged(keywordInput, LangUtil.translate("\u60a8\u53ef\u4ee5\u8f93\u5165\u5173\u952e\u5b57\u8fdb\u884c\u8fc7\u6ee4"));
    }

    /**
     * Requires VIP permission and returns quietly without it. It rebuilds the full tree, takes a
     * filtered copy matching the typed text, expands that copy and puts its rows into nodes.
     * rootNode itself stays unfiltered.
     */
    private void filterByKeyword() {
        String keyword = LangUtil.translate("\u5173\u952e\u5b57\u8fc7\u6ee4");
        if (!oFun.checkVipPermission(this, LangUtil.fillArgs(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), keyword), 1)) {
            return;
        }
        String text = UiHelper.getEditTextText(keywordInput);
        TreeNode filteredCopy;
        try {
            loadTree();
            filteredCopy = TreeNode.filteredCopy(rootNode, text, Color.RED);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // Expands the filtered copy so every match is visible at once.
        TreeNode.expandSubtree(filteredCopy);
        TreeNode.flattenChildren(nodes, filteredCopy);
        adapter.notifyDataSetChanged();
    }

    /**
     * Chooses how to finish for the ids in aa. The id-only modes go straight to
     * finishWithSelection. relateSign may first ask about unloaded data or related items. Every
     * other case returns the ids directly.
     */
    void confirmSelection(final int aa[]) {
        if (getSignId || getShapeId || getTrackId || getNoGroupId) {
            finishWithSelection(aa);
            return;
        }

        // Selects the ids in the native tree while the object lock is held, then reads the unload
        // type of that selection before releasing the lock.
        if (relateSign) {
            JNIOMapSrv.LockObj(true);
            JNIOMapSrv.SelectObjItemInTree(aa, false, 0);
            int iUnLdType = JNIOMapSrv.GetTreeSelectedObjItemUnloadType(false, 0);
            JNIOMapSrv.UnLockObj(true);

            // Only unload types 1, 2 and 3 produce a dialog. Any other value falls through to the
            // related-item question.
            if (checkUnload) {
                if (iUnLdType == 1) {
                    oFun.showChoiceDialog(this, null,
                            LangUtil.translate("\u9009\u62e9\u7684\u5bf9\u8c61\u5305\u542b\u672a\u52a0\u8f7d\u6570\u636e\uff0c\u662f\u5426\u8981\u4e34\u65f6\u52a0\u8f7d\u5e76\u7ee7\u7eed\u64cd\u4f5c\uff1f"), (dialog, which) -> {
                        // Both choices finish with bGetRealObj true. The first passes an empty
                        // string as the password and the second passes null.
                        returnResult(aa, null, "", true);
                    }, LangUtil.translate("\u52a0\u8f7d\u5e76\u7ee7\u7eed"), (dialog, which) -> {
                        returnResult(aa, null, null, true);
                    }, LangUtil.translate("\u4e0d\u52a0\u8f7d"));
                    return;
                }
                // Types 2 and 3 ask for a password first. Type 3 only swaps in a different title
                // for the input dialog.
                if (iUnLdType == 2 || iUnLdType == 3) {
                    oFun.showChoiceDialog(this, null,
                            LangUtil.translate("\u9009\u62e9\u7684\u5bf9\u8c61\u5305\u542b\u672a\u52a0\u8f7d\u4e14\u52a0\u5bc6\u7684\u6570\u636e\uff0c\u662f\u5426\u8981\u8f93\u5165\u5bc6\u7801\u4e34\u65f6\u52a0\u8f7d\u5e76\u7ee7\u7eed\u64cd\u4f5c\uff1f"), (dialog, which) -> {
                        String sTitle = LangUtil.translate("\u8f93\u5165\u5bc6\u7801\u4e34\u65f6\u52a0\u8f7d, \u53d6\u6d88\u5219\u4e0d\u52a0\u8f7d\u3002");
                        if (iUnLdType == 3) {
                            sTitle = LangUtil.translate("\u542b\u591a\u4e2a\u672a\u52a0\u8f7d\u4e14\u5bc6\u7801\u4e0d\u540c\u7684\u6587\u4ef6\u5939\uff0c\u8f93\u5165\u5bc6\u7801\u4ec5\u4e34\u65f6\u52a0\u8f7d\u5339\u914d\u7684\u5bf9\u8c61\u3002\u53d6\u6d88\u5219\u4e0d\u52a0\u8f7d\u3002");
                        }

                        String sMsg = LangUtil.format("%s:", LangUtil.translate("\u8bf7\u8f93\u5165"));
                        InputDialogHelper.showInputDialog(this, (sPwd, dlg) -> {
                            // An empty password returns from the callback without finishing the
                            // activity.
                            if (sPwd.isEmpty()) return;
                            returnResult(aa, null, sPwd, true);
                        }, (dialog2, which2) -> {
                            returnResult(aa, null, null, true);
                        }, sTitle, sMsg, "", null, null, null, 0, 0, null, "", null, 0, 0, true);
                    }, LangUtil.translate("\u52a0\u8f7d\u5e76\u7ee7\u7eed"), (dialog, which) -> {
                        returnResult(aa, null, null, true);
                    }, LangUtil.translate("\u4e0d\u52a0\u8f7d"));
                    return;
                }
            }

            // The related-item question applies only on the relateSign path. It is reached only
            // when no unload dialog was shown.
            if (askRelatedTrackSelection(aa, null)) {
                return;
            }
        }

        returnResult(aa, null, null, false);
    }

    // Collects the ids of all non-group objects below obj, descending into unencrypted groups
    public void collectIds(VcObjItem obj) {
        // Null items and items with no object buffer contribute nothing.
        if (obj == null || obj.lpObjBuf == 0) {
            return;
        }
        // Type 30 is read as a group. Encrypted groups (bCrypt == 1) are skipped entirely, and
        // null children are passed over.
        if (obj.iType == 30) {
            VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(obj.lpObjBuf, obj.iType);
            if (group == null || group.bCrypt == 1) {
                return;
            }
            for (int i = 0; i < group.nChild; i++) {
                VcObjItem child = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
                if (child == null) {
                    continue;
                }
                collectIds(child);
            }
            return;
        }
        if (JNIOmShare.IS_3D_VIEW_FND_MSG_TYPE(obj.iType)) {
            collectedIds.add(obj.idObj);
        }
    }

    /**
     * Appends the id of every item whose type equals targetType, searching through unencrypted
     * type-30 groups. The type check comes first, so with targetType 30 a matching group is
     * collected and not searched.
     */
    public void collectIdsOfType(VcObjItem obj, boolean fincApp, int targetType) {
        if (obj == null || obj.lpObjBuf == 0) {
            return;
        }
        if (obj.iType == targetType) {
            collectedIds.add(obj.idObj);
            return;
        }
        if (obj.iType == 30) {
            VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(obj.lpObjBuf, obj.iType);
            if (group != null && group.bCrypt != 1) {
                for (int i = 0; i < group.nChild; i++) {
                    VcObjItem child = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
                    if (child == null) {
                        continue;
                    }
                    collectIdsOfType(child, false, targetType);
                }
            }
        }
    }

    /**
     * Returns false, and shows no dialog, when the native query fails or finds no related ids, so
     * the caller goes on to returnResult. Otherwise it asks the user and returns true, and each
     * answer finishes the activity.
     */
    public boolean askRelatedTrackSelection(final int aa[], String sPwd) {
        JNIOMapSrv.LockObj(true);
        // Allocates a native id set. It is freed right after the ids are copied out, before the
        // early return, so no path leaves it allocated.
        long hIdSet = JNIOConvObj.NewObjDwordSet();
        boolean bSucc = JNIOMapSrv.GetSelectedObjItemRelateSign(hIdSet, false);
        JNIOMapSrv.UnLockObj(true);

        int[] aRelatedId = JNIOConvObj.DwordSetToIntList(hIdSet);
        JNIOConvObj.FreeObjDwordSet(hIdSet);
        if (!bSucc || aRelatedId == null || aRelatedId.length <= 0) return false;

        String sMsg = LangUtil.fillArgs(LangUtil.translatePlural("\u8f68\u8ff9\u5173\u8054\u4e86%1\u4e2a\u6807\u7b7e, \u662f\u5426\u8981\u4e00\u8d77\u9009\u4e2d\uff1f",
                aRelatedId.length), aRelatedId.length);

        oFun.showConfirmDialog(this, null, sMsg, (dialog, which) -> {
            // Answering yes passes the related ids as val, and returnResult stores them in
            // resultIds.
            returnResult(aa, aRelatedId, sPwd, false);
        }, LangUtil.translate("\u662f"), (dialog, which) -> {
            returnResult(aa, null, sPwd, false);
        }, LangUtil.translate("\u5426"), null, null);
        return true;
    }

    /**
     * Puts bCompany into the result extras and finishes. When needCopyToGroup is set it first
     * copies the selection into a fresh native group and picks ids out of that copy by type.
     */
    public void finishWithSelection(final int aa[]) {
        Bundle extras = UiHelper.getIntentExtras(this);
        extras.putBoolean("bCompany", company);
        if (needCopyToGroup) {
            long hNewGroupObj = JNIOmShare.NewGroupItem(0);
            JNIOMapSrv.LockObj(true);
            // Selects the ids in the native tree and copies that selection into the new group
            // while holding the object lock.
            JNIOMapSrv.SelectObjItemInTree(aa, false, -1);
            JNIOMapSrv.CopySelectedObjItemToGroup(hNewGroupObj, null, false, -1);
            JNIOMapSrv.UnLockObj(true);
            VcObjItem group = JNIOMapSrv.GetObjItemObjItem(hNewGroupObj, 0);
            collectedIds.clear();

            // Type-7 ids are gathered first when getSignId is combined with signGenTrack or
            // signOnGroup. With signGenTrack, fewer than two such ids shows a message and returns
            // without finishing, and needCopyToGroup stays set.
            if ((signGenTrack || signOnGroup) && getSignId) {
                collectIdsOfType(group, false, 7);
                if (collectedIds.size() <= 1 && signGenTrack) {
                    oFun.showMessage(this, LangUtil.translate("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));
                    return;
                }
            }
            // The results add to the type-7 ids gathered above, because collectedIds is not
            // cleared between the two steps.
            if (getShapeId) {
                collectIdsOfType(group, false, 13);
            } else if (getTrackId) {
                collectIdsOfType(group, false, 8);
            } else if (getNoGroupId) {
                collectIds(group);
            }

            // Turns the collected Integer list into the int array left in resultIds.
            resultIds = oFun.toIntArray((Integer[]) collectedIds.toArray(new Integer[0]));
            needCopyToGroup = false;
        } else {
            resultIds = aa;
        }
        UiHelper.finishOkWithExtras(this, extras);
    }

    /**
     * Stores aa in selectedIds and overwrites resultIds only when val is non-null. It then sets
     * the type, password and bGetRealObj extras and finishes with an OK result.
     */
    void returnResult(final int aa[], int[] val, String sPwd, boolean bUnLoadRealObj) {
        Bundle extras = UiHelper.getIntentExtras(this);
        selectedIds = aa;
        extras.putBoolean("bCompany", company);
        if (val != null) {
            resultIds = val;
        }
        extras.putInt("idObjType", objType);
        extras.putString("sPwd", sPwd);
        extras.putBoolean("bGetRealObj", bUnLoadRealObj);
        UiHelper.finishOkWithExtras(this, extras);
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls do not stack dialogs. The
     * busy flag set here is cleared in onDataLoaded.
     */
    void showLoading(String sTitle) {
        if (loadingDialog != null) return;
        oFun.setBusyFlag(AppSettings.loadingFlag, true);
        loadingDialog = oFun.showProgressDialog(this, LangUtil.format("%s, %s ...", sTitle,
                LangUtil.translate("\u8bf7\u7a0d\u5019")), null);
    }

    /**
     * Called on the main thread from onCreate, reset and filter. Every view change goes through
     * runOnMain.
     */
    void loadTree() {
        // Starts from empty nodes and a new invisible root each time, so reset and filter always
        // work on a fresh tree.
        nodes.clear();
        rootNode = new TreeNode();
        rootNode.level = -1;

        // compFav 0 or 2 adds the main tree as the first top-level node. compFav 2 may add the
        // favorites group after it.
        if (compFav == 0 || compFav == 2) {
            VcObjItem tree = JNIOMapSrv.GetObjItemFromTree(1, true);
            TreeNode node = new TreeNode("", -1);
            nodes.add(node);
            rootNode.addChild(node);
            boolean highlightCircle = trackCircle;
            ObjSelAdapter.fillNode(node, tree, this, stateMap,
                    objType, false, highlightCircle ? 1 : 0, objType == 0, extCheckAttaOnly);
            JNIOMapSrv.UnLockObj(true);
        }
        if (compFav == 2) {
            VcObjItem fav = JNIOMapSrv.GetObjItemFromTree(209, true);
            if (fav != null) {
                // The favorites node is added only when its group has at least one child. The lock
                // is released even when the buffer is empty.
                if (fav.lpObjBuf != 0) {
                    VcObjGroup favGroup = DataUtils.castObject(
                            JNIOMapSrv.GetObjItemObjSign(fav.lpThis, 0, 30), VcObjGroup.class);
                    if (favGroup != null && favGroup.nChild > 0) {
                        TreeNode node = new TreeNode("", -1);
                        nodes.add(node);
                        rootNode.addChild(node);
                        boolean hCircle = trackCircle;
                        ObjSelAdapter.fillNode(node, fav, this, stateMap,
                                objType, false, hCircle ? 1 : 0, objType == 0, extCheckAttaOnly);
                    }
                }
                JNIOMapSrv.UnLockObj(true);
            }
        }
        // A first top-level node without children is dropped from the rows. emptyHint visibility
        // is set for each of the two cases.
        if (((TreeNode) nodes.get(0)).children.isEmpty()) {
            nodes.remove(0);
            ThreadUtil.runOnMain(() -> {
                UiHelper.setVisibilityIfChanged(emptyHint, View.GONE);
            });
        } else {
            ThreadUtil.runOnMain(() -> {
                UiHelper.setVisibilityIfChanged(emptyHint, View.VISIBLE);
            });
        }

        // Walks from the end, so anything toggleAt changes after index i leaves the indices still
        // to visit unchanged. Each node's group icon is then refreshed from stateMap.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            TreeNode n = (TreeNode) nodes.get(i);
            TreeNode.toggleAt(nodes, i, 1);
            ObjSelAdapter.updateGroupIcon(n, stateMap);
        }
        // Refreshing the adapter and onDataLoaded both wait until every row has been built.
        ThreadUtil.runOnMain(() -> {
            adapter.notifyDataSetChanged();
            onDataLoaded();
        });
    }

    public void onDataLoaded() {
        // Always hops to the main thread.
        ThreadUtil.runOnMain(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (hideObjects) {
                List idList = null;
                // The preset ids are used once: the static field is set to null before they are
                // applied, so a later load does not apply them again.
                Integer[] warr = oFun.toIntegerArray(presetSelIds);
                presetSelIds = null;
                if (warr != null) {
                    idList = Arrays.asList(warr);
                    if (!nodes.isEmpty()) {
                        // Single-select modes clear existing checks so only the preset ids stay
                        // checked.
                        if (adapter.selectMode == 1 || selectAnyOne) {
                            ObjSelAdapter.clearChecked(nodes);
                        }
                        ObjSelAdapter.markSelectedIds(nodes, idList);
                        ObjSelAdapter.removeFlagged(nodes, stateMap);
                        ObjSelAdapter.markCheckedRoots(nodes, idList);
                        adapter.notifyDataSetChanged();
                        collapsed = false;
                        matchIndex = 0;
                        findMatchIndex(nodes, idList);
                        // Scrolls so the first matching row is at the top. For example, a match in
                        // the third row gives matchIndex 3 and selection index 2.
                        listView.setSelection(Math.max(matchIndex - 1, 0));
                    }
                }
            }
            // Runs whether or not hideObjects is set, so the busy flag set by showLoading is
            // always cleared.
            oFun.setBusyFlag(AppSettings.loadingFlag, false);
        });
    }

    /**
     * Counts the rows up to and including the first one whose style field is in idList. With no
     * match it counts every row, so matchIndex grows by the size of the list.
     */
    private void findMatchIndex(ArrayList nodeList, List idList) {
        for (Iterator it = nodeList.iterator(); it.hasNext(); ) {
            TreeNode n = (TreeNode) it.next();
            if (!collapsed) {
                matchIndex++;
            }
            if (idList.contains(n.style)) {
                break;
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
        // readIntentExtras never returns false here, so this branch does not run.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        resultIds = null;
        selectedIds = null;
        setContentView(LayoutIds.mapObjSelActivity);
        titleView = (TextView) findViewById(ViewIds.titleView);
        filterPanel = (RelativeLayout) findViewById(ViewIds.filterPanel);
        filterLabel = (TextView) findViewById(ViewIds.filterLabel);
        keywordInput = (EditText) findViewById(ViewIds.keywordInput);
        closeButton = (Button) findViewById(ViewIds.closeButton);
        confirmButton = (Button) findViewById(ViewIds.confirmButton);
        listView = (ListView) findViewById(ViewIds.listView);
        emptyHint = (LinearLayout) findViewById(ViewIds.emptyHint);
        resetButton = (Button) findViewById(ViewIds.resetButton);
        expandAllButton = (Button) findViewById(ViewIds.expandAllButton);
        searchButton = (Button) findViewById(ViewIds.searchButton);

        applyLabels();
        UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Touch or fling scrolling turns fast scroll on and clears the idle flag. Idle records the
        // scroll count, which onTick later compares against.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollIdle = true;
                        scrollCountAtIdle = scrollCount;
                        return;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollIdle = false;
                        if (!listView.isFastScrollEnabled()) {
                            listView.setFastScrollEnabled(true);
                        }
                        return;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollCount++;
            }
        });
        UiHelper.setVisibilityIfChanged(emptyHint, View.VISIBLE);

        UiHelper.setVisibilityIfChanged(resetButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(expandAllButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(searchButton, View.VISIBLE);
        updateResetVisibility();
        resetButton.setOnClickListener(this);
        expandAllButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        adapter = new ObjSelAdapter(this, nodes);
        listView.setAdapter(adapter);
        // Single-select applies only when a type is set and neither multi-select flag is on. It
        // shows the keyword filter, and hides search when extCheckAttaOnly is set.
        boolean singleMode = objType != 0 && !selectMore && !selectAnyOne;
        if (singleMode) {
            adapter.selectMode = 1;
            UiHelper.setVisibilityIfChanged(filterPanel, View.VISIBLE);
            if (extCheckAttaOnly) {
                UiHelper.setVisibilityIfChanged(searchButton, View.GONE);
            }
        }

        // dataLoaded is reset at each launch. It is static, so a value from an earlier instance
        // does not carry over.
        dataLoaded = false;
        showLoading(LangUtil.translate("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
        // The tree is built on the main thread, where the list reads it; onDataLoaded
        // dismisses the loading dialog.
        ThreadUtil.runOnMain(this::loadTree);
        // Starts the timer that drives onTick, which turns fast scroll off again.
        ticker.start(100L, 100L);
        // The text watcher is added after the initial labels and hint are set, and every later
        // edit runs filterByKeyword.
        keywordInput.addTextChangedListener(this);
        keywordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                filterByKeyword();
            }
            // Returning false keeps the keyboard's default handling of the action after filtering.
            return false;
        });
    }

    @Override
    protected void onDestroy() {
        ticker.stop();
        matchIndex = 0;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
            return;
        }
        if (v == confirmButton) {
            ArrayList ids = new ArrayList();
            // Reads the checked ids from every row before checking them. An empty selection shows
            // a message and the activity stays open.
            ObjSelAdapter.collectSelectedIds(ids, nodes, 0);
            pendingIds = DataUtils.toIntArray(ids);
            if (pendingIds.length == 0) {
                oFun.showMessage(this,
                        LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u5bf9\u8c61"));
                return;
            }
            // For type 30, each id must pass the access check. The first id that fails stops the
            // confirm without a result.
            if (objType == 30) {
                for (final int idSign : pendingIds) {
                    if (!oFun.checkObjAccess(this, idSign, true, true)) {
                        return;
                    }
                }
            }
            confirmSelection(pendingIds);
            return;
        }
        if (v == searchButton) {
            String sTitle = LangUtil.translate("\u641c\u7d22\u5bf9\u8c61");
            if (!oFun.checkVipPermission(this, LangUtil.fillArgs(LangUtil.translate(
                    "\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), sTitle), 1)) return;

            // Saves the current checks so the search result can be merged with them when the
            // search activity returns.
            ArrayList aids = new ArrayList();
            ObjSelAdapter.collectSelectedIds(aids, nodes, 0);
            pendingIds = DataUtils.toIntArray(aids);

            Bundle args = new Bundle();
            args.putBoolean("bSingle", adapter.selectMode == 1 || selectAnyOne);
            args.putBoolean("bSelAnyOne", selectAnyOne);
            args.putInt("iCompFav", compFav);
            args.putInt("iObjType", objType);
            UiHelper.startActivityForResultWithExtras(this, SrhSelMapSignActivity.class, 21113, args);
            return;
        }
        if (v == expandAllButton) {
            resetVisible = true;
            updateResetVisibility();
            // Flips first and then acts. The label shows what the next press will do.
            expanded = !expanded;
            if (!expanded) {
                TreeNode.expandSubtree(rootNode);
            } else {
                TreeNode.collapseSubtree(rootNode);
            }
            TreeNode.flattenChildren(nodes, rootNode);
            adapter.notifyDataSetChanged();
            UiHelper.setTextIfChanged(expandAllButton, expanded
                    ? LangUtil.translate("\u5168\u90e8\u5c55\u5f00") : LangUtil.translate("\u5168\u90e8\u6298\u53e0"));
            return;
        }
        if (v == resetButton) {
            // Rebuilds the tree from native data, which drops every check and filter, and resets
            // the expand button to its initial label.
            loadTree();
            resetVisible = false;
            expanded = true;
            UiHelper.setTextIfChanged(expandAllButton, LangUtil.translate("\u5168\u90e8\u5c55\u5f00"));
            updateResetVisibility();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode clicked = (TreeNode) nodes.get(position);
            if (clicked == null) {
                return;
            }
            // Rows with rootKind 30 expand or collapse instead of being checked. For a row whose
            // style is 1, the expand-all button follows that row's new state.
            if (clicked.rootKind == 30) {
                resetVisible = true;
                updateResetVisibility();
                TreeNode.toggleAt(nodes, position, 3);
                ObjSelAdapter.updateGroupIcon(clicked, stateMap);
                if (clicked.style == 1) {
                    expanded = !clicked.expanded;
                    UiHelper.setTextIfChanged(expandAllButton, LangUtil.translate(
                            !clicked.expanded ? "\u5168\u90e8\u5c55\u5f00" : "\u5168\u90e8\u6298\u53e0"));
                }
            } else if (adapter.selectMode == 1 || selectAnyOne) {
                ObjSelAdapter.clearChecked(nodes);
                clicked.checked = true;
            } else {
                clicked.checked ^= true;
                ObjSelAdapter.refreshChecked(clicked);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object data) {
        if (selectAnyOne) {
            ObjSelAdapter.clearChecked(nodes);
            node.checked = true;
        } else {
            node.checked ^= true;
            ObjSelAdapter.refreshChecked(node);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        filterByKeyword();
    }

    // Turns fast scroll off again once the list has stayed idle for a while
    @Override
    public void onTick(Timer2 timer) {
        // Runs the check every tenth tick. Fast scroll is turned off only while the list is idle
        // and no onScroll call has arrived since it went idle.
        tickCount += 1;
        if (scrollIdle && tickCount % 10 == 0 && scrollCount == scrollCountAtIdle
                && listView.isFastScrollEnabled()) {
            listView.setFastScrollEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results the shared handler takes are not processed again here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        switch (requestCode) {
            case 21113: {
                BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
                if (extras == null) {
                    return;
                }
                int[] newIds = extras.getIntArray("idList");
                if (newIds == null || newIds.length == 0) {
                    return;
                }
                // In multi-select mode keep the previous selection alongside the search result
                if (adapter.selectMode != 1 && !selectAnyOne
                        && pendingIds != null && pendingIds.length > 0) {
                    newIds = unionIds(newIds, pendingIds);
                    pendingIds = null;
                }
                Set idSet = new HashSet();
                for (int id : newIds) {
                    idSet.add(id);
                }
                if (nodes.isEmpty()) {
                    return;
                }
                if (adapter.selectMode == 1 || selectAnyOne) {
                    ObjSelAdapter.clearChecked(nodes);
                }
                // Expands and flattens the whole tree before matching, so rows inside collapsed
                // groups can be checked.
                TreeNode.expandSubtree(rootNode);
                TreeNode.flattenChildren(nodes, rootNode);
                adapter.notifyDataSetChanged();
                for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                    TreeNode n = (TreeNode) it.next();
                    // Checks and expands each row whose style field is among the returned ids.
                    // Single-select modes cleared the old checks first.
                    if (idSet.contains(n.style)) {
                        n.setExpanded(true);
                        n.checked = true;
                    }
                }
                adapter.notifyDataSetChanged();
                // Posted, so the scroll runs after the list has taken in the new rows. It scrolls
                // to the first matching row.
                listView.post(() -> {
                    matchIndex = 0;
                    findMatchIndex(nodes, new ArrayList(idSet));
                    listView.setSelection(Math.max(matchIndex - 1, 0));
                });
                return;
            }
        }
    }
}
