/*
 * Lets the user browse and manage the objects of one group (qun) as a folder tree: listing,
 * creating folders, uploading, downloading, renaming, cutting, pasting and deleting. The
 * breadcrumb bar holds the folder path, and each entry's tag is a TreeNode whose lastTime is that
 * folder's id, so the current folder is always the last breadcrumb. Each action sends a request
 * through JNIOmClient and disables the buttons; results arrive later in onResult through command
 * callbacks registered in onCreate. A list result (group 564) rebuilds the rows and re-enables the
 * buttons, while the other results trigger a fresh list request. A download runs as a native
 * session identified by downloadHandle and takes over the matching callbacks while it lasts.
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
import com.aldador.aldadorLib.MenuList;

import java.util.ArrayList;

public class QunObjMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultCallback, ItemActionListener
{
    ListView dvList;
    TopBarViews vewTitle;
    TrackSetViews vewSetings;
    BreadcrumbBar vewWndNav;

    /**
     * Request code used when starting the upload activity; onActivityResult reloads the list only
     * for this code.
     */
    final int requestCode = 1002;

    long qunId;
    long ownerId;
    /**
     * Native download session, or 0 when none is running; onResult and handleDownloadProgress use
     * the non-zero value to decide whether callbacks belong to a download.
     */
    long downloadHandle;

    /**
     * Rows of the current folder, shared with the adapter; every change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<TreeNode> nodes = new ArrayList<>();
    ItemListAdapter adp = null;

    boolean isCompany = false;
    /**
     * Icon cache passed to oFun.getIcon for each row built in onResult.
     */
    LongSparseArray iconCache = new LongSparseArray<>();

    /**
     * Breadcrumb click: trims the path back to the clicked level and reloads that folder.
     */
    private final View.OnClickListener NavItemOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (!(v instanceof TextView)) return;
            TextView clicked = (TextView) v;

            int idx = vewWndNav.indexOfView(clicked);
            if (idx < 0) {
                oFun.showMessage(QunObjMgrActivity.this, LangUtil.translate("未知错误"));
                return;
            }

            // Everything after idx is dropped, so the clicked entry becomes the last one and
            // therefore the current folder.
            vewWndNav.removeAfter(idx);

            refreshList(true);
            setButtonsEnabled(false);
        }
    };
    DialogHelper progressDialog = null;

    /**
     * Object ids remembered by the cut menu item and the folder they were cut from, consumed by
     * paste.
     */
    long[] cutIds = null;
    long cutParentId = 0;

    /**
     * Returns the id of the current folder, or -1 when the action must not go ahead. A negative
     * bEdit skips all checks (plain listing); 0 or more also requires the right button to be
     * enabled, the user to be VIP, and an empty text from the group-limit check, whose last
     * argument is true when bEdit is above 0.
     */
    long getCurrentFolderId(int bEdit)
    {
        if (bEdit >= 0) {
            // The right button is enabled only after a list result arrives, so its state serves as
            // a "not waiting for the server" flag for every edit action.
            if (!vewTitle.rightButton.isEnabled()) return -1;
            if (!oFun.checkVip(this, LangUtil.translate("只有VIP用户才支持该操作")))
                return -1;
            String strTxt = JNIOmClient.CheckQunLimitTxt(isCompany, true, qunId, bEdit > 0);
            if (strTxt != null && !strTxt.isEmpty()) {
                oFun.showMessage(this, strTxt);
                return -1;
            }
        }

        TreeNode node = DataUtils.castObject(vewWndNav.lastData(), TreeNode.class);
        if (node == null) return -1;
        return node.lastTime;
    }
    /**
     * Collects the ids (lastTime) of checked rows. bEdit 0 is rename and needs exactly one row; 1
     * (delete) and 2 (cut) require that the logged-in user is the group owner or the row's
     * uploader (key), and stop at the first row that fails, naming it. Returns null after showing
     * a message on any failure.
     */
    long[] getSelectedIds(int bEdit)
    {
        // ownerId comes from the group detail in onCreate; 0 means it was never filled in, so
        // ownership cannot be judged.
        if (ownerId == 0) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return null;
        }
        long idLogin = JNIOmClient.GetLoginUserIdExt(isCompany);

        ArrayList<Long> idList = new ArrayList<>();
        for (TreeNode node : nodes) {
            if (!node.checked) continue;
            // Example: owner 10, login 20, a checked row uploaded by 30 with bEdit 1 gives the
            // delete-refused message for that row's name; the same row uploaded by 20 is accepted.
            if (bEdit > 0 && idLogin != ownerId && idLogin != node.key) {
                String strTxt = "";
                if (bEdit == 1)
                    strTxt = LangUtil.translate("不能删除别人的对象");

                oFun.showMessage(this, LangUtil.format("%s[%s: %s]",
                    (bEdit == 2) ? LangUtil.translate("不能剪切别人的对象") : strTxt,
                    LangUtil.translate("名称"), node.description));
                return null;
            }
            idList.add(node.lastTime);
        }
        // Rename checks the count before the empty check, so zero checked rows with bEdit 0 gets
        // the single-item message.
        if (bEdit == 0 && idList.size() != 1) {
            oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
            return null;
        }
        if (idList.isEmpty()) {
            oFun.showMessage(this, LangUtil.translate("请选择可用条目"));
            return null;
        }

        return DataUtils.toLongArray(idList);
    }

    /**
     * Asks the server for the current folder's list; the rows are filled in when the 564 callback
     * arrives. bClean empties the visible list first so old rows don't linger while waiting.
     */
    public void refreshList(boolean bClean)
    {
        if (bClean) {
            nodes.clear();
            adp.notifyDataSetChanged();
        }

        long idFolder = getCurrentFolderId(-1);
        // No breadcrumb entry holding a TreeNode means no folder to ask for.
        if (idFolder < 0) return;

        JNIOmClient.SendGetQunObjList(qunId, idFolder, 0, 100, isCompany);
    }
    /**
     * Builds the "more" menu. Each edit item calls getCurrentFolderId(0) first, so items do
     * nothing while a request is pending or the VIP or limit checks fail.
     */
    void showMoreMenu()
    {
        MenuList menu = new MenuList();
        Bundle downloads = new Bundle();
        downloads.putLong("lValud_idQun", qunId);
        menu.add(LangUtil.translate("查看已下载的群对象"),
                () -> UiHelper.startActivityWithExtras(this, QunShowDownloadActivity.class, downloads));
        menu.add(LangUtil.translate("修改名称"), () -> {
            // getSelectedIds checks ownership for bEdit 1 and 2 only, so renaming needs just a
            // single selection, not ownership.
            if (getCurrentFolderId(0) < 0) return;
            long[] idList = getSelectedIds(0);
            if (idList == null || idList.length != 1) return;
            TreeNode node = TreeNode.getSingleChecked(nodes);
            if (node == null) return;
            String oldName = node.description;
            long idObj = node.lastTime;
            // The old name is prefilled; the rename request goes out only when the dialog returns
            // input, and the buttons stay disabled until the reload after the server's reply.
            DialogUtils.showSimpleInputDialog(this, input -> {
                        JNIOmClient.ChangeQunObjName(isCompany, qunId, idObj, input);
                        setButtonsEnabled(false);
                    },
                    LangUtil.translate("名称"),
                    LangUtil.format("%s:", LangUtil.translate("请输入名称")),
                    oldName, null, null, 0);
        });
        menu.add(LangUtil.translate("剪切"), () -> {
            long idFolder = getCurrentFolderId(0);
            // cutIds is assigned inside the condition, so a failed selection also clears any
            // earlier cut.
            if (idFolder < 0 || (cutIds = getSelectedIds(2)) == null) return;
            cutParentId = idFolder;
        });
        menu.add(LangUtil.translate("粘贴"), () -> {
            long idParentDst = getCurrentFolderId(0);
            if (idParentDst < 0) return;
            // Paste needs a prior cut; after a successful move cutIds is cleared, so each cut can
            // be pasted once.
            if (cutIds == null || cutIds.length == 0) return;
            if (cutParentId == idParentDst) {
                oFun.showMessage(this, LangUtil.translate("目录没有变化"));
                return;
            }
            // a cut object must not be an ancestor of the destination folder
            int wndCnt = vewWndNav.size();
            for (int i = 0; i < wndCnt; i++) {
                TreeNode node = DataUtils.castObject(vewWndNav.getItem(i).tag, TreeNode.class);
                if (node == null) return;
                if (oFun.indexOf(node.lastTime, cutIds) >= 0) {
                    oFun.showMessage(this, LangUtil.translate("不能粘贴到子目录"));
                    return;
                }
            }
            JNIOmClient.MoveQunObj(qunId, idParentDst, cutIds, isCompany);
            setButtonsEnabled(false);
            cutIds = null;
        });
        DialogUtils.showSingleChoiceDialog(this, LangUtil.translate("菜单"), menu);
    }

    /**
     * Updates the download state after a native step. Returns false when no download is running or
     * it has just finished, in which case the session is torn down and a summary is shown; returns
     * true while the download continues. command 1..100 is appended as a percentage; other values,
     * such as the -1 from startDownload, add none.
     */
    boolean handleDownloadProgress(int result, int command)
    {
        if (downloadHandle == 0) return false;

        // The total is read before cancelDownload releases the handle, as the handle is 0
        // afterwards.
        int iTotalDown = JNICompOsData.GetTotalDownload(downloadHandle);

        if (result == IntConstants.DOWN_FINISH)
        {
            cancelDownload();

            oFun.showAlert(QunObjMgrActivity.this, null, LangUtil.fillPlaceholders(
                LangUtil.translateWithLong("下载完成，一共下载了 %1 个对象", iTotalDown), iTotalDown)
                    + LangUtil.format("\n%s", LangUtil.translate("已经下载过的对象会被忽略")));
            return false;
        }
        String strDownInfo = JNICompOsData.GetCurDownPath(downloadHandle);
        if (command > 0 && command <= 100)
            strDownInfo += LangUtil.format("\n%s[%d%%]", LangUtil.translate("进度"), command);

        // On the first call from startDownload the dialog does not exist yet, so only later
        // progress updates its text.
        if (progressDialog != null)
            progressDialog.setMessage(strDownInfo);

        return true;
    }

    /**
     * Adapter-side action on a row: flips its checked state.
     */
    @Override
    public void onItemAction(ArrayAdapter arrayAdapter, int i, View view, TreeNode node, Object o)
    {
        node.checked = !node.checked;
        adp.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when UiHelper.handleActivityResult returns a negative value, the result is
        // OK, and it came from the upload activity.
        if (0 > UiHelper.handleActivityResult(this, requestCode, resultCode, data) && resultCode == RESULT_OK)
        {
            if (requestCode == this.requestCode) {
                // false keeps the current rows visible while the new list is requested.
                refreshList(false);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == vewTitle.leftButton) {
            finish();
            return;
        }
        if (v == vewTitle.rightButton) {
            showMoreMenu();
            return;
        }
        // The download button passes 1, so the group-limit check runs with its edit flag set; the
        // other buttons pass 0. Delete still checks ownership later through getSelectedIds(1).
        long bEdit = (v == vewSetings.buttonShareA) ? 1 : 0;
        long idFolder = getCurrentFolderId((int)bEdit);
        if (idFolder < 0) return;

        // buttonBack is labelled as "new folder" in bindTxt; the folder is created under the
        // current folder once a name is entered.
        if (v == vewSetings.buttonBack) {
            DialogUtils.showSimpleInputDialog(this, input -> {
                        JNIOmClient.SendCreateQunObjFolder(isCompany, true, qunId, idFolder, input);
                        setButtonsEnabled(false);
                    },
                    LangUtil.translate("名称"),
                    LangUtil.format("%s:", LangUtil.translate("请输入文件夹名称")),
                    null, null, null, 0);
        } else if (v == vewSetings.buttonOk) {
            // The upload activity gets the group, the current folder as parent and the company
            // flag; its result comes back through onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putLong("lValud_idQun", qunId);
            bundle.putLong("idParent", idFolder);
            bundle.putBoolean("bCompany", isCompany);

            UiHelper.startActivityForResultWithExtras(this, CompOsGroupSetActivity.class, requestCode, bundle);
        } else if (v == vewSetings.buttonShareA) {
            // Download takes every checked row without ownership checks, folders included.
            ArrayList<TreeNode> items = TreeNode.getCheckedNodes(nodes);
            if (items.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("请选择可用条目"));
                return;
            }
            startDownload(items);
        } else if (v == vewSetings.buttonShareB) {
            long[] idList = getSelectedIds(1);
            if (idList == null || idList.length == 0) return;
            // The delete request is sent only after confirmation; the 562, 568 or 576 reply
            // triggers the reload.
            oFun.showConfirm(this, null, LangUtil.translate("确定要删除选中的对象吗？"),
                (dialog, which) -> {
                    JNIOmClient.SendDelQunObj(qunId, idFolder, idList, isCompany);
                    setButtonsEnabled(false);
                });
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a valid group id nothing else can work, so the activity closes before any view
        // is built.
        if (!InitBundleData()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.list_title_bottom);

        dvList = findViewById(ViewIds.listView);
        vewTitle = new TopBarViews(this);
        vewSetings = new TrackSetViews(this);
        vewWndNav = new BreadcrumbBar(this);

        bindTxt();

        dvList.setOnItemClickListener(this);

        vewTitle.setClickListeners(this, true);
        vewSetings.setClickListener(this);

        UiHelper.setVisibilityIfChanged(vewSetings.layoutExtra, View.GONE);
        vewWndNav.setItemClickListener(NavItemOkListener);

        adp = new ItemListAdapter(this, nodes);

        dvList.setAdapter(adp);

        // The owner id read here is what getSelectedIds compares against; if the detail or its uqi
        // is missing, ownerId stays 0 and edits by selection are refused.
        VcUserQunDetail qunInfo = JNIOmClient.GetQunDetail(isCompany, true, qunId);

        if (qunInfo != null) {
            if (qunInfo.uqi != null) {
                ownerId = qunInfo.uqi.idOwner;
                UiHelper.setTextIfChanged(vewTitle.titleText, DataUtils.bytesToString(qunInfo.uqi.strName));
            }
        }

        // Callbacks are registered before enterFolder sends the first list request, so its reply
        // is not missed; onDestroy unregisters the same six groups.
        OmCmdCallback.SetCmdCallbackExt(564, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(562, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(568, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(576, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(566, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(574, true, 0, this, isCompany);

        // The root node's lastTime is never set, so the root folder id is whatever TreeNode starts
        // with.
        TreeNode node = new TreeNode();
        node.title = LangUtil.translate("根");

        enterFolder(node);

        // Back steps up one folder while the path has at least two entries, and closes the
        // activity only at the root. Example: root, A, B gives removeAfter(1), leaving root and A,
        // which is then reloaded.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int wndCnt = vewWndNav.size();

                if (wndCnt >= 2) {
                    vewWndNav.removeAfter(wndCnt - 2);
                    refreshList(true);
                    setButtonsEnabled(false);
                    return;
                }

                finish();
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        OmCmdCallback.SetCmdCallbackExt(564, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(562, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(568, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(576, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(566, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(574, false, 0, this, isCompany);
        cancelDownload();
        super.onDestroy();
    }
    /**
     * Tapping a row with sortOrder above 0 toggles its check; a row with sortOrder 0 is opened as
     * a folder.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent == dvList) {
            TreeNode node = nodes.get(position);
            if (node == null) return;

            LangUtil.discard(node.code);

            // Returns early when AppUtils.checkAppReady fails, before the row's check is toggled
            // or the folder is opened.
            if (!AppUtils.checkAppReady(this)) return;

            if (node.sortOrder > 0) {
                node.checked = !node.checked;
                adp.notifyDataSetChanged();

            } else {
                // A fresh node is pushed as the breadcrumb so the breadcrumb text is the plain
                // name and its lastTime is the folder's object id.
                TreeNode folder = new TreeNode();
                folder.lastTime = node.lastTime;
                folder.title = node.description;

                enterFolder(folder);
            }
        }
    }

    @Override
    public void onResult(NativeHandle r)
    {
        int cb = r.group;
        int iFaceID = r.kind;
        int iParam = r.subKind;
        int dwID = r.slotCount;
        long ptr = r.nativePtr;

        LangUtil.discard(cb, iFaceID, iParam, ptr, dwID);

        // While a download is running, groups 564, 566 and 574 all go to the native session and
        // then return, so a 564 list reply is not shown during a download.
        if (downloadHandle != 0 && (cb == 564 || cb == 566 || cb == 574))
        {
            int result = JNICompOsData.DealCmd(downloadHandle, isCompany, iParam, cb,
                    iFaceID, dwID, ptr);
            if (result == IntConstants.DOWN_PROGRESS || result == IntConstants.DOWN_FINISH) {
                handleDownloadProgress(result, 0);
            } else if (result != IntConstants.DOWN_NONE && cb == 574) {
                if (result > 0 && result <= 100)
                    handleDownloadProgress(IntConstants.DOWN_PROGRESS, result);
            }
            return;
        }

        if (cb == 564) {
            long idFolder = getCurrentFolderId(-1);
            if (idFolder < 0) return;

            VcGetQunObjList async = JNIODeco.decodeGetQunObjList(ptr, dwID);
            // Replies for another group or another folder are dropped, so a reply that arrives
            // after the user has navigated elsewhere does not overwrite the rows.
            if (async == null || async.idQun != qunId
                    || async.idParent != idFolder) return;

            long ptrBeg = async.lpEnd;

            // When tmEnd is 0 the rows are replaced; otherwise the new rows are added after the
            // existing ones.
            if (async.tmEnd == 0)
                nodes.clear();

            // iFaceID carries the row count for this reply; rows whose header cannot be read are
            // skipped.
            for (int iRow = 0; iRow < iFaceID; iRow++) {
                VcQunObjHdr hdr = JNIOConvObj.MyGetQunObjHdr(ptrBeg, iRow);
                if (hdr == null) continue;

                String strSize = "";
                // Only rows with iType above 0 get a size; for the others the size text stays
                // empty.
                if (hdr.iType > 0)
                    strSize = JNIOCommon.hfmtnum(hdr.nDataLen);

                String title = LangUtil.translate("名称") + ": " + DataUtils.bytesToString(hdr.strName) + "\n"
                        + LangUtil.translate("大小") + ": " + strSize + "\n"
                        + LangUtil.translate("上传者") + ": "
                        + JNIOmClient.GetQunFndNameShort(isCompany, true, qunId, hdr.idUser) + "\n"
                        + LangUtil.translate("修改时间") + ": " + DateUtil.formatDateTime(hdr.tmModify, "yyyy/mm/dd hh:mi:ss");
                // folders use style 30, files their own type
                int iStyle = 30;
                // Example: iType 5 gives style 5; iType 0x10000 has low bits 0 and gives style 32;
                // low bits 30 also become 32, so a file never shares the folder style.
                if (hdr.iType > 0) {
                    iStyle = hdr.iType & 0xFFFF;
                    if (iStyle == 30 || iStyle == 0)
                        iStyle = 32;
                }

                TreeNode root = new TreeNode();
                root.title = title;
                // sortOrder decides tap behaviour in onItemClick: iType 0 gives 0 (opened as a
                // folder), iType 0x10000 gives 32, iType 5 gives 5.
                root.sortOrder = (hdr.iType > 0 && (hdr.iType & 0xFFFF) == 0) ? iStyle : hdr.iType & 0xFFFF;
                root.style = iStyle;
                // lastTime holds the object id and key the uploader's user id; getSelectedIds and
                // the paste check rely on these fields.
                root.lastTime = hdr.idObj;
                root.key = hdr.idUser;
                root.description = DataUtils.bytesToString(hdr.strName);
                // The raw header is kept so startDownload can pass it to the native download.
                root.userData = hdr;
                root.icon = oFun.getIcon(iconCache,
                        iStyle, 0, -1, -1);
                root.holder = this;
                nodes.add(root);
            }

            adp.notifyDataSetChanged();

            // Re-enabling here ends the wait begun by the last request, which lets
            // getCurrentFolderId accept edit actions again.
            setButtonsEnabled(true);

            return;
        }
        // Any of these groups leads to a full reload of the current folder rather than a local
        // update of the rows.
        if (cb == 562 || cb == 568 || cb == 576) {
            refreshList(true);
            setButtonsEnabled(false);
            return;
        }
    }

    /**
     * Reads the group id and company flag from the intent; a missing bundle or a group id of 0
     * fails.
     */
    boolean InitBundleData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        qunId = bundle.getLong("lValud_idQun");
        isCompany = bundle.getBoolean("bCompany", false);

        if (qunId == 0) {
            AppLog.logDetail(this, "InitBundleData data error");
            return false;
        }
        return true;
    }
    void bindTxt() {
        UiHelper.setTextIfChanged(vewTitle.titleText, LangUtil.translate("群对象管理"));
        UiHelper.setTextIfChanged(vewTitle.rightButton, LangUtil.translate("更多"));

        UiHelper.setTextIfChanged(vewSetings.buttonBack, LangUtil.translate("新建分组"));
        UiHelper.setTextIfChanged(vewSetings.buttonOk, LangUtil.translate("上传"));
        UiHelper.setTextIfChanged(vewSetings.buttonShareA, LangUtil.translate("下载"));
        UiHelper.setTextIfChanged(vewSetings.buttonShareB, LangUtil.translate("删除"));
    }

    /**
     * Ends any download: clears the global flag, frees the native session, and closes the progress
     * dialog. Each step checks its own state first, so calling it with nothing running does no
     * harm.
     */
    void cancelDownload()
    {
        oFun.setFlag(AppSettings.QUN_DOWNLOAD, false);

        if (downloadHandle != 0) {
            JNICompOsData.DelCompOsDownload(downloadHandle);
            // Zeroing the handle is what makes onResult stop routing callbacks to the download.
            downloadHandle = 0;
        }

        if (progressDialog == null) return;
        progressDialog.dismissDialog(null);
        progressDialog = null;
    }

    /**
     * Starts a native download of the given rows into a local path that mirrors the breadcrumb
     * path. An empty list or a running download is refused.
     */
    void startDownload(ArrayList<TreeNode> items)
    {
        int iCount = items.size();
        if (iCount == 0 || downloadHandle != 0) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }
        VcQunObjHdr[] pObjHdr = new VcQunObjHdr[iCount];

        for (int i = 0; i < iCount; i++) {
            pObjHdr[i] = DataUtils.castObject(items.get(i).userData,
                    VcQunObjHdr.class);
        }
        StringBuilder strLocPath = new StringBuilder();
        {
            int size = vewWndNav.size();
            // Index 0 is the root and is skipped. Example: root, A, B gives "/A/B/"; at the root
            // the path is "/".
            for (int i = 1; i < size; i++) {
                ListItemHolder entry = vewWndNav.getItem(i);
                strLocPath.append(LangUtil.format("/%s", entry.text));
            }
            strLocPath.append("/");
        }

        downloadHandle = JNICompOsData.NewCompOsDownload();
        JNICompOsData.InitQunDown(downloadHandle, strLocPath.toString(), pObjHdr);
        int result = JNICompOsData.GetNextItem(downloadHandle, isCompany);

        // The progress dialog and flag are set only if the first step neither finished the
        // download nor found no download running; its cancel button ends the session through
        // cancelDownload.
        if (handleDownloadProgress(result, -1))
        {
            View.OnClickListener cancel = view -> cancelDownload();

            oFun.setFlag(AppSettings.QUN_DOWNLOAD, true);
            String message = LangUtil.format(" \n%s\n ", LangUtil.translate("正在下载"));
            progressDialog = DialogUtils.showCustomDialog(this, cancel, LangUtil.translate("正在下载"), message);
        }
    }
    /**
     * Enables or disables the "more" button and the four action buttons together; it is disabled
     * after each request and enabled again when a list reply arrives.
     */
    void setButtonsEnabled(boolean enabled)
    {
        UiHelper.setEnabledIfChanged(vewTitle.rightButton, enabled);
        UiHelper.setEnabledIfChanged(vewSetings.buttonBack, enabled);
        UiHelper.setEnabledIfChanged(vewSetings.buttonOk, enabled);
        UiHelper.setEnabledIfChanged(vewSetings.buttonShareA, enabled);
        UiHelper.setEnabledIfChanged(vewSetings.buttonShareB, enabled);
    }

    /**
     * Pushes a folder onto the breadcrumb path and loads it; the new entry becomes the folder that
     * getCurrentFolderId reports.
     */
    public void enterFolder(TreeNode node)
    {
        if (node == null) return;

        ListItemHolder entry = new ListItemHolder();
        entry.text = node.title;
        entry.tag = node;
        vewWndNav.addItem(entry);

        refreshList(true);
        setButtonsEnabled(false);
    }
}
