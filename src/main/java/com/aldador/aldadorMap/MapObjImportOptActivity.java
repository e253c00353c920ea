/*
 * Shows an import-options screen for map objects and returns the chosen target folder, import mode
 * and attachment flag to the caller. The launching intent supplies the folder id, flags and object
 * counts; onCreate finishes at once if these are unusable. buildItems turns that state into list
 * rows: a count summary, a folder row, a mode row and, when allowed, an attachment switch. Row
 * taps open a folder picker or a single-choice list, and onActivityResult writes their answers
 * back into the fields and rows. The title bar's right button checks the choices and hands them
 * back as result extras.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class MapObjImportOptActivity  extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SlipButton.OnSlipChangedListener
{
    /**
     * Title bar views; its left and right buttons are routed to onClick.
     */
    TopBarViews titleBar;
    ListView listView;
    int groupId; //选择的文件夹的id
    final int requestGroupSel = 1002;
    /**
     * Nonzero means the objects are local read-only: the folder and mode rows are hidden and their
     * taps are ignored.
     */
    int objFlag = 0;
    /**
     * When true, the mode choices are merge into a same-named folder (2) or create a new folder
     * (0); otherwise add (0) or overwrite (1).
     */
    boolean disableOpt = false;
    boolean importAtta = true; //导入附件，默认true
    /**
     * Despite the name, true makes the attachment switch row appear in the list.
     */
    boolean disableAttr = true;  //可编辑项，是否勾选导入附件
    boolean allAtta = false;  //都是附件对象
    VcMapObjCntDetail objDetail = null;
    //ListView Item数据
    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    ToggleListAdapter adapter = null;
    String groupPath = null;

    /**
     * Value of the selected import mode; it comes from the lists built in buildItems and is
     * returned as iImportOpt.
     */
    int importOpt = 0;

    //ListView Item item.code
    final int groupItemId = 12;

    final int optionItemId = 13;

    final int attaItemId = 14;

    @Override
    public  void onSlipChanged(View view, boolean checkState) {
        // Only views that map back to a TreeNode are handled.
        TreeNode o = TreeNode.fromSwitchView(view);
        if (o == null)
            return;
        int iItem = o.code;

        o.selected = checkState;

        if (iItem == attaItemId) {
            // The attachment row is the only switch whose state is also copied into a field,
            // because that field is what gets returned.
            importAtta = checkState;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false when there are no extras or idGroup is absent or zero; onCreate then closes
     * the screen.
     */
    boolean readIntentExtras()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
        {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        groupId = bundle.getInt("idGroup");

        objFlag = bundle.getInt("iObjFlag");
        disableOpt = bundle.getBoolean("bDisableOpt");
        importAtta = bundle.getBoolean("bImportAtta");
        disableAttr = bundle.getBoolean("bDisableAttr");
        allAtta = bundle.getBoolean("bAllAtta");
        objDetail = (VcMapObjCntDetail)bundle.getSerializable("oVcMapObjCntDetail");

        if (groupId==0)
        {
            AppLog.logDetail(this, "InitBundleData idObj == 0");
            return false;
        }
        return true;
    }

    void setButtonTexts()
    {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.tr("导入选项"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.tr("确定"));
    }

    void buildItems()
    {
        items.clear();
        TreeNode item;
        TreeNode itemSel;
        String strNote = "";
        String strItem = "";

        // Example: iTotalNoAtta 5 and iAtta 2 gives an object count of 5 followed by ", " and an
        // attachment count of 2. With both zero, only the object count (0) is shown.
        if (objDetail!=null) {
            if (objDetail.iTotalNoAtta!=0||objDetail.iAtta == 0) {
                strItem = LangUtil.trCount("对象: %1个", objDetail.iTotalNoAtta);
                strNote = LangUtil.formatArg(strItem, objDetail.iTotalNoAtta);
            }
            if (objDetail.iAtta!=0) {
                strItem = LangUtil.trCount("附件: %1个", objDetail.iAtta);
                if(!strNote.isEmpty())
                    strNote += ", ";
                strNote += LangUtil.formatArg(strItem, objDetail.iAtta);
            }
        }

        // Summary row with code -1, so taps on it match no case in onItemClick.
        item = new TreeNode(strNote, -1);
        items.add(item);

        item = new TreeNode(LangUtil.tr("导入到文件夹"), groupItemId);
        // Reads the row types from adapter, so onCreate must create the adapter before calling
        // this.
        item.index = adapter.itemTypeValue;
        item.visible = (objFlag == 0);
        item.value = (objFlag == 0) ? groupPath : LangUtil.tr("本地只读对象");
        items.add(item);

        NameList subNameList = new NameList();
        if (disableOpt) {
            subNameList.addNamedValue(LangUtil.format("%s[%s]", LangUtil.tr("合并导入"), LangUtil.tr("导入到同名文件夹")), 2);
            subNameList.addNamedValue(LangUtil.format("%s[%s]", LangUtil.tr("不合并导入"), LangUtil.tr("生成新文件夹")), 0);
        }
        else {
            subNameList.addNamedValue(LangUtil.tr("添加导入"), 0);
            subNameList.addNamedValue(LangUtil.tr("覆盖导入"), 1);
        }
        itemSel = new TreeNode(LangUtil.tr("导入选项"), optionItemId);
        itemSel.index = adapter.itemTypeValue;
        itemSel.visible = (objFlag == 0);
        itemSel.bindIntNameData(subNameList);
        // Marks the entry whose value is importOpt, passing 0 as the second argument. With
        // disableOpt set, importOpt starts at 2, so the merge entry is selected.
        itemSel.selectIntValue(importOpt, 0);
        itemSel.syncValue();
        items.add(itemSel);

        if (disableAttr) {
            item = new TreeNode(LangUtil.tr("导入附件"), attaItemId);
            item.index = adapter.itemTypeSwitch;
            item.slipListener = MapObjImportOptActivity.this;
            item.selected = importAtta;
            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the shared helper already handled this result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null)
            return;

        if(requestCode == requestGroupSel) {
            int idGroupSel = bundle.getInt("idGroupSel");
            if (idGroupSel != 0) {
                // A zero id leaves the current folder in place.
                groupId = idGroupSel;
                groupPath = MapFunctions.getObjItemName(idGroupSel, null);
                buildItems();
            }
        } else if(requestCode == optionItemId) {
            int nSel = bundle.getInt("nSelect");
            int nGroupId = bundle.getInt("iData");

            // iData is used as a position into items.
            TreeNode item = items.get(nGroupId);

            if(item == null)
                return;
            item.valueIndex = nSel;
            // Converts the chosen position back to a mode value. For example, position 1 in the
            // add/overwrite list gives 1.
            importOpt = item.getCurrentIntValue();
            item.syncValue();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        TopBarViews bar = titleBar;
        if(v == bar.leftButton)
        {
            finish();
        }
        else if(v == bar.rightButton) {
            if (!oFun.checkImportGroup(this, groupId))
                return;

            // Blocks confirming when every object is an attachment, the switch row was shown and
            // attachments are switched off, since nothing would be imported.
            if (allAtta && disableAttr && !importAtta) {
                String str =  LangUtil.format("%s\n%s",
                        LangUtil.tr("没有可导入的对象"),
                        LangUtil.tr("导入对象均为附件,您没有勾选导入附件选项"));
                oFun.showMessage(this, null, str);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("iImportOpt", importOpt);
            bundle.putInt("idGroup", groupId);
            bundle.putBoolean("bImportAtta", importAtta);

            UiHelper.finishOkWithExtras(this, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!readIntentExtras())
        {
            this.finish();
            return;
        }

        this.setContentView(ResourceIds3.mapObjImportOpt);
        listView = (ListView)this.findViewById(ViewIds.listViewImportOpt);

        titleBar = new TopBarViews(this);

        setButtonTexts();

        listView.setOnItemClickListener(this);

        titleBar.setClickListeners(this, true);

        adapter = new ToggleListAdapter(this, items);

        listView.setAdapter(adapter);

        groupPath = MapFunctions.getObjItemName(groupId, null);
        // Default mode is merge (2) in the merge list and add (0) in the other; the folder path
        // must be set before buildItems reads it.
        importOpt = disableOpt ? 2 : 0;

        buildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

        if(parent == listView)
        {
            TreeNode item = items.get(position);
            if(item == null)
                return;

            if (item.index == adapter.itemTypeSwitch)
            {
                // Tapping anywhere on a switch row flips it the same way sliding the switch does.
                item.slipListener.onSlipChanged(item.switchButton, !item.selected);
            }

            int iItem = item.code;
            LangUtil.touch(iItem);
            switch(iItem)
            {
                case groupItemId:
                    // These rows are hidden in this case anyway; the check keeps a tap from
                    // opening a picker.
                    if (objFlag != 0)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putInt("idGroupSel", groupId);
                    UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSel, bundle);
                    break;
                case optionItemId:
                    if (objFlag != 0)
                        return;
                    SingleCheckActivity.launchFromItem(this, position, item);
                    break;
                default: break;
            }
        }
    }
}
