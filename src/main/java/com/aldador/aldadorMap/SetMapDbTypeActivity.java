/*
 * Lists three map database engine types reported by the native layer, marks the configured one,
 * and switches the engine when a row is tapped. loadDbTypes rebuilds every row from native state
 * on each call, so after SetMapDbEngineType the mark follows what the native side reports. When
 * the active engine is SQLite, a blank row and a row that opens DbCfgSqActivity are added below
 * the three types.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetMapDbTypeActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextView titleView;
	Button okButton;
	Button cancelButton;
	ListView listView;
	
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	
	/**
	 * All engine rows share engineTypeItemId and differ only by sortOrder.
	 */
	final int engineTypeItemId = 11;
	final int newConfigItemId = 12;

	void applyLabels() {
		UiHelper.setTextIfChanged(titleView, StringRes.translate("地图数据库类型"));
		UiHelper.setTextIfChanged(cancelButton, StringRes.translate("关闭"));
	}
	
	public void loadDbTypes() {
		items.clear();
		final int cfgType = JNIOMapSrv.GetMapDbEngineCfgType();
		// The loop index serves as the engine type id: it is compared with cfgType and later
		// passed to SetMapDbEngineType.
		for(int index=0; index<3; index++) {
			final String title = JNIOMultiLang.GetMapDbTypeTxt(index);
			final TreeNode treeNode = new TreeNode(title, engineTypeItemId);
			treeNode.index = 4096;
			treeNode.sortOrder = index;
			treeNode.selected = index == cfgType;
			items.add(treeNode);
		}
		// Tests the engine type currently reported, which is a separate call from the configured
		// type read above.
		if (JNIOMapSrv.GetMapDbEngineType() == JNIODef.DB_ENGINE_TYPE_SQLITE()) {
			// Code -1 matches no case in onItemClick, so taps on this spacer are ignored.
			final TreeNode blankRow = new TreeNode("", -1);
			items.add(blankRow);

			final TreeNode configItem = new TreeNode(StringRes.translate("新版数据库配置"), newConfigItemId);
			configItem.index = 32768;
			items.add(configItem);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// The field okButton holds the back button view, which ends with a cancelled result; the
		// right button, held in cancelButton, ends with an OK result and no extras.
		if( v == okButton ) {
			UiHelper.finishCancelled(this);
		} else if(v == cancelButton) {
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
		setContentView(LayoutIds.titleList);

		titleView = (TextView) findViewById(ViewIds.titleText);
		okButton = (Button) findViewById(ViewIds.backButton);
		cancelButton = (Button) findViewById(ViewIds.rightButton);
		listView = (ListView) findViewById(ViewIds.itemList);
		
		applyLabels();

		UiHelper.setVisibilityIfChanged(cancelButton, View.VISIBLE);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		adapter = new ItemListAdapter4(this,items);
		listView.setAdapter(adapter);
		
		// The adapter must already exist, because loadDbTypes notifies it.
		loadDbTypes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(parent==listView)
		{
			TreeNode node = items.get(position);
			if(node==null)return;
			StringRes.intToString(node.code);
			switch (node.code) {
			case engineTypeItemId:
				final int dbType = node.sortOrder;
				// Before switching to BDB while the main map type satisfies IS_CUM_MAP_TYPE_ID,
				// the main activity is moved to DFT_MAP_TYPE.
				if(dbType == JNIODef.DB_ENGINE_TYPE_BDB() && JNIODef.IS_CUM_MAP_TYPE_ID(ActivityHolder.mainActivity.getMapType())) {
					ActivityHolder.mainActivity.switchMapType(JNIODef.DFT_MAP_TYPE);
				}
				JNIOMapSrv.SetMapDbEngineType(dbType);
				// Reloads the rows so the mark reflects the type the native side now reports.
				loadDbTypes();
				break;
			case newConfigItemId:
				UiHelper.startActivityForNoReturn(this, DbCfgSqActivity.class, null);
				break;
			default:
				break;
			} 
		}
	}

}
