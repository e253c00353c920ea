/*
 * Shows the native list of template custom maps and lets the user tick the ones not yet added. On
 * confirm it saves the ticked template ids through JNIOCommon and, after the success dialog is
 * dismissed, returns "bNeedReset" to the caller. Maps that are not added are listed first and
 * pre-ticked. Already-added maps are dimmed and cannot be toggled.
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

public class AddCusMapByTemplateActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	//仅声明,在onCreate中实例化
	TopBarViews header;
	ListView listView;
	TrackSetViews bottomBar;
	/**
	 * TreeNode rows backing the adapter; loadMaps rebuilds the list in place, so the adapter keeps
	 * the same list reference.
	 */
	ArrayList items = new ArrayList();
	
	ItemListAdapter4 adapter = null;
	
	/**
	 * Every row gets this code, and onItemClick toggles only rows carrying it.
	 */
	final int itemType = 12;
	
	//初始化本界面文字
	void bindLabels() {
		UiHelper.setTextIfChanged(header.titleText, LangUtil.translate("添加知名卫星图"));
		UiHelper.setTextIfChanged(header.rightButton, LangUtil.translate("确定"));
	}

	/**
	 * Splits the rows into two groups while keeping native order within each group. For example,
	 * exist flags [true, false, true] produce the display order entry 1, entry 0, entry 2.
	 */
	public void loadMaps() {
		items.clear();
		VcTemplateCusMap[] tListArray = JNIOCommon.GetTemplateCustomMapList();
		ArrayList tItems1 = new ArrayList();
		ArrayList tItems2 = new ArrayList();
		for (VcTemplateCusMap map : tListArray) {
			String tmpString = LangUtil.translate("名称")+": "+DataUtils.bytesToString(map.name)+"\n";
			tmpString+=LangUtil.translate("状态")+": "+(map.exist?LangUtil.translate("已添加"):LangUtil.translate("未添加"));
			TreeNode node = new TreeNode(tmpString, itemType);
			node.index = 4096;
			// sortOrder carries the template map id, which onClick reads back as the id to save.
			node.sortOrder = map.id;
			node.selected = !map.exist;
			node.dimmed = map.exist;
			if (!map.exist) {
				tItems1.add(node);
			} else {
				tItems2.add(node);
			}
		}
		items.addAll(tItems1);
		items.addAll(tItems2);
		// Requires the adapter to exist already; onCreate creates it before calling loadMaps.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of zero or more means the shared helper handled it.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data)>=0) return;
		UiHelper.getResultExtras(resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == header.leftButton) {
			finish();
		} else if(arg0 == header.rightButton) {
			// Collects the ids of rows that are ticked and not dimmed. An empty selection shows a
			// message and keeps the activity open.
			ArrayList ids = new ArrayList();
			for(Object obj : items) {
				TreeNode item = (TreeNode)obj;
				if (item.selected && !item.dimmed)
					ids.add(item.sortOrder);
			}
			if(ids.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			// The native save returns a flag that is handed back as "bNeedReset". The result is
			// delivered only when the success dialog's button is pressed.
			boolean forceReset = JNIOCommon.SaveCustomMapByTemplate(oFun.toIntArray((Integer[]) ids.toArray(new Integer[0])));
			oFun.showAlertDialog(this, null, LangUtil.translate("添加成功"), (dialo, which) -> {
				Bundle extras = new Bundle();
				extras.putBoolean("bNeedReset", forceReset);
				UiHelper.finishOkWithExtras(this, extras);
			}, LangUtil.translate("确定"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(LayoutIds.activity_add_cus_map_by_template);
	    
	    header = new TopBarViews(this);
	    listView = (ListView)findViewById(ViewIds.listView_main);
	    
	    bottomBar = new TrackSetViews(this);
	    
	    bindLabels();
	    //设置本 Activity 显示区域
	    UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
	    header.setClickListeners(this, true);
	    listView.setOnItemClickListener(this);
	    bottomBar.setClickListener(this);
	    adapter = new ItemListAdapter4(this, items);
	    listView.setAdapter(adapter);
	    loadMaps();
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
				if(code == itemType) {
					// Dimmed rows are maps that already exist; they stay fixed so they are never
					// re-saved.
					if(!tNodeT.dimmed) {
						tNodeT.selected = !tNodeT.selected;
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
