/*
 * Shows the split-view menu as a list with three modes (no split, left-right, top-bottom) and a
 * separate row that opens SplitViewMgrActivity. onCreate attaches ItemListAdapter4 to the shared
 * items list and fills it through loadItems. onItemClick turns a tapped row into a call to
 * applySplitType, which restores the saved map and date into the native service, sets the split
 * type, aligns the eye view with the main map and finishes with OK.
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

public class SplitViewSetActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener{
	
	/**
	 * Marks rows that respond to taps, and each row's sortOrder then carries its mode value or
	 * settingsItemType.
	 */
	final int itemViewType = 10001;
	final int settingsItemType = 10002;
	
	ListView listView;
	TopBarViews titleBar;

	ArrayList<TreeNode> items = new ArrayList<>();
	ItemListAdapter4 adapter = null;

	void setTitleTexts() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("分屏设置"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("关闭"));
	}

	public void loadItems() {
		items.clear();
		
		// Incrementing idType gives the three modes the values 0, 1 and 2, which match
		// splitViewSet.iType.
		int idType = 0; 
	        
	    NameList nl = new NameList();
	    nl.addNamedValue(LangUtil.translate("不分屏"), idType++);
	    nl.addNamedValue(LangUtil.translate("左右分屏"), idType++);
	    nl.addNamedValue(LangUtil.translate("上下分屏"), idType++);
	   
	    nl.addNamedValue(LangUtil.translate("分屏对比设置"), settingsItemType);
	    
	    for( int i = 0; i < nl.values.size(); i++ ) {
	    	TreeNode item;
	    	// The settings row is the last entry and is preceded by an empty group row with code
	    	// -1, which onItemClick ignores.
	    	if( i == nl.values.size()-1 ) {
    			TreeNode group = new TreeNode("",-1);
    			items.add(group);
    			item = new TreeNode((String) nl.names.get(i),itemViewType);
    			item.index = 32768;
	    	} else {
	    		item = new TreeNode((String) nl.names.get(i),itemViewType);
	    		
	    		// Marks the mode that equals the stored iType as selected.
	    		item.selected = AppSettings.splitViewSet.iType==(Integer) nl.values.get(i)?true:false;
	    		item.index = 4096;
	    	}
	    	item.sortOrder = (Integer) nl.values.get(i);
			items.add(item);
	    }
	    
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value means the helper handled the result, so nothing more is done here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			this.finish();
			return;
		}
		if (v == titleBar.rightButton) {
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

		setContentView(R.layout.view_lh1);

		listView = (ListView) findViewById(R.id.lvParentListView1);

		titleBar = new TopBarViews(this);
		setTitleTexts();

		listView.setOnItemClickListener(this);

		titleBar.setClickListeners(this, true);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if( parent == listView ) {
			TreeNode item = items.get(position);
			if( item == null ) {
				return;	
			}
			
			int type = item.code;
			LangUtil.discard(type);
			if( type == itemViewType ) {
				if( item.sortOrder == settingsItemType ) {
					UiHelper.startActivityForDefaultResult(this, SplitViewMgrActivity.class, null);
					return;	
				}
				
			    // Tapping the mode that is already active does nothing.
			    if( item.sortOrder == AppSettings.splitViewSet.iType ) {
			    	return;	
			    }
				
				String strForVipTip = LangUtil.translate("只有VIP用户才支持'分屏对比'功能, 普通用户仅支持试用");
				// VIP users, and the no-split choice with value 0, apply at once. Everyone else
				// must first confirm the trial notice.
				if( JNIOMapSrv.IsVip() || item.sortOrder == 0 ) {
					applySplitType(item.sortOrder);
					return;
				}
				
				oFun.showConfirmDialog(this, null, strForVipTip, (dialog, which) -> applySplitType(item.sortOrder));
			    return;
			} 
		}
	}

	/**
	 * Passes the saved map id and date through FixSplitViewSetArgv and uses the corrected values.
	 * AppSettings.lastMapType is set from the corrected id, but splitViewSet itself is left
	 * unchanged.
	 */
	void applySplitType(int sortOrder) {
		int[] argv1=new int[1];
		argv1[0]=AppSettings.splitViewSet.idMap;
		long[] argv2={AppSettings.splitViewSet.tmDate};
		JNIOCommon.FixSplitViewSetArgv(argv1, argv2);
		
		AppSettings.lastMapType=argv1[0];
		JNIOMapSrv.SetLastMapType2(AppSettings.lastMapType );
		
		// 设置历史地图日期
		 if( JNIOMapSrv.IsHistoryMap(AppSettings.lastMapType) )
		 {
			 JNIOCommon.MySetGeHistoryDateFilterSec(true, argv2[0], AppSettings.lastMapType);
		 }
		
		AppSettings.setSplitType(sortOrder);
		MapFunctions.updateLayoutOrientation();
		
		// 跳转
    	ActivityHolder.mapEyeView.setOrigin(ActivityHolder.mainActivity.getMapX(), 
    			ActivityHolder.mainActivity.getMapY());
	    UiHelper.finishWithOkExtras(this, null);				
	}
}
