/*
 * Lets the user browse a cloud object tree, either their own or one shared by a friend, and
 * download, upload, delete or share its entries. Navigation keeps a breadcrumb path whose last
 * entry is the current folder: entering a folder appends to it, tapping a crumb truncates it, and
 * each change clears the list and sends a native request for that level. Results come back
 * asynchronously through onResult, keyed by command id, and are merged into the list only if they
 * still match the current folder. A download runs as a native sync thread; syncTimer polls its
 * progress into a dialog, and onStateChanged reports the final result. Command callbacks are
 * enabled in onCreate and disabled in onDestroy, with some switched off around downloads and
 * uploads so that background results don't disturb the list.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.Arrays;

public class CloudDataMgrActivity extends ImmersiveBaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResultCallback,
        DialogHandler,
        StateListener,
        ItemActionListener,
        Timer2.TimerListener {

    /**
     * Static handle to the live instance, set at the end of onCreate and cleared in onDestroy only
     * if it still points to this activity, so a newer instance is not cleared by an older one
     * being destroyed.
     */
    public static CloudDataMgrActivity sInstance;

    LinearLayout pathLayout;
    ListView listView;
    TopBarViews titleBar;
    ActivityViews actionBar;
    /**
     * True when the screen was opened to view friends' clouds (intent extra "bViewFnd"); it
     * enables the user selector, the share list at root and friend-only button rules.
     */
    boolean viewingFnd;
    long idFndInit;
    /**
     * Friend whose cloud is shown, or 0 for the user's own cloud; passed to every native request.
     */
    long idFnd;
    /**
     * Id of the group whose children are being paged in; applyDataInfo rejects data replies whose
     * idParent differs.
     */
    long idCurrentGroup;
    final int modeFolder = 1;
    final int modeFile = 2;
    boolean company = false;
    boolean cloudExceed = false;
    /**
     * Built only in friend mode, with the user's own entry at index 0 followed by friends; null
     * otherwise.
     */
    TreeNode userSelector = null;
    boolean syncRunning = false;
    boolean noSpace = false;
    /**
     * Privilege bit mask taken from the root or first-level path item; bit 4 allows upload and bit
     * 8 allows delete in friend mode.
     */
    int sharePrivilege = 0;
    /**
     * Rows shown in the list, as CloudObjItem; for folder listings it must stay a prefix of
     * childList in the same order.
     */
    ArrayList items = new ArrayList();
    ItemAdapter3 adapter = null;
    final int PAGE_SIZE = 50;
    /**
     * Full child id list of the current folder, from which requestChildPage takes pages of ids to
     * fetch details for.
     */
    ArrayList childList = new ArrayList();
    CommandProgressDialog dialog = null;
    boolean scrollIdle = false;
    int scrollCount = 0;
    int lastScrollCount = 0;
    int tickCount = 0;
    Timer2 syncTimer = new Timer2(this);
    Timer2 refreshTimer = new Timer2(this);
    DialogHelper progressDialog = null;
    /**
     * Breadcrumb entries from root to the current folder; each holds its own TextView in infoView.
     */
    private final ArrayList pathItems = new ArrayList();
    /**
     * Separator images between crumbs; entry k sits before pathItems entry k+1, so it always has
     * one element fewer than pathItems.
     */
    private final ArrayList pathViews = new ArrayList();
    /**
     * Tapping a crumb keeps the path up to that crumb and reloads it.
     */
    private final View.OnClickListener pathClickListener = view -> {
        if (!(view instanceof TextView)) return;
        TextView textView = (TextView) view;
        int index = indexOfPathView(textView);
        if (index < 0) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }
        truncatePathTo(index);
        reloadCurrentDir();
    };

    /**
     * Returns the current folder, or null when the path is empty.
     */
    public CloudObjItem getLastPathItem() {
        int size = pathItems.size();
        if (size <= 0) {
            return null;
        }
        return (CloudObjItem) pathItems.get(size - 1);
    }

    /**
     * Requests details for the next page of rows, appending after the rows already shown; the More
     * button stays disabled until applyDataInfo decides more remain.
     */
    public void requestChildPage(int pageSize) {
        UiHelper.setEnabledIfChanged(actionBar.button6, false);
        if (!checkChildrenConsistent()) {
            return;
        }
        CloudObjItem item = getLastPathItem();
        if (item == null || item.created == 0) {
            return;
        }
        // For folders, the next ids come from childList. Example: 120 children, 50 shown, page 50
        // gives remainCount 70, clamped to 50, sending ids at positions 50 to 99.
        int startIndex = items.size();
        if (item.isDir) {
            int remainCount = childList.size() - startIndex;
            if (remainCount > pageSize) {
                remainCount = pageSize;
            }
            if (remainCount == 0) {
                return;
            }
            long[] idObjList = new long[remainCount];
            for (int i = 0; i < remainCount; i++) {
                VcSrvObjGroupChildList child = (VcSrvObjGroupChildList) childList.get(startIndex + i);
                idObjList[i] = child.idObj;
            }
            JNIOmClient.GetSrvObjDataInfo(0, idCurrentGroup, 0, 0, idObjList, idFnd, company);
        } else {
            JNIOmClient.GetSrvObjDataInfo(1, idCurrentGroup, startIndex, pageSize, null, idFnd, company);
        }
    }

    /**
     * Handles the end of a download sync thread; only state 4 is acted on, and cmd.kind carries
     * the result code.
     */
    @Override
    public void onStateChanged(int state, NativeHandle cmd) {
        if (state != 4) {
            return;
        }
        int result = cmd.kind;
        String message;
        // Result 21 stops polling and asks the user; accepting restarts polling for a new run,
        // declining restores the callbacks as a normal finish would.
        if (result == 21) {
            syncTimer.stop();
            dismissProgress();
            DialogUtils.showSyncConflictDialog(this, false, result,
                    value -> {
                        if (value != 0) {
                            aldadorMapActivity.inCloudSync = true;
                            showProgress(LangUtil.translate("下载"), LangUtil.translate("正在下载"));
                            syncTimer.start(500, 500);
                            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
                            if (mainActivity != null) {
                                mainActivity.postHandlerMessage(707);
                            }
                        } else {
                            OmCmdCallback.RegCtxCmdCallback(false, this);
                            OmCmdCallback.SetCmdCallbackExt(342, true, 0, this, company);
                        }
                    }, company);
            return;
        }
        // Undoes what the download start changed: the context callback is unregistered and the
        // data-info callback is re-enabled.
        aldadorMapActivity.inCloudSync = true;
        syncTimer.stop();
        OmCmdCallback.RegCtxCmdCallback(false, this);
        OmCmdCallback.SetCmdCallbackExt(342, true, 0, this, company);
        message = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), result);
        // Positive results mean success; -1, -11 and -12 have their own messages, and any other
        // value keeps the generic message with the code filled in.
        if (result > 0) {
            message = LangUtil.translate("下载完成");
        } else if (result == -1) {
            message = LangUtil.translate("下载超时");
        } else if (result == -11) {
            message = LangUtil.translate("内存分配失败");
        } else if (result == -12) {
            message = LangUtil.translate("数据不一致");
        }
        // The dialog stays open with the final message and its button relabelled, so the user
        // closes it with the same button used to cancel.
        if (progressDialog != null) {
            aldadorMapActivity.inCloudSync = false;
            UiHelper.setTextIfChanged(progressDialog.messageView, message);
            UiHelper.setTextIfChanged(progressDialog.negativeButton, LangUtil.translate("关闭"));
            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
            if (mainActivity != null) {
                mainActivity.postHandlerMessage(707);
            }
        }
    }

    /**
     * Linear search of the shown rows by the created field, which holds the server object id.
     */
    public CloudObjItem findItemById(long id) {
        ArrayList iterator = items;
        for (Object obj : iterator) {
            CloudObjItem item = (CloudObjItem) obj;
            if (item.created == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only in friend mode, where upload and delete follow the share privilege bits and share is
     * allowed only directly below root (path size 2).
     */
    public void updateActionButtons() {
        if (!viewingFnd) {
            return;
        }

        boolean uploadEnabled = (sharePrivilege & 4) != 0;
        boolean deleteEnabled = (sharePrivilege & 8) != 0;
        boolean shareEnabled = pathItems.size() == 2;

        UiHelper.setEnabledIfChanged(actionBar.button2, uploadEnabled);
        UiHelper.setEnabledIfChanged(actionBar.button5, deleteEnabled);
        UiHelper.setEnabledIfChanged(actionBar.button3, shareEnabled);
    }

    public void updateTitle() {
        if (!viewingFnd) {
            return;
        }
        // With no friend selected, the title shows the selector's current value, the user's own
        // id.
        long targetFnd = idFnd;
        if (targetFnd == 0) {
            targetFnd = userSelector.getCurrentLongValue();
        }
        String title = LangUtil.format("%s[%d]", LangUtil.translate("好友云端"), targetFnd);
        UiHelper.setTextIfChanged(titleBar.titleText, title);
    }

    /**
     * Keeps crumbs 0..index. Example: path [root, A, B] with index 0 removes A and the first
     * separator, then B, which has shifted to position 1, and the next separator, which has
     * shifted to 0, leaving only root.
     */
    public void truncatePathTo(int index) {
        int size = pathItems.size();
        // Always removes the entry right after index, together with its separator
        for (int i = index + 1; i < size; size--) {
            CloudObjItem removedItem = (CloudObjItem) pathItems.remove(i);
            View infoView = removedItem.infoView;
            pathLayout.removeView(infoView);
            View separator = (View) pathViews.remove(index);
            pathLayout.removeView(separator);
        }
    }

    /**
     * Clears the list and sends the request matching the current level; the reply arrives later in
     * onResult.
     */
    public void reloadCurrentDir() {
        items.clear();
        adapter.notifyDataSetChanged();
        UiHelper.setEnabledIfChanged(actionBar.button6, false);
        CloudObjItem item = getLastPathItem();
        if (item == null) {
            return;
        }
        // Privileges come from the root or first-level item and are inherited by deeper folders.
        if (pathItems.size() <= 2) {
            sharePrivilege = item.attrs;
        }
        updateActionButtons();
        // At root, friend mode lists shared objects while own mode asks for group info of ids 1
        // and 9, the two folders that isValidParent admits at root.
        if (item.created == 0) {
            if (viewingFnd) {
                JNIOmClient.SendGetObjShareList(idFnd, company);
            } else {
                long[] idArray = new long[2];
                idArray[0] = 1;
                idArray[1] = 9;
                LangUtil.consume(JNIOmClient.GetSrvObjGroupListInfo(idArray, idFnd, company));
            }
            return;
        }
        // Non-folder groups of the own cloud skip the child list and page directly; all other
        // cases first fetch the child id list, answered as command 0x14C.
        if (!item.isDir) {
            if (!viewingFnd) {
                childList.clear();
                idCurrentGroup = item.created;
                requestChildPage(PAGE_SIZE);
                return;
            }
        }

        JNIOmClient.GetSrvObjGroupChildList(item.created, idFnd, company);
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows at most one progress dialog; its button stops the sync thread, stops polling, restores
     * callbacks and closes the dialog.
     */
    void showProgress(String title, String message) {
        if (progressDialog != null) {
            return;
        }
        oFun.setSyncFlag(AppSettings.syncFlag, true);
        progressDialog = DialogUtils.showCustomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressDialog != null && view == progressDialog.negativeButton) {
                    aldadorMapActivity.inCloudSync = false;
                    JNIOmClient.StopSyncThread(company);
                    syncTimer.stop();
                    OmCmdCallback.RegCtxCmdCallback(false, CloudDataMgrActivity.this);
                    OmCmdCallback.SetCmdCallbackExt(342, true, 0, CloudDataMgrActivity.this, company);
                    dismissProgress();
                }
            }
        }, title, message);
    }

    /**
     * Verifies that every shown row matches childList at the same position before more ids are
     * taken from childList; non-folder groups always pass, and a null or root current item shows
     * an error and fails.
     */
    boolean checkChildrenConsistent() {
        boolean consistent = true;
        CloudObjItem item = getLastPathItem();
        if (item != null && item.created != 0) {
            if (!item.isDir) {
                return true;
            }
            int childSize = childList.size();
            int itemSize = items.size();
            if (childSize < itemSize) {
                consistent = false;
            }
            if (consistent) {
                for (int i = 0; i < itemSize; i++) {
                    CloudObjItem cloudItem = (CloudObjItem) items.get(i);
                    VcSrvObjGroupChildList child = (VcSrvObjGroupChildList) childList.get(i);
                    if (child.idObj != cloudItem.created) {
                        consistent = false;
                        break;
                    }
                }
            }
            if (!consistent) {
                oFun.showMessage(this, LangUtil.translate("数据不一致"));
                return false;
            }
            return true;
        }
        oFun.showMessage(this, LangUtil.translate("未知错误"));
        return false;
    }

    /**
     * Decides whether a data-info reply belongs to the current listing and may be appended, and
     * re-enables More when more rows can be fetched.
     */
    boolean applyDataInfo(VcGetSrvObjDataInfo info, VcSrvObjDataInfo[] dataInfos) {
        UiHelper.setEnabledIfChanged(actionBar.button6, false);

        if (info.idParent != idCurrentGroup) {
            return false;
        }
        int itemCount = DataUtils.arrayLength(dataInfos);
        int itemSize = items.size();
        // Flag 1 marks index-based paging: a full page suggests more may follow, and the reply is
        // accepted only if it starts exactly where the shown rows end.
        if (info.iFlag == 1) {
            if (info.iCount == itemCount) {
                UiHelper.setEnabledIfChanged(actionBar.button6, true);
            }
            return itemSize == info.iStart;
        }
        int childSize = childList.size();
        boolean consistent = true;
        // For id-based paging the reply must match the next childList ids in order. Example: 120
        // children, 50 shown and 50 returned must match positions 50 to 99, and since 120 > 100
        // More is enabled.
        if (childSize < itemSize + itemCount) {
            consistent = false;
        }
        if (consistent) {
            for (int i = 0; i < itemCount; i++) {
                VcSrvObjDataInfo dataInfo = dataInfos[i];
                VcSrvObjGroupChildList child = (VcSrvObjGroupChildList) childList.get(itemSize + i);
                if (dataInfo.idParent != idCurrentGroup || child.idObj != dataInfo.idObj) {
                    consistent = false;
                    break;
                }
            }
        }
        if (childSize > itemSize + itemCount) {
            UiHelper.setEnabledIfChanged(actionBar.button6, true);
        }
        return consistent;
    }

    /**
     * Toggles the row's check mark, which the download and delete buttons read.
     */
    @Override
    public void onItemAction(ArrayAdapter listAdapter, int position, View view, TreeNode node, Object data) {
        node.checked ^= true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTick(Timer2 timer) {
        if (timer == syncTimer) {
            VcSyncThreadParam param = JNIOmClient.GetSyncThreadParam(company);
            if (param.iRunFlag == 0) {
                return;
            }
            String path = DataUtils.bytesToString(param.strCurrentPath);
            if (path.isEmpty()) {
                path = LangUtil.translate("无");
            }
            int type = param.iRunningType;
            String taskName;
            if (type == 6) {
                taskName = LangUtil.translate("正在下载该对象");
            } else if (type == 7) {
                taskName = LangUtil.translate("正在获取子对象列表");
            } else if (type == 8) {
                taskName = LangUtil.translate("正在获取子对象信息");
            } else {
                taskName = LangUtil.translate("无");
            }
            // Shows done and total counts, a label for the running task type (6, 7 or 8, else
            // none) and the current path.
            String progressText = LangUtil.format("%s: %d/%d\n%s: %s\n%s: %s",
                    LangUtil.translate("进度"), param.iSync, param.iSyncTotal,
                    LangUtil.translate("任务"), taskName,
                    LangUtil.translate("路径"), path);
            if (progressDialog != null) {
                UiHelper.setTextIfChanged(progressDialog.messageView, progressText);
                return;
            }
            return;
        }

        // refreshTimer ticks every 100 ms; every tenth tick, about once a second, it hides the
        // fast-scroll thumb if no scroll event came since the list went idle.
        if (timer == refreshTimer) {
            tickCount += 1;
            // Hide the fast-scroll thumb once the list has stayed idle
            if (scrollIdle) {
                if (tickCount % 10 == 0) {
                    if (scrollCount == lastScrollCount) {
                        if (listView.isFastScrollEnabled()) {
                            listView.setFastScrollEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean handleDialog(AlertDialog alertDialog) {
        if (dialog == alertDialog) {
            dialog = null;
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int result = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        // Only results that UiHelper.handleActivityResult reports as negative reach this handling.
        if (result < 0) {
            // Request 2 is the upload screen; its command callbacks were switched off before
            // launch and are restored here before reloading.
            if (requestCode == 2) {
                OmCmdCallback.SetCmdCallbackExt(0x14C, true, 0, this, company);
                OmCmdCallback.SetCmdCallbackExt(0x156, true, 0, this, company);
                reloadCurrentDir();
                return;
            } else {
                BaseBundle resultData = UiHelper.getResultExtras(resultCode, data);
                // Request 1 returns the chosen user index: index 0 is the user's own cloud (idFnd
                // 0, row4 shown, since 0 is View.VISIBLE), any other is a friend (row4 hidden,
                // since 8 is View.GONE); the path resets to root.
                if (resultData != null && requestCode == 1) {
                    int value = resultData.getInt("nSelect");
                    if (userSelector != null) {
                        userSelector.valueIndex = value;
                        userSelector.syncValue();
                        int row4Visibility;
                        if (value == 0) {
                            idFnd = 0;
                            row4Visibility = 0;
                        } else {
                            idFnd = userSelector.getCurrentLongValue();
                            row4Visibility = 8;
                        }
                        UiHelper.setVisibilityIfChanged(actionBar.row4, row4Visibility);
                        truncatePathTo(0);
                        updateTitle();
                        reloadCurrentDir();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        View v = view;
        if (v == titleBar.leftButton) {
            finish();
            return;
        }
        if (v == titleBar.rightButton) {
            if (viewingFnd && userSelector != null) {
                SingleCheckActivity.launchFromItem(this, 0, userSelector);
            }
        } else if (v == actionBar.button1) {
            // Download: gathers checked rows and flags whether ids 1 and 9 are among them, since
            // both may not be downloaded together.
            ArrayList selectedItems = new ArrayList();
            boolean foldersSelected = false;
            boolean filesSelected = false;

            // Iterate through cloud items
            ArrayList itemsSnapshot = items;
            for (Object obj : itemsSnapshot) {
                CloudObjItem item = (CloudObjItem) obj;
                if (!item.checked) continue;

                if (item.created == 1) {
                    foldersSelected = true;
                } else if (item.created == 9) {
                    filesSelected = true;
                }
                selectedItems.add(item);
            }

            if (selectedItems.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
                return;
            }
            if (foldersSelected && filesSelected) {
                oFun.showMessage(this, LangUtil.translate("不能同时下载收藏夹与回收站。"));
                return;
            }

            CloudObjItem currentDir = getLastPathItem();
            if (currentDir == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }

            // The flag sent with the download is true at root when id 9 is selected, and inside a
            // group when that group is not a folder.
            boolean isReadOnlyDir;
            if (currentDir.created == 0) {
                isReadOnlyDir = filesSelected;
            } else {
                isReadOnlyDir = !currentDir.isDir;
            }

            // Each selected row is converted into the native record; lastAccess supplies the
            // parent id and path the name.
            VcSrvObjDataInfo[] objInfos = new VcSrvObjDataInfo[selectedItems.size()];
            for (int i = 0; i < objInfos.length; i++) {
                CloudObjItem item = (CloudObjItem) selectedItems.get(i);

                VcSrvObjDataInfo dataInfo = new VcSrvObjDataInfo();
                dataInfo.idObj = item.created;
                dataInfo.idParent = item.lastAccess;
                dataInfo.iType = item.type;
                dataInfo.tmModify = item.modTime;
                dataInfo.strName = DataUtils.utf8Bytes(item.path);

                objInfos[i] = dataInfo;
            }

            String currentCloudPath = getCloudPath();
            // The data-info callback is off while the thread runs and is turned back on when it
            // ends, fails or is cancelled.
            OmCmdCallback.SetCmdCallbackExt(342, false, 0, this, company);

            long callbackId = OmCmdCallback.RegCtxCmdCallback(true, this);
            byte[] cloudPathBytes = DataUtils.utf8Bytes(currentCloudPath);
            JNIOmClient.StartSyncDownloadThread(objInfos, cloudPathBytes, isReadOnlyDir, callbackId, idFnd, company);
            showProgress(LangUtil.translate("下载"), LangUtil.translate("正在准备下载"));
            syncTimer.start(500, 500);
            syncRunning = true;
            return;
        } else if (v == actionBar.button5) {
            // Delete: the confirmation text depends on which of ids 1 and 9 are selected.
            ArrayList selectedItems = new ArrayList();
            boolean foldersSelected = false;
            boolean filesSelected = false;

            ArrayList itemsSnapshot = items;
            for (Object obj : itemsSnapshot) {
                CloudObjItem item = (CloudObjItem) obj;
                if (item.checked) {
                    if (item.created == 1) {
                        foldersSelected = true;
                    } else if (item.created == 9) {
                        filesSelected = true;
                    }
                    selectedItems.add(item);
                }
            }

            if (selectedItems.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
            } else {
                String confirmMessage;
                if (foldersSelected && filesSelected) {
                    confirmMessage = LangUtil.translate("您确定要彻底清空云端所有对象吗？");
                } else if (foldersSelected) {
                    confirmMessage = LangUtil.translate("您确定要清空云端收藏夹吗？");
                } else {
                    confirmMessage = LangUtil.translate("确定要删除选中的对象吗？");
                }

                CloudObjItem currentDir = getLastPathItem();
                if (currentDir == null) {
                    oFun.showMessage(this, LangUtil.translate("未知错误"));
                    return;
                }

                // Delete flag 1 is sent only when inside a non-folder group, such as the group
                // with id 9.
                int deleteFlag = currentDir.created != 0 && !currentDir.isDir ? 1 : 0;

                CloudDataMgrActivity activity = this;
                // The request is built and sent only after the user confirms; its completion,
                // command 0x158, reloads the folder in onResult.
                oFun.showConfirm(this, null, confirmMessage, (dialogInterface, which) -> {
                    VcDelSrvObj[] delList = new VcDelSrvObj[selectedItems.size()];
                    for (int i = 0; i < delList.length; i++) {
                        CloudObjItem item = (CloudObjItem) selectedItems.get(i);
                        VcDelSrvObj delEntry = new VcDelSrvObj();
                        delEntry.idObj = item.created;
                        delEntry.idParent = item.lastAccess;
                        delEntry.iType = item.type;
                        delList[i] = delEntry;
                    }
                    JNIOmClient.DelSrvObj(delList, deleteFlag, idFnd, company);
                    dialog = oFun.showCommandDialog(activity, 0x158, null, true, company);
                });
                return;
            }
        } else if (v == actionBar.button3) {
            // Sharing is only for the own cloud and only after the VIP check passes; the root and
            // id 1 are refused, as are non-folder groups.
            if (idFnd == 0 && oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("对象分享")), 1)) {
                CloudObjItem item = getLastPathItem();
                if (item == null) {
                    oFun.showMessage(this, LangUtil.translate("未知错误"));
                    return;
                }
                if (item.created == 0 || item.created == 1) {
                    oFun.showAlert(this, null, LangUtil.translate("根文件夹不能设置分享。"));
                    return;
                }
                if (!item.isDir) {
                    oFun.showAlert(this, null, LangUtil.translate("回收站不能设置分享。"));
                    return;
                }
                String path = getCloudPath();
                Bundle extras = new Bundle();
                extras.putLong("idObj", item.created);
                extras.putString("strPath", path);
                extras.putBoolean("bCompany", company);
                UiHelper.startActivityForDefaultResult(this, CloudObjShareSetActivity.class, extras);
            }
        } else if (v == actionBar.button2) {
            // Upload is refused when the cloud is over quota (intent extra), at root, or when the
            // last 0x18E reply reported no space.
            if (cloudExceed) {
                oFun.showAlert(this, null, LangUtil.translate("您的云端空间已超出限制，请进入云端管理页面删除部份数据后再执行操作。"));
                return;
            }
            CloudObjItem item = getLastPathItem();
            if (item == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            if (item.created == 0) {
                oFun.showMessage(this, LangUtil.translate("根文件夹不允许上传"));
                return;
            }
            if (noSpace) {
                String cname = userSelector.getCurrentName();
                oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("%1用户云端空间不足，无法上传！"), cname));
                return;
            }
            String path = getCloudPath();
            Bundle extras = new Bundle();
            extras.putLong("lValud_idFnd", idFnd);
            extras.putLong("idSrvObj", item.created);
            extras.putString("strCloudPath", path);
            extras.putBoolean("bCompany", company);
            // 332 and 342 are 0x14C and 0x156, the child-list and data-info callbacks; they stay
            // off while the upload screen is open and are restored in onActivityResult.
            OmCmdCallback.SetCmdCallbackExt(332, false, 0, this, company);
            OmCmdCallback.SetCmdCallbackExt(342, false, 0, this, company);
            UiHelper.startActivityForResultWithExtras(this, CloudObjUploadActivity.class, 2, extras);
            return;
        } else if (v == actionBar.button4) {
            // Details show the selected user, cloud path, matching local tree path and privilege
            // text; userSelector is dereferenced here even though it is null outside friend mode.
            String txt = LangUtil.format("%s: %s\n%s %s\n%s %s\n%s: %s",
                    LangUtil.translate("用户"),
                    userSelector.getCurrentName(),
                    LangUtil.translate("云端路径："),
                    getCloudPath(),
                    LangUtil.translate("本地路径："),
                    getLocalPath(),
                    LangUtil.translate("权限"),
                    JNIOCommon.GetAttaSharePrivilegeTxt(sharePrivilege));
            oFun.showAlert(this, LangUtil.translate("详情"), txt);
        } else if (v == actionBar.button6) {
            // More appends the next page to the current listing.
            requestChildPage(PAGE_SIZE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras returns true in every case, so this exit is never taken.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.activityCloudDataMgr);
        pathLayout = (LinearLayout) findViewById(ViewIds.pathLayout);
        listView = (ListView) findViewById(ViewIds.listView);
        titleBar = new TopBarViews(this);
        actionBar = new ActivityViews(this);
        initLabels();
        titleBar.setClickListeners(this, true);
        actionBar.setClickListeners(this);
        // 8 is View.GONE.
        UiHelper.setVisibilityIfChanged(actionBar.row8, 8);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollCount += 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0, 1 and 2 are the AbsListView idle, touch-scroll and fling states; the thumb
                // appears while scrolling and refreshTimer hides it after idle.
                if (scrollState == 0) {
                    scrollIdle = true;
                    lastScrollCount = scrollCount;
                    return;
                }

                if (scrollState != 1 && scrollState != 2) {
                    return;
                }

                scrollIdle = false;
                if (!listView.isFastScrollEnabled()) {
                    listView.setFastScrollEnabled(true);
                }
            }
        });

        adapter = new ItemAdapter3(this, items);
        adapter.listener = this;
        listView.setAdapter(adapter);
        idFnd = 0;
        if (viewingFnd) {
            UiHelper.setTextIfChanged(actionBar.button3, LangUtil.translate("分享"));
            ArrayList names = new ArrayList();
            ArrayList longValues = new ArrayList();
            UserInfo userInfo = JNIOmClient.GetUserInfo(company);
            // The user's own account goes first, so selector index 0 always means the own cloud;
            // friends with the same id are skipped to avoid a duplicate.
            names.add(LangUtil.format("%d[%s]", userInfo.id, DataUtils.bytesToString(userInfo.strUser)));
            longValues.add(userInfo.id);
            FndList[] list = JNIOmClient.GetFndList(true, company);
            int listSize = list == null ? 0 : list.length;
            for (int i = 0; i < listSize; i++) {
                FndList fnd = list[i];
                if (fnd.idFnd == userInfo.id) {
                    continue;
                }
                names.add(LangUtil.format("%d[%s]", fnd.idFnd, DataUtils.bytesToString(fnd.strNick)));
                longValues.add(fnd.idFnd);
            }
            TreeNode selector = new TreeNode(LangUtil.translate("用户"), 1);
            selector.names = names;
            selector.longValues = longValues;
            selector.selectLongValue(idFndInit, 0);
            selector.syncValue();
            userSelector = selector;
            // If the initial friend id selected a friend entry, the screen opens straight into
            // that friend's cloud.
            if (selector.valueIndex != 0) {
                idFnd = selector.getCurrentLongValue();
                UiHelper.setVisibilityIfChanged(actionBar.row4, 8);
            }
        } else {
            UiHelper.setVisibilityIfChanged(titleBar.rightButton, View.INVISIBLE);
            UiHelper.setVisibilityIfChanged(actionBar.row5, 8);
        }

        // Enables the four command callbacks handled in onResult; onDestroy disables the same
        // four.
        OmCmdCallback.SetCmdCallbackExt(0x18E, true, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(0x14A, true, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(0x14C, true, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(0x156, true, 0, this, company);
        updateTitle();
        clearItems();
        // The root crumb has id 0 and type 0x1e (30), the only type enterFolder accepts, so the
        // first reload starts from root.
        CloudObjItem item = new CloudObjItem();
        item.path = LangUtil.translate("根");
        item.type = 0x1e;
        enterFolder(item);
        refreshTimer.start(100, 100);
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }

        // A download still running when the screen closes is stopped, and the object list screen
        // is refreshed.
        if (syncRunning) {
            JNIOmClient.StopSyncThread(company);
            ObjItemMgrActivity.refreshActivity();
        }

        syncTimer.stop();
        refreshTimer.stop();
        OmCmdCallback.RegCtxCmdCallback(false, this);
        aldadorMapActivity.inCloudSync = false;
        aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
        if (mainActivity != null) {
            mainActivity.postHandlerMessage(707);
        }

        OmCmdCallback.SetCmdCallbackExt(0x18E, false, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(0x14A, false, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(0x14C, false, 0, this, company);
        OmCmdCallback.SetCmdCallbackExt(0x156, false, 0, this, company);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        CloudObjItem item;
        if (parent == listView) {
            item = (CloudObjItem) items.get(position);
            if (item != null) {
                enterFolder(item);
                return;
            }
        }
    }

    /**
     * Missing extras leave all flags at their defaults.
     */
    boolean readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return true;
        }
        viewingFnd = extras.getBoolean("bViewFnd");
        idFndInit = extras.getLong("idFndInit");
        company = extras.getBoolean("bCompany");
        cloudExceed = extras.getBoolean("bCloudExceed");

        return true;
    }

    void initLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("云端对象管理"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("用户"));
        UiHelper.setTextIfChanged(actionBar.button1, LangUtil.translate("下载"));
        UiHelper.setTextIfChanged(actionBar.button2, LangUtil.translate("上传"));
        UiHelper.setTextIfChanged(actionBar.button3, LangUtil.translate("分享设置"));
        UiHelper.setTextIfChanged(actionBar.button4, LangUtil.translate("详情"));
        UiHelper.setTextIfChanged(actionBar.button5, LangUtil.translate("删除"));
        UiHelper.setTextIfChanged(actionBar.button6, LangUtil.translate("更多"));
    }

    /**
     * Dispatches native command results: 0x18E and 0x14A carry group infos, 0x14C a child id list,
     * 0x156 object data infos and 0x158 delete completion.
     */
    @Override
    public void onResult(NativeHandle handle) {
        int cmdId = handle.group;
        int errorCode = handle.kind;
        int errorType = handle.subKind;
        long dataPtr = handle.nativePtr;
        int dataSize = handle.slotCount;

        LangUtil.consume(cmdId, errorCode, errorType, dataPtr, dataSize);

        // The pending command dialog is cleared once it reports that it finished this command.
        if (dialog != null) {
            if (dialog.finishCommand(cmdId, this)) {
                dialog = null;
            }
        }

        if (cmdId != 0x18E && cmdId != 0x14A) {
            if (cmdId == 0x14C) {
                // The payload starts with an 8-byte group id followed by the child records; it is
                // used only when errorCode is nonzero and the id matches the current folder, so
                // late replies for another folder are dropped.
                long idGroup = JNIODeco.decodeLong(dataPtr, dataSize, 0);
                CloudObjItem item = getLastPathItem();
                if (errorCode == 0 || item == null || idGroup == 0 || item.created != idGroup) {
                    return;
                }

                VcSrvObjGroupChildList[] children = JNIODeco.decodeVcSrvObjGroupChildListArray(dataPtr + 8, dataSize - 8);
                int childCount = DataUtils.arrayLength(children);
                childList.clear();
                idCurrentGroup = idGroup;
                // Replacing childList and restarting paging from the current row count means a
                // prior partial listing must match it, which checkChildrenConsistent enforces.
                childList.addAll(Arrays.asList(children).subList(0, childCount));
                requestChildPage(PAGE_SIZE);
                return;
            }

            if (cmdId == 0x156) {
                // The reply echoes the request header, decoded first, and the data records follow
                // at the header offset.
                VcGetSrvObjDataInfo request = JNIODeco.decodeGetSrvObjDataInfo(dataPtr, dataSize);
                int offset = JNIODeco.offsetGetSrvObjDataInfo();
                VcSrvObjDataInfo[] dataInfos = JNIODeco.decodeSrvObjDataInfoArray(dataPtr + offset, dataSize - offset);
                if (applyDataInfo(request, dataInfos)) {
                    ArrayList groupIds = new ArrayList();
                    int infoCount = DataUtils.arrayLength(dataInfos);

                    for (int i = 0; i < infoCount; i++) {
                        VcSrvObjDataInfo dataInfo = dataInfos[i];
                        // Rows are folders when the reply was id-based (flag 0), and not folders
                        // when it was index-paged.
                        boolean isDir = request.iFlag == 0;
                        addDataItem(dataInfo, isDir);
                        // Group rows (type 30) get a follow-up group-info request to fill in their
                        // counts and sizes.
                        if (dataInfo.iType == 30) {
                            groupIds.add(Long.valueOf(dataInfo.idObj));
                        }
                    }

                    if (!groupIds.isEmpty()) {
                        long[] idArray = DataUtils.toLongArray(groupIds);
                        JNIOmClient.GetSrvObjGroupListInfo(idArray, idFnd, company);
                    }
                }

                // Notified even when the reply was rejected, so the view matches items.
                adapter.notifyDataSetChanged();
            } else if (cmdId == 0x158) {
                OmCmdCallback.SetCmdCallbackExt(0x158, false, 0, this, company);
                reloadCurrentDir();
            }

            return;
        } else {
            if (cmdId == 0x18E) {
                // 0x18E also reports whether the selected user's cloud is out of space, which
                // blocks upload.
                noSpace = errorCode == 1;
            }

            VcSrvObjGroupInfo[] groupInfos = JNIODeco.decodeSrvObjGroupInfoArray(dataPtr, dataSize);
            int groupCount = DataUtils.arrayLength(groupInfos);

            for (int i = 0; i < groupCount; i++) {
                VcSrvObjGroupInfo groupInfo = groupInfos[i];
                addGroupItem(groupInfo);
            }

            adapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Appends a crumb: a separator first unless this is the root, then a single-line clickable
     * label 100 dp wide.
     */
    public void addPathItem(CloudObjItem item) {
        String txt = item.path;
        LinearLayout.LayoutParams params;
        ImageView iv;
        TextView tv;
        if (!pathItems.isEmpty()) {
            iv = new ImageView(this);
            iv.setBackgroundResource(ResourceIds2.pathSeparator);
            pathLayout.addView(iv);
            pathViews.add(iv);
        }
        tv = new TextView(this);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(-2, -1);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.width = AppUtil.dpToPx(this, 100.0f);
        tv.setLayoutParams(params);
        tv.setPadding(2, 0, 2, 0);
        UiHelper.setTextColorFromRes(this, tv, ResourceIds2.pathTextColor);
        UiHelper.setTextIfChanged(tv, txt);
        tv.setOnClickListener(pathClickListener);
        pathLayout.addView(tv);
        item.infoView = tv;
        pathItems.add(item);
    }

    /**
     * Adds a row for an object record, skipping id 0, records whose parent is not the current
     * folder, and ids already shown.
     */
    public void addDataItem(VcSrvObjDataInfo dataInfo, boolean isDir) {
        if (dataInfo != null && dataInfo.idObj != 0) {
            if (isValidParent(dataInfo.idObj, dataInfo.idParent)) {
                CloudObjItem item = findItemById(dataInfo.idObj);
                if (item == null) {
                    boolean encrypted = false;
                    if (dataInfo.bCrypt != 0) {
                        encrypted = true;
                    }

                    long idObj = dataInfo.idObj;
                    String name = DataUtils.bytesToString(dataInfo.strName);
                    String pathTxt = name;
                    // In debug logging the server id is appended to the shown text only, while
                    // name keeps the plain name.
                    if (AppLog.isDebugEnabled()) {
                        String suffix = LangUtil.format(" [sid:%d]", dataInfo.idObj);
                        pathTxt = pathTxt + suffix;
                    }

                    CloudObjItem newItem = new CloudObjItem(pathTxt, name, idObj, dataInfo.idParent, dataInfo.iType, isDir, encrypted, dataInfo.tmModify, 0);
                    items.add(newItem);
                    // Group records keep size unset here; addGroupItem fills it from the group
                    // totals.
                    if (dataInfo.iType != 30) {
                        newItem.size = dataInfo.nDataLen;
                    }

                    newItem.status = JNIOCommon.CheckSrvObjStatus(dataInfo.idObj, dataInfo.tmModify, dataInfo.dwMd5);
                }
            }
        }
    }

    /**
     * Merges group info into an existing row or creates a new one; selected2 marks a row already
     * merged, so repeats are ignored.
     */
    void addGroupItem(VcSrvObjGroupInfo folderInfo) {
        if (folderInfo == null || folderInfo.idObj == 0) {
            return;
        }

        if (isValidParent(folderInfo.idObj, folderInfo.idParent)) {
            String folderName = DataUtils.bytesToString(folderInfo.strName);

            // Ids 1 and 9 get fixed names when the server sends an empty one.
            boolean sysFolder = folderInfo.idObj == 1 || folderInfo.idObj == 9;
            if (sysFolder) {
                if (folderName.isEmpty()) {
                    if (folderInfo.idObj == 1) {
                        folderName = LangUtil.translate("收藏夹");
                    }
                    if (folderInfo.idObj == 9) {
                        folderName = LangUtil.translate("回收站");
                    }
                }
            }

            CloudObjItem item = findItemById(folderInfo.idObj);
            if (item != null) {
                if (item.selected2) {
                    return;
                }
            } else if (!viewingFnd && folderInfo.idObj != 1 && folderInfo.idObj != 9) {
                return;
            }

            // In the own cloud only id 1 is a folder, so id 9 is listed by index paging; in friend
            // mode every group is a folder.
            boolean isDir = folderInfo.idObj == 1 || viewingFnd;
            String displayName = folderName;
            if (item != null) {
                // Folder rows show their total count, e.g. a name with 12 entries becomes
                // "name[12]".
                if (item.isDir) {
                    displayName += LangUtil.format("[%d]", folderInfo.nAllCnt);
                }

                item.name = AppLog.isDebugEnabled() ? displayName + LangUtil.format(" [sid:%d]", folderInfo.idObj) : displayName;
            } else {
                item = new CloudObjItem(
                        AppLog.isDebugEnabled() ? (displayName + LangUtil.format("[%d]", folderInfo.nAllCnt)) + LangUtil.format(" [sid:%d]", folderInfo.idObj) : (displayName + LangUtil.format("[%d]", folderInfo.nAllCnt)),
                        folderName,
                        folderInfo.idObj,
                        folderInfo.idParent,
                        30,
                        isDir,
                        false,
                        folderInfo.tmModify,
                        folderInfo.iShareFlag
                );
                items.add(item);
            }
            item.selected2 = true;
            // The group's checksum doubles as the row's sort key, and its total size replaces any
            // size set before.
            item.sortKey = folderInfo.dwMd5;
            item.size = folderInfo.nAllSize;
            if (folderInfo.idObj != 9) {
                item.status = JNIOCommon.CheckSrvObjStatus(
                        folderInfo.idObj, folderInfo.tmModify, folderInfo.dwMd5);
            }

            item.refreshDescription();
        }
    }

    /**
     * At root, friend mode accepts every object and own mode only ids 1 and 9; deeper, the parent
     * must be the current folder.
     */
    boolean isValidParent(long childId, long parentId) {
        CloudObjItem pathItem = getLastPathItem();
        if (pathItem == null) {
            return false;
        }

        if (pathItem.created == 0) {
            if (viewingFnd) {
                return true;
            }

            return childId == 1 || childId == 9;
        }

        return pathItem.created == parentId;
    }

    /**
     * Clears the sync flag set by showProgress and drops the reference, so a later showProgress
     * can open a new dialog.
     */
    void dismissProgress() {
        if (progressDialog == null) {
            return;
        }

        oFun.setSyncFlag(AppSettings.syncFlag, false);
        progressDialog.dialog.dismiss();
        progressDialog = null;
    }

    /**
     * Only groups can be entered, and locked ones only raise an alert; the crumb is a copy, so it
     * owns its own label view.
     */
    public void enterFolder(CloudObjItem item) {
        if (item == null) {
            return;
        }
        if (item.type == 30) {
            if (item.isReadOnly) {
                String message = LangUtil.translate("此文件夹设置了口令，不能查看。");
                oFun.showAlert(this, null, message);
            } else {
                CloudObjItem pathItem = new CloudObjItem();
                pathItem.path = item.path;
                pathItem.created = item.created;
                pathItem.isDir = item.isDir;
                pathItem.attrs = item.attrs;
                addPathItem(pathItem);
                reloadCurrentDir();
            }
        }
    }

    /**
     * Position of a crumb by its label view, or -1 if not in the path.
     */
    public int indexOfPathView(TextView target) {
        int index = 0;
        int size = pathItems.size();
        while (index < size) {
            CloudObjItem item = (CloudObjItem) pathItems.get(index);
            if (item.infoView == target) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Joins crumb names after the root, e.g. [root, A, B] gives "/A/B"; at root it is empty.
     */
    public String getCloudPath() {
        int size = pathItems.size();
        StringBuilder builder = new StringBuilder();
        int i = 1;
        while (i < size) {
            CloudObjItem item = (CloudObjItem) pathItems.get(i);
            builder.append(LangUtil.format("/%s", item.path));
            i++;
        }
        return builder.toString();
    }

    /**
     * Looks up the local tree object linked to the current folder's server id; root or no match
     * gives the "none" text.
     */
    public String getLocalPath() {
        CloudObjItem last = getLastPathItem();
        if (last == null || last.created == 0) {
            return LangUtil.translate("无");
        }
        VcObjItem item = JNIOMapSrv.GetObjItemFromTreeBySrvId(last.created, true, true);
        if (item == null) {
            return LangUtil.translate("无");
        }
        byte[] pathBytes = JNIOMapSrv.GetObjItemPathInTree(item.idObj, null, false, 0);
        // UnLockObj runs only after a successful lookup and the path read, before converting the
        // bytes.
        JNIOMapSrv.UnLockObj(true);
        return DataUtils.bytesToString(pathBytes);
    }

}
