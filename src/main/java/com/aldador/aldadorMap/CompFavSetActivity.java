/*
 * Shows a settings list for loading and syncing the enterprise cloud favorites and for clearing
 * their local cache. onCreate reads the current load and sync flags from JNIOMapSrv, and loadItems
 * turns them into rows in the shared items list that the adapter displays. Tapping the load or
 * sync row opens SingleCheckActivity, and the choice comes back through onActivityResult, which
 * updates the flag and its row. The right button writes both flags back before closing, while the
 * clear row asks for confirmation first.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CompFavSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView listView;
	ItemListAdapter4 adapter;
	ArrayList items = new ArrayList();
	/**
	 * The request codes also serve as each row's node code, so onItemClick and onActivityResult
	 * both dispatch on the same values.
	 */
	final int requestLoad = 12, requestSync = 13, requestClear = 14;
	/**
	 * Holds an index into the load options, in the order loadItems adds their names; it is seeded
	 * from JNIOMapSrv in onCreate.
	 */
	int loadFlag = 0;
	int syncFlag = 0;
	TopBarViews views;
	
	
	void initLabels() {
		UiHelper.setButtonText(views.titleText, LangUtil.translate("企业云收藏夹设置"));
		UiHelper.setButtonText(views.rightButton, LangUtil.translate("确定"));
	}
	
	public void loadItems()
	{
		// Clearing first lets loadItems run again without duplicating rows; the rows end up at
		// positions 0 load, 1 sync, 2 clear.
		items.clear();
		
		NameList pNameList = new NameList();
		{
			pNameList.addName(LangUtil.translate("程序启动后自动加载"));
			pNameList.addName(LangUtil.translate("登录服务器后自动加载"));
			pNameList.addName(LangUtil.translate("不自动加载"));
			TreeNode node = new TreeNode(LangUtil.translate("加载"), requestLoad);
			node.index = adapter.indexLeft;
			node.bindIntNameData(pNameList);
			// valueIndex is set before syncValue so that the row shows the current choice.
			node.valueIndex = loadFlag;
			node.syncValue();
			items.add(node);
		}
		
		{
			// the same name list is emptied and refilled with the sync options
			pNameList.reset();
			pNameList.addName(LangUtil.translate("自动同步企业云收藏夹数据"));
			pNameList.addName(LangUtil.translate("手动同步"));
			TreeNode node = new TreeNode(LangUtil.translate("同步"), requestSync);
			node.index = adapter.indexLeft;
			node.bindIntNameData(pNameList);
			node.valueIndex = syncFlag;
			node.syncValue();
			items.add(node);
		}
		
		{
			TreeNode node = new TreeNode(LangUtil.translate("清空缓存数据"), requestClear);
			node.index = adapter.indexLeft;
			items.add(node);
		}

		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A non-negative result means UiHelper already handled this result, so nothing more is
        // done here.
        int nHide = UiHelper.dispatchActivityResult(this, requestCode, resultCode, data);
        if( nHide >= 0 )
	    	return;

	    {
	    	BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
	    	
	    	// Only the load and sync requests carry a selection; any other request code is
	    	// ignored.
	    	if( bd == null || (requestCode != requestLoad && requestCode != requestSync) )
	    		return;

			final int nSelect = bd.getInt("nSelect");
			// iData is used as a position into items to find the row that was edited.
			final int iData = bd.getInt("iData");

    		TreeNode node = (TreeNode)items.get(iData);
    		if(node == null)
    			return;
    		
    		switch(requestCode)
    		{
    		case requestLoad:
    			loadFlag = nSelect;
    			node.valueIndex = nSelect;
    			node.syncValue();
    			adapter.notifyDataSetChanged();
    			break;
    		case requestSync:
    			syncFlag = nSelect;
    			node.valueIndex = nSelect;
    			node.syncValue();
    			adapter.notifyDataSetChanged();
    			break;
    		}
	    }

	}
	
	
	@Override
	public void onClick(View v) {
		if( v == views.leftButton )
		{
			finish();
			return;
		}
		
		if( v == views.rightButton )
		{
			// The flags are saved only here, so leaving through the left button drops any choices
			// made on this screen.
			JNIOMapSrv.SetCompFavoriteLoadSyncFlag(loadFlag, syncFlag);
			UiHelper.finishCancelled(this);
			return;
		}
		
	}



    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
    }




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.listActivityLayout);
		listView = (ListView)findViewById(ViewIds.listView);

		views = new TopBarViews(this);
		
		initLabels();

		listView.setOnItemClickListener(this);

		views.setClickListeners(this, true);
		
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
    	// The flags are read after the adapter is set but before loadItems, which copies them into
    	// the rows.
    	loadFlag = JNIOMapSrv.GetCompFavoriteLoadFlag();
    	syncFlag = JNIOMapSrv.GetCompFavoriteSyncFlag();
		loadItems();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(parent == listView)
		{
			TreeNode node = (TreeNode)items.get(position);
			if( node == null )
				return;
			final int code = node.code;
			LangUtil.discard(code);
			if(code == requestLoad || code == requestSync)
			{
				SingleCheckActivity.launchFromItem(this, position, node);
				return;
			}
			
			if(code == requestClear)
			{
        		oFun.showConfirmDialog(this, null,
        		LangUtil.translate("您确定要清空本地企业云收藏夹的所有缓存数据吗？"), (d, i) -> JNICompFavo.DelAllOflAndDb());
        		return;
			}
		}
	}

	
}
