/*
 * Edits the vertices of a map shape one at a time. The object id and an optional 1-based start
 * index come from the launch extras. The shape and its points are loaded from the map service
 * under the object lock, and the current point is shown as read-only longitude, latitude and
 * altitude rows. Every navigation path writes the shown point back into the array at the old index
 * before it moves the selector and shows the new point. Batch editing passes the array through
 * PointBatchEditActivity's static field and reads it back, possibly with a new count. Saving
 * writes the whole array back and finishes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class MapShapePointActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {
    /**
     * Working copy of the shape's vertices, indexed by pointSelector.valueIndex and written back
     * to the map service only by saveAndExit.
     */
    VcMapTrackPoint[] points;
    /**
     * Point currently shown; edits change it in place, and saveCurrentPoint stores it into points
     * at the given index.
     */
    VcMapTrackPoint currentPoint;
    /**
     * valueIndex is the 0-based current point, and sortOrder holds the point count, which bounds
     * the next button and the save guard.
     */
    TreeNode pointSelector;
    /**
     * Becomes false for good once a batch edit returns a different count, which makes save ask for
     * confirmation first.
     */
    boolean countUnchanged = true;
    VcMapShape shape;
    int objId = 0;
    TextView titleView;
    Button cancelButton;
    Button saveButton;
    ListView listView;
    TrackSetViews bottomBar;
    TextView indexText;
    ImageButton prevButton;
    ImageButton nextButton;
    Button selectButton;
    int selIndex = 0;
    ArrayList<TreeNode> items = new ArrayList<>();
    ToggleListAdapter adapter = null;
    /**
     * Reset by showCurrentPoint to the opposite of the shape's flag and flipped by a typeRealLl
     * toggle row; saveCurrentPoint compares it with the shape's flag to decide on a conversion.
     */
    boolean needConvert;
    boolean realLl;
    boolean flagExt;
    /**
     * Row codes 11 to 14 identify the editable fields; 101 and 102 double as request codes for the
     * index picker and the batch editor.
     */
    final int typeLng = 11;
    final int typeLat = 12;
    final int typeAlt = 13;
    final int typeRealLl = 14;
    final int typeListPage = 101;
    final int typeBatch = 102;

    /**
     * Rebuilds the picker with names "1" to nMtp and the count in sortOrder, for example nMtp 3
     * gives names 1, 2, 3 and sortOrder 3.
     */
    private void buildIndexSelector() {
        var values = new ArrayList<String>();
        for (int i = 0; i < shape.nMtp; ++i) {
            values.add(String.valueOf(i + 1));
        }
        TreeNode selector = new TreeNode(LangUtil.translate("图形点"), typeListPage);
        selector.names = values;
        selector.sortOrder = shape.nMtp;
        pointSelector = selector;
    }

    @Override
    public void onSlipChanged(View v, boolean bChangeToOnOff) {
        final TreeNode item = TreeNode.fromSwitchView(v);
        if (item == null) {
            return;
        }
        final int code = item.code;
        item.selected = bChangeToOnOff;
        if (code == typeRealLl) {
            needConvert = bChangeToOnOff;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative return means the shared helper consumed the result, so nothing more is
        // done here.
        if (UiHelper.handleActivityResult(this, requestCode,
                resultCode, data) >= 0) {
            return;
        }

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null) {
            return;
        }

        if (requestCode == typeListPage) {
            // The old index is kept before the picked one overwrites it, because the shown point
            // must be stored at the slot it came from.
            int position = pointSelector.valueIndex;
            pointSelector.valueIndex = bundle.getInt("nSelect");
            saveCurrentPoint(needConvert, position);
            showCurrentPoint();
        } else if (requestCode == typeBatch) {
            this.points = PointBatchEditActivity.pendingTrackPoints;
            PointBatchEditActivity.graphMode = true;
            int nMtp = bundle.getInt("iNmtp");
            // Once the count has differed it stays flagged, even if a later batch restores the
            // original count.
            countUnchanged = countUnchanged && nMtp == shape.nMtp;
            shape.nMtp = nMtp;
            buildIndexSelector();
            // Clamps the index to the new last point, for example 5 points cut to 3 with index 4
            // gives index 2; with zero points it becomes -1 and showCurrentPoint does nothing.
            if (pointSelector.valueIndex >= nMtp) {
                pointSelector.valueIndex = nMtp - 1;
            }
            showCurrentPoint();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == saveButton) {
            // Nothing is saved when there are no points or no point is shown.
            if (pointSelector.sortOrder <= 0 || null == currentPoint) {
                return;
            }
            if (!countUnchanged) {
                oFun.showConfirm(this, null,
                        LangUtil.translate("图形点的数量发生了变化，确定要继续吗？"), (dialog, which) -> saveAndExit());
            } else {
                saveAndExit();
            }
        } else if (v == selectButton) {
            SingleCheckActivity.launchFromItem(this, 0, pointSelector);
        } else if (v == prevButton) {
            TreeNode selector = pointSelector;
            int iOldIndex = selector.valueIndex;
            if (iOldIndex > 0) {
                selector.valueIndex = iOldIndex - 1;
                // The selector already points at the new index, so the shown point is stored at
                // the remembered old index before the new one is read.
                saveCurrentPoint(needConvert, iOldIndex);
                showCurrentPoint();
            }
        } else if (v == nextButton) {
            TreeNode selector = pointSelector;
            int iOldIndex = selector.valueIndex;
            // Next stops at sortOrder - 1, the last valid 0-based index.
            if (iOldIndex < selector.sortOrder - 1) {
                selector.valueIndex = iOldIndex + 1;
                saveCurrentPoint(needConvert, iOldIndex);
                showCurrentPoint();
            }
        } else if (v == bottomBar.buttonBack || v == bottomBar.buttonOk) {
            TreeNode selector = pointSelector;
            int iOldIndex = selector.valueIndex;
            if (v == bottomBar.buttonBack) {
                // First and last do nothing when already there, so no redundant save or redraw
                // happens.
                if (iOldIndex == 0) {
                    return;
                }
                selector.valueIndex = 0;
            } else {
                if (iOldIndex == shape.nMtp - 1) {
                    return;
                }
                selector.valueIndex = shape.nMtp - 1;
            }
            saveCurrentPoint(needConvert, iOldIndex);
            showCurrentPoint();
        } else if (v == bottomBar.buttonShareB) {
            // The typed text goes through atoi and gotoPoint, which clamps it to the valid 1-based
            // range.
            DialogUtils.showSimpleInputDialog(this, id -> gotoPoint(JNIOCommon.atoi(id)),
                    LangUtil.translate("跳转"), LangUtil.format("%s:", LangUtil.translate("请输入")),
                    null, null, null, 1);
        } else if (v == bottomBar.buttonShareC) {
            // Stores the shown edits first so the batch editor receives the latest point values.
            saveCurrentPoint(needConvert, pointSelector.valueIndex);
            Bundle bundle = new Bundle();
            PointBatchEditActivity.pendingTrackPoints = points;
            bundle.putBoolean("bRealLl", shape.bRealLl != 0);
            bundle.putInt("iNmtp", shape.nMtp);
            UiHelper.startActivityForResultWithExtras(this, PointBatchEditActivity.class, typeBatch, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initBundleData()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.layoutMapShapePoint);

        titleView = (TextView) findViewById(ViewIds.titleText);
        cancelButton = (Button) findViewById(ViewIds.backButton);
        saveButton = (Button) findViewById(ViewIds.okButton);
        listView = (ListView) findViewById(ViewIds.listView);
        bottomBar = new TrackSetViews(this);
        indexText = (TextView) findViewById(ViewIds.pageText);
        prevButton = (ImageButton) findViewById(ViewIds.prevButton);
        nextButton = (ImageButton) findViewById(ViewIds.nextButton);
        selectButton = (Button) findViewById(ViewIds.selectButton);
        initViews();

        // The lock covers both reading the shape and converting its points; each failure path
        // releases it before returning.
        JNIOMapSrv.LockObj(true);

        shape = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
        if (shape == null) {
            JNIOMapSrv.UnLockObj(true);
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }

        points = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
        if (null == points) {
            JNIOMapSrv.UnLockObj(true);
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }

        JNIOMapSrv.UnLockObj(true);

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        bottomBar.setClickListener(this);

        listView.setOnItemClickListener(this);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        selectButton.setOnClickListener(this);

        flagExt = false;

        buildIndexSelector();
        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);

        showCurrentPoint();

        // The start index is 1-based, so 0, also the default when the extra is absent, means no
        // jump.
        if (selIndex >= 1) {
            gotoPoint(selIndex);
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the static hand-off so the batch editor no longer holds this activity's array.
        PointBatchEditActivity.pendingTrackPoints = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode item = items.get(position);
            // Tapping a toggle row flips it through its own switch listener, as if the switch
            // itself had been slid.
            if (item.index == adapter.widgetTypeToggle) {
                item.slipListener.onSlipChanged(item.switchButton, !item.selected);
            }
            final int code = item.code;
            LangUtil.touchValue(code);
            // The coordinate-mode row is only toggled; every other row opens an input dialog.
            switch (code) {
                case typeRealLl:
                    break;
                default:
                    editItem(item);
            }
        }
    }

    boolean initBundleData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        objId = bundle.getInt("idObj");
        selIndex = bundle.getInt("iSelIndex");

        // An id of 0, also what getInt returns for a missing key, is treated as no object.
        if (objId == 0) {
            AppLog.logDetail(this, "InitBundleData error idObj == 0");
            return false;
        }

        return true;
    }

    void initViews() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("图形点编辑"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(selectButton, LangUtil.translate("选择"));

        UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("第一页"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("最后页"));

        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("跳转"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("坐标快速编辑"));
        UiHelper.setVisibilityIfChanged(bottomBar.buttonShareA, View.GONE);
    }

    void saveCurrentPoint(boolean needConvert, int index) {
        // Out-of-range indexes such as -1 are ignored, so the array is never written outside its
        // bounds.
        if (index < 0 || index >= points.length) {
            return;
        }
        // Convert the point when its coordinate mode differs from the shape's
        if ((needConvert ? 0 : 1) != shape.bRealLl) {
            if (needConvert) {
                MapUtils.googleToRealTrackPoint(currentPoint);
            } else {
                MapUtils.realToGoogleTrackPoint(currentPoint);
            }
        }

        points[index] = currentPoint;
    }

    void gotoPoint(int id) {
        TreeNode selector = pointSelector;
        int currentIndex = selector.valueIndex;
        int totalCount = shape.nMtp;
        int targetIndex;

        // Clamps the 1-based id, for example with 10 points an id of 25 becomes 10 (index 9) and 0
        // becomes 1 (index 0).
        if (id > totalCount) {
            targetIndex = totalCount;
        } else if (id < 1) {
            targetIndex = 1;
        } else {
            targetIndex = id;
        }
        // Jumping to the point already shown does nothing, so it is not saved over itself.
        if (targetIndex - 1 == currentIndex) {
            return;
        }

        selector.valueIndex = targetIndex - 1;

        saveCurrentPoint(needConvert, currentIndex);

        showCurrentPoint();
    }

    void showCurrentPoint() {
        int currentIndex = pointSelector.valueIndex;
        int totalCount = shape.nMtp;

        // Keeps the previous point and list when the index is out of range or the shape has no
        // points.
        if (totalCount <= 0 || currentIndex < 0 || currentIndex >= totalCount) {
            return;
        }

        realLl = true;
        JNIOMapSrv.LockObj(true);

        currentPoint = points[currentIndex];
        realLl = shape.bRealLl != 0;

        JNIOMapSrv.UnLockObj(true);

        // needConvert is reset for each shown point, so a toggle applies only until the next
        // navigation.
        needConvert = !realLl;

        String indexLabel = LangUtil.format("%d/%d", currentIndex + 1, shape.nMtp);

        UiHelper.setTextOrEmpty(indexText, indexLabel);

        buildInfoItems();
    }

    public void buildInfoItems() {
        items.clear();

        // Clears the list when no point is shown.
        if (currentPoint == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        TreeNode groupNode = new TreeNode(LangUtil.translate("位置信息"), -1);
        items.add(groupNode);

        // Each row overrides syncValue to reread currentPoint, so editItem can refresh the text
        // after changing the point.
        TreeNode lngNode = new TreeNode(LangUtil.translate("经度"), typeLng) {
            @Override
            public void syncValue() {
                value = MapUtils.formatLatLngNumber(currentPoint.mp.lng, 0);
            }
        };
        lngNode.index = adapter.widgetTypeReadonly;
        lngNode.syncValue();
        items.add(lngNode);

        TreeNode latNode = new TreeNode(LangUtil.translate("纬度"), typeLat) {
            @Override
            public void syncValue() {
                value = MapUtils.formatLatLngNumber(currentPoint.mp.lat, 0);
            }
        };
        latNode.index = adapter.widgetTypeReadonly;
        latNode.syncValue();
        items.add(latNode);

        TreeNode altNode = new TreeNode(LangUtil.translate("海拔"), typeAlt) {
            @Override
            public void syncValue() {
                value = LangUtil.format("%s", JNIOMapSrv.GetAltiValueString(currentPoint.iAltitude));
            }
        };
        altNode.index = adapter.widgetTypeReadonly;
        altNode.syncValue();
        items.add(altNode);

        adapter.notifyDataSetChanged();
    }

    void saveAndExit() {
        saveCurrentPoint(needConvert, pointSelector.valueIndex);
        // The full array length is written, which after a batch edit may differ from the count
        // first loaded.
        if (!JNIOMapSrv.SetObjMapShapePointExt3(objId, points, points.length,
                shape.bRealLl != 0, true, flagExt)) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }
        oFun.showMessage(this, LangUtil.translate("保存成功"));
        finish();
    }

    void editItem(TreeNode item) {
        // The index is captured when the dialog opens, so the edited point is stored at that slot
        // when input returns.
        final int index = pointSelector.valueIndex;
        int kind = item.code;
        String currentText = item.value;

        StringCallback callback = rawInput -> {
            byte[] bytes = DataUtils.utf8Bytes(rawInput);
            if (kind == typeLng) {
                currentPoint.mp.lng = JNIOCommon.DecodeMixFmtLl(rawInput);
            } else if (kind == typeLat) {
                currentPoint.mp.lat = JNIOCommon.DecodeMixFmtLl(rawInput);
            } else if (kind == typeAlt) {
                int alti = JNIOMapSrv.GetAltiValueFromString(bytes);
                // Only the low 16 bits are range-checked; invalid input shows the allowed range
                // and leaves the point unchanged.
                if (!JNIODef.IS_VALID_ALTI(0xFFFF & alti)) {
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(),
                            JNIODef.MAX_VALID_ALTI()));
                    return;
                }
                // Keeps the existing point's separator marker by ORing it back onto the new
                // altitude.
                int flags = JNIODef.IS_SEPARATOR_ALTI(currentPoint.iAltitude)
                        ? JNIODef.MK_SEPARATOR_VALUE : 0;
                currentPoint.iAltitude = flags | alti;
            } else {
                return;
            }

            this.points[index] = currentPoint;
            item.syncValue();
            adapter.notifyDataSetChanged();
        };

        int inputType = kind == typeAlt ? 2 : 0;
        DialogUtils.showSimpleInputDialog(this, callback, item.title,
                LangUtil.format("%s:", LangUtil.translate("请输入")),
                currentText, null, null, inputType);
    }
}
