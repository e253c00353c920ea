/*
 * Lets the user edit either a circle's radius and start and end angles or an ellipse's major
 * radius, minor radius, radius ratio and start and end angles, then hands the edited attributes
 * back to the caller. onCreate reads the flag and the attribute object from the intent extras and
 * builds one list row per value. Tapping a row opens an input dialog that writes the entered
 * number straight into typeAttr, or into minorRadius, and refreshes the rows. For the ellipse,
 * updateMinorRadius keeps minorRadius equal to the major radius times the ratio. Saving checks the
 * radii against zero and JNIODef.MAX_RADIUS_METER before returning the same flag and object.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapTrackEllipseActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    TitleBar toolbar;
    ListView listView;

    /**
     * Chooses whether the rows and the save checks use circleAttr or ellipseAttr, although
     * loadBundleData requires both to be present.
     */
    boolean isCircle;
    VcMapTrackShowTypeAttr typeAttr;
    double minorRadius; // 长轴半径 * 半径比例
    ArrayList<TreeNode> items = new ArrayList<>();
    ToggleListAdapter adapter = null;

    /**
     * Row codes that editItem dispatches on, so each must be distinct: 21 to 23 for circle rows
     * and 31 to 35 for ellipse rows.
     */
    final int circleRadiusId = 21; // 圆半径
    final int circleStartAngleId = 22; // 圆起点角度
    final int circleEndAngleId = 23; // 圆端点角度
    final int majorRadiusId = 31; // 椭圆长轴半径
    final int minorRadiusId = 32; // 椭圆短轴半径
    final int ratioRadiusId = 33; // 椭圆半径比例
    final int ellipseStartAngleId = 34; // 椭圆起点角度
    final int ellipseEndAngleId = 35; // 椭圆端点角度

    /**
     * Returns false when there are no extras, or when typeAttr or either of its circleAttr and
     * ellipseAttr is null; onCreate then finishes before any view is set up.
     */
    boolean loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        // Bundle.getBoolean yields false for a missing key, so a missing "bCircle" opens the
        // ellipse editor.
        isCircle = bundle.getBoolean("bCircle");
        typeAttr = DataUtils.getSerializable(bundle, "oTypeAttr", VcMapTrackShowTypeAttr.class);
        if (null == typeAttr || typeAttr.circleAttr == null || typeAttr.ellipseAttr == null) {
            AppLog.logDetail(this, "InitBundleData data == null");
            return false;
        }
        return true;
    }

    void setTexts() {
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate(isCircle ? "CAD圆" : "CAD椭圆"));
        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("保存"));
    }

    @Override
    public void onClick(View v) {
        // The back button finishes without the OK result and extras that the save path sends, so
        // the caller does not receive the edits.
        if (v == toolbar.leftButton) {
            finish();
            return;
        }
        if (v == toolbar.rightButton) {
            // The dialog rejects non-positive radii, but the radius that arrived in the extras is
            // only checked here, so a zero initial radius blocks saving until it is edited.
            if (isCircle) {
                double radius = typeAttr.circleAttr.dRadius;
                if (radius <= 0.0) {
                    oFun.showMessage(this, LangUtil.translate("半径必须大于0"));
                    return;
                }
                if (radius > JNIODef.MAX_RADIUS_METER) {
                    String strMeter = LangUtil.format("%d %s", JNIODef.MAX_RADIUS_METER,
                            LangUtil.translateWithArg("m", "米"));
                    oFun.showMessageWithTitle(this, null,
                            LangUtil.fillPlaceholders(LangUtil.translate("半径不能大于%1"), strMeter));
                    return;
                }
            } else {
                VcMapTrackEllipseAttr ellipseAttr = typeAttr.ellipseAttr;
                double majorRadius = ellipseAttr.dMajorRadius;
                if (majorRadius <= 0.0) {
                    oFun.showMessageWithTitle(this, null, LangUtil.translate("长轴半径必须大于0"));
                    return;
                }
                double ratioRadius = ellipseAttr.dRatioRadius;
                if (ratioRadius <= 0.0) {
                    oFun.showMessageWithTitle(this, null, LangUtil.translate("半径比例必须大于0"));
                    return;
                }

                if (majorRadius > JNIODef.MAX_RADIUS_METER) {
                    String strMeter = LangUtil.format("%d %s", JNIODef.MAX_RADIUS_METER,
                            LangUtil.translateWithArg("m", "米"));
                    oFun.showMessageWithTitle(this, null,
                            LangUtil.fillPlaceholders(LangUtil.translate("长轴半径不能大于%1"), strMeter));
                    return;
                }
                // Checks the minor radius as major times ratio rather than reading minorRadius;
                // updateMinorRadius keeps the two equal. For example, major 100 and ratio 0.5 give
                // a minor radius of 50.
                if (majorRadius * ratioRadius > JNIODef.MAX_RADIUS_METER) {
                    String strMeter = LangUtil.format("%d %s", JNIODef.MAX_RADIUS_METER,
                            LangUtil.translateWithArg("m", "米"));
                    oFun.showMessageWithTitle(this, null,
                            LangUtil.fillPlaceholders(LangUtil.translate("短轴半径不能大于%1"), strMeter));
                    return;
                }
            }

            // Sends back the same typeAttr object, changed in place, under the keys that
            // loadBundleData read.
            Bundle bundle = new Bundle();
            bundle.putBoolean("bCircle", isCircle);
            bundle.putSerializable("oTypeAttr", typeAttr);
            UiHelper.finishOkWithExtras(this, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must load before the layout, because setTexts and loadItems read isCircle and
        // typeAttr.
        if (!loadBundleData()) {
            finish();
            return;
        }
        setContentView(LayoutIds.titleListLayout);

        listView = findViewById(ViewIds.listViewMain);
        toolbar = new TitleBar(this);

        setTexts();
        listView.setOnItemClickListener(this);
        toolbar.setClickListeners(this, true);
        // The adapter must exist before loadItems, which reads adapter.ITEM_SECTION and calls
        // notifyDataSetChanged on it.
        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);
        // Derives minorRadius before the rows are built so that the minor-radius row shows a
        // value.
        if (!isCircle) {
            updateMinorRadius(true);
        }
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        if (av == listView) {
            // The position indexes items directly, because the adapter was built over this same
            // list.
            TreeNode treeNode = items.get(position);
            if (null != treeNode) {
                LangUtil.discard(treeNode.code);
                editItem(treeNode);
            }
            return;
        }
    }

    /**
     * With true, recomputes minor = major × ratio; this is used after the ratio changes and on
     * load. With false, keeps minorRadius and recomputes ratio = minor / major; this is used after
     * the major or minor radius changes. It falls back to the first formula when either radius is
     * not positive, which avoids dividing by zero. Example: major 10 and ratio 0.5 give minor 5.
     * Editing major to 20 with false keeps minor at 5 and sets ratio to 0.25.
     */
    public void updateMinorRadius(boolean bReCal) {
        if (bReCal) {
            minorRadius = typeAttr.ellipseAttr.dMajorRadius * typeAttr.ellipseAttr.dRatioRadius;
        } else if (minorRadius > 0.0 && typeAttr.ellipseAttr.dMajorRadius > 0.0) {
            typeAttr.ellipseAttr.dRatioRadius = minorRadius / typeAttr.ellipseAttr.dMajorRadius;
        } else {
            minorRadius = typeAttr.ellipseAttr.dMajorRadius * typeAttr.ellipseAttr.dRatioRadius;
        }
    }

    /**
     * Rebuilds every row from scratch. Each anonymous TreeNode's syncValue formats its own field
     * with FormatFloatTextD. It is called once here so the row shows a value at once, and editItem
     * calls it again after a change.
     */
    public void loadItems() {
        items.clear();
        if (isCircle) {
            TreeNode treeNode = new TreeNode(LangUtil.translate("半径"), circleRadiusId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.circleAttr.dRadius);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);

            treeNode = new TreeNode(LangUtil.translate("起点角度"), circleStartAngleId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.circleAttr.dStartangle);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);

            treeNode = new TreeNode(LangUtil.translate("端点角度"), circleEndAngleId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.circleAttr.dEndangle);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);
        } else {
            TreeNode treeNode = new TreeNode(LangUtil.translate("长轴半径"), majorRadiusId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.ellipseAttr.dMajorRadius);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);

            // This row reads the minorRadius field rather than an ellipseAttr member, so it is
            // only correct after updateMinorRadius has run.
            treeNode = new TreeNode(LangUtil.translate("短轴半径"), minorRadiusId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(minorRadius);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);

            treeNode = new TreeNode(LangUtil.translate("半径比例"), ratioRadiusId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.ellipseAttr.dRatioRadius);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);

            treeNode = new TreeNode(LangUtil.translate("起点角度"), ellipseStartAngleId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.ellipseAttr.dStartangle);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);

            treeNode = new TreeNode(LangUtil.translate("端点角度"), ellipseEndAngleId) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FormatFloatTextD(typeAttr.ellipseAttr.dEndangle);
                }
            };
            treeNode.index = adapter.ITEM_SECTION;
            treeNode.syncValue();
            items.add(treeNode);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a dialog prefilled with the row's current text. The callback parses the input with
     * batof on its UTF-8 bytes and updates the field that matches the row code.
     */
    void editItem(TreeNode treeNode) {
        int code = treeNode.code;
        String value = treeNode.value;

        DialogUtils.showSimpleInputDialog(this, (str) -> {
            // Empty input is ignored and leaves the value unchanged.
            if (str.isEmpty()) return;
            double newValue = JNIOCommon.batof(DataUtils.utf8Bytes(str));
            // Angle rows accept any parsed number without a range check; only radius and ratio
            // rows reject values at or below zero.
            if (code == circleRadiusId) {
                if (newValue <= 0) {
                    oFun.showMessage(this, LangUtil.translate("半径必须大于0"));
                    return;
                }
                typeAttr.circleAttr.dRadius = newValue;
            } else if (code == circleStartAngleId) {
                typeAttr.circleAttr.dStartangle = newValue;
            } else if (code == circleEndAngleId) {
                typeAttr.circleAttr.dEndangle = newValue;
            } else if (code == majorRadiusId) {
                // Values within 1e-6 of the current one are ignored, so reconfirming an unchanged
                // major radius does not recompute the ratio.
                if (Math.abs(typeAttr.ellipseAttr.dMajorRadius - newValue) < 0.000001) return;
                if (newValue <= 0) {
                    oFun.showMessage(this, LangUtil.translate("长轴半径必须大于0"));
                    return;
                }
                // The major radius, minor radius and ratio depend on each other, so these branches
                // reload every row and return early instead of syncing one row.
                typeAttr.ellipseAttr.dMajorRadius = newValue;
                updateMinorRadius(false);
                loadItems();
                return;
            } else if (code == minorRadiusId) {
                if (Math.abs(minorRadius - newValue) < 0.000001) return;
                if (newValue <= 0) {
                    oFun.showMessage(this, LangUtil.translate("短轴半径必须大于0"));
                    return;
                }
                minorRadius = newValue;
                updateMinorRadius(false);
                loadItems();
                return;
            } else if (code == ratioRadiusId) {
                if (Math.abs(typeAttr.ellipseAttr.dRatioRadius - newValue) < 0.000001) return;
                if (newValue <= 0) {
                    oFun.showMessage(this, LangUtil.translate("半径比例必须大于0"));
                    return;
                }
                typeAttr.ellipseAttr.dRatioRadius = newValue;
                updateMinorRadius(true);
                loadItems();
                return;
            } else if (code == ellipseStartAngleId) {
                typeAttr.ellipseAttr.dStartangle = newValue;
            } else if (code == ellipseEndAngleId) {
                typeAttr.ellipseAttr.dEndangle = newValue;
            }
            // Circle fields and ellipse angles affect no other row, so only the edited row rereads
            // its value before the list redraws.
            treeNode.syncValue();
            adapter.notifyDataSetChanged();
        }, treeNode.title, LangUtil.format("%s:", LangUtil.translate("请输入")), value, null, null, 2);
    }
}
