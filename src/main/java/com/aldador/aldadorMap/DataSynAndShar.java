/*
 * Lists three sharing actions and starts the screen each one needs. Object sync asks for
 * confirmation first, and cloud data management requires VIP status. File sharing needs file
 * permission and opens a multi-select file picker under request code 21100. The picker's result
 * returns through onActivityResult, which passes the chosen paths to the system share. Results for
 * other request codes are ignored.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DataSynAndShar extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	TopBarViews titleBar;
	ListView listView;
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;
	void initTitleBar()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("数据同步与分享"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("关闭"));
	}
	/**
	 * Row codes checked in onItemClick; syncMapId is also the request code of the sync screen,
	 * whose result this screen does not act on.
	 */
	final int syncMapId = 1;
	final int cloudDataId = 2;
	public void loadItems()
	{
		items.clear();
		// The rows that onItemClick serves: object sync, cloud data, file share.
		TreeNode node = new TreeNode(LangUtil.translate("与云端同步对象"), syncMapId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("云端对象管理"), cloudDataId);
		node.index = adapter.itemNormal;
		items.add(node);
		// 21100: item code, also used as request code of the file picker
		node = new TreeNode(LangUtil.translate("文件分享"), 21100);
		node.index = adapter.itemNormal;
		items.add(node);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null bundle ends handling, so results that carry no extras are dropped.
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if(null == bundle){return ;}
		if(requestCode == 21100)
		{
			// The key spelling must match what the file picker stores, or the list reads as null.
			ArrayList<String> saPathLiat = bundle.getStringArrayList("saPathLiat");
			boolean bAllImage = bundle.getBoolean("bAllImage",false);
			// Null or empty selections share nothing.
			if(null == saPathLiat){return ;}
			if(saPathLiat.isEmpty()){return ;}
			oFun.shareFiles(this, saPathLiat.toArray(new String[0]), bAllImage);
			return ;
		}
	}
	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton)
		{
			finish();
		}
		else if(v == titleBar.rightButton)
		{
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
		setContentView(ResourceIds3.layoutTitleList);
		listView = (ListView) findViewById(ViewIds.listView);

		titleBar = new TopBarViews(this);
		initTitleBar();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this,true);
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)	
		{
			TreeNode item = (TreeNode) items.get(position);
			if(item == null){return ;}
			int code = item.code;
			Bundle bundle = null;
			LangUtil.discard(code);
   			if(code == syncMapId)
   			{
   				// Each gate returns without starting anything when the user declines or the check
   				// fails.
   				if(!oFun.showSyncConfirm(this, null, null)){return;}
   				UiHelper.startActivityForResultWithExtras(this, MapObjSyncActivity.class, syncMapId, null);
   				return ;
   			}
   			else if(code == cloudDataId)
   			{
   				if(!oFun.checkVipAndWarn(this,LangUtil.translate("只有VIP用户才支持该操作"))){return ;}
   				bundle = new Bundle();
   				bundle.putBoolean("bViewFnd", true);
   				UiHelper.startActivityForDefaultResult(this, CloudDataMgrActivity.class, bundle);
   				return ;
   			}
   			else if(code == 21100)
   			{
   				if(!oFun.checkFilePermission(this))
   				{return;}
   				bundle = new Bundle();
   				// bMultiFile lets the picker return several paths, which arrive in
   				// onActivityResult under the same code.
   				bundle.putBoolean("bMultiFile", true);
   				UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, code, bundle);
   				return ;
   			}
		}
	}
}
