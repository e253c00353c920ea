/*
 * Lets the user pick a third-party map source. loadCoopMenu asks the native layer for the external
 * menu ids, builds one TreeNode per id, and marks the one matching the main activity's current map
 * type as selected. Tapping a row finishes with an OK result carrying that id under nSelect. Id 57
 * is made expandable with this activity as holder, so its item action reaches onItemAction, which
 * opens the map options. Results from launched activities go to UiHelper.handleActivityResult
 * first.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ThreePartMapActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ItemActionListener {
	TopBarViews toolbar;
	ListView listView;
	ArrayList items=new ArrayList();
	OptionListAdapter adapter=null;
	
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View v, TreeNode item, Object holder) {
		// Only entry 57 has an action; every other id is ignored here.
		if(item.code==57)
		{
			oFun.openMapOptions(this);
		}
	}
	
	void setTitleTexts()
	{
		UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("第三方地图"));
		UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("确定"));
	}
	
	public void loadCoopMenu()
	{
        items.clear();
        // The count comes back through a one-element array used as an out-parameter, and the id
        // array is read only up to pnCnt[0]; a null array or a zero count leaves the list empty.
        int[] pnCnt=new int[1];
        int[] idList=JNIOCommon.GetExtCoopMenuList(pnCnt);
        if(idList!=null && pnCnt[0]>0)
        {
            for(int i=0;i<pnCnt[0];i++)
            {
            	// Raw ids are reduced with extractLowBits before the name lookup, the selection
            	// check and their use as item code.
            	int menuId=MapUtils.extractLowBits(idList[i]);
            	TreeNode qb=new TreeNode(MapUtils.getMapNameById(menuId), menuId);
            	qb.index=1;
            	if(AppUtils.mainActivity.getMapType()==menuId)qb.selected=true;
            	if(menuId==57)
            	{
            		qb.expandable=true;
            		qb.holder=this;
            	}
            	items.add(qb);
            }
        }
        // Runs even when the list stays empty, so the adapter redraws after the clear.
        adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent it)
	{
		super.onActivityResult(requestCode, resultCode, it);
		// A non-negative return means UiHelper has handled the result, and this method stops
		// there.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, it) >= 0) {
			return;
		}
		UiHelper.getResultExtras(resultCode, it);
	}

	public void onClick(View v)
	{
		if (v == toolbar.leftButton)
		{		
			finish();
		}	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.list_title);
		listView=(ListView)findViewById(ViewIds.listView_l);
		toolbar=new TopBarViews(this);
		
		setTitleTexts();

		listView.setOnItemClickListener(this);
		toolbar.setClickListeners(this, false);
		adapter=new OptionListAdapter(this, items);
		listView.setAdapter(adapter);
		loadCoopMenu();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent==listView)
		{
			// The item code, which is the map id set by loadCoopMenu, goes back to the caller as
			// nSelect.
			final TreeNode item=(TreeNode)(items.get(position));
			int o=item.code;
			Bundle bd=new Bundle();
			bd.putInt("nSelect", o);
			UiHelper.finishOkWithExtras(this, bd);
		}
	}
	
}
