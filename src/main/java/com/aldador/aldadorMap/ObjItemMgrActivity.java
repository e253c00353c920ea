/*
 * Browses and edits a tree of map objects held by native services, listing one group's children at
 * a time in a DragListView under a clickable breadcrumb of the groups opened so far. Two trees can
 * be chosen by tab: favType 1 opens root object 1 and edits through JNIOMapSrv, and favType 2
 * opens root object 209 and routes most edits through JNICompFavo. navStack holds one TreeNode per
 * crumb and rows holds one TreeNode per listed child; openObjItem pushes a crumb and then
 * showFolder and populateList rebuild rows, while navigateTo pops crumbs back to a target. Where a
 * lookup with the true flag returns an item, JNIOMapSrv.UnLockObj(true) follows once its fields
 * are read. The activity also resizes its own window by edge drags in landscape, and drives
 * attachment download and upload sessions through native command callbacks, timers and a shared
 * progress dialog.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Serves as its own click, item-click, long-click, drag, timer, row-action and native-result
 * listener, so each callback below tells its sources apart by comparing the incoming view,
 * adapter, timer or result group with the fields it holds.
 */
public class ObjItemMgrActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, DragListView.DragListener, Timer2.TimerListener,
        ResultCallback, AdapterView.OnItemLongClickListener {
    /**
     * Static, so sizes computed by one instance stay for later ones. onCreate fills each only
     * while it is still zero, and onConfigurationChanged recomputes all three in landscape.
     * handleResizeTouch keeps the width at or above minPanelWidth and the height between
     * minPanelHeight and maxPanelHeight.
     */
    private static int minPanelWidth;
    private static int minPanelHeight;
    private static int maxPanelHeight;

    HorizontalScrollView tabScroll;
    /**
     * Filled by checkMissingAttachments(false) with the ids the native side reports as needing
     * upload; confirmUploadAttachments hands this array to startUploadAttachments, which stores
     * the same reference in uploadAttaIds.
     */
    long[] needUploadAttaIds;
    TextView hintText;
    /**
     * Filled by checkMissingAttachments(true). confirmCacheAttachments offers to download these
     * ids, both when called directly and after an upload session finishes or is cancelled.
     */
    long[] needDownloadAttaIds;
    DragListView listView;
    /**
     * The array the running upload walks through; uploadIndex picks the current element in
     * uploadNextAttachment and in onResult.
     */
    long[] uploadAttaIds;
    StatusBarToolbar toolbar;
    /**
     * Set by uploadNextAttachment to the record of the attachment being sent, and read by
     * updateUploadProgress to build the file name in the dialog title; null until the first upload
     * starts.
     */
    VcMapSignAttachment currentUploadAttachment;
    LinearLayout editBar;
    Button selectAllButton;
    Button invertButton;
    Button moveButton;
    Button deleteButton;
    Button moreButton;
    ImageView tagHideIcon;
    ImageView trackHideIcon;
    ImageView shapeHideIcon;
    ImageView searchIcon;
    FrameLayout frame;
    /**
     * Raw screen coordinates and window size captured on ACTION_DOWN. Each ACTION_MOVE measures
     * its change from these start values rather than from the previous event.
     */
    private int dragStartX, dragStartY;
    private int dragStartWidth, dragStartHeight;
    TextView titleView;
    Button backButton;
    Button menuButton;
    View sidePanelPrimary;
    View sidePanelSecondary;
    View sidePanelDocked;
    LinearLayout loginBar;
    MyBoxTextButton localTabButton;
    MyBoxTextButton companyTabButton;
    LinearLayout pathBar;
    LinearLayout pathContainer;
    /**
     * Request codes matched in onActivityResult, alongside the literal codes 21001 and 24006.
     * requestKmlExport is used to start BackupAndRecoveryActivity, and its result in turn starts
     * KmlExportActivity with the returned extras.
     */
    final int requestMoveObj = 2;
    final int requestGroupPick = 3;
    final int requestKmlExport = 4;
    final int requestObjSelect = 1002;
    final int requestGroupSelect = 1003;
    /**
     * ACTION_DOWN sets at most one of the side flags or the bottom flag; ACTION_UP and
     * ACTION_CANCEL clear all three together.
     */
    private boolean resizingRightEdge = false;
    private boolean resizingLeftEdge = false;
    private boolean resizingBottomEdge = false;
    /**
     * Width in pixels of the touch band along a window edge that starts a resize.
     */
    private final int edgeSize = 50;

    /**
     * Id of the group whose children are listed in rows. showFolder sets it, so every navigation
     * path updates it, and menus, sorts, rights checks and drag moves use it as their target.
     */
    int currentGroupId = 0;
    /**
     * True while checkboxes are shown; ObjItemAdapter, onItemClick and onItemLongClick change
     * behavior on it, and setSelectMode is the only place that assigns it.
     */
    boolean selectMode = false;
    /**
     * 1 shows the tree rooted at object 1; 2 shows the tree rooted at object 209 and sends edits
     * through JNICompFavo. The intent may supply any value, and onCreate turns anything other than
     * 1 or 2 into 1; the tab buttons set 1 or 2 directly.
     */
    int favType = 0;
    /**
     * Object id from the intent's idObj extra. restoreNavPath opens the folders above it, and
     * populateList marks its row removable so the adapter draws it green and selects it.
     */
    int initialObjId = 0;
    /**
     * Object whose attachment screen was opened from onItemAction event 4; the 24006 result writes
     * the returned map settings to this id and then resets it to 0.
     */
    int pendingMapSignObjId = 0;
    /**
     * Handle of the tree that copyToGroup loads when a password is supplied; 0 means none is
     * loaded. startCopyFromLocal resets it together with the two one-element arrays that
     * LoadObjTreeRet1 fills, and copyToGroup reads loadFailCount[0] to decide whether to warn
     * before copying.
     */
    long loadedTreeHandle = 0;
    int[] loadTreeOut1 = new int[1];
    int[] loadFailCount = new int[1];
    /**
     * Row model shared by reference with ObjItemAdapter. Code changes this list in place and then
     * calls notifyDataSetChanged; assigning a new list here would leave the adapter showing the
     * old one.
     */
    ArrayList rows = new ArrayList();
    ObjItemAdapter listAdapter = null;
    /**
     * Native handle of the running attachment download; nonzero from cacheAttachments until
     * handleCfaResult or stopUploadSession frees it, and onResult only forwards download commands
     * while it is set.
     */
    long cfaHandle = 0;
    /**
     * Ids returned by GetCurrentObjItemList, rebuilt by loadCurrentObjIds. Rows for these ids are
     * drawn red by getItemTextColor, and crumbs get the current-object color from getRowIcon.
     */
    Set currentObjIdSet = new HashSet();
    /**
     * Hide flags for object types 7, 8 and 13, read from JNIOMapSrv by refreshTitles. Each hide
     * icon click passes the negation of its flag to HideObjType and then has refreshTitles read
     * the flags again.
     */
    boolean tagHidden = false;
    boolean trackHidden = false;
    boolean shapeHidden = false;
    /**
     * Icon cache keyed by long, passed to oFun.getObjIcon for every row that populateList builds;
     * it lives as long as the activity.
     */
    LongSparseArray iconCache = new LongSparseArray();

    public Object pendingDataA = null;
    public Object pendingDataB = null;
    public Object pendingDataC = null;

    /**
     * Breadcrumb stack, root first. Each TreeNode keeps its object id in sortOrder, its label
     * TextView in extraData, its state icon in tagObject, the separator before it in payload (null
     * on the root), and in style the id of the child opened from it, which navigateTo uses to
     * reselect that child.
     */
    private final ArrayList navStack = new ArrayList();

    /**
     * One listener for every breadcrumb label and icon; both views of a crumb carry the same
     * TreeNode as tag, and the handler tells them apart by comparing the view with node.extraData
     * or node.tagObject.
     */
    private final View.OnClickListener itemClickHandler;

    /**
     * Fast-scroll bookkeeping: onScroll counts every scroll callback, reaching the idle state
     * copies that count into scrollCountAtIdle, and onTick hides the thumb only when the count has
     * not moved since.
     */
    boolean scrollIdle = false;
    int scrollCount = 0;
    int scrollCountAtIdle = 0;
    int timerTicks = 0;
    /**
     * Both timers call back into onTick, which tells them apart by identity. reloadTabs starts
     * refreshTimer at 100 ms and onDestroy stops it; uploadTimer runs only while an upload waits
     * for the company sync to end.
     */
    Timer2 refreshTimer = new Timer2(this);
    Timer2 uploadTimer = new Timer2(this);
    boolean isCompassAtta = false;
    /**
     * Attachment ids of the object last opened through onItemAction event 4: the main id first,
     * then backup ids up to the first zero.
     */
    public long[] copyAttaIds = null;
    /**
     * Limits the help tip in populateList to one showing per activity instance.
     */
    boolean helpShown = false;
    /**
     * Snapshot of checked ids taken by setSelectedHidden and showSelected. While select mode is
     * on, populateList checks rows whose ids are in it again, so the refresh that follows a hide
     * or show keeps the selection. Leaving select mode empties it.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Upload progress: index of the attachment being sent, number requested, and error count;
     * confirmUploadAttachments resets all three before asking to start.
     */
    int uploadIndex = 0, uploadTotal = 0, uploadErrCount = 0;
    /**
     * Dialog of the current download or upload session, or null. stopUploadSession dismisses it,
     * and only when one was open does it clear the busy flag and post message 707.
     */
    DialogHelper progressDialog = null;
    /**
     * Set by a long press in select mode and cleared in onDragStopped; canStartDrag returns it, so
     * a drag begins only after such a long press.
     */
    boolean dragActive = false;
    /**
     * Ancestor ids built by collectAncestors, nearest parent first; restoreNavPath walks it
     * backwards so folders open from the top of the tree down.
     */
    ArrayList ancestorIds = new ArrayList();

    /**
     * The breadcrumb handler is built in the constructor because it captures this activity and its
     * fields; addNavItem attaches it to each crumb's label and icon.
     */
    public ObjItemMgrActivity() {
        itemClickHandler = view -> {
            boolean isText = view instanceof TextView;
            if (isText || view instanceof ImageView) {
                if (isText) {
                    // The tag is the crumb's TreeNode; matching node.extraData against the view
                    // confirms the tap hit that crumb's label.
                    TreeNode node = DataUtils.castObject(((TextView) view).getTag(), TreeNode.class);
                    if (node.extraData == view) {
                        // sortOrder holds the crumb's object id.
                        int objId = node.sortOrder;
                        // Tapping the crumb of 209 while JNICompFavo reports it unloaded first
                        // asks to load. Passing 0 makes loadOrUnloadFavGroup target currentGroupId
                        // as it stands before navigateTo changes it, and navigation goes ahead
                        // without waiting for the dialog.
                        if (favType == 2 && objId == 209 && !JNICompFavo.IsLoad()) {
                            loadOrUnloadFavGroup(false, 0);
                        }
                        navigateTo(objId);
                        // Any crumb tap turns the navigation tip off for good, both in AppState
                        // and through setNavTipEnabled, and hides the tip text.
                        AppState.showTipForNavBar = false;
                        AppState.setNavTipEnabled(false);
                        hintText.setVisibility(View.GONE);
                    }
                }

                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    TreeNode node = DataUtils.castObject(iv.getTag(), TreeNode.class);
                    if (node.tagObject == view) {
                        // Calls SetMapObjTmpShowState with mode 2 on the crumb's object, then
                        // reads the resulting show state back with SetMapObjBufShowState(..., -1)
                        // while the item is locked; the value uses the codes getTypeIcon maps.
                        JNIOCommon.SetMapObjTmpShowState(node.sortOrder, 2, true);
                        VcObjItem oi2 = JNIOMapSrv.GetObjItemFromTree(node.sortOrder, true);
                        if (oi2 != null) {
                            int show = JNIOMapSrvFunc.SetMapObjBufShowState(oi2.lpObjBuf, oi2.iType, -1);
                            JNIOMapSrv.UnLockObj(true);

                            // Hiding the whole local favorite root asks for confirmation first
                            if (node.sortOrder == 1 && !AppState.hideTipAcked && (show == 0 || show == 2)) {
                                // Each dialog button restyles the crumb only once chosen; the
                                // second one also stores through setTipDismissed that the warning
                                // was dismissed.
                                DialogInterface.OnClickListener okAction = (dialog, which) -> refreshRowStyle(node, iv, show);
                                DialogInterface.OnClickListener dontAskAction = (dialog, which) -> {
                                    AppState.setTipDismissed(true);
                                    refreshRowStyle(node, iv, show);
                                };
                                // Cancel repeats the mode-2 call, the state read and the unlock,
                                // and does not restyle the crumb.
                                DialogInterface.OnClickListener cancelAction = (dialog, which) -> {
                                    JNIOCommon.SetMapObjTmpShowState(node.sortOrder, 2, true);
                                    JNIOMapSrvFunc.SetMapObjBufShowState(oi2.lpObjBuf, oi2.iType, -1);
                                    JNIOMapSrv.UnLockObj(true);
                                };
                                oFun.showThreeButtonDialog(this, LangUtil.translate("\u63d0\u793a"),
                                        LangUtil.translate("\u9690\u85cf\u6574\u4e2a\u672c\u5730\u6536\u85cf\u5939\u5c06\u5bfc\u81f4\u6240\u6709\u672c\u5730\u6536\u85cf\u5939\u5bf9\u8c61\u5728\u5730\u56fe\u4e0a\u4e0d\u53ef\u89c1\uff0c\u786e\u5b9a\u8981\u9690\u85cf\u5417\uff1f"),
                                        okAction, LangUtil.translate("\u786e\u5b9a"), dontAskAction, LangUtil.translate("\u4e0d\u518d\u63d0\u793a"), cancelAction, LangUtil.translate("\u53d6\u6d88"));
                                // Returning here leaves the crumb's icon and color as they were
                                // until a dialog button runs.
                                return;
                            }
                            // No dialog is needed, so the crumb's icon and label color follow the
                            // new state at once.
                            refreshRowStyle(node, iv, show);
                        }
                    }
                }
            }
        };
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Replaces currentObjIdSet from the native list instead of adding to it, so ids that stopped
     * being current drop out; callers run it before redrawing rows or crumbs so the red and
     * current colors are fresh.
     */
    void loadCurrentObjIds() {
        int[] current = JNIOMapSrv.GetCurrentObjItemList();
        // Arrays.stream on an int array needs API 24 (N); older devices build the same set with
        // the loop below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.currentObjIdSet = Arrays.stream(current).boxed().collect(Collectors.toSet());
            return;
        }
        this.currentObjIdSet = new HashSet<>();
        for (int id : current) {
            this.currentObjIdSet.add(id);
        }
    }

    /**
     * True on the UI thread; refreshList uses it to decide whether it must re-post itself before
     * touching views.
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Redraws the hide toggles from the cached flags: 0 redraws all three icons, while 7, 8 or 13
     * redraws only the matching one. It must run after refreshTitles has read the flags.
     */
    private void updateHideIcons(int objType) {
        if (objType == 7 || objType == 0) {
            tagHideIcon.setImageResource(tagHidden ? ResourceIds2.icTagHidden : ResourceIds2.icTagShown);
        }
        if (objType == 8 || objType == 0) {
            trackHideIcon.setImageResource(trackHidden ? ResourceIds2.icTrackHidden : ResourceIds2.icTrackShown);
        }
        if (objType != 13 && objType != 0) {
            return;
        }
        shapeHideIcon.setImageResource(shapeHidden ? ResourceIds2.icShapeHidden : ResourceIds2.icShapeShown);
    }

    /**
     * Reads the three hide flags from JNIOMapSrv, then writes the title and both tab labels,
     * adding a suffix in parentheses that names the hidden type or a shared text when several are
     * hidden.
     */
    public void refreshTitles() {
        int mode = JNIOCommon.GetGIntL();
        // GetGIntL values 1 and 2 select the longer company tab label; any other value uses the
        // short one.
        boolean login = (mode == 1 || mode == 2);
        tagHidden = JNIOMapSrv.IsObjTypeHide(7);
        trackHidden = JNIOMapSrv.IsObjTypeHide(8);
        shapeHidden = JNIOMapSrv.IsObjTypeHide(13);
        String localTitle = LangUtil.translate("\u672c\u5730\u6536\u85cf\u5939");
        String localTabText = LangUtil.translate("\u672c\u5730\u6536\u85cf\u5939");
        String cloudTabText = (login ? LangUtil.translate("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939") : LangUtil.translate("\u4f01\u4e1a"));
        String suffix;
        int cnt;
        // cnt counts hidden types and suffix keeps the text of the last hidden one in the order 7,
        // 8, 13. Example: only type 8 hidden gives cnt 1 and the type-8 suffix; types 7 and 13
        // hidden give cnt 2, so gt1 switches every label to the shared several-hidden text.
        if (tagHidden) {
            suffix = LangUtil.translate("\u6807\u7b7e\u9690\u85cf");
            cnt = 1;
        } else {
            suffix = "";
            cnt = 0;
        }
        if (trackHidden) {
            cnt++;
            suffix = LangUtil.translate("\u8f68\u8ff9\u9690\u85cf");
        }
        if (shapeHidden) {
            cnt++;
            suffix = LangUtil.translate("\u56fe\u5f62\u9690\u85cf");
        }
        boolean gt1 = cnt > 1;

        if (cnt != 0) {
            localTitle = gt1 ? LangUtil.format("%s(%s)", localTitle, LangUtil.translate("\u591a\u79cd\u9690\u85cf"))
                    : LangUtil.format("%s(%s)", localTitle, suffix);
        }
        UiHelper.setTextIfChanged(titleView, localTitle);

        // Tab labels are written only while their buttons are visible; invisible tabs keep their
        // old text.
        if (UiHelper.isVisible(localTabButton)) {
            if (cnt != 0) {
                String local = LangUtil.translate("\u672c\u5730");
                localTabText = gt1 ? LangUtil.format("%s(%s)", local, LangUtil.translate("\u591a\u79cd\u9690\u85cf"))
                        : LangUtil.format("%s(%s)", local, suffix);
            }
            UiHelper.setTextIfChanged(localTabButton, localTabText);
        }
        if (UiHelper.isVisible(companyTabButton)) {
            if (cnt != 0) {
                String company = LangUtil.translate("\u4f01\u4e1a");
                cloudTabText = gt1 ? LangUtil.format("%s(%s)", company, LangUtil.translate("\u591a\u79cd\u9690\u85cf"))
                        : LangUtil.format("%s(%s)", company, suffix);
            }
            UiHelper.setTextIfChanged(companyTabButton, cloudTabText);
        }
    }

    /**
     * Records the position for the next launch, but only while savedNavId is 0, so a saved
     * position waiting for restoreNavPath is never overwritten. Stores the top crumb's id and the
     * first visible row, and clears the saved selection.
     */
    void saveViewState() {
        if (AppState.savedNavId == 0 && listView != null) {
            if (navStack != null && !navStack.isEmpty()) {
                AppState.savedNavId = ((TreeNode) navStack.get(navStack.size() - 1)).sortOrder;
            }
            AppState.savedScrollPos = listView.getFirstVisiblePosition();
            AppState.savedSelectId = 0;
        }
    }

    /**
     * Static entry for other screens. AppUtils.objItemMgrActivity is set in onCreate and cleared
     * in onDestroy, so this does nothing when no instance is registered.
     */
    public static void refreshActivity() {
        ObjItemMgrActivity activity = AppUtils.objItemMgrActivity;
        if (activity == null)
            return;
        activity.refreshList(0);
    }

    /**
     * Starts picking objects to copy into the current company folder; the root 209 itself is
     * refused with a message. The password tree state is reset so copyToGroup, reached through the
     * requestObjSelect result, loads a fresh tree if a password comes back.
     */
    void startCopyFromLocal() {
        int idGroupSel = currentGroupId;
        if (idGroupSel == 209) {
            oFun.showMessage(this, null,
                    LangUtil.translate("\u4e0d\u80fd\u5728\u6839\u76ee\u5f55\u4e0b\u79fb\u52a8\u5bf9\u8c61\u6216\u5c06\u5bf9\u8c61\u79fb\u5165\u6839\u76ee\u5f55"));
            return;
        }
        loadedTreeHandle = 0;
        loadTreeOut1 = new int[1];
        loadFailCount = new int[1];
        Bundle b = new Bundle();
        b.putInt("idObj", idGroupSel);
        b.putBoolean("bRelateSign", true);
        b.putBoolean("bcheckUnload", true);
        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, requestObjSelect, b);
    }

    /**
     * Starts copying checked rows to the local tree: runs CheckCanCopy, then opens the group
     * picker with the ids nested in an oBundleData bundle, which the requestGroupSelect result
     * unpacks.
     */
    void startCopyToLocal() {
        ArrayList<Integer> lis = getSelectedIds();
        if (lis.isEmpty()) {
            oFun.showToast(this, LangUtil.translate("\u8bf7\u9009\u62e9\u53ef\u7528\u6761\u76ee"));
            return;
        }
        int[] ids = DataUtils.toIntArray(lis);
        int[] needLoad = new int[1];
        int[] cannotOpt = new int[1];
        int[] cannotOptByLocal = new int[1];
        int[] delReadOnlyCount = new int[1];
        boolean isOK = JNICompFavo.CheckCanCopy(ids, ids.length, needLoad, cannotOpt, cannotOptByLocal, delReadOnlyCount);
        // Stops only when nothing is counted in cannotOpt and the check still failed; other
        // outcomes go on to the picker, and the result handler runs the same check again and
        // reports partial problems.
        if (cannotOpt[0] == 0 && !isOK) {
            oFun.showMessage(this, null, LangUtil.translate("\u60a8\u6ca1\u6709\u6743\u9650\u79fb\u52a8\u3001\u590d\u5236\u6216\u5220\u9664\u6240\u9009\u5b9a\u7684\u5bf9\u8c61\uff01"));
            return;
        }

        Bundle b = new Bundle();
        b.putIntArray("idList", ids);
        Bundle bnd = new Bundle();
        bnd.putBundle("oBundleData", b);
        bnd.putBoolean("bAttachmentOpt", true);
        UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSelect, bnd);
    }

    void openSettings() {
        UiHelper.startActivityForDefaultResult(this, CompFavSetActivity.class, null);
    }

    /**
     * Only checked rows can be dragged; with an empty list nothing can.
     */
    @Override
    public boolean canDrag(DragListView view, ListAdapter adapter, int index) {
        ArrayList adapterRows = rows;
        if (adapterRows != null && !adapterRows.isEmpty()) {
            return ((TreeNode) rows.get(index)).checked;
        }
        return false;
    }

    /**
     * Loads or unloads a company group after confirmation; only valid when favType is 2, and
     * idGroup 0 means the current folder.
     */
    void loadOrUnloadFavGroup(boolean isUnload, int idGroup) {
        if (favType != 2) {
            oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("\u672a\u77e5\u9519\u8bef[%1]"),
                    LangUtil.translate("\u672c\u5730\u6536\u85cf\u5939")));
            return;
        }
        if (idGroup == 0) {
            idGroup = currentGroupId;
        }
        int[] groups = {idGroup};
        boolean[] isRootLevel = new boolean[1];
        // GetCannotLoadObjId returns a positive id when some group cannot change state;
        // isRootLevel[0] then picks between asking for a root-level folder and naming that object
        // with its current load state.
        int idObj = JNICompFavo.GetCannotLoadObjId(isUnload, groups, isRootLevel);
        if (idObj > 0) {
            if (!isRootLevel[0]) {
                oFun.showMessage(this, null, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61",
                        "\u8bf7\u9009\u62e9\u6839\u6587\u4ef6\u5939\u6216\u6839\u6587\u4ef6\u5939\u4e0b\u7684\u7b2c\u4e00\u7ea7\u6587\u4ef6\u5939\uff01"));
                return;
            }
            String state = LangUtil.translate(isUnload ? "\u672a\u52a0\u8f7d" : "\u5df2\u52a0\u8f7d");
            oFun.showMessage(this, null, LangUtil.format("[%s]%s", MapFunctions.getObjItemName(idObj, null), state));
            return;
        }
        String confirmMsg = LangUtil.translate(
                isUnload ? "\u786e\u5b9a\u8981\u5378\u8f7d[%1]\u5417\uff1f" : "\u786e\u5b9a\u8981\u52a0\u8f7d[%1]\u5417\uff1f");
        String confirmText = LangUtil.fillPlaceholders(confirmMsg, MapFunctions.getObjItemName(idGroup, null));
        // On confirmation the load or unload runs and reloadTabs rebuilds the breadcrumb and the
        // list from the root.
        oFun.showConfirm(this, null, confirmText, (dialog, which) -> {
            JNICompFavo.LoadGroup(isUnload, groups);
            reloadTabs();
        });
    }

    @Override
    public void onDragStart(DragListView view, ListAdapter adapter, int index) {
    }

    /**
     * Requests a manual company sync by setting sync flag 2, after three checks that each show a
     * message and stop: the sync flag already 0, no company login, or the company tree not loaded.
     */
    void syncCompanyFavorites() {
        if (JNIOMapSrv.GetCompFavoriteSyncFlag() == 0) {
            oFun.showMessage(this, null,
                    LangUtil.translate("\u60a8\u5df2\u8bbe\u7f6e\u6210\u81ea\u52a8\u4e0e\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u540c\u6b65\u6570\u636e\uff0c\u4e0d\u9700\u8981\u624b\u52a8\u540c\u6b65"));
            return;
        }
        if (!JNICompFavo.IsLogin()) {
            oFun.showMessage(this, null,
                    LangUtil.translate("\u8bf7\u5148\u767b\u5f55\u4f01\u4e1a\u670d\u52a1\u5668\u540e\u518d\u6267\u884c\u6b64\u64cd\u4f5c"));
            return;
        }
        if (!JNICompFavo.IsLoad()) {
            oFun.showMessage(this, null, LangUtil.translate("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u6ca1\u6709\u52a0\u8f7d\uff01"));
            return;
        }
        JNICompFavo.SetSyncFlag(2);
    }

    /**
     * Sorts the children of currentGroupId after a rights check and a confirmation. sortType comes
     * from showMoreMenu (10 to 14). With favType 2, codes 10, 12 and 13 become SortOflGroup modes
     * 0, 3 and 1, code 14 does nothing, and code 11 still reaches the local sort. Locally, 10
     * sorts by name and the other codes pass through as the flag type.
     */
    void sortFolder(String title, int sortType) {
        boolean isOfl = (favType == 2);
        int[] ids = new int[1];
        int groupId = currentGroupId;
        ids[0] = groupId;
        if (!oFun.checkObjRights(this, ids)) {
            return;
        }
        if (isOfl) {
            boolean[] notLoaded = new boolean[1];
            // For company folders the check can fail because the folder is not loaded
            // (notLoaded[0]) or because it cannot be operated on; each case shows its own message.
            if (!JNICompFavo.CheckOflCanSortByLocalID(groupId, notLoaded)) {
                if (notLoaded[0]) {
                    oFun.showToast(this, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u6587\u4ef6\u5939\u672a\u52a0\u8f7d"));
                    return;
                }
                oFun.alertCannotOperateObj(this, groupId, true);
                return;
            }
        }
        oFun.showConfirm(this, null,
                LangUtil.fillPlaceholders(LangUtil.translate("\u786e\u5b9a\u8981\u5bf9\u5f53\u524d\u6587\u4ef6\u5939\u6267\u884c[%1]\u64cd\u4f5c\u5417\uff1f"),
                        title), (dialog, which) -> {
                    switch (sortType) {
                        case 10:
                            if (isOfl) {
                                JNICompFavo.SortOflGroup(groupId, 0);
                                break;
                            }
                            JNIOMapSrv.SortTreeGroupItemByName(groupId, true, false);
                            break;
                        case 11:
                            JNIOMapSrv.SortTreeGroupItemByFlagType(11, groupId, true, false);
                            break;
                        case 12:
                            if (isOfl) {
                                JNICompFavo.SortOflGroup(groupId, 3);
                                break;
                            }
                            JNIOMapSrv.SortTreeGroupItemByFlagType(12, groupId, true, false);
                            break;
                        case 13:
                            if (isOfl) {
                                JNICompFavo.SortOflGroup(groupId, 1);
                                break;
                            }
                            JNIOMapSrv.SortTreeGroupItemByFlagType(13, groupId, true, false);
                            break;
                        case 14:
                            if (!isOfl) {
                                JNIOMapSrv.SortTreeGroupItemByFlagType(14, groupId, true, false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Whichever branch ran, the list is refreshed once and notifyDataChanged is
                    // called.
                    refreshList(0);
                    oFun.notifyDataChanged(true, false);
                });
    }

    /**
     * Lets the user resize this window by dragging an edge in landscape; portrait hands the event
     * straight to super. Undocked, the band at the right edge (or the left edge with the alternate
     * panel) changes the width; docked, the top band changes height and position. Returns true
     * while a side resize consumes the event.
     */
    boolean handleResizeTouch(MotionEvent event) {
        if (!oFun.isLandscape(this)) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int width = getWindow().getDecorView().getWidth();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Event coordinates are relative to the window, so the bands lie edgeSize pixels
                // inside its left, right and top edges; the drag itself is tracked in raw screen
                // coordinates.
                boolean inRight = x >= width - edgeSize;
                boolean inLeft = x <= edgeSize;
                boolean inTop = y <= edgeSize;
                if (!aldadorMapActivity.isPanelDocked) {
                    boolean altPanel = AppState.useAltPanel;
                    // Exactly one horizontal mode is armed: the right edge for the normal panel,
                    // the left edge for the alternate one.
                    if ((!altPanel && inRight) || (altPanel && inLeft)) {
                        resizingRightEdge = !altPanel;
                        resizingLeftEdge = altPanel;
                        dragStartX = (int) event.getRawX();
                        dragStartWidth = getWindow().getAttributes().width;
                        return true;
                    }
                }

                // The vertical resize is armed without consuming the down event, which still
                // reaches super.onTouchEvent.
                if (aldadorMapActivity.isPanelDocked && inTop) {
                    resizingBottomEdge = true;
                    dragStartY = (int) event.getRawY();
                    dragStartHeight = getWindow().getAttributes().height;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (resizingRightEdge) {
                    // Width follows the finger: start width plus dx, kept at least minPanelWidth
                    // and at most the screen width minus 48 dp. Example: start 600, dx +150,
                    // screen 1920, 48 dp = 96 px gives min(1824, 750) = 750.
                    int dx = (int) event.getRawX() - dragStartX;
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    int deviceWidth = oFun.getScreenSize(this)[0];
                    int newWidth = Math.max(minPanelWidth, dragStartWidth + dx);
                    params.width = Math.min(deviceWidth - oFun.dpToPx(this, 48.0F), newWidth);
                    getWindow().setAttributes(params);
                    // The new width is saved in AppState as the panel width on every move.
                    AppState.setPanelWidth(params.width);
                    return true;
                }
                if (resizingLeftEdge) {
                    int rawX = (int) event.getRawX();
                    // On the left edge the window grows as the finger moves left, so the change is
                    // start x minus current x: start width 600 and a 100 px move left gives 700.
                    int deltaWidth = dragStartX - rawX;
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    int deviceWidth = oFun.getScreenSize(this)[0];

                    int newWidth = dragStartWidth + deltaWidth;
                    newWidth = Math.max(minPanelWidth, newWidth);
                    params.width = Math.min(deviceWidth - oFun.dpToPx(this, 48.0F), newWidth);
                    // Each left-edge move also resets the window's y to the map's top offset.
                    params.y = aldadorMapActivity.windowTopY;
                    AppState.setPanelWidth(params.width);
                    getWindow().setAttributes(params);
                    return true;
                }
                if (resizingBottomEdge) {
                    // dy is the raw finger y, not a difference; deltaHeight is start y minus
                    // current y, so dragging the top edge up grows the window.
                    int dy = (int) event.getRawY();
                    int deltaHeight = dragStartY - dy;
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    int deviceHeight = oFun.getScreenSize(this)[1];
                    int newHeight = dragStartHeight + deltaHeight;
                    // Height is clamped to [minPanelHeight, maxPanelHeight]; the top follows the
                    // finger within [windowTopY, screen height - bottom margin - minPanelHeight],
                    // then moves up if the window would pass the bottom margin. Example: screen
                    // 1080, margin 40, height 500, finger at 700: 700 + 500 = 1200 > 1040, so y
                    // becomes 540.
                    newHeight = Math.min(maxPanelHeight, Math.max(minPanelHeight, newHeight));
                    int minY = aldadorMapActivity.windowTopY;
                    int maxY = deviceHeight - aldadorMapActivity.windowBottomMargin - minPanelHeight;
                    params.y = Math.min(maxY, Math.max(minY, dy));
                    if (params.y + newHeight > deviceHeight - aldadorMapActivity.windowBottomMargin) {
                        params.y = deviceHeight - newHeight - aldadorMapActivity.windowBottomMargin;
                    }
                    params.height = newHeight;
                    AppState.setPanelHeight(newHeight);
                    AppState.setPanelY(params.y);
                    getWindow().setAttributes(params);
                    // After setAttributes the same parameters are also pushed through the window
                    // manager's updateViewLayout for the decor view.
                    getWindow().getWindowManager().updateViewLayout(getWindow().getDecorView(), params);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any release or cancel ends every resize mode.
                resizingLeftEdge = resizingRightEdge = resizingBottomEdge = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Unloads a local group after the editability check and refreshes through the static entry,
     * which reaches this same instance while it is registered.
     */
    void unloadGroup(int objId) {
        if (!oFun.checkGroupEditable(this, objId, 0, false, true, 4))
            return;

        JNIOMapSrv.UnLoadObjGroup(objId, true);
        refreshActivity();
    }

    /**
     * Opens a group as a new breadcrumb and lists its children. An unloaded group other than 209
     * is not opened; the user is offered a load instead, behind a password prompt when the group
     * is encrypted.
     */
    void openObjItem(int objId) {
        VcObjItem oi = JNIOMapSrv.GetObjItemFromTree(objId, true);
        if (oi == null)
            return;
        // The show state is read while the item is locked, before UnLockObj; the group record is
        // fetched with type 30, the type whose records are VcObjGroup.
        int mode = JNIOMapSrvFunc.SetMapObjBufShowState(oi.lpObjBuf, oi.iType, -1);
        VcObjGroup grp = DataUtils.castObject(
                JNIOMapSrv.GetObjItemObjSign(oi.lpThis, 0, 30),
                VcObjGroup.class);
        JNIOMapSrv.UnLockObj(true);
        if (grp == null)
            return;
        String name = DataUtils.bytesToString(grp.strName);
        // bLoadOk 0 marks an unloaded group; 209 is exempt because its loaded state comes from
        // JNICompFavo.IsLoad instead.
        if (grp.bLoadOk == 0 && objId != 209) {
            // After a company load this branch does not refresh; onTick refreshes whenever
            // GetCompFavoriteTreeUpdate reports an update. A local group is loaded from the
            // database and the list is refreshed here. Neither path opens the folder.
            DialogInterface.OnClickListener loadCb = (dialog, which) -> {
                if (favType == 2) {
                    JNICompFavo.LoadGroup(false, new int[]{objId});
                    return;
                }
                if (!JNIOMapSrv.LoadObjGroupFromDb(objId, null)) {
                    oFun.showToast(this, LangUtil.translate("\u52a0\u8f7d\u5931\u8d25"));
                }
                refreshList(0);
            };

            if (grp.bCrypt != 0) {
                DialogUtils.showSimpleInputDialog(this, sPwd -> {
                    // The password is checked first; only a match runs the load callback, called
                    // with no dialog.
                    if (!JNIOMapSrv.CheckObjMapGroupPwd(objId, sPwd, true)) {
                        oFun.showToast(this, LangUtil.translate("\u5bc6\u7801\u9519\u8bef"));
                        return;
                    }
                    loadCb.onClick(null, 0);
                }, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u8f93\u5165\u5bc6\u7801\u4ee5\u52a0\u8f7d\u8be5\u6587\u4ef6\u5939"),
                        LangUtil.format("%s:", LangUtil.translate("\u5bc6\u7801")),
                        null, null, null, 3);
                return;
            }
            oFun.showConfirm(this, null,
                    LangUtil.format("%s, %s",
                            LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u6587\u4ef6\u5939\u672a\u52a0\u8f7d"),
                            LangUtil.translate("\u8981\u73b0\u5728\u52a0\u8f7d\u5417\uff1f")),
                    loadCb);
            return;
        }
        // The crumb label is the name followed by nAllChild in brackets, e.g. name[12]; 209 gets
        // the hidden color from getRowIcon while it is not loaded.
        String label = name + LangUtil.format("[%d]", grp.nAllChild);
        boolean ready = (objId == 209 ? JNICompFavo.IsLoad() : true);
        int color = getRowIcon(oi.idObj, mode, ready);
        // addNavItem always returns true, so the folder is always listed, with selection code 0.
        if (addNavItem(oi.idObj, label, color, mode))
            openGroupFolder(objId);
    }

    /**
     * Reopens the folder path recorded by saveViewState or implied by initialObjId, then restores
     * the scroll position. It expects reloadTabs to have pushed the root crumb already, since each
     * openObjItem adds a crumb above the current top.
     */
    public void restoreNavPath() {
        if (initialObjId != 0 || (AppState.savedNavId > 1 && AppState.savedNavId != 209)) {
            ancestorIds.clear();
            // initialObjId takes precedence over the saved id. A saved id is put first in the list
            // so it opens last; for initialObjId only its ancestors are opened, leaving its parent
            // listed with the object's row marked.
            collectAncestors(initialObjId == 0 ? AppState.savedNavId : initialObjId);
            if (initialObjId == 0 && AppState.savedNavId > 1) {
                ancestorIds.add(0, AppState.savedNavId);
                AppState.savedNavId = 0;
            }
            int count = ancestorIds.size();
            if (count > 0) {
                // Walks from the farthest ancestor down. Example: saved id 57 whose parent 40 sits
                // under 12 under root 1 gives [57, 40, 12], opened as 12, 40, 57.
                for (int i = count - 1; i >= 0; i--) {
                    openObjItem((Integer) ancestorIds.get(i));
                }
            }
            // Posted so the scroll runs after the new crumbs are laid out, bringing the deepest
            // one into view.
            tabScroll.post(() -> tabScroll.fullScroll(View.FOCUS_RIGHT));
        }
        // Saved ids that are the roots need no reopening, but are cleared so saveViewState can
        // write again.
        if (AppState.savedNavId == 1 || AppState.savedNavId == 209) {
            AppState.savedNavId = 0;
        }
        int scrollPos = AppState.savedScrollPos;
        // The saved scroll is applied only for a normal launch; with initialObjId, populateList
        // has already selected that row.
        if (scrollPos != 0 && initialObjId == 0) {
            listView.setSelection(scrollPos);
            AppState.savedScrollPos = 0;
        }
    }

    /**
     * Maps a show state to the state icon: 0, 2 and -1 give the hidden icon, 1 the shown one and 3
     * the partly shown one, each with a dark-theme variant; any other value gives the light shown
     * icon.
     */
    public int getTypeIcon(int style) {
        int res = ResourceIds2.icObjShown;
        if (style != 0 && style != 2 && style != -1) {
            if (style == 1) {
                return AppState.darkTheme ? ResourceIds2.icObjShownDark : ResourceIds2.icObjShown;
            }
            if (style == 3) {
                return AppState.darkTheme ? ResourceIds2.icObjPartShownDark : ResourceIds2.icObjPartShown;
            }
            return res;
        }
        return AppState.darkTheme ? ResourceIds2.icObjHiddenDark : ResourceIds2.icObjHidden;
    }

    /**
     * Text color for a list row: red for current objects, grey for states 0 and 2, otherwise the
     * theme's text color.
     */
    public int getItemTextColor(int idObj, int showState) {
        int color = AppState.darkTheme ? 0xFFD5D5D5 : 0xFF000000;
        if (currentObjIdSet.contains(idObj)) {
            return 0xFFFF0000;
        }
        if (showState != 0 && showState != 2) {
            return color;
        }
        return 0xFF808080;
    }

    /**
     * Top crumb, or null before the first addNavItem.
     */
    public TreeNode peekNavTop() {
        int sp = navStack.size();
        if (sp == 0)
            return null;
        return (TreeNode) navStack.get(sp - 1);
    }

    /**
     * Returns a color resource id from ResourceIds2, used for crumb labels. Checked in order:
     * ready false gives the hidden color, then current objects, then state 3 the partly shown
     * color, states 0 and 2 the hidden color, anything else the normal one.
     */
    public int getRowIcon(int idObj, int showState, boolean ready) {
        if (!ready) {
            return ResourceIds2.colorObjHidden;
        }
        int res = ResourceIds2.colorObjNormal;
        if (currentObjIdSet.contains(idObj)) {
            return ResourceIds2.colorObjCurrent;
        }
        if (showState != 0 && showState != 2) {
            if (showState == 3) {
                return ResourceIds2.colorObjPartShown;
            }
            return res;
        }
        return ResourceIds2.colorObjHidden;
    }

    /**
     * Appends the ancestors of objId, nearest first, by recursion on idParent. It stops at the
     * roots 1 and 209, at a parent id of 0 or less, or when the lookup fails; the roots are never
     * added.
     */
    public void collectAncestors(int objId) {
        if (objId != 1 && objId != 209) {
            // Reads into a fresh VcObjItem and unlocks before recursing, so no lock is held from
            // one level to the next.
            VcObjItem obj = JNIOMapSrv.GetObjItemFromTree1(objId, true, new VcObjItem());
            JNIOMapSrv.UnLockObj(true);
            if (obj != null) {
                int idParent = obj.idParent;
                if (idParent > 0 && idParent != 1 && idParent != 209) {
                    ancestorIds.add(idParent);
                    collectAncestors(idParent);
                }
            }
        }
    }

    /**
     * Asks whether to include items related to the current native selection. Returns false without
     * a dialog when the query fails or finds none, so copyToGroup carries on; returns true once
     * the dialog is shown, and its buttons re-enter copyToGroup with real false so the question is
     * not asked again.
     */
    public boolean askIncludeRelated(final int groupId, final int[] objIds, final String passwd) {
        JNIOMapSrv.LockObj(true);
        long hSupp = JNIOConvObj.NewObjDwordSet();
        boolean ret = JNIOMapSrv.GetSelectedObjItemRelateSign(hSupp, false);
        JNIOMapSrv.UnLockObj(true);
        int[] ia = JNIOConvObj.DwordSetToIntList(hSupp);
        JNIOConvObj.FreeObjDwordSet(hSupp);
        if (!ret || ia == null || ia.length <= 0)
            return false;
        String msg = LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u8f68\u8ff9\u5173\u8054\u4e86%1\u4e2a\u6807\u7b7e, \u662f\u5426\u8981\u4e00\u8d77\u9009\u4e2d\uff1f", ia.length), ia.length);
        DialogInterface.OnClickListener yesAction = (dialog, which) -> copyToGroup(groupId, objIds, ia, passwd, false);
        DialogInterface.OnClickListener noAction = (dialog, which) -> copyToGroup(groupId, objIds, null, passwd, false);
        oFun.showYesNoDialog(this, null, msg, yesAction, LangUtil.translate("\u662f"), noAction, LangUtil.translate("\u5426"));
        return true;
    }

    /**
     * Object ids, kept in TreeNode.style, of the checked rows in list order; empty when nothing is
     * checked.
     */
    ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList adapterRows = rows;
        int total = adapterRows.size();
        for (int i = 0; i < total; i++) {
            TreeNode nd = (TreeNode) adapterRows.get(i);
            if (!nd.checked)
                continue;
            ids.add(nd.style);
        }
        return ids;
    }

    /**
     * Hides or shows the checked rows on the map. The ids are also kept in selectedIds so the
     * following refresh keeps them checked. They are selected once before LockObj and again inside
     * it, favType 2 passing 1 as the last argument, and the hide call runs under that same lock.
     */
    void setSelectedHidden(boolean hide) {
        int[] ids = oFun.toIntArray((selectedIds = getSelectedIds()).toArray(new Integer[0]));
        if (ids.length == 0) {
            oFun.showToast(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
            return;
        }

        boolean isOfl = (favType == 2);

        JNIOMapSrv.SelectObjItemInTree(ids, true, isOfl ? 1 : 0);

        JNIOMapSrv.LockObj(true);
        JNIOMapSrv.SelectObjItemInTree(ids, false, isOfl ? 1 : 0);
        JNIOMapSrv.HideSelectedObjItemInTree(hide, false, isOfl);
        JNIOMapSrv.UnLockObj(true);
        refreshList(0);
    }

    /**
     * Can be called from any thread; off the UI thread it re-posts itself. objId 0 or the current
     * group reloads rows with selection code 2, which leaves the scroll position, and crumb labels
     * are refreshed in every case.
     */
    public void refreshList(int objId) {
        if (!isMainThread()) {
            runOnUiThread(() -> refreshList(objId));
            return;
        }
        if (objId == 0 || objId == currentGroupId)
            showFolder(currentGroupId, 2);
        refreshNavLabels(true);
    }

    /**
     * Copies objIds, plus optional related ids, into the company group groupId. With a password
     * the tree is loaded once and kept in loadedTreeHandle. When real is true it first asks about
     * related items and returns if a dialog was shown; that dialog calls back with real false.
     */
    public void copyToGroup(int groupId, int[] objIds, int[] suppIds, String passwd, boolean real) {
        JNIOMapSrv.LockObj(true);
        if (passwd != null && 0 == loadedTreeHandle)
            loadedTreeHandle = JNIOMapSrv.LoadObjTreeRet1(loadTreeOut1, loadFailCount, DataUtils.utf8Bytes(passwd));
        if (real) {
            // The lock is released around askIncludeRelated, which takes the lock itself and may
            // show a dialog, and is taken again only when no dialog was shown.
            JNIOMapSrv.UnLockObj(true);
            if (askIncludeRelated(groupId, objIds, passwd)) {
                return;
            }
            JNIOMapSrv.LockObj(true);
        }
        // Builds a temporary group tree, copies the selection into it, and adds suppIds only when
        // its first item is a type-30 group.
        long hTree = JNIOmShare.NewGroupItem(0);
        VcObjItem oi = JNIOMapSrv.GetObjItemObjItem(hTree, 0);
        JNIOMapSrv.SelectObjItemInTree(objIds, false, 0);
        JNIOMapSrv.CopySelectedObjItemToGroup(hTree, null, false, 0);
        if (suppIds != null && suppIds.length != 0 && oi != null && oi.iType == 30) {
            long hSupp = JNIOCommon.NewListGroupItem(suppIds, null, false);
            if (hSupp != 0)
                JNIOMapSrvFunc.AddObjItemToGroup(oi.lpObjBuf, -1, hSupp, false);
        }
        // The password tree is unloaded before the lock is released, so the next call loads its
        // own.
        if (loadedTreeHandle != 0) {
            JNIOMapSrv.UnLoadObjTreeRet1(loadedTreeHandle);
            loadedTreeHandle = 0;
        }
        JNIOMapSrv.UnLockObj(true);
        // When some objects failed to load, the copy waits until the user acknowledges the count,
        // and the temporary tree is freed in that callback; otherwise the copy and the free happen
        // right away. Errors come back as text in a 1024-byte buffer.
        if (loadFailCount[0] > 0) {
            DialogInterface.OnClickListener proc = (dialog, which) -> {
                byte[] errBuf = new byte[1024];
                if (!JNICompFavo.CopyFromObjItem(groupId, hTree, errBuf)) {
                    oFun.showMessage(this, null, DataUtils.bytesToString(errBuf));
                }
                JNIOmShare.CkFreeGroupItemTree(hTree, true);
            };
            oFun.showInfoDialog(this, null,
                    LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u6709%1\u4e2a\u5bf9\u8c61\u52a0\u8f7d\u5931\u8d25\u6216\u88ab\u5ffd\u7565\u3002", loadFailCount[0]),
                            loadFailCount[0]), proc, LangUtil.translate("\u786e\u5b9a"));
            return;
        }

        byte[] byteArray = new byte[1024];
        if (!JNICompFavo.CopyFromObjItem(groupId, hTree, byteArray)) {
            oFun.showMessage(this, null, DataUtils.bytesToString(byteArray));
        }
        JNIOmShare.CkFreeGroupItemTree(hTree, true);
    }

    /**
     * Same flow as setSelectedHidden, but calls ShowSelectedObjItemTree and always passes 0 as the
     * last selection argument.
     */
    void showSelected() {
        int[] ids = oFun.toIntArray((selectedIds = getSelectedIds()).toArray(new Integer[0]));
        if (ids.length == 0) {
            oFun.showToast(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
            return;
        }

        JNIOMapSrv.SelectObjItemInTree(ids, true, 0);

        JNIOMapSrv.LockObj(true);
        JNIOMapSrv.SelectObjItemInTree(ids, false, 0);

        JNIOMapSrv.ShowSelectedObjItemTree(false, true);
        JNIOMapSrv.UnLockObj(true);
        refreshList(0);
    }

    /**
     * Redraws crumb labels from the top down; with all false it stops after the top crumb, and the
     * loop also stops at the first crumb lacking a label or icon.
     */
    public void refreshNavLabels(boolean all) {
        for (int i = navStack.size() - 1; i >= 0; --i) {
            TextView tv = DataUtils.castObject(((TreeNode) navStack.get(i)).extraData, TextView.class);
            ImageView iv = DataUtils.castObject(((TreeNode) navStack.get(i)).tagObject, ImageView.class);
            if (tv == null || iv == null)
                break;
            TreeNode nd = (TreeNode) navStack.get(i);
            updateNavItem(nd, nd.sortOrder);
            if (!all)
                break;
        }
    }

    /**
     * Switches to the tree of favType: marks the active tab, leaves select mode, removes every
     * crumb view and clears navStack, restarts refreshTimer at 100 ms, then opens the root (1 or
     * 209) as the only crumb.
     */
    void reloadTabs() {
        localTabButton.setActive(favType == 1);
        companyTabButton.setActive(favType == 2);
        if (selectMode)
            setSelectMode(false);
        int sp = navStack.size();
        for (int i = 0; i < sp; ++i) {
            TreeNode nd = (TreeNode) navStack.get(i);
            if (nd.payload != null)
                pathContainer.removeView((View) nd.payload);
            if (nd.extraData != null)
                pathContainer.removeView((View) nd.extraData);
            if (nd.tagObject != null)
                pathContainer.removeView((View) nd.tagObject);
        }
        navStack.clear();
        refreshTimer.stop();
        int objId = 0;
        if (favType == 1)
            objId = 1;
        else if (favType == 2)
            objId = 209;
        refreshTimer.start(100L, 100L);
        openObjItem(objId);
    }

    /**
     * Refreshes one crumb from native data: name with count, label color and state icon. Nothing
     * changes when the object or its group record cannot be read.
     */
    void updateNavItem(TreeNode nav, int objId) {
        VcObjItem oi = JNIOMapSrv.GetObjItemFromTree(objId, true);
        if (oi == null)
            return;
        int mode = JNIOMapSrvFunc.SetMapObjBufShowState(oi.lpObjBuf, oi.iType, -1);
        VcObjGroup grp = DataUtils.castObject(
                JNIOMapSrv.GetObjItemObjSign(oi.lpThis, 0, 30),
                VcObjGroup.class);
        JNIOMapSrv.UnLockObj(true);
        if (grp == null)
            return;
        TextView label = DataUtils.castObject(nav.extraData, TextView.class);
        UiHelper.setTextIfChanged(label, DataUtils.bytesToString(grp.strName) + LangUtil.format("[%d]", grp.nAllChild));

        boolean ready = (objId == 209 ? JNICompFavo.IsLoad() : true);
        UiHelper.setTextColorFromRes(this, label, getRowIcon(oi.idObj, mode, ready));
        int res = getTypeIcon(mode);
        DataUtils.castObject(nav.tagObject, ImageView.class).setBackgroundResource(res);
    }

    /**
     * Pops the crumbs above targetObjId and removes their views. Returns the target's node, or
     * null with the stack unchanged when the target is not on it. Example: [1, 12, 40, 57] with
     * target 12 leaves [1, 12].
     */
    public TreeNode popNavStackTo(int targetObjId) {
        int sp = navStack.size();
        int foundIdx = 0;
        TreeNode foundNode = null;
        for (; foundIdx < sp; foundIdx++) {
            if (((TreeNode) navStack.get(foundIdx)).sortOrder == targetObjId) {
                foundNode = (TreeNode) navStack.get(foundIdx);
                break;
            }
        }
        if (foundIdx >= sp)
            return null;
        int i = foundIdx + 1;
        // remove(i) shifts later entries down, so i stays put while sp shrinks on each pass.
        while (i < sp) {
            View vPayload = DataUtils.castObject(((TreeNode) navStack.get(i)).payload, View.class);
            if (vPayload != null)
                pathContainer.removeView(vPayload);
            View vExtra = DataUtils.castObject(((TreeNode) navStack.get(i)).extraData, View.class);
            if (vExtra != null)
                pathContainer.removeView(vExtra);
            View vTag = DataUtils.castObject(((TreeNode) navStack.get(i)).tagObject, View.class);
            if (vTag != null)
                pathContainer.removeView(vTag);
            navStack.remove(i);
            --sp;
        }
        // Back at the root crumb, the tip text is hidden.
        if (navStack.size() == 1 && AppState.showTipForNavBar) {
            UiHelper.setVisibilityIfChanged(hintText, View.GONE);
        }
        return foundNode;
    }

    /**
     * Handles row actions from ObjItemAdapter. eventType arrives as a boxed Integer, so equals(1)
     * compares values: 1 (row tap) changes and reads back the show state, 3 (open button) opens a
     * group, 4 (type-7 icon) opens attachments when there are any, and anything else, including 2
     * from the show toggle, falls through to the default object or group action.
     */
    @Override
    public void onItemAction(ArrayAdapter sender, int position, View anchorView, TreeNode item, Object eventType) {
        if (sender != listAdapter)
            return;
        boolean isOfl = (favType == 2);
        int objId = item.style;
        int objType = item.rootKind;
        if (objType == 0) {
            oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u5bf9\u8c61"));
            return;
        }
        // Same mode-2 change and read-back as for a crumb icon; the new state goes into the row
        // and the adapter redraws it.
        if (eventType.equals(1)) {
            JNIOCommon.SetMapObjTmpShowState(objId, 2, true);
            VcObjItem oi = JNIOMapSrv.GetObjItemFromTree(objId, true);
            if (oi == null) {
                oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                return;
            }
            int show = JNIOMapSrvFunc.SetMapObjBufShowState(oi.lpObjBuf, oi.iType, -1);
            JNIOMapSrv.UnLockObj(true);
            item.showState = show;
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            return;
        }
        if (eventType.equals(3)) {
            openObjItem(item.style);
            return;
        }

        if (eventType.equals(4)) {
            // The lookup runs under the read-only lock; company objects come from the temporary
            // company tree, and every exit below unlocks.
            JNIOMapSrv.LockObjReadonly(true);
            VcObjItem oi;
            if (isOfl) {
                byte[] cfBuf = new byte[1];
                oi = JNIOMapSrv.GetObjItemFromCompTmpTree(item.style, false, cfBuf);
            } else {
                oi = JNIOMapSrv.GetObjItemFromTree(item.style, false);
            }
            VcMapSignExtInfo ei = null;
            boolean hasAtt = false;
            if (oi != null) {
                if (JNIOMapSrv.GetObjItemObjSign(oi.lpThis, 0, objType) == null) {
                    oFun.showToast(AppUtils.mainActivity, LangUtil.format("%s: %s", LangUtil.translate("\u5bf9\u8c61"), LangUtil.translate("\u5f02\u5e38")));
                    JNIOMapSrv.UnLockObjReadonly(true);
                    return;
                }
                if (objType == 7) {
                    ei = JNIOMapSrv.GetObjMapSignBufExtInfo(oi.lpObjBuf);
                    // The main id comes first, then backup ids until the first zero or nIdExtBak
                    // entries. Example: idExt 5, nIdExtBak 3, pidExtBak {8, 0, 9} gives [5, 8].
                    if (ei.nIdExtBak > 0 || ei.idExt != 0) {
                        isCompassAtta = JNIOMapSrv.IS_ATTA_ID_COMPASS(ei.idExt);
                        hasAtt = ei.idExt != 0;
                        ArrayList attaIds = new ArrayList<>();
                        int backupCount = (ei.pidExtBak == null || ei.nIdExtBak <= 0) ? 0 : ei.nIdExtBak;
                        attaIds.add(ei.idExt);
                        for (int i = 0; i < backupCount; i++) {
                            long attaId = ei.pidExtBak[i];
                            if (attaId == 0)
                                break;
                            attaIds.add(attaId);
                            hasAtt = true;
                        }
                        copyAttaIds = DataUtils.toLongArray(attaIds);
                    }
                }
            }
            JNIOMapSrv.UnLockObjReadonly(true);
            if (hasAtt) {
                // The object id is kept so the 24006 result can write the returned settings back
                // to it.
                MapFunctions.openSignAttachment(this, item.style, copyAttaIds, 7, isCompassAtta, ei);
                pendingMapSignObjId = item.style;
                return;
            }
        }
        // Type-30 rows go to the group action with the company flag and all other types to the
        // object action; either can report it is not implemented. The view state is saved
        // afterwards.
        if (objType != 30) {
            if (!oFun.performObjAction(this, objType, objId))
                oFun.showToast(this, LangUtil.translate("\u672a\u5b9e\u73b0"));
        } else if (!oFun.performGroupAction(this, objType, objId, isOfl, false)) {
            oFun.showToast(this, LangUtil.translate("\u672a\u5b9e\u73b0"));
        }
        saveViewState();
    }

    /**
     * Sets the upload dialog title to the file name, with a 1-based [index/total] part when more
     * than one file is sent, and the message to sizes and percent. The name is empty when the
     * attachment's nDataLen is 0.
     */
    public void updateUploadProgress(int dataLen, int recvLen) {
        VcMapSignAttachment attachment = currentUploadAttachment;
        String fn = attachment.nDataLen != 0
                ? LangUtil.format("%s.%s", DataUtils.bytesToString(attachment.strName), DataUtils.bytesToString(currentUploadAttachment.strExtTypeName))
                : "";
        String prompt = LangUtil.translate("\u6b63\u5728\u4e0a\u4f20") + " : ";
        if (uploadTotal > 1)
            prompt += LangUtil.format(" [%d/%d] ", uploadIndex + 1, uploadTotal);
        prompt += fn;
        String szLen = JNIOCommon.hfmtbytes((long) dataLen);
        String sSentLen = JNIOCommon.hfmtbytes((long) recvLen);
        // Computed in long because received bytes times 100 can pass the int range, e.g.
        // 40,000,000 x 100. Example: 1,000,000 of 4,000,000 gives 25; a zero size gives 0.
        int percent = (dataLen == 0 ? 0 : (int) ((long) recvLen * 100L / dataLen));
        String details = LangUtil.fillPlaceholders(LangUtil.translate("\u5927\u5c0f\uff1a%1\uff0c\u5df2\u4e0a\u4f20\uff1a%2(%3%%)"), szLen, sSentLen, percent);
        progressDialog.setMessage(details);
        progressDialog.setTitle(prompt);
    }

    /**
     * Rebuilds rows from the children of oi, a locked group item; showFolder unlocks after this
     * returns. A null or non-group item leaves the list empty.
     */
    public void populateList(VcObjItem oi, int selectedObjId) {
        rows.clear();
        if (oi == null) {
            if (null != listAdapter)
                listAdapter.notifyDataSetChanged();
            return;
        }
        Object objGrp = JNIOMapSrv.GetObjItemObjSign(oi.lpThis, 0, 30);
        if (!(objGrp instanceof VcObjGroup)) {
            if (null != listAdapter)
                listAdapter.notifyDataSetChanged();
            return;
        }
        VcObjGroup grp = (VcObjGroup) objGrp;
        // The help tip appears once per instance, and only for a non-empty folder outside the
        // company tree.
        if (grp.nChild != 0 && !helpShown && favType != 2) {
            helpShown = true;
            oFun.showHelpTip(this, () -> {
                Bundle b = new Bundle();
                b.putString(WebActivity.KEY_URL,
                        DataUtils.bytesToString(
                                JNIOmClient.GetHelpWebLink(oFun.HelpId.BackupToOthers.getCode())));
                UiHelper.startActivityWithExtras(this, WebActivity.class, b);
            });
        }
        int preSelPos = -1;
        for (int i = 0; i < grp.nChild; ++i) {
            VcObjItem ci = JNIOMapSrv.GetObjItemObjItem(grp.lpChild, i);
            if (ci == null)
                continue;
            int show = JNIOMapSrvFunc.SetMapObjBufShowState(ci.lpObjBuf, ci.iType, -1);
            byte[] name = JNIOMapSrv.GetObjItemObjName(ci.lpThis, 0);
            StringBuilder s = new StringBuilder(DataUtils.bytesToString(name));
            // Group rows show nAllChild in brackets; with debug logging on, the local and server
            // ids are appended as well.
            if (ci.iType == 30) {
                VcObjGroup cg = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(ci.lpObjBuf, ci.iType);
                s.append("[").append(cg.nAllChild).append("]");
            }
            if (AppLog.isDebugEnabled()) {
                s.append("[lid:").append(ci.idObj).append(",id:").append(ci.idSrv).append("]");
            }
            TreeNode raw = new TreeNode(s.toString(), 0);

            // Selection precedence: within a row the initialObjId check runs after selectedObjId,
            // and a later matching row wins; savedSelectId is used once and then cleared.
            if (selectedObjId != 0 && selectedObjId == ci.idObj)
                preSelPos = i;
            if (initialObjId != 0 && ci.idObj == initialObjId) {
                // removable marks the launch object; the adapter draws such rows green.
                raw.removable = true;
                preSelPos = i;
            } else {
                int savedSelectId = AppState.savedSelectId;
                if (savedSelectId == 0 || savedSelectId != ci.idObj) {
                    raw.removable = false;
                } else {
                    AppState.savedSelectId = 0;
                    raw.removable = false;
                    preSelPos = i;
                }
            }

            // style holds the object id and rootKind its type; holder receives the adapter's row
            // actions.
            raw.style = ci.idObj;
            raw.rootKind = ci.iType;
            raw.showState = show;
            raw.holder = this;
            raw.icon = oFun.getObjIcon(ci, iconCache, 0);
            raw.tag = ResourceIds2.icItemArrow;
            // Rows whose ids are in selectedIds start checked again while select mode is on, so a
            // refresh keeps the selection.
            if (selectMode && selectedIds.contains(raw.style))
                raw.checked = true;
            rows.add(raw);
        }
        if (null != listAdapter)
            listAdapter.notifyDataSetChanged();
        // Selection code 2 keeps the current scroll; any other value scrolls to the chosen row, or
        // to the top when none matched.
        if (selectedObjId != 2)
            listView.setSelection(Math.max(preSelPos, 0));
    }

    @Override
    public void onDragPrepare() {
    }

    @Override
    public int getTargetViewId(DragListView view) {
        // Returns the ids of the row views DragListView uses: the check icon here and the drag
        // handle in getHandleViewId.
        return ViewIds.imgCheck;
    }

    /**
     * Goes back to a crumb already on the stack; the current-object set is reloaded first so
     * colors are fresh. Revisiting the top crumb keeps the scroll (code 2); otherwise the popped
     * crumb's style, the child opened from it, is reselected. The path bar shows only at a root.
     */
    void navigateTo(int objId) {
        loadCurrentObjIds();
        TreeNode oldTop = peekNavTop();
        TreeNode cur = popNavStackTo(objId);
        if (cur == null)
            return;
        int mode = (cur == oldTop ? 2 : cur.style);
        pathBar.setVisibility(objId != 1 && objId != 209 ? View.GONE : View.VISIBLE);
        showFolder(objId, mode);
    }

    @Override
    public int getHandleViewId(DragListView view) {
        return ViewIds.imgDragHandle;
    }

    @Override
    public boolean canStartDrag(DragListView view) {
        return dragActive;
    }

    /**
     * Enters or leaves select mode after a rights check on the current group, which applies in
     * both directions. Entering clears every check; leaving forgets selectedIds. The menu button
     * text and the edit bar follow the mode.
     */
    void setSelectMode(boolean select) {
        if (!oFun.checkObjRights(this, new int[]{currentGroupId}))
            return;

        selectMode = select;
        if (!select)
            selectedIds = new ArrayList<>();

        String text;
        int visibility;
        if (select) {
            text = LangUtil.translate("\u5b8c\u6210");
            visibility = View.VISIBLE;
            ArrayList adapterRows = rows;
            int total = adapterRows.size();
            for (int i = 0; i < total; i++) {
                TreeNode nd = (TreeNode) adapterRows.get(i);
                nd.checked = false;
            }
        } else {
            text = LangUtil.translate("\u83dc\u5355");
            visibility = View.GONE;
        }
        UiHelper.setTextIfChanged(menuButton, text);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        UiHelper.setVisibilityIfChanged(editBar, visibility);
    }

    /**
     * refreshTimer ticks every 100 ms: it polls the company tree for updates and checks the
     * fast-scroll state. uploadTimer waits until the company sync has ended, then stops itself and
     * starts the upload session.
     */
    @Override
    public void onTick(Timer2 timer) {
        if (refreshTimer == timer) {
            if (favType == 2 && JNICompFavo.GetCompFavoriteTreeUpdate(0) != 0) {
                runOnUiThread(() -> refreshList(0));
            }
            // With 100 ms ticks the idle test below runs about once a second, on ticks 10, 20, 30
            // and so on.
            int ticks = ++timerTicks;
            // Turn the fast-scroll thumb off again once the list has been idle for a while
            if (scrollIdle && ticks % 10 == 0 && scrollCount == scrollCountAtIdle && listView.isFastScrollEnabled()) {
                listView.setFastScrollEnabled(false);
            }
        } else if (uploadTimer == timer && !JNICompFavo.IsSyncingSrv()) {
            uploadTimer.stop();
            // Progress for each attachment arrives through onResult in group 362, registered here
            // and unregistered by stopUploadSession.
            OmCmdCallback.SetCmdCallbackExt(362, true, 0, this, true);

            // Cancelling stops the upload, then offers to download any attachments still missing
            // locally.
            View.OnClickListener cancelAction = view -> {
                stopUploadSession(false, false);
                confirmCacheAttachments();
            };

            String msg = LangUtil.fillPlaceholders(
                    LangUtil.translateWithArgCount("\u6b63\u5728\u51c6\u5907\u4e0a\u4f20%1\u4e2a\u4e91\u6536\u85cf\u5939\u9644\u4ef6",
                            uploadTotal), uploadTotal);

            String title = LangUtil.translate("\u6b63\u5728\u7b49\u5f85\u4e91\u6536\u85cf\u5939\u540c\u6b65\u7ed3\u675f");
            oFun.setScreenLocked(AppState.screenLockFlag, true);
            progressDialog = DialogUtils.showCustomDialog(this, cancelAction, msg, title);
            uploadNextAttachment();
        }
    }

    /**
     * Starts a download of arr unless one is already running (cfaHandle nonzero). Attachment
     * refresh is paused until stopUploadSession restarts it. The first step runs right away, and a
     * progress dialog appears only if handleCfaResult reports more to come.
     */
    void cacheAttachments(long[] arr) {
        aldadorMapActivity.attachmentBusy = true;

        if (cfaHandle == 0) {
            JNIOMapSrv.StopAttachmentRefresh();
            OmCmdCallback.SetCmdCallbackExt(360, true, 0, this, true);
            OmCmdCallback.SetCmdCallbackExt(798, true, 0, this, true);
            cfaHandle = JNICompOsData.NewCompFavAtta();

            JNICompOsData.InitCfaAttaInfo(cfaHandle, arr);

            // false means the session already ended or failed on its first step; handleCfaResult
            // has then freed the handle and unregistered, so only the busy flag remains to reset
            // here.
            if (handleCfaResult(JNICompOsData.GetCfaNextItem(cfaHandle), -1)) {
                View.OnClickListener cancelAction = view -> stopUploadSession(true, true);
                oFun.setScreenLocked(AppState.screenLockFlag, true);
                String msg1 = LangUtil.format(" \n%s\n ", LangUtil.translate("\u6b63\u5728\u4e0b\u8f7d"));
                String title = LangUtil.translate("\u6b63\u5728\u4e0b\u8f7d");
                progressDialog = DialogUtils.showCustomDialog(this, cancelAction, title, msg1);
            } else {
                OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
                OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
                aldadorMapActivity.attachmentBusy = false;
            }
            // Message 707 is posted to the main activity whenever a session starts, whether or not
            // it continues.
            if (AppUtils.mainActivity != null)
                AppUtils.mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Begins uploading arr. The session waits for the company sync to finish: uploadTimer polls
     * IsSyncingSrv, and onTick then opens the dialog and sends the first file.
     */
    void startUploadAttachments(long[] arr) {
        aldadorMapActivity.attachmentBusy = true;
        uploadAttaIds = arr;
        JNICompFavo.StartUploadAtta();
        uploadTimer.start(100L, 100L);
        if (AppUtils.mainActivity != null)
            AppUtils.mainActivity.postHandlerMessage(707);
    }

    @Override
    public void onDragSelectionChanged(DragListView lv, ListAdapter adapter, int position, boolean selected) {
        ((TreeNode) rows.get(position)).checked = selected;
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the More menu for the current folder. Every sort entry passes a VIP check before
     * sortFolder. Sort codes 11 and 14, the whole-map move and the full-show entry are added only
     * for favType 1, and the two copy entries only for favType 2.
     */
    void showMoreMenu() {
        boolean isOfl = (favType == 2);
        NamedCallbackList menu = new NamedCallbackList();

        // Code 10 is the name sort, labeled with an (A-Z) suffix.
        String txt = LangUtil.format("%s(A-Z)", LangUtil.translate("\u6309\u540d\u79f0\u6392\u5e8f"));
        menu.addNamedCallback(txt, () -> {
            if (!oFun.checkVipFeature(this,
                    LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txt), 1)) {
                return;
            }
            sortFolder(txt, 10);
        });
        String txt2 = LangUtil.translate("\u6309\u7c7b\u578b\u6392\u5e8f");
        menu.addNamedCallback(txt2, () -> {
            if (!oFun.checkVipFeature(this,
                    LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txt2), 1)) {
                return;
            }
            sortFolder(txt2, 13);
        });
        if (!isOfl) {
            String txt3 = LangUtil.translate("\u6309\u521b\u5efa\u65f6\u95f4\u6392\u5e8f");
            menu.addNamedCallback(txt3, () -> {
                if (!oFun.checkVipFeature(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txt3), 1)) {
                    return;
                }
                sortFolder(txt3, 11);
            });
        }
        String txt4 = LangUtil.translate("\u6309\u4fee\u6539\u65f6\u95f4\u6392\u5e8f");
        menu.addNamedCallback(txt4, () -> {
            if (!oFun.checkVipFeature(this,
                    LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txt4), 1)) {
                return;
            }
            sortFolder(txt4, 12);
        });

        if (!isOfl) {
            String txt5 = LangUtil.translate("\u6309\u9644\u4ef6\u4e2a\u6570\u6392\u5e8f");
            menu.addNamedCallback(txt5, () -> {
                if (!oFun.checkVipFeature(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txt5), 1)) {
                    return;
                }
                sortFolder(txt5, 14);
            });
            menu.addNamedCallback(LangUtil.translate("\u5728\u5730\u56fe\u4e0a\u6574\u4f53\u79fb\u52a8"), () -> {
                // Whole-map move of checked rows: they are selected under lock, the operation
                // check runs under the same lock, and the user is warned before moving when any
                // has a signature or is read-only.
                ArrayList<Integer> lis = getSelectedIds();
                if (lis.size() == 0) {
                    oFun.showToast(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
                    return;
                }
                int[] ids = DataUtils.toIntArray(lis);
                JNIOMapSrv.LockObj(true);
                JNIOMapSrv.SelectObjItemInTree(ids, false, 0);
                boolean canOperate = oFun.checkObjOperation(this, false, 0, 1);
                JNIOMapSrv.UnLockObj(true);
                if (!canOperate) {
                    return;
                }
                boolean hasSig = JNIOMapSrv.IsTreeSelectedObjItemHasSig(true, false);
                boolean hasReadOnly = JNIOMapSrv.FindReadOnlySelectedObjItem(2, false) != null;

                DialogInterface.OnClickListener proc = (dialog, which) -> oFun.copyObjWithConfirm(this, ids, false);
                if (!hasSig && !hasReadOnly) {
                    proc.onClick(null, 0);
                    return;
                }
                // Composes the warning so one line break always precedes the closing question.
                // Read-only only: note, break, question. Signature only: note, break, question.
                // Both: read-only note, break, signature note, break, question.
                String lineEnd = "\r\n";
                String note = "";
                String sep;
                if (hasReadOnly) {
                    note = note + LangUtil.translate("\u6574\u4f53\u79fb\u52a8\u65f6\u9501\u5b9a\u7684\u5bf9\u8c61\u5c06\u88ab\u5ffd\u7565\u3002");
                    sep = "\r\n";
                } else {
                    sep = "";
                }
                if (hasSig) {
                    note = note + sep
                            + LangUtil.translate("\u6574\u4f53\u79fb\u52a8\u65f6\u5c06\u4f1a\u5bfc\u81f4\u7b7e\u540d\u4fe1\u606f\u5931\u6548\u3002");
                } else {
                    lineEnd = sep;
                }
                oFun.showConfirmWithButton(this, null, note + lineEnd + LangUtil.translate("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"),
                        proc, LangUtil.translate("\u786e\u5b9a"));
            });
        }

        if (isOfl) {
            // Both copy flows read currentGroupId when chosen, so they act on whichever folder is
            // listed then.
            menu.addNamedCallback(LangUtil.translate("\u4ece\u672c\u5730\u6536\u85cf\u5939\u590d\u5236"), this::startCopyFromLocal);
            menu.addNamedCallback(LangUtil.translate("\u590d\u5236\u5230\u672c\u5730\u6536\u85cf\u5939"), this::startCopyToLocal);
        }
        menu.addNamedCallback(LangUtil.translate("\u9690\u85cf"), () -> setSelectedHidden(true));
        menu.addNamedCallback(LangUtil.translate("\u663e\u793a"), () -> setSelectedHidden(false));
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u5b8c\u5168\u663e\u793a"), () -> showSelected());
        }
        DialogUtils.showSingleChoiceDialog(this,
                LangUtil.format("%s[%s]", LangUtil.translate("\u66f4\u591a"),
                        LangUtil.translate(isOfl ? "\u4f01\u4e1a\u4e91\u6536\u85cf\u5939" : "\u672c\u5730\u6536\u85cf\u5939")),
                menu);
    }

    void openGroupFolder(int objId) {
        showFolder(objId, 0);
    }

    /**
     * Lists a folder's children, selectedObjId being the selection code passed to populateList.
     * currentGroupId changes even when the lookup fails and the list is emptied.
     */
    void showFolder(int objId, int selectedObjId) {
        currentGroupId = objId;
        VcObjItem oi = JNIOMapSrv.GetObjItemFromTree(objId, true);
        if (oi == null) {
            rows.clear();
            if (null != listAdapter)
                listAdapter.notifyDataSetChanged();
            return;
        }
        populateList(oi, selectedObjId);
        // populateList reads children through the locked item, so the unlock waits until it
        // returns.
        JNIOMapSrv.UnLockObj(true);
    }

    /**
     * Builds the folder menu for currentGroupId; entries depend on favType and on whether the
     * folder is the company root 209.
     */
    void showFolderMenu() {
        boolean isOfl = (favType == 2);
        int groupId = currentGroupId;

        NamedCallbackList menu = new NamedCallbackList();
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u5f53\u524d\u6587\u4ef6\u5939"),
                    () -> {
                        if (!oFun.performGroupAction(this, 30, currentGroupId, false, true)) {
                            oFun.showToast(this, LangUtil.translate("\u672a\u5b9e\u73b0"));
                            return;
                        }
                        saveViewState();
                    });
        }

        if (groupId != 209) {
            String txtNewFolder = LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61",
                    "\u65b0\u5efa\u6587\u4ef6\u5939");
            menu.addNamedCallback(txtNewFolder,
                    () -> {
                        if (!isOfl) {
                            if (!oFun.checkGroupEditable(this, 0, currentGroupId, false, true, 0)
                                    || !oFun.checkGroupWritable(this, currentGroupId))
                                return;
                        }
                        // Company folders are created natively with errors returned as text; local
                        // folders are added to the tree and, on success, the current folder is
                        // listed again.
                        DialogUtils.showSimpleInputDialog(this, sText -> {
                                    if (isOfl) {
                                        byte[] strErr = new byte[1024];
                                        if (!JNICompFavo.CreateNewGroup(groupId, sText, strErr)) {
                                            oFun.showMessage(this, null, DataUtils.bytesToString(strErr));
                                            return;
                                        }
                                    } else if (JNIOMapSrv.NewGroupToTree(currentGroupId, 0, sText) != 0) {
                                        openGroupFolder(currentGroupId);
                                    }
                                    refreshList(0);
                                    oFun.notifyDataChanged(true, false);
                                },
                                txtNewFolder,
                                LangUtil.format("%s:", LangUtil.translate("\u540d\u79f0")),
                                LangUtil.translate("\u65b0\u5efa\u6587\u4ef6\u5939"),
                                null, null, 0);
                    });
        }
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u521b\u5efa\u6a21\u578b"),
                    () -> {
                        if (!oFun.checkGroupEditable(this, 0, currentGroupId, false, true, 0)
                                || !oFun.checkGroupWritable(this, currentGroupId))
                            return;
                        Bundle b = new Bundle();
                        b.putInt("idGroup", currentGroupId);
                        b.putBoolean("bCreateModel", true);
                        UiHelper.startActivityForDefaultResult(this, Set3dModelActivity.class, b);
                    });
            menu.addNamedCallback(LangUtil.translate("\u521b\u5efa\u5730\u56fe\u52a8\u753b"),
                    () -> {
                        if (!oFun.checkGroupEditable(this, 0, currentGroupId, false, true, 0)
                                || !oFun.checkGroupWritable(this, currentGroupId))
                            return;
                        JNIOMapSrv.ResetTmpMapScrip();
                        oFun.startMapAnim(this, 53, 245, currentGroupId);
                    });
            menu.addNamedCallback(LangUtil.translate("\u4e0e\u6211\u7684\u7535\u8111\u540c\u6b65\u5bf9\u8c61"), () -> {
                if (oFun.checkLoginDevice(this, false)) {
                    long idFnd = JNIOmClient.GetLoginUserId();
                    if (!JNIOmClient.isFndOnline(idFnd, false)) {
                        oFun.showToast(this, LangUtil.translate("\u6211\u7684\u7535\u8111\u4e0d\u5728\u7ebf"));
                        return;
                    }
                    Bundle b = new Bundle();
                    b.putLong("lValud_idFnd", idFnd);
                    b.putBoolean("bDynamic", true);
                    UiHelper.startActivityForDefaultResult(this, PtpObjSyncActivity.class, b);
                }
            });
        }
        if (groupId != 209) {
            menu.addNamedCallback(LangUtil.translate("\u7f16\u8f91"), () -> setSelectMode(true));
        }
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u5bfc\u5165\u5bfc\u51fa"),
                    () -> UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, null));
        }
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u8bbe\u4e3a\u5f53\u524d\u5bf9\u8c61"),
                    () -> {
                        if (JNIOMapSrv.IsCurrentObjItem(currentGroupId)) {
                            oFun.showToast(this, LangUtil.translate("\u5df2\u7ecf\u662f\u5f53\u524d\u5bf9\u8c61"));
                            return;
                        }
                        JNIOMapSrv.SetCurrentObjItem(currentGroupId, true);
                        loadCurrentObjIds();
                        refreshList(0);
                        oFun.showToast(this, LangUtil.translate("\u64cd\u4f5c\u6210\u529f"));
                    });
        }
        menu.addNamedCallback(LangUtil.translate("\u641c\u7d22\u5bf9\u8c61"),
                () -> {
                    String txtSrhObj = LangUtil.translate("\u641c\u7d22\u5bf9\u8c61");
                    if (!oFun.checkVipFeature(this,
                            LangUtil.fillPlaceholders(
                                    LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txtSrhObj), 1)) {
                        return;
                    }
                    Bundle b = new Bundle();
                    b.putInt("idParent", currentGroupId);
                    b.putInt("idGroupSel", currentGroupId);
                    b.putInt("iFavType", favType);
                    b.putBoolean("bCompany", isOfl);
                    UiHelper.startActivityForDefaultResult(this, SrhMapSignActivity.class, b);
                });
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u5907\u4efd\u4e0e\u6062\u590d"),
                    () -> UiHelper.startActivityForRequest(this, BackupAndRecoveryActivity.class, requestKmlExport, null));
        }
        if (isOfl) {
            // Load is offered only at the company root; unload only while the stack is two crumbs
            // deep or less, that is at the root or one folder below it.
            if (groupId == 209) {
                menu.addNamedCallback(LangUtil.translate("\u52a0\u8f7d"), () -> loadOrUnloadFavGroup(false, 0));
            }
            if (navStack.size() <= 2) {
                menu.addNamedCallback(LangUtil.translate("\u5378\u8f7d"), () -> loadOrUnloadFavGroup(true, 0));
            }
            menu.addNamedCallback(LangUtil.translate("\u8bbe\u7f6e"), this::openSettings);
            menu.addNamedCallback(LangUtil.translate("\u540c\u6b65"), this::syncCompanyFavorites);
            menu.addNamedCallback(LangUtil.translate("\u672c\u5730\u7f3a\u5931\u9644\u4ef6\u68c0\u67e5"),
                    () -> checkMissingAttachments(true));
            menu.addNamedCallback(LangUtil.translate("\u670d\u52a1\u5668\u7f3a\u5931\u9644\u4ef6\u68c0\u67e5"),
                    () -> checkMissingAttachments(false));
        }
        String title = LangUtil.format("%s[%s]", LangUtil.translate("\u83dc\u5355"),
                LangUtil.translate(isOfl ? "\u4f01\u4e1a\u4e91\u6536\u85cf\u5939" : "\u672c\u5730\u6536\u85cf\u5939"));
        DialogUtils.showSingleChoiceDialog(this, title, menu);
    }

    /**
     * Handles results of the screens this activity starts. UiHelper.handleActivityResult returning
     * a non-negative value means the result was already handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent oResultData) {
        super.onActivityResult(requestCode, resultCode, oResultData);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, oResultData) >= 0)
            return;

        Bundle b = UiHelper.getResultExtras(resultCode, oResultData);
        // Code 21001 is handled even without extras: a reset flag reopens the saved path from root
        // 1, an object plus a group moves to that group, and anything else just refreshes.
        if (requestCode == 21001) {
            if (b != null) {
                int idGroup = b.getInt("idGroup", 0);
                int idObj = b.getInt("idObj", 0);
                if (b.getBoolean("bNeedReset")) {
                    navigateTo(1);
                    restoreNavPath();
                } else if (idObj != 0 && idGroup != 0) {
                    navigateTo(idGroup);
                    refreshList(0);
                } else {
                    refreshList(0);
                }
            } else {
                refreshList(0);
            }
        }
        if (b == null)
            return;

        // Either flag means another screen changed the tree, so the list is refreshed and others
        // notified.
        if (b.getBoolean("bObjMove") || b.getBoolean("bFromObjItemMgr")) {
            refreshList(0);
            oFun.notifyDataChanged(true, false);
        }
        if (requestCode == requestMoveObj) {
            int idGroupSel = b.getInt("idGroupSel");
            ArrayList<Integer> lis = b.getIntegerArrayList("idMoveObj");

            if (idGroupSel == 0 || lis == null) {
                return;
            }

            // The picked group is first mapped through CheckGetRealSaveGroup to the group that
            // actually receives the objects.
            int realGroupId = JNIOMapSrv.CheckGetRealSaveGroup(idGroupSel, 0, false);
            int[] targetIds = DataUtils.toIntArray(lis);

            // Local moves run at once after editability and writability checks. Company moves
            // first run a dry check returning how many can move (ret) out of totalNum[0], a
            // negative ret being an error code. Example: 5 selected with ret 3 reports 2 that
            // cannot move; only the dialog's button runs the real move.
            if (favType == 1) {
                if (!oFun.checkGroupEditable(this, 0, realGroupId, false, true, 0) || !oFun.checkGroupWritable(this, realGroupId))
                    return;

                JNIOMapSrv.SelectObjItemInTree(targetIds, true, 0);
                JNIOMapSrv.MoveOrCopySelectedObjItemInTree(realGroupId, 0, false);
                refreshList(0);
            } else if (favType == 2) {
                int[] totalNum = new int[1];
                int ret = JNICompFavo.CheckMoveObjItemInOfl(false, targetIds, totalNum, realGroupId, false);

                if (ret < 0) {
                    oFun.showMessage(this, null, JNICompFavo.GetErrByErrCode(ret));
                    return;
                }

                oFun.showConfirm(this, null, (totalNum[0] == ret)
                                ? LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u786e\u5b9a\u8981\u5c06\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61\u7c98\u8d34\u5230\u6307\u5b9a\u4f4d\u7f6e\u5417\uff1f", ret), ret)
                                : LangUtil.fillPlaceholders("%1,%2,%3",
                                LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u60a8\u6240\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61\u4e2d", totalNum[0]), totalNum[0]),
                                LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u6709%1\u4e2a\u5bf9\u8c61\u65e0\u6cd5\u79fb\u52a8\u6216\u590d\u5236", totalNum[0] - ret), totalNum[0] - ret),
                                LangUtil.translate("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f")),
                        (dialog, which) -> JNICompFavo.CheckMoveObjItemInOfl(true, targetIds, null, realGroupId, false));
            }
            oFun.notifyDataChanged(true, false);
            return;
        }

        // Writes the settings from the returned extension info to the object kept in
        // pendingMapSignObjId.
        if (requestCode == 24006) {
            VcMapSignExtInfo ei = (VcMapSignExtInfo) b.getSerializable("oMapSignExtInfo");
            JNIOMapSrv.SetComapValue(pendingMapSignObjId, ei.bNoHotMapEvent, ei.nExtMapBindLevel,
                    ei.iBackgroundAlpha, ei.fMapRotateAngle, ei.fXScale);
            pendingMapSignObjId = 0;
            return;
        }

        // Object picker result: the ids come from static arrays on MapObjSelActivity rather than
        // the bundle; nothing happens without ids or a target object.
        if (requestCode == requestObjSelect) {
            int[] idLims = MapObjSelActivity.selectedIds;
            int[] idSupp = MapObjSelActivity.resultIds;
            int idObj = b.getInt("idObj");
            String sPwd = b.getString("sPwd", null);
            boolean real = b.getBoolean("bGetRealObj", false);

            if (idLims == null || idLims.length == 0 || idObj == 0) {
                return;
            }
            copyToGroup(idObj, idLims, idSupp, sPwd, real);
        } else if (requestCode == requestGroupSelect) {
            // Copy-to-local result: the ids come back inside the oBundleData bundle that
            // startCopyToLocal nested in its request.
            BaseBundle bObj = b.getBundle("oBundleData");
            int idGroupSel = b.getInt("idGroupSel");

            if (bObj == null || idGroupSel == 0) {
                return;
            }

            int[] objIds = bObj.getIntArray("idList");

            if (objIds == null) {
                return;
            }

            int[] needLoad = new int[1];
            int[] cannotOpt = new int[1];
            int[] cannotOptByLocal = new int[1];
            int[] delReadOnlyCount = new int[1];
            boolean isOK = JNICompFavo.CheckCanCopy(objIds, objIds.length, needLoad, cannotOpt, cannotOptByLocal, delReadOnlyCount);

            int[] totalNum = new int[1];
            // Dry run: nCanCopy counts how many of totalNum[0] may be copied; the real copy runs
            // in copyAction with the flag true and signals failure by a negative return.
            int nCanCopy = JNICompFavo.CheckCopyToLocalFavorite(false, objIds, totalNum, idGroupSel, null);

            DialogInterface.OnClickListener copyAction = (dialog, which) -> {
                if (JNICompFavo.CheckCopyToLocalFavorite(true, objIds, null, idGroupSel, null) < 0) {
                    oFun.showToast(this, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u672a\u52a0\u8f7d\u7684\u6587\u4ef6\u5939\u4e0d\u5141\u8bb8\u88ab\u590d\u5236"));
                    return;
                }
                oFun.notifyDataChanged(true, false);
            };
            if (cannotOpt[0] == 0 && !isOK) {
                oFun.showMessage(this, null, LangUtil.translate("\u60a8\u6ca1\u6709\u6743\u9650\u79fb\u52a8\u3001\u590d\u5236\u6216\u5220\u9664\u6240\u9009\u5b9a\u7684\u5bf9\u8c61\uff01"));
                return;
            }
            // When some cannot be copied, the user confirms with both counts, plus a path when
            // cannotOptByLocal is positive and the overall check passed.
            if (nCanCopy != totalNum[0]) {
                String txt1 = LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u60a8\u6240\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61\u4e2d", totalNum[0]), totalNum[0]);
                String txt2 = LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u6709%1\u4e2a\u5bf9\u8c61\u6ca1\u6709\u6536\u85cf\u6743\u9650\u4e0d\u80fd\u4fdd\u5b58", totalNum[0] - nCanCopy), totalNum[0] - nCanCopy);
                String txt3 = LangUtil.translate("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f");
                String msg = LangUtil.fillPlaceholders("%1,%2,%3", txt1, txt2, txt3);
                if (cannotOptByLocal[0] > 0 && isOK) {
                    byte[] s = JNIOMapSrv.GetObjItemPathInTree(delReadOnlyCount[0], null, false, 209L);
                    if (s != null)
                        msg = LangUtil.format("%s\n[%s: %s]", msg, LangUtil.translate("\u65e0\u6743\u9650\u76ee\u5f55"), DataUtils.bytesToString(s));
                }
                oFun.showConfirm(this, null, msg, copyAction);
                return;
            }
            copyAction.onClick(null, 0);
        } else if (requestCode == requestKmlExport) {
            // The backup screen's result forwards its extras to the export screen.
            UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, b);
        }
    }

    /**
     * Dispatches clicks by view identity. Move and delete share the selection and rights checks at
     * the end; every other button returns before them.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            closeActivity();
            return;
        }
        if (view == menuButton) {
            if (selectMode) {
                setSelectMode(false);
                oFun.notifyDataChanged(true, false);
                return;
            }
            showFolderMenu();
            return;
        }
        // Select all marks every row and redraws.
        if (view == selectAllButton) {
            ArrayList adapterRows = rows;
            int total = adapterRows.size();
            for (int i = 0; i < total; i++) {
                ((TreeNode) adapterRows.get(i)).checked = true;
            }
            listAdapter.notifyDataSetChanged();
            return;
        }
        // XOR with true flips each row's check.
        if (view == invertButton) {
            ArrayList adapterRows = rows;
            int total = adapterRows.size();
            for (int i = 0; i < total; i++) {
                ((TreeNode) adapterRows.get(i)).checked ^= true;
            }
            listAdapter.notifyDataSetChanged();
            return;
        }
        if (view != moveButton && view != deleteButton) {
            if (view == moreButton) {
                showMoreMenu();
                return;
            }
            if (view == localTabButton || view == companyTabButton) {
                favType = view == localTabButton ? 1 : 2;
                reloadTabs();
                return;
            }
            if (view == searchIcon) {
                String txtSrhObj = LangUtil.translate("\u641c\u7d22\u5bf9\u8c61");
                if (oFun.checkVipFeature(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txtSrhObj), 1)) {
                    Bundle b = new Bundle();
                    b.putInt("idParent", currentGroupId);
                    b.putInt("idGroupSel", currentGroupId);
                    b.putInt("iFavType", favType);
                    b.putBoolean("bCompany", favType == 2);
                    UiHelper.startActivityForDefaultResult(this, SrhMapSignActivity.class, b);
                }
            } else if (view == tagHideIcon) {
                JNIOMapSrv.HideObjType(7, !tagHidden);
                refreshTitles();
                updateHideIcons(7);
            } else if (view == trackHideIcon) {
                JNIOMapSrv.HideObjType(8, !trackHidden);
                refreshTitles();
                updateHideIcons(8);
            } else if (view == shapeHideIcon) {
                JNIOMapSrv.HideObjType(13, !shapeHidden);
                refreshTitles();
                updateHideIcons(13);
            }
            return;
        }

        // Collects checked ids in list order, with group ids kept separately for the move picker
        // and the delete note.
        ArrayList<Integer> lis = new ArrayList<>();
        ArrayList groupIds = new ArrayList<>();
        ArrayList adapterRows = rows;
        int total = adapterRows.size();
        for (int i = 0; i < total; i++) {
            TreeNode nd = (TreeNode) adapterRows.get(i);
            if (!nd.checked)
                continue;
            lis.add(nd.style);
            if (nd.rootKind == 30) {
                groupIds.add(nd.style);
            }
        }
        int selCount = lis.size();
        if (selCount == 0) {
            oFun.showToast(this, LangUtil.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
            return;
        }
        // Moving more than one item is a VIP batch feature; deleting is not
        if (selCount > 1 && view != deleteButton && !oFun.checkVipOnly(this,
                LangUtil.fillPlaceholders(LangUtil.translate("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301%1"), LangUtil.translate("\u6279\u91cf\u7f16\u8f91")))) {
            return;
        }
        int[] ids = DataUtils.toIntArray(lis);
        if (!oFun.checkObjRights(this, ids))
            return;
        if (view == moveButton) {
            // A company move stops at the first object that cannot be operated on, naming it.
            if (favType == 2) {
                int firstId = JNICompFavo.GetCannotOptFirstObjId(0, ids);
                if (firstId > 0) {
                    oFun.alertCannotOperateObj(this, firstId, true);
                    return;
                }
            }
            // Selected groups go to the picker as idGroupSkipList; the choice returns under
            // requestMoveObj.
            int[] skipIds = DataUtils.toIntArray(groupIds);
            Bundle b = new Bundle();
            b.putInt("idGroupSel", currentGroupId);
            b.putIntArray("idGroupSkipList", skipIds);
            b.putIntegerArrayList("idMoveObj", lis);
            b.putBoolean("bShrGroup", false);
            b.putInt("iCompFav", favType == 2 ? 1 : 0);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestMoveObj, b);
            return;
        }
        if (view == deleteButton) {
            // While GetRunStatus is positive, deleting the object stored as AppState.runningObjId
            // is refused with a dialog.
            if (JNIOMapSrv.GetRunStatus() > 0) {
                for (int id : ids) {
                    int runningId = AppState.runningObjId;
                    if (runningId != 0 && runningId == id) {
                        oFun.showInfoDialog(this, null,
                                LangUtil.translate("\u60a8\u9009\u4e2d\u7684\u5bf9\u8c61\u6b63\u5728\u8fd0\u884c\uff0c\u8bf7\u5173\u95ed\u540e\u518d\u5220\u9664"),
                                null, LangUtil.translate("\u786e\u5b9a"));
                        return;
                    }
                }
            }
            int type = favType;
            String msg;
            // A local delete asks once, with an extra note when groups are among the selection; a
            // company delete runs a dry count first, stops when nothing may be deleted, and
            // otherwise states how many of totalNum[0] will go.
            if (type == 1) {
                msg = LangUtil.translate("\u786e\u5b9a\u8981\u5220\u9664\u9009\u4e2d\u7684\u5bf9\u8c61\u5417\uff1f");
                if (!groupIds.isEmpty()) {
                    msg = msg + LangUtil.format("%s: %s", LangUtil.translate("\u6ce8\u610f"),
                            LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61",
                                    "\u5220\u9664\u6587\u4ef6\u5939\u4f1a\u540c\u65f6\u5220\u9664\u6587\u4ef6\u5939\u4e0b\u7684\u6240\u6709\u5185\u5bb9"));
                }
            } else {
                if (type != 2) {
                    return;
                }
                int[] totalNum = new int[1];
                int canDelete = JNICompFavo.CheckDelObjItemInOfl(false, ids, totalNum);
                if (canDelete == 0) {
                    oFun.showMessage(this, null,
                            LangUtil.translate("\u60a8\u6ca1\u6709\u6743\u9650\u79fb\u52a8\u3001\u590d\u5236\u6216\u5220\u9664\u6240\u9009\u5b9a\u7684\u5bf9\u8c61\uff01"));
                    return;
                }
                msg = totalNum[0] == canDelete
                        ? LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u786e\u5b9a\u8981\u5220\u9664\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61(\u542b\u5b50\u5bf9\u8c61)\u5417\uff1f",
                        canDelete), canDelete)
                        : LangUtil.fillPlaceholders("%1,%2,%3",
                        LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u60a8\u6240\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61(\u542b\u5b50\u5bf9\u8c61)\u4e2d",
                                totalNum[0]), totalNum[0]),
                        LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u6709%1\u4e2a\u5bf9\u8c61\u65e0\u6cd5\u5220\u9664", totalNum[0] - canDelete),
                                totalNum[0] - canDelete), LangUtil.translate("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"));
            }
            // The dialog acts on the favType captured in type when it opened, even if the tab
            // changes before it is answered.
            oFun.showConfirm(this, null, msg, (dialog, which) -> {
                if (type == 1) {
                    JNIOMapSrv.SelectObjItemInTree(ids, true, 0);
                    JNIOMapSrv.DelSelectedObjItemInTree(true, true, true, true, false);
                    refreshList(0);
                } else {
                    JNICompFavo.CheckDelObjItemInOfl(true, ids, null);
                }
                oFun.notifyDataChanged(true, false);
            });
        }
    }

    /**
     * Re-reads panel sizes and side handle visibility in landscape, 500 ms after the change is
     * delivered; portrait changes leave them as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Runnable apply = () -> {
            if (oFun.isLandscape(this)) {
                minPanelWidth = oFun.getPanelWidth(this);
                minPanelHeight = oFun.getPanelHeight(this);
                maxPanelHeight = oFun.getPanelMaxHeight(this);
                UiHelper.setVisibilityIfChanged(sidePanelDocked, aldadorMapActivity.isPanelDocked ? View.VISIBLE : View.GONE);
                UiHelper.setVisibilityIfChanged(AppState.useAltPanel ? sidePanelSecondary : sidePanelPrimary, aldadorMapActivity.isPanelDocked ? View.GONE : View.VISIBLE);
            }
        };
        new Handler().postDelayed(apply, 500L);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up views and listeners, decides which tree to show, builds the root crumb with
     * reloadTabs and then restores the saved path; that order matters because restoreNavPath adds
     * crumbs above the root.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any setup when AppUtils reports the app is not ready.
        if (!AppUtils.checkAppReady(this))
            return;
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(LayoutIds.activityObjItemMgr);
        toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            // The toolbar forwards touches to the resize logic but returns false, so the toolbar's
            // own handling still runs.
            toolbar.setOnTouchListener((v, event) -> {
                handleResizeTouch(event);
                return false;
            });
        }
        // Each size is computed only while its static is still zero, so values from an earlier
        // instance are kept.
        minPanelWidth = (minPanelWidth == 0 ? oFun.getPanelWidth(this) : minPanelWidth);
        minPanelHeight = (minPanelHeight == 0 ? oFun.getPanelHeight(this) : minPanelHeight);
        maxPanelHeight = (maxPanelHeight == 0 ? oFun.getPanelMaxHeight(this) : maxPanelHeight);
        titleView = findViewById(ViewIds.textTitle);
        backButton = findViewById(ViewIds.btnBack);
        menuButton = findViewById(ViewIds.btnMenu);
        sidePanelPrimary = findViewById(ViewIds.viewResizeRight);
        sidePanelSecondary = findViewById(ViewIds.viewResizeLeft);
        sidePanelDocked = findViewById(ViewIds.viewResizeTop);
        loginBar = findViewById(ViewIds.layoutFavTabs);
        localTabButton = findViewById(ViewIds.btnLocalFav);
        companyTabButton = findViewById(ViewIds.btnCompFav);
        frame = findViewById(ViewIds.frameContent);
        tabScroll = findViewById(ViewIds.scrollPath);
        pathContainer = findViewById(ViewIds.layoutPath);
        pathBar = findViewById(ViewIds.layoutPathBar);
        hintText = findViewById(ViewIds.textPathHint);
        listView = findViewById(ViewIds.listObjItems);
        editBar = findViewById(ViewIds.layoutEditBar);
        selectAllButton = findViewById(ViewIds.btnSelectAll);
        invertButton = findViewById(ViewIds.btnInvertSel);
        moveButton = findViewById(ViewIds.btnMove);
        deleteButton = findViewById(ViewIds.btnDelete);
        moreButton = findViewById(ViewIds.btnMore);
        tagHideIcon = findViewById(ViewIds.imgTagHide);
        trackHideIcon = findViewById(ViewIds.imgTrackHide);
        shapeHideIcon = findViewById(ViewIds.imgShapeHide);
        searchIcon = findViewById(ViewIds.imgSearch);

        setLabels();
        UiHelper.setVisibilityIfChanged(menuButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        localTabButton.setOnClickListener(this);
        companyTabButton.setOnClickListener(this);
        loadCurrentObjIds();
        UiHelper.setVisibilityIfChanged(editBar, View.GONE);
        selectAllButton.setOnClickListener(this);
        invertButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        tagHideIcon.setOnClickListener(this);
        trackHideIcon.setOnClickListener(this);
        shapeHideIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The adapter receives the rows list itself, so later in-place edits show after
        // notifyDataSetChanged.
        listAdapter = new ObjItemAdapter(this, rows);
        listView.setAdapter(listAdapter);
        listView.setDraglvListener(this);
        // Touch scrolling or a fling turns the fast-scroll thumb on; onTick turns it off after the
        // list has stayed idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollCount++;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        scrollIdle = true;
                        scrollCountAtIdle = scrollCount;
                        break;
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollIdle = false;
                        if (!listView.isFastScrollEnabled()) {
                            listView.setFastScrollEnabled(true);
                        }
                        break;
                }
            }
        });
        // Registers this instance for refreshActivity; onDestroy clears the reference.
        AppUtils.objItemMgrActivity = this;
        AppUtils.mainActivity.updateLayoutParams();
        boolean isLogin = false;
        // The tab bar shows when the intent asked for favType 2 or the company side reports a
        // server id or a login; otherwise the plain title shows.
        if (favType == 2 || JNICompFavo.GetIdSrv() != 0 || JNICompFavo.IsLogin()) {
            isLogin = true;
        }
        // Values other than 1 or 2, including 0 when the intent had no extras, fall back to the
        // tree of root 1.
        if (favType != 1 && favType != 2) {
            favType = 1;
        }
        UiHelper.setVisibilityIfChanged(titleView, isLogin ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(loginBar, isLogin ? View.VISIBLE : View.GONE);
        // The start tree follows the object to open: a launch object in the company tree selects
        // favType 2; without one, a saved path in the company tree does so only when the tabs are
        // shown.
        if (initialObjId != 0) {
            if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(initialObjId, true))
                favType = 2;
        } else {
            int savedNavId = AppState.savedNavId;
            if (savedNavId > 1 && JNIOMapSrv.IsObjItemFromCompFavoriteTree(savedNavId, true) && isLogin) {
                favType = 2;
            }
        }
        reloadTabs();
        restoreNavPath();
        getWindow().setSharedElementEnterTransition(new ChangeBounds());
        getWindow().setSharedElementReturnTransition(new ChangeBounds());

        if (oFun.isLandscape(this)) {
            UiHelper.setVisibilityIfChanged(sidePanelDocked, aldadorMapActivity.isPanelDocked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(AppState.useAltPanel ? sidePanelSecondary : sidePanelPrimary, aldadorMapActivity.isPanelDocked ? View.GONE : View.VISIBLE);
        }

        // Back pops one crumb to its parent; at the root it closes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int size = navStack.size();
                if (size > 1) {
                    int parentId = ((TreeNode) navStack.get(size - 2)).sortOrder;
                    navigateTo(parentId);
                    return;
                }
                closeActivity();
            }
        });
    }

    /**
     * Ends a running download or upload session, releases all three callback registrations, and
     * clears the static selection arrays so a later screen starts without them.
     */
    @Override
    protected void onDestroy() {
        // The view state is saved first, while navStack and listView still hold it.
        saveViewState();
        // The static reference is cleared only if it still points at this instance.
        if (AppUtils.objItemMgrActivity == this) {
            AppUtils.objItemMgrActivity = null;
        }
        refreshTimer.stop();
        uploadTimer.stop();
        // A download session is stopped and its native data deleted; otherwise an upload marked
        // busy is stopped and the flag cleared.
        if (cfaHandle != 0) {
            stopUploadSession(true, true);
        } else if (aldadorMapActivity.attachmentBusy) {
            stopUploadSession(false, false);
            aldadorMapActivity.attachmentBusy = false;
        }
        OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
        OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
        OmCmdCallback.SetCmdCallbackExt(362, false, 0, this, true);
        if (MapObjSelActivity.resultIds != null) {
            MapObjSelActivity.resultIds = null;
        }
        if (MapObjSelActivity.selectedIds != null) {
            MapObjSelActivity.selectedIds = null;
        }
        super.onDestroy();
    }

    /**
     * List tap that no row view consumed: toggles a check in select mode, opens groups, and
     * otherwise shows the object on the map.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent != listView)
            return;
        TreeNode item = (TreeNode) rows.get(position);
        if (item == null)
            return;
        if (selectMode) {
            item.checked ^= true;
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            return;
        }
        int objId = item.style;
        int objType = item.rootKind;
        if (objType == 30) {
            openObjItem(objId);
            return;
        }
        if (objType == 0) {
            oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u5bf9\u8c61"));
            return;
        }
        // Type-20 objects with more triangles than the limit are refused. GetModelTriangleLimit
        // receives the vector count in a one-element array, and a limit of 0 or less means there
        // is none.
        if (objType == 20) {
            VcMapModel mdl = new VcMapModel();
            if (JNIOMapSrv.GetObjMapModel(objId, mdl, null)) {
                int[] vectorCount = {mdl.nTotalVector};
                int limit = JNIOMapSrvFunc.GetModelTriangleLimit(vectorCount, new int[]{0});
                int total = vectorCount[0];
                if (limit > 0 && total > limit) {
                    oFun.showMessage(this, null,
                            LangUtil.fillPlaceholders(
                                    LangUtil.translateWithArgCount(
                                            "\u6b64\u6a21\u578b\u4e09\u89d2\u5f62\u6570\u91cf\u8d85\u8fc7\u4e86%1\u4e2a\uff0c\u9700\u8981VIP\u624d\u80fd\u67e5\u770b",
                                            limit), limit));
                    return;
                }
            }
        }
        VcLatLngLv ll = new VcLatLngLv();
        boolean real = JNIOMapSrv.IsMapTypeIsReal();
        int ret = JNIOMapSrv.GetObjItemLlGo(objId, ll, real);
        // A positive return means a position was found. -53 falls back to locateMapObj, which
        // closes this screen on success; any other non-positive value is shown as an error code,
        // e.g. 0 shows [0].
        if (ret <= 0) {
            if (-ret != 53) {
                oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("\u672a\u77e5\u9519\u8bef[%1]"), ret));
                return;
            }
            if (oFun.locateMapObj(this, objId)) {
                saveViewState();
                UiHelper.finishWithOkExtras(this, null);
            }
            return;
        }

        // When 3D is available the object becomes current: portrait closes this screen, while
        // landscape stays open and redraws rows with the new current set.
        if (oFun.check3dAvailable(this, null, null, false)) {
            VcMapObj3DView mv = JNIOm3d.GetObjItemMap3dView(objId, null);
            JNIOMapSrv.SetCurrentObjItem(objId, true);

            if (!oFun.isLandscape(this)) {
                UiHelper.finishWithOkExtras(this, null);
            } else {
                loadCurrentObjIds();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }

            if (AppState.enable3dFullSwitch && JNIOMapSrv.Is3DFullMode())
                AppState.full3dPending = true;

            if (AppState.mapTrackEnabled)
                AppUtils.mainActivity.updateLayerButton();

            oFun.openMapView(ll, mv, real);

            saveViewState();
        }
    }

    /**
     * Always returns true so a long press never also fires a click. In select mode it toggles the
     * row and arms dragging; otherwise only group rows that are loaded, or 209, get a menu.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (parent != listView)
            return true;
        TreeNode item = (TreeNode) rows.get(position);
        if (item == null)
            return true;

        if (selectMode) {
            dragActive = true;
            item.checked ^= true;
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            return true;
        }
        if (item.rootKind != 30)
            return true;
        int objId = item.style;
        NamedCallbackList menu = new NamedCallbackList();
        boolean isOfl = (favType == 2);
        VcObjItem grpItem = JNIOMapSrv.GetObjItemFromTree(objId, true);
        if (grpItem == null) {
            return true;
        }
        VcObjGroup grp = DataUtils.castObject(
                JNIOMapSrv.GetObjItemObjSign(grpItem.lpThis, 0, 30),
                VcObjGroup.class);
        JNIOMapSrv.UnLockObj(true);
        if (grp != null && grp.bLoadOk == 0 && objId != 209) {
            return true;
        }
        if (!isOfl) {
            menu.addNamedCallback(LangUtil.translate("\u5f53\u524d\u6587\u4ef6\u5939"),
                    () -> {
                        if (!oFun.performGroupAction(this, 30, objId, false, false)) {
                            oFun.showToast(this, LangUtil.translate("\u672a\u5b9e\u73b0"));
                            return;
                        }
                        saveViewState();
                    });
            menu.addNamedCallback(LangUtil.translate("\u8bbe\u4e3a\u5f53\u524d\u5bf9\u8c61"),
                    () -> {
                        if (JNIOMapSrv.IsCurrentObjItem(objId)) {
                            oFun.showToast(this, LangUtil.translate("\u5df2\u7ecf\u662f\u5f53\u524d\u5bf9\u8c61"));
                            return;
                        }
                        JNIOMapSrv.SetCurrentObjItem(objId, true);
                        refreshList(0);
                        oFun.showToast(this, LangUtil.translate("\u64cd\u4f5c\u6210\u529f"));
                    });
            menu.addNamedCallback(LangUtil.translate("\u5378\u8f7d"), () -> unloadGroup(objId));
        } else if (navStack.size() <= 1) {
            // In the company tree, unload is offered only while the root is listed, so only
            // folders directly under it can be unloaded here.
            menu.addNamedCallback(LangUtil.translate("\u5378\u8f7d"), () -> loadOrUnloadFavGroup(true, objId));
        }

        menu.addNamedCallback(LangUtil.translate("\u641c\u7d22\u5bf9\u8c61"),
                () -> {
                    String txtSrhObj = LangUtil.translate("\u641c\u7d22\u5bf9\u8c61");
                    if (!oFun.checkVipFeature(this,
                            LangUtil.fillPlaceholders(
                                    LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), txtSrhObj), 1)) {
                        return;
                    }
                    Bundle b = new Bundle();
                    b.putInt("idParent", objId);
                    b.putInt("idGroupSel", objId);
                    b.putInt("iFavType", favType);
                    b.putBoolean("bCompany", isOfl);
                    UiHelper.startActivityForDefaultResult(this, SrhMapSignActivity.class, b);
                });
        String title = LangUtil.format("%s[%s]", LangUtil.translate("\u83dc\u5355"),
                LangUtil.translate(isOfl ? "\u4f01\u4e1a\u4e91\u6536\u85cf\u5939" : "\u672c\u5730\u6536\u85cf\u5939"));
        DialogUtils.showSingleChoiceDialog(this, title, menu);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleResizeTouch(event);
    }

    /**
     * Stores a drag reorder. Moving down inserts after the target row (insertPos toIndex + 1).
     * Moving up inserts after the row above the target, or at the front when the target is the
     * first row, where the peer is the group itself with toInsert false.
     */
    @Override
    public void onItemMoved(DragListView lv, ListAdapter adapter, int fromIndex, int toIndex) {
        if (!oFun.checkObjRights(this, new int[]{currentGroupId}) || fromIndex == toIndex)
            return;
        TreeNode fromNode = (TreeNode) rows.get(fromIndex);
        TreeNode toNode = (TreeNode) rows.get(toIndex);
        if (fromNode == null || toNode == null)
            return;
        int groupId = currentGroupId;
        int moveId = fromNode.style;
        int idPeer = toNode.style;
        int insertPos;
        boolean toInsert;
        // Examples with rows [A, B, C, D]: A from 0 to 2 gives peer C, insertPos 3; D from 3 to 1
        // gives peer A, insertPos 1; C from 2 to 0 gives the group as peer, insertPos 0.
        if (fromIndex < toIndex) {
            insertPos = toIndex + 1;
            toInsert = true;
        } else {
            if (toIndex > 0) {
                TreeNode prevNode = (TreeNode) rows.get(toIndex - 1);
                if (prevNode == null)
                    return;
                idPeer = prevNode.style;
                toInsert = true;
            } else {
                idPeer = groupId;
                toInsert = false;
            }
            insertPos = toIndex;
        }
        boolean isOfl = (favType == 2);
        int[] ids = {moveId};
        if (isOfl) {
            // A failed company move only redraws the adapter from the unchanged rows and shows the
            // error.
            int ret = JNICompFavo.CheckMoveObjItemInOfl(true, ids, null, idPeer, toInsert);
            if (ret < 0) {
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
                oFun.showMessage(this, null, JNICompFavo.GetErrByErrCode(ret));
                return;
            }
        } else {
            JNIOMapSrv.SelectObjItemInTree(ids, true, 0);
            JNIOMapSrv.MoveOrCopySelectedObjItemInTree(currentGroupId, insertPos, false);
        }
        // rows is reordered to match the native move without reloading the folder.
        DataUtils.moveItem(rows, fromIndex, toIndex);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Advances the download session from a result code. Returns true while it continues, updating
     * the dialog text on CFA_PROGRESS. On CFA_ERROR or CFA_FINISHED it unregisters, stops the
     * session, shows any error, frees the handle and returns false; it returns false at once when
     * no session exists.
     */
    boolean handleCfaResult(int code, int arg) {
        long handle = cfaHandle;
        if (handle == 0)
            return false;
        if (code != AppConst.CFA_ERROR && code != AppConst.CFA_FINISHED) {
            String text = null;
            if (code == AppConst.CFA_PROGRESS) {
                text = JNICompOsData.GetCfaShowText(handle, code);
            }
            if (progressDialog != null && text != null) {
                progressDialog.setMessage(text);
            }
            return true;
        }
        OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, true);
        OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, true);
        // stopUploadSession(false, true) keeps the handle, so the error text can still be read
        // from it below.
        stopUploadSession(false, true);
        if (code == AppConst.CFA_ERROR) {
            oFun.showMessage(this, null, JNICompOsData.GetCfaShowText(cfaHandle, code));
        }
        if (cfaHandle != 0) {
            JNICompOsData.DelCompFavAtta(cfaHandle);
            cfaHandle = 0;
        }
        return false;
    }

    /**
     * Reads the launch object and favType; with no extras both stay 0. It returns true in every
     * case.
     */
    boolean readIntentExtras() {
        BaseBundle b = getIntent().getExtras();
        if (b == null)
            return true;
        initialObjId = b.getInt("idObj");
        favType = b.getInt("iFavType");
        return true;
    }

    /**
     * Sends the attachment at uploadIndex, or ends the session once every one is done. Returns
     * false when it stopped on a lost connection or a send error; completion of each file arrives
     * in onResult, which calls this again.
     */
    boolean uploadNextAttachment() {
        // All sent: the session closes and a summary shows; closing the summary offers any pending
        // downloads.
        if (uploadIndex >= uploadTotal) {
            stopUploadSession(false, false);
            String txt = uploadErrCount > 0
                    ? LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u4e0a\u4f20\u5b8c\u6210\uff0c\u4e00\u5171\u8bf7\u6c42\u4e0a\u4f20%1\u4e2a\u9644\u4ef6\uff0c%2",
                    uploadTotal), uploadTotal, LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u51fa\u9519%1\u4e2a", uploadErrCount), uploadErrCount))
                    : LangUtil.fillPlaceholders(LangUtil.translateWithArgCount("\u4e0a\u4f20\u5b8c\u6210\uff0c\u5171\u4e0a\u4f20\u4e86%1\u4e2a\u9644\u4ef6\u3002",
                    uploadTotal), uploadTotal);
            oFun.showInfoDialogAction(this, null, txt, (dialog, which) -> confirmCacheAttachments(), LangUtil.translate("\u5173\u95ed"));
            return true;
        }
        if (!JNICompFavo.SocketIsLogin()) {
            stopUploadSession(false, false);
            oFun.showMessage(this, null, LangUtil.translate("\u4e0e\u4f01\u4e1a\u670d\u52a1\u5668\u7684\u8fde\u63a5\u5df2\u4e2d\u65ad\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5\u540e\u518d\u540c\u6b65\uff01"));
            return false;
        }
        // The attachment record is read first so the progress title can show its name.
        currentUploadAttachment = JNIOMapSrv.DbGetMapSaInfo(uploadAttaIds[uploadIndex], true);
        int r = JNICompFavo.SendSetObjAttaData(uploadAttaIds[uploadIndex], 0);
        if (r < 0) {
            stopUploadSession(false, false);
            oFun.showMessage(this, null, JNIOCommon.GetSendObjAttaDataErrInfo(r, uploadAttaIds[uploadIndex]));
            return false;
        }
        return true;
    }

    /**
     * Native callback for the registered command groups: 360 and 798 feed the download session
     * while it exists, and 362 reports upload progress.
     */
    @Override
    public void onResult(NativeHandle r) {
        int group = r.group;
        int kind = r.kind;
        int subKind = r.subKind;
        int slotCount = r.slotCount;
        long nativePtr = r.nativePtr;
        LangUtil.discard(group, kind, subKind, nativePtr, slotCount);
        if (cfaHandle != 0 && (group == 360 || group == 798)) {
            handleCfaResult(JNICompOsData.DealCfaCmd(cfaHandle, subKind, group, kind, slotCount, nativePtr), 0);
        }
        if (group == 362) {
            VcObjAtta oa = JNIODeco.decodeObjAtta(nativePtr, slotCount);
            if (oa != null) {
                // A file counts as done once received bytes reach its size; it is marked finished
                // and the next is sent at once.
                if (oa.nRecvLen >= oa.nDataLen) {
                    JNICompFavo.EndUploadAttaOne(uploadAttaIds[uploadIndex]);
                    uploadIndex++;
                    uploadNextAttachment();
                    return;
                }
                updateUploadProgress(oa.nDataLen, oa.nRecvLen);
            }
        }
    }

    /**
     * Sets the fixed labels first, then refreshTitles adds any hide suffixes and
     * updateHideIcons(0) draws all three toggles.
     */
    void setLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("\u672c\u5730\u6536\u85cf\u5939"));
        UiHelper.setTextIfChanged(menuButton, LangUtil.translate("\u83dc\u5355"));
        UiHelper.setTextIfChanged(localTabButton, LangUtil.translate("\u672c\u5730\u6536\u85cf\u5939"));
        refreshTitles();
        updateHideIcons(0);
        UiHelper.setTextIfChanged(selectAllButton, LangUtil.translate("\u5168\u9009"));
        UiHelper.setTextIfChanged(invertButton, LangUtil.translate("\u53cd\u9009"));
        UiHelper.setTextIfChanged(moveButton, LangUtil.translate("\u79fb\u52a8"));
        UiHelper.setTextIfChanged(deleteButton, LangUtil.translate("\u5220\u9664"));
        UiHelper.setTextIfChanged(moreButton, LangUtil.translate("\u66f4\u591a"));
        UiHelper.setTextIfChanged(hintText, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61",
                "\u53ef\u901a\u8fc7\u6b64\u5904\u8fd4\u56de\u5df2\u6253\u5f00\u7684\u6587\u4ef6\u5939"));
    }

    @Override
    public void onDragStopped() {
        dragActive = false;
    }

    /**
     * Sets the check of every row between the two indexes, inclusive and in either order; e.g. 5
     * to 2 sets rows 2 through 5.
     */
    @Override
    public void onDragMoved(DragListView lv, ListAdapter ad, int fromIndex, int toIndex, boolean select) {
        int lo = Math.min(fromIndex, toIndex);
        int hi = Math.max(fromIndex, toIndex);
        for (; lo <= hi; lo++) {
            ((TreeNode) rows.get(lo)).checked = select;
        }
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes a crumb for objId: records objId on the previous top as the child opened from it,
     * adds a separator before every crumb but the first, then the state icon and the underlined
     * label, both tagged with the new node. Always returns true.
     */
    public boolean addNavItem(int objId, String name, int textColorRes, int style) {
        TreeNode prev = peekNavTop();
        if (prev != null)
            prev.style = objId;

        TreeNode cur = new TreeNode();
        cur.sortOrder = objId;

        if (!navStack.isEmpty()) {
            View separator = new ImageView(this);
            separator.setBackgroundResource(ResourceIds2.icPathSeparator);
            pathContainer.addView(separator);
            cur.payload = separator;
            // The tip shows only once a second crumb exists, and only while it is enabled.
            hintText.setVisibility(AppState.showTipForNavBar ? View.VISIBLE : View.GONE);
        } else {
            hintText.setVisibility(View.GONE);
        }

        TextView view = new TextView(this);
        view.setSingleLine();
        // Truncating at the start keeps the end of long names within the 140 dp (favType 2) or 120
        // dp maximum width.
        view.setEllipsize(TextUtils.TruncateAt.START);
        view.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        view.setTag(cur);
        view.setLayoutParams(lp);
        view.setPadding(AppUtil.dpToPx(this, 10.0f), 0, AppUtil.dpToPx(this, 10.0f), 0);
        view.setMaxWidth(AppUtil.dpToPx(this, (favType == 2) ? 140.0f : 120.0f));
        UiHelper.setTextColorFromRes(this, view, textColorRes);

        // Underlined to mark the crumb as tappable.
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.setText(name);
        view.setOnClickListener(itemClickHandler);

        View icon = new ImageView(this);
        icon.setBackgroundResource(getTypeIcon(style));
        icon.setTag(cur);
        icon.setOnClickListener(itemClickHandler);

        pathContainer.addView(icon);
        cur.extraData = view;
        cur.tagObject = icon;
        navStack.add(cur);

        view.getWidth();
        pathContainer.addView(view);
        // The path bar shows only while the root is the sole crumb.
        pathBar.setVisibility(navStack.size() == 1 ? View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public void onDragEnd(DragListView lv, ListAdapter adapter, int index) {
    }

    /**
     * Updates a crumb after its show state changed: state icon, then label color, with 209 using
     * its loaded state.
     */
    public void refreshRowStyle(TreeNode item, ImageView iv, int style) {
        iv.setBackgroundResource(getTypeIcon(style));
        boolean ready = (item.sortOrder == 209 ? JNICompFavo.IsLoad() : true);
        int colorRes = getRowIcon(item.sortOrder, style, ready);
        UiHelper.setTextColorFromRes(getApplicationContext(), (TextView) item.extraData, colorRes);
    }

    /**
     * Offers to download needDownloadAttaIds; does nothing when none are pending.
     */
    void confirmCacheAttachments() {
        long[] ids = needDownloadAttaIds;
        if (ids == null || ids.length <= 0)
            return;

        oFun.showConfirm(this, null,
                LangUtil.fillPlaceholders(
                        LangUtil.translateWithArgCount(
                                "\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u4e2d\u5171\u6709%1\u4e2a\u672a\u4e0b\u8f7d\uff0c\u662f\u5426\u73b0\u5728\u7f13\u5b58\u5230\u672c\u5730\uff1f",
                                ids.length), needDownloadAttaIds.length),
                (dialog, which) -> cacheAttachments(needDownloadAttaIds));
    }

    /**
     * Resets the upload counters before asking, so a confirmed session starts at the first id.
     */
    void confirmUploadAttachments() {
        long[] ids = needUploadAttaIds;
        if (ids == null || ids.length <= 0)
            return;
        uploadIndex = 0;
        uploadTotal = ids.length;
        uploadErrCount = 0;
        oFun.showConfirm(this, null,
                LangUtil.fillPlaceholders(
                        LangUtil.translateWithArgCount(
                                "\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u4e2d\u6709%1\u4e2a\u672a\u4e0a\u4f20\uff0c\u662f\u5426\u73b0\u5728\u4e0a\u4f20\u5230\u4e91\u7aef\uff1f",
                                ids.length), needUploadAttaIds.length),
                (dialog, which) -> startUploadAttachments(needUploadAttaIds));
    }

    /**
     * Ends a session of either kind. For downloads it restarts attachment refresh and, with
     * delAtta, deletes the native handle; for uploads it unregisters group 362 and stops the
     * native upload. Both release the screen lock.
     */
    void stopUploadSession(boolean delAtta, boolean download) {
        oFun.setScreenLocked(AppState.screenLockFlag, false);
        if (download) {
            if (delAtta) {
                if (cfaHandle != 0) {
                    JNICompOsData.DelCompFavAtta(cfaHandle);
                    cfaHandle = 0;
                }
            }
            JNIOMapSrv.StartAttachmentRefresh();
        } else {
            OmCmdCallback.SetCmdCallbackExt(362, false, 0, this, true);
            JNICompFavo.StopUploadAtta();
        }

        // The busy flag and message 707 are reset only when a dialog was open.
        if (progressDialog != null) {
            progressDialog.dismissDialog(null);
            progressDialog = null;
            aldadorMapActivity.attachmentBusy = false;
            if (AppUtils.mainActivity != null)
                AppUtils.mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Company-only check for missing attachments: local true looks for ones to download, false for
     * ones to upload. Both need a company login and a loaded company tree.
     */
    void checkMissingAttachments(boolean local) {
        if (!JNICompFavo.IsLogin()) {
            oFun.showMessage(this, null,
                    LangUtil.translate("\u8bf7\u5148\u767b\u5f55\u4f01\u4e1a\u670d\u52a1\u5668\u540e\u518d\u6267\u884c\u6b64\u64cd\u4f5c"));
            return;
        }
        if (!JNICompFavo.IsLoad()) {
            oFun.showMessage(this, null, LangUtil.translate("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u6ca1\u6709\u52a0\u8f7d\uff01"));
            return;
        }
        if (!local) {
            boolean[] flag = new boolean[1];
            long[] ids = JNICompFavo.GetNeedUploadAttaId(flag);
            needUploadAttaIds = ids;
            // A false flag shows a message and stops before the id list is used, though the ids
            // are already stored.
            if (!flag[0]) {
                oFun.showMessage(this, null, LangUtil.translate("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6b63\u5728\u540c\u6b65\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002"));
                return;
            }
            if (ids == null || ids.length == 0) {
                oFun.showMessage(this, null, LangUtil.translate("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u5747\u5b58\u5728\uff0c\u4e0d\u9700\u8981\u4e0a\u4f20\u81f3\u4e91\u7aef\u3002"));
                return;
            }
            confirmUploadAttachments();
        }
        if (local) {
            long[] ids = JNICompFavo.GetNeedDownloadAttaId();
            needDownloadAttaIds = ids;
            if (ids != null && ids.length != 0) {
                confirmCacheAttachments();
                return;
            }
            oFun.showMessage(this, null, LangUtil.translate("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u672c\u5730\u5747\u5b58\u5728\uff0c\u4e0d\u9700\u8981\u4ece\u4e91\u7aef\u4e0b\u8f7d\u3002"));
        }
    }

    /**
     * Row adapter over rows. Each row shows the TreeNode's title, icon and state, and sends
     * actions back through TreeNode.holder with codes 1 to 4.
     */
    class ObjItemAdapter extends ArrayAdapter {
        LayoutInflater inflater;
        int layoutRes;
        List items;

        /**
         * Keeps its own reference to the same list given to ArrayAdapter, and getView reads rows
         * from it directly.
         */
        public ObjItemAdapter(Context context, List items) {
            super(context, LayoutIds.itemObjItem, items);
            this.inflater = LayoutInflater.from(context);
            this.layoutRes = LayoutIds.itemObjItem;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isNewView;
            View view;
            // Recycled views are reused; rowMain is made visible only on a fresh inflate.
            if (convertView == null) {
                view = this.inflater.inflate(this.layoutRes, null);
                isNewView = true;
            } else {
                view = convertView;
                isNewView = false;
            }

            LinearLayout rowMain = view.findViewById(ViewIds.layoutRowMain);
            LinearLayout checkPanel = view.findViewById(ViewIds.layoutRowCheck);
            LinearLayout openFolder = view.findViewById(ViewIds.layoutRowOpen);
            LinearLayout showToggle = view.findViewById(ViewIds.layoutRowShow);
            ImageView showIcon = view.findViewById(ViewIds.imgRowShow);
            ImageView checkIcon = view.findViewById(ViewIds.imgCheck);
            ImageView objIcon = view.findViewById(ViewIds.imgRowIcon);
            TextView nameText = view.findViewById(ViewIds.textRowName);
            ImageView handleIcon = view.findViewById(ViewIds.imgDragHandle);
            if (isNewView) {
                UiHelper.setVisibilityIfChanged(rowMain, View.VISIBLE);
            }
            // A position beyond the list returns the view without binding.
            if (this.items == null || this.items.isEmpty() || position >= this.items.size())
                return view;
            TreeNode ui = (TreeNode) this.items.get(position);
            int objId = ui.style;
            String label = ui.getTitle();
            int showState = ui.showState;
            int baseColor = ObjItemMgrActivity.this.getItemTextColor(objId, showState);
            // removable rows (the launch object) are green; the rest use getItemTextColor.
            int color = ui.removable ? 0xFF00FF00 : baseColor;
            UiHelper.setTextIfChanged(nameText, label);
            nameText.setTextColor(color);
            objIcon.setImageBitmap(ui.icon);
            int iconRes = ObjItemMgrActivity.this.getTypeIcon(showState);
            View.OnClickListener iconListener;
            View.OnClickListener rowListener;
            // Select mode shows the check panel and drag handle and disables the show toggle.
            // Groups get an open button sending code 3, and row taps fall through to onItemClick,
            // which toggles the check.
            if (ObjItemMgrActivity.this.selectMode) {
                UiHelper.setVisibilityIfChanged(checkPanel, View.VISIBLE);
                handleIcon.setImageResource(ResourceIds2.icDragHandle);
                iconListener = null;
                showToggle.setOnClickListener(null);
                showToggle.setClickable(false);
                int ck = ResourceIds2.icCheckOff;
                if (ui.checked)
                    ck = ResourceIds2.icCheckOn;
                if (ui.rootKind == 30) {
                    openFolder.setVisibility(View.VISIBLE);
                    openFolder.setOnClickListener(v -> {
                        ItemActionListener handler = ui.holder;
                        if (handler == null)
                            return;
                        handler.onItemAction(this, position, view, ui, 3);
                    });
                    openFolder.setClickable(true);
                } else {
                    openFolder.setVisibility(View.GONE);
                }
                checkIcon.setImageResource(ck);
                rowListener = null;
            } else {
                iconListener = null;
                UiHelper.setVisibilityIfChanged(checkPanel, View.GONE);
                openFolder.setVisibility(View.GONE);
                // Normal mode: a row tap sends 1, the show toggle 2, and the icon of a type-7
                // object 4.
                rowListener = v -> {
                    ItemActionListener handler = ui.holder;
                    if (handler == null)
                        return;
                    handler.onItemAction(this, position, view, ui, 1);
                };
                handleIcon.setImageResource(ResourceIds2.icItemArrow);
                showToggle.setOnClickListener(v -> {
                    ItemActionListener handler = ui.holder;
                    if (handler == null)
                        return;
                    handler.onItemAction(this, position, view, ui, 2);
                });
                showToggle.setClickable(true);
                if (ui.rootKind == 7) {
                    iconListener = v -> {
                        ItemActionListener handler = ui.holder;
                        if (handler == null)
                            return;
                        handler.onItemAction(this, position, view, ui, 4);
                    };
                }
            }
            showIcon.setImageResource(iconRes);
            // Listeners are rebuilt on every bind, so the position they capture matches the row
            // now shown.
            rowMain.setOnClickListener(rowListener);
            // setOnClickListener makes a view clickable even with a null listener; clearing
            // clickable lets the tap reach ListView's onItemClick.
            if (rowListener == null)
                rowMain.setClickable(false);

            objIcon.setOnClickListener(iconListener);
            if (iconListener == null)
                objIcon.setClickable(false);
            return view;
        }
    }
}
