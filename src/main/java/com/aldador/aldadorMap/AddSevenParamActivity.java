/*
 * Shows and edits the parameters of a VcMercatorArgv as a list: a source
 * longitude/latitude/height, target plane X/Y/H and, for one parameter type, a central meridian.
 * onCreate reads the parameter type and target coordinate type from the intent extras, then builds
 * the rows with rebuildItems. Rows change the shared mercatorArgv in one of three ways: through a
 * text input dialog, through a switch, or by copying a point chosen in RelatePointMgrActivity.
 * Each change re-syncs the displayed row values. The OK button returns the whole mercatorArgv to
 * the caller under "oMerArgv", and Cancel finishes without setting a result here.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class AddSevenParamActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener,
        SlipButton.OnSlipChangedListener {

    // --- Views ---
    TextView titleView;
    Button cancelButton;
    Button okButton;
    ListView listView;

    // --- Constants ---
    final int relatePointRequestCode = 101;

    // --- State ---
    int paramType = 0; // 0=7param, 1=3param
    /**
     * Target coordinate type from the extras; zero is rejected by initBundleData, and the value is
     * copied into mercatorArgv.iCoordType and used for the target header's name.
     */
    int dstCoordType = 0;
    /**
     * The single object every row reads from and writes to; onClick sends it back as the result.
     */
    VcMercatorArgv mercatorArgv = new VcMercatorArgv();
    /**
     * Row list backing the adapter; onItemClick looks rows up by their list position, so its order
     * must match what the adapter shows.
     */
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;

    // Data type constants
    final int typeLng = 1, typeLat = 2, typeH = 3, typeOffset = 4;
    final int typeX = 11, typeY = 12, typeZ = 13;
    final int typeRelatePoint = 21, typeMeridian = 31;

    @Override
    public void onItemAction(ArrayAdapter a, int position, View v, TreeNode item, Object extra) {
        // Only the relate-point row has an action; it opens the picker with iSltType 1 and
        // relatePointRequestCode.
        if (item.code == typeRelatePoint) {
            Bundle bundle = new Bundle();
            int type = 1;
            bundle.putInt("iSltType", type);
            UiHelper.startActivityForResultWithExtras(this, RelatePointMgrActivity.class, relatePointRequestCode, bundle);
        }
    }

    @Override
    public void onSlipChanged(View v, boolean isChecked) {
        // The switch carries its TreeNode in its tag, so the row is found without a position
        // lookup.
        TreeNode item = (TreeNode) ((SlipButton) v).tag;
        item.selected = isChecked;
        // For the offset row, the switch state maps to iOffsetLl as 1 when on and 0 when off.
        if (item.code == typeOffset)
            mercatorArgv.iOffsetLl = isChecked ? 1 : 0;
        adapter.notifyDataSetChanged();
    }

    // --- Init ---
    boolean initBundleData() {
        // If the extras are missing or the target type is 0, the activity finishes and onCreate
        // returns before any view is set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            finish();
            return false;
        }
        // getInt gives 0 when the key is absent, so a missing iParamType means the 7-parameter
        // mode.
        paramType = bundle.getInt("iParamType");
        dstCoordType = bundle.getInt("iDstCoordType");
        if (0 == dstCoordType) {
            AppLog.logDetail(this, "InitBundleData data error");
            finish();
            return false;
        }
        return true;
    }

    void refreshTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("对应点"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
    }

    // --- Activity lifecycle ---
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData())
            return;
        setContentView(LayoutIds.listWithTitleBar);

        titleView = (TextView) findViewById(ViewIds.titleText);
        cancelButton = (Button) findViewById(ViewIds.backButton);
        okButton = (Button) findViewById(ViewIds.okButton);
        listView = (ListView) findViewById(ViewIds.itemList);

        refreshTexts();
        // Any non-zero paramType switches the title and presets the meridian to 117, but
        // rebuildItems adds the meridian row only when paramType is exactly 1.
        if (0 != paramType) {
            UiHelper.setTextIfChanged(titleView, LangUtil.translate("三参数"));
            mercatorArgv.fMeridian = 117; // default fMeridian
        }
        mercatorArgv.iCoordType = dstCoordType;
        UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The adapter must exist before rebuildItems, which reads its view-type constants and
        // notifies it.
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        rebuildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative result from the shared helper means the result was handled there, so
        // nothing more is done.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null)
            return;
        if (requestCode == relatePointRequestCode) {
            VcCadCoordAdj[] oarrOvRelSel = DataUtils
                    .castObject(OvSerializableArray.gettSerializableArray(bundle, "oarrOvRelSel"), VcCadCoordAdj[].class);
            // Only a selection of exactly one point is applied; an empty or multi-point selection
            // is ignored.
            if (oarrOvRelSel == null || oarrOvRelSel.length != 1)
                return;
            VcCadCoordAdj oReladj = oarrOvRelSel[0];
            // The point's lng/lat/alti fill the source fields, its CAD dx/dy fill X and Y, target
            // H is reset to 0, and its offset flag is copied; rebuildItems then shows the new
            // values.
            mercatorArgv.fDx = oReladj.lngAldador;
            mercatorArgv.fDy = oReladj.latAldador;
            mercatorArgv.fDz = oReladj.altiAldador;
            mercatorArgv.fRx = oReladj.dxCad;
            mercatorArgv.fRy = oReladj.dyCad;
            mercatorArgv.fRz = 0;
            mercatorArgv.iOffsetLl = oReladj.bOffset;
            rebuildItems();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == okButton) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("oMerArgv", mercatorArgv);
            UiHelper.finishOkWithExtras(this, bundle);
        }
    }

    @Override
    public void onItemClick(android.widget.AdapterView parent, View v, int position, long id) {
        if (parent == listView) {
            TreeNode item = (TreeNode) items.get(position);
            if (null == item)
                return;
            // Switch rows toggle by calling their own slip listener with the opposite of the
            // current state, just as tapping the switch does.
            if (item.index == adapter.viewTypeSwitch) {
                item.slipListener.onSlipChanged(item.switchButton, !item.selected);
            }
            int code = item.code;
            LangUtil.ofInt(code);
            // Value rows open the input dialog, except the offset and relate-point rows, which are
            // changed by the switch and by the picker instead.
            if (item.index == adapter.viewTypeDynamicValue && code != typeOffset && code != typeRelatePoint) {
                editItemValue(item);
            }
        }
    }

    // 重建列表数据
    public void rebuildItems() {
        // Builds the rows in a fixed order: source header, Lng, Lat, H, target header, X, Y, H
        // (code typeZ), relate point, then the meridian row in 3-parameter mode. Each value row
        // overrides syncValue to format its mercatorArgv field with hdtoa and calls it once so it
        // starts filled.
        items.clear();
        TreeNode item;
        item = new TreeNode(LangUtil.translate("源经纬度坐标"), -1);
        items.add(item);
        item = new TreeNode("Lng", typeLng) {
            @Override
            public void syncValue() {
                value = JNIOCommon.hdtoa(mercatorArgv.fDx);
            }
        };
        item.index = adapter.viewTypeDynamicValue;
        item.syncValue();
        items.add(item);
        item = new TreeNode("Lat", typeLat) {
            @Override
            public void syncValue() {
                value = JNIOCommon.hdtoa(mercatorArgv.fDy);
            }
        };
        item.index = adapter.viewTypeDynamicValue;
        item.syncValue();
        items.add(item);
        item = new TreeNode("H", typeH) {
            @Override
            public void syncValue() {
                value = JNIOCommon.hdtoa(mercatorArgv.fDz);
            }
        };
        item.index = adapter.viewTypeDynamicValue;
        item.syncValue();
        items.add(item);
        // The target header shows the native name of dstCoordType inside brackets after the
        // translated label.
        String strOut = JNIOCommon.GetMercatorCoordName(dstCoordType);
        strOut = LangUtil.format("%s[%s]", LangUtil.translate("目标平面坐标"), strOut);
        item = new TreeNode(strOut, -1);
        items.add(item);
        item = new TreeNode("X", typeX) {
            @Override
            public void syncValue() {
                value = JNIOCommon.hdtoa(mercatorArgv.fRx);
            }
        };
        item.index = adapter.viewTypeDynamicValue;
        item.syncValue();
        items.add(item);
        item = new TreeNode("Y", typeY) {
            @Override
            public void syncValue() {
                value = JNIOCommon.hdtoa(mercatorArgv.fRy);
            }
        };
        item.index = adapter.viewTypeDynamicValue;
        item.syncValue();
        items.add(item);
        item = new TreeNode("H", typeZ) {
            @Override
            public void syncValue() {
                value = JNIOCommon.hdtoa(mercatorArgv.fRz);
            }
        };
        item.index = adapter.viewTypeDynamicValue;
        item.syncValue();
        items.add(item);

        item = new TreeNode(LangUtil.translate("关联点"), typeRelatePoint);
        // The action row uses its title as its tip, and holder points back here so the adapter can
        // reach onItemAction.
        item.tip = item.title;
        item.index = adapter.viewTypeWithAction;
        item.holder = this;
        items.add(item);
        if (paramType == 1) {
            item = new TreeNode(LangUtil.translate("中央经线"), typeMeridian) {
                @Override
                public void syncValue() {
                    value = JNIOCommon.hdtoa(mercatorArgv.fMeridian);
                }
            };
            item.index = adapter.viewTypeDynamicValue;
            item.syncValue();
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    // --- Edit value ---
    void editItemValue(TreeNode item) {
        // The row code is captured so the callback knows which mercatorArgv field to set once the
        // dialog returns.
        final int code = item.code;
        InputDialogHelper.showSimpleInputDialog(this, (text) -> {
            // Empty input leaves the field unchanged.
            if (text.isEmpty())
                return;
            // The text is passed as UTF-8 bytes to the native batof parser, and the row code picks
            // the target field.
            byte[] abText = DataUtils.utf8Bytes(text);
            if (code == typeLng)
                mercatorArgv.fDx = JNIOCommon.batof(abText);
            else if (code == typeLat)
                mercatorArgv.fDy = JNIOCommon.batof(abText);
            else if (code == typeH)
                mercatorArgv.fDz = JNIOCommon.batof(abText);
            else if (code == typeX)
                mercatorArgv.fRx = JNIOCommon.batof(abText);
            else if (code == typeY)
                mercatorArgv.fRy = JNIOCommon.batof(abText);
            else if (code == typeZ)
                mercatorArgv.fRz = JNIOCommon.batof(abText);
            else if (code == typeMeridian)
                mercatorArgv.fMeridian = JNIOCommon.batof(abText);
            // Re-runs the row's syncValue so the list shows the value as parsed, not as typed.
            item.syncValue();
            adapter.notifyDataSetChanged();
        }, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), item.value, null, null, 2);
    }
}
