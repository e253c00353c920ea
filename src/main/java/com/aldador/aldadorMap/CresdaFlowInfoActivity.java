/*
 * Lists the entries returned by JNIOCommon.GetCresdaFlowInfo as multi-line text items after one
 * empty leading node. onCreate creates the adapter over the shared items list before loadFlowInfo
 * fills that list in place and notifies the adapter. If there are no entries, the activity closes
 * at once. A click on an item with code 11 opens a single-choice screen, whose result writes the
 * chosen value back into that node. Both title buttons close the screen.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CresdaFlowInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallback, DialogHandler {

    TopBarViews titleBar;
    ListView listView;
    ItemListAdapter4 adapter;
    ArrayList<TreeNode> items;
    TitleBarHelper pageBar;
    TrackSetViews footerBar;
    /**
     * Compared in handleDialog, which clears it when that dialog is reported.
     */
    CommandProgressDialog pendingDialog;

    /**
     * Request code matched in onActivityResult, whose extras carry nSelect and iData.
     */
    final int selectRequestCode = 11;

    void initLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("日新图剩余流量详情"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(pageBar.leftButton, LangUtil.translate("前一页"));
        UiHelper.setTextIfChanged(pageBar.rightButton, LangUtil.translate("后一页"));
    }

    public CresdaFlowInfoActivity () {
        items = new ArrayList<>();
        adapter = null;
        pendingDialog = null;
    }

    public void loadFlowInfo() {
        // Clears and refills the same list the adapter holds; the first node has empty text and
        // code -1, and each entry node gets code 0.
        items.clear();
        TreeNode node = new TreeNode("", -1);
        items.add(node);

        VcCresdaFlowInfo[] flowInfo = JNIOCommon.GetCresdaFlowInfo();
        // With nothing to list, the activity finishes before the adapter is notified.
        if (flowInfo == null || flowInfo.length == 0) {
            finish();
            return;
        }
        for (int i = 0; i < flowInfo.length; i++) {
            // Five lines per entry: a 1-based ID, creation time, expiry date, nCount, and a status
            // that has one label when iStatus is 1 and another for any other value.
            String name = "ID: " + (i + 1) + "\n"
                    + LangUtil.translate("创建时间") + ": " + DateUtil.formatDateTime(flowInfo[i].tmCreate, "yyyy-mm-dd hh:mi:ss") + "\n"
                    + LangUtil.translate("过期时间") + ": " + DateUtil.formatDateTime(flowInfo[i].tmExpire, "yyyy-mm-dd") + "\n"
                    + LangUtil.translate("规格") + ": " + flowInfo[i].nCount + "\n"
                    + LangUtil.translate("状态") + ": " + LangUtil.translate(flowInfo[i].iStatus == 1 ? "未使用" : "使用中");
            node = new TreeNode(name, 0);
            items.add(node);
        }
        adapter.notifyDataSetChanged();
    }

    // 对话框是当前等待的对话框时清除引用并返回true
    @Override
    public boolean handleDialog(AlertDialog dialog) {
        if (pendingDialog == dialog) {
            pendingDialog = null;
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }

        BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null) {
            return;
        }

        switch(requestCode) {
            case selectRequestCode: {
                // iData is used as the position in items; the node takes nSelect as its valueIndex
                // and syncValue updates it before the list redraws.
                int nSelect = extras.getInt("nSelect");
                int iData = extras.getInt("iData");
                TreeNode pNode = items.get(iData);
                if (pNode != null) {
                    pNode.valueIndex = nSelect;
                    pNode.syncValue();
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
            return;
        }
        if (v == titleBar.rightButton) {
            finish();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cresda_flow_info);

        listView = (ListView) findViewById(ViewIds.listView_flowInfo);
        titleBar = new TopBarViews(this);
        pageBar = new TitleBarHelper(this);
        footerBar = new TrackSetViews(this);

        initLabels();

        listView.setOnItemClickListener(this);
        titleBar.setClickListeners(this, true);
        pageBar.bindListeners(this, true);
        pageBar.leftButton.setVisibility(View.GONE);
        pageBar.centerButton.setVisibility(View.GONE);
        pageBar.rightButton.setVisibility(View.GONE);

        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        loadFlowInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode node = items.get(position);
            if (node == null) {
                return;
            }
            // Only code 11 opens a picker, and loadFlowInfo builds nodes with codes -1 and 0 only,
            // so clicks on its rows do nothing.
            int itemCode = node.code;
            LangUtil.discard(itemCode);
            if (!AppUtils.checkAppReady(this))
                return;

            switch(itemCode) {
                case 11: {
                    SingleCheckActivity.launchFromItem(this, position, node);
                    break;
                }
            }
        }
    }

    @Override
    public void onResult(NativeHandle result) {
        int group = result.group;
        int kind = result.kind;
        int subKind = result.subKind;
        int progressPercent = result.slotCount;
        long pointer = result.nativePtr;
        LangUtil.discard(group, kind, subKind, pointer, progressPercent);
    }
}
