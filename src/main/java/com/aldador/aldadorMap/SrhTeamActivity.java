/*
 * Searches for teams by ID and lets the logged-in user ask to join one. The search text comes from
 * an input dialog or, when a team id is passed in the launch bundle, from that id, which is
 * searched at once. doSearch sends command 539 and disables the search button. onResult handles
 * 540, which re-enables the button, stores the returned teams and rebuilds the list, and 548,
 * which confirms a join request. Each result row carries the team id and share flags that
 * onItemAction reads before sending a join request.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SrhTeamActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultCallback, ItemActionListener {
    TopBarViews toolbar;
    ListView listView;

    /**
     * Passed to every native team call and to the callback registrations, so registration and
     * unregistration must use the same value.
     */
    boolean extFlag = false;
    int searchType = 0; //0 id  1 text
    String searchText;
    String searchLabel;
    /**
     * Number of entries of qunInfos that refreshItems shows; it can be 0 while qunInfos still
     * holds older entries.
     */
    int qunCount;

    /**
     * Team id from the launch bundle; non-zero triggers an immediate search in onCreate.
     */
    long qrQunId = 0;
    long userId;

    ArrayList<TreeNode> items = new ArrayList<>();
    ItemListAdapter4 adapter = null;
    ArrayList<VcUserQunInfo> qunInfos = new ArrayList<>();

    final int typeSearch = 12;
    final int typeId = 13;
    final int typeText = 14;

    /**
     * Called for a result row. lastTime holds the team id set in refreshItems, and 0 means no
     * team, so nothing happens.
     */
    @Override
    public void onItemAction(ArrayAdapter arrayAdapter, int position, View v, TreeNode item, Object extraData) {
        if (item.lastTime == 0) return;

        long nQunId = item.lastTime;
        // Bit 0x01 of the share flags, copied into sortOrder, marks a team that only an
        // administrator can add to.
        if ((item.sortOrder & 1) != 0) {
            JNIOmClient.UnLockFndList(true, extFlag);
            String text = LangUtil.translate("只允许管理员添加");
            oFun.showAlert(this, text);
            return;
        }

        // A non-null detail for this team id is taken to mean the user is already a member.
        if (JNIOmClient.GetQunDetail(extFlag, true, nQunId) != null) {
            JNIOmClient.UnLockFndList(true, extFlag);
            String text = LangUtil.translate("您已加入该队伍，不需要重复添加！");
            oFun.showAlertWithTitle(this, null, text);
            return;
        }

        // Sends a request adding only the logged-in user to the team, with the entered
        // verification text; the 548 reply shows a confirmation.
        DialogUtils.showSimpleInputDialog(this, (String inputValue) -> {
            long[] arrIdMem = new long[1];
            arrIdMem[0] = userId;
            JNIOmClient.SendAddQunMember(extFlag, 1, nQunId, arrIdMem, inputValue);
        }, LangUtil.translate("验证信息"), LangUtil.format("%s:", LangUtil.translate("请输入")),
                "",
                null, null, 0);
    }

    void initViews() {
        String text;
        text = LangUtil.translate("查找队伍");
        UiHelper.setTextIfChanged(this.toolbar.titleText, text);

        text = LangUtil.translate("查找");
        UiHelper.setTextIfChanged(this.toolbar.rightButton, text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null) return;

        switch (requestCode) {
            // Result for the search-method row: the chosen index is applied and searchType is read
            // back as that entry's int value before the rows are rebuilt.
            case typeSearch: {
                int nSelect = extras.getInt("nSelect");
                int iData = extras.getInt("iData");
                TreeNode topItem = items.get(iData);
                if (topItem == null) break;
                topItem.valueIndex = nSelect;
                searchType = topItem.getIntValue();
                refreshItems();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toolbar.leftButton) {
            finish();
        } else if (v == toolbar.rightButton) {
            doSearch();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.resLh1);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key reads as 0, which means no automatic search.
            qrQunId = extras.getLong("iQrSrhQunId");
        }

        listView = findViewById(ViewIds.listViewMain);
        toolbar = new TopBarViews(this);
        initViews();

        listView.setOnItemClickListener(this);
        toolbar.setClickListeners(this, true);
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        userId = JNIOmClient.GetLoginUserId();
        // Both replies, 540 for search results and 548 for join requests, arrive through onResult
        // until onDestroy unregisters them.
        OmCmdCallback.SetCmdCallbackExt(540, true, 0, this, extFlag);
        OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, extFlag);

        // The id becomes the search text as a decimal string, for example 12345 becomes "12345".
        // It is searched before refreshItems so the ID row shows it.
        if (qrQunId != 0) {
            searchText = "" + qrQunId;
            doSearch();
        }
        refreshItems();
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallbackExt(540, false, 0, this, extFlag);
        OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, extFlag);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode topItem = items.get(position);
            if (topItem == null) return;
            int itemType = topItem.code;
            LangUtil.discard(itemType);
            // Nothing happens when the app isn't ready; only the ID row reacts to a click.
            if (!AppUtils.checkAppReady(this)) return;
            switch (itemType) {
                case typeId: {
                    promptSearchText(topItem);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds all rows: a blank row, the search-method picker, the ID row, another blank row and
     * one row for each of the first qunCount teams.
     */
    public void refreshItems() {
        items.clear();
        TreeNode topItem = new TreeNode("", -1);
        items.add(topItem);

        NameList list = new NameList();

        String str;
        str = LangUtil.translate("按ID查找");
        // The picker offers a single entry with value 0, which doSearch handles as a numeric id
        // search.
        list.addNamedValue(str, 0);

        topItem = new TreeNode(LangUtil.translate("查找方式"), typeSearch);
        topItem.index = 32768;
        topItem.bindIntNameData(list);
        topItem.selectIntValue(searchType, 0);
        topItem.syncValue();
        items.add(topItem);

        searchLabel = "ID";
        topItem = new TreeNode(searchLabel, typeId) {
            @Override
            public void syncValue() {
                value = searchText;
            }
        };
        topItem.index = 32768;
        topItem.syncValue();
        items.add(topItem);

        topItem = new TreeNode("", -1);
        items.add(topItem);

        String text;
        String qunName;
        VcUserQunInfo userQunInfo;

        // Bit 0x01 picks the join-method text and bit 0x100 the extension text. For example, flags
        // 0x101 give admin-only and not extendable, and 0x100 gives anyone can apply but not
        // extendable.
        for (int i = 0; i < qunCount; i++) {
            userQunInfo = qunInfos.get(i);
            text = "";

            boolean bIMShareFlag = (userQunInfo.iShareFlag & 0x01) != 0;
            String strIMShareFlag = bIMShareFlag ? "只允许管理员添加" : "允许任何人申请";
            strIMShareFlag = LangUtil.translate(strIMShareFlag);

            bIMShareFlag = (userQunInfo.iShareFlag & 0x100) != 0;
            String strNoExtern = bIMShareFlag ? "不可延期" : "可延期";
            strNoExtern = LangUtil.translate(strNoExtern);

            qunName = LangUtil.translate("序号");
            text += qunName + ": " + (i + 1);

            qunName = LangUtil.translate("队伍ID");
            text += "\n" + qunName + ": " + userQunInfo.idQun;

            qunName = LangUtil.translate("队长ID");
            text += "\n" + qunName + ": " + userQunInfo.idOwner;


            qunName = LangUtil.translate("队伍名称");
            text += "\n" + qunName + ": " + DataUtils.bytesToString(userQunInfo.strName);

            qunName = LangUtil.translate("加队伍方式");
            text += "\n" + qunName + ": " + strIMShareFlag;

            text += "\n" + LangUtil.translate("过期时间") + ": "
                    + MapUtils.formatDateTime(userQunInfo.tmLimit, "yyyy/mm/dd hh:mi") + " " + strNoExtern;

            text += "\n" + LangUtil.translate("注意事项") + ": "
                    + LangUtil.translate("加入队伍后所有队员将能看到您的位置信息！");
            // Result rows keep the team id in lastTime and the raw share flags in sortOrder;
            // holder is this activity, which onItemAction reads them in.
            topItem = new TreeNode(typeText);
            topItem.index = 512;
            topItem.position = ResourceIds2.resI;
            topItem.holder = this;
            topItem.title = text;
            topItem.lastTime = userQunInfo.idQun;
            topItem.sortOrder = userQunInfo.iShareFlag;
            topItem.syncValue();
            items.add(topItem);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a text dialog prefilled with the current search text. Empty input is ignored and keeps
     * the old text. Otherwise the text is stored, the row refreshed and a search started.
     */
    void promptSearchText(TreeNode item) {
        String title = item.title;
        String content = item.value;
        String hintTitle = LangUtil.format("%s:", LangUtil.translate("请输入"));
        DialogUtils.showSimpleInputDialog(this,
                (inContent) -> {
                    if (inContent.isEmpty())
                        return;
                    searchText = inContent;
                    item.syncValue();
                    adapter.notifyDataSetChanged();
                    doSearch();
                }, title, hintTitle,
                content,
                null, null, InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void onResult(NativeHandle handle) {
        int cmd = handle.group;
        int low = handle.kind;
        int nParam0 = handle.subKind;
        long ptrParam1 = handle.nativePtr;
        int count = handle.slotCount;
        LangUtil.discard(cmd, low, nParam0, ptrParam1, count);
        switch (cmd) {
            case 540: {
                UiHelper.setEnabledIfChanged(toolbar.rightButton, true);
                // Resetting the count first means a reply with kind below 1 shows no teams, even
                // though qunInfos is not cleared. An alert appears only when kind is exactly 0.
                qunCount = 0;
                if (low > 0) {
                    qunCount = low;
                    this.qunInfos.clear();
                    // kind is the number of teams; each is read by index from the reply's native
                    // pointer.
                    for (int i = 0; i < low; i++) {
                        VcUserQunInfo info = JNIOConvObj.MyGetQunInfo(ptrParam1, i);
                        this.qunInfos.add(info);
                    }
                } else if (low == 0) {
                    String msg = LangUtil.translate("没有找到队伍");
                    oFun.showAlert(this, msg);
                }

                refreshItems();
                break;
            }
            case 548: {
                String msg = LangUtil.translate("请求已发送");
                oFun.showAlert(this, msg);
                break;
            }
            default:
                break;
        }
    }

    void doSearch() {
        byte[] bytes;
        // Only null text is refused here; promptSearchText never stores empty text.
        if (searchText == null) {
            String msg = LangUtil.translate("搜索内容不能为空");
            oFun.showAlert(this, msg);
            return;
        }
        bytes = DataUtils.utf8Bytes(searchText);
        switch (searchType) {
            case 0: {
                // For an ID search every byte must be a digit; the text is then parsed as a 64-bit
                // id and sent with sub-type 0.
                if (!JNIOMapLib.IsAllNumber(bytes)) {
                    String msg = LangUtil.translate("必须全为数字");
                    msg = LangUtil.format("ID%s", msg);
                    oFun.showAlert(this, msg);
                    return;
                }

                long id = JNIOCommon.hatoi64(bytes);
                JNIOmClient.SendCmdLong(539, 0, id);
                break;
            }
            case 1: {
                // Sub-type 1 sends the raw UTF-8 bytes of the text.
                JNIOmClient.SendCmdByte(539, 1, bytes);
                break;
            }
            // Any other searchType returns without sending, so the button stays enabled.
            default:
                return;
        }
        // Disabled until the 540 reply re-enables it in onResult.
        UiHelper.setEnabledIfChanged(toolbar.rightButton, false);
    }
}
