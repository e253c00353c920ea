/*
 * Edits an ordered list of map ids that arrives as the int array extra "mapList" and is returned
 * under the same key when OK is pressed. mapIds is the source of truth. refreshList rebuilds
 * listItems from it, with one TreeNode per id and the id kept in sortOrder. Add and modify both
 * open MapListSelActivity with one request code. onActivityResult tells them apart by "bChange":
 * it either replaces one entry, or appends new ids and normalises the list. Delete keeps only
 * unselected ids, and a row click toggles selection.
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
import java.util.Arrays;

public class SetHttpMapListActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	TextView titleView;
	Button closeButton; 
	Button okButton;	
	
	ListView listView;
	
	TrackSetViews buttonBar;
	
	/**
	 * Code given to every row node. onItemClick toggles selection only for nodes carrying this
	 * code.
	 */
	int noSelection = 0;
	
	/**
	 * Shared by the add and modify requests. onActivityResult ignores results with any other code.
	 */
	final int requestCode = 1001;
		
	/**
	 * TreeNode rows shown by the adapter. refreshList rebuilds them from mapIds and does not copy
	 * selection onto the new nodes.
	 */
	ArrayList listItems = new ArrayList();
	ItemListAdapter4 adapter = null;
	
	ArrayList mapIds = new ArrayList();
	/**
	 * Copies the "mapList" int array from the launching intent into mapIds. With no extras, or a
	 * null or empty array, the list starts empty. Returns true in each path.
	 */
	boolean loadMapIdsFromIntent() {
		BaseBundle baseBundle = getIntent().getExtras();
		if (baseBundle == null)
			return true;

		int mapList[] = baseBundle.getIntArray("mapList");
		if (mapList != null && mapList.length > 0) {
			for (int i : mapList) {
				mapIds.add(i);
			}
		}
		return true;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadMapIdsFromIntent()) {
			finish();
			return;
		}
        
        setContentView(R.xml.reslp1);

        // Bottom button bar. Its Back, ShareA and ShareC buttons act here as add, modify and
        // delete (see updateTexts), while Ok and ShareB are hidden.
        buttonBar = new TrackSetViews(this);
        
        titleView = (TextView) findViewById(R.id.label_title);
        closeButton = (Button) findViewById(R.id.button_close);
        okButton = (Button) findViewById(R.id.button_ok);

        listView = (ListView) findViewById(R.id.listView_lp__list);
        
        updateTexts();
        
        UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        
        listView.setOnItemClickListener(this);
        // The adapter wraps listItems itself, so refreshList only has to refill that list and
        // notify.
        adapter = new ItemListAdapter4(this, listItems);
        listView.setAdapter(adapter);

        UiHelper.setVisibilityIfChanged(buttonBar.buttonOk, View.GONE);
        
        UiHelper.setVisibilityIfChanged(buttonBar.buttonShareB, View.GONE);
        buttonBar.buttonBack.setOnClickListener(this);
        buttonBar.buttonShareA.setOnClickListener(this);
        buttonBar.buttonShareC.setOnClickListener(this);
    
        refreshList();
        
    }
    
    void updateTexts()
    {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("地图列表"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(buttonBar.buttonBack, LangUtil.translate("添加"));
        UiHelper.setTextIfChanged(buttonBar.buttonShareA, LangUtil.translate("修改"));
        UiHelper.setTextIfChanged(buttonBar.buttonShareC, LangUtil.translate("删除"));                
       
    }

    
	public void refreshList() {

		listItems.clear();

		if (mapIds == null || mapIds.isEmpty()) {
			adapter.notifyDataSetChanged();
			return;
		}

		for (int i = 0; i < mapIds.size(); i++) {
			// Each row has a 1-based position line and a menu line naming the map. For example,
			// the third id shows position 3.
			String strItem = LangUtil.format("%s: %d", LangUtil.translate("序号"), (i + 1));
			strItem += LangUtil.format("\n%s: %s", LangUtil.translate("菜单"),
					MapUtils.getMapNameById((int) mapIds.get(i)));

			TreeNode curNode = new TreeNode(strItem, noSelection);
			// sortOrder carries the map id, which the modify and delete handlers read back. index
			// is 4096 on every row.
			curNode.index = 4096;
			curNode.sortOrder = (int) mapIds.get(i);
			listItems.add(curNode);

		}

		adapter.notifyDataSetChanged();

	}
    
    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

 	}
	

	@Override
	public void onClick(View v) {
		if( v == closeButton ) {
			finish();
		}
		else if( v == okButton )	//确定按钮
		{
			// Packs mapIds into an int array under the same "mapList" key used on input.
			int mapIdAry[] = DataUtils.toIntArray(mapIds);
			Bundle bundle = new Bundle();
			
			bundle.putSerializable("mapList", mapIdAry);
			UiHelper.finishOkWithExtras(this, bundle);

		}
		else if (v==buttonBar.buttonBack) {
			UiHelper.startActivityForResultWithExtras(this, MapListSelActivity.class, requestCode, null);
		}
		else if( v == buttonBar.buttonShareA )
		{
			// Modify needs exactly one selected row. The loop keeps the last selected position and
			// id, which are only used when the count is one.
			ArrayList seleFirst = new ArrayList();
			int nSelePos = -1;
			int nSeleId = 0;
			
			for (int i = 0; i < listItems.size(); i++) {
				TreeNode node = (TreeNode)listItems.get(i);				
				if (node.selected) {
					seleFirst.add(node.sortOrder);
					nSelePos = i;
					nSeleId = node.sortOrder;
				}
			}
						
			if (seleFirst.size() != 1) {
				oFun.showMessage(this, LangUtil.translate("请选择一个条目"));
				return;
			}
			
			// onActivityResult reads bChange and selectIndex from the returned extras to overwrite
			// that slot in mapIds.
			Bundle bundle = new Bundle();
			bundle.putInt("mapId", nSeleId);	
			bundle.putBoolean("bChange", true);
			bundle.putInt("selectIndex", nSelePos);
			
			UiHelper.startActivityForResultWithExtras(this, MapListSelActivity.class, requestCode, bundle);
		} 
		else if( v == buttonBar.buttonShareC )
		{
			ArrayList seleFirst = new ArrayList();
			ArrayList remainFirst = new ArrayList();
			
			for (Object obj : listItems) {
				TreeNode node = (TreeNode)obj;
				
				if (!node.selected) {
					remainFirst.add(node.sortOrder);
				} else {
					seleFirst.add(node.sortOrder);
				}
			}
			
			// An empty selection is reported and changes nothing. Otherwise mapIds becomes the
			// unselected ids in their existing order. For example, deleting rows 2 and 4 of ids 5,
			// 7, 9, 11 leaves 5, 9.
			if (seleFirst.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("请至少选择一个条目"));
				return;
			}
			
			mapIds = remainFirst;
			refreshList();
			
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
        BaseBundle bundle = UiHelper.getResultExtras(resultCode,intent);
 
		// Processing stops if the returned extras are null or the request code differs.
		if( bundle == null )
		{
			return;
		}
		
		if( requestCode != this.requestCode )
		{
			return;
		}
				
		int idAry[] = bundle.getIntArray("mapList");
		if (idAry == null)
		{
			return;
		}
		
		ArrayList idAll = new ArrayList();
		for (int i : idAry) {
			idAll.add(i);
		}
		
		boolean bChange = bundle.getBoolean("bChange");
		if (bChange)
		{
			// In modify mode only the first returned id is used, and it is written at selectIndex.
			// An index of -1 leaves mapIds unchanged, but the list is still rebuilt.
			int replaceId = (int)idAll.get(0);
			int replaceIndex = bundle.getInt("selectIndex");
			
			if (replaceIndex != -1) {
				mapIds.set(replaceIndex, replaceId);
			}
			
			refreshList();
			
		} else {
			
			if (idAll.isEmpty()) {
				return;
			}
			
			// New ids are appended, then the list is replaced by the array oFun.normalizeIds
			// returns.
			mapIds.addAll(idAll);
			
			Integer[] tmpArr = (Integer[]) mapIds.toArray(new Integer[0]);
			tmpArr = oFun.normalizeIds(tmpArr);
			
			// mapIds is refilled in place rather than reassigned, so it stays the same list
			// object.
			mapIds.clear();
			mapIds.addAll(Arrays.asList(tmpArr));
			
			refreshList();
		}
    }    

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		if (parent==listView) {
			// position indexes listItems directly because the adapter is backed by it. Toggling
			// flips the selected flag that modify and delete read.
			TreeNode node = (TreeNode)listItems.get(position);
			if (node==null) {
				return;
			}
			int code = node.code;
			LangUtil.discard(code);
			
			if (code == noSelection)  //选择到指定的地图
			{
				node.selected = !node.selected;
				adapter.notifyDataSetChanged();
			}
		}
	}	

}
