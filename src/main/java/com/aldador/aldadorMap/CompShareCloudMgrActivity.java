/*
 * Browses and manages a shared cloud folder tree held by a native client. Each level's objects
 * appear in a checkable list, and a breadcrumb trail records the path, with the last crumb as the
 * current folder. Each navigation clears the list and sends a list request. The reply arrives
 * later in onResult as command 748; its native buffer is copied into cloudObjHandle and decoded by
 * rebuildItems. Delete, new group, properties and download first check the right bits stored on
 * the current crumb, then open dialogs or other screens, or send native requests. A download runs
 * through one native handle, and its progress replies pass through onResult and onDownloadProgress
 * until it finishes or is cancelled.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Passed as the ResultCallback to OmCmdCallback for four commands in onCreate and removed for the
 * same four in onDestroy.
 */
public class CompShareCloudMgrActivity extends ImmersiveBaseActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResultCallback,
        ItemActionListener {

    /**
     * Set at the end of onCreate and reset to null first thing in onDestroy.
     */
    public static CompShareCloudMgrActivity instance = null;

    ListView listView;
    TopBarViews topBar;
    TrackSetViews trackSetViews;

    BreadcrumbBar breadcrumb;
    /**
     * Native copy of the last list reply, owned here. It is released with OmFree before each new
     * 748 reply is stored and in onDestroy, and is zero when nothing is held.
     */
    long cloudObjHandle;
    /**
     * Number of headers in cloudObjHandle. Every lookup by id or name passes it with the handle,
     * and rebuildItems walks exactly this many records.
     */
    int cloudObjCount;
    /**
     * Native download session. It is nonzero only between startDownload and cancelDownload, and
     * startDownload refuses to begin while it is set.
     */
    long downloadHandle;
    final int requestCodeEdit = 1002;
    /**
     * Never reassigned in this class; every native call and callback registration passes it
     * through.
     */
    boolean isCompany = true;
    ArrayList<TreeNode> items = new ArrayList<>();
    ItemListAdapter adapter = null;
    /**
     * Passed to oFun.getTypeIcon on every row build and kept for the activity's life rather than
     * recreated in rebuildItems.
     */
    LongSparseArray iconCache = new LongSparseArray<>();

    private final View.OnClickListener crumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof TextView)) return;

            TextView tv = (TextView) v;
            // Position of the tapped crumb in the trail; a negative value means the view is not
            // one of the bar's crumbs.
            int index = breadcrumb.indexOfView(tv);
            if (index < 0) {
                oFun.showMessage(CompShareCloudMgrActivity.this,
                        LangUtil.translate("未知错误"));
                return;
            }
            // Crumbs after the tapped one are dropped, so its node becomes the one reloadList
            // reads.
            breadcrumb.removeAfter(index);
            reloadList();
        }
    };

    /**
     * Stores the node as the crumb's tag, where reloadList, hasPermission and the action methods
     * read the current folder back through breadcrumb.lastData(). The folder's contents are
     * requested at once. Null is ignored without touching the trail.
     */
    public void addNode(TreeNode node) {
        if (node == null) return;

        ListItemHolder item = new ListItemHolder();
        item.text = node.title;
        item.tag = node;

        breadcrumb.addItem(item);
        reloadList();
    }

    /**
     * Empties the list at once so rows from the previous folder are not shown while the reply is
     * pending. New rows appear only when the 748 reply reaches onResult and rebuildItems. The
     * request carries the current crumb's object id (lastTime) and its password (description, set
     * by pushObjNode).
     */
    public void reloadList() {
        items.clear();
        adapter.notifyDataSetChanged();

        TreeNode node = DataUtils.castObject(breadcrumb.lastData(), TreeNode.class);
        if (node == null) return;
        JNIOmClient.SendGetOsCloudList(isCompany, node.lastTime, node.description);
    }

    /**
     * Non-null only while a download's progress dialog is showing. cancelDownload uses this to
     * decide whether to dismiss it and notify the main activity.
     */
    DialogHelper progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.os_data_mgr_act);

        listView = this.findViewById(R.id.listView);

        topBar = new TopBarViews(this);
        trackSetViews = new TrackSetViews(this);
        breadcrumb = new BreadcrumbBar(this);

        setTitles();

        listView.setOnItemClickListener(this);

        topBar.setClickListeners(this, true);
        trackSetViews.setClickListener(this);

        UiHelper.setVisibilityIfChanged(trackSetViews.layoutShareDevice, View.GONE);
        UiHelper.setVisibilityIfChanged(trackSetViews.layoutExtra, View.GONE);

        adapter = new ItemListAdapter(this, items);
        listView.setAdapter(adapter);

        breadcrumb.setItemClickListener(crumbClickListener);

        // Registered before the root crumb is added below, because addNode sends the first list
        // request, whose reply comes back as command 748.
        OmCmdCallback.SetCmdCallbackExt(748, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(752, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(750, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(758, true, 0, this, isCompany);

        // Root crumb built from a fresh TreeNode. It stays at index 0, and startDownload skips it
        // when building the remote path.
        TreeNode node = new TreeNode();
        node.title = LangUtil.translate("根");
        addNode(node);

        instance = this;

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With two or more crumbs, removeAfter gets the second-to-last index (size 3 gives
                // 1) and the list reloads; with only the root left, back closes the activity.
                int size = breadcrumb.size();
                if (size >= 1 + 1) {
                    breadcrumb.removeAfter(size - 1 - 1);
                    reloadList();
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Decodes cloudObjHandle into one row per header, in buffer order. Records vary in length, so
     * the offset pno advances by each header's own nRight: a header with nRight 2 moves pno
     * forward by nItemLen + 32 bytes. Each row stores the object id in lastTime, which all later
     * lookups use.
     */
    public void rebuildItems() {
        items.clear();

        final int nItemLen = JNIOConvObj.GetSizeOfOsCloudObjHdr();

        int pno = 0;

        for (int i = 0; i < cloudObjCount; i++) {
            VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(cloudObjHandle + pno);

            // groups (iType 0) use type 30; objects without a usable type fall back to 32
            int sortOrder = 30;
            // Only the low 16 bits of a positive iType are kept: iType 5 yields 5, while an iType
            // whose low bits are 30 becomes 32 so it never matches the group value.
            if (hdr.iType > 0) {
                sortOrder = hdr.iType & 0xffff;
                if (sortOrder == 30 || sortOrder == 0)
                    sortOrder = 32;
            }

            // The last argument is 1 for groups and 0 for objects; the size field stays blank for
            // groups.
            String sRight = JNIOmClient.GetOsCloudRightStr(isCompany, hdr.iDataRight,
                    hdr.iType == 0 ? 1 : 0);

            String sLen = "";
            if (hdr.iType > 0) {
                sLen = JNIOCommon.hfmtnum(hdr.nDataLen);
            }

            String txt = LangUtil.translate("名称") + ": " + DataUtils.bytesToString(hdr.strName) + "\n";
            txt += LangUtil.translate("大小") + ": " + sLen + "\n";
            txt += LangUtil.translate("密码") + ": " + ((hdr.idCrypt != 0) ? "***" : "") + "\n";
            txt += LangUtil.translate("权限") + ": " + sRight + "\n";
            txt += LangUtil.translate("用户") + ": "
                    + JNIOCommon.GetFndNickText(hdr.idUser, isCompany, false) + "\n";
            txt += LangUtil.translate("备注") + ": " + DataUtils.bytesToString(hdr.strComment) + "\n";
            txt += LangUtil.translate("修改时间") + ": "
                    + TimeUtil.formatDateTime(hdr.tmModify, "yyyy/mm/dd hh:mi");

            TreeNode node = new TreeNode();
            node.title = txt;
            node.sortOrder = sortOrder;
            node.lastTime = hdr.idObj;
            // Here sortOrder picks the icon; on crumb nodes the same field holds right bits
            // instead (see pushObjNode).
            node.icon = oFun.getTypeIcon(iconCache, sortOrder, 0, -1, -1);
            node.holder = this;

            items.add(node);

            // each header is followed by nRight entries of 16 bytes
            pno += hdr.nRight * 16 + nItemLen;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Checks that every bit of right is set in the current crumb's sortOrder, which pushObjNode
     * fills from the object's iDataRight. For example, sortOrder 0b0111 passes right 0b0110 but
     * fails 0b1000. With no current crumb there is no permission.
     */
    boolean hasPermission(int right) {
        TreeNode node = DataUtils.castObject(breadcrumb.lastData(), TreeNode.class);
        if (node == null)
            return false;

        if ((node.sortOrder & right) != right)
            return false;

        return true;
    }

    void setTitles() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("企业共享云端管理"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("菜单"));

        UiHelper.setTextIfChanged(trackSetViews.buttonBack, LangUtil.translate("上传"));
        UiHelper.setTextIfChanged(trackSetViews.buttonOk, LangUtil.translate("下载"));
        UiHelper.setTextIfChanged(trackSetViews.buttonShareA, LangUtil.translate("属性"));
    }

    /**
     * Returns true only when a same-named object exists with a different id, so an object keeping
     * its own name is not reported. A match that is not found or not readable counts as free.
     */
    public boolean isNameTakenByOther(String name, long objIdToExclude) {
        long data = JNIOmClient.FindOsCloudObjByName(isCompany, cloudObjHandle, cloudObjCount, name);
        if (data == 0)
            return false;

        VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(data);
        if (hdr == null)
            return false;

        return hdr.idObj != objIdToExclude;
    }

    /**
     * The crumb title is the bare name rather than the multi-line row text, so startDownload can
     * join crumb titles into a path. The password goes in description for later list requests.
     */
    void pushObjNode(VcOsCloudObjHdr hdr, String pwd) {
        TreeNode node = new TreeNode();
        node.title = DataUtils.bytesToString(hdr.strName);
        node.lastTime = hdr.idObj;
        node.description = pwd;
        node.sortOrder = hdr.iDataRight;

        addNode(node);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears the static downloading flag and the stored setting, frees the native session and
     * zeros the handle, so a second call skips the native free. The main activity is notified only
     * when a progress dialog was actually showing.
     */
    void cancelDownload() {
        aldadorMapActivity.downloading = false;
        oFun.setFlag(AppSettings.KEY_DOWNLOADING, false);
        if (downloadHandle != 0) {
            JNICompOsData.DelCompOsDownload(downloadHandle);
            downloadHandle = 0;
        }
        if (progressDialog != null) {
            progressDialog.dismissDialog(null);
            progressDialog = null;
            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
            if (mainActivity != null)
                mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Deletion needs checked rows, a current folder and modify right on that folder. A checked
     * item whose id matches either system group id stops the whole request and shows that group's
     * name. The ids are collected when the user confirms, and the outcome returns as command 752
     * in onResult.
     */
    void confirmDelete() {
        ArrayList<TreeNode> holdItem = TreeNode.getCheckedItems(items);
        final int iCnt = holdItem.size();
        if (iCnt <= 0) return;

        TreeNode node = DataUtils.castObject(breadcrumb.lastData(), TreeNode.class);
        if (node == null) return;

        final long idParent = node.lastTime;
        if (!hasPermission(IntConstants.MODIFY_RIGHT)) {
            oFun.showAlert(this, null, LangUtil.translate("操作失败，没有相应的权限"));
            return;
        }

        for (TreeNode item : holdItem) {
            long idObj = item.lastTime;
            // Non-system items are skipped; only a system group reaches the message below.
            if (idObj != IntConstants.SYSTEM_GROUP_ID_1 && idObj != IntConstants.SYSTEM_GROUP_ID_2) continue;

            VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(
                    JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount, idObj));
            if (hdr == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("[%1]为系统分组，不可删除"),
                    DataUtils.bytesToString(hdr.strName)));
            return;
        }

        String sMsg;
        if (iCnt == 1) {
            long idObj = holdItem.get(0).lastTime;
            VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(
                    JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount, idObj));
            if (hdr == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            sMsg = LangUtil.translate((hdr.iType == 0)
                    ? "确定要删除分组[%1]吗？" : "确定要删除云端对象[%1]吗？");
            sMsg = LangUtil.fillPlaceholders(sMsg, DataUtils.bytesToString(hdr.strName));
        } else {
            sMsg = LangUtil.translatePlural("确定要删除选定的%1个对象吗？", iCnt);
            sMsg = LangUtil.fillPlaceholders(sMsg, iCnt);
        }
        // idParent is captured now, while holdItem is read when the confirm button fires.
        oFun.showConfirm(this, null, sMsg, (dialog, which) -> {
            long[] lpIDs = new long[iCnt];
            for (int i = 0; i < iCnt; i++) {
                lpIDs[i] = holdItem.get(i).lastTime;
            }
            JNIOmClient.SendDelOsCloud(isCompany, idParent, lpIDs);
        });
    }

    /**
     * This local array shadows the items field, so the invert branch uses this.items explicitly.
     */
    void showMoreMenu() {
        String[] items = {
                LangUtil.translate("新建分组"),
                LangUtil.translate("删除"),
                LangUtil.translate("查看下载"),
                LangUtil.translate("反选")
        };
        String sTitle = LangUtil.translate("更多");
        DialogUtils.showItemsDialog(this, sTitle, items, (dialog, which) -> {
            if (which == 0) {
                // The menu's new group passes false (iType 0), while the upload button passes true
                // (iType 1).
                openGroupSet(false);
            } else if (which == 1) {
                confirmDelete();
            } else if (which == 2) {
                UiHelper.startActivityForDefaultResult(this, CompOsDataMgrActivity.class, null);
            } else if (which == 3) {
                for (TreeNode item : this.items) {
                    item.checked = !item.checked;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Needs download right on the current folder. The loop stops at the first encrypted item: a
     * cached password is used for the whole batch; otherwise the user is prompted and the method
     * returns, continuing in the dialog callback. With no encrypted item, pwd stays null.
     */
    void downloadSelected() {
        ArrayList<TreeNode> holdItem = TreeNode.getCheckedItems(items);
        final int iCnt = holdItem.size();
        if (iCnt <= 0) return;
        if (!hasPermission(IntConstants.DOWNLOAD_RIGHT)) {
            oFun.showAlert(this, null, LangUtil.translate("操作失败，没有相应的权限"));
            return;
        }

        String pwd = null;
        for (TreeNode node : holdItem) {
            final long objID = node.lastTime;
            final VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(
                    JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount, objID));
            if (hdr == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }

            if (hdr.idCrypt > 0) {
                pwd = JNICompOsData.GetCodPwdCache(objID);
                if (pwd == null) {
                    DialogUtils.showSimpleInputDialog(this, value -> {
                        // The entered password is checked only for a single selection, by deriving
                        // a crypt id from it and comparing it with the header's. For several items
                        // it is passed on unchecked.
                        if (iCnt == 1) {
                            if (hdr.idCrypt > 0 && hdr.idCrypt != JNIOmShare.ChangeOsCloudCryptID(
                                    JNIOCommon.MakeOsCloudPasswdKey(value))) {
                                oFun.showMessage(CompShareCloudMgrActivity.this,
                                        LangUtil.translate("密码错误"));
                                return;
                            }
                        }
                        confirmDownload(value, holdItem);
                    }, LangUtil.translate("密码"), LangUtil.format("%s:",
                                    LangUtil.translate("请输入密码")), null, null, null, 3);
                    return;
                }
                break;
            }
        }
        confirmDownload(pwd, holdItem);
    }

    void confirmDownload(String pwd, ArrayList<TreeNode> holdItem) {
        final int iCnt = holdItem.size();
        if (iCnt == 0) return;

        String sMsg;
        if (iCnt == 1) {
            long objID = holdItem.get(0).lastTime;
            VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(
                    JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount, objID));
            if (hdr == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            sMsg = LangUtil.translate((hdr.iType == 0)
                    ? "确定要下载分组[%1]吗？"
                    : "确定要下载云端对象[%1]吗？");
            sMsg = LangUtil.fillPlaceholders(sMsg, DataUtils.bytesToString(hdr.strName));
        } else {
            sMsg = LangUtil.translatePlural("确定要下载所选定的%1个项目吗？", iCnt);
            sMsg = LangUtil.fillPlaceholders(sMsg, iCnt);
        }
        oFun.showConfirm(this, null, sMsg, (dialog, which)
                -> startDownload(pwd, holdItem));
    }

    /**
     * Only one download may run, so a live downloadHandle is rejected. The remote path joins crumb
     * titles from index 1, skipping the root: crumbs Root, A, B give "/A/B/". The download type
     * comes from the first selected item's iParentRight.
     */
    void startDownload(String pwd, ArrayList<TreeNode> holdItem) {
        final int cnt = holdItem.size();
        if (cnt == 0 || downloadHandle != 0) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }

        long[] lpIDs = new long[cnt];
        for (int i = 0; i < cnt; i++) {
            lpIDs[i] = holdItem.get(i).lastTime;
        }

        final VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(
                JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount, lpIDs[0]));
        if (hdr == null) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }

        StringBuilder strRemobe = new StringBuilder();
        int size = breadcrumb.size();
        for (int i = 1; i < size; i++) {
            ListItemHolder item = breadcrumb.getItem(i);
            strRemobe.append(LangUtil.format("/%s", item.text));
        }
        strRemobe.append("/");
        int downType = JNICompOsData.GetDataType(hdr.iParentRight, 0L);
        aldadorMapActivity.downloading = true;
        downloadHandle = JNICompOsData.NewCompOsDownload();
        JNICompOsData.InitDownInfo(downloadHandle, isCompany, strRemobe.toString(),
                cloudObjHandle, cloudObjCount, downType, lpIDs, pwd);

        int iNext = JNICompOsData.GetNextItem(downloadHandle, isCompany);
        // A percent of -1 shows only the current path. If the first step already reports finished,
        // onDownloadProgress has cleaned up and returned false, so no dialog appears.
        boolean bRet = onDownloadProgress(iNext, -1);
        if (bRet) {
            View.OnClickListener cancelFunc = view -> cancelDownload();

            oFun.setFlag(AppSettings.KEY_DOWNLOADING, true);

            String msg = LangUtil.format(" \n%s\n ", LangUtil.translate("正在下载"));

            // The dialog's cancel action ends the session through cancelDownload.
            progressDialog = DialogUtils.showCustomDialog(this, cancelFunc,
                    LangUtil.translate("正在下载"), msg);
            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
            if (mainActivity != null)
                mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Opens the group editor for the current folder with requestCodeEdit, so a RESULT_OK return
     * reloads the list in onActivityResult. Requires modify right on the current folder.
     */
    void openGroupSet(boolean bGroupAdd) {
        if (!hasPermission(IntConstants.MODIFY_RIGHT)) {
            oFun.showAlert(this, null, LangUtil.translate("操作失败，没有相应的权限"));
            return;
        }

        TreeNode node = DataUtils.castObject(breadcrumb.lastData(), TreeNode.class);
        if (node == null) return;

        long idParent = node.lastTime;
        Bundle bd = new Bundle();
        bd.putInt("iType", bGroupAdd ? 1 : 0);
        bd.putLong("idParent", idParent);
        bd.putBoolean("bCompany", isCompany);

        UiHelper.startActivityForResultWithExtras(this, CompOsGroupSetActivity.class,
                requestCodeEdit, bd);
    }

    /**
     * Removes the four command callbacks added in onCreate and cancels any running download. It
     * then frees the list buffer and resets handle and count, so no later lookup reads freed
     * memory.
     */
    @Override
    protected void onDestroy() {
        instance = null;
        OmCmdCallback.SetCmdCallbackExt(748, false, 0, this,
                isCompany);
        OmCmdCallback.SetCmdCallbackExt(752, false, 0, this,
                isCompany);
        OmCmdCallback.SetCmdCallbackExt(750, false, 0, this,
                isCompany);
        OmCmdCallback.SetCmdCallbackExt(758, false, 0, this,
                isCompany);

        if (downloadHandle != 0)
            cancelDownload();

        JNIOmShare.OmFree(cloudObjHandle);
        cloudObjHandle = 0;
        cloudObjCount = 0;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper handles the result first; only a negative return leaves it to this screen,
        // where a successful edit reloads the folder.
        int reRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (reRet < 0) {
            if (RESULT_OK == resultCode && requestCode == requestCodeEdit) {
                reloadList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            finish();
        } else if (v == topBar.rightButton) {
            showMoreMenu();
        } else if (v == trackSetViews.buttonBack) {
            openGroupSet(true);
        } else if (v == trackSetViews.buttonOk) {
            downloadSelected();
        } else if (v == trackSetViews.buttonShareA) {
            // Properties needs exactly one checked item. bLimit is true unless the object holds
            // both modify and manage rights, and the header itself is passed serialized to the
            // editor.
            ArrayList<TreeNode> holdItem = TreeNode.getCheckedItems(items);
            final int iCnt = holdItem.size();
            if (iCnt != 1) {
                oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
                return;
            }

            long idObj = holdItem.get(0).lastTime;
            VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(
                    JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount, idObj));
            if (hdr == null) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }

            boolean bLimit = !JNICompOsData.CheckOsDataRight(hdr.lpThis, 0L,
                    IntConstants.MODIFY_RIGHT | IntConstants.MANAGE_RIGHT);

            Bundle bd = new Bundle();
            bd.putLong("idParent", hdr.idParent);
            bd.putInt("iType", hdr.iType);
            bd.putBoolean("bLimit", bLimit);
            bd.putSerializable("oOsCloudObjHdr", hdr);
            bd.putBoolean("bCompany", isCompany);

            UiHelper.startActivityForResultWithExtras(this, CompOsGroupSetActivity.class,
                    requestCodeEdit, bd);
        }
    }

    @Override
    public void onItemAction(ArrayAdapter adapter, int pos, View view, TreeNode item, Object ex) {
        item.checked = !item.checked;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Rows are resolved back to headers through their object id. Objects (iType above 0) just
     * toggle their check, while groups open as a new crumb using a cached password or a prompted
     * one. A prompted password is not verified here; a wrong one comes back as RET_PASSWORD_ERROR
     * in the 748 reply.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) return;
        TreeNode node = items.get(position);
        if (node == null) return;
        LangUtil.discard(node.code);

        long data = JNIOmClient.GetOsCloudObjByID(isCompany, cloudObjHandle, cloudObjCount,
                node.lastTime);
        if (data == 0) return;
        VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(data);
        if (hdr == null) return;

        if (hdr.iType > 0) {
            node.checked = !node.checked;
            adapter.notifyDataSetChanged();
        } else {
            String pwd = null;
            if (hdr.idCrypt > 0) {
                pwd = JNICompOsData.GetCodPwdCache(hdr.idObj);
                if (pwd == null) {
                    DialogUtils.showSimpleInputDialog(this, value -> pushObjNode(hdr, value),
                            LangUtil.translate("密码"), LangUtil.format("%s:",
                                            LangUtil.translate("请输入密码")), null, null, null, 3);
                    return;
                }
            }
            pushObjNode(hdr, pwd);
        }
    }

    /**
     * Returns true while the download continues, and false when there is no session or it has
     * finished. Finishing cancels the session, which dismisses the dialog, and reports the total
     * object count. The percent is shown only for 1 to 100, so the -1 from startDownload and the 0
     * from onResult show the path alone.
     */
    boolean onDownloadProgress(int iRet, int iPercent) {
        boolean bRet = false;
        if (downloadHandle == 0) return false;

        int iTotalDownload = JNICompOsData.GetTotalDownload(downloadHandle);
        if (iRet == IntConstants.DEAL_FINISHED) {
            cancelDownload();
            aldadorMapActivity.downloading = false;

            String sMsg = LangUtil.translatePlural("下载完成，一共下载了 %1 个对象", iTotalDownload);
            sMsg = LangUtil.fillPlaceholders(sMsg, iTotalDownload);
            oFun.showMessage(this, sMsg);
        } else {
            String sMsg = JNICompOsData.GetCurDownPath(downloadHandle);
            if (iPercent > 0 && iPercent <= 100) {
                sMsg += LangUtil.format("\n%s[%d%%]", LangUtil.translate("进度"), iPercent);
            }

            if (progressDialog != null)
                progressDialog.setMessage(sMsg);
            bRet = true;
        }
        return bRet;
    }

    /**
     * While a download session exists, commands 748, 750 and 758 all go to DealCmd and never reach
     * the branches below, so a list reply during a download does not refresh the list. For 758, a
     * DealCmd value of 1 to 100 that is not one of the named results is treated as a percent.
     */
    @Override
    public void onResult(NativeHandle param) {
        int cmd = param.group;
        int subCmd = param.kind;
        int state = param.subKind;
        int iDwd1 = param.slotCount;
        long data = param.nativePtr;
        LangUtil.discard(cmd, subCmd, state, data, iDwd1);
        if (downloadHandle != 0 && (cmd == 748 || cmd == 750 || cmd == 758)) {
            int iRet = JNICompOsData.DealCmd(downloadHandle, isCompany, state, cmd, subCmd,
                    iDwd1, data);
            if (iRet == IntConstants.DEAL_PROGRESS || iRet == IntConstants.DEAL_FINISHED) {
                onDownloadProgress(iRet, 0);
                return;
            } else if (iRet != IntConstants.DEAL_IGNORED) {
                if (cmd == 758) {
                    if (iRet > 0 && iRet <= 100) {
                        onDownloadProgress(IntConstants.DEAL_PROGRESS, iRet);
                        return;
                    }
                }
            }
        } else if (cmd == 748) {
            // The old buffer is freed before the reply is copied. A positive subCmd is the header
            // count; any other value leaves the count at zero, so rebuildItems shows an empty
            // list.
            JNIOmShare.OmFree(cloudObjHandle);
            cloudObjHandle = 0;
            cloudObjCount = 0;
            if (subCmd > 0) {
                cloudObjHandle = JNIOmShare.MallocCpy(iDwd1, data, 1024);
                cloudObjCount = subCmd;
            } else if (subCmd == IntConstants.RET_PASSWORD_ERROR) {
                // On a password error the last crumb is removed when more than the root remains,
                // and its parent is requested again.
                int index = breadcrumb.size();
                if (index >= 1 + 1) {
                    breadcrumb.removeAfter(index - 1 - 1);
                    reloadList();
                }
                oFun.showMessage(this, LangUtil.translate("密码错误"));
            }

            rebuildItems();
            return;
        } else if (cmd == 752) {
            if (subCmd == IntConstants.RET_NO_RIGHT) {
                oFun.showAlert(this, null, LangUtil.translate("操作失败，没有相应的权限"));
            } else if (subCmd > 0) {
                String sMsg = LangUtil.translatePlural("您所选定的条目中有%1个因权限不足而没有被完全删除", subCmd);
                sMsg = LangUtil.fillPlaceholders(sMsg, subCmd);
                oFun.showMessage(this, sMsg);
            }

            reloadList();
        }
    }
}
