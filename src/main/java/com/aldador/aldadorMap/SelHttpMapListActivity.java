/*
 * Lets a caller choose between all maps and a specified set of maps, and returns the choice.
 * readExtras loads the caller's mapList and mapSize, and onCreate turns on custom mode when
 * mapSize is positive. loadItems builds the rows from customMapsEnabled and adds a settings row in
 * custom mode. Its action opens SetHttpMapListActivity with the current array, and
 * onActivityResult takes back the edited array. The confirm button finishes with the array and its
 * size, or with null and 0 when all maps is chosen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelHttpMapListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener
{	

	/**
	 * Request code for SetHttpMapListActivity, matched again in onActivityResult.
	 */
	final int editRequestCode = 10;
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;
	/**
	 * Map ids for the specified-maps choice; stays null when the caller passes none.
	 */
	int[] mapList = null;

	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;

	boolean customMapsEnabled = false;
	/**
	 * Count reported back to the caller, taken first from the extras and later from the edited
	 * array's length.
	 */
	int mapSize = 0;


	/**
	 * Row codes as final constants so they work as case labels; rows built with -1 match no case.
	 */
	final int allMapsType = 1;
	final int specifiedMapType = 2;
	final int settingsType = 3;

	void setTexts() {

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("地图类型"));

		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
	}

	public void loadItems() {
		items.clear();

		TreeNode allMapsNode = new TreeNode(LangUtil.translate("所有地图"), allMapsType);
		allMapsNode.index = 4096;
		// The two option rows are mutually exclusive, and customMapsEnabled decides which one is
		// marked.
		allMapsNode.selected = !customMapsEnabled;
		items.add(allMapsNode);

		TreeNode specifiedMapsNode = new TreeNode(LangUtil.translate("指定地图"), specifiedMapType);
		specifiedMapsNode.index = 4096;
		specifiedMapsNode.selected = customMapsEnabled;
		items.add(specifiedMapsNode);

		if (customMapsEnabled) {
			TreeNode gapNode = new TreeNode("", -1);
			items.add(gapNode);

			TreeNode customMapListSettings = new TreeNode("", settingsType);
			// holder is this activity, which implements ItemActionListener; onItemAction handles
			// settingsType by opening the list editor.
			customMapListSettings.holder = this;
			customMapListSettings.tip = LangUtil.translate("设置");
			customMapListSettings.index = 64;
			items.add(customMapListSettings);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter adt, int position, View v, TreeNode item, Object tag)
	{
		switch (item.code) {
			case settingsType:
				Bundle args = new Bundle();
				// The current array, possibly null, is sent under the same "mapList" key that the
				// result is read from.
				args.putIntArray("mapList", mapList);
				UiHelper.startActivityForResultWithExtras(this, SetHttpMapListActivity.class, editRequestCode, args);
			break;
		}
	}

	/**
	 * Missing extras leave mapList null and mapSize 0, which keeps custom mode off. Every path
	 * returns true, so onCreate always continues.
	 */
	boolean readExtras() {
		Bundle extras = getIntent().getExtras();
		if(extras == null) return true;

		mapList = extras.getIntArray("mapList");
		mapSize = extras.getInt("mapSize");

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (ret >= 0) return;
		
		BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
		if(extras == null) return;
		
		switch (requestCode) {
		case editRequestCode:
			// An edited array replaces the old one, and mapSize follows its length only when it is
			// non-null; for example, a returned array of 5 ids sets mapSize to 5. A null array
			// keeps the previous count. The rows are not rebuilt because customMapsEnabled does
			// not change here.
			mapList = extras.getIntArray("mapList");

			if (mapList != null) {
				mapSize = mapList.length;
			}
			break;
		}
	}

	// 继承自 OnClickListener 的控件监听事件
	public void onClick(View v) {
		if (v == backButton) {
			this.finish();
		}
		else if (v == confirmButton)
		{
			Bundle args = new Bundle();
			
			// In all-maps mode the result carries null and 0 even if an array was edited earlier,
			// so switching back to all maps drops the selection for the caller. putSerializable
			// autoboxes mapSize to an Integer.
			args.putSerializable("mapList", customMapsEnabled ? mapList : null);

			args.putSerializable("mapSize", customMapsEnabled ? mapSize : 0);

			UiHelper.finishOkWithExtras(this, args);
		}
	}

	// 配置改变时调用
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	// 创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!readExtras()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.listTitleLayout);

		// 通过id找到各个控件
		titleView = (TextView)findViewById(ViewIds.titleText);
		backButton = (Button)findViewById(ViewIds.leftButton);
		confirmButton = (Button)findViewById(ViewIds.rightButton);
		listView = (ListView)findViewById(ViewIds.contentList);

		// 设置各个控件的文本显示
		setTexts();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);

		//设置ListView适配器
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);

		// For example, a caller sending mapSize 3 opens with "specified maps" marked and the
		// settings row shown; 0 or no extra opens in all-maps mode.
		if (mapSize > 0) {
			customMapsEnabled = true;
		}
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
				case specifiedMapType:
				{
					customMapsEnabled = true;
					loadItems();
				}
				break;
				case allMapsType:
				{
					customMapsEnabled = false;
					loadItems();
				}
				break;
			}

		}

	}
}
