/*
 * Android screen for editing one VcObjConvPlugin received in the "oObjConvPlugin" extra. It shows
 * the plugin's name in an edit field and lists one row for each type bit set in iPluginType.
 * Confirming checks that the trimmed name is non-empty and not already used, copies iPluginType
 * into iConvType, and returns the plugin in the result extras. When an "iSelIndex" other than -1
 * is supplied, the name field is disabled.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ObjConvPluginSetActivity extends ImmersiveBaseActivity
        implements View.OnClickListener {
    ListView listView;
    TextView nameLabel;
    EditText nameEdit;
    VcObjConvPlugin plugin;
    /**
     * -1 means no index was supplied; the value is passed to FindObjConvPluginByName and decides
     * whether the name can be edited.
     */
    int selIndex;
    ArrayList items;
    ItemListAdapter4 adapter;
    TopBarViews titleBar;
    final int itemType;

    public ObjConvPluginSetActivity() {
        selIndex = -1;
        items = new ArrayList();
        adapter = null;
        itemType = 12;
    }

    /**
     * A missing bundle is only logged and leaves plugin null, which buildTypeItems then
     * dereferences.
     */
    void readBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
        } else {
            plugin = (VcObjConvPlugin)extras.getSerializable("oObjConvPlugin");
            selIndex = extras.getInt("iSelIndex", -1);
        }
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u5bf9\u8c61\u8f6c\u6362\u63d2\u4ef6\u8bbe\u7f6e"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u786e\u5b9a"));
        UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("\u540d\u79f0"));
    }

    /**
     * Bits 0 to 7 of iPluginType map to the type names at the same positions, and strExtType is
     * read at that position. For example, iPluginType 5 sets bits 0 and 2, giving row 1 for ovjsn
     * and row 2 for ovkmz, with suffixes from strExtType[0] and [2]. Each row's rootKind holds its
     * bit.
     */
    public void buildTypeItems() {
        items.clear();
        UiHelper.setTextIfChanged(nameEdit, DataUtils.bytesToString(plugin.strName));
        String[] typeNames = new String[] { "ovjsn", "ovkml", "ovkmz", "dxf", "txt", "csv", "shp", "dwg" };
        int count = 1;
        // One list entry per conversion type bit set in iPluginType
        for (int typeIndex = 0; typeIndex < 8; typeIndex++) {
            int typeBit = 1 << typeIndex;
            if ((plugin.iPluginType & typeBit) != 0) {
                String desc = LangUtil.format("%s: %d", LangUtil.translate("\u5e8f\u53f7"), Integer.valueOf(count))
                        + LangUtil.format("\n%s: %s", LangUtil.translate("\u7c7b\u578b"), typeNames[typeIndex]);
                String ext = DataUtils.bytesToString(plugin.strExtType[typeIndex]);
                desc = desc + LangUtil.format(
                        "\n%s: %s",
                        LangUtil.translate("\u540e\u7f00"),
                        ext != null ? ext : "");
                TreeNode node = new TreeNode(desc, itemType);
                node.rootKind = typeBit;
                node.index = 4096;
                items.add(node);
                count++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.leftButton) {
            finish();
        } else if (view == titleBar.rightButton) {
            // The name is trimmed before the empty check, so a name of only spaces is rejected.
            String inputName = UiHelper.getEditTextText(nameEdit).trim();
            if (inputName.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a"));
            } else {
                // The new name and iConvType are written into plugin before the duplicate check,
                // and only a unique name sends it back with an OK result.
                plugin.strName = DataUtils.utf8Bytes(inputName);
                plugin.iConvType = plugin.iPluginType;
                if (JNIOCommon.FindObjConvPluginByName(plugin.strName, selIndex)) {
                    String msg = LangUtil.translate("\u540d\u79f0[%1]\u5df2\u5b58\u5728");
                    msg = LangUtil.fillPlaceholders(msg, inputName);
                    oFun.showAlertDialog(this, null, msg);
                } else {
                    Bundle result = new Bundle();
                    result.putSerializable("oObjConvPlugin", plugin);
                    UiHelper.finishOkWithExtras(this, result);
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
        // The plugin is read before buildTypeItems runs, and the adapter is created before the
        // list is built, since buildTypeItems notifies it.
        readBundle();
        setContentView(ResourceIds3.layoutObjConvPluginSet);
        listView = findViewById(ViewIds.listView);
        nameLabel = findViewById(ViewIds.textViewName);
        nameEdit = findViewById(ViewIds.editTextName);
        titleBar = new TopBarViews(this);
        applyLabels();
        titleBar.setClickListeners(this, true);
        adapter = new ItemListAdapter4(this, items);
        if (selIndex != -1) {
            nameEdit.setEnabled(false);
        }
        listView.setAdapter(adapter);
        buildTypeItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
