/*
 * Lets the user adjust the top and bottom toolbar safety margins of the main map screen. onCreate
 * copies both margins from AppSettings into fields, and loadItems builds two list rows whose text
 * is read from those fields. A row tap opens an input dialog through editMargin, which clamps the
 * value, stores it and refreshes the row. Nothing is written back until the right toolbar button
 * is pressed; it then stores both fields in AppSettings and, when the main activity exists, asks
 * it to redraw its bars and UI.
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

public class MainToolbarMaginActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	// 列表项
	ArrayList items = new ArrayList();
	// 适配器
	ToggleListAdapter adapter=null;
	/**
	 * Working copies of the two margins; edits change only these until the save button is pressed.
	 */
	int topMargin = 0;
	int bottomMargin = 0;

	// 控件
	ListView listView;
	TopBarViews toolbarViews;
	/**
	 * Row codes that onItemClick and editMargin switch on; they must differ so that each row maps
	 * to exactly one margin.
	 */
	final int topItemId = 12;
	final int bottomItemId = 13;

	void initTexts(){

		UiUtil.setText(toolbarViews.titleText, LangUtil.translate("主界面工具条安全距离调整"));
		UiUtil.setText(toolbarViews.rightButton, LangUtil.translate("保存"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.mainToolbarMargin);

		listView = (ListView)findViewById(ViewIds.toolbarList);

		this.toolbarViews = new TopBarViews(this);
		initTexts();

		listView.setOnItemClickListener(this);
		this.toolbarViews.setClickListeners(this, true);

		topMargin = AppSettings.topToolbarMargin;
		bottomMargin = AppSettings.bottomToolbarMargin;

		// The adapter is bound to the shared items list before loadItems fills it, and loadItems
		// ends with notifyDataSetChanged so the rows appear.
		adapter=new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	// 读取列表项
	public void loadItems(){
		items.clear();
	
		// Each row overrides syncValue to re-read its own margin field, so calling syncValue after
		// an edit refreshes the number shown.
		TreeNode node0 = new TreeNode(LangUtil.translate("顶部工具条安全距离调整"), topItemId) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%d", topMargin);
			}
		};
		node0.index = 112;
		node0.syncValue();
		items.add(node0);

		TreeNode node1 = new TreeNode(LangUtil.translate("底部工具条安全距离调整"), bottomItemId) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%d", bottomMargin);
			}
		};
		node1.index = 112;
		node1.syncValue();
		items.add(node1);
		
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data); 

		if(UiUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)return;

		UiUtil.getResultBundle(resultCode, data);

	}

	@Override
	public void onClick(View v) {

		if(v==toolbarViews.leftButton){
			finish();
			return;
		}

		if(v==toolbarViews.rightButton){
			AppSettings.setLandscapeWindowWidth(topMargin);
			AppSettings.setPortraitWindowHeight(bottomMargin);

			aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
			if(mainActivity != null) {
				mainActivity.updateStatusBar();
				mainActivity.relayoutToolbars();
				mainActivity.refreshMainUi(this, false);
				UiUtil.finishOk(this, null);
			}

			
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==listView){
			TreeNode item = (TreeNode)items.get(position);
			if(item!=null){
				int code = item.code;
				LangUtil.noteInt(code);

				switch (code) {
				case topItemId:
					// 顶部工具条安全距离调整
					editMargin(item);
					break;
				case bottomItemId:
					// 底部工具条安全距离调整
					editMargin(item);
					break;
				}
			}
			return;
		}
	}
	
	void editMargin(TreeNode item) {
		int code = item.code;
		String value = item.value;
		
		InputDialogHelper.showSimpleInputDialog(this, (result) -> {
			
			// An empty entry leaves the margin unchanged.
			if(result.isEmpty()) {
				
				return;
			}
			// Values above 100 are capped at 100, and negative values are floored at minus the
			// main activity's limit; for example, 150 becomes 100, and -40 with a top limit of 25
			// becomes -25.
			int iValue = JNIOCommon.batoi(DataUtils.utf8Bytes(result));
			if(iValue > 100) {
				iValue = 100;
			}
			if(code == topItemId) {
				topMargin = iValue < 0 ? Math.max(iValue, (0 - aldadorMapActivity.maxTopMarginOffset)) : iValue;
			}else if(code == bottomItemId) {
				bottomMargin = iValue < 0 ? Math.max(iValue, (0 - oFun.getBottomMarginMax(ActivityHolder.mainActivity))) : iValue;
			}
			
			item.syncValue();
			adapter.notifyDataSetChanged();
		}, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), value, null, null, 0);
	}
}
