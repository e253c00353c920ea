/*
 * Presents a list of main-screen customisation entries and routes each tap by the integer code
 * stored in the tapped TreeNode. onCreate binds the title-list layout, attaches one
 * ItemListAdapter4 to the shared items list and fills that list through populateItems, so the
 * positions onItemClick receives are indexes into that same list. Codes 601 to 606 and 1 open
 * fixed screens, 611 and 612 go through a confirm dialog that resets layouts or the whole
 * main-screen setup, and any other code opens CustomElementActivity for that element. In
 * onActivityResult, an OK result for request 21001 closes this screen as well.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * Serves as the click listener for both buttons and as the item click listener for the list, so
 * each handler first checks which view fired before acting.
 */
public class CustomInterfaceActivity extends ImmersiveBaseActivity
        implements ListView.OnItemClickListener, android.view.View.OnClickListener {
    TextView titleView;
    android.widget.Button finishButton;
    android.widget.Button closeButton;
    android.widget.ListView listView;
    /**
     * Raw list of TreeNode rows shared with the adapter; populateItems clears and refills it in
     * place, so the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    java.util.ArrayList items = new java.util.ArrayList();
    ItemListAdapter4 adapter = null;
    /**
     * Codes carried by the fixed rows; populateItems and onItemClick write the same numbers as
     * literals, so changing a code means changing it in all three places.
     */
    final int showInterfaceId = 601;
    final int toolbarColorId = 602;
    final int myLocWndId = 603;
    final int designToolbarId = 604;
    final int dragBtnId = 605;
    final int toolbarSafeDistId = 606;
    final int resetElementsId = 611;
    final int resetAllId = 612;

    /**
     * Puts back the default for each setting listed here: button visibility, toolbar style, button
     * size, transparency, colour modes, design toolbar data, quick map switching, overlays and the
     * custom layout origin. Two defaults depend on AppSettings.isPad: button size is 160 on a pad
     * and 100 otherwise, and the full-screen button is hidden on a pad.
     */
    private void resetAllSettings() {
        LayoutPositions.refreshElementLayouts();
        AppSettings.setShowZoomButtons(true);
        AppSettings.setShowLocateButton(true);
        AppSettings.setShowScaleBar(true);
        AppSettings.setShowCompass(true);
        AppSettings.setShowPeripheralButton(false);
        AppSettings.setShowFullScreenButton(!AppSettings.isPad);
        AppSettings.setShowTextTagButton(false);
        AppSettings.setShowMapSwitchButton(true);
        AppSettings.setShowRecordTagButton(false);
        AppSettings.setShowOverlaySwitchButton(true);
        AppSettings.setShowGpsInfoWindow(true);
        AppSettings.setShowGpsSettingButton(true);
        AppSettings.setShowPhotoTagButton(false);
        AppSettings.setShowQuickFavoriteButton(false);
        AppSettings.setShow3dButton(true);
        AppSettings.setShowClearTempButton(false);
        AppSettings.setShowDestNavButton(false);
        AppSettings.setShowToolbar(true);
        AppSettings.setShowDesignToolbar(false);
        AppSettings.setShowAnimRecordButton(false);
        AppSettings.setShowMyLocButton(true);
        AppSettings.setToolbarStyle(0);
        AppSettings.setButtonSizePercent(AppSettings.isPad ? 160 : 100);
        AppSettings.setToolbarTransparency(50);
        AppSettings.setButtonTransparency(50);
        AppSettings.setToolbarColorMode(2);
        AppSettings.setButtonColorMode(2);
        ActivityHolder.mainActivity.setToolbarCollapsed(false);
        // Loads the default design toolbar data into the native service and saves it, so the
        // design button bar rebuilt next shows the restored buttons.
        JNIOMapSrv.GetDefaultDesignData();
        JNIOMapSrv.SaveDesignData(0);
        ActivityHolder.mainActivity.designButtonBar.rebuildButtons();
        // Removing the stored quick-switch id drops any map chosen for quick switching, while the
        // next line turns the feature itself back on.
        AppSettings.removeConfigValue(this, "sQuickMapSwitchId");
        AppSettings.setQuickMapSwitchEnabled(true);
        AppSettings.setLockMapRotation(false);
        AppSettings.setShowCenterCross(false);
        AppSettings.setShowGrid(false);
        ActivityHolder.mainActivity.setShowCoordPanel(false);
        ActivityHolder.mainActivity.setShowRulerPanel(false);
        AppSettings.setMyLocWndHideFlags(0);
        // Clearing both flags and zeroing both coordinates returns the custom layout origin to its
        // unset state.
        AppSettings.customLayoutXSet = false;
        AppSettings.customLayoutYSet = false;
        AppSettings.customLayoutX = 0;
        AppSettings.customLayoutY = 0;
        // Toolbars are laid out again only after all visibility, size and origin values above are
        // reset, and element layouts are refreshed a second time after that relayout.
        ActivityHolder.mainActivity.relayoutToolbars();
        LayoutPositions.refreshElementLayouts();
        // Both prompt flags are written as 1 into the native configuration store, with each key
        // passed as UTF-8 bytes.
        JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("nationalsecurityImportPrompt"), 1);
        JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("IsNeedMapSharePrompt"), 1);
    }

    /**
     * setTextIfChanged avoids reassigning identical text; only the title and the close button get
     * translated labels here, while the finish button keeps the text from its layout.
     */
    void setupTexts() {
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("自定义主界面"));
        UiHelper.setTextIfChanged(this.closeButton, LangUtil.translate("关闭"));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data) {
        // UiHelper.handleActivityResult gets the first chance at every result; a non-negative
        // return means it consumed the result and nothing below runs.
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        if (requestCode != 21001) {
            return;
        }
        // Only an OK result from request 21001 also closes this screen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        UiHelper.finishCancelled(this);
    }

    @Override
    public void onClick(android.view.View view) {
        if (view == this.finishButton) {
            this.finish();
            return;
        }
        if (view == this.closeButton) {
            UiHelper.finishCancelled(this);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(final android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-list layout supplies a title, a left and a right button and a list; the left
        // button becomes finishButton and the right one closeButton.
        this.setContentView(LayoutIds.titleListLayout);
        this.titleView = (android.widget.TextView) this.findViewById(ViewIds.titleText);
        this.finishButton = (android.widget.Button) this.findViewById(ViewIds.leftButton);
        this.closeButton = (android.widget.Button) this.findViewById(ViewIds.rightButton);
        this.listView = (android.widget.ListView) this.findViewById(ViewIds.listView);
        this.setupTexts();
        this.closeButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        // Visibility 0 is View.VISIBLE, so the close button is shown whatever the layout declares.
        UiHelper.setVisibilityIfChanged(this.closeButton, 0);
        this.listView.setOnItemClickListener(this);
        // The adapter must exist before populateItems runs, because populateItems ends by calling
        // adapter.notifyDataSetChanged.
        this.adapter = new ItemListAdapter4(this, this.items);
        this.listView.setAdapter(this.adapter);
        this.populateItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(final android.widget.AdapterView parent, final android.view.View view, final int position, final long id) {
        final int code;
        if (parent == this.listView) {
            // The row's code decides the action, so list positions must match the order in which
            // populateItems added rows, including rows skipped on a pad.
            code = ((TreeNode) this.items.get(position)).code;
            if (code == 601) {
                UiHelper.startActivityForDefaultResult(this, ShowInterfaceActivity.class, null);
                return;
            }
            if (code == 602) {
                UiHelper.startActivityForDefaultResult(this, MainToolbarClrActivity.class, null);
                return;
            }
            if (code == 606) {
                UiHelper.startActivityForDefaultResult(this, MainToolbarMaginActivity.class, null);
                return;
            }
            if (code == 603) {
                UiHelper.startActivityForDefaultResult(this, CutomMyLocWndActivity.class, null);
                return;
            }
            if (code == 604) {
                // Only the design toolbar screen is started with an extra, bImportNeedToBack set
                // to true; the other fixed screens get no extras.
                android.os.Bundle toolbarExtras = new android.os.Bundle();
                toolbarExtras.putBoolean("bImportNeedToBack", true);
                UiHelper.startActivityForDefaultResult(this, DesignToolbarActivity.class, toolbarExtras);
                return;
            }
            if (code == 605) {
                UiHelper.startActivityForDefaultResult(this, DragBtnPositionActivity.class, null);
                // Starting an activity does not run it immediately, so this drag-editing flag is
                // already set when the position screen is created after this handler returns.
                oFun.setDragBtnEditing(true);
                return;
            }
            if (code == 611) {
                // The dialog listener refreshes the element layouts, dismisses the dialog and
                // closes this screen as cancelled, leaving all other settings untouched.
                oFun.showConfirmDialog(this, LangUtil.translate("温馨提示"), LangUtil.format("%s\n%s", LangUtil.translate("该操作将会清空主界面元素坐标的值"), LangUtil.translate("是否要继续？")), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final android.content.DialogInterface dialog, final int which) {
                        LayoutPositions.refreshElementLayouts();
                        dialog.dismiss();
                        UiHelper.finishCancelled(CustomInterfaceActivity.this);
                    }
                });
                return;
            }
            if (code == 612) {
                // Same dialog flow as 611, but the listener runs the full resetAllSettings before
                // closing this screen.
                oFun.showConfirmDialog(this, LangUtil.translate("温馨提示"), LangUtil.format("%s\n%s", LangUtil.translate("该操作将会清空主界面所有的值"), LangUtil.translate("是否要继续？")), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final android.content.DialogInterface dialog, final int which) {
                        CustomInterfaceActivity.this.resetAllSettings();
                        dialog.dismiss();
                        UiHelper.finishCancelled(CustomInterfaceActivity.this);
                    }
                });
            }
            else if (code == 1) {
                // The GPS info window row opens its own position screen instead of the generic
                // element editor used by the rows below.
                UiHelper.startActivityForDefaultResult(this, SetGpsInfoPositionActivity.class, null);
            }
            else {
                // any other code is a main interface element whose position can be customized
                final android.os.Bundle bundle = new android.os.Bundle();
                // The row title and code go out as strTitle and nBtnId; for example, tapping the
                // zoom-in row sends nBtnId 12 to CustomElementActivity.
                bundle.putString("strTitle", ((TreeNode) this.items.get(position)).title);
                bundle.putInt("nBtnId", code);
                UiHelper.startActivityForDefaultResult(this, CustomElementActivity.class, bundle);
                return;
            }
        }
    }

    /**
     * Rebuilds the list from scratch: six fixed setting rows (five on a pad), a header row with
     * code -1, the element rows whose codes are element ids, a blank -1 spacer and the two reset
     * rows.
     */
    public void populateItems() {
        final String firstTitle;
        this.items.clear();
        firstTitle = LangUtil.translate("主界面按钮开关");
        final TreeNode item = new TreeNode(firstTitle, 601);
        // Every setting and element row gets index 32768 and the two reset rows get 65536, while
        // the header and spacer rows leave index unset.
        final int normalFlag = 32768;
        item.index = normalFlag;
        this.items.add(item);
        final TreeNode item2 = new TreeNode(LangUtil.translate("主界面颜色与透明度"), 602);
        item2.index = normalFlag;
        this.items.add(item2);
        final TreeNode item3 = new TreeNode(LangUtil.translate("定制我的位置窗口信息"), 603);
        item3.index = normalFlag;
        this.items.add(item3);
        final TreeNode item4 = new TreeNode(LangUtil.translate("自定义设计工具条"), 604);
        item4.index = normalFlag;
        this.items.add(item4);
        // A pad omits the custom button layout row, which shifts every later row up one position.
        if (!AppSettings.isPad) {
            final TreeNode item5 = new TreeNode(LangUtil.translate("自定义按钮布局"), 605);
            item5.index = normalFlag;
            this.items.add(item5);
        }
        final TreeNode item6 = new TreeNode(LangUtil.translate("主界面工具条安全距离"), 606);
        item6.index = normalFlag;
        this.items.add(item6);
        // section header for the element coordinates
        final TreeNode item7 = new TreeNode(LangUtil.translate("主界面元素坐标"), -1);
        this.items.add(item7);
        final TreeNode item8 = new TreeNode(LangUtil.translate("GPS信息窗口"), 1);
        item8.index = normalFlag;
        this.items.add(item8);
        final TreeNode item9 = new TreeNode(LangUtil.translate("全屏切换按钮"), 2);
        item9.index = normalFlag;
        this.items.add(item9);
        // A pad also omits the photo tag row, shifting the remaining element rows up once more.
        if (!AppSettings.isPad) {
            final TreeNode item10 = new TreeNode(LangUtil.translate("照相标签按钮"), 3);
            item10.index = normalFlag;
            this.items.add(item10);
        }
        final TreeNode item11 = new TreeNode(LangUtil.translate("录音标签按钮"), 4);
        item11.index = normalFlag;
        this.items.add(item11);
        final TreeNode item12 = new TreeNode(LangUtil.translate("地图切换按钮"), 11);
        item12.index = normalFlag;
        this.items.add(item12);
        final TreeNode item13 = new TreeNode(LangUtil.translate("叠加层切换按钮"), 38);
        item13.index = normalFlag;
        this.items.add(item13);
        final TreeNode item14 = new TreeNode(LangUtil.translate("放大按钮"), 12);
        item14.index = normalFlag;
        this.items.add(item14);
        final TreeNode item15 = new TreeNode(LangUtil.translate("缩小按钮"), 13);
        item15.index = normalFlag;
        this.items.add(item15);
        final TreeNode item16 = new TreeNode(LangUtil.translate("全屏时定位按钮"), 14);
        item16.index = normalFlag;
        this.items.add(item16);
        final TreeNode item17 = new TreeNode(LangUtil.translate("外围设备按钮"), 20);
        item17.index = normalFlag;
        this.items.add(item17);
        final TreeNode item18 = new TreeNode(LangUtil.translate("GPS设置按钮"), 21);
        item18.index = normalFlag;
        this.items.add(item18);
        final TreeNode item19 = new TreeNode(LangUtil.translate("清除临时对象按钮"), 25);
        item19.index = normalFlag;
        this.items.add(item19);
        final TreeNode item20 = new TreeNode(LangUtil.translate("目的地直线导航按钮"), 42);
        item20.index = normalFlag;
        this.items.add(item20);
        final TreeNode item21 = new TreeNode(LangUtil.translate("快速收藏当前位置按钮"), 22);
        item21.index = normalFlag;
        this.items.add(item21);
        final TreeNode item22 = new TreeNode(LangUtil.translate("文本标签按钮"), 40);
        item22.index = normalFlag;
        this.items.add(item22);
        final TreeNode item23 = new TreeNode(LangUtil.translate("比例尺"), 28);
        item23.index = normalFlag;
        this.items.add(item23);
        final TreeNode item24 = new TreeNode(LangUtil.translate("3D按钮"), 23);
        item24.index = normalFlag;
        this.items.add(item24);
        final TreeNode item25 = new TreeNode(LangUtil.translate("3D指南针"), 24);
        item25.index = normalFlag;
        this.items.add(item25);
        // Both 3D panel rows share a base title with a bracketed suffix; the rotation row carries
        // code 27 and the elevation row code 26.
        final TreeNode item26 = new TreeNode(LangUtil.format("%s[%s]", LangUtil.translate("3D操作面板"), LangUtil.translate("旋转角")), 27);
        item26.index = normalFlag;
        this.items.add(item26);
        final TreeNode item27 = new TreeNode(LangUtil.format("%s[%s]", LangUtil.translate("3D操作面板"), LangUtil.translate("仰角")), 26);
        item27.index = normalFlag;
        this.items.add(item27);
        final TreeNode item28 = new TreeNode(LangUtil.translate("设计工具条"), 30);
        item28.index = normalFlag;
        this.items.add(item28);
        final TreeNode item29 = new TreeNode(LangUtil.translate("快速切换地图按钮"), 32);
        item29.index = normalFlag;
        this.items.add(item29);
        final TreeNode item30 = new TreeNode(LangUtil.translate("地图动画录制按钮"), 37);
        item30.index = normalFlag;
        this.items.add(item30);
        // An empty-titled spacer with code -1 separates the element rows from the two reset
        // actions.
        this.items.add(new TreeNode("", -1));
        final TreeNode resetElementsItem = new TreeNode(LangUtil.translate("恢复主界面元素坐标默认配置"), 611);
        resetElementsItem.index = 65536;
        this.items.add(resetElementsItem);
        final TreeNode resetAllItem = new TreeNode(LangUtil.translate("恢复主界面所有默认配置"), 612);
        resetAllItem.index = 65536;
        this.items.add(resetAllItem);
        // Notifying once, after all rows are added, makes the ListView redraw from the complete
        // new contents.
        this.adapter.notifyDataSetChanged();
    }
}
