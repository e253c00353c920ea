/*
 * Lets the user pick the map scale, the font scale and big-font mode. The rows depend on the
 * native engine mode: full 3D, 3D-to-2D or plain 2D. loadScaleItems builds TreeNode rows whose
 * code tells onItemClick what to do; each code is one of the base ids below plus an offset, and -1
 * marks headers and spacers. Simple rows apply their setting at once and finish. Picker rows open
 * SingleCheckActivity, and onActivityResult writes the chosen value back to the row and to the
 * engine.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ChooseMapScaleActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	ListView scaleList;
	Button closeButton,okButton;
	TextView titleView;
	
	
	ArrayList items = new ArrayList();	//列表项
	ItemListAdapter4 adapter = null;
	/**
	 * Index i of scales2d becomes row code 100+i, and index 0 is labelled as the default.
	 */
	double[] scales2d = oFun.getMapScales(true);
	double[] scales3dTo2d = oFun.getMapScales(false);
	/**
	 * Code bases: 2D scale rows 100+i, 3D-to-2D picker 200, 2D font picker 300, 3D font rows
	 * 400+i, 3D scale picker 500, big-font toggle 600.
	 */
	final int scale2dBaseId = 100;
	final int scale3dTo2dBaseId = 200;
	final int fontScale2dId = 300;
	final int fontScale3dBaseId = 400;
	final int scale3dId = 500;
	final int bigFontId = 600;
	NameList fontScaleList = null;
	/**
	 * Set once row 0 of the 2D scales matches the current scale, so later rows with an equal value
	 * are not checked as well.
	 */
	boolean defaultSelected = false;
	
	void setTitles()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("显示比例"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("关闭"));
	}
	public void loadScaleItems()
	{
		items.clear();
		if( JNIOMapSrv.Is3DFullMode() )
		{
			TreeNode item = new TreeNode( LangUtil.translate("3D字体大小"), -1 );
			items.add(item);
			
			fontScaleList = new NameList();
			// Value 0 stands for the default, shown as 100%. Steps of 10 from 50% to 200% add 16
			// more entries, 17 in all, which is why onItemClick accepts codes 400 to 416.
			fontScaleList.addNamedValue(LangUtil.format("%s(%s%%)", LangUtil.translate("默认"), "100"), 0);
			for( int i = 50; i <= 200; i += 10 )
			{
				fontScaleList.addNamedValue( LangUtil.format("%d%%", i), i);
			}
			
			for( int i=0; i<fontScaleList.values.size(); ++i )
			{
				item = new TreeNode( (String) fontScaleList.names.get(i), fontScale3dBaseId + i );
				item.index = 4096;
				// A row is checked when the engine's current 3D font scale equals its value.
				if( JNIOMapSrv.Get3dFontScale() == (Integer)fontScaleList.values.get(i) )
					item.selected = true;
				items.add(item);
			}
			
			ArrayList arrNames = new ArrayList();
			ArrayList arrValues = new ArrayList();
			
			// The default label shows the engine default as a percent, e.g. 1.25 becomes 125%.
			int iSclae = (int) (JNIOMapSrv.Get3dMapDefaultScale(false)*100);
			arrNames.add( LangUtil.format("%s(%d%%)", LangUtil.translate("默认"), iSclae) );
			arrValues.add(0);
			
			// Values are the scale in tenths: i from 10 to 40 gives 100% to 400%.
			for( int i=10;i<=40;i++ )
			{
				arrNames.add( LangUtil.format("%d%%",i*10) );
				arrValues.add(i);
			}

			item = new TreeNode( "", -1 );
			items.add(item);
			
			// The current setting in the same tenths, e.g. 1.5 becomes 15, so selectIntValue can
			// match the "150%" entry.
			int iIntValues = JNIOCommon.d2i( JNIOMapSrv.Get3dScaleSet() * 10.0 );				

			item = new TreeNode( LangUtil.translate("地图缩放比例(3D)"), scale3dId );
			item.index = 32768;
			item.names = arrNames;
			item.intValues = arrValues;
			
			item.selectIntValue( iIntValues, 0 );
			item.syncValue();
			items.add(item);			
		}
		else if( JNIOMapSrv.Is3DTo2DMode() )
		{
			ArrayList arrNames = new ArrayList();
			ArrayList arrValues = new ArrayList();
			
			int iSclae = (int) (JNIOMapSrv.Get3dMapDefaultScale(true)*100);
			arrNames.add( LangUtil.format("%s(%d%%)", LangUtil.translate("默认"), iSclae) );
			arrValues.add(0);
			
			// The loop starts at 1 because entry 0 of the list is the default with value 0. Other
			// entries store the scale in tenths, e.g. 0.5 is stored as 5 and shown as 50%.
			for( int i = 1; i < scales3dTo2d.length; i++ )
			{
				iSclae = (int) (scales3dTo2d[i]*100);				
				arrNames.add( LangUtil.format("%d%%",iSclae) );
				arrValues.add( (int) (scales3dTo2d[i]*10) );
			}
			int iIntValues = JNIOCommon.d2i( JNIOMapSrv.Get2dScaleSet() * 10.0 );

			TreeNode item = new TreeNode( LangUtil.translate("地图缩放比例(3D转2D)"), scale3dTo2dBaseId );
			item.index = 32768;
			item.names = arrNames;
			item.intValues = arrValues;
			
			item.selectIntValue( iIntValues, 0 );
			item.syncValue();
			items.add(item);
			
		}
		else
		{
			TreeNode item = new TreeNode( LangUtil.translate("地图缩放比例(2D)"), -1 );
			items.add(item);
			
			int iSclae;

			// The stored scale is compared with each table entry to within 0.000001, since both
			// are doubles.
			double dSclae = ( AppSettings.mapScale );
			for( int i = 0, len = scales2d.length; i < len; i++ )
			{
				iSclae = (int) (scales2d[i]*100);				

				String strScaleName = LangUtil.format("%d%%",iSclae);
				if( i == 0 )
				{
					strScaleName = LangUtil.format("%s(%d%%)", LangUtil.translate("默认"), iSclae);
				}
				item = new TreeNode( strScaleName, scale2dBaseId + i );
				item.index = 4096;
				if( Math.abs(scales2d[i] - dSclae) < 0.000001 )
				{
					if( i == 0 )
					{
						defaultSelected = true;
						item.selected = true;
					}
					else
					{
						if( !defaultSelected )
							item.selected = true;
					}
				}
				items.add(item);
			}
			item = new TreeNode( "", -1 );
			items.add(item);
			
			fontScaleList = new NameList();
			fontScaleList.addNamedValue(LangUtil.format("%s(%s%%)", LangUtil.translate("默认"), "100"), 0);
			for( int i = 50; i <= 200; i += 10 )
			{
				fontScaleList.addNamedValue( LangUtil.format("%d%%", i), i);
			}			
			item = new TreeNode( LangUtil.translate("2D字体大小"), fontScale2dId );
			item.index = 32768;
			item.bindIntNameData(fontScaleList);
			
			// Preselects the entry matching the engine's 2D font scale, where 0 means the default.
			item.selectIntValue( JNIOMapSrv.Get2dFontScale(), 0 );
			item.syncValue();
			items.add(item);
		}
		// Every mode ends with a spacer and the big-font toggle, which is checked from the
		// engine's current state.
		TreeNode item;
		
		item = new TreeNode( "", -1 );
		items.add(item);
		
		item = new TreeNode( LangUtil.translate("大字体模式"), bigFontId );
		item.selected = JNIOMapSrv.IsBigFont();
		item.index = 4096;
		items.add(item);
		
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onActivityResult( int requestCode,
			int resultCode, Intent intent )
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A return value of zero or more means UiHelper already handled this result.
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0 )
			return;
		Bundle extras = UiHelper.getResultExtras(resultCode, intent);
		if( extras == null )
			return;
		
		// iData is read as a row position in items and nSelect as the chosen entry index. The
		// result is applied only if the row at that position has the code used as the request
		// code.
		int nSelect = extras.getInt("nSelect");
		int iData = extras.getInt("iData");
		TreeNode item = (TreeNode)items.get(iData);
		if( item == null || item.code != requestCode )
			return;
		item.valueIndex = nSelect;
		item.syncValue();		
		if( requestCode == scale3dTo2dBaseId )
		{
			if( ActivityHolder.mainActivity == null )
				return;
			// The 3D-to-2D scale goes in the second argument and the 3D scale in the third, each
			// as the stored tenths divided by 10, e.g. 15 is sent as 1.5.
			JNIOMapSrv.Set3dEngineType(-1, (double)item.getCurrentIntValue() / 10.0, -1.0);
			ActivityHolder.mainActivity.refresh3DMode();

			// Only the 3D-to-2D change closes the screen; the other pickers stay open and just
			// redraw the list.
			UiHelper.finishWithOkExtras(this, null);
		}
		else if( requestCode == scale3dId )
		{
			if( ActivityHolder.mainActivity == null )
				return;
			JNIOMapSrv.Set3dEngineType(-1, -1.0, (double)item.getCurrentIntValue() / 10.0);
			ActivityHolder.mainActivity.refresh3DMode();
		}
		else if( requestCode == fontScale2dId )
		{
			JNIOMapSrv.Set2dFontScale(item.getCurrentIntValue());
		}
		// Redraws the row whose label syncValue updated.
		adapter.notifyDataSetChanged();
	}
	
    @Override
	public void onClick(View v) {
    	if ( v == closeButton )
    	{
    		finish();
    	}
    	else if( v == okButton )
    	{
    		UiHelper.finishWithOkExtras(this, null);
    	}
	}

    @Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.itemListPage);
        
       
        titleView = (TextView) findViewById(ViewIds.textTitle);
        closeButton = (Button) findViewById(ViewIds.btnTitleBack);
        okButton = (Button) findViewById(ViewIds.btnTitleOk);
        scaleList = (ListView) findViewById(ViewIds.listView);
        
        setTitles();
        
        // The OK button, labelled close by setTitles, finishes with an OK result, while the back
        // button finishes without one.
        UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        adapter = new ItemListAdapter4(this, items);
        
        scaleList.setAdapter(adapter);
        loadScaleItems();
        scaleList.setOnItemClickListener(this);
  
    }
    
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if( parent == scaleList )
		{
			final TreeNode item	= (TreeNode)items.get(position);
			// Headers and spacers carry code -1 and ignore taps.
			if( item.code < 0 )
				return;
			
			//3D字体比例项: 默认 + 50%..200%
			if( item.code >= fontScale3dBaseId && item.code <= fontScale3dBaseId + 16 )
			{
				if( fontScaleList == null )
					return;
				// The code minus 400 is the fontScaleList index, e.g. 403 gives index 3, which is
				// 70%.
				JNIOMapSrv.Set3dFontScale( (Integer) fontScaleList.values.get(item.code-fontScale3dBaseId) );
				
			}
			else
			if( item.code >= scale2dBaseId && item.code < scale2dBaseId + scales2d.length )
			{
				
				if( ActivityHolder.mainActivity == null )
					return;
				// e.g. code 102 picks scales2d[2]. A full map refresh follows only when tracking,
				// both ActivityHolder flags or beeline navigation is active.
				AppSettings.setMapScale( scales2d[item.code - scale2dBaseId] );
				ActivityHolder.mainActivity.updateScaleBar();
				ActivityHolder.mapView.invalidate();
				
				if( AppSettings.mapTrackEnabled || ActivityHolder.areBothFlagsSet() || JNIOMapSrv.IsBeelineNaviMode() )
				{
					ActivityHolder.mainActivity.refreshMapView();
				}
			}
			else
			if( item.code == bigFontId )
			{
				
				aldadorMapActivity instance = ActivityHolder.mainActivity;
				if( instance == null )
					return;
				instance.toggleBigFont();
			}
			else if( item.code == scale3dTo2dBaseId || item.code == fontScale2dId || item.code == scale3dId )
			{
				// Picker rows return without finishing; the choice arrives later in
				// onActivityResult.
				SingleCheckActivity.launchFromItem(this, position, item);
				return;
			}
			// Every other handled row closes the screen with an OK result.
			UiHelper.finishWithOkExtras(this, null);
		}
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();
    }
}
