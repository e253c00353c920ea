/*
 * Shows a read-only list of records passed in the launching intent: one array of field names and
 * rows of values. Each value row becomes one list entry whose text has one "field: value" line per
 * field. The activity closes at once when the extras or either array are missing.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableObject;

import java.util.ArrayList;

public class ShowValueListActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	TopBarViews titleBar;
	ListView listView;
	
	String[] fieldNames;
	String[][] valueRows;
	
	ArrayList items = new ArrayList();
	ListItemAdapter2 adapter = null;
	
	/**
	 * Reads both arrays from the extras under their keys. It returns false if the extras or either
	 * array is absent, and onCreate then finishes before any view is set.
	 */
	boolean loadBundleData() {
		Intent intent = getIntent(); 
		Bundle extras = intent.getExtras();
		
		if(extras == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		fieldNames = OvSerializableObject.getSerializableData(extras, "osSlistFiled", String[].class);
		valueRows = OvSerializableObject.getSerializableData(extras, "osSlistValue", String[][].class);
		if(fieldNames == null || valueRows == null) {
			AppLog.logDetail(this, "InitBundleData data == null");
			return false;
		}
		
		return true;
	}
	
	void updateTitleBar() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("详情"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
	}
	
	/**
	 * Pairs names and values by index up to the shorter length, so extra values or extra names are
	 * dropped. For example, names {Name, Age} with row {A} gives "Name: A", and row {A, 3, x}
	 * gives "Name: A\nAge: 3".
	 */
	public void buildItems() {
		items.clear();
		int length = fieldNames.length;
		
		for(String[] row : valueRows) {
			int rcLen = Math.min(length, row.length);
			
			StringBuilder sb = new StringBuilder();
			// Empty for the first line and a newline before each later one, so the text has no
			// leading or trailing break.
			String strNewline = ""; 
			for(int i = 0; i < rcLen; i += 1) {
				sb.append(LangUtil.format("%s%s: %s", strNewline, fieldNames[i], row[i]));
				strNewline = "\n";
			}
			
			TreeNode node = new TreeNode(sb.toString(), 0);
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton) {
			finish();
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Data is loaded before setContentView, so a missing payload finishes without building any
		// views.
		if(!loadBundleData()) {
			finish();
			return;
		}
		setContentView(LayoutIds.titleList);
		
		listView = (ListView) this.findViewById(ViewIds.listView);
		titleBar = new TopBarViews(this);
	
		updateTitleBar();
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, false);
	
		// The adapter is created before buildItems, which notifies it.
		adapter = new ListItemAdapter2(this, items);
		listView.setAdapter(adapter);

		buildItems();
	}
	
    @Override
    protected void onDestroy()  
    {
    	super.onDestroy();  
    }
    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		if(arg0 == listView) {
			TreeNode node = (TreeNode)items.get(pos);
			if(node == null)
				return;
			
			LangUtil.unused(node.kind);
		}
	}
}
