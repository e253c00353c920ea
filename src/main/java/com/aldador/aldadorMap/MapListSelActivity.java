/*
 * Shows the maps returned by oFun.getMapIdList as a checkable list and hands the chosen map ids
 * back to the caller. onCreate reads the extras and keeps only maps whose name from
 * DateUtil.getMapNameById is non-empty, storing them in the parallel mapIds and mapNames lists.
 * refreshList turns those lists into TreeNode rows whose sortOrder holds the map id. Item clicks
 * toggle a row's selection, and when bChange is set they clear every other row first. The OK
 * button gathers the ids of the selected rows into an int array under "mapList" and finishes with
 * it.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapListSelActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * onItemClick toggles a row only when the row's code equals this value.
	 */
	int mapType = 0;
	
	ArrayList<TreeNode>items = new ArrayList<TreeNode>();
	TextView titleView;
    Button cancelButton;
    Button okButton;
	ListView listView;
	
	ItemAdapter2 adapter = null;

	int selectedMapId;
	/**
	 * Stays -1 only when the intent has no extras. If extras exist but lack "selectIndex",
	 * Bundle.getInt gives 0.
	 */
	int selectIndex = -1;

	/**
	 * Index i here matches index i in mapNames. Both lists are filled together in onCreate, so
	 * they stay the same length.
	 */
	ArrayList<Integer> mapIds = new ArrayList<Integer>();
	ArrayList<String> mapNames = new ArrayList<String>();

	/**
	 * Edit mode: at most one row may be selected, exactly one must be confirmed, and the result
	 * also carries bChange and selectIndex.
	 */
	boolean bChange = false;

	void updateTitleAndButtons()
	{
		String sText = LangUtil.format("%s[%s]",LangUtil.translate("地图列表"),LangUtil.translate(bChange ? "编辑" : "添加"));
		UiHelper.setTextIfChanged(titleView, sText);
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
	}
	
	public void refreshList()
	{
		// Clearing first lets refreshList be called again without duplicating rows.
		items.clear();
		if(mapNames != null && mapNames.isEmpty() == false) {
			for(int i=0; i<mapNames.size();i++) {
				String sText = mapNames.get(i);
				TreeNode node = new TreeNode(sText,mapType);
				node.index = 4096;
				// The map id rides in sortOrder so onClick can read it back from the selected
				// rows.
				node.sortOrder = mapIds.get(i);
				// For example, with mapId 7 in the extras only the row for id 7 starts selected.
				// With no extras, rows are preselected only if a listed id is 0.
				node.selected = selectedMapId == mapIds.get(i);
				items.add(node);
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		if(cancelButton == v)
			this.finish();
		else if(okButton == v)
		{
			ArrayList<Integer> idList = new ArrayList<Integer>();
			for(TreeNode node : items) {
				if(node.selected == false)
					continue;
				idList.add(node.sortOrder);
			}
			// In edit mode, zero or several selections show a message and keep the screen open.
			if(bChange && idList.size()!=1) {
				 oFun.showMessage(this, LangUtil.translate("请选择一个条目"));
				 return;
			}
			if (!idList.isEmpty()) {
				int[] mapList = DataUtils.toIntArray(idList);
				Bundle bData = new Bundle();
				bData.putSerializable("mapList", mapList);
				if(bChange) {
					bData.putBoolean("bChange", true);
					bData.putInt("selectIndex", selectIndex);
				}
				UiHelper.finishOkWithExtras(this, bData);
				return;
			}
			else
			{
                oFun.showMessage(this, LangUtil.translate("请至少选择一个条目"));
				return;
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.map_list_sel);
		// Without extras, the defaults stay: selectedMapId 0, selectIndex -1 and bChange false.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			selectedMapId = bundle.getInt("mapId");
			selectIndex = bundle.getInt("selectIndex");
			bChange = bundle.getBoolean("bChange");
		}

		this.titleView = (TextView)this.findViewById(ViewIds.text_title);

		this.cancelButton = (Button)this.findViewById(ViewIds.btn_title_left);
		this.okButton = (Button)this.findViewById(ViewIds.btn_title_right);
		this.listView = (ListView) this.findViewById(ViewIds.list_view);
		updateTitleAndButtons();
		UiHelper.setVisibilityIfChanged(okButton,View.VISIBLE);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		// The adapter wraps the items list itself, so refreshList only has to mutate it and
		// notify. The adapter must exist before refreshList runs.
		adapter = new ItemAdapter2(MapListSelActivity.this,items);
		listView.setAdapter(adapter);

		ArrayList<Integer> newIds = oFun.getMapIdList();
		for(int i=0;i<newIds.size(); i++) {
			String mapName = DateUtil.getMapNameById(newIds.get(i));
			if(mapName.isEmpty())
				continue;
			mapIds.add(newIds.get(i));
			mapNames.add(mapName);
		}


		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if(parent == this.listView)
		{
			TreeNode item = items.get(position);
			if(item != null)
			{
				int code = item.code;
				// Clearing the other rows before the toggle below keeps at most one row selected.
				// Clicking the row that is already selected leaves none selected.
				if(bChange) {
					// only one entry may stay selected while editing
					for(TreeNode node : items) {
						if(node.selected == true && node != item) {
							node.selected = false;
						}
					}
				}
				LangUtil.discard(code);

				if(code == mapType)
				{
					item.selected = item.selected == true ? false : true;
				    adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
