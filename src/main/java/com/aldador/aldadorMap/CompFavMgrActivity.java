/*
 * Displays the enterprise cloud favorites as a checkable tree and runs commands on the checked
 * items: create folder, delete, cut and paste, copy to or from local favorites, load, unload,
 * sync, locate, show properties and download attachments. onCreate builds a hidden holder node
 * whose child 0 is the displayed root. A one-second timer's onTick calls refreshTree when the
 * native layer reports a change; refreshTree syncs child 0 and flattens the tree into the items
 * list that the adapter shows. Selection is kept in each TreeNode's checked flag. cutIds carries a
 * cut selection until pasteItems runs. While an attachment download runs, attaHandle is nonzero
 * and native callbacks 360 and 798 arrive through onResult.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class CompFavMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback,
        ItemActionListener, Timer2.TimerListener  {

    /**
     * Top bar: the left button closes the activity and the right button opens the edit menu.
     */
    TopBarViews topBar;
    ListView listView;
    /**
     * Bottom bar: its five buttons are wired in onClick and labelled in setLabels.
     */
    TrackSetViews bottomBar;
    /**
     * Hidden holder at level -1; child 0 is the node that refreshTree syncs and that the tree
     * visits start from.
     */
    TreeNode rootNode;
    /**
     * Native attachment-download handle; zero means no download is running, and every download
     * path checks it before acting.
     */
    long attaHandle;

    /**
     * Request codes that onActivityResult uses to route replies from pickPasteTarget and
     * pickCopyGroup.
     */
    final int REQ_OBJ_SELECT = 1002;
    final int REQ_GROUP_SELECT = 1003;

    /**
     * Flattened rows backing the adapter; TreeNode.flattenChildren refills it after each change to
     * the tree's shape.
     */
    ArrayList items = new ArrayList();
    ObjSelAdapter adapter = null;
    /**
     * Expand state passed to ObjSelAdapter.syncNode on each refresh.
     */
    LongSparseArray expandState = new LongSparseArray();
    /**
     * Ids saved by cutItems until pasteItems uses them; null means nothing is waiting to be
     * pasted.
     */
    int[] cutIds = null;

    boolean cmdExtFlag = true;
    Timer2 refreshTimer = new Timer2(this);
    DialogHelper progressDialog  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.resLo1);

        listView= (ListView) findViewById(ViewIds.compFavList);
        topBar = new TopBarViews(this);
        bottomBar = new TrackSetViews(this);


        setLabels();

        listView.setOnItemClickListener(this);
        topBar.setClickListeners(this,true);
        bottomBar.setClickListener(this);

        // The adapter holds the same items list, so refilling it and calling notifyDataSetChanged
        // is enough to update the rows.
        adapter = new ObjSelAdapter(this,items);
        listView.setAdapter(adapter);

        // build empty treeNode tree
        TreeNode rootNull = new TreeNode("",0);
        // Expanded so that the children of the root appear when the tree is flattened.
        rootNull.expanded = true;
        rootNode = new TreeNode();
        rootNode.level = -1;
        rootNode.addChild(rootNull);
        // 启动定时器以便实时刷新
        refreshTimer.start(1000L, 1000L);

        // check saved node
        TreeNode savedNode = AppUtils.mainActivity.mapTypeAdapter;
        // The node locateItem handed to setPendingTarget is cleared before use, so a saved state is
        // restored at most once.
        AppUtils.mainActivity.mapTypeAdapter = null;
        // Restores only a node carrying the tag that locateItem writes, and only when its userData
        // casts to a TreeNode; otherwise savedNode is nulled and the fresh empty tree is kept.
        if( savedNode != null && savedNode.description != null && savedNode.description.equals("CompFavMgrActivity") )
        {
            TreeNode root = DataUtils.castObject(savedNode.userData,TreeNode.class);
            if( root != null )
                rootNode = root;
            else
                savedNode = null;
        }
        else
            savedNode = null;
        // The refresh runs before the scroll position is restored, so getCount reflects the loaded
        // rows.
        refreshTree();
        // sortOrder holds the first visible row saved by locateItem; a position outside the
        // current row count is ignored rather than passed to setSelection.
        if( savedNode != null && savedNode.sortOrder >= 0 && savedNode.sortOrder < listView.getCount() )
            listView.setSelection(savedNode.sortOrder);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy() {
        // The timer stops first so onTick cannot call refreshTree while the activity is being torn
        // down.
        refreshTimer.stop();
        // 删除当前attaHandle
        if( attaHandle != 0 ) {
            // stopDownload(true) deletes the native handle, clears the download lock and dismisses
            // any progress dialog.
            stopDownload(true);
        }

        // 取消注册命令回调，防止向已销毁 Activity 回调
        OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, cmdExtFlag);
        OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, cmdExtFlag);

        // clear the static selection results
        if( MapObjSelActivity.selectedIds != null )
            MapObjSelActivity.selectedIds = null;
        if( MapObjSelActivity.resultIds != null )
            MapObjSelActivity.resultIds = null;

        // 调用父类实现，保证基类资源清理
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 先交由通用处理，未处理时才继续
        int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        // A non-negative ret means the shared handler consumed the result.
        if (ret >= 0) return;

        Bundle result = UiHelper.getResultExtras(resultCode, data);
        if (result == null) return;

        // Reply to pickPasteTarget: the static arrays hold the local objects picked in
        // MapObjSelActivity, and idObj is the cloud folder to copy into.
        if (requestCode == REQ_OBJ_SELECT) {
            int[] idObjSels = MapObjSelActivity.selectedIds;
            int[] idListSource = MapObjSelActivity.resultIds;
            int idObjNew = result.getInt("idObj");
            // Nothing happens unless at least one object was picked and the target id is nonzero.
            if (idObjSels != null && idObjSels.length != 0 && idObjNew != 0) {
                // 复制到 GroupItem 中
                long lpoiLib = JNIOmShare.NewGroupItem(0);
                VcObjItem objLib = JNIOMapSrv.GetObjItemObjItem(lpoiLib, 0);
                // The native tree is locked while the selection is copied into the temporary group
                // item, and each path between here and UnLockObj reaches the unlock.
                JNIOMapSrv.LockObj(true);
                JNIOMapSrv.SelectObjItemInTree(idObjSels, false, 0);
                JNIOMapSrv.CopySelectedObjItemToGroup(lpoiLib, null, false, 0);
                // A group built from resultIds is added as well, but only when that list is
                // non-empty and objLib exists with iType 30; a zero handle from NewListGroupItem
                // skips the add.
                if (idListSource != null && idListSource.length != 0
                        && objLib != null && objLib.iType == 30) {
                    long lpoi_src = JNIOCommon.NewListGroupItem(idListSource, null, false);
                    if (lpoi_src != 0)
                        JNIOMapSrvFunc.AddObjItemToGroup(objLib.lpObjBuf, -1, lpoi_src, false);
                }
                JNIOMapSrv.UnLockObj(true);
                // 添加到收藏夹中
                byte[] bErr = new byte[1024];
                if (!JNICompFavo.CopyFromObjItem(idObjNew, lpoiLib, bErr))
                    oFun.showAlert(this, DataUtils.bytesToString(bErr));
                // The temporary group item is freed whether or not the copy into the favorites
                // succeeded.
                JNIOmShare.CkFreeGroupItemTree(lpoiLib, true);
            }
        } else if (requestCode == REQ_GROUP_SELECT) {
            // Reply to pickCopyGroup; the nested oBundleData/idList keys match what that method
            // sends, and a missing bundle, list or zero group id aborts.
            BaseBundle bd = result.getBundle("oBundleData");
            int idGroupSel = result.getInt("idGroupSel");
            if (bd == null || idGroupSel == 0) return;
            int[] idSelList = bd.getIntArray("idList");
            if (idSelList == null) return;
            int[] pnCanCount = new int[1];
            int[] pnShareOnly = new int[1];
            int[] pnNoPermit = new int[1];
            int[] pnFirstNoPermit = new int[1];
            // Single-element arrays act as out parameters that the native check fills with counts
            // and the id of the first object without permission.
            boolean bCanCopy = JNICompFavo.CheckCanCopy(idSelList, idSelList.length,
                    pnCanCount, pnShareOnly, pnNoPermit, pnFirstNoPermit);
            int[] pnCount = new int[1];
            // A dry run (false): nRet is how many objects can be copied, and pnCount[0] is how
            // many were checked.
            int nRet = JNICompFavo.CheckCopyToLocalFavorite(false, idSelList, pnCount, idGroupSel, null);
            // The real copy (true) runs from the confirm button or directly; a negative result
            // shows an alert.
            DialogInterface.OnClickListener onClickOk = (dialog, arg1) -> {
                int _nRet = JNICompFavo.CheckCopyToLocalFavorite(true, idSelList, null, idGroupSel, null);
                if (_nRet < 0)
                    oFun.showAlert(CompFavMgrActivity.this,
                            LangUtil.translateWithArg("奥维对象", "未加载的文件夹不允许被复制"));
            };
            // The copy is refused outright when no object is share-only and CheckCanCopy said no.
            if( pnShareOnly[0] == 0 && !bCanCopy)
            {
                oFun.showMessage(this, null, "您没有权限移动、复制或删除所选定的对象！");
            }
            else if(pnCount[0] == nRet )
            {
                // Every checked object can be copied, so the copy runs without asking; the
                // listener ignores its dialog argument, so null is passed.
                onClickOk.onClick(null, 0);
            }
            else
            {
                // Builds a three-part warning; for example, 5 checked and nRet 3 gives the "5
                // objects" lead, then "2 cannot be saved", then the confirm question.
                String inputStr = LangUtil.fillPlaceholders("%1,%2,%3",
                        LangUtil.fillPlaceholders(LangUtil.translateWithLong("您所选定的%1个对象中", pnCount[0]), pnCount[0]),
                        LangUtil.fillPlaceholders(LangUtil.translateWithLong("有%1个对象没有收藏权限不能保存", pnCount[0]-nRet), pnCount[0]-nRet),
                        LangUtil.translate("确定要继续吗？")
                );
                // When some objects lack permission but copying is still allowed, the path of the
                // first such object is appended; a null path leaves the message as it is.
                if(pnNoPermit[0] >0 && bCanCopy ) {
                    byte[] strPath = JNIOMapSrv.GetObjItemPathInTree(pnFirstNoPermit[0], null, false, 209L);
                    if( strPath != null )
                        inputStr = LangUtil.format("%s\n[%s: %s]", inputStr, LangUtil.translate("无权限目录"), DataUtils.bytesToString(strPath));
                }
                oFun.showConfirm(this, null, inputStr, onClickOk);
            }
        }

    }

    void createFolder() {
        ArrayList selected = getSelectedIds();
        // The single checked id is used as the parent of the new folder; zero or several checked
        // ids are rejected.
        if (selected.size() != 1) {
            oFun.showAlert(this, LangUtil.translateWithArg("奥维对象", "请选择文件夹创建的位置"));
            return;
        }
        int idObj = (Integer) selected.get(0);
        // Id 209 is the id refreshTree loads the tree from, and new folders are refused directly
        // under it.
        if (idObj == 209) {
            oFun.showAlert(this, LangUtil.translateWithArg("奥维对象", "根目录下的文件夹只能在控制台的企业云收藏夹目录管理中创建或修改"));
            return;
        }
        // No refreshTree call follows here; the list changes only when onTick sees the native
        // update flag.
        DialogUtils.showSimpleInputDialog(this,
                (name) -> {
                    byte[] bErr = new byte[1024];
                    if (!JNICompFavo.CreateNewGroup(idObj, name, bErr))
                        oFun.showAlert(this, DataUtils.bytesToString(bErr));
                },
                LangUtil.translate("名称"),
                LangUtil.format("%s:", LangUtil.translateWithArg("奥维对象", "请输入文件夹名称")),
                null, null, null, 0);
    }

    void cutItems() {
        // The old cut is dropped first, so an empty selection leaves nothing to paste.
        cutIds = null;
        ArrayList selected = getSelectedIds();
        if (selected.isEmpty()) {
            oFun.showAlert(this, LangUtil.translate("请选择可用条目"));
            return;
        }
        cutIds = DataUtils.toIntArray(selected);
        String msg = LangUtil.translateWithLong("您所选定的%1个对象已剪切，请继续选择粘贴位置，按‘粘贴’按钮进行粘贴操作", cutIds.length);
        msg = LangUtil.fillPlaceholders(msg, cutIds.length);
        oFun.showAlert(this, msg);
        // Every check is cleared (mode 0, children included) so that the next selection can mark
        // the paste target.
        setCheckedRecursive(rootNode.getChildAt(0), 0, true);
        TreeNode.flattenChildren(items, rootNode);
        adapter.notifyDataSetChanged();
    }

    void deleteItems() {
        ArrayList selected = getSelectedIds();
        if (selected.isEmpty()) {
            oFun.showAlert(this, LangUtil.translate("请选择可用条目"));
            return;
        }
        int[] ids = DataUtils.toIntArray(selected);
        int[] pnCount = new int[1];
        // A dry run: nRet counts the objects that can be deleted, and pnCount[0] counts the
        // objects checked; when they are equal, the plain confirm text is used.
        int nRet = JNICompFavo.CheckDelObjItemInOfl(false, ids, pnCount);

        String inputStr = "";
        if(pnCount[0] == nRet ){
            inputStr = LangUtil.translateWithLong("确定要删除选定的%1个对象(含子对象)吗？", nRet);
            inputStr = LangUtil.fillPlaceholders(inputStr, nRet);
        }
        else
        {
            inputStr = LangUtil.fillPlaceholders("%1,%2,%3",
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("您所选定的%1个对象中", pnCount[0]), pnCount[0]),
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("有%1个对象无法删除", pnCount[0]-nRet), pnCount[0]-nRet),
                    LangUtil.translate("确定要继续吗？")
            );
        }
        // The real delete (true) runs only on confirm, and its return value is ignored.
        oFun.showConfirm(this, null, inputStr,
                (dialog, which) -> JNICompFavo.CheckDelObjItemInOfl(true, ids, null));
    }

    void loadCompFav() {
        // Loading twice is reported instead of being retried.
        if (JNICompFavo.IsLoad()) {
            oFun.showAlert(this, LangUtil.translate("企业云收藏夹已经加载！"));
            return;
        }
        if (!JNICompFavo.Load()) {
            oFun.showMessage(this, null, "企业云收藏夹加载失败，您已退出企业账号，需要重新登录才能加载！");
        }
    }

    void locateItem() {
        ArrayList elements = new ArrayList();
        // Gathers every checked node in the displayed tree; the mapper returns 1 for each node
        // visited.
        ValueMapper mapper = (node, arg) -> {
            if (node.checked) elements.add(node);
            return 1;
        };
        TreeNode.visitTree(rootNode.getChildAt(0), mapper, null);
        // Exactly one checked node is required.
        if (elements.size() != 1) {
            oFun.showAlert(this, LangUtil.translate("请选择可用条目"));
            return;
        }
        TreeNode node2 = (TreeNode) elements.get(0);
        // The node's style field is used as the object id in the native calls below.
        int id = node2.style;
        // rootKind 30 nodes are the ones onItemClick expands rather than checks, and they cannot
        // be located.
        if (node2.rootKind == 30) {
            oFun.showAlert(this, LangUtil.translateWithArg("奥维对象", "不能定位一个文件夹"));
            return;
        }
        boolean bReal = JNIOMapSrv.IsMapTypeIsReal();
        VcLatLngLv poiLll = new VcLatLngLv();
        // A result of zero or below is shown as an unknown error carrying that code.
        int errCode = JNIOMapSrv.GetObjItemLlGo(id, poiLll, bReal);
        if (errCode <= 0) {
            oFun.showAlert(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), errCode));
            return;
        }
        JNIOMapSrv.SetCurrentObjItem(id, true);
        oFun.moveMapToLatLng(poiLll, bReal);
        // Packs the whole tree and the first visible row into a node tagged with this activity's
        // name; onCreate matches this tag when it restores the view.
        TreeNode root = new TreeNode();
        root.description = "CompFavMgrActivity";
        root.userData = rootNode;
        root.sortOrder = listView.getFirstVisiblePosition();
        Bundle saveExtra = getIntent().getExtras();
        // The pending target gets this activity's class and its launch extras, and onCreate later
        // reads the node back from mapTypeAdapter.
        AppUtils.mainActivity.setPendingTarget(getClass(), saveExtra, root);
        UiHelper.finishWithOkExtras(this, null);
    }
    void pasteItems() {
        ArrayList selected = getSelectedIds();
        // The paste target must be exactly one checked id, and id 209 is refused in the same way
        // as in createFolder.
        if (selected.size() != 1) {
            oFun.showAlert(this, LangUtil.translate("请先选择粘贴位置"));
            return;
        }
        int idTarget = (Integer) selected.get(0);
        if (idTarget == 209) {
            oFun.showMessage(this, null, LangUtil.translate("不能在根目录下移动对象或将对象移入根目录"));
            return;
        }
        // With nothing cut, the paste silently does nothing.
        if (cutIds == null || cutIds.length == 0) {
            return;
        }
        int[] pnCount = new int[1];
        // A dry run of the move; a negative code discards the cut and shows the native error text
        // for that code.
        int nRet = JNICompFavo.CheckMoveObjItemInOfl(false, cutIds, pnCount, idTarget, false);
        if( nRet < 0 ) {
            cutIds = null;
            oFun.showAlert(this, JNICompFavo.GetErrByErrCode(nRet));
            return;
        }
        String msg = "";
        if(pnCount[0] == nRet ){
            msg = LangUtil.translateWithLong("确定要将选定的%1个对象粘贴到指定位置吗？", nRet);
            msg = LangUtil.fillPlaceholders(msg, nRet);
        } else {
            msg = LangUtil.fillPlaceholders("%1,%2,%3",
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("您所选定的%1个对象中", pnCount[0]), pnCount[0]),
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("有%1个对象无法移动或复制", pnCount[0]-nRet), pnCount[0]-nRet),
                    LangUtil.translate("确定要继续吗？")
            );
        }


        // cutIds is cleared before the confirm dialog appears, so a cut can be pasted at most
        // once; cancelling the dialog also drops it.
        final int[] idFinalCut = cutIds;
        cutIds = null;
        oFun.showConfirm(this, null, msg, (dialog, which) -> {
            JNICompFavo.CheckMoveObjItemInOfl(true, idFinalCut, null, idTarget, false);
        });
    }

    void showItemProperties()
    {
        ArrayList elements = new ArrayList();
        ValueMapper mapper = (node, argObj) ->
        {
            if( node.checked )
                elements.add(node);
            return 1;
        };
        TreeNode.visitTree(rootNode.getChildAt(0), mapper, null);
        // As in locateItem, exactly one checked node is needed, and its style field supplies the
        // id.
        if( elements.size() != 1 )
        {
            oFun.showAlert(this,LangUtil.translate("请选择可用条目"));
            return;
        }
        TreeNode node = (TreeNode)elements.get(0);
        int id = node.style;
        // When no properties page opens for this rootKind and id, a "not implemented" alert is
        // shown.
        if (!oFun.tryOpenItemProperties(this, node.rootKind, id, true)) {
            oFun.showAlert(this, LangUtil.translate("未实现"));
        }
    }

    void syncNow(){
        // A sync flag of 0 means automatic sync is on, so a manual sync is refused; login and a
        // loaded favorites tree are then checked in turn.
        if( JNIOMapSrv.GetCompFavoriteSyncFlag() == 0 ) {
            oFun.showMessage(this, null, "您已设置成自动与企业云收藏夹同步数据，不需要手动同步");
            return;
        }
        if( !JNICompFavo.IsLogin() ) {
            oFun.showMessage(this, null,  "请先登录企业服务器后再执行此操作");
            return;
        }
        if( !JNICompFavo.IsLoad() ){
            oFun.showAlert(this, LangUtil.translate("企业云收藏夹没有加载！"));
            return;
        }
        // Sets the native sync flag to 2; the actual sync happens in native code.
        JNICompFavo.SetSyncFlag(2);
    }

    void unloadCompFav(){
        if( !JNICompFavo.IsLoad() ) {
            oFun.showMessage(this, null, "企业云收藏夹没有加载！");
            return;
        }
        JNICompFavo.UnLoad();
        // Refreshed at once so the rows from the unloaded tree disappear.
        refreshTree();
    }

    ArrayList getSelectedIds() {
        ArrayList selectedIds = new ArrayList();
        // Collects the ids of checked nodes starting from the holder's children, as boxed Integers
        // that callers cast back.
        ObjSelAdapter.collectSelectedIds(selectedIds, rootNode.children, -1);
        return selectedIds;
    }

    // refresh tree items
    public void refreshTree() {

        //root
        TreeNode root0 = rootNode.getChildAt(0);
        // Brings child 0 up to date with the native tree for id 209, keeping each folder's open or
        // closed state through expandState.
        ObjSelAdapter.syncNode(root0,JNIOMapSrv.GetObjItemFromTree(209, true),this,expandState,0,false);
        JNIOMapSrv.UnLockObj(true);

        // The rows are rebuilt after the sync, because nodes may have been added or removed.
        TreeNode.flattenChildren(items, rootNode);
        adapter.notifyDataSetChanged();
    }
    /**
     * Mode 0 clears, 1 sets and 2 toggles; any other value keeps the flag. For example, mode 2
     * with children on a checked parent that has an unchecked child leaves the parent unchecked
     * and the child checked.
     */
    void setCheckedRecursive(TreeNode node, int mode, boolean bChildren) {
        boolean newChecked = node.checked;
        switch (mode) {
            case 0:
                newChecked = false;
                break;
            case 1:
                newChecked = true;
                break;
            case 2:
                newChecked = !newChecked;
        }
        node.checked = newChecked;
        if (bChildren) {
            for (Object item : node.children) {
                setCheckedRecursive((TreeNode) item, mode, true);
            }
        }
    }

    void downloadAttachments(long[] attaIds) {
        // if handle exists, we think download is already running
        if( attaHandle != 0 ) return;
        JNIOMapSrv.StopAttachmentRefresh();//现在还不能启动自动刷新，要等CompFavAtta释放时启动

        // The callbacks are registered before the handle exists; onResult drops events while
        // attaHandle is still zero.
        OmCmdCallback.SetCmdCallbackExt(360, true, 0, this, cmdExtFlag);
        OmCmdCallback.SetCmdCallbackExt(798, true, 0, this, cmdExtFlag);

        // The nonzero handle marks the download as running until it is deleted.
        attaHandle = JNICompOsData.NewCompFavAtta();
        JNICompOsData.InitCfaAttaInfo(attaHandle, attaIds);
        // The first step's status decides the outcome: true shows the progress dialog, and false
        // unregisters the callbacks because the download ended or could not start.
        int status = JNICompOsData.GetCfaNextItem(attaHandle);
        if( handleDownloadEvent(status, -1) ) {
            // show progress bar
            View.OnClickListener cancel = (v) -> stopDownload(true);
            // The download lock stays set until stopDownload clears it.
            oFun.setBoolSetting(AppSettings.downloadLock, true);
            String msg = LangUtil.format(" \n%s\n ", LangUtil.translate("正在下载"));
            progressDialog = DialogUtils.showCustomDialog(this, cancel, LangUtil.translate("正在下载"), msg);
        } else {
            OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, cmdExtFlag);
            OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, cmdExtFlag);
        }
    }

    /**
     * Returns false when no download is running or when this event ended it, and true while it
     * keeps going; the handle argument is not read.
     */
    boolean handleDownloadEvent(int nType, int handle) {
        long theHandle = attaHandle;
        if( theHandle == 0 ) return false;
        // 失败或完成时结束下载，否则更新进度文本
        if( nType == JNIDefine.Mobile_CMD_Action_FAILED || nType == JNIDefine.Mobile_CMD_Action_SELF ) {
            OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, cmdExtFlag);
            OmCmdCallback.SetCmdCallbackExt(798, false, 0, this, cmdExtFlag);
            // stopDownload(false) keeps the handle alive so the error text can still be read from
            // it; the handle is deleted right after.
            stopDownload(false);
            if (nType == JNIDefine.Mobile_CMD_Action_FAILED) {
                String strError = JNICompOsData.GetCfaShowText(attaHandle, nType);
                oFun.showMessage(this, null, strError);
            }
            theHandle = attaHandle;
            if( theHandle != 0 ) {
                JNICompOsData.DelCompFavAtta(theHandle);
                attaHandle = 0;
            }
            return false;
        } else {
            String strText = null;
            // Only info-text events produce text; for any other event strText stays null, and that
            // null is passed to setMessage.
            if( nType == JNIDefine.Mobile_CMD_GetActionInfoText )
                strText = JNICompOsData.GetCfaShowText(attaHandle, nType);
            if (progressDialog != null)
                progressDialog.setMessage(strText);
        }
        return true;
    }

    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View v, TreeNode node, Object tag) {
        // Any row action toggles the node's check; only a redraw is needed, because the rows do
        // not change.
        node.checked = !node.checked;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onTick(Timer2 timer) {
        // refresh tree
        int rc = JNICompFavo.SetCompFavoriteTreeUpdate(0);
        if( rc != 0 ) refreshTree();
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == topBar.leftButton) {
            finish();
        } else if (arg0 == topBar.rightButton) {
            String[] items = {
                LangUtil.translateWithArg("奥维对象", "新建文件夹"),
                LangUtil.translate("删除"),
                LangUtil.translate("剪切"),
                LangUtil.translate("粘贴")
            };
            // Menu positions 0 to 3 map to create folder, delete, cut and paste, in the order of
            // the labels.
            DialogUtils.showItemsDialog(this, LangUtil.translate("编辑"), items, (di, which) -> {
                if (which == 0) {
                    createFolder();
                } else if (which == 1) {
                    deleteItems();
                } else if (which == 2) {
                    cutItems();
                } else if (which == 3) {
                    pasteItems();
                }
            });
        } else if( arg0 == bottomBar.buttonBack )
        {
            locateItem();
        }else if( arg0 == bottomBar.buttonOk )
        {
            showItemProperties();
        }else if( arg0 == bottomBar.buttonShareA )
        {
            loadCompFav();
        }else if( arg0 == bottomBar.buttonShareB )
        {
            unloadCompFav();
        }else if( arg0 == bottomBar.buttonShareC )
        {
            String[] items = {
                LangUtil.translate("设置"),
                LangUtil.translate("同步"),
                LangUtil.translate("从本地收藏夹复制"),
                LangUtil.translate("复制到本地收藏夹"),
                LangUtil.translate("附件同步")
            };
            // Menu positions 0 to 4 map to settings, sync, copy from local favorites, copy to
            // local favorites and attachment download.
            DialogUtils.showItemsDialog(this, LangUtil.translate("更多"), items, (di, iAction) -> {
                if (iAction == 0) {
                    openSettings();
                } else if (iAction == 1) {
                    syncNow();
                } else if (iAction == 2) {
                    pickPasteTarget();
                } else if (iAction == 3) {
                    pickCopyGroup();
                } else if (iAction == 4) {
                    promptDownloadAttachments();
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode node = (TreeNode) items.get(position);
            if (node != null) {
                // 文件夹展开/收起，其他条目切换勾选
                if (node.rootKind != 30) {
                    node.checked = !node.checked;
                } else {
                    // Expanding or collapsing changes which rows are visible, so the rows are
                    // re-flattened; toggling a check does not need this.
                    node.toggleExpand();
                    TreeNode.flattenChildren(items, rootNode);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    void setLabels() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("企业云收藏夹管理"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("编辑"));
        UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("定位"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("属性"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("加载"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("卸载"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("更多"));
    }


    @Override
    public void onResult(NativeHandle result) {
        // Unpacks the native result into its message type, command type, handle, value and user
        // tag.
        int msgType = result.group;
        int cmdType = result.kind;
        int handle = result.subKind;
        int nValue = result.slotCount;
        long dwUserTag = result.nativePtr;

        LangUtil.discard(msgType, cmdType, handle, dwUserTag, nValue);

        long theAttaHandle = attaHandle;
        // Results that arrive while no download is running are ignored.
        if( theAttaHandle == 0 ) return;
        if( msgType == 360 ||  msgType == 798 ) {
            // The native layer turns each 360 or 798 message into an event type, which
            // handleDownloadEvent acts on.
            int nType = JNICompOsData.DealCfaCmd(theAttaHandle, handle, msgType, cmdType, nValue, dwUserTag);
            handleDownloadEvent(nType, 0);
        }
    }


    // 打开设置页面
    void openSettings() {
        UiHelper.startActivityForDefaultResult(this, CompFavSetActivity.class, null);
    }


    /**
     * With bStopAll the native handle is deleted here; with false it is left for the caller, which
     * is how handleDownloadEvent can still read error text.
     */
    void stopDownload(boolean bStopAll)
    {
        oFun.setBoolSetting(AppSettings.downloadLock, false);

        long theHandle;
        if( bStopAll ) {
            theHandle = attaHandle;
            if (theHandle != 0) {
                JNICompOsData.DelCompFavAtta(theHandle);
                attaHandle = 0;
            }
        }

        JNIOMapSrv.StartAttachmentRefresh(); //启动自动刷新
        // The progress dialog is dismissed only when one is showing.
        if ( progressDialog == null) return;
        progressDialog.dismissDialog(null);
        progressDialog = null;
    }


    // 检查需要下载附件并提示
    void promptDownloadAttachments() {
        if( !JNICompFavo.IsLogin() ) {
            oFun.showMessage(this, null, LangUtil.translate("请先登录企业服务器后再执行此操作"));
            return;
        }
        if( !JNICompFavo.IsLoad() ){
            oFun.showMessage(this, null, LangUtil.translate("企业云收藏夹没有加载！"));
            return;
        }
        // Ids of the attachments that the native layer reports as missing locally; null or empty
        // means there is nothing to download.
        final long[] attaIds = JNICompFavo.GetNeedDownloadAttaId();
        if (attaIds == null || attaIds.length == 0) {
            oFun.showMessage(this, null, LangUtil.translate("当前云收藏夹所用到的附件本地均存在，不需要从云端下载。"));
            return;
        }
        String text = LangUtil.translateWithLong("当前云收藏夹所用到的附件中共有%1个未下载，是否现在缓存到本地？", attaIds.length);
        text = LangUtil.fillPlaceholders(text, attaIds.length);
        // The download starts only if the user confirms.
        oFun.showConfirm(this, null, text, (dialog, which) -> downloadAttachments(attaIds));
    }




    // 选择本地收藏夹对象并复制到选定位置
    void pickPasteTarget() {
        ArrayList selected = getSelectedIds();
        // The single checked cloud folder becomes the copy target, and id 209 is refused.
        if (selected.size() != 1) {
            oFun.showAlert(this, LangUtil.translate("请先选择粘贴位置"));
            return;
        }
        int idObjTarget = (Integer) selected.get(0);
        if (idObjTarget == 209) {
            oFun.showMessage(this, null, LangUtil.translate("不能在根目录下移动对象或将对象移入根目录"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("idObj", idObjTarget);
        bundle.putBoolean("bRelateSign", true);
        bundle.putBoolean("bcheckUnload", true);
        // REQ_OBJ_SELECT routes the reply to the object-copy branch of onActivityResult.
        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, REQ_OBJ_SELECT, bundle);
    }

    // 选择分组并复制到分组
    void pickCopyGroup() {
        ArrayList selected = getSelectedIds();
        if (selected.isEmpty()) {
            oFun.showAlert(this, LangUtil.translate("请选择可用条目"));
            return;
        }
        // The checked ids go inside a nested bundle; onActivityResult reads back the same
        // oBundleData and idList keys from the result.
        int[] idList = DataUtils.toIntArray(selected);
        Bundle inner = new Bundle();
        inner.putIntArray("idList", idList);

        Bundle bundle = new Bundle();
        bundle.putBundle("oBundleData", inner);

        UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, REQ_GROUP_SELECT, bundle);
    }

}
