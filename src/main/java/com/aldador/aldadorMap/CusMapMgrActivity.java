/*
 * Shows the custom map configurations held by the native map service as a keyword-filtered list,
 * and lets the user select, edit, delete, regroup, share, export, import and re-sort them.
 * reloadList rebuilds mapItems from JNIOMapSrv whenever the filter text, sort order or stored data
 * changes, and the list adapter is built on that same list. Each action that writes configs sets
 * changed, and onDestroy uses it to persist the configs and reapply the main activity's map type.
 * A nonzero selectType makes the top-right button return the chosen map IDs to the caller instead
 * of opening the editor. An import path or import array in the launch extras starts an import as
 * soon as the list is built.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.os.BaseBundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

//自定义地图管理
public class CusMapMgrActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, Timer2.TimerListener, android.text.TextWatcher {
    //控件
    TopBarViews topBar;
    /**
     * Each row is one TreeNode from mapItems at the same position.
     */
    android.widget.ListView listView;
    TrackSetViews bottomBar;
    android.widget.TextView filterLabel;
    android.widget.EditText filterEdit;
    //常量
    public final int REQUEST_CODE_EDIT = 1001;
    /**
     * Menu choices that setSortMode maps onto the native IntConstants.SORT_CUS_MAP_* modes.
     */
    public final int SORT_BY_ID = 1;
    public final int SORT_BY_NAME = 2;
    public final int SORT_BY_GROUP = 3;
    public final int SORT_BY_HOST = 4;
    /**
     * Node code given to every row built by reloadList; onItemClick toggles selection only on
     * nodes with this code.
     */
    final int ITEM_TYPE_MAP = 12;
    //变量
    int selectType = 0;
    int lastClickedPosition = 0;
    /**
     * Holds TreeNode rows. reloadList clears and refills this same instance, and the adapter is
     * constructed with it.
     */
    java.util.ArrayList mapItems = new java.util.ArrayList<>();
    ItemListAdapter4 adapter = null;
    /**
     * Set by delete, regroup, import and edit results; onDestroy persists configs only when this
     * is true.
     */
    boolean changed = false;
    /**
     * Import file path from the launch extras; when it is non-empty, the import array and
     * selection type are not read.
     */
    String pendingPath = "";
    boolean isCompany = false;
    /**
     * Non-null when the activity was launched to import these configs; the import and cancel paths
     * then finish the activity.
     */
    VcCustomMap[] importMaps = null;
    /**
     * sortMode and sortAscending are passed to GetCustomMapCfgList on every reload.
     */
    int sortMode = IntConstants.SORT_CUS_MAP_ID;
    boolean sortAscending = true;
    /**
     * scrollIdle, scrollCount and lastScrollCount are shared between the scroll listener and
     * onTick to decide when to hide the fast-scroll thumb.
     */
    boolean scrollIdle = false;
    int scrollCount = 0;
    int lastScrollCount = 0;
    /**
     * Incremented on every timer tick; onTick acts only on multiples of ten.
     */
    int ticks = 0;
    Timer2 refreshTimer = new Timer2(this);

    // -- UI事件 --

    @Override
    public void onItemClick(android.widget.AdapterView adapterView, android.view.View view, int position, long id) {
        if(adapterView == listView)
        {
            // Position indexes mapItems directly, because the adapter is built on that list.
            TreeNode node = (TreeNode)mapItems.get(position);
            if(node == null) return;

            LangUtil.ignore(node.code);
            // Only map rows toggle selection.
            if(node.code == ITEM_TYPE_MAP)
            {
                // Selection lives on the node itself, so a reload that creates new nodes does not
                // carry it over.
                node.selected = !node.selected;
                lastClickedPosition = position;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view == topBar.leftButton)
        {
            finish();
            return;
        }
        else if(view == topBar.rightButton)
        {
            // In manage mode the editor receives the found node's config under "CusMap". If no
            // node is found, the bundle stays empty.
            if(selectType == 0)
            {
                TreeNode sn = TreeNode.findSingleVisible(mapItems);
                android.os.Bundle k = new android.os.Bundle();
                if(sn != null)
                {
                    VcCustomMap cm = JNIOMapSrv.GetCustomMapCfg(sn.sortOrder);
                    k.putSerializable("CusMap", cm);
                    k.putBoolean("bCompany", isCompany);
                }
                UiHelper.startActivityForResultWithExtras(this, CusMapSetActivity.class,
                        REQUEST_CODE_EDIT, k);
            }
            else
            {
                // Selection mode. With selectType 1, listShown must hold exactly one node.
                // Otherwise, an empty list gives a message, and no shown nodes asks whether to
                // return every row. For example, selectType 2 with 5 rows and none shown confirms,
                // then returns all 5 IDs.
                java.util.ArrayList vctn = TreeNode.listShown(mapItems);
                if(selectType == 1)
                {
                    if(vctn.size() != 1)
                    {
                        oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
                        return;
                    }
                }
                else if(mapItems.isEmpty())
                {
                    oFun.showMessage(this, LangUtil.translate("没有任何条目"));
                    return;
                }
                else if(vctn.isEmpty())
                {
                    oFun.showConfirmDialog(this, null,
                            LangUtil.translate("您确定要选择所有条目吗？"),
                            (d, w) -> returnSelection(mapItems));
                    return;
                }
                returnSelection(vctn);
            }
            return;
        }
        else if(view == bottomBar.buttonBack)
        {
            // Editing needs a single node, found the same way as for the QR code.
            TreeNode sn = TreeNode.findSingleVisible(mapItems);
            if(sn == null)
            {
                oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
                return;
            }
            // Passes the map ID (stored in sortOrder) and the node's index in mapItems.
            CusMapSetActivity.launchEditor(this, REQUEST_CODE_EDIT, sn.sortOrder, mapItems.indexOf(sn));
        }
        else if(view == bottomBar.buttonOk)
        {
            if(mapItems.isEmpty())
            {
                oFun.showMessage(this, LangUtil.translate("没有任何条目"));
                return;
            }
            // Collects the map IDs of rows whose selected flag is set.
            java.util.ArrayList vectorSelectedId = new java.util.ArrayList<>();
            for(Object omn : mapItems)
            {
                TreeNode sn = (TreeNode)(omn);
                if(!sn.selected) continue;
                vectorSelectedId.add(sn.sortOrder);
            }
            String msg;
            final int selectedCount = vectorSelectedId.size();
            // No selection means the delete covers every row, so the prompt switches to the
            // delete-all wording.
            if(selectedCount == 0)
            {
                msg = LangUtil.translate("确定要删除所有自定义地图吗？");
            }
            else
            {
                msg = LangUtil.translate("确定要删除所有选择的条目吗？");
            }
            oFun.showConfirmDialog(
                    CusMapMgrActivity.this,
                    null,
                    msg,
                (d, w) ->  {
                    int[] selectedIds;
                    if(selectedCount == 0)
                    {
                        // In the delete-all case, IDs are read from mapItems when the user
                        // confirms, not when the button was pressed.
                        final int listSize = mapItems.size();
                        selectedIds = new int[listSize];
                        for(int i = 0; i < listSize; ++i)
                        {
                            TreeNode sn = (TreeNode)(mapItems.get(i));
                            selectedIds[i] = sn.sortOrder;
                        }
                    }
                    else
                    {
                        selectedIds = new int[selectedCount];
                        for (int i = 0; i < selectedCount; ++i) {
                            final Integer id = (Integer) vectorSelectedId.get(i);
                            selectedIds[i] = id;
                        }
                    }
                    // IDs are deleted natively first, then the change is announced, flagged for
                    // onDestroy and the list rebuilt. The second prompt still uses the captured
                    // selectedIds array.
                    JNIOMapSrv.DelCustomMapCfg(selectedIds);
                    oFun.onMapCfgChanged();
                    changed = true;
                    reloadList();

                    oFun.showConfirmDialog(
                            CusMapMgrActivity.this,
                            null,
                            LangUtil.translate("是否同时删除数据库文件？"),
                        (d2, w2) -> {
                            // For each deleted ID, the directory resolved from "/map/<id>" is
                            // removed recursively. IDs whose path resolves to null or does not
                            // exist are skipped.
                            for(int id : selectedIds)
                            {
                                final String path = oFun.getFullPath(
                                        "/map/" + id);
                                if(path != null)
                                {
                                    java.io.File file = new java.io.File(path);
                                    if(file.exists())
                                        MapFunctions.deleteRecursively(file);
                                }
                            }
                        });
                });
        }
        else if(view == bottomBar.buttonShareA)
        {
            // The whole share menu runs inside oFun.checkAndRun, and an empty list stops it before
            // the menu appears.
            oFun.checkAndRun(this, () -> {
                if(mapItems.isEmpty())
                {
                    oFun.showMessage(this, LangUtil.translate("没有任何条目"));
                    return;
                }
                String[] items = {LangUtil.translate("分享给好友"), LangUtil.translate("生成二维码")};
                DialogInterface.OnClickListener listener = (di, which) -> {
                    // Choice 0 shares to a contact after checkCanShare. Any other choice renders a
                    // QR image for one map.
                    if(which == 0)
                    {
                        if(oFun.checkCanShare(this, false))
                            shareSelected(false);
                    }
                    else
                    {
                        TreeNode sn = TreeNode.findSingleVisible(mapItems);
                        if(sn == null)
                        {
                            oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
                            return;
                        }
                        int[] outInfo = new int[1];
                        // An empty byte array from the native renderer is treated as failure.
                        byte[] image = JNIOCommon.CreateCusMapTxtQRcodeLogoImage(sn.sortOrder, outInfo);
                        if(image.length == 0)
                        {
                            oFun.showMessage(this, LangUtil.translate("分享失败"));
                            return;
                        }
                        VcMemData memData = JNIOCommon.ByteArrayToMemData(image);
                        // Builds the image file name as "<id>_<name>.png". For example, ID 7 named
                        // "Sat" gives "7_Sat.png". userData is cast to VcCustomMap, as reloadList
                        // stores it.
                        memData.sData = LangUtil.format("%s_%s%s", sn.sortOrder,
                                DataUtils.bytesToString(((VcCustomMap) sn.userData).strName), ".png");
                        android.os.Bundle k = new android.os.Bundle();
                        k.putSerializable("oMemData", memData);
                        k.putBoolean("qr", true);
                        UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, k);
                    }
                    // The early returns above skip this dismiss.
                    di.dismiss();
                };
                oFun.showListDialog(this, items, LangUtil.translate("分享"), -1, listener);
            });
        }
        else if(view == bottomBar.buttonShareB)
        {
            if(mapItems.isEmpty())
            {
                oFun.showMessage(this, LangUtil.translate("没有任何条目"));
                return;
            }
            java.util.ArrayList vectorSelectedId = new java.util.ArrayList<>();
            for(Object omn : mapItems)
            {
                TreeNode sn = (TreeNode)(omn);
                if(!sn.selected) continue;
                vectorSelectedId.add(sn.sortOrder);
            }
            // Regrouping needs at least one selected row, which also guarantees that changeGroup
            // can read cms[0].
            if(vectorSelectedId.size() <= 0)
            {
                oFun.showAlertDialog(this, null,
                        LangUtil.translate("您必须至少选中一项修改内容"));
                return;
            }
            changeGroup(vectorSelectedId);
        }
        else if(view == bottomBar.buttonShareC)
        {
            showMoreMenu();
        }
    }

    /**
     * Loads every selected config before the dialog opens, and prefills the input with the first
     * config's group. On confirm, the same UTF-8 group bytes are written into each loaded config
     * and saved with SetCustomMapCfg(cm, false), then the list is rebuilt once.
     */
    void changeGroup(java.util.ArrayList selectedIds)
    {
        final int selectionCount = selectedIds.size();
        final VcCustomMap[] cms = new VcCustomMap[selectionCount];
        for(int i = 0; i < selectionCount; ++i)
            cms[i] = JNIOMapSrv.GetCustomMapCfg((Integer)selectedIds.get(i));
        InputDialogHelper.showSimpleInputDialog(
                this,
            (g) -> {
                final byte[] groupBytes = DataUtils.utf8Bytes(g);
                for (final VcCustomMap cm : cms) {
                    cm.strGroup = groupBytes;
                    JNIOMapSrv.SetCustomMapCfg(cm, false);
                    changed = true;
                }
                reloadList();
            },
            LangUtil.translate("修改分组"),
            LangUtil.format("%s:", LangUtil.translate("请输入分组名称")),
            DataUtils.bytesToString(cms[0].strGroup),
                null, null, 0);
    }

    void showMoreMenu()
    {
        // Each entry is a label plus a callback. Import and export run through checkAndRun; the
        // sort entries call setSortMode with the menu constants.
        NamedCallbackList a_ = new NamedCallbackList();
        a_.addNamedCallback(LangUtil.translate("导入"),
                () -> oFun.checkAndRun(CusMapMgrActivity.this,
                        () -> FileSelectActivity.startWithExts(CusMapMgrActivity.this, IntConstants.FILE_TYPE_CUS_MAP)));
        a_.addNamedCallback(LangUtil.translate("导出"),
                () -> oFun.checkAndRun(CusMapMgrActivity.this,
                        () -> shareSelected(true)));
        a_.addNamedCallback(LangUtil.translate("按ID排序"),
                () -> setSortMode(SORT_BY_ID));
        a_.addNamedCallback(LangUtil.translate("按名称排序"),
                () -> setSortMode(SORT_BY_NAME));
        a_.addNamedCallback(LangUtil.translate("按分组排序"),
                () -> setSortMode(SORT_BY_GROUP));
        a_.addNamedCallback(LangUtil.translate("按主机名排序"),
                () -> setSortMode(SORT_BY_HOST));

        InputDialogHelper.showMenuDialog(
                CusMapMgrActivity.this,
                LangUtil.format("%s", LangUtil.translate("更多")),
                a_);
    }

    /**
     * Choosing the current mode again flips the direction, and a different mode starts ascending.
     * For example, "by name" twice in a row gives name descending. Unknown IDs map to -1 and leave
     * the state unchanged.
     */
    void setSortMode(int menuItemId)
    {
        int newMode;
        switch(menuItemId)
        {
            case SORT_BY_ID: newMode = IntConstants.SORT_CUS_MAP_ID; break;
            case SORT_BY_NAME: newMode = IntConstants.SORT_CUS_MAP_NAME; break;
            case SORT_BY_GROUP: newMode = IntConstants.SORT_CUS_MAP_GROUP; break;
            case SORT_BY_HOST: newMode = IntConstants.SORT_CUS_MAP_HOST; break;
            default: newMode = -1; break;
        }

        if(newMode < 0) return;
        if(newMode == sortMode)
            sortAscending = !sortAscending;
        else
            sortAscending = true;
        sortMode = newMode;
        reloadList();
    }

    /**
     * true exports to a file through saveToFile, and false sends to a picked target.
     * confirmShareItems receives the total row count and the count from TreeNode.countShown.
     */
    void shareSelected(final boolean bChkFileStorage)
    {
        oFun.confirmShareItems(this, bChkFileStorage, mapItems.size(), TreeNode.countShown(mapItems),
            () -> {
                if(bChkFileStorage)
                {
                    saveToFile();
                }
                else
                {
                    pickFindTarget();
                }
            });
    }

    void pickFindTarget()
    {
        // One-element array used as an out parameter; buildSelectedMsg fills it with the formatted
        // text of the included maps.
        String[] pOutText = new String[1];
        final long omsg = buildSelectedMsg(pOutText);
        FndSelectActivity.startWithMsg(this, omsg, pOutText[0]);
    }

    /**
     * Returns the map IDs as an Integer ArrayList under "IntArrayListIdMap", with bCompany echoed
     * back, and finishes with an OK result.
     */
    private void returnSelection(java.util.ArrayList selectedItems)
    {
        final java.util.ArrayList<Integer> vctSel = new java.util.ArrayList<>();
        for(Object o : selectedItems)
            vctSel.add(((TreeNode)o).sortOrder);

        android.os.Bundle k = new android.os.Bundle();
        k.putIntegerArrayList("IntArrayListIdMap", vctSel);
        k.putBoolean("bCompany", isCompany);
        UiHelper.finishOkWithExtras(this, k);
    }

    /**
     * "txt" and "xml" files are parsed directly into configs. Any other extension is decoded as an
     * encoded object file into a fresh native message, and its type-37 objects are extracted and
     * cast to VcCustomMap.
     */
    void importFromPath(String utf8Path)
    {
        final String ext = JNIOCommon.GetPathNameExt(utf8Path);
        final byte[] pathUtf8 = DataUtils.utf8Bytes(utf8Path);
        VcCustomMap[] parsedMaps;

        if(ext.equals("txt") || ext.equals("xml"))
        {
            parsedMaps = JNIOMapSrv.GetFileCustomMap(pathUtf8);
            if(parsedMaps == null)
            {
                oFun.showMessage(this, LangUtil.translate("解析失败"));
                return;
            }
        }
        else
        {
            final long msg = JNIOMapSrv.NewFndMsg();
            // A nonzero result is a decode error; the message is freed before the error text is
            // shown. The success path frees it after extraction.
            final int decodeResult = JNIOCommon.OvobjDecodeF(msg, pathUtf8, null);
            if(decodeResult != 0)
            {
                JNIOMapSrv.FreeSrvMsg(msg, 1);
                oFun.showAlertDialog(this, null, JNIOCommon.GetOvobjDecodeErrTxt(decodeResult));
                return;
            }
            final Object[] objs = JNIOmShare.GetFndMsgObjList(msg, 37);
            parsedMaps = (VcCustomMap[]) DataUtils.castArray(objs, VcCustomMap.class);
            JNIOMapSrv.FreeSrvMsg(msg, 1);
        }

        // parsedMaps may be null or empty here; confirmImport reports that case.
        confirmImport(parsedMaps);
    }

    public void confirmImport(final VcCustomMap[] importingMaps)
    {
        // DataUtils.arrayLength is used so that a null array also reaches the "nothing to import"
        // message.
        int z = DataUtils.arrayLength(importingMaps);
        if(z <= 0)
        {
            oFun.showMessage(this, LangUtil.translate("没有可导入的对象"));
            return;
        }

        StringBuilder sb = new StringBuilder();
        String title = LangUtil.translate("自定义地图");
        boolean bShowRplChoice = false;

        int i;
        // Builds a numbered list of names. An entry whose idMap already has a stored config is
        // tagged with that ID, and this tag switches the dialog to offer both add and overwrite.
        for(i = 0; i < z; ++i)
        {
            final int number = i + 1;
            sb.append(LangUtil.format("%d. %s", number, DataUtils.bytesToString(importingMaps[i].strName)));
            final VcCustomMap exist = JNIOMapSrv.GetCustomMapCfg(importingMaps[i].idMap);
            if(exist != null)
            {
                bShowRplChoice = true;
                sb.append(LangUtil.format("[%s, %s: %d]",
                        LangUtil.translate("已存在"),
                        LangUtil.translate("地图ID"), exist.idMap));
            }
            sb.append("\n");
        }

        sb.append(LangUtil.format("\n%s", LangUtil.translate("确定要导入吗？")));
        //导入，参数: 1 添加 0 覆盖
        final IntCallback oInportImp = w ->
        {
            // The argument is passed as SetCustomMapCfg's flag: 1 from the add button gives true,
            // 0 from overwrite or plain import gives false.
            final int isReplace = w;
            int iAddNum = 0;
            int iRplNum = 0;
            int iArgErr = 0;

            for (VcCustomMap cmImp : importingMaps) {
                int iRet = JNIOMapSrv.SetCustomMapCfg(cmImp, isReplace != 0);

                // Only CUS_MAP_CFG_OK counts as a success. The first argument error is remembered
                // once so its text is appended to the summary.
                if (iRet == IntConstants.CUS_MAP_CFG_OK) iAddNum++;
                else if (iRet == IntConstants.CUS_MAP_CFG_ERR_ARG && 0 == iArgErr) iArgErr = 1;
            }

            changed = true;
            reloadList();

            // When every map succeeds, a launch-time import shows a completion dialog that sets
            // needReloadCustomMap and finishes. A normal import shows nothing further.
            if(iAddNum == z)
            {
                if(importMaps != null)
                {
                    DialogInterface.OnClickListener okClick = (d2, w2) -> {
                        AppSettings.needReloadCustomMap = true;
                        finish();
                    };

                    oFun.showOneButtonDialog(this, null,
                            LangUtil.translate("导入完成"),
                            okClick, LangUtil.translate("确定"));
                }

                return;
            }

            // A partial result shows successes over total. For example, 3 of 5 saved gives
            // "(3/5)".
            String msg = LangUtil.format("%s(%d/%d)", LangUtil.translate("操作完成"),
                    iAddNum, z);

            if(iArgErr != 0)
            {
                msg += LangUtil.format("\n%s: %s", LangUtil.translate("提示"),
                        JNIOCommon.GetCustomMapCfgErrTxt(IntConstants.CUS_MAP_CFG_ERR_ARG));
            }

            // In launch-time import mode, the summary dialog also sets needReloadCustomMap and
            // finishes on OK; otherwise the summary is only a message.
            if(importMaps != null)
            {
                AppSettings.needReloadCustomMap = true;
                oFun.showOneButtonDialog(this, null, msg, (DialogInterface.OnClickListener) (d2, w2) -> finish(), LangUtil.translate("确定"));
            }
            else
                oFun.showMessage(this, msg);
        };
        final android.content.DialogInterface.OnClickListener oAddImp =
                (d, w) -> oInportImp.call(1);
        final android.content.DialogInterface.OnClickListener oRplImp =
                (d, w) -> oInportImp.call(0);
        final android.content.DialogInterface.OnClickListener oCancel =
                (d, w) ->
                {
                    // Cancel closes the activity only when it was opened for a launch-time import.
                    if (importMaps != null) finish();
                };

        // The add button appears only when an imported ID collides. Without collisions, the single
        // import button uses the overwrite path (argument 0).
        if(bShowRplChoice)
        {
            oFun.showThreeButtonDialog(this, title, sb.toString(),
                    oAddImp, LangUtil.translate("添加"),
                    oRplImp, LangUtil.translate("覆盖"),
                    oCancel, LangUtil.translate("取消"));
        }
        else
        {
            oFun.showTwoButtonDialog(this, title, sb.toString(),
                    oRplImp, LangUtil.translate("导入"),
                    oCancel, LangUtil.translate("取消"));
        }
    }

    void saveToFile()
    {
        // The save dialog is given the custom-map file extension. Its callback encodes the message
        // to the chosen path and frees the message whether encoding succeeds or not.
        InputDialogHelper.showSaveFileDialog(this,
            LangUtil.translate("自定义地图"),
                JNIOCommon.GetOvFileExt(IntConstants.FILE_TYPE_CUS_MAP),
            (utf8, path) ->
            {
                final long omsg = buildSelectedMsg(null);
                final boolean ok = JNIOCommon.OvobjEncodeF(utf8, omsg, null);
                JNIOMapSrv.FreeSrvMsg(omsg, 1);
                if (ok) {
                    oFun.showMessage(this, LangUtil.translate("操作成功"));
                } else {
                    oFun.showMessage(this, LangUtil.translate("保存文件失败"));
                }
            });
    }

    /**
     * When countShown returns 0, every row is included; otherwise only rows with selected set.
     * Each included config is wrapped in a temporary native object, added to the message as type
     * 37 and formatted with a running 1-based number, then the temporary is freed. For example, if
     * rows 0 and 2 of 3 are selected, they are numbered 1 and 2. The caller owns the returned
     * message; saveToFile frees it.
     */
    public long buildSelectedMsg(String[] outText)
    {
        final int totalCount = mapItems.size();
        final int visibleCount = TreeNode.countShown(mapItems);
        int appended = 0;
        final StringBuilder text = new StringBuilder();
        final long omsg = JNIOMapSrv.NewFndMsg();

        for(int i = 0; i < totalCount; ++i)
        {
            final TreeNode sn = (TreeNode)mapItems.get(i);
            final boolean select = visibleCount == 0 || sn.selected;
            if(!select) continue;
            final VcCustomMap cm = DataUtils.castObject(sn.userData, VcCustomMap.class);
            if(cm == null) continue;
            final long omCustomMapP = JNIOCommon.NewCustomMapP(cm);
            JNIOmShare.AddFndMsgSignObj(omsg, omCustomMapP, 37);
            ++appended;
            text.append(JNIOCommon.FmtObjBufMsgTxt(
                    omCustomMapP, 37, appended));
            JNIOmShare.OmFree(omCustomMapP);
        }

        // outText is optional; saveToFile passes null and only wants the message.
        if(null != outText && 0 < outText.length) outText[0] = text.toString();
        return omsg;
    }

    // -- 界面 --

    void setupLabels()
    {
        // The top-right label set here is replaced by the "select" label in onCreate when
        // selectType is nonzero.
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("自定义地图管理"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("添加"));
        UiHelper.setTextIfChanged(filterLabel, LangUtil.translate("关键字过滤"));
        UiHelper.setHintIfChanged(filterEdit, LangUtil.translate("您可以输入关键字进行过滤"));
        UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("修改地图"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("删除"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("分享"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("修改分组"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("更多"));
    }

    void refreshFilter()
    {
        reloadList();
    }

    public void reloadList()
    {
        // The filter is lowercased once, and each row's text is lowercased before matching, so
        // matching ignores case.
        final String filter = UiHelper.getEditTextText(filterEdit).toLowerCase();
        mapItems.clear();
        // The native service applies the sort. A null result is treated as an empty list, so the
        // adapter is still notified.
        VcCustomMap[] maps = JNIOMapSrv.GetCustomMapCfgList(sortMode, sortAscending);
        if(maps == null) maps = new VcCustomMap[0];
        final int total = maps.length;

        for(int i = 0; i < total; ++i)
        {
            final VcCustomMap cm = maps[i];
            // The URL line is left out of the row text when iProto is 2 or 3 and iAuthType is 0.
            // Because the text is also what the filter searches, the URL cannot be matched for
            // those rows.
            boolean bPrive = (
                    cm.iProto == 2
                            || cm.iProto == 3)
                    && cm.iAuthType == 0;
            String txt = LangUtil.translate("地图ID") + ": " + cm.idMap + "\n"
                    + LangUtil.translate("地图名称") + ": " + DataUtils.bytesToString(cm.strName) + "\n"
                    + LangUtil.translate("分组") + ": " + DataUtils.bytesToString(cm.strGroup) + "\n"
                    + LangUtil.translate("协议") + ": " + JNIOMultiLang.GetCusMapProtoName(cm.iProto) + "\n"
                    + LangUtil.translate("主机名") + ": " + DataUtils.bytesToString(cm.strHost);
            if(!bPrive)
            {
                txt += "\nURL: " + DataUtils.bytesToString(cm.strUrl);
            }

            // Rows whose text lacks the filter are skipped, so every row that survives a non-empty
            // filter is also flagged as matched below.
            if(!filter.isEmpty() && !txt.toLowerCase().contains(filter)) continue;

            final TreeNode sn = new TreeNode(txt, ITEM_TYPE_MAP);
            sn.index = 4096;
            // sortOrder carries the map ID, and every other method reads it as the ID; userData
            // keeps the full config for sharing and export.
            sn.sortOrder = cm.idMap;
            sn.userData = cm;

            if(!filter.isEmpty() && txt.toLowerCase().contains(filter))
            {
                sn.matched = true;
                sn.query = filter;
                sn.matchLevel = -65536;
            }

            mapItems.add(sn);
        }

        adapter.notifyDataSetChanged();
    }

    // -- 生命周期 --

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are optional; without them the activity opens in manage mode with no import.
        android.os.Bundle k = getIntent().getExtras();
        if(k != null)
        {
            pendingPath = k.getString("strPath", "");
            isCompany = k.getBoolean("bCompany");
            if(pendingPath.isEmpty())
            {
                importMaps = DataUtils.castObject(
                        OvSerializableArray.gettSerializableArray(k, "oarrOvCmImport"),
                        VcCustomMap[].class);
                selectType = k.getInt("iSltType", 0);
            }
        }

        // The layout must be set before TopBarViews, TrackSetViews and findViewById can resolve
        // their views.
        setContentView(ResourceIds3.layoutCusMapMgr);

        topBar = new TopBarViews(this);
        listView = (android.widget.ListView) findViewById(ViewIds.listViewMaps);
        bottomBar = new TrackSetViews(this);
        filterLabel = (android.widget.TextView) findViewById(ViewIds.textViewFilter);
        filterEdit = (android.widget.EditText) findViewById(ViewIds.editTextFilter);
        // afterTextChanged calls reloadList, which calls notifyDataSetChanged on the adapter, so
        // the adapter must exist before the filter text is edited.
        filterEdit.addTextChangedListener(this);

        setupLabels();

        if(selectType > 0)
        {
            // Selection mode hides layoutTrackDay from the bottom bar.
            UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, android.view.View.GONE);
        }

        topBar.setClickListeners(this, true);
        listView.setOnItemClickListener(this);
        // Fast scroll is switched on when a touch scroll or fling starts. On idle, the scroll
        // counter is recorded so onTick can tell whether scrolling has resumed.
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                switch(scrollState)
                {
                    case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollIdle = true;
                        lastScrollCount = scrollCount;
                        break;
                    case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        scrollIdle = false;
                        if(!listView.isFastScrollEnabled())
                            listView.setFastScrollEnabled(true);

                        break;
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ++scrollCount;
            }
        });
        bottomBar.setClickListener(this);

        // The adapter must exist before reloadList runs just below, since reloadList notifies it.
        adapter = new ItemListAdapter4(this, mapItems);
        listView.setAdapter(adapter);

        reloadList();

        // A launch-time import array opens its confirmation dialog right after the first list
        // build.
        if(importMaps != null)
            confirmImport(importMaps);

        if(selectType != 0)
        {
            UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("选择"));
        }

        // A path from the extras is imported after the list and views are ready.
        if(!pendingPath.isEmpty())
        {
            importFromPath(pendingPath);
        }

        // The timer drives onTick, which hides the fast-scroll thumb again after scrolling stops.
        refreshTimer.start(100, 100);
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so that no tick touches the list during teardown.
        refreshTimer.stop();
        if(changed)
        {
            // Persists the custom map configs only if something changed, then reapplies the main
            // activity's current map type to itself.
            JNIOMapSrv.DbCfgSetCustomMapCfg();
            final aldadorMapActivity mainActivity = AppUtils.mainActivity;
            if(mainActivity != null)
            {
                final int i5GpsLocMap = mainActivity.getMapType();
                AppUtils.mainActivity.switchMapType(i5GpsLocMap);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A nonnegative result means the shared helper handled this result, so local handling is
        // skipped.
        final int result = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if(result >= 0) return;

        BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT)
        {
            if(bundle != null)
            {
                // iPostion is a row index from the editor result.
                int iSltPostion = bundle.getInt("iPostion");

                // With bNeedReset, the list is rebuilt and the row at the returned position has
                // its selection flipped on the new node.
                if(bundle.getBoolean("bNeedReset", false))
                {
                    changed = true;
                    reloadList();

                    TreeNode tnItem = (TreeNode)mapItems.get(iSltPostion);
                    if(tnItem == null) return ;
                    tnItem.selected ^= true;
                    adapter.notifyDataSetChanged();
                }

                // -1 means no row index was returned. The list is rebuilt and the returned idMap
                // is searched for; if it is not found, the position stays -1.
                if(iSltPostion == -1)
                {
                    changed = true;
                    reloadList();

                    int idMap = bundle.getInt("idMap");
                    for(int i = 0; i < mapItems.size(); ++i)
                    {
                        TreeNode sn = (TreeNode) mapItems.get(i);
                        if (idMap == sn.sortOrder) {
                            iSltPostion = i;
                            break;
                        }
                    }

                }

                // Scrolls the list to the edited or newly found row.
                listView.setSelection(iSltPostion);
            }
            else
            {
                // An OK result without extras still triggers a rebuild and marks the configs as
                // changed.
                changed = true;
                reloadList();
            }
        }
        else if(bundle != null && requestCode == 21101)
        {
            // The file picker started from the import menu returns the chosen path under
            // "strPath", which goes through the same import as a launch-time path.
            importFromPath(bundle.getString("strPath"));
        }
    }

    @Override
    public void onTick(Timer2 timer) {
        final int i = ++ticks;
        // Fast scroll is disabled only on every tenth tick, and only while the list is idle and no
        // onScroll call has arrived since it became idle.
        if(!scrollIdle || i % 10 != 0 || scrollCount != lastScrollCount) return;
        if(listView.isFastScrollEnabled())
            listView.setFastScrollEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit to the filter text triggers a full reload from the native service.
        refreshFilter();
    }

    public static void launch(final android.app.Activity activity, final int requestCode) {
        // Custom maps need the SQLite map database engine. With any other engine, a message is
        // shown and nothing is launched.
        final boolean bDbSqlite = (JNIOMapSrv.GetMapDbEngineType() == JNIODef.DB_ENGINE_TYPE_SQLITE());
        if(!bDbSqlite)
        {
            oFun.showMessage(activity, LangUtil.translate("只有新版数据库才支持自定义地图，请先到系统设置的高级中把数据库类型改为新版"));
            return;
        }

        ((VoidCallback) () ->
                UiHelper.startActivityForResultWithExtras(
                        activity,
                        CusMapMgrActivity.class,
                        requestCode,
                        null)).call();
    }
}
