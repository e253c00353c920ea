/*
 * Edits the points of one map track one at a time, showing the current point as a list of rows
 * with paging controls. onCreate reads an object id and a 1-based start index from the intent,
 * copies the track's points into the local points array while the native object lock is held, and
 * builds the rows. Each navigation path (prev, next, first, last, jump, selector) calls storePoint
 * on the old index before loadCurrentPoint reads the new one, so edits stay in the array while
 * paging. Batch editing hands the array over through a static field of PointBatchEditActivity and
 * takes it back in onActivityResult. Saving writes the whole array back with
 * SetObjMapTrackPointExt2.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxImageButton;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class MapTrackPointActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {
    // ===== 视图 =====
    Button cancelButton;
    Button saveButton;
    Button selectButton;

    MyBoxImageButton prevButton;
    MyBoxImageButton nextButton;

    TextView titleView;
    TextView pageLabel;

    TrackSetViews toolbar;

    // ===== 数据 =====

    ListView listView;
    VcMapTrack track;
    VcMapTrackPoint[] points;
    VcMapTrackAdvAttr advAttr;

    /**
     * Holds the 0-based current index in valueIndex and the point count in sortOrder; both the
     * next button's bound and the save guard read sortOrder.
     */
    TreeNode pageSelector;

    // ===== 状态 =====
    boolean editable;
    boolean dirty;
    /**
     * Set false after a batch edit returns a different point count; saving then asks for
     * confirmation first.
     */
    boolean countUnchanged = true;

    int objId = 0;
    /**
     * Taken from the intent extra iSelIndex; values of 1 or more make onCreate jump to that page
     * after the first load.
     */
    int selIndex = 0;// 跳转到指定索引的点，以1计数

    // ===== 列表 =====

    ArrayList rows = new ArrayList<>();
    ToggleListAdapter adapter = null;

    /**
     * The point currently shown; storePoint writes it back into points at a given index, and the
     * row callbacks mutate it in place.
     */
    VcMapTrackPoint point;

    String cadTitle;
    String ddTitle;
    String signText;

    // ===== 行代码与请求码 =====
    final int LNG_ROW = 11;
    final int LAT_ROW = 12;
    final int ALT_ROW = 13;
    final int EDIT_ROW = 14;
    final int TIME_ROW = 15;
    final int CAD_ROW = 21;
    final int DD_ROW = 22;

    final int REQ_SELECT = 101;
    final int REQ_BATCH_EDIT = 102;
    boolean realLl;

    @Override
    public void onSlipChanged(View switchView, boolean checkState) {
        // Maps the switch view back to its row node; switches that belong to no row are ignored.
        TreeNode clickNode = TreeNode.fromSwitchView(switchView);
        if (clickNode == null) return;

        int code = clickNode.code;
        clickNode.selected = checkState;

        // The editable flag later decides, in storePoint, whether the point's coordinates are
        // converted before being written back.
        if (code == EDIT_ROW) {
            editable = checkState;
        }
        adapter.notifyDataSetChanged();
    }

    private void initPageSelector() {

        ArrayList names = new ArrayList();

        // Builds 1-based labels, e.g. nMtp = 3 gives "1", "2", "3", for the selection screen.
        for (int i = 1; i <= track.nMtp; i++) {
            names.add(String.valueOf(i));
        }

        pageSelector = new TreeNode(LangUtil.translate("轨迹点"), REQ_SELECT);
        pageSelector.names = names;
        pageSelector.sortOrder = track.nMtp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative result means the shared helper consumed this result, so no local handling
        // follows.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (null == bundle) return;

        if (requestCode == REQ_SELECT) {

            int oldSel = pageSelector.valueIndex;
            pageSelector.valueIndex = bundle.getInt("nSelect");

            // 保存旧点数据到points数组
            storePoint(editable, oldSel);
            loadCurrentPoint();
        } else if (requestCode == REQ_BATCH_EDIT) {
            // The batch editor returns its edited array through the same static field it was
            // given, and the array may hold a different number of points.
            points = PointBatchEditActivity.pendingTrackPoints;
            PointBatchEditActivity.graphMode = false;

            int nMtp = bundle.getInt("iNmtp");
            countUnchanged = (nMtp == track.nMtp);
            track.nMtp = nMtp;
            initPageSelector();

            // Keeps the index in range when points were removed, e.g. index 9 with a new count of
            // 5 becomes 4.
            if (pageSelector.valueIndex >= nMtp) {
                pageSelector.valueIndex = nMtp - 1;
            }
            loadCurrentPoint();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == cancelButton) {
            finish();
            return;
        }

        if (v == saveButton) {
            // Tracks with a signature cannot be saved from here until the signature is removed.
            if (JNIOMapSrv.IsObjMapTrackSignature(objId)) {
                oFun.showTitledMessage(this, null, LangUtil.translate("请先删除签名再进行编辑"));
                return;
            }
            // An empty track or no loaded point leaves nothing to save.
            if (pageSelector.sortOrder <= 0
                    || point == null)
                return;

            if (!countUnchanged) {
                DialogInterface.OnClickListener clickOk = (dialog, which) -> saveTrack();
                oFun.showConfirmDialog(this, null, LangUtil.translate("轨迹点的数量发生了变化，确定要继续吗？"), clickOk);
            } else {
                saveTrack();
            }
            return;
        }

        if (v == selectButton) {
            SingleCheckActivity.launchFromItem(this, 0, pageSelector);

        } else if (v == prevButton) {
            int index = pageSelector.valueIndex;
            // Stops at the first point; the index is changed before storePoint, which still
            // receives the old index.
            if (index > 0) {
                pageSelector.valueIndex = index - 1;

                // 保存旧数据并加载新点
                storePoint(editable, index);
                loadCurrentPoint();
            }
        } else if (v == nextButton) {
            int index = pageSelector.valueIndex;
            // sortOrder holds the point count, so the last valid index is sortOrder - 1.
            if (index < pageSelector.sortOrder - 1) {
                pageSelector.valueIndex = index + 1;

                // 保存旧数据并加载新点
                storePoint(editable, index);
                loadCurrentPoint();
            }
        } else if (v == toolbar.buttonBack || v == toolbar.buttonOk) {
            int curSel = pageSelector.valueIndex;

            if (v == toolbar.buttonBack) {
                // Already on the target page: returning early skips a needless store and reload.
                if (curSel == 0) return;
                pageSelector.valueIndex = 0;
            } else {
                if (curSel == track.nMtp - 1) return;
                pageSelector.valueIndex = track.nMtp - 1;
            }

            // 保存当前脏数据
            storePoint(editable, curSel);
            loadCurrentPoint();
        } else if (v == toolbar.buttonShareB) {
            DialogUtils.showSimpleInputDialog(this, text -> {
                // The typed text goes through atoi, and gotoPage clamps the result to the range
                // 1..nMtp.
                gotoPage(JNIOCommon.atoi(text));
            }, LangUtil.translate("跳转"),
                    LangUtil.format("%s:", LangUtil.translate("请输入")),
                    null, null, null, 1);

        } else if (v == toolbar.buttonShareC) {
            int nSelect = pageSelector.valueIndex;
            // Stores the current point first so the batch editor receives the latest edits.
            storePoint(editable, nSelect);

            Bundle bundle = new Bundle();
            PointBatchEditActivity.pendingTrackPoints = points;
            bundle.putBoolean("bRealLl", (track.bRealLl != 0));
            bundle.putInt("iNmtp", track.nMtp);
            UiHelper.startActivityForResultWithExtras(this, PointBatchEditActivity.class, REQ_BATCH_EDIT, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras or a non-zero object id, the screen closes at once.
        if (!loadArguments()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_map_trk_pt_edit_02);

        titleView = findViewById(R.id.tvTitle);
        cancelButton = findViewById(R.id.pt_cancel);
        saveButton = findViewById(R.id.pt_ok);

        toolbar = new TrackSetViews(this);
        listView = findViewById(R.id.pt_list);

        pageLabel = findViewById(R.id.pt_txtIndex);

        prevButton = findViewById(R.id.btn_prev);
        nextButton = findViewById(R.id.btn_next);
        selectButton = findViewById(R.id.pt_select);

        setupTexts();

        // ================= 锁定对象，获取轨迹 =================
        JNIOMapSrv.LockObj(true);

        track = JNIOMapSrv.GetObjMapTrack(this.objId, false);
        if (track == null) {
            // Each early exit unlocks first so the lock taken above is not left held.
            JNIOMapSrv.UnLockObj(true);
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }

        points = JNIOConvObj.MyGetLatLngPointArray(track.pMtp, track.nMtp);
        if (points == null) {
            JNIOMapSrv.UnLockObj(true);
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }

        // The point array is read and the lock released before any UI work.
        JNIOMapSrv.UnLockObj(true);
        dirty = false;

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        toolbar.setClickListener(this);
        listView.setOnItemClickListener(this);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        // ================= 高级属性 =================
        long advAttrPtr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
        // A zero pointer means there are no advanced attributes; a default object is used instead
        // so later field reads do not dereference null.
        if (advAttrPtr != 0) {
            advAttr = JNIOConvObj.GetMapTrackAdvAttrObj(advAttrPtr);
        }

        // 兜底保护，防止 NPE
        if (advAttr == null) {
            advAttr = new VcMapTrackAdvAttr();
        }

        cadTitle = LangUtil.translate("整数");
        cadTitle = LangUtil.translate(DataUtils.bytesToString(advAttr.sNamePtInt));

        ddTitle = LangUtil.translate(DataUtils.bytesToString(advAttr.sNamePtDd));

        initPageSelector();

        // ================= 列表 =================
        adapter = new ToggleListAdapter(this, rows);
        listView.setAdapter(adapter);

        // The first point must be loaded before gotoPage, because gotoPage stores the current
        // point at its old index.
        loadCurrentPoint();

        if (selIndex >= 1) {
            gotoPage(selIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handoff so the point array is not kept alive after this screen closes.
        PointBatchEditActivity.pendingTrackPoints = null;
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        if (parent != listView) return;

        TreeNode clickNode = (TreeNode) rows.get(position);
        if (clickNode == null) return;

        // 111: 开关行
        if (clickNode.index == 111) {
            // Switch rows (type 111) toggle when the whole row is tapped, by calling their
            // listener with the inverted state.
            clickNode.slipListener.onSlipChanged(clickNode.switchButton, !clickNode.selected);
        }

        int code = clickNode.code;
        LangUtil.discard(code);

        if (code == EDIT_ROW) {
            // 开关行无需弹出编辑框
        } else if (code == TIME_ROW) {

            int time = point.time;
            // The index is captured when the dialog opens, so the picked time is written to the
            // slot the dialog was opened for.
            int index = pageSelector.valueIndex;

            DialogUtils.showTimedDialog(this, time, theTime -> {
                point.time = theTime;
                points[index] = point;

                // 更新该行
                clickNode.syncValue();
                adapter.notifyDataSetChanged();
            }, LangUtil.translate("时间"), false);

        } else {
            editRow(clickNode);
        }
    }

    // ===== 参数 =====

    boolean loadArguments() {
        Intent it = getIntent();
        Bundle b = it.getExtras();

        if (b == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        this.objId = b.getInt("idObj");
        this.selIndex = b.getInt("iSelIndex");

        // A missing idObj reads as 0, which is rejected the same way as missing extras.
        if (this.objId == 0) {
            AppLog.logDetail(this, "InitBundleData error idObj == 0");
            return false;
        }
        return true;
    }

    void setupTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("轨迹点编辑"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(selectButton, LangUtil.translate("选择"));

        UiHelper.setTextIfChanged(toolbar.buttonBack, LangUtil.translate("第一页"));
        UiHelper.setTextIfChanged(toolbar.buttonOk, LangUtil.translate("最后页"));
        UiHelper.setTextIfChanged(toolbar.buttonShareB, LangUtil.translate("跳转"));
        UiHelper.setTextIfChanged(toolbar.buttonShareC, LangUtil.translate("坐标快速编辑"));

        UiHelper.setVisibilityIfChanged(toolbar.buttonShareA, View.GONE);
    }


    void storePoint(boolean editableOld, int index) {
        // editable implies non-real coordinates; conversion happens only when that disagrees with
        // the track's bRealLl. For example, with editable true and bRealLl = 1, the point is
        // converted google-to-real before storing; with editable false and bRealLl = 1 it is
        // stored unchanged.
        boolean realLl = !editableOld;

        if ((realLl ? 1 : 0) != track.bRealLl) {
            if (editableOld) {
                MapUtils.googleToRealTrackPoint(point);
            } else {
                MapUtils.realToGoogleTrackPoint(point);
            }
        }
        points[index] = point;
    }

    void gotoPage(int selIndex) {
        int oldSel = pageSelector.valueIndex;

        // Clamps the 1-based request, e.g. 25 with nMtp = 20 becomes 20 (index 19), and 0 or a
        // negative number becomes 1.
        if (selIndex > track.nMtp) {
            selIndex = track.nMtp;
        } else if (selIndex <= 0) {
            selIndex = 1;
        }

        // selIndex 以1计数，oldSel 以0计数
        if (selIndex - 1 == oldSel) {
            return;
        }

        pageSelector.valueIndex = selIndex - 1;
        // 保存旧点
        storePoint(editable, oldSel);
        loadCurrentPoint();
    }


    // 核心：加载当前点到 point

    void loadCurrentPoint() {

        int index = pageSelector.valueIndex;

        // Out-of-range indexes and empty tracks leave the current point and rows untouched.
        if (track.nMtp <= 0 || index < 0 || index >= track.nMtp) return;

        realLl = true;
        // Reset so a tag line from the previous point is not shown for this one.
        signText = null;

        //  脏状态下不重新取内存数据
        if (!dirty) {

            JNIOMapSrv.LockObj(true);

            // 加载点基本信息
            point = points[index];

            realLl = (track.bRealLl != 0);

            // Looks up a tag related to this point index while the lock is held; a returned id of
            // 0 means there is none.
            long idObjSign = JNIOMapSrv.GetObjMapTrackPtRelateSign(objId, index, false);
            if (idObjSign != 0) {
                VcMapSign sign = JNIOMapSrv.GetObjMapSign((int) idObjSign, false);
                if (sign != null) {
                    String name = DataUtils.bytesToString(sign.strName);
                    signText = LangUtil.format("%s: %s", LangUtil.translate("关联标签"), name);
                }
            }

            JNIOMapSrv.UnLockObj(true);
        }

        // Recomputed on every load, which overrides any switch state left from the previous point.
        editable = !realLl;

        // Shows a 1-based position, e.g. index 4 of 12 points reads "5/12".
        String strTitle = LangUtil.format("%d/%d", index + 1, track.nMtp);
        UiHelper.setTextOrEmpty(pageLabel, strTitle);

        buildRows();
    }

    // ===== 构建列表 =====

    public void buildRows() {
        rows.clear();
        if (point == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        rows.add(new TreeNode(LangUtil.translate("位置信息"), -1));
        // 行类型 112: 值行；113: 标签行
        // ① 经度
        TreeNode lngNode = new TreeNode(LangUtil.translate("经度"), LNG_ROW) {
            @Override
            public void syncValue() {
                value = MapUtils.formatLatLngNumber(point.mp.lng, 0);
            }
        };
        lngNode.index = 112;
        lngNode.syncValue();
        rows.add(lngNode);

        // ② 纬度
        TreeNode latNode = new TreeNode(LangUtil.translate("纬度"), LAT_ROW) {
            @Override
            public void syncValue() {
                value = MapUtils.formatLatLngNumber(point.mp.lat, 0);
            }
        };
        latNode.index = 112;
        latNode.syncValue();
        rows.add(latNode);

        // ③ 海拔
        TreeNode altNode = new TreeNode(LangUtil.translate("海拔"), ALT_ROW) {
            @Override
            public void syncValue() {
                value = LangUtil.format("%s", JNIOMapSrv.GetAltiValueString(point.iAltitude));
            }
        };
        altNode.index = 112;
        altNode.syncValue();
        rows.add(altNode);

        //④ 时间
        TreeNode timeNode = new TreeNode(LangUtil.translate("时间"), TIME_ROW) {

            @Override
            public void syncValue() {
                value = MapUtils.formatDateTime(point.time, "yyyy-mm-dd hh:mi:ss");
            }
        };

        timeNode.index = 112;
        // The raw timestamp is also kept in style alongside the formatted text.
        timeNode.style = point.time;
        timeNode.syncValue();
        rows.add(timeNode);

        // ⑤ 关联标签
        if (signText != null) {
            TreeNode signNode = new TreeNode(signText, -1);
            rows.add(signNode);
        }
        TreeNode spacerNode = new TreeNode("", -1);
        rows.add(spacerNode);

        // ⑦ 扩展信息
        rows.add(new TreeNode(LangUtil.translate("扩展信息"), -1));

        TreeNode cadNode = new TreeNode(cadTitle, CAD_ROW) {
            @Override
            public void syncValue() {
                // Disabled attributes yield a null value, matching the hidden label form set
                // below.
                value = advAttr.bUsePtInt != 0 ? LangUtil.format("%d", point.iCadRet) : null;
            }
        };
        cadNode.index = 112;
        // 不可用：改为标签行
        if (advAttr.bUsePtInt == 0) {
            cadNode.visible = false;
            cadNode.index = 113;
        }
        cadNode.syncValue();
        rows.add(cadNode);

        TreeNode ddNode = new TreeNode(ddTitle, DD_ROW) {
            @Override
            public void syncValue() {
                value = advAttr.bUsePtDouble != 0 ? JNIOCommon.FormatFloatTextD(point.dd) : null;
            }
        };
        ddNode.index = 112;
        // 不可用：改为标签行
        if (advAttr.bUsePtDouble == 0) {
            ddNode.visible = false;
            ddNode.index = 113;
        }
        ddNode.syncValue();
        rows.add(ddNode);

        adapter.notifyDataSetChanged();
    }

    // ===== 保存 =====
    void saveTrack() {
        // 保存当前修改
        storePoint(editable, pageSelector.valueIndex);
        boolean ok;
        // Passes points.length rather than the original count, because a batch edit may have
        // changed the number of points.
        ok = JNIOMapSrv.SetObjMapTrackPointExt2(objId, points, points.length, (track.bRealLl != 0), true, dirty);

        // On failure the screen stays open, so the edits are kept and the save can be retried.
        if (!ok) {
            oFun.showMessage(MapTrackPointActivity.this, LangUtil.translate("未知错误"));
            return;
        }
        oFun.showMessage(MapTrackPointActivity.this, LangUtil.translate("保存成功"));
        finish();
    }

    // ===== 编辑 =====
    void editRow(TreeNode clickNode) {

        // Captured when the dialog opens, so the callback writes to the page the dialog was opened
        // for.
        int index = pageSelector.valueIndex;
        int code = clickNode.code;
        String title = clickNode.title;
        String initText = clickNode.value;

        StringCallback stringCallback = theText -> {
            byte[] theValue = DataUtils.utf8Bytes(theText);

            // ---------- 经度 ----------
            if (code == LNG_ROW) {
                point.mp.lng = JNIOCommon.DecodeMixFmtLl(theText);

                // ---------- 纬度 ----------
            } else if (code == LAT_ROW) {
                point.mp.lat = JNIOCommon.DecodeMixFmtLl(theText);

                // ---------- 海拔 ----------
            } else if (code == ALT_ROW) {
                int altiVal = JNIOMapSrv.GetAltiValueFromString(theValue);
                // Only the low 16 bits are range-checked; the separator flag of the previous
                // altitude is ORed back in, so editing the height keeps that marker.
                if (JNIODef.IS_VALID_ALTI(altiVal & 0xffff)) {
                    point.iAltitude = altiVal | (JNIODef.IS_SEPARATOR_ALTI(point.iAltitude) ? JNIODef.MK_SEPARATOR_VALUE : 0);
                } else {
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI()));
                    // An out-of-range altitude shows the allowed range and leaves the point
                    // unchanged.
                    return;
                }
                // ---------- 整数 ----------
            } else if (code == CAD_ROW) {
                point.iCadRet = JNIOCommon.batoi(theValue);

                // ---------- 浮点 ----------
            } else if (code == DD_ROW) {
                point.dd = JNIOCommon.batof(theValue);
            } else {
                // Rows with other codes have no editable field, so the input is discarded.
                return;
            }

            // ===== 写回内存 & 刷新 =====
            points[index] = point;

            clickNode.syncValue();

            adapter.notifyDataSetChanged();
        };
        // CAD rows get input type 1, decimal and altitude rows get 2, and all other rows get 0.
        int inputType = (code == CAD_ROW) ? 1 : (code == DD_ROW || code == ALT_ROW) ? 2 : 0;

        DialogUtils.showSimpleInputDialog(this, stringCallback, title, LangUtil.format("%s:", LangUtil.translate("请输入")), initText, null, null, inputType);
    }

}
