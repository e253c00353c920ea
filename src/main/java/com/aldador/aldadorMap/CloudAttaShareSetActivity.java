/*
 * An Android screen that edits attachment sharing rights: the user picks one friend or all
 * friends, toggles download, upload and delete switches, then adds a share entry or deletes
 * checked existing ones. onCreate builds the friend picker from the native friend list, registers
 * for native replies 384, 386 and 388, and asks for the current share list. onResult turns a 384
 * reply into share rows; a 386 or 388 reply makes it fetch the list again and re-enable the button
 * that sent the request. Each state change ends in rebuildItems, which regenerates the whole list
 * from the flags, friendItem and shareItems.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Serves as click, item-click, native-result and switch listener for its own views, so each
 * handler first checks which view or command fired.
 */
public class CloudAttaShareSetActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResultCallback, SlipButton.OnSlipChangedListener {
    // 界面控件
    TextView titleView;
    Button backButton;
    Button confirmButton;
    ListView listView;
    LinearLayout bottomLayout;
    Button addButton;
    Button deleteButton;
    // 参数
    long attaId;
    /**
     * Passed with every native call and callback registration, so all requests and replies use the
     * same company or personal scope.
     */
    boolean isCompany = false;
    // 类属性
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;
    /**
     * Rows for existing shares from the latest 384 reply, appended after the fixed rows; cleared
     * when a new share is added.
     */
    ArrayList shareItems = new ArrayList();
    /**
     * Friend picker row, kept across rebuilds so its chosen value survives; its long values are
     * friend ids, with 0 for all friends.
     */
    TreeNode friendItem = null;
    /**
     * Invariant kept by onSlipChanged: upload or delete can only be on while download is on.
     */
    boolean canDownload = false;
    boolean canUpload = false;
    boolean canDelete = false;
    /**
     * Used both as the friend row's item code and as the request code for the picker, so
     * onItemClick and onActivityResult match on it.
     */
    final int requestSelect = 1;
    final int typeDownload = 2;
    final int typeUpload = 3;
    public final int typeDelete = 4;
    /**
     * Item code of share rows; clicking such a row toggles its selection for deletion.
     */
    final int typeShareItem = 11;

    @Override
    public void onSlipChanged(View v, boolean checkState) {
        // Switches not backed by a TreeNode are ignored.
        TreeNode item = TreeNode.fromSwitchView(v);
        if (item == null) return;
        int i = item.code;
        item.selected = checkState;
        boolean checked = checkState;
        LangUtil.discard(i);
        switch (i) {
        default:
            switch (i) {
                // Turning download off also clears upload and delete; e.g. all three on, then
                // download off, leaves all three off.
                case typeDownload:
                    canDownload = checked;
                    if (!checked) {
                        canUpload = false;
                        canDelete = false;
                    }
                    break;
                case typeUpload:
                    canUpload = checked;
                    // Turning upload or delete on forces download on to keep the dependency.
                    if (checked) canDownload = true;
                    break;
                case typeDelete:
                    canDelete = checked;
                    if (checked) canDownload = true;
                    break;
            }
            break;
        }
        // Switch rows take their state from the flags, so rebuilding is needed to show changes
        // forced on the other switches.
        rebuildItems();
    }

