/*
 * Lets the user pick one group name from the list passed in under "strGroupList", with the entry
 * at "nSelect" shown selected, and add new names. refreshList wraps each name in a TreeNode for
 * OptionListAdapter. items and groupNames are kept in step, so a row position is also the name's
 * index. Tapping a row returns that position, the unchanged "iData" value and the list (with any
 * added names) as an OK result. Back or cancel finish without one.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelSignGroupActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	TextView titleView;
	Button cancelButton, addButton;
	
	ListView groupList;
	/**
	 * Rows shown by the adapter, one TreeNode per groupNames entry at the same index.
	 */
	ArrayList items = new ArrayList();
	OptionListAdapter adapter = null;
	
	ArrayList groupNames = null;
	int selectedIndex = -1;
	/**
	 * Value taken from the caller's "iData" extra and passed back unchanged with the result.
	 */
	int dataIndex = 0;
	
	void initLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("分组"));
		UiHelper.setTextIfChanged(addButton, LangUtil.translate("新建"));
	}
	
	/**
	 * Does nothing when no name list was passed. Otherwise it rebuilds every row, so only the row
	 * at selectedIndex ends up selected.
	 */
	public void refreshList() {
		if (groupNames == null)
			return;
		items.clear();
		int n = groupNames.size(), i;
		for (i = 0; i < n; i++) {
			TreeNode node = new TreeNode((String) groupNames.get(i), 0);
			node.index = 1;
			if (i == selectedIndex)
				node.selected = true; 
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}
		
	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			this.finish();
		} else if (v == addButton) {
			addGroup();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the key is absent this yields null, and then refreshList and addGroup do nothing.
			groupNames = bundle.getStringArrayList("strGroupList");
			selectedIndex = bundle.getInt("nSelect", -1);
			dataIndex = bundle.getInt("iData", 0);
		}

		setContentView(ResourceIds3.layoutListTitleBar);

		titleView = (TextView) findViewById(ViewIds.textBarTitle);
		cancelButton = (Button) findViewById(ViewIds.btnBarBack);
		addButton = (Button) findViewById(ViewIds.btnBarOk);
		groupList = (ListView) findViewById(ViewIds.listViewMain);

		initLabels();
		UiHelper.setVisibilityIfChanged(addButton, View.VISIBLE);
		addButton.setOnClickListener(this);		
		cancelButton.setOnClickListener(this);
		groupList.setOnItemClickListener(this);
		adapter = new OptionListAdapter(this, items);
		groupList.setAdapter(adapter);
		// The adapter must be set before this call, because refreshList calls notifyDataSetChanged
		// on it.
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == groupList) {
			TreeNode node = (TreeNode) items.get(position);
			// Rows whose checked flag is set are ignored and return no result.
			if (!node.checked) {
				Bundle bundle = new Bundle();
				bundle.putInt("nSelect", position);
				bundle.putInt("iData", dataIndex);
				// The list is returned with any names added on this screen, so the caller sees new
				// groups.
				bundle.putStringArrayList("strGroupList", groupNames);
				UiHelper.finishOkWithExtras(this, bundle);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with no result, the same as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	void addGroup() {
		 DialogUtils.showSimpleInputDialog(this, str -> {
			// Empty input, or having no name list from the caller, is ignored.
			if (str == null || str.isEmpty() || groupNames == null)
				return;
			// The duplicate test uses String.equals, so it is case-sensitive. "Work" and "work"
			// can both exist.
			if (groupNames.indexOf(str) != -1) {
				oFun.showMessage(SelSignGroupActivity.this, LangUtil.format("%s[%s]%s", LangUtil.translate("分组"), str, LangUtil.translate("已存在")));
				return;
			}
			// The name is added to both lists at the same index, which keeps position-to-name
			// mapping intact. The new row starts unselected.
			groupNames.add(str);
			TreeNode node = new TreeNode(str, 0);
			node.index = 1;
			items.add(node);
			adapter.notifyDataSetChanged();
		}, LangUtil.translate("新建分组"), LangUtil.format("%s:", LangUtil.translate("请输入分组名称")), null,
				null, null, 0);
    }
}
