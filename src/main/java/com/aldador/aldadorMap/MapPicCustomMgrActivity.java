/*
 * Lists the custom sign images stored in the native map database and lets the user edit, delete,
 * import, export and refresh them from the cloud. reloadItems reads every record through
 * JNIOMapSrv, decodes its PNG bytes into TreeNode rows in items, and the shared ListItemAdapter
 * shows them. editMode changes what each toolbar button does: btnAdd adds or deletes, btnImport
 * imports or inverts the selection, btnCloud opens the cloud page or requests an update, and
 * btnExport exports everything or only checked rows. Child activities report back through
 * onActivityResult with request codes 102, 103 and 21101, while native command 372 reports through
 * onResult, which is registered in onCreate and unregistered in onDestroy. dataChanged records
 * deletions so that leaving the page reports a result to the caller.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * The activity is its own click, item-click, row-action and native-result listener, so every view
 * and the command callback feed back into this one instance and its shared fields.
 */
public class MapPicCustomMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, ResultCallback {

    TextView titleView;
    Button btnBack;
    Button btnEdit;
    ListView listView;
    LinearLayout layoutTopBar;
    LinearLayout layoutToolbar;
    LinearLayout layoutHint;
    LinearLayout layoutSelect;
    LinearLayout layoutMore;
    Button btnAdd;
    Button btnImport;
    Button btnSpare;
    Button btnExport;
    Button btnCloud;

    /**
     * selectedImgs and selectedCount are filled when an edit-mode export is confirmed, and
     * exportToFile reads them later, after the file-name dialog, so they must be set before
     * promptExportName runs.
     */
    VcDbSignImg[] selectedImgs;
    int selectedCount;
    /**
     * The same values appear as the literals 102 and 103 in the start calls and in
     * onActivityResult.
     */
    final int REQ_EDIT = 102;
    final int REQ_CLOUD = 103;

    /**
     * Raw list of TreeNode rows shared with the adapter. onActivityResult inserts into it by
     * ascending itemId, so it expects the rows to be in that order.
     */
    ArrayList items = new ArrayList();
    ListItemAdapter adapter = null;

    /**
     * Set true only by deletions, either from the delete button or from an editor result with
     * opType 2. Imports and edits do not set it.
     */
    boolean editMode = false;
    String filePath = "";
    boolean dataChanged = false;
    /**
     * View type given to every row built here.
     */
    public final int listMode = 1;

    /**
     * Both the back button and system back come here. With no deletions the activity just
     * finishes. Otherwise it finishes through UiHelper.finishOkWithExtras with an empty Bundle.
     */
    private void onBackRequested() {
        if (!dataChanged) {
            finish();
            return;
        }
        UiHelper.finishOkWithExtras(this, new Bundle());
    }

    /**
     * Decodes an .ovimg file in two native stages: first into a find message, then into a list of
     * sign-image records. The message handle is freed on every path after decoding. The record
     * list pData is freed either by importSigns (isFrmObj true) or by the other dialog callback.
     */
    private void importFromFile(String path) {
        byte[] bs = DataUtils.utf8Bytes(path);
        long fndHd = JNIOMapSrv.NewFndMsg();
        // A non-zero return is an error code, and its text comes from GetOvobjDecodeErrTxt.
        final int len = JNIOCommon.OvobjDecodeF(fndHd, bs, null);
        if (len != 0) {
            JNIOMapSrv.FreeSrvMsg(fndHd, 1);
            oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(len));
            return;
        }

        long[] pHd = new long[1];
        // Returns the record count and writes the list handle into pHd[0]. A negative count is an
        // error, shown with its value, and zero means the file held nothing to import.
        final int iRcdNum = JNIOMapSrvFunc.DecodeDbSignImgListFromSrvMsg(fndHd, pHd);
        JNIOMapSrv.FreeSrvMsg(fndHd, 1);

        long pData = pHd[0];

        if (iRcdNum <= 0) {
            if (iRcdNum < 0) {
                oFun.showMessage(this, LangUtil.formatArg(LangUtil.tr("未知错误[%1]"), iRcdNum));
                return;
            }
            oFun.showMessage(this, LangUtil.tr("没有可导入的对象"));
            return;
        }

