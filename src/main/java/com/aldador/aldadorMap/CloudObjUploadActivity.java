/*
 * Lets the user pick a local map group, list its child objects with their cloud status, tick some
 * of them and upload those into a given cloud path on a native sync thread. onCreate reads the
 * extras, builds the header rows and, when the server object resolves to a type-30 item, preloads
 * that group; choosing the local-path row opens a group picker whose result reloads the list.
 * checkedItems holds one source node per object, and rebuildRows copies them into the adapter's
 * rows, each linked back through userData so a toggle reaches both. Upload registers a callback
 * context and starts the thread, and progressTimer polls its progress every 500 ms until
 * onStateChanged reports an end code or a conflict.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class CloudObjUploadActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, StateListener, Timer2.TimerListener {

    TextView titleView;
    Button cancelButton;
    Button uploadButton;
    ListView listView;

    /**
     * Read from the "lValud_idFnd" extra and passed unchanged to StartSyncUploadThread.
     */
    long parentId;
    long objId;
    String cloudPath;
    String localPath;
    /**
     * Set once an upload has started; onDestroy uses it to stop the native sync thread.
     */
    boolean uploading;

    public final int kind = 1;
    boolean company = false;
    /**
     * Rows the adapter shows; rebuildRows clears and refills it in place, so the adapter keeps the
     * same list.
     */
    ArrayList rows = new ArrayList();
    ItemListAdapter4 adapter = null;
    /**
     * Passed to getObjTypeIcon for every listed object and kept across reloads.
     */
    LongSparseArray typeIndex = new LongSparseArray<>();
    /**
     * Source nodes for the listed objects; their selected flags decide which object ids the upload
     * sends.
     */
    ArrayList checkedItems = new ArrayList();
    /**
     * Scroll tracking used by the refresh timer to switch fast scroll off after the list has been
     * still for a while.
     */
    boolean listIdle;
    int scrollCount;
    int idleScrollMark;
    int tickCount;
    /**
     * Both timers call onTick, which tells them apart by identity.
     */
    Timer2 refreshTimer = new Timer2(this);
    Timer2 progressTimer = new Timer2(this);
    /**
     * Non-null only while the progress dialog is shown.
     */
    DialogHelper progressDialog = null;

    /**
     * Row codes that onItemClick switches on; header and text rows use -1.
     */
    final int cloudPathRowId = 101;
    final int localPathRowId = 102;
    final int objectRowId = 103;


    @Override
    public void onStateChanged(int transID, NativeHandle result) {
        // Only transaction 4 is handled; any other id is ignored.
        switch (transID) {
            case 4: {
                int runCode = result.kind;

                switch (runCode) {
                    // Run codes 20 and 21 stop polling, close the progress dialog and ask the
                    // user; a non-zero answer reopens the dialog and resumes polling, while zero
                    // unregisters the callback.
                    case 20:
                    case 21: {
                        progressTimer.stop();
                        dismissProgressDialog();
                        InputDialogHelper.showSyncConflictDialog(this, true, runCode, status -> {
                            if (status != 0) {
                                showProgressDialog(LangUtil.translate("上传"), LangUtil.translate("正在上传"));
                                progressTimer.start(500, 500);
                            } else {
                                OmCmdCallback.RegCtxCmdCallback(false, this);
                            }
                        }, company);
                        break;
                    }
                    // Any other run code is treated as final: polling stops and the callback is
                    // unregistered. Code 13 shows the translated completion text, and other codes
                    // show the native text for that code. The dialog stays open with its button
                    // relabelled, so the user closes it.
                    default: {
                        progressTimer.stop();
                        OmCmdCallback.RegCtxCmdCallback(false, this);
                        String txt = runCode == 13 ? LangUtil.translate("上传完成") : JNIOCommon.GetSyncRuncodeTxt(runCode);
                        if (null != progressDialog) {
                            UiHelper.setTextIfChanged(progressDialog.messageView, txt);
                            UiHelper.setTextIfChanged(progressDialog.negativeButton, LangUtil.translate("关闭"));
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onTick(Timer2 caller) {
        // The refresh timer ticks every 100 ms, so every 10th tick (about once a second) fast
        // scroll is switched off if the list is idle and no onScroll came since it went idle.
        // Example: idle with scrollCount 40, and still 40 ten ticks later, so fast scroll is
        // turned off.
        if (caller == refreshTimer) {
            tickCount++;
            if (listIdle
                    && tickCount % 10 == 0
                    && scrollCount == idleScrollMark
                    && listView.isFastScrollEnabled()) {
                listView.setFastScrollEnabled(false);
            }
        } else if (caller == progressTimer) {
            // Polls the native progress for the same company flag the upload used; when iRunFlag
            // is 0 the dialog text is left as it was.
            VcSyncThreadParam syncProg = JNIOmClient.GetSyncThreadParam(company);
            if (syncProg.iRunFlag == 0) {
                return;
            }
            String path = DataUtils.bytesToString(syncProg.strCurrentPath);
            // An empty current path is shown as a translated placeholder instead of a blank.
            if (path.isEmpty()) {
                path = LangUtil.translate("无");
            }
            String run = LangUtil.translate("正在上传");
            // Running type 7 swaps the task line for a different translated label.
            if (syncProg.iRunningType == 7) {
                run = LangUtil.translate("正在获取子对象列表");
            }
            // Three lines: progress as done/total (for example "3/10"), the task, and the current
            // path.
            String result = LangUtil.format("%s: %d/%d\n%s: %s\n%s: %s",
                    LangUtil.translate("进度"), syncProg.iSync, syncProg.iSyncTotal,
                    LangUtil.translate("任务"), run,
                    LangUtil.translate("路径"), path);

            if (null != progressDialog) {
                UiHelper.setTextIfChanged(progressDialog.messageView, result);
            }
        }
    }


    /**
     * Matches the object against the file list of the live CloudDataMgrActivity instance, taken
     * from a static field. A zero idSrv or no instance gives the not-uploaded text. The first
     * FileInfo whose created equals idSrv decides the result: local tmModify 200 against cloud
     * modTime 150 gives the newer text, 150 against 200 the older text, and equal times the
     * uploaded text. No match also gives the not-uploaded text.
     */
    String getUploadStatus(VcObjItem objItem) {
        CloudDataMgrActivity cloud = CloudDataMgrActivity.sInstance;
        if (0 == objItem.idSrv || null == cloud) {
            return LangUtil.translate("未上传");
        }
        for (Object oFile : cloud.items) {
            FileInfo item = (FileInfo) oFile;
            if (objItem.idSrv == item.created) {
                if (objItem.tmModify > item.modTime) {
                    return LangUtil.translate("比云端新");
                } else if (objItem.tmModify < item.modTime) {
                    return LangUtil.translate("比云端旧");
                } else {
                    return LangUtil.translate("已上传");
                }
            }
        }
        return LangUtil.translate("未上传");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results handled by the shared helper are consumed here and go no further.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle b = UiHelper.getResultExtras(resultCode, data);
        if (b == null) {
            return;
        }
        switch (requestCode) {
            // Request 1 comes from the local-path row; a group id of 0 leaves the list unchanged.
            case 1: {
                int selGroup = b.getInt("idGroupSel");
                if (selGroup != 0) {
                    loadObjects(selGroup);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == uploadButton) {
            // Collects the style field (the object id stored by loadObjects) of each ticked source
            // node.
            ArrayList objIds = new ArrayList();
            for (Object oObj1 : checkedItems) {
                TreeNode parent = (TreeNode) oObj1;
                if (!parent.selected) {
                    continue;
                }
                objIds.add(parent.style);
            }
            if (objIds.isEmpty()) {
                oFun.showTip(this, LangUtil.translate("请选择一个条目"));
                return;
            }
            int[] pObj = DataUtils.toIntArray(objIds);
            // The callback is registered before the thread starts so that its state reports reach
            // onStateChanged; the returned context goes to the thread.
            long ctx = OmCmdCallback.RegCtxCmdCallback(true, this);
            JNIOmClient.StartSyncUploadThread(parentId, objId, cloudPath, pObj, ctx, company);
            showProgressDialog(LangUtil.translate("上传"), LangUtil.translate("正在准备上传"));
            progressTimer.start(500, 500);
            uploading = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Invalid extras end the activity before any layout is inflated.
        if (!initBundleData()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.layoutCloudObjUpload);

        titleView = findViewById(ViewIds.textTitle);
        cancelButton = findViewById(ViewIds.btnTitleLeft);
        uploadButton = findViewById(ViewIds.btnTitleRight);
        listView = findViewById(ViewIds.listViewMain);
        refreshLabels();

        UiHelper.setVisibilityIfChanged(uploadButton, View.VISIBLE);
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        adapter = new ItemListAdapter4(this, rows);
        listView.setAdapter(adapter);
        // Allow the scroll bar to hide when the list is idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts every scroll callback so the timer can detect movement since the last
                // idle state.
                scrollCount++;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    listIdle = true;
                    // Records the count at the moment of going idle, for comparison in onTick.
                    idleScrollMark = scrollCount;
                } else if (newState == SCROLL_STATE_TOUCH_SCROLL || newState == SCROLL_STATE_FLING) {
                    // Fast scroll is switched back on as soon as the user touches or flings the
                    // list.
                    listIdle = false;
                    if (!listView.isFastScrollEnabled()) {
                        listView.setFastScrollEnabled(true);
                    }
                }
            }
        });
        // Builds the header rows first; the object section stays empty until a group is loaded.
        rebuildRows();
        refreshTimer.start(100, 100);

        int idGroup = 0;
        // If the server object is a type-30 item, its idObj is used as the group to preload.
        VcObjItem srvItem = JNIOMapSrv.GetObjItemFromTreeBySrvId(objId, true, true);
        if (srvItem != null) {
            if (srvItem.iType == 30) {
                idGroup = srvItem.idObj;
            }
            // UnLockObj is called only when an item came back, and before loadObjects, which does
            // its own LockObj/UnLockObj pair.
            JNIOMapSrv.UnLockObj(true);
            if (idGroup != 0) {
                loadObjects(idGroup);
            }
        }
    }

    @Override
    protected void onDestroy() {
        progressTimer.stop();
        refreshTimer.stop();
        // Stops the native thread if an upload was started, so it does not outlive the activity.
        if (uploading) {
            uploading = false;
            JNIOmClient.StopSyncThread(company);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            // Header rows carry code -1 or the cloud-path code and fall through the switch.
            TreeNode item = (TreeNode) rows.get(position);
            if (item == null) {
                return;
            }
            LangUtil.useInt(item.code);
            switch (item.code) {
                case localPathRowId:
                    UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, 1, new Bundle());
                    break;
                // The display row and its source node in userData are toggled together, so the
                // upload reads the new state and a later rebuildRows keeps it.
                case objectRowId:
                    item.selected = !item.selected;
                    TreeNode sourceItem = (TreeNode) item.userData;
                    sourceItem.selected = item.selected;
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Replaces the object list with the children of the given group. The path and group are read
     * between LockObj and UnLockObj. A failed read of either sets failed but processing goes on,
     * and the error tip is shown only after the rows are rebuilt.
     */
    void loadObjects(int idSelGroup) {
        checkedItems.clear();
        boolean failed = false;
        localPath = "";
        JNIOMapSrv.LockObj(true);
        byte[] pszPath = JNIOMapSrv.GetObjItemPathInTree(idSelGroup, null, false, 0);
        if (pszPath == null) {
            failed = true;
        } else {
            localPath = DataUtils.bytesToString(pszPath);
        }
        VcObjItem oItem = new VcObjItem();
        VcObjGroup group = JNIOMapSrv.GetObjMapGroup(idSelGroup, false, oItem);
        if (group == null) {
            failed = true;
        } else {
            // Children that are null, have id 0, or lack a type name or object name are skipped.
            for (int i = 0; i < group.nChild; ++i) {
                oItem = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
                if (oItem == null) {
                    continue;
                }
                int iObjId = oItem.idObj;
                int iObjType = oItem.iType;
                byte[] pszType = JNIOCommon.GetSignObjTypeName(iObjType);
                byte[] pszObjName = JNIOMapSrv.GetObjItemObjName(oItem.lpThis, 0);
                if (iObjId == 0 || pszType == null || pszObjName == null) {
                    continue;
                }

                String txt = LangUtil.format("%s: %s\n%s: %s\n%s: %s\n%s: %s",
                        LangUtil.translate("名称"), DataUtils.bytesToString(pszObjName),
                        LangUtil.translate("类型"), DataUtils.bytesToString(pszType),
                        LangUtil.translate("状态"), getUploadStatus(oItem),
                        LangUtil.translate("修改时间"), MapUtils.formatDateTime(oItem.tmModify, null));
                TreeNode item = new TreeNode(txt, 0);
                // style carries the object id that onClick later sends to the upload.
                item.style = oItem.idObj;
                item.rootKind = oItem.iType;
                item.icon = oFun.getObjTypeIcon(typeIndex, iObjType, 0, -1, -1);
                checkedItems.add(item);
            }
        }
        JNIOMapSrv.UnLockObj(true);
        rebuildRows();
        if (failed) {
            oFun.showTip(this, LangUtil.translate("未知错误"));
        }
    }

    boolean initBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        parentId = bundle.getLong("lValud_idFnd");
        objId = bundle.getLong("idSrvObj");
        cloudPath = bundle.getString("strCloudPath");
        company = bundle.getBoolean("bCompany");

        // A zero objId or a missing cloud path rejects the launch; parentId and company may fall
        // back to their defaults.
        if (objId == 0 || cloudPath == null) {
            AppLog.logDetail(this, "InitBundleData data error");
            return false;
        }
        return true;
    }

    void refreshLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("上传对象到云端"));
        UiHelper.setTextIfChanged(uploadButton, LangUtil.translate("上传"));
    }

    void dismissProgressDialog() {
        if (null == progressDialog) {
            return;
        }
        // Clears the state flag that showProgressDialog set.
        oFun.setStateFlag(AppSettings.syncProgressKey, false);
        progressDialog.dialog.dismiss();
        progressDialog = null;
    }

    /**
     * Rows are six fixed header rows (cloud label, cloud path, spacer, local label, local path,
     * spacer), then a heading and one row per object when any objects are loaded.
     */
    public void rebuildRows() {
        // Null paths become empty so the path rows never get a null title.
        if (cloudPath == null) {
            cloudPath = "";
        }
        if (localPath == null) {
            localPath = "";
        }

        rows.clear();

        TreeNode row1 = new TreeNode(LangUtil.translate("云端路径"), cloudPathRowId);
        row1.index = 0;
        row1.visible = false;
        rows.add(row1);

        TreeNode row2 = new TreeNode(cloudPath, -1);
        rows.add(row2);

        TreeNode row3 = new TreeNode("", -1);
        rows.add(row3);

        TreeNode row4 = new TreeNode(LangUtil.translate("本地路径"), localPathRowId);
        row4.value = LangUtil.translate("点击设置");
        row4.index = 32768;
        rows.add(row4);

        TreeNode row5 = new TreeNode(localPath, -1);
        rows.add(row5);

        TreeNode row6 = new TreeNode("", -1);
        rows.add(row6);

        if (!checkedItems.isEmpty()) {
            TreeNode row7 = new TreeNode(LangUtil.translate("本地对象"), -1);
            rows.add(row7);
        }

        for (Object oObj1 : checkedItems) {
            TreeNode checkedItem = (TreeNode) oObj1;
            // Each display row copies the source's title, icon and selection, and keeps the source
            // in userData for onItemClick.
            TreeNode item = new TreeNode(checkedItem.title, objectRowId);
            item.index = 1179648;
            item.icon = checkedItem.icon;
            item.selected = checkedItem.selected;
            item.userData = checkedItem;
            rows.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while a dialog is already shown, so repeated calls do not stack dialogs; its
     * negative button stops the thread and polling, then closes it.
     */
    void showProgressDialog(String title, String content) {
        if (null != progressDialog) {
            return;
        }
        oFun.setStateFlag(AppSettings.syncProgressKey, true);
        progressDialog = InputDialogHelper.showCustomDialog(this, v -> {
            if (null != progressDialog && v == progressDialog.negativeButton) {
                JNIOmClient.StopSyncThread(company);
                progressTimer.stop();
                dismissProgressDialog();
            }
        }, title, content);
    }


}
