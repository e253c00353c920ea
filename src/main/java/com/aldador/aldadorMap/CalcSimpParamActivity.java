/*
 * Computes projection arguments from one pair of coordinates: a source longitude and latitude,
 * with an offset flag, and a target plane X and Y, all held in coordAdj. The pair can be typed
 * into the rows, taken from one map object chosen in MapObjSelActivity, or taken from one related
 * point chosen in RelatePointMgrActivity. The calculate button converts the position when the
 * offset flag is set, calls Mycomputetmerclon2 and shows the coordinate type, meridian, Y offset
 * and band code. Applying finishes with the VcMercatorArgv under "oMerArgv", with an extra
 * confirmation when the Y offset is large. The static MapObjSelActivity.selectedIds is read after
 * selection and cleared in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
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

public class CalcSimpParamActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnSlipChangedListener {
    TextView titleView;
    /**
     * Request code for RelatePointMgrActivity results.
     */
    final int requestCode = 101;

    Button closeButton;
    Button calcButton;

    ListView listView;

    /**
     * Single working pair of coordinates; the edit dialogs, the offset switch, both pickers and
     * the calculation all read or write it.
     */
    VcCadCoordAdj coordAdj = new VcCadCoordAdj();

    ArrayList itemList = new ArrayList();
    ItemListAdapter4 adapter = null;

    /**
     * Handles the two button rows: the tag row opens map object selection, and the point row opens
     * the related point manager.
     */
    public void onItemAction(
            ArrayAdapter parent,
            int pos, View v,
            TreeNode item,
            Object tag) {


        int typeId = item.code;

        if (typeId == typeTag) {
            MapObjSelActivity.launch(this, 0);
        } else if (typeId == typePoint) {
            Bundle bundle = new Bundle();
            // Passes a selection type of 1 to RelatePointMgrActivity.
            bundle.putInt("iSltType", 1);
            UiHelper.startActivityForResultWithExtras(this, RelatePointMgrActivity.class, requestCode, bundle);
        }
    }

    /**
     * Called by the switch itself and by onItemClick when a switch row is tapped; the row's
     * selected state and coordAdj.bOffset change together.
     */
    public void onSlipChanged(View btn, boolean checkState) {
        SlipButton sb = (SlipButton) btn;

        // The switch's tag holds its TreeNode row.
        TreeNode item = (TreeNode) sb.tag;
        item.selected = checkState;

        if (item.code == typeOffset) {
            coordAdj.bOffset = checkState ? (byte) 1 : 0;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A non-negative return from the shared handler means the result was dealt with there, so
        // the local handling is skipped.
        if (UiHelper.handleActivityResult(this, reqCode, resultCode, data) >= 0)
            return;

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (null == bundle) {
            return;
        }
        switch (reqCode) {
            case requestCode: {
                Object pa = OvSerializableArray.gettSerializableArray(bundle, "oarrOvRelSel");
                VcCadCoordAdj[] pRelSel = DataUtils.castObject(pa, VcCadCoordAdj[].class);

                // Only a selection of exactly one related point is used; the copy includes its
                // offset flag, so the switch follows it after refreshList.
                if (pRelSel != null && pRelSel.length == 1) {
                    coordAdj.lngAldador = pRelSel[0].lngAldador;
                    coordAdj.latAldador = pRelSel[0].latAldador;
                    coordAdj.dxCad = pRelSel[0].dxCad;
                    coordAdj.dyCad = pRelSel[0].dyCad;
                    coordAdj.bOffset = pRelSel[0].bOffset;

                    refreshList();
                }
            }
            break;
            // result of the map object selection
            case 21104: {
                // Selection results are read from the static field, not from the returned bundle.
                int[] ppObjSel = MapObjSelActivity.selectedIds;
                if (null != ppObjSel) {
                    if (ppObjSel.length == 1) {
                        VcMapSign mapSign = JNIOMapSrv.GetObjMapSign(ppObjSel[0], true);
                        if (null != mapSign) {
                            coordAdj.lngAldador = mapSign.mp.lng;
                            coordAdj.latAldador = mapSign.mp.lat;
                            // A sign whose bRealLl is 0 has its position marked as offset, so the
                            // calculation converts it first.
                            coordAdj.bOffset = mapSign.bRealLl == 0 ? (byte) 1 : 0;
                            // Plane coordinates are reset first so that a comment that does not
                            // decode leaves X and Y at zero, not at earlier values.
                            coordAdj.dxCad = coordAdj.dyCad = 0;
                            // The sign's comment is decoded as two numbers, used as X then Y when
                            // present.
                            double[] pdPnt = JNIOCommon.DecodeTwoDouble(mapSign.pstrComment);
                            if (null != pdPnt) {
                                coordAdj.dxCad = pdPnt[0];
                                coordAdj.dyCad = pdPnt[1];
                            }
                            refreshList();
                        }
                    }
                }
            }
            break;

        }
    }

    public void onClick(View v) {
        if (v == closeButton) {
            this.finish();
        } else if (v == calcButton) {
            // VcLatLng takes latitude first, then longitude.
            VcLatLng ptLl = new VcLatLng(coordAdj.latAldador, coordAdj.lngAldador);
            // With the offset flag set, the position is converted in place by GoogleLlToRealL
            // before computing.
            if (coordAdj.bOffset != 0)
                JNIOCommon.GoogleLlToRealL(ptLl);

            // A null result means the plane coordinates could not be matched, and the failure
            // message is shown.
            VcMercatorArgv argv = JNIOCommon.Mycomputetmerclon2(ptLl.lng, ptLl.lat, coordAdj.dxCad, coordAdj.dyCad);

            if (null == argv) {
                oFun.showMessage(this, LangUtil.translate("计算失败, 有可能是您所提供的平面坐标不是北京54、西安80、CGCS2000的坐标或平面坐标输入值有错"));
                return;
            }
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                Bundle bd = new Bundle();
                bd.putSerializable("oMerArgv", argv);
                UiHelper.finishOkWithExtras(this, bd);
            };

            // A Y offset of magnitude above 1000, such as 1500, makes apply ask again before
            // finishing; a value such as -800 applies at once.
            if (Math.abs(argv.fOffsetY) > 1000) {
                String szMsg = LangUtil.translate("计算结果异常，有可能是您所提供的平面坐标不是北京54、西安80、CGCS2000的坐标或平面坐标输入值有错");
                // The first listener is kept so that the confirmation dialog can call it as its
                // final step.
                DialogInterface.OnClickListener oldListener = listener;
                listener = (dialog, which) -> {
                    String szTmp = LangUtil.format("%s\n%s", szMsg, LangUtil.translate("确定要继续吗？"));
                    oFun.showConfirmDialog(this, null, szTmp, (dialog1, which1) -> oldListener.onClick(null, 0));
                };
            }

            // The result dialog has no title.
            final String szTitle = null;
            String szAll = LangUtil.format("%s=%s\n%s=%s\n%sY=%s\n%s=%d",
                    LangUtil.translate("坐标类型"), JNIOCommon.GetMerCoordType(argv.iCoordType, true, false),
                    LangUtil.translate("中央经线"), JNIOCommon.hdtoa(argv.fMeridian),
                    "△", JNIOCommon.hdtoa(argv.fOffsetY),
                    LangUtil.translate("带区号"), argv.iBandCode);

            oFun.showActionDialog(this, szTitle, szAll, listener, LangUtil.translate("应用"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.listTitleLayout);

        titleView = (TextView) findViewById(ViewIds.titleText);
        closeButton = (Button) findViewById(ViewIds.backButton);
        calcButton = (Button) findViewById(ViewIds.rightButton);

        listView = (ListView) findViewById(ViewIds.listView);

        showTitle();

        UiHelper.setVisibilityIfChanged(calcButton, View.VISIBLE);

        closeButton.setOnClickListener(this);
        calcButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        adapter = new ItemListAdapter4(this, itemList);
        listView.setAdapter(adapter);

        refreshList();
    }

    protected void onDestroy() {
        // Clears the static selection so a later screen does not read this screen's choice.
        if (null != MapObjSelActivity.selectedIds) {
            MapObjSelActivity.selectedIds = null;
        }

        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent,
                            View v,
                            int position,
                            long id) {

        if (parent == listView) {
            TreeNode item = (TreeNode) itemList.get(position);
            if (item == null) {
                return;
            }
            int typeId = item.code;
            LangUtil.discard(typeId);

            // switch row
            if (item.index == 2) {
                // Tapping a switch row flips it as if the switch itself had been moved.
                item.slipListener.onSlipChanged(item.switchButton, !item.selected);
            }
            // editable row
            if (item.index == 32768
                    && typeId != typeOffset
                    && typeId != typeTag
                    && typeId != typePoint) {
                // The guard leaves only the longitude, latitude, X and Y rows editable by tap.
                editValue(item);
            }
        }
    }

    void showTitle() {
        String szMsg = LangUtil.fillPlaceholders(LangUtil.translate("计算%1"),
                JNIOMultiLang.GetMerConvTypeTxt(IntConstants.merConvType));
        UiHelper.setTextIfChanged(titleView, szMsg);
        UiHelper.setTextIfChanged(calcButton, LangUtil.translate("计算"));
    }

    /**
     * Row type codes kept in TreeNode.code; values are grouped by section, with 1 to 4 for source
     * and 11 up for target and pickers.
     */
    final int typeLng = 1;
    final int typeLat = 2;
    final int typeOffset = 4;
    final int typeX = 11;
    final int typeY = 12;
    final int typeTag = 21;
    final int typePoint = 22;

    /**
     * Rebuilds every row in fixed order: source header, Lng, Lat, offset switch, target header, X,
     * Y, then the tag and related point buttons.
     */
    public void refreshList() {
        itemList.clear();

        TreeNode grpItem = new TreeNode(LangUtil.translate("源经纬度坐标"), -1);

        itemList.add(grpItem);

        // Each editable row overrides syncValue to reread its own coordAdj field, so editValue can
        // refresh it after a change.
        TreeNode item = new TreeNode("Lng", typeLng) {
            @Override
            public void syncValue() {
                this.value = JNIOCommon.hdtoa(coordAdj.lngAldador);
            }
        };
        // editable row
        item.index = 32768;
        item.syncValue();

        itemList.add(item);

        item = new TreeNode("Lat", typeLat) {
            @Override
            public void syncValue() {
                this.value = JNIOCommon.hdtoa(coordAdj.latAldador);
            }
        };
        item.index = 32768;
        item.syncValue();

        itemList.add(item);

        item = new TreeNode(LangUtil.translate("偏移"), typeOffset);
        // switch row
        item.index = 2;
        // The switch's start state comes from coordAdj, so a picker that sets bOffset is shown
        // after the rebuild.
        item.selected = coordAdj.bOffset != 0;
        // This activity receives the switch's changes through onSlipChanged.
        item.slipListener = this;

        itemList.add(item);

        grpItem = new TreeNode(LangUtil.translate("目标平面坐标"), -1);

        itemList.add(grpItem);

        item = new TreeNode("X", typeX) {
            @Override
            public void syncValue() {
                this.value = JNIOCommon.hdtoa(coordAdj.dxCad);
            }
        };
        item.index = 32768;
        item.syncValue();

        itemList.add(item);

        item = new TreeNode("Y", typeY) {
            @Override
            public void syncValue() {
                this.value = JNIOCommon.hdtoa(coordAdj.dyCad);
            }
        };
        item.index = 32768;
        item.syncValue();

        itemList.add(item);
        {
            // Both button rows send presses to this activity through holder and onItemAction.
            item = new TreeNode(LangUtil.translate("选择标签"), typeTag);
            item.tip = item.title;
            // button row
            item.index = 64;
            item.holder = this;
            itemList.add(item);
        }
        {
            item = new TreeNode(LangUtil.translate("关联点"), typePoint);
            item.tip = item.title;
            item.index = 64;
            item.holder = this;
            itemList.add(item);
        }
        // Rows are swapped in place in the adapter's own list, so notifying it is enough to
        // redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows an input dialog seeded with the row's current text and writes the parsed number into
     * the coordAdj field picked by the row code.
     */
    void editValue(TreeNode item) {
        int typeId = item.code;
        String sOld = item.value;

        DialogUtils.showInputDialog(this, szEt -> {
            // Empty input leaves the field as it was.
            if (szEt.isEmpty()) return;
            byte[] pszUtf8 = DataUtils.utf8Bytes(szEt);

            // The text is parsed natively from its UTF-8 bytes by JNIOCommon.batof; a code outside
            // these four changes nothing.
            if (typeId == typeLng)
                coordAdj.lngAldador = JNIOCommon.batof(pszUtf8);
            else if (typeId == typeLat)
                coordAdj.latAldador = JNIOCommon.batof(pszUtf8);
            else if (typeId == typeX)
                coordAdj.dxCad = JNIOCommon.batof(pszUtf8);
            else if (typeId == typeY)
                coordAdj.dyCad = JNIOCommon.batof(pszUtf8);

            // Only this row's text is refreshed from coordAdj; the rest of the list is not
            // rebuilt.
            TreeNode pni = item;
            pni.syncValue();

            adapter.notifyDataSetChanged();
        }, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), sOld, null, null, 2);
    }
}
