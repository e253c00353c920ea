/*
 * Edits the main screen's toolbar and button colour and transparency, plus an optional pair of
 * custom bright and dark colours. buildItems turns AppSettings and the three custom-colour fields
 * into list rows. Choice rows open a single-choice picker; onActivityResult stores the result in
 * AppSettings at once and pushes it to the main activity before rebuilding. The custom switch and
 * the colour rows only change fields, which are written to preferences and applied when the right
 * title button is pressed; the left button closes without writing them.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MainToolbarClrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener, ItemActionListener {

    TopBarViews titleBar;
    ListView listView;
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;
    boolean customColor = false;
    /**
     * Custom colour state is held here until saved. The defaults -1 and -16777216 are opaque white
     * and opaque black as ARGB ints.
     */
    int brightColor = -1;
    int darkColor = -16777216;
    final int typeSwitch = 12;
    final int typeBright = 13;
    final int typeDark = 14;
    final int typeToolbarColor = 15;
    final int typeButtonColor = 16;
    final int typeToolbarAlpha = 17;
    final int typeButtonAlpha = 18;

    @Override
    public void onItemAction(ArrayAdapter arrayAdapter, int position, View view, TreeNode treeNode, Object obj) {
        showColorPicker(treeNode.code);
    }

    @Override
    public void onSlipChanged(View view, boolean checked) {
        // Only the field changes here; buildItems then adds or removes the two colour rows.
        this.customColor = checked;
        buildItems();
    }

    void setTitleTexts() {
        UiHelper.setTextIfChanged(this.titleBar.titleText, LangUtil.translate("主界面颜色与透明度"));
        UiHelper.setTextIfChanged(this.titleBar.rightButton, LangUtil.translate("关闭"));
    }

    public void buildItems() {
        this.items.clear();
        // Names and values for the colour choice rows. Values 0, 1 and 2 equal their choice
        // positions, which onActivityResult relies on when it stores selectedIndex directly.
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        arrayList.add(LangUtil.translate("白色"));
        arrayList2.add(Integer.valueOf(0));
        arrayList.add(LangUtil.translate("黑色"));
        arrayList2.add(1);
        arrayList.add(LangUtil.translate("电子地图用白色卫星图用黑色"));
        arrayList2.add(2);
        TreeNode item = new TreeNode(LangUtil.translate("工具条颜色"), 15);
        item.index = 524288;
        item.selected = true;
        item.names = arrayList;
        item.intValues = arrayList2;
        item.selectIntValue(AppSettings.toolbarColorIndex, 0);
        item.syncValue();
        this.items.add(item);
        TreeNode item2 = new TreeNode(LangUtil.translate("按钮背景颜色"), 16);
        item2.index = 524288;
        item2.selected = true;
        item2.names = arrayList;
        item2.intValues = arrayList2;
        item2.selectIntValue(AppSettings.buttonColorIndex, 0);
        item2.syncValue();
        this.items.add(item2);
        // Blank rows with code -1 separate the groups and match no handler.
        this.items.add(new TreeNode("", -1));
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = new ArrayList();
        arrayList3.add(LangUtil.translate("不透明"));
        arrayList4.add(Integer.valueOf(0));
        // Transparency choices are 0, 10, …, 90, 100 at positions 0 to 10, so value = position ×
        // 10; for example, position 3 is 30%.
        for (int i = 10; i <= 90; i += 10) {
            arrayList3.add(LangUtil.format("%d%%", Integer.valueOf(i)));
            arrayList4.add(Integer.valueOf(i));
        }
        arrayList3.add(LangUtil.translate("完全透明"));
        arrayList4.add(100);
        TreeNode item3 = new TreeNode(LangUtil.translate("工具条透明度"), 17);
        item3.index = 524288;
        item3.selected = true;
        item3.names = arrayList3;
        item3.intValues = arrayList4;
        item3.selectIntValue(AppSettings.toolbarAlpha, 0);
        item3.syncValue();
        this.items.add(item3);
        TreeNode item4 = new TreeNode(LangUtil.translate("按钮背景透明度"), 18);
        item4.index = 524288;
        item4.selected = true;
        item4.names = arrayList3;
        item4.intValues = arrayList4;
        item4.selectIntValue(AppSettings.buttonAlpha, 0);
        item4.syncValue();
        this.items.add(item4);
        this.items.add(new TreeNode("", -1));
        // The switch row turns custom colours on; only then are the two colour rows shown.
        TreeNode item5 = new TreeNode(LangUtil.translate("自定义颜色"), 12);
        item5.index = 2;
        item5.selected = this.customColor;
        // Clicking the row goes through this same listener, as handled in onItemClick.
        item5.slipListener = this;
        this.items.add(item5);
        if (this.customColor) {
            TreeNode item6 = new TreeNode(LangUtil.translate("亮色"), 13);
            item6.index = 16;
            // The colour rows carry their colour in kind, which showColorPicker updates after a
            // pick.
            item6.kind = this.brightColor;
            item6.holder = this;
            this.items.add(item6);
            TreeNode item7 = new TreeNode(LangUtil.translate("暗色"), 14);
            item7.index = 16;
            item7.kind = this.darkColor;
            item7.holder = this;
            this.items.add(item7);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-negative return means UiHelper already handled the result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0) {
            return;
        }
        BaseBundle resultExtras = UiHelper.getResultExtras(resultCode, intent);
        if (resultExtras != null) {
            int selectedIndex = resultExtras.getInt("nSelect");
            int dataIndex = resultExtras.getInt("iData");
            TreeNode item = (TreeNode) this.items.get(dataIndex);
            // Ignores a result unless the row at iData is the row whose code launched the picker.
            if (item != null && item.code == requestCode) {
                if (requestCode == 17) {
                    // Position × 10 turns the choice back into a percentage; for example, position
                    // 10 stores 100.
                    AppSettings.toolbarAlpha = selectedIndex * 10;
                    AppSettings.saveToolbarAlpha(selectedIndex * 10);
                } else if (requestCode == 18) {
                    AppSettings.buttonAlpha = selectedIndex * 10;
                    AppSettings.saveButtonAlpha(selectedIndex * 10);
                } else if (requestCode == 16) {
                    AppSettings.buttonColorIndex = selectedIndex;
                    AppSettings.saveButtonColor(selectedIndex);
                } else if (requestCode == 15) {
                    AppSettings.toolbarColorIndex = selectedIndex;
                    AppSettings.saveToolbarColor(selectedIndex);
                }
                // The main screen is refreshed at once, so the change is visible without leaving
                // this screen.
                aldadorMapActivity mainActivity = AppUtils.mainActivity;
                if (mainActivity != null) {
                    mainActivity.updateToolbar(false);
                    mainActivity.applyToolbarColors();
                    mainActivity.applyMapStyle(false);
                }
                // Rebuilds the rows so they show the values just stored.
                buildItems();
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == this.titleBar.leftButton) {
            finish();
        } else if (view == this.titleBar.rightButton) {
            // The right button, labelled close, saves the custom switch and both colours before
            // applying them to the main screen.
            AppSettings.putBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", this.customColor);
            AppSettings.putInt(this, "KEY_TOOLBAR_CLR_BRIGHT", this.brightColor);
            AppSettings.putInt(this, "KEY_TOOLBAR_CLR_DARK", this.darkColor);
            aldadorMapActivity mainActivity = AppUtils.mainActivity;
            if (mainActivity != null) {
                mainActivity.applyToolbarColors();
            }
            UiHelper.finishCancelled(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The stored colours are loaded only when custom colours are on; otherwise the white and
        // black defaults stay.
        this.customColor = AppSettings.getBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
        if (this.customColor) {
            this.brightColor = AppSettings.getInt(this, "KEY_TOOLBAR_CLR_BRIGHT", -1);
            this.darkColor = AppSettings.getInt(this, "KEY_TOOLBAR_CLR_DARK", -16777216);
        }
        setContentView(R.layout.activity_list_1);
        this.listView = (ListView) findViewById(R.id.list_LL);
        this.titleBar = new TopBarViews(this);
        setTitleTexts();
        this.listView.setOnItemClickListener(this);
        this.titleBar.setClickListeners(this, true);
        // The adapter is created before buildItems, which notifies it.
        this.adapter = new ItemListAdapter4(this, this.items);
        this.listView.setAdapter(this.adapter);
        buildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (adapterView != this.listView) {
            return;
        }
        TreeNode item = (TreeNode) this.items.get(position);
        int type = item.code;
        int itemStyle = item.index;
        // Style 2 is the switch row; clicking it flips the switch the same way sliding it does.
        if (itemStyle == 2) {
            item.slipListener.onSlipChanged(item.switchButton, !item.selected);
        } else if (type == 17 || type == 18 || type == 15 || type == 16) {
            SingleCheckActivity.launchFromItem(this, position, item);
        }
        int itemType = item.code;
        LangUtil.toInteger(itemType);
        // This runs for every clicked row, but showColorPicker ignores codes other than 13 and 14,
        // so only the colour rows open the picker.
        showColorPicker(itemType);
    }

    /**
     * Opens the picker with the stored colour and keeps the picked colour as it is, since the
     * main screen applies these as plain Android colours.
     */
    void showColorPicker(int type) {
        int color;
        // Only the bright (13) and dark (14) rows have a colour; any other code returns without a
        // dialog.
        if (type == 13) {
            color = this.brightColor;
        } else if (type != 14) {
            return;
        } else {
            color = this.darkColor;
        }
        oFun.showColorPickerDialog(this, color, obj -> {
            // The callback looks the row up again by code. If custom colours were turned off in
            // the meantime, the row is gone and the pick is dropped.
            TreeNode findByCode = TreeNode.findByCode(this.items, type);
            if (findByCode == null) {
                return;
            }
            int picked = (Integer) obj;
            if (type == 13) {
                this.brightColor = picked;
            } else {
                this.darkColor = picked;
            }
            // Updating the row's kind lets the adapter redraw the swatch with the new colour.
            findByCode.kind = picked;
            this.adapter.notifyDataSetChanged();
        });
    }
}
