/*
 * Shows the HTTP proxy on/off choice and leads to the proxy settings screen. onCreate asks
 * GetHttpAgent(null) whether a proxy is in use and maps the answer to proxyType 1 or 0. loadItems
 * then builds two option rows, plus a settings row when proxyType is 1. Picking an option reads
 * the full agent record, writes it back with only the flag changed, and rebuilds the list. Both
 * the settings row and picking the second option open SetHttpProxyActivity.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelHttpProxyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener
{

	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;

	/**
	 * Index of the chosen option row, 0 or 1, matching the sortOrder of the rows built in
	 * loadItems.
	 */
	int proxyType;

	/**
	 * Both option rows carry directProxyType and the settings row carries manualProxyType.
	 * loadItems also compares proxyType with directProxyType, so the settings row appears when the
	 * second option (index 1) is chosen.
	 */
	final int directProxyType = 1;
	final int manualProxyType = 2;

	void setTexts() {

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("HTTP代理"));

		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
	}

	public void loadItems() {
		items.clear();

		for (int i = 0; i < 2; i++) {
			// Row text comes from JNIOMultiLang by index, and the two rows, which share one code,
			// are told apart by sortOrder.
			String proxyTypeTxt = JNIOMultiLang.GetHttpProxTypeTxt(i);
			TreeNode proxyTypeNode = new TreeNode(proxyTypeTxt, directProxyType);
			proxyTypeNode.index = 4096;
			proxyTypeNode.sortOrder = i;
			proxyTypeNode.selected = i==proxyType;

			items.add(proxyTypeNode);
		}

		if (proxyType == directProxyType) {
			TreeNode gapNode = new TreeNode("", -1);
			items.add(gapNode);

			TreeNode manualProxyNode = new TreeNode("", manualProxyType);
			manualProxyNode.holder = this;
			manualProxyNode.tip = LangUtil.translate("设置");
			manualProxyNode.index = 64;
			items.add(manualProxyNode);
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemAction(ArrayAdapter adt, int position, View v,
							 TreeNode treeNode, Object tag) {
		switch (treeNode.code) {
			case manualProxyType:
			{
				UiHelper.startActivityForDefaultResult(this, SetHttpProxyActivity.class, null);
			}
			break;
		}
	}

	// 继承自 OnClickListener 的控件监听事件
	public void onClick(View v) {
		if (v == backButton) {
			this.finish();
		}
	}

	// 配置改变时调用
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	// 创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.listTitleLayout);

		// 通过id找到各个控件
		titleView = (TextView)findViewById(ViewIds.titleText);
		backButton = (Button)findViewById(ViewIds.leftButton);
		confirmButton = (Button)findViewById(ViewIds.rightButton);
		listView = (ListView)findViewById(ViewIds.contentList);

		// 设置各个控件的文本显示
		setTexts();

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		//设置ListView适配器
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);

		// true becomes 1, which marks the second row, and false becomes 0. This is read before
		// loadItems so the first display is correct.
		proxyType = JNIOMapSrv.GetHttpAgent(null)?1:0;
		loadItems();
	}

	// 销毁时调用
	protected void onDestroy() {
		super.onDestroy();
	}

	// 继承 OnItemClickListener 接口，实现 ListView项目点击事件响应
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (parent == listView) {
			TreeNode titem = (TreeNode)items.get(position);
			if (titem==null) return;

			int code = titem.code;
			LangUtil.discard(code);
			switch (code) {
				case directProxyType:
				{
					proxyType = titem.sortOrder;

					// The current record is loaded into a fresh VcHttpAgent so that every other
					// field is written back unchanged.
					VcHttpAgent agent = new VcHttpAgent();
					JNIOMapSrv.GetHttpAgent(agent);

					// Option 0 writes flag 0. Otherwise the stored iAgentFlag is written back and
					// the settings screen is opened.
					if (proxyType==0) {
						JNIOMapSrv.SetHttpAgent(0, agent.strIP, agent.wPort, agent.iProxyAuthType,
								agent.strPorxyUser, agent.strPorxyPwd, agent.iHttpMap, agent.nHttpMap);
					} else {
						JNIOMapSrv.SetHttpAgent(agent.iAgentFlag, agent.strIP, agent.wPort, agent.iProxyAuthType,
								agent.strPorxyUser, agent.strPorxyPwd, agent.iHttpMap, agent.nHttpMap);
						UiHelper.startActivityForDefaultResult(this, SetHttpProxyActivity.class, null);
					}

					// The rebuild adds or removes the settings row to follow the new proxyType.
					loadItems();
				}
			}

		}

	}
}
