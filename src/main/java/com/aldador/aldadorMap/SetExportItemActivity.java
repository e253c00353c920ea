/*
 * Lets the user choose, order and configure the columns of an export or import, then hands the
 * result back to the calling screen. The static builder creates the candidate property list and
 * stores coordType and plane mode in static fields, which the activity reads instead of taking
 * them from its intent. onCreate reads the items and options from the intent extras, checks and
 * reorders items by an optional id list, and buildRows turns the options and items into list rows,
 * with all header rows first and counted in headerCount. Taps, switch changes, chooser results and
 * drags update both the fields and the shared sDataObject flags. OK validates the choice and then
 * either finishes with a result bundle or goes through PlaneCoordSetActivity first.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;
import java.util.Collections;

public class SetExportItemActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener, DragListView.DragListener {
    TextView titleView;
    Button btnCancel, btnOk;
    DragListView listView;
    LinearLayout moveBar;
    Button btnEdit;
    Button btnDown;
    String pathName, fileName, sFileName;
    /**
     * Option flags read from the intent extras; getFile, fileType, getLlFmt, getLlType and
     * getCsvHdr each decide whether a header row is built and whether the matching key goes into
     * the OK result.
     */
    boolean getFile, getLlFmt, getLlType, getCsvHdr, noMoveItem, fileType;
    boolean valCsvHdr = true;
    /**
     * llType is never read from the extras, so it starts at GCJ02 and changes only through the
     * chooser result for request 13; llFmt starts at index 0, the first entry of the
     * display-format list.
     */
    int llFmt, llType = IntConstants.LL_TYPE_GCJ02, iLlRegFmt, iFileType, offSetFlag, idCnt, idList[];
    long objItem;
    final int reqCode = 10001;
    String exportTitle, exportComment, exportExt;
    /**
     * Raw list of sDataObject: iData is the property id, bData the checked state and sData the
     * header text; its order is the column order returned at OK.
     */
    ArrayList dataItems = new ArrayList();
    /**
     * Static and shared by every instance: buildExportItemsFull writes both fields, and onDestroy
     * resets only bPlaneMode.
     */
    static boolean bPlaneMode = false;
    static int currentCoordType;

    /**
     * Always passes plane mode false and llRegFmt -1, so in the coordType 7 branch PROP_NAME is
     * checked exactly when simpleMode is false and PROP_COORD is always checked.
     */
    public static ArrayList buildExportItems(int coordType, boolean simpleMode, boolean bExportRegion, int headerMapType) {
        return buildExportItemsFull(coordType, simpleMode, false, -1, bExportRegion, headerMapType);
    }

    /**
     * Items are appended in a fixed order that becomes the default column order, and each boolean
     * is that item's initial checked state; calling this also overwrites the two static fields.
     */
    public static ArrayList buildExportItemsFull(int coordType, boolean simpleMode, boolean bPlaneMode,
                                                 int llRegFmt, boolean bExportRegion, int headerMapType) {
        // The value stays in the static field until onDestroy clears it, and it is what
        // onActivityResult and onClick later test.
        SetExportItemActivity.bPlaneMode = bPlaneMode;
        JNIOMapSrv.GetMapCoordShowFlag();
        ArrayList items = new ArrayList();
        SetExportItemActivity.currentCoordType = coordType;
        // Simple mode never gets the coordinate-type column; a negative headerMapType adds it
        // unchecked and a positive one adds it checked.
        if (!simpleMode && headerMapType != 0) {
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_COORD_TYPE, headerMapType > 0));
        }
        if (coordType == 7) {
            // Example: not simple, plane mode, llRegFmt 1 gives unchecked; the same with llRegFmt
            // -1 or 2 gives checked.
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_NAME, !simpleMode && (!bPlaneMode || llRegFmt < 0 || llRegFmt >= 2)));
            // In plane mode with llRegFmt 0 and not simple mode this is the only case left
            // unchecked; any other combination checks it.
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_COORD, simpleMode || !bPlaneMode || llRegFmt != 0));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_PLANE_COORD, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_LATLNG, true));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_ALTITUDE, !simpleMode));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_ICON, !simpleMode));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_TEXT_COLOR, !simpleMode));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_CREATE_TIME, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_MODIFY_TIME, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_ICON_SIZE, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_TEXT_SIZE, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_GROUP, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_POINT_ATTACHMENT, false));
        } else if (coordType == 8 || coordType == 13) {
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_NAME, true));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_COORD, true));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_SHAPE_PLANE_COORD, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_SHAPE_LATLNG, true));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_SHAPE_LINE_COLOR, true));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_SHAPE_LINE_WIDTH, true));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_SHAPE_LINE_ALPHA, true));
            if (coordType == 8) {
                items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_LENGTH, true));
                items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_START_TIME, true));
                items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_END_TIME, true));
                // A null attribute object falls through to plain PROP_TRACK_STYLE and adds none of
                // the optional style or type-data items.
                VcMapTrackAdvAttr attr = JNIOConvObj.GetMapTrackAdvAttrObj(JNIOMapSrv.GetMapTrackAdvAttrP(true));
                if (attr != null && attr.bUseStyle0 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_STYLE0, false));
                else
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_STYLE, false));
                if (attr != null && attr.bUseStyle1 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_STYLE1, false));
                if (attr != null && attr.bUseStyle2 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_STYLE2, false));
                if (attr != null && attr.bUseStyle3 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_STYLE3, false));
                if (attr != null && attr.bUseStyle4 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_STYLE4, false));
                if (attr != null && attr.bTypeData1 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_TYPE_DATA1, false));
                if (attr != null && attr.bTypeData2 != 0)
                    items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_TRACK_TYPE_DATA2, false));
            } else {
                items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_REGION_FILL_COLOR, true));
                items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_REGION_FILL_ALPHA, true));
                items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_REGION_AREA, true));
            }
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_CREATE_TIME, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_MODIFY_TIME, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_GROUP, false));
        }

        // Added after the type-specific items, so the owner-region column normally comes near the
        // end, which the reorder in onCreate relies on when it stops at this id.
        if (bExportRegion) items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_OWNER_REGION, false));
        items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_COMMENT, true));
        // The two key-value comment variants are offered only outside simple mode; onClick later
        // allows at most one comment variant to be checked.
        if (!simpleMode) {
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_COMMENT_KV, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_COMMENT_KV_FULL, false));
        }
        // Separate longitude and latitude columns exist only for coordType 0 or 7 and never in
        // plane mode.
        if ((coordType == 0 || coordType == 7) && !bPlaneMode) {
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_LONGITUDE, false));
            items.add(sDataObject.dataObjectWithIb(IntConstants.PROP_LATITUDE, false));
        }
        for (Object o : items) {
            sDataObject obj = (sDataObject) o;
            // Header text comes from native code; only PROP_COMMENT outside simple mode asks for
            // the variant selected by flag 1.
            obj.sData = JNIOCommon.GetMapObjPropertyHeaderTxt(obj.iData, obj.iData == IntConstants.PROP_COMMENT && !simpleMode ? 1 : 0);
        }
        return items;
    }

    /**
     * Returns false only when the extras or the item array are missing, and onCreate then closes
     * the screen; every other key falls back to false, 0, null or, for bValCsvHdr, true.
     */
    boolean initBundleData() {
        Bundle bd = this.getIntent().getExtras();
        if (null == bd) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        sDataObject[] saExportItem = DataUtils.castObject(OvSerializableArray.gettSerializableArray(bd, "saExportItem"), sDataObject[].class);
        if (null == saExportItem) {
            AppLog.logDetail(this, "InitBundleData dataItems == null");
            return false;
        }
        // The array's elements go straight into dataItems, so later writes to bData change these
        // same objects.
        Collections.addAll(dataItems, saExportItem);
        getFile = bd.getBoolean("bGetFile");
        getLlFmt = bd.getBoolean("bGetLlFmt");
        objItem = bd.getLong("lObjItem", 0);
        getLlType = bd.getBoolean("bGetLlType");
        getCsvHdr = bd.getBoolean("bGetCsvHdr");
        noMoveItem = bd.getBoolean("bNoMoveItem");
        valCsvHdr = bd.getBoolean("bValCsvHdr", true);
        fileType = bd.getBoolean("bFileType");
        exportExt = bd.getString("sExportExt");
        exportComment = bd.getString("sExportComment");
        exportTitle = bd.getString("sExportTitle");
        sFileName = bd.getString("sFileName");
        offSetFlag = bd.getInt("iOffSetFlag", 0);
        idCnt = bd.getInt("iIdCnt", 0);
        idList = bd.getIntArray("iIdList");
        return true;
    }

    void initTexts() {
        UiHelper.setTextIfChanged(titleView, exportTitle);
        UiHelper.setTextIfChanged(btnOk, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(this.btnEdit, LangUtil.translate("编辑"));
        UiHelper.setTextIfChanged(this.btnDown, LangUtil.translate("下移"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData()) {
            this.finish();
            return;
        }
        // A missing title falls back to the translated default before initTexts shows it.
        if (exportTitle == null) exportTitle = LangUtil.translate("输出选项");
        setContentView(ResourceIds3.set_export_item);
        titleView = findViewById(ViewIds.textView_title);
        btnCancel = findViewById(ViewIds.btn_titleLeft);
        btnOk = findViewById(ViewIds.btn_titleRight);
        listView = findViewById(ViewIds.listView_items);
        moveBar = findViewById(ViewIds.linearLayout_moveBar);
        btnEdit = findViewById(ViewIds.btn_edit);
        btnDown = findViewById(ViewIds.btn_down);
        // Must follow the findViewById calls, since initTexts writes into those views.
        initTexts();

        UiHelper.setVisibilityIfChanged(btnOk, View.VISIBLE);

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        UiHelper.setVisibilityIfChanged(btnDown, View.GONE);
        this.btnEdit.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        // noMoveItem hides the move bar, leaving edit mode, and with it dragging, unreachable from
        // that bar.
        if (noMoveItem) UiHelper.setVisibilityIfChanged(moveBar, View.GONE);

        // The adapter must exist before buildRows, which ends with adapter.notifyDataSetChanged
        // and would otherwise dereference null.
        adapter = new ItemListAdapter4(this, rowItems);
        listView.setAdapter(adapter);
        listView.setDraglvListener(this);

        // Native code fills planeCoordCfg here; onClick returns it when no plane-coordinate column
        // is chosen.
        JNIOCommon.InitPlaneCoordCfg(planeCoordCfg);
        // check and reorder the items to follow the given id list, stopping at the region column
        if (idList != null && idCnt > 0) {
            final int len = this.dataItems.size();

            // Everything is unchecked first, so only ids named in the list and placed before
            // PROP_OWNER_REGION end up checked.
            for (Object obj : dataItems) {
                sDataObject item = (sDataObject) obj;
                item.bData = false;
            }
            // Each listed id is checked and swapped to position i. Example: items with ids 1,2,3
            // and idList 3,1 give 3,2,1 after i=0 and 3,1,2 after i=1; an id missing from the
            // items still uses up its position.
            for (int i = 0; i < idCnt; i++) {
                if (idList[i] == IntConstants.PROP_OWNER_REGION) break;
                for (int j = 0; j < len; j++) {
                    if (((sDataObject) this.dataItems.get(j)).iData == idList[i]) {
                        ((sDataObject) this.dataItems.get(j)).bData = true;
                        if (i != j) this.swapItems(i, j);
                    }
                }
            }
        }

        // Built after the reorder so the rows show the new order and check states.
        this.buildRows();
        // 如果列表包含"所属区域"列，且"所属区域"列不是最后一列，则对于该列后面的列默认不勾选，以避免列对应错误
        if (null != idList && idCnt > 0) {
            int j = oFun.findIntIndex(idList, IntConstants.PROP_OWNER_REGION, 1);
            if (j >= 0 && j != idCnt - 1) {
                oFun.showAlert(this, null, LangUtil.translate("检测到导入的文件中包含\"所属区域\"列，该列无法导入。为避免导入时对应关系错误，该项后面的项默认将不勾选！"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static flag keeps a later instance from inheriting plane mode unless the
        // builder sets it again.
        SetExportItemActivity.bPlaneMode = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means UiHelper consumed the result, so nothing below runs.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle bd = UiHelper.getResultExtras(resultCode, data);
        if (null == bd) return;
        switch (requestCode) {
            // These codes equal typeCoordFmt, typeCoordType and typeFileEncoding; iData is used as
            // the row position in rowItems and nSelect as the chosen entry index.
            case 12:
            case 13:
            case 15:
                int nSelect = bd.getInt("nSelect");
                int iData = bd.getInt("iData");
                TreeNode selectedNode = (TreeNode) this.rowItems.get(iData);
                if (null != selectedNode) {
                    selectedNode.valueIndex = nSelect;
                    selectedNode.syncValue();
                    // Code 12 serves both format rows: plane mode stores the mapped value in
                    // iLlRegFmt, otherwise the raw index goes into llFmt, matching the names-only
                    // row, e.g. picking the second entry gives llFmt 1.
                    if (requestCode == 12)
                        if (bPlaneMode) iLlRegFmt = selectedNode.getCurrentIntValue();
                        else llFmt = nSelect;
                    else if (requestCode == 13)
                        llType = selectedNode.getCurrentIntValue();
                    else iFileType = selectedNode.getCurrentIntValue();
                    adapter.notifyDataSetChanged();
                }
                return;
            // Reply from PlaneCoordSetActivity; its returned extras become this activity's result
            // unchanged.
            case reqCode:
                UiHelper.finishOkWithExtras(this, bd);
                return;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        if (v == this.btnCancel) {
            this.finish();
            return;
        }

        if (v == this.btnOk) {
            // countChecked already shows its own tip when nothing is checked, so this only
            // returns.
            int cnt = this.countChecked();
            if (cnt <= 0) return;
            Bundle bd = new Bundle();
            if (this.getFile) {
                if (this.fileName == null || this.fileName.isEmpty()) {
                    oFun.showTip(this, LangUtil.translate("文件名不能为空"));
                    return;
                }
                // A path picked in the dialog wins; otherwise it is derived from the file name
                // after native code adds the export extension.
                String strFullPath = JNIOCommon.CkAddFileNameExt(this.fileName, this.exportExt);
                String strPathName = this.pathName == null ? oFun.getFullPathName(strFullPath) : this.pathName;
                if (strPathName == null || strPathName.isEmpty()) {
                    oFun.showTip(this, LangUtil.translate("未知错误"));
                    return;
                }
                bd.putString("strPathName", strPathName);
            }
            if (this.getLlType)
                bd.putInt("iLlType", this.llType);
            if (this.getLlFmt)
                bd.putInt("iLlFmt", this.llFmt);
            // valCsvHdr follows the header switch, and this key is present only while the switch
            // row is shown.
            if (this.getCsvHdr) {
                bd.putBoolean("bValCsvHdr", this.valCsvHdr);
            }
            // iFileType and iLlRegFmt are sent together, and only when the file-type rows were
            // shown.
            if (this.fileType) {
                bd.putInt("iFileType", this.iFileType);
                bd.putInt("iLlRegFmt", this.iLlRegFmt);
            }

            // Walks the checked items in list order, so the id array matches the chosen column
            // order, while counting comment variants and noting the coordinate-type column.
            ArrayList idList = new ArrayList();
            cnt = 0;
            boolean haveMapType = false;
            for (Object o : dataItems) {
                sDataObject obj = (sDataObject) o;
                if (!obj.bData) continue;
                idList.add(obj.iData);
                if (obj.iData == IntConstants.PROP_COMMENT || obj.iData == IntConstants.PROP_COMMENT_KV || obj.iData == IntConstants.PROP_COMMENT_KV_FULL) {
                    cnt++;
                } else if (obj.iData == IntConstants.PROP_COORD_TYPE) haveMapType = true;
            }

            // Example: checking both PROP_COMMENT and PROP_COMMENT_KV gives cnt 2 and blocks the
            // result.
            if (cnt > 1) {
                oFun.showAlert(this, null, LangUtil.translate("最多只能选择一种备注条目"));
                return;
            }
            // haveMapType implies at least one id, so get(0) exists; the coordinate-type column
            // must be the first checked item.
            if (haveMapType && (int) idList.get(0) != IntConstants.PROP_COORD_TYPE) {
                oFun.showAlert(this, null, LangUtil.translate("坐标类型必须放在第一项"));
                return;
            }
            // Runs only outside plane mode, with a nonzero object handle and a key-value comment
            // column chosen; a non-null native message is shown and stops the OK.
            if (!SetExportItemActivity.bPlaneMode && this.objItem != 0
                    && (idList.contains(IntConstants.PROP_COMMENT_KV) || idList.contains(IntConstants.PROP_COMMENT_KV_FULL))) {
                boolean bComment = idList.contains(IntConstants.PROP_COMMENT_KV_FULL) ? true : false;
                int mapType = this.currentCoordType;
                // coordType 0 is queried as 7.
                if (mapType == 0) mapType = 7;
                byte[] uMsg = JNIOMapSrv.IsObjItemTreeCommentKvSame(objItem,
                        mapType, bComment);
                if (uMsg != null) {
                    oFun.showAlert(this, null, DataUtils.bytesToString(uMsg));
                    return;
                }
            }
            bd.putIntArray("iValueList", DataUtils.toIntArray(idList));
            // Plane-coordinate columns need extra settings, so the bundle goes to
            // PlaneCoordSetActivity and the final result returns through onActivityResult under
            // reqCode; otherwise the config loaded in onCreate is attached and the screen
            // finishes.
            if (idList.contains(IntConstants.PROP_POINT_PLANE_COORD) || idList.contains(IntConstants.PROP_SHAPE_PLANE_COORD)) {
                UiHelper.startActivityForResultWithExtras(this, PlaneCoordSetActivity.class, reqCode, bd);
            } else {
                bd.putSerializable("oPlaneCoordSet", this.planeCoordCfg);
                UiHelper.finishOkWithExtras(this, bd);
            }


            return;
        }

        else if (v == this.btnEdit) {
            // The same flag gates dragging through canStartDrag, so edit mode is also drag mode.
            adapter.selected = !adapter.selected;
            UiHelper.setTextIfChanged(btnEdit,
                    LangUtil.translate(adapter.selected ? "完成" : "编辑"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * List.set returns the element it replaces, which lets the swap finish without a temporary
     * read; equal indexes return early.
     */
    public void swapItems(int index1, int index2) {
        if (index1 == index2) return;
        sDataObject obj = (sDataObject) this.dataItems.set(index1, (sDataObject) this.dataItems.get(index2));
        this.dataItems.set(index2, obj);
    }

    /**
     * Counts checked items and, as a side effect, shows the at-least-one tip when the count is
     * zero.
     */
    int countChecked() {
        int cnt = 0;
        for (Object o : this.dataItems) {
            sDataObject obj = (sDataObject) o;
            if (obj.bData) cnt++;
        }
        if (cnt <= 0)
            oFun.showTip(this, LangUtil.translate("您必须至少勾选一个条目"));
        return cnt;
    }

    VcPlaneCoordCfg planeCoordCfg = new VcPlaneCoordCfg();
    /**
     * Row codes used by onItemClick; 12, 13 and 15 match the request codes handled in
     * onActivityResult.
     */
    final int typeFileName = 11, typeCoordFmt = 12, typeCoordType = 13, typeCommentHdr = 14, typeFileEncoding = 15, typeItemCheck = 21;
    /**
     * TreeNode rows in display order: option rows, the item header, one row per data item and an
     * optional comment row.
     */
    ArrayList rowItems = new ArrayList();
    ItemListAdapter4 adapter = null;


    public void buildRows() {
        // Reset and recounted on each build; it includes the item header row, so data item k sits
        // at row headerCount + k.
        headerCount = 0;
        // clear row items:
        rowItems.clear();

        // load top items:
        if (this.getFile) {
            final TreeNode fileNameNode = new TreeNode(LangUtil.translate("文件名"), typeFileName) {
                @Override
                public void syncValue() {
                    // Reads the live fileName, so calling syncValue after the file dialog
                    // refreshes the shown value.
                    this.value = SetExportItemActivity.this.fileName;
                }
            };
            fileNameNode.index = 32768;
            fileNameNode.syncValue();
            rowItems.add(fileNameNode);
            headerCount++;
        }
        if (this.fileType) {
            // 经纬度格式
            NameList regFormatList = new NameList();
            regFormatList.addNamedValue(LangUtil.translate("自动识别"), JNIODef.LL_REG_FMT_AUTO);
            regFormatList.addNamedValue(LangUtil.translate("专用格式 - 度.分秒(DDD.MMSSssssss)"), JNIODef.LL_REG_FMT_SPEC_DDMMSS);
            TreeNode fmtNode = new TreeNode(LangUtil.translate("经纬度格式"), typeCoordFmt);
            fmtNode.index = 32768;
            fmtNode.bindIntNameData(regFormatList);
            // Selects the entry matching iLlRegFmt, falling back to the auto entry.
            fmtNode.selectIntValue(iLlRegFmt, JNIODef.LL_REG_FMT_AUTO);
            fmtNode.syncValue();
            rowItems.add(fmtNode);
            headerCount++;

            NameList encoding = new NameList();
            encoding.addNamedValue(LangUtil.translate("自动识别"), 0);
            encoding.addNamedValue("ANSI", 2);
            encoding.addNamedValue("UTF-8", 3);
            encoding.addNamedValue("UTF-16 LE", 4);
            encoding.addNamedValue("UTF-16 BE", 5);
            TreeNode codeNode = new TreeNode(LangUtil.translate("文件编码类型"), typeFileEncoding);
            codeNode.index = 32768;
            codeNode.bindIntNameData(encoding);
            codeNode.syncValue();
            rowItems.add(codeNode);
            headerCount++;
        }
        if (this.getLlFmt) {
            ArrayList llFormatList = new ArrayList();
            llFormatList.add(LangUtil.translateWithArg("经纬度单位", "度"));
            llFormatList.add(LangUtil.translateWithArg("经纬度单位", "度分"));
            llFormatList.add(LangUtil.translateWithArg("经纬度单位", "度分秒"));
            TreeNode llFmtNode = new TreeNode(LangUtil.translate("经纬度显示格式"), typeCoordFmt);
            llFmtNode.index = 32768;
            llFmtNode.names = llFormatList;
            // This row has plain names rather than a NameList, so valueIndex is the llFmt index
            // itself, which is why the result handler stores nSelect directly.
            llFmtNode.valueIndex = this.llFmt;
            llFmtNode.syncValue();
            rowItems.add(llFmtNode);
            headerCount++;
        }
        if (this.getLlType) {
            NameList llTypeList = new NameList();
            llTypeList.addNamedValue(LangUtil.translate("WGS84坐标(真实经纬度)"), IntConstants.LL_TYPE_WGS84);
            llTypeList.addNamedValue(LangUtil.translate("GCJ-02坐标(偏移经纬度)"), IntConstants.LL_TYPE_GCJ02);
            llTypeList.addNamedValue(LangUtil.translate("BD-09坐标(百度坐标)"), IntConstants.LL_TYPE_BD09);
            TreeNode llFmtNode = new TreeNode(LangUtil.translate("经纬度类型"), typeCoordType);
            llFmtNode.index = 32768;
            llFmtNode.bindIntNameData(llTypeList);
            llFmtNode.selectIntValue(this.llType, 0);
            llFmtNode.syncValue();
            rowItems.add(llFmtNode);
            headerCount++;
        }
        if (this.getCsvHdr) {
            TreeNode csvHdrNode = new TreeNode(LangUtil.translate("识别表头备注"), typeCommentHdr);
            // Index 2 marks the switch row that onItemClick flips; its state starts from valCsvHdr
            // and changes arrive in onSlipChanged through slipListener.
            csvHdrNode.index = 2;
            csvHdrNode.selected = this.valCsvHdr;
            csvHdrNode.slipListener = this;
            rowItems.add(csvHdrNode);
            headerCount++;
        }


        // load check items:
        TreeNode dataItemHdrNode = new TreeNode(LangUtil.translate("条目"), -1);
        rowItems.add(dataItemHdrNode);
        headerCount++;

        for (Object o : dataItems) {
            sDataObject obj = (sDataObject) o;
            TreeNode dataItemNode = new TreeNode(obj.sData, typeItemCheck);
            dataItemNode.index = 4096;
            dataItemNode.selected = obj.bData;
            // userData links the row to its sDataObject so a tap can write bData back.
            dataItemNode.userData = obj;
            rowItems.add(dataItemNode);
        }
        // optional comment:
        if (null != this.exportComment) {
            // Also code -1 and always appended last, after every data row.
            TreeNode commentNode = new TreeNode(this.exportComment, -1);
            rowItems.add(commentNode);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode node = (TreeNode) this.rowItems.get(position);
            if (null == node) return;
            if (node.index == 2) {
                // Tapping the row flips the switch through the same listener a direct toggle uses,
                // so both paths update valCsvHdr.
                node.slipListener.onSlipChanged(node.switchButton, !node.selected);
            }
            LangUtil.touch(node.code);
            switch (node.code) {
                case typeFileName:
                    // The callback stores the picked path and name; sFileName is updated too so
                    // the next dialog opens with the chosen name.
                    oFun.showFileDialog(this, this.sFileName, this.exportExt, (pathName, fileName) -> {
                        this.pathName = pathName;
                        this.fileName = fileName;
                        this.sFileName = fileName;
                        node.syncValue();
                        adapter.notifyDataSetChanged();
                    });
                    break;
                case typeCoordFmt:
                case typeCoordType:
                case typeFileEncoding:
                    // Opens a single-choice screen for the row; the pick comes back to
                    // onActivityResult under the row's code.
                    SingleCheckActivity.launchFromItem(this, position, node);
                    break;
                case typeItemCheck:
                    sDataObject obj = DataUtils.castObject(node.userData, sDataObject.class);
                    // Keeps the row and the data flag in step, since OK reads only bData.
                    node.selected = obj.bData = !node.selected;
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onItemMoved(DragListView view, ListAdapter adapter, int from, int to) {
        if (from == to)
            return;
        TreeNode f = (TreeNode) rowItems.get(from);
        TreeNode t = (TreeNode) rowItems.get(to);
        if (f == null || t == null) return;
        // Option rows and the item header are fixed, so any move from or onto them is ignored.
        if (from < headerCount || to < headerCount) return;
        // The last row is never a drop target; with a comment row this keeps it last, and without
        // one it blocks the last item's slot.
        if (to == this.rowItems.size() - 1) return;
        if (from >= to && to > 0 && rowItems.get(to - 1) == null) return;

        DataUtils.moveItem(rowItems, from, to);
        // Data indexes are row indexes minus headerCount. Example: with 3 header rows, moving row
        // 5 to row 7 moves data item 2 to 4.
        DataUtils.moveItem(dataItems, from - headerCount, to - headerCount);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragStart(DragListView lv, ListAdapter adapter, int position) {

    }

    @Override
    public void onDragMoved(DragListView lv, ListAdapter adapter, int from, int to, boolean onMoveItem) {
    }

    @Override
    public void onDragStopped() {
    }

    @Override
    public boolean canDrag(DragListView lv, ListAdapter adapter, int position) {
        return false;
    }

    @Override
    public boolean canStartDrag(DragListView lv) {
        // Dragging can start only while edit mode is on.
        return this.adapter.selected;
    }

    @Override
    public void onDragEnd(DragListView lv, ListAdapter adapter, int position) {

    }

    int headerCount = 0;

    @Override
    public void onDragPrepare() {

    }

    @Override
    public void onDragSelectionChanged(DragListView view, ListAdapter adapter, int selected, boolean stopped) {
    }

    @Override
    public int getTargetViewId(DragListView lv) {
        return 0;
    }

    @Override
    public int getHandleViewId(DragListView lv) {
        // Tells DragListView which view id in a row acts as the drag handle.
        return ViewIds.imageView_dragHandle;
    }

    @Override
    public void onSlipChanged(View view, boolean checked) {
        // Maps the switch back to its row; a view without a row is ignored.
        TreeNode node = TreeNode.fromSwitchView(view);
        if (null == node) return;
        final int code = node.code;
        node.selected = checked;
        if (code == typeCommentHdr) {
            // Only the comment-header switch is tracked; its value is sent at OK when getCsvHdr is
            // set.
            this.valCsvHdr = checked;
        }
        adapter.notifyDataSetChanged();
    }
}
