/*
 * Lists the object items of the group that SetGroupByCadTool returns and lets the user delete some
 * of them. onCreate binds the views, creates the adapter, gets the group id from the native side
 * and then fills the list. The adapter must exist before setEditMode and reloadItems run, since
 * both use it. Edit mode switches the adapter to selection mode 2, and the delete button sends the
 * checked ids to the native side and rebuilds the list from it.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CadToolFavActivity extends BaseActivity implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener, ItemActionListener {
    final int requestCode = 10002;
    public long groupId = 0;
    TextView titleView;
    Button closeButton;
    Button importButton;
    ListView listView;
    LinearLayout contentLayout;
    Button deleteButton;
    Button editButton;
    /**
     * Flat list of tree rows shown by the adapter; reloadItems rebuilds it from the native group.
     * objItemMap is passed both to addGroupChildren and to updateGroupIcon.
     */
    ArrayList items = new ArrayList();
    ObjSelAdapter adapter = null;
    LongSparseArray objItemMap = new LongSparseArray();
    boolean editing = false;

    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode item, Object target) {
        // Flips the row's check mark, calls refreshChecked on the row and redraws the list.
        item.checked = !item.checked;
        ObjSelAdapter.refreshChecked(item);
        this.adapter.notifyDataSetChanged();
    }

    void setupButtonTexts() {
        ViewUtils.setTextIfChanged(titleView, LangUtil.translate("简易CAD对象"));
        ViewUtils.setTextIfChanged(importButton, LangUtil.translate("导入"));
        ViewUtils.setTextIfChanged(deleteButton, LangUtil.translate("删除"));
        ViewUtils.setTextIfChanged(editButton, LangUtil.translate("编辑"));
    }

    public void reloadItems() {
        // The old rows are dropped and the native tree is refreshed before the rows are rebuilt,
        // starting from the group's object item at index 0.
        items.clear();
        JNIOMapSrv.RefreshObjItemTreeUnsetID(groupId);
        VcObjItem mainObj = JNIOMapSrv.GetObjItemObjItem(groupId, 0);
        ObjSelAdapter.addGroupChildren(items, mainObj, this, objItemMap, true, false);
        adapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean enabled, boolean updateListView) {
        // Entering edit mode clears earlier checks, so deletion starts from an empty selection.
        // While editing, import is disabled and the delete button is shown. updateListView is
        // false only in onCreate, where reloadItems redraws the list right after.
        editing = enabled;
        adapter.selectMode = enabled ? 2 : 0;
        if (enabled) {
            ObjSelAdapter.clearChecked(items);
            ViewUtils.setTextIfChanged(editButton, LangUtil.translate("完成"));
        } else {
            ViewUtils.setTextIfChanged(editButton, LangUtil.translate("编辑"));
        }
        ViewUtils.setEnabledIfChanged(importButton, !enabled);
        ViewUtils.setVisibilityIfChanged(deleteButton, enabled ? View.VISIBLE : View.GONE);
        if (updateListView) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataRt) {
        super.onActivityResult(requestCode, resultCode, dataRt);
        if (0 <= ViewUtils.handleActivityResult(this, requestCode, resultCode, dataRt))
            return;
        ViewUtils.getResultExtras(resultCode, dataRt);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == importButton) {
        } else if (v == deleteButton) {
            // With nothing checked, only a notice is shown. Otherwise the ids are selected in the
            // native group, then deleted, the change is reported and the list is rebuilt, which
            // also drops the checks.
            if (editing) {
                ArrayList idList = new ArrayList();
                ObjSelAdapter.collectSelectedIds(idList, items, 0);
                int[] selectedIds = ByteUtil.toIntArray(idList);
                if (selectedIds.length == 0) {
                    oFun.showInfo(this, LangUtil.translate("您没有选择任何对象"));
                } else {
                    JNIOMapSrvFunc.SelectObjItemByID(groupId, selectedIds);
                    JNIOMapSrvFunc.DelSelectedObjItem(groupId, false);
                    JNIOMapSrv.CadToolFavItemChange();
                    reloadItems();
                }
            }
        } else if (v == editButton) {
            setEditMode(!editing, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cadToolFav);
        titleView = findViewById(ViewIds.textTitle);
        closeButton = findViewById(ViewIds.btnTitleLeft);
        importButton = findViewById(ViewIds.btnTitleRight);
        listView = findViewById(ViewIds.listViewItems);
        contentLayout = findViewById(ViewIds.layoutToolbar);
        deleteButton = findViewById(ViewIds.btnDelete);
        editButton = findViewById(ViewIds.btnEdit);

        setupButtonTexts();

        ViewUtils.setVisibilityIfChanged(importButton, View.GONE);

        closeButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        ViewUtils.setVisibilityIfChanged(editButton, View.VISIBLE);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);


        adapter = new ObjSelAdapter(this, items);

        listView.setAdapter(adapter);

        // The group id must be known before reloadItems reads the group.
        groupId = JNIOMapSrv.SetGroupByCadTool();
        setEditMode(false, false);
        reloadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows of kind 30 expand or collapse through toggleAt unless they are selected, and their
        // group icon is updated; other rows flip their check mark as in onItemAction.
        if (parent == listView) {
            TreeNode item = (TreeNode) items.get(position);
            if (item == null) return;
            LangUtil.str(item.code);
            if (item.rootKind == 30) {
                if (item.selected) return;
                TreeNode.toggleAt(items, position, 3);
                ObjSelAdapter.updateGroupIcon(item, objItemMap);
            } else {
                item.checked = !item.checked;
                ObjSelAdapter.refreshChecked(item);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
