/*
 * Collects a host name and an IP address and returns them as "strHostName" and "dwIpAddr" when the
 * user confirms. Each editable row is an anonymous TreeNode whose syncValue copies the current
 * field into its displayed value. editItem opens an input dialog, writes the entered text into the
 * field, then re-syncs the row and refreshes the list. Confirm rejects an empty host name or a
 * zero address.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class AddDnsCacheActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	//仅声明,在onCreate中实例化
    TextView titleView;
    Button backButton, okButton;
    ListView listView;

    ArrayList items = new ArrayList();

    ToggleListAdapter adapter = null;

    /**
     * Zero means unset: the row then shows no value and confirm rejects it.
     */
    int ipAddress = 0;
    /**
     * Empty means unset, shown as a null row value.
     */
    String hostName = "";

    public final int typeHostName = 1;
    public final int typeIpAddress = 2;

    //初始化本界面文字
    void bindLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("添加用户DNS"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
    }

    public void loadItems() {
        items.clear();

        TreeNode tNodeT;

        //第一项，大标题
        tNodeT = new TreeNode("", -1);
        items.add(tNodeT);

        TreeNode node = new TreeNode(LangUtil.translate("域名"), typeHostName) {
            @Override
            public void syncValue() {
                // Reads hostName at the moment it is called, so it must run again after every
                // change to show the new value.
                if (!hostName.isEmpty())
                    this.value = hostName;
                else
                    this.value = null;
            }
        };
        node.index = 112;
        node.syncValue();
        items.add(node);

        node = new TreeNode(LangUtil.translate("IP地址"), typeIpAddress) {
            @Override
            public void syncValue() {
                if (ipAddress != 0)
                    this.value = DataUtils.bytesToString(JNIOCommon.hiptos(ipAddress));
                else
                    this.value = null;
            }
        };
        node.index = 112;
        node.syncValue();
        items.add(node);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == backButton) {
            finish();
        } else if(arg0 == okButton) {
            // Each failed check shows a message and returns, leaving the activity open so the user
            // can correct the entry.
            if (hostName.isEmpty() || hostName.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("域名不能为空"));
                return;
            }
            if (ipAddress == 0) {
                oFun.showMessage(this, LangUtil.translate("无效的IP地址"));
                return;
            }
            Bundle extras = new Bundle();
            extras.putString("strHostName", hostName);
            extras.putInt("dwIpAddr", ipAddress);
            UiHelper.finishOkWithExtras(this, extras);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_add_dns_cache);

        titleView = (TextView) findViewById(ViewIds.textView_title);
        backButton = (Button) findViewById(ViewIds.btn_titleLeft);
        okButton = (Button) findViewById(ViewIds.btn_titleRight);
        listView = (ListView) findViewById(ViewIds.listView_main);

        bindLabels();
        //设置本 Activity 显示区域
        UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg0 == listView) {
            TreeNode tNodeT = (TreeNode)items.get(arg2);
            if (tNodeT != null) {
                int code = tNodeT.code;
                LangUtil.discard(code);
                if(code == typeHostName) {
                    editItem(tNodeT);
                }
                else if(code == typeIpAddress) {
                    editItem(tNodeT);
                }
            }
        }
    }

    /**
     * Captures the row's type and current text before the dialog opens, and the dialog is
     * prefilled with that text. Empty input is ignored and keeps the old value. If the native
     * hstoip parse yields 0, the IP row is cleared and confirm will refuse it.
     */
    void editItem(TreeNode item) {
        int type = item.code;
        String str = item.value;
        DialogUtils.showSimpleInputDialog(this, (String value)->{
            if(value.isEmpty()) return;
            if(type == typeIpAddress)
                ipAddress = JNIOCommon.hstoip(DataUtils.utf8Bytes(value));
            else if(type == typeHostName)
                hostName = value;
            item.syncValue();
            adapter.notifyDataSetChanged();
        }, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), str, null, null, 0);
    }
}
