/*
 * Lists categories from the native class table and, when a leaf is tapped, sets that category on
 * the open search-result screen. onCreate reads the parent id from the intent extra "iPid" before
 * loadClasses uses it. With parent id 1, the whole table is loaded and grouped into two levels.
 * Otherwise only classes with that parent are shown, as a flat list. A node's code is its index in
 * the table, and that index becomes the search screen's categoryIndex.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ClassSelectActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	//列表控件
	Button closeButton;
	TextView titleView;
	ListView classList;
	int parentId;
	ArrayList items = new ArrayList(); //列表项
	LevelListAdapter adapter = null;
	Bitmap[] icons = new Bitmap[2];
	
	
	void setTitle()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("选择分类"));
	}
	
	public void loadClasses()
	{
		icons[0] = BitmapFactory.decodeResource(getResources(), DrawableRes.expandIcon);
		icons[1] = BitmapFactory.decodeResource(getResources(), DrawableRes.collapseIcon);		

		BaiduClass classes[];
		TreeNode item = null;
		items.clear();
		
		// Parent id 1 requests native table 1; any other id requests table 0.
		classes = JNIOMapLib.GetBaiduClassInfo( (parentId ==1)? 1 : 0 );
		if( classes != null )
		{
			TreeNode pItem = null;
			
			for( int i = 0; i < classes.length; i++ )
			{
				// For any other parent id, only direct children of that parent are kept.
				if( parentId != 1 && classes[i].pid != parentId )
					continue;

				item = new TreeNode( DataUtils.bytesToString( classes[i].strName ),  i);
				
				//子分类挂在当前父项下, 否则作为新的父项
				TreeNode nextParent;
				// Grouping goes by order only: a class with pid 0 starts a new top-level parent,
				// and each following class with a nonzero pid is added under the latest one,
				// without matching pid against that parent. Nonzero-pid classes that come before
				// any pid-0 class stay top-level. When parentId is not 1, every class takes the
				// else branch, so every row is top-level.
				if( classes[i].pid != 0 && parentId == 1 )
				{
					nextParent = pItem;
				}
				else
				{
					pItem = null;
					nextParent = item;
				}
				if( pItem == null )
				{
					items.add(item);
				}
				else
				pItem.addChild(item);
				
				pItem = nextParent;
			}		
			
		}
		adapter.notifyDataSetChanged();
		
	}
	
	
    
    @Override
	public void onClick(View v) {
    	if ( v == closeButton )
    	{
    		finish();
    	}
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelListPage);
        
       
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with "iPid".
        parentId = extras.getInt("iPid");
        closeButton = (Button) findViewById(ViewIds.btnTitleBack);
        titleView = (TextView) findViewById(ViewIds.textTitle);
        classList = (ListView) findViewById(ViewIds.listView);

        
        setTitle();
        
        closeButton.setOnClickListener(this);
        adapter = new LevelListAdapter(this, items, icons);
        classList.setAdapter(adapter);
        loadClasses();
        classList.setOnItemClickListener(this);    	
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if( parent == classList )
		{
			TreeNode item = (TreeNode)items.get(position);
			if( item.hasChildren() )
			{
				TreeNode.toggleAt(items, position, 3);
				adapter.notifyDataSetChanged();
				return;
			}
			// The choice is delivered to a live search-result activity; without one, the user is
			// told to restart the app.
			if( ActivityHolder.isAppReady() == false || ActivityHolder.searchClassResultActivity == null )
			{
				oFun.showMessage(this, LangUtil.format("%s, %s", LangUtil.translate("未知错误"), LangUtil.translate("您需要重新启动程序")));
				return;
			}
			// Finishes first, then updates the search screen with the table index of the chosen
			// class.
			finish();
			ActivityHolder.searchClassResultActivity.categoryIndex = item.code;
			ActivityHolder.searchClassResultActivity.refreshHeader(true);
		}
	}
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
    }
}
