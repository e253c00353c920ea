/*
 * Shows cities from the native library as a two-level expandable list and moves the map to the
 * city the user picks. loadCities fills the shared items list in three passes: hot cities first,
 * then non-hot provinces, then every other city placed under its parent. The adapter is built on
 * that same items list, so onCreate creates it before calling loadCities, which then notifies it.
 * Tapping a node with children expands or collapses it; tapping a leaf moves the map there and
 * closes the page with an OK result.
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

public class ChangeCityActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	//列表控件
	Button closeButton;
	TextView titleView;
	ListView cityList;
	/**
	 * Holds TreeNode entries whose code is an index into cities, or negative when the node has no
	 * city.
	 */
	ArrayList items = new ArrayList(); //列表项
	LevelListAdapter adapter = null;
	Bitmap[] icons = new Bitmap[2];
	
	BaiduCity[] cities;
	
	void setTitle()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("切换城市"));
	}
	/**
	 * Linear search of items for the node whose city has this Baidu code; returns null if none
	 * matches. Only nodes that are in items are searched, so at load time only top-level nodes can
	 * be parents.
	 */
	public TreeNode findItemByBaiduCode( int iCode )
	{
		for( int i = 0; i < items.size(); i++ )
		{
			TreeNode item = (TreeNode)items.get(i);
			if( item.code < 0 )
				continue;
			BaiduCity city = cities[item.code];
			if( city.iBaiduCode == iCode )
				return item;
		}
		return null;
	}
	//把城市信息添加到列表显示
	public void loadCities()
	{
		BaiduCity city;
		TreeNode item,pItem;
		
		icons[0] = BitmapFactory.decodeResource(getResources(), DrawableRes.expandIcon);
		icons[1] = BitmapFactory.decodeResource(getResources(), DrawableRes.collapseIcon);		
		
		items.clear();
		// If the native call returns null, items stays empty and the list shows nothing.
		if( (cities = JNIOMapLib.GetWorldCityCities()) != null )
		{
			for( int i = 0; i < cities.length; i++ )
			{
				city = cities[i];
				if( city.iHotFlag != 0 )
				{
					item = new TreeNode( DataUtils.bytesToString( city.strName ), i );
					items.add(item);
					// A hot province also gets a copy of itself as a child, so it can still be
					// picked once its group is expanded.
					if( city.iType == 1 )
						item.addChild(new TreeNode( DataUtils.bytesToString( city.strName ), i ));
				}
			}
			//遍历加省份
			for( int i = 0; i < cities.length; i++ )
			{
				city = cities[i];
				if( city.iType != 1 || city.iHotFlag != 0 )
					continue;
				item = new TreeNode( DataUtils.bytesToString( city.strName ), i );
				items.add(item);
				//省份下加上自身作为子项
				item.addChild(new TreeNode( DataUtils.bytesToString( cities[i].strName ), i ));
			}
			//遍历加城市
			for( int i = 0; i < cities.length; i++ )
			{
				city = cities[i];
				if( city.iType == 1 )
					continue;
				// Hot cities with no parent are already at the top level, so they are skipped. Hot
				// cities that have a parent are also added under it.
				if( city.iParentCode == 0 && city.iHotFlag != 0 )
					continue;
				pItem = findItemByBaiduCode(city.iParentCode);
				item = new TreeNode( DataUtils.bytesToString( cities[i].strName ), i );
				// A city whose parent code matches no top-level node is dropped.
				if( pItem != null )
					pItem.addChild(item);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelListPage);
        
       
        titleView = (TextView) findViewById(ViewIds.textTitle);
        closeButton = (Button) findViewById(ViewIds.btnTitleBack);
        cityList = (ListView) findViewById(ViewIds.listView);	//城市列表控件
        
        setTitle();
        
    	// Runs before loadCities reads the city array.
    	JNIOMapLib.UpdateCityData();
    	
        closeButton.setOnClickListener(this);
        // icons is still empty here; loadCities fills its two slots.
        adapter = new LevelListAdapter(this, items, icons);
        
        cityList.setAdapter(adapter);
        loadCities();
        cityList.setOnItemClickListener(this);    	
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if( parent == cityList )
		{
			final TreeNode item	= (TreeNode)items.get(position);
			if( item.hasChildren() )
			{
				TreeNode.toggleAt(items, position, 3);
				adapter.notifyDataSetChanged();
				return;
			}
			// Guards the index into cities before it is used.
			if( item.code < 0 || item.code >= cities.length )
				return;
			if( !ActivityHolder.checkAppReady(this) )
				return;
			if( AppSettings.mapTrackEnabled )
				ActivityHolder.mainActivity.cancelMapTrack();
						
			final BaiduCity city = cities[item.code];
			oFun.moveMapTo(city.lng, city.lat, city.iLevel, false);
			UiHelper.finishWithOkExtras(this, null);
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
    }
}
