/*
 * Builds and handles a settings list for 2D and 3D map display. rebuildItems fills the shared
 * items list with TreeNode rows, and which rows appear depends on the map mode read from
 * JNIOMapSrv. Row taps reach onItemClick, which switches map mode, opens an input dialog, or
 * launches SingleCheckActivity for choice rows. The chosen index comes back through
 * onActivityResult and is pushed into native or AppSettings state. Switch rows go through
 * onSlipChanged and reset buttons through onItemAction, and several handlers call rebuildItems
 * again so the rows match the new mode or flags.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

import java.util.ArrayList;

public class Choose3dActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ItemActionListener, SlipButton.OnSlipChangedListener {
    /**
     * Read once when the instance is created; used to show or hide panels and to refresh the map
     * after a change.
     */
    aldadorMapActivity mapActivity = AppUtils.mainActivity;

    TextView titleView;
    Button closeButton, okButton;

    ListView listView;
    /**
     * Set in onCreate from JNIOm3d and updated when the speed row changes. rebuildItems multiplies
     * it by 100 to preselect the speed row, so 0.5 selects the entry with value 50.
     */
    double modelShowSpeed;
    /**
     * rebuildItems skips index 0 and turns every other entry into a percent label (times 100) and
     * a stored value (times 10), so 1.5 becomes "150%" with value 15.
     */
    double[] scaleValues = oFun.getMapScaleArray(false);

    /**
     * Shared with the adapter created in onCreate. rebuildItems clears and refills this same list,
     * so the adapter keeps seeing it. onItemClick and onActivityResult index into it by position.
     */
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;

    /**
     * Row codes stored in TreeNode.code. Choice rows are also checked against the request code in
     * onActivityResult. Code -1 marks header, text and spacer rows, which clicks ignore, and one
     * row uses the literal code 15.
     */
    final int ITEM_2D = 1;
    final int ITEM_3D = 2;
    final int ITEM_3D_TO_2D = 3;
    final int ITEM_ELEVATION_RESET = 11;
    final int ITEM_ROTATE_RESET = 12;
    final int ITEM_SKY_HEIGHT = 14;
    final int ITEM_ENGINE_SCALE_3D_TO_2D = 16;
    final int ITEM_FONT_SCALE_2D = 17;
    final int ITEM_ENGINE_SCALE_3D = 18;
    final int ITEM_FONT_SCALE_3D = 19;
    final int ITEM_SLIDE_TIME = 20;
    final int ITEM_MODEL_BROWSE_MODE = 21;
    final int ITEM_COLLISION_SETTINGS = 22;
    final int ITEM_MODEL_BROWSE_SPEED = 23;
    final int ITEM_MODEL_OCCLUSION_MODE = 24;
    final int ITEM_PANEL_ELEVATION = 31;
    final int ITEM_PANEL_ROTATE = 32;
    final int ITEM_VERTICAL_VIEW_LOCK = 33;
    final int ITEM_3D_RING = 34;
    final int ITEM_ROTATE_LOCK = 35;
    final int ITEM_PINCH_ZOOM_LOCK = 36;
    final int ITEM_BIG_FONT = 37;
    final int ITEM_MAP_SCALE_2D = 38;

    @Override
    public void onItemAction(ArrayAdapter adapterClient, int pos, View v, TreeNode node, Object obj) {
        // Only rows from this screen's adapter are handled, and of those only the rotation and
        // elevation reset buttons.
        if (adapterClient != adapter || node == null) return;
        // holder stays null while the reset is pending and is set back to this activity in the
        // delayed task below.
        node.holder = null;
        boolean bElevation = (node.code == ITEM_ELEVATION_RESET) ? true : false;
        boolean bRotate = (node.code == ITEM_ROTATE_RESET) ? true : false;
        if (false == bElevation && false == bRotate) return;

        // The surface flag change is made between Lock3d and UnLock3d. The first two arguments
        // select which of elevation or rotation is reset.
        JNIOm3d.Lock3d(true);
        MapAccess.setSurfaceFlags(bElevation, bRotate, false);
        JNIOm3d.UnLock3d(true);

        // After 200 ms the row's angle is re-read. The sky-height row is also re-synced, because
        // resetting the view changes it.
        new Handler().postDelayed(() -> {
            node.syncValue();
            TreeNode.syncValueAt(items, ITEM_SKY_HEIGHT);
            adapter.notifyDataSetChanged();
            MapAccess.notifyMapChanged();
            node.holder = this;
        }, 200);
    }

    @Override
    public void onSlipChanged(View v, boolean checkState) {
        // node.selected first takes the requested state. Some branches below overwrite it with the
        // state read back from mapActivity, so the switch shows what really happened.
        TreeNode node = TreeNode.fromSwitchView(v);
        if (null == node) return;
        int code = node.code;
        boolean bOn = checkState;
        node.selected = bOn;
        // bOn2 is the state actually applied. Only the elevation-panel branch lowers it, when
        // vertical view lock blocks turning the panel on.
        boolean bOn2 = bOn;
        LangUtil.discard(code);
        if (code == ITEM_PANEL_ELEVATION) {
            // The elevation panel cannot be turned on while IsLockZ is set. A message box is shown
            // and the panel is applied as off.
            if (true == JNIOMapSrv.IsLockZ() && bOn) {
                oFun.showMessageBox(this, null, LangUtil.translate("请先关闭垂直视角锁定"));
                bOn2 = false;
            }
            AppSettings.setElevationPanelFlag(bOn2);
            mapActivity.setZoomButtonsVisible(bOn2);
            node.selected = mapActivity.hasExtraLayout();
        } else if (code == ITEM_PANEL_ROTATE) {
            AppSettings.setRotatePanelFlag(bOn2);
            mapActivity.showZoomControls(bOn2);
            node.selected = mapActivity.hasZoomControls();
        } else if (code == ITEM_VERTICAL_VIEW_LOCK) {
            // Turning vertical lock on also turns the elevation panel off. The list is rebuilt so
            // the panel switch shows its new state.
            JNIOMapSrv.SetLockZ(bOn2);
            node.selected = bOn2;
            if (bOn2) {
                AppSettings.setElevationPanelFlag(false);
                mapActivity.setZoomButtonsVisible(false);
                node.selected = mapActivity.hasExtraLayout();
            }
            rebuildItems();
            MapAccess.notifyMapChanged();
        } else if (code == ITEM_ROTATE_LOCK) {
            // Rotate lock is stored in the static field and in settings, applied through oFun, and
            // then reported as an OK result.
            aldadorMapActivity.rotateLocked = bOn;
            AppSettings.setRotateLock(bOn);
            node.selected = bOn;
            oFun.applyRotateLock(bOn);
            UiHelper.finishWithOkExtras(this, null);
        } else if (code == ITEM_PINCH_ZOOM_LOCK) {
            AppSettings.setPinchZoomLock(bOn);
            node.selected = bOn;
        } else if (code == ITEM_MODEL_BROWSE_MODE) {
            // If browse mode cannot be enabled, the flag is forced off. The list is rebuilt so the
            // speed and collision rows follow the flag.
            if (bOn && !oFun.checkModelBrowseMode(this, true)) {
                bOn = false;
            }
            AppSettings.modelBrowseMode = bOn;
            rebuildItems();
        } else if (code == ITEM_3D_RING) {
            // prepareRotateRing runs before the follow-road check. When followRoadMode is set, the
            // switch is reverted and the method returns without storing rotateRingOn.
            if (bOn) {
                oFun.prepareRotateRing(null);
                if (AppSettings.followRoadMode) {
                    oFun.showMessageBox(this, null, LangUtil.translate("图随路转、导航模式下无法使用"));
                    node.selected = false;
                    adapter.notifyDataSetChanged();
                    return;
                }
            } else {
                mapActivity.stopRotateRing();
            }
            AppSettings.rotateRingOn = bOn;
            node.selected = bOn;
            UiHelper.finishWithOkExtras(this, null);
            // Zoom buttons are refreshed only while the controls are shown.
            if (AppSettings.controlsShown) {
                mapActivity.updateZoomButtons();
            }
        }
        // Redraws the switch states for every branch except the early return in the ring branch,
        // which already notified.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rest of this method runs only when UiHelper returns a negative value, that is, when
        // it did not consume the result itself.
        int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (iRet < 0) {
            BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
            if (null == extras) return;
            // nSelect is the chosen option index and iData is the row position given to
            // SingleCheckActivity. The code check below drops the result if the row at that
            // position no longer has the code that launched it.
            int nSelect = extras.getInt("nSelect");
            int iData = extras.getInt("iData");
            TreeNode node = (TreeNode) items.get(iData);
            if (null == node || node.code != requestCode) return;

            // The same eight choice-row codes that onItemClick sends to SingleCheckActivity.
            if (requestCode == 15
                    || requestCode == ITEM_ENGINE_SCALE_3D_TO_2D
                    || requestCode == ITEM_FONT_SCALE_2D
                    || requestCode == ITEM_ENGINE_SCALE_3D
                    || requestCode == ITEM_FONT_SCALE_3D
                    || requestCode == ITEM_MAP_SCALE_2D
                    || requestCode == ITEM_MODEL_OCCLUSION_MODE
                    || requestCode == ITEM_MODEL_BROWSE_SPEED) {
                // syncValue refreshes the row's shown text, and getCurrentIntValue then reads the
                // stored int for the chosen index.
                node.valueIndex = nSelect;
                node.syncValue();

                if (requestCode == 15) {
                    // The code-15 row stores tenths, so 15 gives 1.5 and 0 gives 0.0.
                    int iScale = node.getCurrentIntValue();
                    double dEngScale = iScale / 10.0;
                    double dOldScale = JNIOMapSrv.GetAlt3dScale();
                    // Any value other than 10 opens a three-button dialog before it is applied.
                    // The value 10 (1.0) is applied directly in the else branch without saving and
                    // clears the highlight.
                    if (dEngScale != 1.0f) {
                        // The two confirming listeners differ only in the flag passed to
                        // SetAlt3dScaleSave. Each applies the value only if it differs from the
                        // old scale by at least 1e-6, and highlights the row when the value is not
                        // 10.
                        DialogInterface.OnClickListener noSaveListener = (dlg, which) -> {
                            if (Math.abs(dEngScale - dOldScale) >= 1E-6) {
                                JNIOMapSrv.SetAlt3dScaleSave(false);
                                JNIOMapSrv.SetAlt3dScale(dEngScale);
                                node.highlighted = (iScale != 10);
                                mapActivity.refresh3DMode();
                            }
                            adapter.notifyDataSetChanged();
                        };
                        DialogInterface.OnClickListener saveListener = (dlg, which) -> {
                            if (Math.abs(dEngScale - dOldScale) >= 1E-6) {
                                JNIOMapSrv.SetAlt3dScaleSave(true);
                                JNIOMapSrv.SetAlt3dScale(dEngScale);
                                node.highlighted = (iScale != 10);
                                mapActivity.refresh3DMode();
                            }
                            adapter.notifyDataSetChanged();
                        };
                        // 恢复之前设置
                        DialogInterface.OnClickListener cancelListener = (dlg, which) -> {
                            // Converts the old scale back to row units, so 0.8 becomes 8, and
                            // reselects that value in the row.
                            int scaleCode = JNIOCommon.d2i(dOldScale * 10.0);
                            node.highlighted = (scaleCode != 10);
                            node.selectIntValue(scaleCode, 0);
                            node.syncValue();
                            adapter.notifyDataSetChanged();
                        };
                        oFun.showThreeButtonDialog(this, null, LangUtil.translate(
                                "更改默认地形对比度将影响3D测量、3D标绘、剖面图等各种3D计算结果，"
                                        + "悬空对象也可能被地形遮挡，是否要继续？"),
                                noSaveListener, LangUtil.translate("确定但不存盘"), cancelListener, LangUtil.translate("取消"), saveListener, LangUtil.translate("确定并存盘"));
                        // Returns without reaching the notify at the end; each dialog listener
                        // refreshes the adapter itself.
                        return;
                    } else {
                        node.highlighted = false;
                        if (Math.abs(dEngScale - dOldScale) >= 1E-6) {
                            JNIOMapSrv.SetAlt3dScale(dEngScale);
                            mapActivity.refresh3DMode();
                        }
                    }
                } else if (requestCode == ITEM_MODEL_BROWSE_SPEED) {
                    // Speed values are hundredths, so 50 becomes 0.5.
                    modelShowSpeed = node.getCurrentIntValue() / 100.0;
                    JNIOm3d.SetModelShowModeSpeed(modelShowSpeed);
                } else if (requestCode == ITEM_ENGINE_SCALE_3D_TO_2D) {
                    // The 3D-to-2D row passes its value/10 in the second position and -1 in the
                    // others. The full-3D row below uses the third position instead.
                    JNIOMapSrv.Set3dEngineType(-1, node.getCurrentIntValue() / 10.0, -1.0);
                    mapActivity.refresh3DMode();
                } else if (requestCode == ITEM_FONT_SCALE_2D) {
                    JNIOMapSrv.Set2dFontScale(node.getCurrentIntValue());
                } else if (requestCode == ITEM_ENGINE_SCALE_3D) {
                    JNIOMapSrv.Set3dEngineType(-1, -1.0, node.getCurrentIntValue() / 10.0);
                    mapActivity.refresh3DMode();
                } else if (requestCode == ITEM_FONT_SCALE_3D) {
                    JNIOMapSrv.Set3dFontScale(node.getCurrentIntValue());
                } else if (requestCode == ITEM_MAP_SCALE_2D) {
                    // The map-scale value is a percent, so 150 becomes 1.5. The layout params are
                    // updated only in follow-road, beeline-navigation, or when
                    // AppUtils.areBothFlagsSet is true.
                    AppSettings.setMapScale2d(node.getCurrentIntValue() / 100.);
                    mapActivity.updateScaleBar();
                    AppUtils.mapView.invalidate();
                    if (AppSettings.followRoadMode || AppUtils.areBothFlagsSet() || JNIOMapSrv.IsBeelineNaviMode()) {
                        mapActivity.updateLayoutParams();
                    }
                } else {
                    // The only remaining code in the list above is the model occlusion row, whose
                    // value is passed as is.
                    JNIOMapSrv.SetModelFirstFlag(node.getCurrentIntValue());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the close button has a listener; okButton is only labeled in setLabels.
        if (v == closeButton) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_3d);

        titleView = findViewById(R.id.title_text);
        closeButton = findViewById(R.id.close_button);
        okButton = findViewById(R.id.ok_button);
        listView = findViewById(R.id.list_view);

        // Views must be found before setLabels runs. The adapter must exist before rebuildItems,
        // because rebuildItems ends by notifying it.
        setLabels();

        closeButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        // Read before rebuildItems so the speed row can preselect the current speed.
        modelShowSpeed = JNIOm3d.GetModelShowModeSpeed();

        rebuildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        if (parent == listView) {
            TreeNode node = (TreeNode) items.get(pos);
            if (node == null) return;
            // Tapping a switch row toggles it by calling its listener with the inverted state,
            // just as a slide would. No switch code matches the branches below.
            if (node.index == 2) {
                node.slipListener.onSlipChanged(node.switchButton, !node.selected);
            }

            int code = node.code;
            // Header, text and spacer rows do nothing on click.
            if (code == -1 || code == 0) return;
            // Big-font toggling does not return early, but ITEM_BIG_FONT matches no later branch.
            if (code == ITEM_BIG_FONT) {
                mapActivity.toggleBigFont();
                UiHelper.finishWithOkExtras(this, null);
            }
            if (code == 15
                    || code == ITEM_ENGINE_SCALE_3D_TO_2D
                    || code == ITEM_FONT_SCALE_2D
                    || code == ITEM_ENGINE_SCALE_3D
                    || code == ITEM_FONT_SCALE_3D
                    || code == ITEM_MAP_SCALE_2D
                    || code == ITEM_MODEL_OCCLUSION_MODE
                    || code == ITEM_MODEL_BROWSE_SPEED) {
                // Choice rows open SingleCheckActivity with the row position. The selection comes
                // back in onActivityResult.
                SingleCheckActivity.launchFromItem(this, pos, node);
                return;
            } else if (code == ITEM_COLLISION_SETTINGS) {
                UiHelper.startActivityForDefaultResult(this, Set3dCollisionActivity.class, null);
                return;
            }

            // Maps the row to the type passed to switchMapMode: ITEM_3D gives 3, ITEM_3D_TO_2D
            // gives 1, and ITEM_2D keeps 2.
            if (code == ITEM_3D || code == ITEM_3D_TO_2D || code == ITEM_2D) {
                int type = 2;
                if (code == ITEM_3D) {
                    type = 3;
                } else if (code == ITEM_3D_TO_2D) {
                    type = 1;
                }
                oFun.switchMapMode(this, type);
            } else if (code == ITEM_SLIDE_TIME) {
                // The dialog shows the stored slide value divided by 100 and stores the entered
                // value times 100, then rebuilds so the row label updates. For example, a stored
                // 1500 shows 15 in the dialog and "1.5" in the label.
                ObjectCallback callback = value -> {
                    JNIOMapSrv.SetOm3dMoverSlideUs(((Integer) value).intValue() * 100);
                    rebuildItems();
                };
                oFun.showIntInputDialog(this, LangUtil.translate("跳转时间"),
                        JNIOMapSrv.GetOm3dMoverSlideUs() / 100, callback);
            }
        }
    }

    void setLabels() {
        UiHelper.setTextIfChanged(titleView, "3D");
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
    }

    /**
     * Fills two parallel lists in which the name at index i pairs with the value at index i, so
     * both blocks must keep the same order and count of 11. Values are tenths of the scale, so 15
     * means 1.5. Either list may be null to fill only the other.
     */
    public void fillScaleOptions(ArrayList names, ArrayList values) {
        if (names != null) {
            names.add(LangUtil.translate("忽略地形"));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translateWithArg("地形对比度", "%1 倍"), 0.1));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translateWithArg("地形对比度", "%1 倍"), 0.2));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translateWithArg("地形对比度", "%1 倍"), 0.3));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translateWithArg("地形对比度", "%1 倍"), 0.5));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translateWithArg("地形对比度", "%1 倍"), 0.8));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translate("%1 正常比例"), 1));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translate("%1 倍提升"), 1.5));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translate("%1 倍提升"), 2.0));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translate("%1 倍提升"), 2.5));
            names.add(LangUtil.fillPlaceholders(
                    LangUtil.translate("%1 倍提升"), 3.0));
        }
        if (values != null) {
            values.add(0);
            values.add(1);
            values.add(2);
            values.add(3);
            values.add(5);
            values.add(8);
            values.add(10);    //正常比例
            values.add(15);
            values.add(20);
            values.add(25);
            values.add(30);
        }
    }

    // node.index: 2 开关, 32 按钮, 4096 勾选, 32768 选择, 65536 数值
    public void rebuildItems() {
        // Rows are added in display order. Positions change whenever mode or flags change, which
        // is why onActivityResult checks the row code against the request code.
        items.clear();
        TreeNode node;

        node = new TreeNode("", -1);
        items.add(node);

        node = new TreeNode("2D", ITEM_2D);
        node.index = 4096;
        // The mode rows are check rows whose state is read from native mode queries on every
        // rebuild. The 3D-to-2D row exists only when show3dTo2d is set.
        node.selected = !JNIOMapSrv.Is3DMode();
        items.add(node);

        node = new TreeNode("3D", ITEM_3D);
        node.index = 4096;
        node.selected = JNIOMapSrv.Is3DFullMode();
        items.add(node);

        if (AppSettings.show3dTo2d) {
            node = new TreeNode(LangUtil.translate("3D转2D"), ITEM_3D_TO_2D);
            node.index = 4096;
            node.selected = JNIOMapSrv.Is3DTo2DMode();
            items.add(node);
        }

        // Read once per rebuild. The !is3d block builds the 2D rows, the is3d block builds the 3D
        // rows, and is3dFull adds the extra full-3D rows.
        boolean is3d = JNIOMapSrv.Is3DMode();
        boolean is3dFull = JNIOMapSrv.Is3DFullMode();
        boolean is3dTo2d = JNIOMapSrv.Is3DTo2DMode();

        if (!is3d) {
            node = new TreeNode("", -1);
            items.add(node);

            node = new TreeNode(LangUtil.translate("大字体模式"), ITEM_BIG_FONT);
            node.selected = JNIOMapSrv.IsBigFont();
            node.index = 4096;
            items.add(node);

            NameList nameList = new NameList();
            // The default entry shows the default scale as a percent, so 1.25 gives a "125%" label
            // with value 125.
            int defaultRatio = (int) (AppSettings.defaultMapScale2d * 100);
            nameList.addNamedValue(LangUtil.format("%s(%d%%)",
                    LangUtil.translate("默认"), defaultRatio), defaultRatio);
            nameList.addNamedValue("100%", 100);
            nameList.addNamedValue("125%", 125);
            nameList.addNamedValue("150%", 150);
            nameList.addNamedValue("175%", 175);
            nameList.addNamedValue("200%", 200);
            nameList.addNamedValue("225%", 225);
            nameList.addNamedValue("250%", 250);
            nameList.addNamedValue("300%", 300);
            node = new TreeNode(LangUtil.translate("地图缩放比例(2D)"), ITEM_MAP_SCALE_2D);
            node.index = 32768;
            node.bindIntNameData(nameList);
            // Preselects from the current 2D scale times 100, so 1.5 selects 150.
            node.selectIntValue((int) (AppSettings.mapScale2d * 100), 0);
            node.syncValue();
            items.add(node);

            nameList = new NameList();
            // Font lists use 0 for the default entry, then 50 to 200 in steps of 10, which makes
            // 17 entries.
            nameList.addNamedValue(LangUtil.format("%s(%s%%)", LangUtil.translate("默认"), "100"), 0);
            int v = 50;
            for (; v <= 200; v += 10) {
                nameList.addNamedValue(LangUtil.format("%d%%", v), v);
            }
            node = new TreeNode(LangUtil.translate("2D字体大小"), ITEM_FONT_SCALE_2D);
            node.index = 32768;
            node.bindIntNameData(nameList);
            node.selectIntValue(JNIOMapSrv.Get2dFontScale(), 0);
            node.syncValue();
            items.add(node);

            node = new TreeNode(LangUtil.translate("旋转锁定"), ITEM_ROTATE_LOCK);
            node.index = 2;
            node.slipListener = this;
            node.selected = AppSettings.rotateLock;
            items.add(node);

            // The pinch-zoom lock row appears only when oFun reports support for it.
            boolean bPinchZoom = oFun.isPinchZoomLockSupported();
            if (bPinchZoom) {
                node = new TreeNode(LangUtil.translate("双指缩放锁定"), ITEM_PINCH_ZOOM_LOCK);
                node.index = 2;
                node.slipListener = this;
                node.selected = AppSettings.pinchZoomLock;
                items.add(node);
            }
        }
        if (is3d) {
            node = new TreeNode("", -1);
            items.add(node);

            node = new TreeNode(LangUtil.translate("大字体模式"), ITEM_BIG_FONT);
            node.selected = JNIOMapSrv.IsBigFont();
            node.index = 4096;
            items.add(node);

            if (is3dTo2d) {
                ArrayList arrayName = new ArrayList();
                ArrayList arrayData = new ArrayList();
                // The default entry takes value 0 at index 0, which is why the scaleValues loop
                // starts at 1. The current value is the 2D scale set times 10, rounded by d2i, so
                // 1.5 selects 15.
                int defaultRatio = (int) (JNIOMapSrv.Get3dMapDefaultScale(true) * 100);
                arrayName.add(LangUtil.format("%s(%d%%)",
                        LangUtil.translate("默认"), defaultRatio));
                arrayData.add(0);
                for (int i = 1; i < scaleValues.length; i++) {
                    arrayName.add(LangUtil.format("%d%%", (int) (scaleValues[i] * 100)));
                    arrayData.add((int) (scaleValues[i] * 10));
                }
                int scale = JNIOCommon.d2i(JNIOMapSrv.Get2dScaleSet() * 10.0);
                node = new TreeNode(LangUtil.translate("地图缩放比例(3D转2D)"), ITEM_ENGINE_SCALE_3D_TO_2D);
                node.index = 32768;
                node.names = arrayName;
                node.intValues = arrayData;
                node.selectIntValue(scale, 0);
                node.syncValue();
                items.add(node);
            }

            if (is3dFull) {
                ArrayList arrayName = new ArrayList();
                ArrayList arrayData = new ArrayList();
                int defaultRatio = (int) (JNIOMapSrv.Get3dMapDefaultScale(false) * 100);
                arrayName.add(LangUtil.format("%s(%d%%)",
                        LangUtil.translate("默认"), defaultRatio));
                arrayData.add(0);
                // Offers tenths from 10 to 40 (31 entries labeled 100% to 400%) after the default
                // entry with value 0.
                int v = 10;
                for (; v <= 40; v++) {
                    arrayName.add(LangUtil.format("%d%%", v * 10));
                    arrayData.add(v);
                }
                int scale = JNIOCommon.d2i(JNIOMapSrv.Get3dScaleSet() * 10.0);
                node = new TreeNode(LangUtil.translate("地图缩放比例(3D)"), ITEM_ENGINE_SCALE_3D);
                node.index = 32768;
                node.names = arrayName;
                node.intValues = arrayData;
                node.selectIntValue(scale, 0);
                node.syncValue();
                items.add(node);


                NameList nameList = new NameList();
                nameList.addNamedValue(LangUtil.format("%s(%s%%)", LangUtil.translate("默认"), "100"), 0);
                v = 50;
                for (; v <= 200; v += 10) {
                    nameList.addNamedValue(LangUtil.format("%d%%", v), v);
                }
                node = new TreeNode(LangUtil.translate("3D字体大小"), ITEM_FONT_SCALE_3D);
                node.index = 32768;
                node.bindIntNameData(nameList);
                node.selectIntValue(JNIOMapSrv.Get3dFontScale(), 0);
                node.syncValue();
                items.add(node);

                // The stored slide value divided by 1000 is shown with one decimal, so 1500 shows
                // as 1.5.
                float fSec = JNIOMapSrv.GetOm3dMoverSlideUs() / 1000.0f;
                node = new TreeNode(LangUtil.translate("跳转时间"), ITEM_SLIDE_TIME);
                node.index = 32768;
                node.value = LangUtil.fillPlaceholders(LangUtil.translateWithArg("s", "%1秒"), LangUtil.format("%.1f", fSec));
                items.add(node);

                ArrayList arrayName2 = new ArrayList();
                ArrayList arrayData2 = new ArrayList();
                fillScaleOptions(arrayName2, arrayData2);
                // The code-15 row is highlighted whenever its value is not 10, which matches the
                // highlight rule in onActivityResult.
                int scale2 = JNIOCommon.d2i(JNIOMapSrv.GetAlt3dScale() * 10.0);
                node = new TreeNode(LangUtil.translate("地形对比度"), 15);
                node.index = 32768;
                node.names = arrayName2;
                node.intValues = arrayData2;
                node.highlighted = (scale2 != 10);
                node.selectIntValue(scale2, 0);
                node.syncValue();
                items.add(node);
            }

            // This row overrides syncValue to read the live X angle, so onItemAction can refresh
            // it after a reset. holder points at this activity, which implements
            // ItemActionListener.
            node = new TreeNode(LangUtil.translate("旋转角"), ITEM_ROTATE_RESET) {
                @Override
                public void syncValue() {
                    this.value = LangUtil.format("%.1f°", JNIOm3d.GetRotateAngleX());
                }
            };
            node.index = 32;
            node.tip = LangUtil.translate("重置");
            node.holder = this;
            node.syncValue();
            items.add(node);

            if (is3dFull) {
                // The elevation row appears only in full 3D and reads the Z angle.
                node = new TreeNode(LangUtil.translate("仰角"), ITEM_ELEVATION_RESET) {
                    @Override
                    public void syncValue() {
                        this.value = LangUtil.format("%.1f°", JNIOm3d.GetRotateAngleZ());
                    }
                };
                node.index = 32;
                node.tip = LangUtil.translate("重置");
                node.holder = this;
                node.syncValue();
                items.add(node);

                node = new TreeNode(LangUtil.translate("垂直视角锁定"), ITEM_VERTICAL_VIEW_LOCK);
                node.index = 2;
                node.slipListener = this;
                node.selected = JNIOMapSrv.IsLockZ();
                items.add(node);

                // The value row is formatted from MapAccess.getSurfaceState through
                // MyFmtAltitudeTxt. onItemAction re-syncs it by code after a reset.
                node = new TreeNode(LangUtil.translate("视角海拔"), ITEM_SKY_HEIGHT) {
                    @Override
                    public void syncValue() {
                        double dNearRatio = MapAccess.getSurfaceState();
                        this.value = JNIOCommon.MyFmtAltitudeTxt(dNearRatio, -1);
                    }
                };
                node.index = 65536;
                node.syncValue();
                items.add(node);
            }
        }

        if (is3d) {
            String txt3d = LangUtil.format("%s\n%s\n%s, %s", LangUtil.translate("3D操作说明"),
                    LangUtil.translate("两个手指同时上下划动修改3D地图仰角, 同时也可通过两个手指对3D地图进行缩放与旋转操作"),
                    LangUtil.translate("单指双击放大"), LangUtil.translate("双指单击缩小"));
            node = new TreeNode(txt3d, -1);
            items.add(node);

            node = new TreeNode(LangUtil.format("%s[%s]",
                    LangUtil.translate("3D操作面板"), LangUtil.translate("旋转角")), ITEM_PANEL_ROTATE);
            node.index = 2;
            node.slipListener = this;
            // The panel switches read their state from mapActivity rather than from settings.
            node.selected = mapActivity.hasZoomControls();
            items.add(node);
            if (is3dFull) {
                node = new TreeNode(LangUtil.format("%s[%s]",
                        LangUtil.translate("3D操作面板"), LangUtil.translate("仰角")), ITEM_PANEL_ELEVATION);
                node.index = 2;
                node.slipListener = this;
                node.selected = mapActivity.hasExtraLayout();
                items.add(node);

                String tip3dRing = LangUtil.translate("3D环绕开启后将自动环绕屏幕中心点进行顺时针旋转，"
                        + "双指单击屏幕加速，单指双击屏幕减速(速度小于0后将逆时针旋转)，单指长按屏幕退出环绕模式");
                node = new TreeNode(tip3dRing, -1);
                items.add(node);

                node = new TreeNode(LangUtil.translate("3D环绕"), ITEM_3D_RING);
                node.index = 2;
                node.slipListener = this;
                node.selected = AppSettings.rotateRingOn;
                items.add(node);
            }
        }
        if (is3dFull) {
            node = new TreeNode("", -1);
            items.add(node);

            NameList nameList = new NameList();
            // Fixed values 0, 1 and 2, then 5 to 95 in steps of 5 (19 entries). The row preselects
            // from GetModelFirstFlag.
            nameList.addNamedValue(LangUtil.translate("默认(地形完全透明)"), 0);
            nameList.addNamedValue(LangUtil.translate("地形不透明"), 1);
            nameList.addNamedValue(LangUtil.translate("地形完全透明"), 2);
            int v = 5;
            for (; v <= 95; v += 5) {
                String s = LangUtil.translate("地形%1%%透明度");
                s = LangUtil.fillPlaceholders(s, v);
                nameList.addNamedValue(s, v);
            }
            node = new TreeNode(LangUtil.translate("模型被地形遮挡时显示模式"), ITEM_MODEL_OCCLUSION_MODE);
            node.index = 32768;
            node.bindIntNameData(nameList);
            node.selectIntValue(JNIOMapSrv.GetModelFirstFlag(), 0);
            node.syncValue();
            items.add(node);

            node = new TreeNode(LangUtil.translate("模型浏览"), -1);
            items.add(node);

            node = new TreeNode(LangUtil.translate("模型浏览模式"), ITEM_MODEL_BROWSE_MODE);
            node.index = 2;
            node.slipListener = this;
            node.selected = AppSettings.modelBrowseMode;
            items.add(node);
            // Collision and speed rows exist only while browse mode is on, so toggling that switch
            // rebuilds the list.
            if (AppSettings.modelBrowseMode) {
                node = new TreeNode(LangUtil.translate("3D碰撞检测设置"), ITEM_COLLISION_SETTINGS);
                node.index = 32768;
                items.add(node);

                ArrayList arrayName = new ArrayList();
                ArrayList arrayData = new ArrayList();
                oFun.fillModelSpeedOptions(arrayName, arrayData);
                node = new TreeNode(LangUtil.translate("模型浏览速度"), ITEM_MODEL_BROWSE_SPEED);
                node.index = 32768;
                node.names = arrayName;
                node.intValues = arrayData;
                node.selectIntValue((int) (modelShowSpeed * 100), 0);
                node.syncValue();
                items.add(node);
            }
        }
        // Tells the adapter that the refilled list changed.
        adapter.notifyDataSetChanged();
    }

}
