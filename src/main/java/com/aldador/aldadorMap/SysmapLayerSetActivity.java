/*
 * Edits one overlay configuration received as the extra "osCfgData" and returns it as the OK
 * result under the same key. refreshList builds a layer choice row, a colour row, a transparency
 * choice row and a hint row; the layer choices are a "none" entry with value 0 plus built-in
 * layers and custom maps whose coordinate type matches the base map's. Choice rows open
 * SingleCheckActivity, and onActivityResult writes the pick back into the row and into layerCfg or
 * `transparency`. The colour picker sets dwClr directly, and confirming folds the transparency
 * percentage into the top byte of dwClr.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SysmapLayerSetActivity extends ImmersiveBaseActivity implements 
View.OnClickListener
, AdapterView.OnItemClickListener
, ItemActionListener
, SlipButton.OnSlipChangedListener
{
	TopBarViews titleBar;
	ListView listView;

	VcSysmapLayerCfg layerCfg;
	/**
	 * Transparency as a percentage; it doubles as the selected index of the transparency row,
	 * whose entry i is labelled i percent.
	 */
	int transparency;	

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	final int kindLayer = 12;
	final int kindColor = 13;
	final int kindAlpha = 14;
	final int kindCheck = 15;

	void setTitles() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.L2("\u53e0\u52a0\u5c42\u8bbe\u7f6e"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.L2("\u786e\u5b9a"));
	}

	/**
	 * Returns false when extras or the config are missing; onCreate then finishes before inflating
	 * any view.
	 */
	boolean initBundleData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if ( null==bundle )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		layerCfg = DataUtils.castObject(bundle.getSerializable("osCfgData"), VcSysmapLayerCfg.class);
		if (layerCfg == null) {
			AppLog.logDetail(this, "InitBundleData data = null");
			return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		int nRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (nRet >= 0) {
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (null == bundle) return;

		switch ( requestCode )
		{
		case kindLayer:
		case kindAlpha:
		{
			// iData is used as a position in `items`, so the picker must send back the row
			// position it was launched with.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode item = (TreeNode)items.get(iData);
			if (item == null) {
				return;
			}

			item.valueIndex = nSelect;
			item.syncValue();
			// For the layer row the chosen index is mapped back to a layer ID through the bound
			// name list; for the transparency row the index itself is the percentage.
			if (requestCode == kindLayer) {
				layerCfg.iLayerID = item.getCurrentIntValue();
			} else {
				transparency = nSelect;
			}

			adapter.notifyDataSetChanged();
		} break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v){
		if (v == titleBar.leftButton) {
			finish();
		}
		else if (v == titleBar.rightButton) {
			// The percentage becomes a byte and is inverted back into alpha. Example: if the
			// conversion yields 0, nTrans is 255 and dwClr 0x00FF0000 becomes 0xFFFF0000, keeping
			// the low 24 colour bits.
			int nTrans = 255 - JNIODef.VALUE_PERCENT_TO_BYTE(transparency, 0);
			// The shift binds tighter than |, so nTrans is moved into the top byte before being
			// merged.
			layerCfg.dwClr = (layerCfg.dwClr & 0xFFFFFF) | nTrans << 24;

			Bundle bundle = new Bundle();
			bundle.putSerializable("osCfgData", layerCfg);
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!initBundleData()) {
			finish();
			return;
		}
		setContentView(LayoutIds.listWithTitleBar);

		listView = (ListView)findViewById(ViewIds.listView);

		titleBar = new TopBarViews(this);
		setTitles();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);

		ItemListAdapter4 listAdapter = new ItemListAdapter4(this, items);
		adapter = listAdapter;
		listView.setAdapter(listAdapter);

		// A zero colour is replaced by 0xFFFFFFFF before rows are built, so refreshList starts
		// from alpha byte 0xFF and nTrans 0.
		if (layerCfg.dwClr == 0) {
			layerCfg.dwClr = 0xFFFFFFFF;
		}
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adView, View view, int nPosition, long id) {
		if (adView == listView) {
			TreeNode item = (TreeNode)items.get(nPosition);
			if (item == null) {
				return;
			}

			// switch row: toggle its switch
			if (item.index == 2) {
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}

			LangUtil.markUsed(item.code);
			switch (item.code) {
			case kindLayer:
			case kindAlpha: {
				// nPosition is passed so the result's iData can locate this row again.
				SingleCheckActivity.launchFromItem(this, nPosition, item);
			} break;
			case kindColor:	{
				showColorPicker(item.code);
			} break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSlipChanged(View view, boolean checked) {
		// Only kindCheck rows react; they store the switch state into bTxtLayerLast as 1 or 0.
		TreeNode item = TreeNode.fromSwitchView(view);
		if (item == null) {
			return;
		}

		LangUtil.markUsed(item.code);
		switch (item.code) {
		case kindCheck: {
			item.selected = checked;
			layerCfg.bTxtLayerLast = checked ? 1 : 0;
			adapter.notifyDataSetChanged();
		} break;
		default:
			break;
		}
	}

	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View rowView, TreeNode item, Object actionData) {
		// Row actions from any row go through showColorPicker, which ignores every code except
		// kindColor.
		showColorPicker(item.code);
	}

	public void refreshList()
	{
		items.clear();

		String mapName = DateUtil.getMapNameById(layerCfg.iMapType);
		NameList nameList = new NameList();
		nameList.addNamedValue(LangUtil.L2("无"), 0);
		int coordType = JNIOMapSrvFunc.GetMapCoordType(layerCfg.iMapType);

		// A null result is replaced by an empty array so the loop below needs no null check.
		VcCustomMap maps[] = JNIOMapSrv.GetCustomMapCfgList(-1, false);
		if (maps == null) {
			maps = new VcCustomMap[0];
		}

		// Built-in layers are listed before custom maps; both are filtered to the base map's
		// coordinate type.
		for (int mt : JNIOCommon.GetInnerMapLayerList()) {
			if (JNIOMapSrvFunc.GetMapCoordType(mt) != coordType) {
				continue;
			}
			String layerName = JNIOCommon.GetInnerMapLayerName(mt);
			nameList.addNamedValue(layerName, mt);
		}

		for (VcCustomMap map : maps) {
			if (map.iCoordType != coordType) {
				continue;
			}
			// Custom entries are labelled "id[name]" and carry the map ID as their value.
			String layerName = LangUtil.format("%d[%s]", map.idMap, DataUtils.bytesToString(map.strName));
			nameList.addNamedValue(layerName, map.idMap);
		}

		// selection row
		TreeNode item = new TreeNode(LangUtil.L2("叠加层"), kindLayer);
		item.index = 32768;
		item.bindIntNameData(nameList);
		item.selectIntValue(layerCfg.iLayerID, 0);
		item.syncValue();
		items.add(item);

		// color row with right-side action
		item = new TreeNode(LangUtil.L2("颜色"), kindColor);
		item.index = 32784;
		item.kind = DataUtils.withAlpha(layerCfg.dwClr, true);
		item.holder = this;
		items.add(item);

		// Same alpha-to-transparency derivation as the list screen: dwClr 0xFFFFFFFF gives alpha
		// 0xFF and nTrans 0; the mask undoes sign extension.
		int nTrans = 255 - ((layerCfg.dwClr >> 24) & 0xFF);
		transparency = JNIODef.VALUE_BYTE_TO_PERCENT(nTrans, 0);

		ArrayList names = new ArrayList();
		names.add(LangUtil.L2("不透明"));
		// Index 0 gets a localized label and indices 1 to 99 read "1%" to "99%", so an index
		// equals its percentage.
		for (int i = 1; i < 100; ++i){
			names.add(LangUtil.format("%d%%", i));
		}
		item = new TreeNode(LangUtil.L2("透明度"), kindAlpha);
		item.index = 32768;
		item.names = names;
		item.valueIndex = transparency;
		item.syncValue();
		items.add(item);

		String proj = LangUtil.fillPlaceholders(LangUtil.L2("提示：叠加层需要在自定义地图中添加，只有与[%1]相同投影类型的自定义地图才会显示在列表框中"), mapName);
		// Code -1 matches no case in onItemClick, so tapping the hint does nothing.
		item = new TreeNode(proj, -1);
		items.add(item);

		adapter.notifyDataSetChanged();
	}

	void showColorPicker(final int nCode)
	{
		if (nCode != kindColor) {
			return;
		}

		// The callback looks the colour row up by code when it runs, so it finds the current row
		// even if refreshList rebuilt the list; the picked Integer replaces the whole dwClr, and
		// onClick later overwrites its top byte with the transparency.
		SysmapLayerSetActivity activity = this;
		oFun.showColorPickerDialog(this, layerCfg.dwClr,
		(Object param) -> {
			TreeNode item = TreeNode.findByCode(activity.items, nCode);
			if (item == null) {
				return;
			}

			Integer color = (Integer)param;
			activity.layerCfg.dwClr = color;
			item.kind = DataUtils.withAlpha(color, true);
			activity.adapter.notifyDataSetChanged();
		});
	}
}
