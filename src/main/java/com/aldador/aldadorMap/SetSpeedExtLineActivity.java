/*
 * Edits the speed extension line: how long it is drawn, its width and an optional custom color.
 * onCreate reads the current values through JNIOMapSrv.GetSpeedExtLineInfo into four fields, and
 * rebuildItems turns them into TreeNode rows. Distance and width rows open SingleCheckActivity,
 * whose result comes back in onActivityResult. The switch row shows or hides the color row, and
 * the color row opens a picker. Confirm writes all four fields back with SetSpeedExtLineInfo,
 * while back discards them.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetSpeedExtLineActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,ItemActionListener,SlipButton.OnSlipChangedListener
{
	TopBarViews titleBar;
	ListView listView;
	
	/**
	 * These codes serve both as request codes and as row codes, so onItemClick and
	 * onActivityResult route on the same value; the two color ids identify rows only.
	 */
	final int distanceRequestCode=12;
	final int widthRequestCode=13;
	final int colorSwitchId=14;
	final int colorPickId=15;
	
	
	/**
	 * Minutes of line length: 0 means not shown and 0xFFFFFF means unlimited, matching the entries
	 * built in rebuildItems.
	 */
	int distanceValue;	
	/**
	 * Pixels, where 0 selects the default width.
	 */
	int lineWidth;
	boolean customColorEnabled;
	int lineColor;
	
	/**
	 * Rows in display order; position 0 is an empty placeholder, so a list position equals the
	 * index into items.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;


	
	void initTitleBar(){
		UiHelper.setTextIfChanged(titleBar.titleText,StringRes.translate("速度延长提示线"));
		
		UiHelper.setTextIfChanged(titleBar.rightButton, StringRes.translate("确定"));
	
	}
	
	@Override
	public void onItemAction(ArrayAdapter a,int position, View v, TreeNode t, Object b) {
			if (t.code == colorPickId) {
				pickLineColor(lineColor);
				return;
			}

	}

	@Override
	public void onSlipChanged(View v, boolean isChecked) {
		TreeNode t = TreeNode.fromSwitchView(v);
		if (t == null || t.code != colorSwitchId) {
			return;
		}

		customColorEnabled = isChecked;
		// The color row exists only while the switch is on, so the whole list is rebuilt rather
		// than updated in place.
		rebuildItems();
	}
	
	/**
	 * Must run after adapter is created in onCreate, because it ends by notifying it.
	 */
	public void rebuildItems(){
		items.clear();
		
		TreeNode empty = new TreeNode("", -1);
		items.add(empty);
		
		NameList list = new NameList();
		list.addNamedValue(StringRes.format("%s[%s]",StringRes.translate("默认"),StringRes.translate("不显示")),0);
		// For example, value 10 adds an entry labelled with 10 minutes that stores 10.
		for(int value:new int []{1,2,5,10,15,20,30,60}){
			list.addNamedValue(StringRes.fillPlaceholders(StringRes.translate("显示%1分钟长度"), value), value);
		}
		list.addNamedValue(StringRes.translate("显示无限长度"),0xFFFFFF);
		
		TreeNode distance=new TreeNode(StringRes.translate("距离"),distanceRequestCode);
		// row that opens a selection list
		distance.index=32768;
		distance.bindIntNameData(list);
		distance.selectIntValue(distanceValue, -1);
		distance.syncValue();
		items.add(distance);
		
		//线条宽度
		list.reset();
		list.addNamedValue(StringRes.translate("默认"),0);
		for(int value=1;value<=5;value++){
			list.addNamedValue(StringRes.format("%d%s",value,StringRes.translate("像素")), value);
		}

		TreeNode width=new TreeNode(StringRes.translate("线条宽度"),widthRequestCode);
		width.index=32768;
		width.bindIntNameData(list);
		width.selectIntValue(lineWidth, -1);
		width.syncValue();
		items.add(width);
		
		//自定义颜色
		TreeNode customColor=new TreeNode(StringRes.translate("自定义颜色"),colorSwitchId);
		// switch row
		customColor.index=2;
		customColor.selected=customColorEnabled;
		customColor.slipListener=this;
		items.add(customColor);
		
		if (customColorEnabled){
			TreeNode lineColorNode=new TreeNode(StringRes.translate("线条颜色"),colorPickId);
			// color row
			lineColorNode.index=16;
			// The swatch shows the color with alpha applied.
			lineColorNode.kind = DataUtils.withAlpha(lineColor, true);
			lineColorNode.holder = this;
			items.add(lineColorNode);
		}
		
	
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that UiHelper handles itself stop here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >=0)
			return;
		
		BaseBundle bRet = UiHelper.getResultExtras(resultCode, data);
		if(bRet==null){
			return;
		}
		
		switch(requestCode){
			case distanceRequestCode:
			case widthRequestCode:
				break;
			default:{
				return;
			}
		}
		
		// nSelect is the chosen entry, and iData is the list position that launchFromItem was
		// given in onItemClick.
		int nSelect = bRet.getInt("nSelect");
		int pos = bRet.getInt("iData");	
		
		// Distance and width sit at positions 1 and 2, before the switch row, so showing or hiding
		// the color row cannot shift them.
		TreeNode item = (TreeNode)items.get(pos);
		if(item==null){
			return;
		}
		
		item.valueIndex=nSelect;

		if (requestCode == distanceRequestCode) {
			// Read after valueIndex is updated, so the field gets the newly chosen value.
			distanceValue = item.getCurrentIntValue();
		} else {
			lineWidth = item.getCurrentIntValue();
		}
		item.syncValue();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == titleBar.leftButton) {
			finish();			
		} else if (v == titleBar.rightButton) {
			// lineColor is sent even when custom color is off, so the last picked color is kept
			// for later.
			JNIOMapSrv.SetSpeedExtLineInfo(distanceValue, lineWidth,customColorEnabled,lineColor);
			// The activity finishes as cancelled even though the settings were just written.
			UiHelper.finishCancelled(this);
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

		setContentView(LayoutIds.list_with_title_bar);

		listView=(ListView)findViewById(ViewIds.list_items);
		
		titleBar=new TopBarViews(this);
		initTitleBar();
		
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		
		adapter = new ItemListAdapter4(this,items);
		
		listView.setAdapter(adapter);
		
		// One-element arrays act as out parameters for the native call.
		int [] vDis=new int[1];
		int [] vWidth=new int[1];
		int [] vIsCustomColor= new int[1];
		int [] dwARGB=new int[1];
		
		JNIOMapSrv.GetSpeedExtLineInfo(vDis, vWidth, vIsCustomColor, dwARGB);
		
		distanceValue = vDis[0];
		lineWidth = vWidth[0];
		// Any nonzero value means custom color is on.
		customColorEnabled = vIsCustomColor[0] != 0;
		lineColor =  dwARGB[0];
		
		rebuildItems();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) 
	{
		if (l==listView ) {	
			TreeNode item = (TreeNode)items.get(position);
			// switch row: toggle it
			if(item.index==2)item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			
			StringRes.noteCode(item.code);
			switch(item.code){
				case distanceRequestCode:
				case widthRequestCode:
				 {
					 SingleCheckActivity.launchFromItem(this, position, item);
					 break;
				 }
				case colorPickId:
					pickLineColor(lineColor);
					break;

			}
		}
	}

	void pickLineColor(int initialColor) {
		oFun.showColorPicker(this, initialColor, value -> {
			// The row is looked up when the picker returns, not captured earlier, because
			// rebuildItems may have replaced it; if the switch was turned off meanwhile, the row
			// is gone and the pick is dropped.
			TreeNode item = TreeNode.findByCode(items, colorPickId);
			if (item == null) {
				return;
			}
			lineColor = (Integer) value;
			item.kind = DataUtils.withAlpha(lineColor, true);
			adapter.notifyDataSetChanged();
		});
	}

}
