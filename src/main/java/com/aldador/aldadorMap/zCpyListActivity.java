/*
 * Shows a list of TreeNode items in which each code-11 item opens a single-choice screen, and
 * writes the choice back into the item when that screen returns. onCreate binds the bars and list
 * and creates the adapter before loadSampleItems fills the shared items list. It then registers
 * this activity for native command callbacks 488 and 398, and onDestroy repeats both calls with
 * false. onResult clears a finished pending request and reports a timeout or failure for result
 * group 218.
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

public class zCpyListActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, DialogHandler {
    /**
     * Matches the case 11 branch of onActivityResult.
     */
    final int requestCode = 11;
    ArrayList items = new ArrayList<>();
    ItemListAdapter4 adapter = null;
    ListView listView;
    TopBarViews topBar;
    TitleBarHelper pageBar;
    TrackSetViews extraBar;
    /**
     * Progress dialog of a command in flight; null when there is none, and cleared by handleDialog
     * or by onResult once finishCommand accepts a result.
     */
    CommandProgressDialog pendingRequest = null;

    void setLabels() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("标题"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(pageBar.leftButton, LangUtil.translate("前一页"));
        UiHelper.setTextIfChanged(pageBar.rightButton, LangUtil.translate("后一页"));
    }

    /**
     * Rebuilds items from scratch: a blank first entry with code -1, then two code-11 entries with
     * the one option "100" worth 100. The first is built from parallel name and value lists, the
     * second through a NameList; valueIndex 0 selects that option and syncValue applies it. The
     * adapter must already exist, since notifyDataSetChanged is called on it.
     */
    public void loadSampleItems() {
        items.clear();
        TreeNode defData = new TreeNode("", -1);
        items.add(defData);

        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();
        names.add("100");
        values.add(100);

        TreeNode group1 = new TreeNode("cpy", 11);
        group1.index = 32768;
        group1.names = names;
        group1.intValues = values;
        group1.valueIndex = 0;
        group1.syncValue();
        items.add(group1);

        NameList group2Data = new NameList();
        group2Data.addNamedValue("100", 100);
        TreeNode group2 = new TreeNode("cpy", 11);
        group2.index = 32768;
        group2.bindIntNameData(group2Data);
        group2.valueIndex = 0;
        group2.syncValue();
        items.add(group2);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleDialog(AlertDialog dlg) {
        // Identity test: only the exact dialog held in pendingRequest is claimed, with true; any
        // other dialog gets false.
        if (pendingRequest == dlg) {
            pendingRequest = null;
            return true;
        }
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A negative return from the helper means it did not consume the result, so this activity
        // handles it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
            if (bd != null) {
                switch (requestCode) {
                    case 11:
                        // nSelect is the chosen option index, and iData is used as the list
                        // position of the item to update; items.get throws if iData is outside the
                        // list.
                        int index = bd.getInt("nSelect");
                        int param = bd.getInt("iData");
                        TreeNode cpy = (TreeNode) items.get(param);
                        if (cpy != null) {
                            cpy.valueIndex = index;
                            cpy.syncValue();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }


            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == topBar.leftButton) {
            finish();
        } else if (v == topBar.rightButton) {

        } else if (v == pageBar.leftButton) {

        } else if (v == pageBar.rightButton) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutCpyList);
        listView = findViewById(ViewIds.listView);
        topBar = new TopBarViews(this);
        pageBar = new TitleBarHelper(this);
        extraBar = new TrackSetViews(this);

        setLabels();
        listView.setOnItemClickListener(this);
        topBar.setClickListeners(this, true);
        pageBar.bindListeners(this, true);

        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        loadSampleItems();

        // onDestroy makes the same two calls with false for the same ids.
        OmCmdCallback.SetCmdCallback(488, true, 0, this);
        OmCmdCallback.SetCmdCallbackExt(398, true, 0, this, true);

    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(488, false, 0, this);
        OmCmdCallback.SetCmdCallbackExt(398, false, 0, this, true);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == listView) {
            // Position 0 holds the blank entry with code -1, so only the two later entries open
            // the picker.
            TreeNode item = (TreeNode) items.get(position);
            if (item != null) {
                int type = item.code;
                LangUtil.discard(type);

                // The picker opens only when AppUtils.checkAppReady passes, and it is given the
                // item's list position.
                if (AppUtils.checkAppReady(this) && type == 11) {
                    SingleCheckActivity.launchFromItem(this, position, item);

                }
            }
        }

    }

    public void onResult(NativeHandle result) {
        int type = result.group;
        int info1 = result.kind;
        int info2 = result.subKind;
        int param2 = result.slotCount;
        long param3 = result.nativePtr;

        LangUtil.discard(type, info1, info2, param3, param2);
        // A pending request is cleared once finishCommand accepts this result's group.
        if (pendingRequest != null && pendingRequest.finishCommand(type, this)) {
            pendingRequest = null;
        }
        // For group 218 a non-zero subKind is reported as a server timeout; otherwise a missing
        // extra is reported as a failure to get information. A zero subKind with an extra shows
        // nothing.
        if (type == 218) {
            if (info2 != 0) {
                oFun.showMessageDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
            } else if (result.extra == null) {
                oFun.showMessageDialog(this, null, LangUtil.translate("从服务器获取信息失败"));
            }
        }
    }


}
