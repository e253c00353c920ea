/*
 * Provides an Android screen for editing one relate-point scheme (VcOvRelateProj): its name,
 * coordinate type, central meridian and a list of VcCadCoordAdj points. onCreate reads flags from
 * the launching intent and fills the point list either from the shared AppSettings.pendingList or
 * from the scheme's own pPoint array. rebuildItems then turns the scheme and points into TreeNode
 * rows for the list adapter. Row taps edit values through a dialog or a child activity, whose
 * results return through onActivityResult. Save validates the name and point count, writes the
 * points back into pPoint, and either returns the scheme to the caller or forwards it to
 * CadArgImportActivity, while AppSettings.cadImportActive and pendingList are shared with other
 * screens.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.LangUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class RelateProjSetActivity extends ImmersiveBaseActivity implements 
android.view.View.OnClickListener
, AdapterView.OnItemClickListener{
    TextView titleText;
    Button cancelButton;
    Button saveButton;
    ListView itemList;
    LinearLayout bottomBar;
    Button addPointButton;
    Button extractPointButton;
    Button deletePointButton;
    
    VcOvRelateProj relateProj;
    /**
     * Request code for the point picker; onActivityResult treats a requestCode equal to
     * typeCoordType as a coordinate-type choice, so this value must stay different from that one.
     */
    final int pointRequestCode = 1002;
    /**
     * Stays -1 only when the intent has no extras; otherwise it is read from "nIndex" and handed
     * back in the save result and to checkDuplicate.
     */
    int projIndex = -1;
    boolean checkSameName = false; //是否需要检测名字重复
    /**
     * Nothing in this class sets this to true; if it were true, the bottom bar would be hidden,
     * point add and delete would be refused, and no point rows would be built.
     */
    boolean readOnly = false;
    boolean fastAddPoint = false;
    boolean setRelateProjOnMap = false;
    /**
     * Set in onActivityResult when a child returns without extras and the CAD tool is in use; it
     * makes confirmExit ask before leaving and lets save go on to CadArgImportActivity.
     */
    boolean cadImportDone = false;
    /**
     * The field starts as false, but readIntentExtras replaces it with true whenever extras exist
     * without "bNoUseCadTool", so the CAD flows run only when a caller passes false.
     */
    boolean noCadTool = false;

    /**
     * Working list of VcCadCoordAdj, copied into relateProj.pPoint only on save; items holds the
     * TreeNode rows that rebuildItems derives from relateProj and this list.
     */
    ArrayList points = new ArrayList<>();
    ArrayList items = new ArrayList<>();
    ItemListAdapter4 itemAdapter = null;
    /**
     * Row codes stored in TreeNode.code so that onItemClick can dispatch on them; rows built with
     * code -1 do not react to taps.
     */
    final int typeName = 12;
    final int typeCoordType = 13;
    final int typeMeridian = 14;
    final int typePoint = 21;

    /**
     * Finishes at once unless a CAD import is running or an on-map import has already completed;
     * in those cases it asks first, and on confirmation it also clears the shared import flag and
     * pending points.
     */
    private void confirmExit() {
        if (!AppSettings.cadImportActive && !(setRelateProjOnMap && cadImportDone)) {
            finish();
            return;
        }
        oFun.showConfirmDialog(this, null, LangUtil.translate("返回将会直接退出CAD导入流程，确定要退出吗？"), (dialog, which) -> {
            finish();
            AppSettings.cadImportActive = false;
            AppSettings.pendingList.clear();
        });
    }
    /**
     * Scans from the last entry down and compares the names as UTF-8 bytes. On the first match it
     * shows a message and returns true; a null or empty array, or a null scheme, gives false
     * without any message.
     */
    public boolean hasSameName(VcOvRelateProj[] oaProj,VcOvRelateProj oRelPrj)
    {
        if (oaProj == null || oaProj.length <= 0 || oRelPrj == null)
            return false;
        for(int i = oaProj.length - 1; i >= 0; i--)
        {
            VcOvRelateProj oTmpProj = oaProj[i];
            if (DataUtils.utf8Equals(oTmpProj.strName, oRelPrj.strName))
            {
                oFun.showGeneralMessage(this, LangUtil.format("%s[%s]",
                        LangUtil.translate("已存在相同的名称"),
                        DataUtils.bytesToString(oRelPrj.strName)));
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the helper consumed this result, so none of the handling
        // below runs.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        // A result without extras counts as the end of a CAD step, unless this screen runs without
        // the CAD tool.
        if (extras == null) {
            if (!noCadTool)
                cadImportDone = true;
            return;
        }
        if (requestCode == typeCoordType) {
            int nSelect = extras.getInt("nSelect");
            int iItem = extras.getInt("iData");
            // "iData" is the row position and "nSelect" an index into the row's parallel names and
            // intValues lists. For example, nSelect 2 selects Coord_Km from the list that
            // rebuildItems builds, and that int is copied into iCoordType.
            TreeNode item = (TreeNode) items.get(iItem);
            if (item == null)
                return;
            item.valueIndex = nSelect;
            item.syncValue();
            this.relateProj.iCoordType = item.getCurrentIntValue();
            itemAdapter.notifyDataSetChanged();
        } else if (requestCode == pointRequestCode) {
            Serializable objSer = OvSerializableArray.gettSerializableArray(extras, "oarrOvRelSel");
            VcCadCoordAdj[] oaOvRelSel = DataUtils.castObject(objSer, VcCadCoordAdj[].class);
            if (oaOvRelSel == null)
                return;
            int nCount = DataUtils.arrayLength(oaOvRelSel);
            if (nCount <= 0)
                return;
            // Incoming points are merged by name: for each one, removeSameNamePoint drops any
            // existing point with that name, and the new one is appended at the end. For example,
            // [A, B] plus an incoming B becomes [A, B(new)].
            RelatePointMgrActivity.clearCheckFlags(oaOvRelSel);
            for (int i = 0; i < nCount; i++) {
                VcCadCoordAdj adj = oaOvRelSel[i];
                removeSameNamePoint(adj);
                points.add(adj);
                // In on-map CAD mode, each addition is mirrored into the shared pending list; the
                // delete path removes entries from it again through removePendingByName.
                if (setRelateProjOnMap && !noCadTool)
                    AppSettings.pendingList.add(adj);
            }
            rebuildItems();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            if (noCadTool) {
                finish();
                return;
            }
            confirmExit();
            return;
        }else if (v == saveButton) {
            // When the CAD tool is in use, the caller's extras are reused, so values such as
            // "sFileName" travel on with the save result or to CadArgImportActivity.
            Bundle extras = new Bundle();
            if (!noCadTool && getIntent().getExtras() != null)
                extras = getIntent().getExtras();

            int nSize = DataUtils.byteLength(relateProj.strName);
            // An empty name is filled from "sFileName" (or "Simple_CAD") only in on-map CAD mode.
            // It is rejected only when noCadTool is true; otherwise save continues with the name
            // still empty.
            if (nSize <= 0) {
                if (setRelateProjOnMap && !noCadTool) {

                    String sName = extras.getString("sFileName",
                            "Simple_CAD");
                    relateProj.strName = DataUtils.utf8Bytes(sName);
                    nSize = DataUtils.byteLength(relateProj.strName);
                }
                if (nSize <= 0) {
                    if (noCadTool) {
                        oFun.showGeneralMessage(this, LangUtil.translate("名称不能为空"));
                        return;
                    }
                }
            }
            // A read-only scheme cannot be saved under a name that the native scheme list already
            // holds.
            if (readOnly) {
                String nameString = DataUtils.bytesToString(relateProj.strName);
                if (JNIOMapSrv.FindOvRelateProjListInfo(nameString) != null) {
                    oFun.showGeneralMessage(this, LangUtil.format("%s[%s]",
                            LangUtil.translate("已存在相同的名称"), nameString));
                    return;
                }
            }
            // Point edits are committed to the scheme here; before this line, add and delete
            // change only the local list.
            relateProj.pPoint = (VcCadCoordAdj[]) DataUtils.toArray(points, VcCadCoordAdj.class);
            int nPSize = DataUtils.arrayLength(relateProj.pPoint);

            // At least one point is required only without the CAD tool; the CAD path may save a
            // scheme that has no points.
            if (noCadTool && nPSize <= 0) {
                String sTmp = LangUtil.fillPlaceholders(
                        LangUtil.translateWithLong("请至少选择%1个关联点", 1L), 1);
                if (readOnly) {
                    sTmp = sTmp + LangUtil.format("[%s]", LangUtil.translate("未知错误"));
                }
                oFun.showGeneralMessage(this, sTmp);
                return;
            }
            // In fast-add mode, a CAD-mode name that clashes stops the save, and an empty CAD-mode
            // name becomes "Simple_CAD". Any name that still exists then gets a numeric suffix.
            // Example: if "Plan" and "Plan_1" exist, the loop tests "Plan_1", then "Plan_2", and
            // keeps "Plan_2"; if "Plan" is free, strf stays empty and the name is kept.
            if (checkSameName) {
                boolean isSameName = false;
                if (fastAddPoint) {
                    if (noCadTool == false) {
                        if (nSize > 0) {
                            isSameName = hasSameName(
                                    JNIOMapSrv.GetOvRelateProjListInfo(), relateProj);
                        } else
                            relateProj.strName = DataUtils.utf8Bytes("Simple_CAD");
                    }
                    if (isSameName)
                        return;
                    String nameString = DataUtils.bytesToString(relateProj.strName);
                    VcOvRelateProj oProj = JNIOMapSrv.FindOvRelateProjListInfo(nameString);
                    String strf = "";
                    int index = 1;
                    while (oProj != null) {
                        strf = LangUtil.format("%s_%d", nameString, index);
                        oProj = JNIOMapSrv
                                .FindOvRelateProjListInfo(strf);
                        index++;
                    }
                    if (!strf.isEmpty()) {
                        nameString = strf;
                    }
                    relateProj.strName = DataUtils.utf8Bytes(nameString);
                    rebuildItems();
                } else {
                    // Outside fast-add mode, the duplicate check is delegated to the open manager
                    // screen; if no instance is set, no check is made at all.
                    RelateProjMgrActivity relateProjMgrActivity = RelateProjMgrActivity.instance;
                    if (relateProjMgrActivity != null) {
                        isSameName = relateProjMgrActivity.checkDuplicate(
                                this, relateProj, projIndex, 1);
                    }
                }
                if (isSameName) {
                    return;
                }
            }
            extras.putSerializable("ovRelateProj", relateProj);
            extras.putInt("nIndex", projIndex);
            // Without the CAD tool, the scheme and its index simply go back to the caller.
            if (noCadTool) {
                UiHelper.finishOkWithExtras(this, extras);
                return;
            }
            // An on-map import goes on to CadArgImportActivity with the same extras; this branch
            // does not finish the screen.
            if (setRelateProjOnMap && (AppSettings.cadImportActive || cadImportDone)) {
                UiHelper.startActivityForDefaultResult(this, CadArgImportActivity.class,extras);
                AppSettings.cadImportActive = false;
            } else {
                // Otherwise, a non-empty point list replaces the shared pending list, and "bSave"
                // marks the result as a completed save.
                if (!points.isEmpty()) {
                    AppSettings.pendingList.clear();
                    AppSettings.cadImportActive = false;
                    AppSettings.pendingList.addAll(points);
                }
                AppSettings.cadImportActive = false;
                extras.putBoolean("bSave", true);
                UiHelper.finishOkWithExtras(this, extras);
            }
        } else if (v == addPointButton) {
            // Opens the point picker with "iSltType" 2; the chosen points come back under
            // pointRequestCode.
            if (!readOnly) {
                Bundle extras = new Bundle();
                extras.putInt("iSltType", 2);
                UiHelper.startActivityForResultWithExtras(this, RelatePointMgrActivity.class, pointRequestCode, extras);
            }
        } else if (v == deletePointButton) {
            // Only points whose bTmpCheck equals 1 count here; the toggle in onItemClick sets that
            // flag to exactly 0 or 1.
            int nCheck = countCheckedPoints();
            if (nCheck < 1) {
                oFun.showGeneralMessage(this, LangUtil.translate("您没有选择任何条目"));
                return;
            }
            if (!readOnly){
                // The loop walks backwards so that each removal does not shift the indices still
                // to be visited; in on-map mode, the same names are also removed from the shared
                // pending list.
                for (int i = points.size() - 1; i >= 0; i--) {
                    VcCadCoordAdj adj = (VcCadCoordAdj) points.get(i);
                    if (adj.bTmpCheck != 0) {
                        if (setRelateProjOnMap)
                            removePendingByName(adj);
                        points.remove(i);
                    }
                }
                rebuildItems();
            }
        } else if (v == extractPointButton) {
            // With nothing pending and no import running, the screen returns to the caller with
            // check, on-map and fast-add flags. Otherwise it writes "openForCadArgImport" false
            // into this screen's intent and opens CadToolActivity with those extras.
            if (fastAddPoint) {
                Bundle extras = new Bundle();
                if (AppSettings.pendingList.isEmpty() && !AppSettings.cadImportActive) {
                    extras.putBoolean("bCheckSame", true);
                    extras.putBoolean("bSetRelatePrjOnMap", true);
                    extras.putBoolean("bFastAddPt", fastAddPoint);
                    UiHelper.finishOkWithExtras(this, extras);
                    return;
                }
                AppSettings.cadImportActive = false;
                extras.putBoolean("openForCadArgImport", false);
                getIntent().putExtras(extras);
                UiHelper.startActivityForDefaultResult(this, CadToolActivity.class, getIntent().getExtras());
                return;
            }
            // Outside fast-add mode, the current points are passed to
            // RelatePointMgrActivity.importAdjs with false.
            if (!readOnly) {
                VcCadCoordAdj[] oaRel = (VcCadCoordAdj[]) DataUtils.toArray(
                        points, VcCadCoordAdj.class);
                int nCount = DataUtils.arrayLength(oaRel);
                if (nCount > 0) {
                    RelatePointMgrActivity.importAdjs(this, oaRel, false);
                }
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
        if (!readIntentExtras()) {
            finish();
            return;
        }
        // relateProj is still null when there were no extras or the "ovRelateProj" cast failed, so
        // a blank scheme is used instead.
        if (relateProj == null)
            relateProj = new VcOvRelateProj();

        setContentView(ResourceIds3.layoutRelateProjSet);
        titleText = (TextView) findViewById(ViewIds.titleView);
        cancelButton = (Button) findViewById(ViewIds.cancelButton);
        saveButton = (Button) findViewById(ViewIds.saveButton);
        itemList = (ListView) findViewById(ViewIds.listView);
        bottomBar = (LinearLayout) findViewById(ViewIds.bottomBar);
        addPointButton = (Button) findViewById(ViewIds.addPointButton);
        extractPointButton = (Button) findViewById(ViewIds.extractPointButton);
        deletePointButton = (Button) findViewById(ViewIds.deletePointButton);
        bindTexts();
        UiHelper.setVisibilityIfChanged(saveButton, 0);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        itemList.setOnItemClickListener(this);
        if (readOnly) {
            UiHelper.setVisibilityIfChanged(bottomBar, View.GONE);
        }
        UiHelper.setVisibilityIfChanged(extractPointButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(deletePointButton, View.VISIBLE);

        addPointButton.setOnClickListener(this);
        extractPointButton.setOnClickListener(this);
        deletePointButton.setOnClickListener(this);
        itemAdapter = new ItemListAdapter4(this, items);
        itemList.setAdapter(itemAdapter);
        // Pending entries are copied field by field, so toggling checks here does not change the
        // shared objects. Only the name, CAD xy and lat/lng are copied; every other field keeps
        // its VcCadCoordAdj default.
        if (setRelateProjOnMap && !noCadTool) {
            int nTmpSize = AppSettings.pendingList.size();
            VcCadCoordAdj[] oaRel = new VcCadCoordAdj[nTmpSize];
            for (int i = 0; i < nTmpSize; i++) {
                VcCadCoordAdj tmp = AppSettings.pendingList
                        .get(i);
                VcCadCoordAdj copy = new VcCadCoordAdj();
                oaRel[i] = copy;
                copy.strName = tmp.strName;
                copy.dxCad = tmp.dxCad;
                copy.dyCad = tmp.dyCad;
                copy.latAldador = tmp.latAldador;
                copy.lngAldador = tmp.lngAldador;
            }
            int nCount = DataUtils.arrayLength(oaRel);
            if (nCount > 0)
                RelatePointMgrActivity.clearCheckFlags(oaRel);
            for (int i = 0; i < nCount; i++) {
                VcCadCoordAdj adj = oaRel[i];
                removeSameNamePoint(adj);
                points.add(adj);
            }
        } else
            DataUtils.addNonNull(points, relateProj.pPoint);

        rebuildItems();

        // Back press follows the same confirmation path as cancel in CAD mode, including clearing
        // the shared state when the user confirms.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmExit();
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == itemList) {
            TreeNode item;
            item = (TreeNode) items.get(position);
            if (item == null)
                return;
            int nCode = item.code;
            LangUtil.discard(nCode);

            if (nCode == typeName || nCode == typeMeridian) {
                editItemValue(item);
            }else if (nCode == typePoint) {
                // The check state is kept both on the row and in bTmpCheck, because rebuildItems
                // recreates the rows from bTmpCheck and delete reads it too.
                VcCadCoordAdj pt = DataUtils.castObject(item.userData, VcCadCoordAdj.class);
                boolean bSelected = item.selected;
                bSelected = !bSelected;
                item.selected = bSelected;
                pt.bTmpCheck = bSelected ? 1 : 0;
                itemAdapter.notifyDataSetChanged();
            }else if (nCode == typeCoordType) {
                SingleCheckActivity.launchFromItem(this, position, item);
            }
        }
    }

    /**
     * Removes every point whose UTF-8 name matches, not just the first one, walking backwards so
     * that the removals are index-safe.
     */
    void removeSameNamePoint(VcCadCoordAdj adj) {

        for (int i = points.size() - 1; i >= 0; i--) {
            VcCadCoordAdj adjTmp = (VcCadCoordAdj) points.get(i);
            if (DataUtils.utf8Equals(adj.strName, adjTmp.strName))
                points.remove(i);
        }
    }
    private void removePendingByName(VcCadCoordAdj adj) {
        for (int j = AppSettings.pendingList.size() - 1; j >= 0; j--) {
            VcCadCoordAdj pending = AppSettings.pendingList.get(j);
            if (DataUtils.utf8Equals(adj.strName, pending.strName))
                AppSettings.pendingList.remove(j);
        }
    }
    /**
     * Missing extras leave all the field defaults in place; "nIndex" then defaults to 0 through
     * Bundle.getInt, and the method returns true on both paths.
     */
    boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return true;
        projIndex = extras.getInt("nIndex");
        relateProj = DataUtils
                .castObject(extras.getSerializable("ovRelateProj"), VcOvRelateProj.class);
        checkSameName = extras.getBoolean("bCheckSame");
        fastAddPoint = extras.getBoolean("bFastAddPt");
        setRelateProjOnMap = extras.getBoolean("bSetRelatePrjOnMap", false);
        noCadTool = extras.getBoolean("bNoUseCadTool", true);
        return true;
    }
    void bindTexts() {
        UiHelper.setTextIfChanged(titleText, LangUtil.translateWithArg("单数", "关联点方案"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(addPointButton, LangUtil.translate("添加关联点"));
        // In fast-add CAD mode, the extract button leads to CadToolActivity, so its label says the
        // points come from the map.
        UiHelper.setTextIfChanged(extractPointButton, LangUtil.translate((fastAddPoint
                && !noCadTool) ? "从地图提取关联点" : "提取关联点"));
        UiHelper.setTextIfChanged(deletePointButton, LangUtil.translate("删除关联点"));
    }
    public int countCheckedPoints() {
        int count = 0;
        for (int i = points.size() - 1; i >= 0; i--) {
            VcCadCoordAdj oPt = (VcCadCoordAdj) points.get(i);
            if (oPt.bTmpCheck == 1)
                count++;
        }
        return count;
    }
    /**
     * The row order is fixed: a blank row, name, coordinate type, meridian, a hint row, then one
     * row per point. onItemClick finds rows by position and code, so positions in items must match
     * this build.
     */
    public void rebuildItems() {
        ArrayList paValueID;
        items.clear();

        TreeNode item = new TreeNode("", -1);
        items.add(item);

        item = new TreeNode(LangUtil.translate("名称"), typeName) {
            @Override
            public void syncValue() {
                // Reads relateProj live, so any later syncValue call shows the current name
                // without a rebuild.
                value = DataUtils.bytesToString(relateProj.strName);
            }
        };
        item.index = 32768;
        item.syncValue();
        items.add(item);

        paValueID = new ArrayList<>();
        // The first option has value 0, followed by the three unit types; the names come from
        // JNIOCommon in the same order, so names and intValues stay parallel.
        paValueID.add(0);
        paValueID.add(ProjTypeDef.Coord_Meters);
        paValueID.add(ProjTypeDef.Coord_Km);
        paValueID.add(ProjTypeDef.Coord_Feet);
        ArrayList paCoordList = new ArrayList();

        for (Object o : paValueID) {
            String coord = JNIOCommon.GetMerCoordType((Integer) o, true, false);
            paCoordList.add(coord);
        }

        item = new TreeNode(LangUtil.translate("坐标类型"), typeCoordType);
        item.index = 32768;
        item.names = paCoordList;
        item.intValues = paValueID;
        item.selectIntValue(relateProj.iCoordType, 0);
        item.syncValue();
        items.add(item);

        item = new TreeNode(LangUtil.translate("中央经线"), typeMeridian) {
            @Override
            public void syncValue() {
                // Like the name row, this row reads relateProj live, so editItemValue only needs
                // to call syncValue after it changes the field.
                String format = LangUtil.format("%f", relateProj.fMeridianLng);
                value = format;
            }
        };
        item.index = 32768;
        item.syncValue();
        items.add(item);

        item = new TreeNode(LangUtil.translate("中央经线为0时表示默认"), -1);
        items.add(item);
        if (!readOnly) {
            for (Object oTmp : points) {
                VcCadCoordAdj oPt = (VcCadCoordAdj) oTmp;
                String sPre = "";
                // The "g" prefix marks points that have bOffset set and whose lng/lat pass
                // MapUtils.isWithinBounds.
                if (oPt.bOffset != 0 && MapUtils.isWithinBounds(oPt.lngAldador, oPt.latAldador))
                    sPre = "g";

                String sTmp = LangUtil.translateWithArg("单数", "关联点")
                        + ": " + DataUtils.bytesToString(oPt.strName);
                sTmp += "\n";
                sTmp += LangUtil.translate("详情") + ": ll:"
                        + sPre + oPt.lngAldador + ","
                        + oPt.latAldador
                        + LangUtil.format(", xy: %.7f,%.7f",
                        oPt.dxCad, oPt.dyCad);
                item = new TreeNode(sTmp, typePoint);
                item.index = 4096;
                item.selected = (oPt.bTmpCheck != 0);
                item.userData = oPt;
                items.add(item);
            }
        }
        itemAdapter.notifyDataSetChanged();
    }
    /**
     * Opens an input dialog prefilled with the row's current text. Empty input is ignored, so the
     * name cannot be cleared here; a meridian entry is turned into a number by JNIOCommon.batof
     * from its UTF-8 bytes.
     */
    void editItemValue(TreeNode item) {
        int nCode = item.code;
        String sOldValue = item.value;

        StringCallback callback = sValue -> {
            if (sValue.isEmpty()) return;
            byte[] btNewValue = DataUtils.utf8Bytes(sValue);
            if (nCode == typeName) {
                relateProj.strName = btNewValue;
            } else if (nCode == typeMeridian) {
                relateProj.fMeridianLng = JNIOCommon.batof(btNewValue);
            }
            // Refreshes the row text from the field that was just written, then redraws the list.
            item.syncValue();
            itemAdapter.notifyDataSetChanged();
        };

        // the meridian is entered as a number
        int inputType = (nCode == typeMeridian) ? 2 : 0;

        InputDialogHelper.showSimpleInputDialog(
                this,
                callback,
                item.title,
                LangUtil.format("%s:", LangUtil.translate("请输入")),
                sOldValue,
                null, null,
                inputType
        );
    }


}