        // If any incoming ID already exists locally, the user must confirm the overwrite.
        // Confirming imports the list; the other callback only frees it.
        if (JNIOMapSrv.IsDbSignImgExistP(pData, iRcdNum)) {
            String strText = LangUtil.format("%s, %s\n%s",
                    LangUtil.tr("检测到本地存在相同的图标ID"), LangUtil.tr("继续将会覆盖原有的信息"), LangUtil.tr("确定要继续吗？"));
            oFun.showConfirmWithCancel(this, null, strText,
                    (dlg, which) -> importSigns(pData, iRcdNum, true),
                    null,
                    (dlg, which) -> JNIOMapSrvFunc.FreeDbSignImgListP(pData, iRcdNum, true),
                    null);
            return;
        }

        importSigns(pData, iRcdNum, true);
    }

    /**
     * In edit mode a tap toggles the row's check. Otherwise a tap opens MapPicCustomSetActivity
     * with iSignIdx for a custom image, or shows an alert for any other kind, because only custom
     * images are editable here.
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, long id) {
        if (parent == listView) {
            final TreeNode item = (TreeNode) items.get(position);
            if (item != null) {
                if (editMode) {
                    item.checked = !item.checked;
                    adapter.notifyDataSetChanged();
                } else {
                    final int signIdx = item.itemId;
                    if (!JNIODef.IS_DB_SIGN_CUSTOM_IMG(signIdx)) {
                        String strText = LangUtil.tr("'云图标'只能由图标所有者在PC版的'云图标管理'页面进行修改");
                        oFun.showAlert(this, null, strText);
                    } else {
                        Bundle tmp = new Bundle();
                        tmp.putInt("iSignIdx", signIdx);
                        UiHelper.startActivityForResultWithExtras(this, MapPicCustomSetActivity.class, 102, tmp);
                    }
                }
            }
        }
    }

    /**
     * The same four toolbar buttons serve two roles, chosen by editMode, and every branch below
     * checks it first.
     */
    @Override
    public void onClick(final View view) {
        if (view == btnBack) {
            onBackRequested();
        } else if (view == btnEdit) {
            setEditMode(!editMode);
        } else if (view == btnAdd || view == btnCloud) {
            if (!editMode) {
                if (view == btnAdd) {
                    UiHelper.startActivityForResultWithExtras(this, MapPicCustomSetActivity.class, 102, null);
                } else {
                    if (!oFun.checkLogin(this, null, null)) {
                        return;
                    }
                    UiHelper.startActivityForResultWithExtras(this, MapPicCloudGetActivity.class, 103, null);
                }
                return;
            }

            final boolean isDel = (view == btnAdd);

            // Every checked ID is collected for deletion. Only server images go into cloudIdList,
            // because the update only applies to them.
            ArrayList<Integer> delIdList = new ArrayList<>();
            ArrayList<Integer> cloudIdList = new ArrayList<>();
            for (final TreeNode item : new ArrayList<TreeNode>(items)) {
                if (!item.checked) {
                    continue;
                }

                final int signIdx = item.itemId;
                delIdList.add(signIdx);
                if (JNIODef.IS_DB_SIGN_SERVER_IMG(signIdx)) {
                    cloudIdList.add(item.itemId);
                }
            }
            if (delIdList.isEmpty()) {
                oFun.showMessage(this, LangUtil.tr("您没有选择任何条目"));
                return;
            }

            String strText;
            if (isDel) {
                strText = LangUtil.formatArg(LangUtil.tr("确定要删除选中的%1吗？"), LangUtil.tr("自定义图标"));
            } else {
                strText = LangUtil.format("%s\n%s: %s",
                        LangUtil.tr("确定要更新选中的图标吗？"),
                        LangUtil.tr("注意"), LangUtil.tr("更新操作只针对云图标有效"));
            }
            // Delete removes the IDs natively, flags dataChanged and rebuilds the list. Update
            // with no cloud IDs just clears the checks. Otherwise it disables btnEdit and btnCloud
            // until onResult for command 372 re-enables them and reloads.
            oFun.showConfirm(this, null, strText, (arg0, arg1) -> {
                if (isDel) {
                    JNIOMapSrv.DbDelMapSignImg(DataUtils.toIntArray(delIdList));
                    dataChanged = true;
                    reloadItems();
                } else {
                    if (cloudIdList.isEmpty()) {
                        clearSelection();
                    } else {
                        final int[] signIdx = DataUtils.toIntArray(cloudIdList);
                        UiHelper.setEnabledIfChanged(btnEdit, false);
                        UiHelper.setEnabledIfChanged(btnCloud, false);
                        JNIOmClient.SendGetSignImg(signIdx);
                    }
                }
            });
        } else if (view == btnImport) {
            // In edit mode this button inverts every row's check. For example, rows checked [yes,
            // no] become [no, yes].
            if (editMode) {
                for (final TreeNode item : new ArrayList<TreeNode>(items)) {
                    item.checked = !item.checked;
                }
                adapter.notifyDataSetChanged();
            } else {
                Bundle tmp = new Bundle();
                // Limits the file picker to the "ovimg" pattern. The chosen path returns under
                // request code 21101 and is imported in onActivityResult.
                final String[] strPatten = {"ovimg"};

                tmp.putStringArray("strPatten", strPatten);
                UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, tmp);
            }
        } else if (view == btnExport) {
            // Collects the records behind the checked rows, held in each row's userData, and
            // copies them into selectedImgs for exportToFile.
            if (editMode) {
                ArrayList<VcDbSignImg> imgList = new ArrayList<>();
                for (final TreeNode item : new ArrayList<TreeNode>(items)) {
                    if (!item.checked) {
                        continue;
                    }

                    imgList.add((VcDbSignImg) item.userData);
                }

                selectedCount = imgList.size();
                if (selectedCount <= 0) {
                    oFun.showMessage(this, LangUtil.tr("您没有选择任何条目"));
                    return;
                }

                selectedImgs = new VcDbSignImg[selectedCount];
                for (int i = 0; i < selectedCount; ++i) {
                    selectedImgs[i] = imgList.get(i);
                }

                String strText = LangUtil.tr("确定要导出选中的内容？");
                oFun.showConfirm(this, null, strText, (arg0, arg1) -> promptExportName());
            } else {
                // Outside edit mode the whole database is exported, and only the visible list is
                // checked for emptiness.
                if (items.isEmpty()) {
                    oFun.showMessage(this, LangUtil.tr("没有可导出的对象"));
                    return;
                }

                String strText = LangUtil.tr("确定要导出所有的内容？");
                oFun.showConfirm(this, null, strText, (arg0, arg1) -> promptExportName());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The adapter must exist before importFromFile and setEditMode, because importSigns calls
     * reloadItems and setEditMode sets adapter.showIcons. Both of those notify the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_mappic_custom_mgr);

        {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // An optional "strPath" extra makes the page import that file as soon as it opens.
                filePath = extras.getString("strPath", "");
            }
        }

        titleView = (TextView) findViewById(R.id._lblTitle);
        btnBack = (Button) findViewById(R.id._btnRet);
        btnEdit = (Button) findViewById(R.id._btnOK);
        listView = (ListView) findViewById(R.id._lstV);
        layoutTopBar = (LinearLayout) findViewById(R.id._layoutHead);
        layoutToolbar = (LinearLayout) findViewById(R.id._layoutBtn);
        layoutHint = (LinearLayout) findViewById(R.id._layoutTips);
        layoutSelect = (LinearLayout) findViewById(R.id._layoutSelectAll);
        layoutMore = (LinearLayout) findViewById(R.id._layoutMore);
        btnAdd = (Button) findViewById(R.id._btnNew);
        btnImport = (Button) findViewById(R.id._btnImport);
        btnSpare = (Button) findViewById(R.id._btnLsBk);
        btnExport = (Button) findViewById(R.id._btnOutput);
        btnCloud = (Button) findViewById(R.id._btnLsB);

        applyLabels();

        UiHelper.setVisibilityIfChanged(btnEdit, View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        UiHelper.setVisibilityIfChanged(layoutHint, View.GONE);
        btnAdd.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        btnSpare.setOnClickListener(this);
        btnExport.setOnClickListener(this);
        btnCloud.setOnClickListener(this);

        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);

        // This import happens before the reloadItems below, which then rebuilds the list again
        // from the database.
        if (!filePath.isEmpty()) {
            importFromFile(filePath);
        }

        setEditMode(false);

        reloadItems();
        // Subscribes to native command 372, the reply to SendGetSignImg. onDestroy removes the
        // subscription with the same arguments and false.
        OmCmdCallback.SetCmdCallback(372, true, 0, this);

        // Routes system back through the same logic as btnBack.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackRequested();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(372, false, 0, this);

        super.onDestroy();
    }

    /**
     * A non-negative return from UiHelper.handleActivityResult means the result was already
     * consumed. Code 103 reloads whatever the outcome. The other codes need result extras, and
     * without them nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0) {
            return;
        }

        if (requestCode == 103) {
            reloadItems();
            return;
        }

        final BaseBundle result = UiHelper.getResultExtras(resultCode, intent);
        if (result == null) {
            return;
        }

        if (requestCode == 21101) {
            importFromFile(result.getString("strPath"));
            return;
        }

        // Only editor results, code 102, go past this point. They carry iSignIdx and iOpType.
        if (requestCode != 102) {
            return;
        }

        final int signIdx = result.getInt("iSignIdx");

        int opType = result.getInt("iOpType");
        // Only opType 1 and 2 are handled, and a zero signIdx is ignored.
        if ((opType != 1 && opType != 2) || 0 == signIdx) {
            return;
        }

        // opType 2 removes the first row with that ID and flags dataChanged.
        if (opType == 2) {
            dataChanged = true;
            for (final TreeNode item : new ArrayList<TreeNode>(items)) {
                if (item.itemId == signIdx) {
                    items.remove(item);
                    break;
                }
            }
        } else {
            // opType 1 re-reads just this record. The call must return exactly one record with the
            // same ID, or an error is shown and the list is left unchanged.
            VcDbSignImg[] imgData = JNIOMapSrv.DbGetMapSignImgData(new int[]{signIdx});
            if (null == imgData || 1 != imgData.length) {
                oFun.showMessage(this, LangUtil.tr("未知错误"));
                return;
            }

            VcDbSignImg img = imgData[0];
            if (img.iSignIdx != signIdx) {
                oFun.showMessage(this, LangUtil.tr("未知错误"));
                return;
            }

            // Finds where the record belongs in the ascending list: rows with smaller IDs are
            // skipped, a row with the same ID is reused, and otherwise a new row is inserted
            // before the first larger ID. For example, IDs [3, 7, 9] with signIdx 8 become [3, 7,
            // 8, 9]. If every ID is smaller, or the list is empty, item stays null and a row is
            // appended.
            TreeNode item = null;
            for (int i = 0; i < items.size(); ++i) {
                item = (TreeNode) items.get(i);
                if (item.itemId < signIdx) {
                    item = null;
                    continue;
                }

                if (item.itemId == signIdx) {
                    break;
                }

                // 插入到有序列表中
                item = new TreeNode();
                items.add(i, item);
                break;
            }
            if (null == item) {
                item = new TreeNode();
                items.add(item);
            }

            // Scales bitmaps by 1.5 when densityLevel is above 1, otherwise by 1, the same as
            // reloadItems.
            Bitmap bmpBig = null;
            Bitmap bmp = null;
            if (img.baImgBigPng != null) {
                bmpBig = BitmapFactory.decodeByteArray(img.baImgBigPng, 0, img.baImgBigPng.length);
                bmpBig = MapFunctions.scaleBitmap(bmpBig, AppSettings.densityLevel <= 1 ? 1f : 1.5f);
            }
            if (img.baImgLittlePng != null) {
                bmp = BitmapFactory.decodeByteArray(img.baImgLittlePng, 0, img.baImgLittlePng.length);
                bmp = MapFunctions.scaleBitmap(bmp, AppSettings.densityLevel <= 1 ? 1f : 1.5f);
            }

            item.viewType = listMode;
            item.thumbnail = bmpBig;
            item.icon = bmp;
            item.itemId = img.iSignIdx;

            item.holder = this;
            item.userData = img;
            fillItemText(item);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Row action from the adapter. It opens the editor for that ID whatever editMode is, and skips
     * the custom-image check made in onItemClick.
     */
    @Override
    public void onItemAction(ArrayAdapter arrayAdapter, int postion, View view, final TreeNode item, Object o) {
        final int signIdx = item.itemId;

        Bundle tmp = new Bundle();
        tmp.putInt("iSignIdx", signIdx);
        UiHelper.startActivityForResultWithExtras(this, MapPicCustomSetActivity.class, 102, tmp);
    }

    /**
     * Only command 372 is acted on. The discard call reads the other fields without using them.
     * Re-enabling the buttons here undoes the disabling done when an update was sent.
     */
    @Override
    public void onResult(NativeHandle result) {
        int cmdId = result.group;
        LangUtil.discard(cmdId, result.kind, result.subKind, result.nativePtr, result.slotCount);

        if (cmdId == 372) {
            UiHelper.setEnabledIfChanged(btnEdit, true);
            UiHelper.setEnabledIfChanged(btnCloud, true);
            reloadItems();
        }
    }

    /**
     * Sets the starting labels. setEditMode(false) in onCreate then rewrites four of them.
     */
    void applyLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.tr("自定义图标管理"));
        UiHelper.setTextIfChanged(btnEdit, LangUtil.tr("编辑"));
        UiHelper.setTextIfChanged(btnAdd, LangUtil.tr("添加"));
        UiHelper.setTextIfChanged(btnImport, LangUtil.tr("导入"));
        UiHelper.setTextIfChanged(btnExport, LangUtil.tr("导出"));
        UiHelper.setTextIfChanged(btnCloud, LangUtil.tr("云图标"));
    }

    /**
     * Iterates a copy of items and unchecks every row, then refreshes the view.
     */
    void clearSelection() {
        for (final TreeNode item : new ArrayList<TreeNode>(items)) {
            item.checked = false;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a three-line title from the record in userData: its ID, its name decoded from UTF-8
     * bytes, and its modify time. A null item is ignored.
     */
    void fillItemText(TreeNode item) {
        final VcDbSignImg img;
        if (null == item) {
            return;
        }
        img = (VcDbSignImg) item.userData;

        item.title = LangUtil.tr("图标ID") + ": "
                + img.iSignIdx + "\n"
                + LangUtil.tr("名称") + ": "
                + DataUtils.utf8String(img.strName) + "\n"
                + LangUtil.tr("修改时间") + ": "
                + DateUtil.formatTime(img.tmModify, null);
    }

    /**
     * Rebuilds every row from scratch, so checks and any rows added in onActivityResult are
     * replaced by the current database contents. The row count is taken from DataUtils.lengthOf.
     */
    public void reloadItems() {
        items.clear();

        VcDbSignImg[] imgData = JNIOMapSrv.DbGetMapSignImgData(null);
        final int count = DataUtils.lengthOf(imgData);
        for (int i = 0; i < count; ++i) {
            Bitmap bmpBig = null;
            Bitmap bmp = null;

            if (imgData[i].baImgBigPng != null) {
                bmpBig = BitmapFactory.decodeByteArray(imgData[i].baImgBigPng, 0, imgData[i].baImgBigPng.length);
                bmpBig = MapFunctions.scaleBitmap(bmpBig, AppSettings.densityLevel <= 1 ? 1f : 1.5f);
            }
            if (imgData[i].baImgLittlePng != null) {
                bmp = BitmapFactory.decodeByteArray(imgData[i].baImgLittlePng, 0, imgData[i].baImgLittlePng.length);
                bmp = MapFunctions.scaleBitmap(bmp, AppSettings.densityLevel <= 1 ? 1f : 1.5f);
            }

            TreeNode item = new TreeNode();
            item.viewType = listMode;
            item.thumbnail = bmpBig;
            item.icon = bmp;
            item.itemId = imgData[i].iSignIdx;

            item.holder = this;
            item.userData = imgData[i];
            fillItemText(item);

            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With ask true, it checks the target first. A result of 1 means the file exists, so the user
     * is asked to overwrite and the method calls itself again with ask false. Any other
     * non-negative result shows an error and stops, while a negative result goes on to export.
     * editMode at this moment decides between exporting selectedImgs and exporting the whole
     * database.
     */
    public void exportToFile(final String path, boolean ask) {
        final String strPath = oFun.getFilePath(path);

        if (ask) {
            int isExist = JNIOCommon.hIsFileExist(strPath);
            if (isExist >= 0 && isExist != 1) {
                oFun.showMessage(this, LangUtil.tr("已存在错误类型的文件"));
                return;
            }

            if (isExist == 1) {
                String strText = LangUtil.formatArg(LangUtil.tr("文件[%1]已存在, 确定要覆盖吗？"), path);
                oFun.showConfirm(this, null, strText, (arg0, arg1) -> exportToFile(path, false));
                return;
            }
        }

        byte[] bs = DataUtils.utf8Bytes(strPath);

        String strMsg;

        if (editMode) {
            if (JNIOMapSrv.ExportSelectDbSignImgToFile(bs, selectedImgs)) {
                final String strCount = LangUtil.formatArg(LangUtil.trCount("共%1个对象", selectedCount), selectedCount);
                final String strText = LangUtil.format("%s, %s", LangUtil.tr("操作成功"), strCount);
                strMsg = strText;
            } else {
                // On failure the bracketed number is selectedCount here, but the returned count in
                // the whole-database branch.
                strMsg = LangUtil.formatArg(LangUtil.tr("未知错误[%1]"), selectedCount);
            }
        } else {
            final int count = JNIOMapSrv.ExportDbSignImgToFile(bs);
            if (count > 0) {
                final String strCount = LangUtil.formatArg(LangUtil.trCount("共%1个对象", count), count);
                final String strText = LangUtil.format("%s, %s", LangUtil.tr("操作成功"), strCount);
                strMsg = strText;
            } else {
                strMsg = LangUtil.formatArg(LangUtil.tr("未知错误[%1]"), count);
            }
        }

        oFun.showMessage(this, strMsg);
    }

    /**
     * Rejects an empty name, normalizes it and appends the extension if it is missing. For
     * example, "icons" becomes "icons.ovimg". The export then runs with the overwrite check
     * enabled.
     */
    void promptExportName() {
        DialogUtils.showInputDialog(this, name -> {
            if (name.isEmpty()) {
                oFun.showMessage(this, LangUtil.tr("名称不能为空"));
                return;
            }

            name = LangUtil.normalizeFileName(name);
            if (!name.endsWith(".ovimg")) {
                name = name + ".ovimg";
            }

            exportToFile(name, true);
        }, LangUtil.tr("导出自定义图标"), LangUtil.format("%s:", LangUtil.tr("请输入文件名")), null, null, null, 0);
    }

    /**
     * Relabels btnEdit, btnAdd, btnImport and btnCloud to match the mode, while btnExport keeps
     * its label. It sets adapter.showIcons and clears all checks, so switching modes always starts
     * with nothing selected.
     */
    void setEditMode(boolean edit) {
        editMode = edit;

        String txtEdit = editMode ? LangUtil.tr("取消") : LangUtil.tr("编辑");
        String txtBtn = editMode ? LangUtil.tr("删除") : LangUtil.tr("添加");
        String txtSpare = editMode ? LangUtil.tr("反选") : LangUtil.tr("导入");
        String txtCloud = editMode ? LangUtil.tr("更新") : LangUtil.tr("云图标");

        UiHelper.setTextIfChanged(btnEdit, txtEdit);
        UiHelper.setTextIfChanged(btnAdd, txtBtn);
        UiHelper.setTextIfChanged(btnImport, txtSpare);
        UiHelper.setTextIfChanged(btnCloud, txtCloud);
        adapter.showIcons = edit;
        clearSelection();
    }

    /**
     * Imports count records from the native list and frees the list only when isFrmObj is true. It
     * then reports the count and reloads the rows, without setting dataChanged.
     */
    void importSigns(long pData, int count, boolean isFrmObj) {
        JNIOMapSrv.ImportDbSignImgP(pData, count);
        if (isFrmObj) {
            JNIOMapSrvFunc.FreeDbSignImgListP(pData, count, true);
        }

        String strCount = LangUtil.formatArg(LangUtil.trCount("共%1个对象", count), count);
        String strText = LangUtil.format("%s, %s", LangUtil.tr("导入完成"), strCount);
        oFun.showMessage(this, strText);
        reloadItems();
    }
}
