/*
 * Shows a tester menu as a list backed by a ToggleListAdapter over a shared items list. onCreate
 * binds the views and listeners, then creates the adapter before calling loadItems, which needs
 * that adapter to refresh the list. A click on a node with code 101 opens SingleCheckActivity for
 * that position. A later result carrying requestCode is matched back to a node through its iData
 * index, and the list is then redrawn. Back simply finishes, while close finishes through UiHelper
 * with OK extras.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class zTestTesterActivity extends ImmersiveBaseActivity
		implements ListView.OnItemClickListener,View.OnClickListener {
	TextView titleView;
	Button closeButton,backButton;
	ListView listView;

	void initLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("测试人员菜单"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}

	/**
	 * Positions from the list view and the iData result value both index into this list, so it
	 * must not change between a click and the result.
	 */
	ArrayList items = new ArrayList();//用于填充ListView的ArrayList
	ToggleListAdapter adapter = null;

	public void loadItems() {
		// Clearing first keeps repeated calls from adding duplicates; adapter must already exist,
		// or the refresh below throws.
		items.clear();

		NameList nameList;
		nameList = new NameList();

		nameList.addNamedValue(LangUtil.translate("不启用"), 0);
		nameList.addNamedValue("HIGH", 1);
		nameList.addNamedValue("GNSS", 2);
		nameList.addNamedValue("NETWORK", 3);

		adapter.notifyDataSetChanged();
	}

	public final int requestCode = 101;

	@Override
	protected void onActivityResult(int iReqCode, int resultCode, Intent data){
		super.onActivityResult(iReqCode, resultCode, data);
		// A non-negative return means UiHelper has already handled this result, so nothing else
		// runs.
		if (UiHelper.handleActivityResult(this, iReqCode, resultCode, data) >= 0) return;
		BaseBundle b = UiHelper.getResultExtras(resultCode, data);
		if (b == null) return;
		if (iReqCode == requestCode) {
			int nSelect = b.getInt("nSelect");
			int iData = b.getInt("iData");
			// The index must still be inside items, or get throws.
			TreeNode node = (TreeNode) items.get(iData);
			if(node == null) return;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView){
			TreeNode node = (TreeNode) items.get(position);
			if(node == null) return;
			LangUtil.useInt(node.code);
			// Only code 101 starts an action; any other code is ignored.
			switch (node.code) {
				case 101:
					SingleCheckActivity.launchFromItem(this, position,node);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == closeButton) {
			// Unlike back, close finishes through UiHelper with OK extras, passing null ones.
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.testerMenuLayout);

		titleView = (TextView)findViewById(ViewIds.titleViewId);
		backButton = (Button)findViewById(ViewIds.backButtonId);
		closeButton = (Button)findViewById(ViewIds.closeButtonId);
		listView = (ListView)findViewById(ViewIds.listViewId);
		initLabels();
		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
		//监听点击事件
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter must exist before loadItems, which calls notifyDataSetChanged on it.
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