    /**
     * Always returns true; with no extras isCompany stays false.
     */
    boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return true;
        }
        isCompany = extras.getBoolean("bCompany");
        return true;
    }

    void initTexts() {
        UiHelper.setText(titleView, LangUtil.translate("附件分享设置"));
        UiHelper.setText(confirmButton, LangUtil.translate("确定"));
        UiHelper.setText(addButton, LangUtil.translate("添加"));
        UiHelper.setText(deleteButton, LangUtil.translate("删除"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // The shared helper consumes some results first; a non-negative return means it handled
        // this one.
        if ( UiHelper.handleActivityResult(this, requestCode, resultCode, imageReturnIntent) >= 0 ) return;
        BaseBundle bData = UiHelper.getResultExtras(resultCode, imageReturnIntent);
        if (bData == null) return;
        if (requestCode == requestSelect) {
            // iData is the list position passed by launchFromItem and nSelect the chosen index;
            // e.g. nSelect 0 selects the all-friends entry, so attaId becomes 0.
            int nSelect = bData.getInt("nSelect");
            int iData = bData.getInt("iData");
            TreeNode item = (TreeNode) items.get(iData);
            if (item != null) {
                item.valueIndex = nSelect;
                item.syncValue();
                attaId = friendItem.getCurrentLongValue();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == addButton) {
            // 权限位：1 下载，4 上传，8 删除
            int userOpPrivilege = canDownload ? 1 : 0;
            if (canUpload) userOpPrivilege |= 4;
            if (canDelete) userOpPrivilege |= 8;
            // Old share rows are dropped now; the list is refilled when the 386 reply triggers a
            // new fetch.
            shareItems.clear();
            rebuildItems();
            // Stays disabled until onResult gets the 386 reply, which blocks duplicate
            // submissions.
            UiHelper.setEnabledIfChanged(v, false);
            JNIOmClient.SendSetAttaShare(attaId, userOpPrivilege, isCompany);
        } else if (v == deleteButton) {
            // With no share rows at all, nothing happens and no message is shown.
            if (!shareItems.isEmpty()) {
                ArrayList arrayList = new ArrayList();
                for (Object shareItem : shareItems) {
                    TreeNode item = (TreeNode) shareItem;
                    if (!item.selected) continue;
                    // lastTime holds the share's friend id, set in onResult, so the ids of checked
                    // rows form the delete list.
                    arrayList.add(item.lastTime);
                }
                if (arrayList.isEmpty()) {
                    oFun.showMessage(this, LangUtil.translate("您没有选择任何条目"));
                } else {
                    // Runs only if the user confirms; the delete button is disabled until the 388
                    // reply re-enables it.
                    DialogInterface.OnClickListener onClickListener2 = (DialogInterface dialog, int which) -> {
                        long[] idShareList = DataUtils.toLongArray(arrayList);
                        UiHelper.setEnabledIfChanged(v, false);
                        JNIOmClient.SendDelObjAttaShare(idShareList, isCompany);
                    };
                    oFun.showConfirm(this, null,
                            LangUtil.translate("确定要删除所有选择的条目吗？"),
                            onClickListener2);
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
        if (!readIntentExtras()) {
            finish();
            return;
        }
        // Views are looked up after setContentView, and the adapter is bound before any
        // rebuildItems call, which needs it.
        setContentView(ResourceIds3.activity_cloud_atta_share_set);
        titleView = (TextView) findViewById(ViewIds.textView_title);
        backButton = (Button) findViewById(ViewIds.btn_back);
        confirmButton = (Button) findViewById(ViewIds.btn_ok);
        listView = (ListView) findViewById(ViewIds.listView_content);
        bottomLayout = (LinearLayout) findViewById(ViewIds.linearLayout_bottom);
        // set bottom buttons
        addButton = (Button) findViewById(ViewIds.btn_add);
        deleteButton = (Button) findViewById(ViewIds.btn_del);
        // set texts for components
        initTexts();
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        UiHelper.setVisibility(deleteButton, View.VISIBLE);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // init adapter
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        // init data
        TreeNode item;
        ArrayList arrayList;
        ArrayList longValues;
        arrayList = new ArrayList();
        longValues = new ArrayList();
        // Names and longValues stay index-aligned: index 0 is all friends with id 0, then one
        // "id[nick]" per friend, so valueIndex maps straight to a friend id.
        arrayList.add(LangUtil.translate("所有好友"));
        longValues.add((long) 0);
        FndList[] fLists = JNIOmClient.GetFndList(true, isCompany);
        // A null friend list is treated as empty, leaving only the all-friends choice.
        if (fLists == null) {
            fLists = new FndList[0];
        }
        for (FndList f : fLists) {
            arrayList.add(LangUtil.format("%d[%s]", f.idFnd, DataUtils.bytesToString(f.strNick)));
            longValues.add(f.idFnd);
        }
        item = new TreeNode(LangUtil.translate("好友"), 1);
        item.index = 32768;
        item.names = arrayList;
        item.longValues = longValues;
        // Starts on all friends, matching attaId = 0 below.
        item.valueIndex = 0;
        item.syncValue();
        friendItem = item;
        // init locals
        attaId = 0;
        // set callbacks
        OmCmdCallback.SetCmdCallbackExt(384, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(386, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(388, true, 0, this, isCompany);
        // rebuild and populate items
        rebuildItems();
        // fetch attachment sharing list
        JNIOmClient.SendGetObjAttaShare(isCompany);
    }

    @Override
    protected void onDestroy() {
        // 清除回调
        OmCmdCallback.SetCmdCallbackExt(384, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(386, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(388, false, 0, this, isCompany);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (parent == listView) {
            TreeNode item = (TreeNode) items.get(position);
            if (item != null) {
                // Rows with index 2 are the permission switches; tapping the row acts like
                // flipping its switch.
                if (item.index == 2) {
                    item.slipListener.onSlipChanged(item.switchButton, !item.selected);
                }
                int i = item.code;
                LangUtil.discard(i);
                switch (i) {
                    case requestSelect:
                        // The friend row opens a single-choice picker whose result returns via
                        // onActivityResult with this position.
                        SingleCheckActivity.launchFromItem(this, position, item);
                        break;
                    case typeShareItem:
                        item.selected = !item.selected;
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Order: header, friend row, three switch rows, blank spacer, list header, then share rows, so
     * share rows start at position 7.
     */
    public void rebuildItems() {
        items.clear();
        TreeNode item = new TreeNode(LangUtil.translate("权限设置"), -1);
        items.add(item);
        items.add(friendItem);
        // Switch rows are recreated each time, with state copied from the flags.
        item = new TreeNode(LangUtil.translate("下载权限"), typeDownload);
        item.index = 2;
        item.slipListener = this;
        item.selected = canDownload;
        items.add(item);
        item = new TreeNode(LangUtil.translate("上传权限"), typeUpload);
        item.index = 2;
        item.slipListener = this;
        item.selected = canUpload;
        items.add(item);
        item = new TreeNode(LangUtil.translate("删除权限"), typeDelete);
        item.index = 2;
        item.slipListener = this;
        item.selected = canDelete;
        items.add(item);
        item = new TreeNode("", -1);
        items.add(item);
        // 设置权限列表
        item = new TreeNode(LangUtil.translate("已设置的权限列表"), -1);
        items.add(item);
        items.addAll(shareItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(NativeHandle objRet) {
        TreeNode item;
        // group is the reply's command code; kind, nativePtr and slotCount are handed to the
        // decoder.
        int cmd = objRet.group;
        int index = objRet.kind;
        int iSubCmd = objRet.subKind;
        long pData = objRet.nativePtr;
        int nSize = objRet.slotCount;
        LangUtil.discard(cmd, index, iSubCmd, pData, nSize);
        switch (cmd) {
        case 384:
            // The reply replaces the share list rather than adding to it.
            shareItems.clear();
            VcUserAttaShare[] attaShares = JNIODeco.decodeUserAttaShareArray(pData, nSize, index);
            FndList[] fndLists;
            fndLists = JNIOmClient.GetFndList(true, isCompany);
            if (attaShares == null) {
                attaShares = new VcUserAttaShare[0];
            }
            if (fndLists == null) fndLists = new FndList[0];
            for (VcUserAttaShare attaShare : attaShares) {
                // The label starts with the numeric id and gets "[nick]" only if the id matches a
                // friend; id 0 is then overwritten as "0[all friends]".
                String sUsr = String.valueOf(attaShare.idFnd);
                for (FndList f : fndLists) {
                    if (attaShare.idFnd == f.idFnd) {
                        sUsr += LangUtil.format("[%s]", DataUtils.bytesToString(f.strNick));
                        break;
                    }
                }
                if (attaShare.idFnd == 0) {
                    sUsr = LangUtil.format("%d[%s]", attaShare.idFnd, LangUtil.translate("所有好友") );
                }
                item = new TreeNode(LangUtil.format("%s: %s\n%s: %s",
                        LangUtil.translate("ID号"), sUsr,
                        LangUtil.translate("权限"), JNIOCommon.GetAttaSharePrivilegeTxt(attaShare.iShareFlag)),
                        typeShareItem);
                item.index = 131072;
                // lastTime keeps the friend id used by delete; sortOrder keeps the share flag.
                item.lastTime = attaShare.idFnd;
                item.sortOrder = attaShare.iShareFlag;
                shareItems.add(item);
            }
            rebuildItems();
            break;
        case 386:
        case 388:
            // After an add or delete reply, refresh the list and re-enable the button that made
            // the request.
            JNIOmClient.SendGetObjAttaShare(isCompany);
            if (cmd == 386) {
                UiHelper.setEnabledIfChanged(addButton, true);
            } else {
                UiHelper.setEnabledIfChanged(deleteButton, true);
            }
            break;
        default:
            break;
        }
    }
}
