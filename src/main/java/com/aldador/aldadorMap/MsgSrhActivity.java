/*
 * Searches the stored server messages of one friend, group or team for a typed keyword and lets
 * the user pick one hit to return. onCreate reads the target id from the launching intent and
 * wires the toolbar, list and search box. It then calls setTarget, which resolves a display name
 * and only then makes the target usable. Each edit of the search box reruns searchMessages, which
 * rebuilds the messages list from a native result handle and refreshes the adapter. Tapping a row
 * makes it the single selection, and the right toolbar button finishes with that row's log id
 * under "lValud_idMsg".
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MsgSrhActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Friend, group or team id being searched; 0 means no usable target, which makes
     * searchMessages return with nothing, and setTarget labels -1 as a system-message search.
     */
    long targetId = 0;
    /**
     * Read from the "bCompany" extra and passed unchanged to every native lookup and search.
     */
    boolean isCompany = false;

    TopBarViews toolbar;
    TextView targetLabel;
    EditText searchInput;
    ListView msgList;

    /**
     * Raw list of TreeNode rows shared with msgAdapter; it is cleared and refilled in place so the
     * adapter keeps the same list object.
     */
    ArrayList messages = new ArrayList();
    ItemListAdapter4 msgAdapter = null;
    /**
     * Trimmed search text; empty means the list is simply cleared instead of searched.
     */
    String keyword = "";

    // TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
        // Only the search box's own text, compared by reference, triggers a search.
        if(s != searchInput.getText())
        {
            return;
        }
        keyword = s.toString().trim();
        // An empty or all-blank query clears the results without calling the native search.
        if(keyword.isEmpty())
        {
            messages.clear();
            msgAdapter.notifyDataSetChanged();
            return;
        }
        searchMessages();
    }

    /**
     * Returns false, so onCreate finishes, when there are no extras or the "lValud_idFnd" id is 0;
     * Bundle.getLong yields 0 for a missing key, so an absent id also fails.
     */
    boolean InitBundleData()
    {
        Bundle bundle = getIntent().getExtras();
        if(null == bundle)
        {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        targetId = bundle.getLong("lValud_idFnd");
        isCompany = bundle.getBoolean("bCompany");
        if(0 == targetId)
        {
            AppLog.logDetail(this, "InitBundleData data error");
            return false;
        }
        return true;
    }

    void loadLang()
    {
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("搜索消息"));
        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("定位"));
        UiHelper.setHintIfChanged(searchInput, LangUtil.translate("请输入"));
    }

    /**
     * Results are not kept between calls: the list is emptied first and rebuilt only when a target
     * is set.
     */
    public void searchMessages()
    {
        messages.clear();
        if(0 == targetId)
        {
            return;
        }

        int[] countRef = new int[1];
        long lpLocalAddr = 0;

        // The native search returns a result handle and writes the hit count into countRef[0].
        // GetSrvMessages and GetSubSrvMsg both read from that same handle by index; it is freed
        // once the rows are built.
        lpLocalAddr = JNIOMapSrv.DbSrhSrvMsg(targetId, 0, 0, DataUtils.utf8Bytes(keyword), 0, countRef, isCompany);
        VcSrvMessage[] srvMessages = JNIOMapSrv.GetSrvMessages(lpLocalAddr, countRef[0]);
        // With no hits the handle is still freed and the adapter refreshed, so the list shows
        // empty rather than old rows.
        if(null == srvMessages || 0 == srvMessages.length)
        {
            JNIOMapSrv.FreeSrvMsg(lpLocalAddr, countRef[0]);
            msgAdapter.notifyDataSetChanged();
            return;
        }

        for(int i = 0; i < srvMessages.length; ++i)
        {
            String strFrom;
            String strText;
            // System messages get a translated source label and text formatted from the
            // sub-message; other messages show the sender nickname and the user text taken from
            // the same sub-message.
            if(JNIODef.IS_SYSTEM_MSG_TYPE(srvMessages[i].type))
            {
                strFrom = LangUtil.translate("系统消息");
                strText = JNIOCommon.FmtSrvMsgSysReq(JNIOMapSrv.GetSubSrvMsg(lpLocalAddr, i));
            }
            else
            {
                strFrom = DataUtils.bytesToString(srvMessages[i].strNickFrom);
                strText = DataUtils.bytesToString(JNIOMapSrv.GetFndMsgNewUserMsg(
                        JNIOMapSrv.GetSubSrvMsg(lpLocalAddr, i), 0, null));
            }

            // Each row is four labelled lines: position, time, source and text; the position is
            // 1-based, so the first hit (i = 0) shows 1.
            StringBuilder displayString = new StringBuilder();
            displayString.append(LangUtil.translate("序号"));
            displayString.append(": ");
            displayString.append(i + 1);

            displayString.append("\n");
            displayString.append(LangUtil.translate("时间"));
            displayString.append(": ");
            displayString.append(DateUtil.formatDateTime(srvMessages[i].iLogTm, "yyyy-mm-dd hh:mi:ss"));

            displayString.append("\n");
            displayString.append(LangUtil.translate("来源"));
            displayString.append(": ");
            displayString.append(strFrom);

            displayString.append("\n");
            displayString.append(LangUtil.translate("信息"));
            displayString.append(": ");
            displayString.append(strText);

            TreeNode node = new TreeNode(displayString.toString(), 0);
            node.index = 4096;
            // lastTime carries the message log id so the right toolbar button can return it.
            node.lastTime = srvMessages[i].idLog;
            messages.add(node);
        }
        // Freed only after all rows are built, because GetSubSrvMsg reads from this handle inside
        // the loop.
        JNIOMapSrv.FreeSrvMsg(lpLocalAddr, countRef[0]);
        msgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results handled by the shared helper stop here; otherwise the extras are read and not
        // used further.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        UiHelper.getResultExtras(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if(v == toolbar.leftButton)
        {
            finish();
        }
        else if(v == toolbar.rightButton)
        {
            // Exactly one node must come back from listShown; otherwise a prompt is shown and the
            // activity stays open.
            ArrayList<TreeNode> listSelected = TreeNode.listShown(messages);
            if(listSelected.size() != 1)
            {
                oFun.showMessage(this, LangUtil.translate("请选择一个条目"));
                return;
            }
            long idMsg = listSelected.get(0).lastTime;
            Bundle bundle = new Bundle();
            bundle.putLong("lValud_idMsg", idMsg);
            UiHelper.finishOkWithExtras(this, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a valid target id the activity closes before any layout is set.
        if(!InitBundleData()) {
            finish();
            return;
        }

        this.setContentView(ResourceIds3.msgSrhLayout);

        msgList = (ListView) findViewById(ViewIds.msgList);
        searchInput = (EditText) findViewById(ViewIds.searchEdit);
        targetLabel = (TextView) findViewById(ViewIds.infoText);
        toolbar = new TopBarViews(this);
        loadLang();

        msgList.setOnItemClickListener(this);
        toolbar.setClickListeners(this, true);
        searchInput.addTextChangedListener(this);

        msgAdapter = new ItemListAdapter4(this, messages);
        msgList.setAdapter(msgAdapter);

        // Runs before setTarget, while keyword is still empty.
        searchMessages();

        // setTarget also clears the search box, which re-enters afterTextChanged with an empty
        // keyword and clears the list.
        setTarget(targetId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        do {
            if(parent == msgList)
            {
                TreeNode node = (TreeNode) messages.get(position);
                if(null == node)
                {
                    break;
                }
                // All rows are unselected first and the clicked row is then flipped from false, so
                // it always ends selected and at most one row is selected at a time.
                for(Object obj : messages)
                {
                    ((TreeNode) obj).selected = false;
                }
                node.selected = !node.selected;
                msgAdapter.notifyDataSetChanged();
                return;
            }
        } while(false);
    }

    /**
     * The parameter shadows the field. The field is reset to 0 and the locate button disabled
     * first, and both are restored only when a display name is found, so an unresolved id leaves
     * the screen with no target.
     */
    void setTarget(long targetId)
    {
        this.targetId = 0;
        toolbar.rightButton.setEnabled(false);
        messages.clear();
        searchInput.setText("");

        String targetName = null;
        do {
            if(-1 == targetId)
            {
                targetName = LangUtil.translate("搜索系统消息");
                break;
            }
            // 用户群或队伍
            if(JNIODef.IS_QUN_ID(targetId)
                    || JNIODef.IS_TEAM_ID(targetId))
            {
                // Group and team ids share one detail lookup; only the label template differs by
                // kind.
                VcUserQunDetail qunDetail = JNIOmClient.GetQunDetail(isCompany, true, targetId);
                if(null == qunDetail)
                {
                    break;
                }
                String strName = DataUtils.bytesToString(qunDetail.uqi.strName);
                if(JNIODef.IS_TEAM_ID(targetId))
                {
                    targetName = LangUtil.fillPlaceholders(LangUtil.translate("搜索队伍[%1]消息"), strName);
                }
                else
                {
                    targetName = LangUtil.fillPlaceholders(LangUtil.translate("搜索用户群[%1]消息"), strName);
                }
                // Called after the name has been copied out of the looked-up record.
                JNIOmClient.UnLockFndList(true, isCompany);
                break;
            }

            // Any other id is looked up as a friend and labelled by nickname.
            FndList fndList = JNIOmClient.GetFndListItem(true, isCompany, targetId);
            if(null == fndList)
            {
                break;
            }
            String strName = DataUtils.bytesToString(fndList.strNick);
            targetName = LangUtil.fillPlaceholders(LangUtil.translate("搜索用户[%1]消息"), strName);

            JNIOmClient.UnLockFndList(true, isCompany);
        } while(false);

        if(null == targetName)
        {
            return;
        }

        this.targetId = targetId;
        UiHelper.setTextIfChanged(targetLabel, targetName);
        toolbar.rightButton.setEnabled(true);
    }
}
