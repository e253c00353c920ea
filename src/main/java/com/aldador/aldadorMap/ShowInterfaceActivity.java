/*
 * Shows a list of switches and two choice lists that decide which buttons and aids the main map
 * screen shows. buildMenuItems fills the shared items list with TreeNode rows read from
 * AppSettings. A switch row calls back onSlipChanged, which writes the setting matching the row's
 * code and refreshes the main activity's toolbar. A choice row opens SingleCheckActivity from
 * onItemClick, and the picked position comes back in onActivityResult, which stores it and
 * rebuilds the list. onCreate must create the adapter before the first buildMenuItems, because
 * that method ends by notifying the adapter.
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
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

//主界面按钮开关设置
public class ShowInterfaceActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, SlipButton.OnSlipChangedListener {
	public final int firstCode				=3;
	public final int secondCode			=6;
	
	/**
	 * Row codes that onSlipChanged and onActivityResult compare by value, not by name; the
	 * favorite row, for example, is built with the literal 2, which equals fourthCode.
	 */
	public final int thirdCode		=1;
	public final int fourthCode		=2;
	public final int fifthCode		=3;
	public final int sixthCode		=4;
	public final int seventhCode	=5;
	public final int eighthCode		=6;
	public final int ninthCode		=7;
	public final int tenthCode		=8;
	public final int eleventhCode	=9;
	public final int twelfthCode	=10;
	public final int thirteenthCode	=11;
	public final int twentiethCode	=20;
	public final int twentyFirstCode	=21;
	public final int twentySecondCode	=22;
	public final int twentyThirdCode	=23;
	public final int twentyFourthCode	=24;
	public final int twentyFifthCode	=25;
	public final int twentySixthCode	=26;
	public final int twentySeventhCode	=27;
	public final int twentyEighthCode	=28;
	public final int twentyNinthCode	=29;
	public final int thirtiethCode		=30;
	public final int thirtyFirstCode	=31;

	ListView listView;
	Button backButton, closeButton;
	TextView titleText;
	
	/**
	 * TreeNode rows shown by the adapter. buildMenuItems clears and refills this list instead of
	 * replacing it, and onItemClick and onActivityResult use positions in it.
	 */
	ArrayList items=new ArrayList();
	ToggleListAdapter adapter=null;
	
	@Override
	public void onSlipChanged(View v, boolean checkState) {
		SlipButton slipButton=(SlipButton)v;
		int nStatus=slipButton.status;
		// The switch's tag holds its row. Setting selected first keeps the row's drawn state
		// matching the switch when the adapter redraws.
		TreeNode node=(TreeNode) slipButton.tag;
		node.selected=checkState;   
		
		// The switch status carries the row code, and each branch stores one setting; for example,
		// status 3 (fifthCode) turns the scale bar on or off.
		if(nStatus==fourthCode){
			AppSettings.setShowFavoriteButton(checkState);
		}else if(nStatus==thirteenthCode){	
			AppSettings.setShowTextLabelButton(checkState);
		}else if(nStatus==fifthCode){
			AppSettings.setShowScaleBar(checkState);
		}else if(nStatus==eleventhCode){
			AppSettings.setShowLayerSwitchButton(checkState);
		}else if(nStatus==sixthCode){
			AppSettings.setShowZoomButton(checkState);
		}else if(nStatus==thirdCode){
			AppSettings.setShowToolbar(checkState);
		}else if(nStatus==seventhCode){
			AppSettings.setShowFullscreenButton(checkState);
			// The fullscreen setting decides whether the hide-top-toolbar row exists, so the list
			// is rebuilt and all layouts are re-applied. The early return skips the shared refresh
			// below, since buildMenuItems has already notified the adapter.
			ActivityHolder.mainActivity.refreshToolbar(false);
			buildMenuItems();
			LayoutPositions.applyAllLayouts();
			return;
		}else if(nStatus==twentyEighthCode){
			AppSettings.setHideTopToolbarInFullscreen(checkState);
		}else if(nStatus==secondCode){
			AppSettings.setShowPhotoTagButton(checkState);
		}else if(nStatus==ninthCode){
			AppSettings.setShowRecordTagButton(checkState);
		}else if(nStatus==tenthCode){
			AppSettings.setShowMapSelectButton(checkState);
		}else if(nStatus==twelfthCode){
			AppSettings.setShowCompassButton(checkState);
		}else if(nStatus==twentiethCode){
			AppSettings.setShowExternalDeviceButton(checkState);
		} else if (nStatus == twentyFirstCode) {
			AppSettings.setShowLocationSettingsButton(checkState);
		} else if (nStatus == twentySecondCode) {
			AppSettings.setShowClearTempButton(checkState);
		}else if(nStatus==twelfthCode+twentiethCode){
			AppSettings.setShowDirectNavButton(checkState);
		}else if(nStatus==twentyThirdCode){
			AppSettings.setShow3DButton(checkState);
		}else if(nStatus==twentyFourthCode){
			AppSettings.setShow3DCompassButton(checkState);
		}else if(nStatus==twentySixthCode){
			AppSettings.setShowQuickSwitchMapButton(checkState);
		}else if(nStatus==thirtyFirstCode){
			AppSettings.setHideMainToolbarLocateButton(checkState);
		} else if (nStatus == twentySeventhCode) {
			AppSettings.setShowMapAnimationButton(checkState);
		}
		// The main screen shows its buttons by these switches.
		ActivityHolder.mainActivity.refreshToolbar(false);
		
		// Redraws the switch rows from the updated node.selected values.
		adapter.notifyDataSetChanged();
	}
	
	void updateTitles() {
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("主界面按钮开关"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}
	
	public void buildMenuItems(){
		// Starts from an empty list so that repeated rebuilds never duplicate rows.
		items.clear();
		// The toolbar switch is listed only while the main toolbar is hidden, as the way to turn
		// it back on.
		if(!AppSettings.showMainToolbar){
			TreeNode node1=new TreeNode(LangUtil.translate("主界面工具条"),thirdCode);
			// 111: row with a slip switch, 112: row with a single choice list
			node1.index=111;
			node1.slipListener=this;
			node1.selected=AppSettings.showMainToolbar;
			items.add(node1);
		}
		
		{
			ArrayList<String> names=new ArrayList<String>();
			ArrayList<Integer> values=new ArrayList<Integer>();
			// Eleven choices, 100% to 200% in steps of 10. Position p holds 100 + 10·p, which
			// onActivityResult relies on to turn a returned position back into a percent.
			for(int percent=100; percent<=200; percent+=10)
			{
				names.add(percent + "%");
				values.add(percent);
			}
			TreeNode node = new TreeNode(LangUtil.translate("按钮缩放比例"), twentyNinthCode);
			node.index = 112;
			node.names = names;
			node.intValues = values;
			node.selectIntValue(AppSettings.zoomScalePercent, 0);
			node.syncValue();
			items.add(node);
		}
		
		// A row with empty text and code -1. onItemClick does nothing further for it.
		items.add(new TreeNode("",-1));
		
		TreeNode node2=new TreeNode(LangUtil.translate("显示比例尺"),fifthCode);
		node2.index=111;
		node2.slipListener=this;
		node2.selected=AppSettings.showScaleBar;
		items.add(node2);
		
		TreeNode node=new TreeNode(LangUtil.translate("显示叠加层切换按钮"),eleventhCode);
		node.index=111;
		node.slipListener=this;
		node.selected=AppSettings.showLayerSwitchButton;
		items.add(node);
		
		TreeNode node3=new TreeNode(LangUtil.translate("显示缩放按钮"),sixthCode);
		node3.index=111;
		node3.slipListener=this;
		node3.selected=AppSettings.showZoomButton;
		items.add(node3);
		
		TreeNode node4=new TreeNode(LangUtil.translate("显示全屏按钮"),seventhCode);
		node4.index=111;
		node4.slipListener=this;
		node4.selected=AppSettings.showFullscreenButton;
		items.add(node4);
		
		// Offered only when the fullscreen button is shown or immersive mode is available.
		// Toggling the fullscreen switch rebuilds the list so this row appears or disappears.
		if (AppSettings.showFullscreenButton || AppSettings.immersiveCapable) {
			TreeNode nodeHideToolbar = new TreeNode(LangUtil.translate("全屏切换隐藏上方工具条"), twentyEighthCode);
			nodeHideToolbar.index = 111;
			nodeHideToolbar.slipListener = this;
			nodeHideToolbar.selected = AppSettings.hideTopToolbarInFullscreen;
			items.add(nodeHideToolbar);
		}
		
		// The photo tag switch is left out on pads.
		if (!AppSettings.isPad) {
			String strTemp = LangUtil.translate("显示照相标签按钮");
			TreeNode node5 = new TreeNode(strTemp, secondCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showPhotoTagButton;
			items.add(node5);
		}
		
		{
			String strTemp=LangUtil.translate("显示录音标签按钮");
			TreeNode node5 = new TreeNode(strTemp, ninthCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showRecordTagButton;
			items.add(node5);
		}
		
		{
			String strTemp=LangUtil.translate("显示选择地图按钮");
			TreeNode node5 = new TreeNode(strTemp, tenthCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showMapSelectButton;
			items.add(node5);
		}
		
		{
			String strTemp=LangUtil.translate("显示设置罗盘按钮");
			TreeNode node5 = new TreeNode(strTemp, twelfthCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showCompassButton;
			items.add(node5);
		}
		
		{
			String strTemp = LangUtil.translate("显示外围设备按钮");
			TreeNode node5 = new TreeNode(strTemp, twentiethCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showExternalDeviceButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("显示定位设置按钮"), twentyFirstCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showLocationSettingsButton;
			items.add(node5);
		}
		
		// The literal 2 equals fourthCode, which onSlipChanged maps to the favorite button
		// setting.
		TreeNode node6=new TreeNode(LangUtil.translate("显示快速收藏当前位置按钮"),2);
		node6.index=111;
		node6.slipListener=this;
		node6.selected=AppSettings.showFavoriteButton;
		items.add(node6);
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("显示文本标签按钮"), thirteenthCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showTextLabelButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("清除临时对象按钮"), twentySecondCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showClearTempButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("显示目的地直线导航按钮"), thirtiethCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showDestLineNavButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("3D按钮"), twentyThirdCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.show3DButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("3D指南针"), twentyFourthCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.show3DCompassButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("显示快速切换地图按钮"), twentySixthCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showQuickSwitchMapButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("显示地图动画录制按钮"), twentySeventhCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.showMapAnimationButton;
			items.add(node5);
		}
		
		{
			TreeNode node5 = new TreeNode(LangUtil.translate("隐藏主界面工具栏定位按钮"), thirtyFirstCode);
			node5.index = 111;
			node5.slipListener = this;
			node5.selected = AppSettings.hideMainToolbarLocateButton;
			items.add(node5);
		}
		
		// The cross choice and its spacer row appear only when the option is enabled. Positions 0,
		// 1 and 2 carry values 0, 1 and 2, so the position returned from the choice screen is the
		// mode stored.
		if (AppSettings.showScreenCenterCrossOption) {
			items.add(new TreeNode("",-1));
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<Integer> values = new ArrayList<Integer>();
			names.add(LangUtil.translate("默认"));
			values.add(0);
			names.add(LangUtil.translate("显示"));
			values.add(1);
			names.add(LangUtil.translate("隐藏"));
			values.add(2);
			TreeNode node7 = new TreeNode(LangUtil.translate("屏幕中心校准十字架"), twentyFifthCode);
			node7.index = 112;
			node7.names = names;
			node7.intValues = values;
			node7.selectIntValue(AppSettings.showScreenCenterCross, 0);
			node7.syncValue();
			items.add(node7);
		}
		
		// Needs the adapter created in onCreate; called before that, this line would hit a null
		// adapter.
		adapter.notifyDataSetChanged(); 
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Results that UiHelper handles (a return of 0 or more) stop here. What remains are
		 // choices coming back from SingleCheckActivity.
		 if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			 return;
		 }
		 
		 BaseBundle bundle=UiHelper.getResultExtras(resultCode, data);
		 if(bundle==null){
			 return;
		 }
		 // nSelect is the chosen position in the choice list, and iData is the row position sent
		 // when the choice screen was opened.
		 int nSelect=bundle.getInt("nSelect");
		 int index=bundle.getInt("iData");
		
		 TreeNode node=(TreeNode)items.get(index);
		 // The row at that position must still carry the request code. If the list was rebuilt and
		 // shifted in the meantime, the result is dropped.
		 if(node==null||node.code!=requestCode){
			 return;
		 }
		 if(requestCode == twentyFifthCode){
			 // The field is set directly as well as through the setter, and buildMenuItems reads
			 // that field to mark the current mode.
			 AppSettings.showScreenCenterCross = nSelect;
			 AppSettings.setScreenCenterCrossMode(nSelect);
			 buildMenuItems();
			 return;
		 }
		 if(requestCode == twentyNinthCode){
			 // Turns the position back into a percent: nSelect 3 gives 3*10+100 = 130%.
			 AppSettings.setZoomScalePercent(nSelect * 10 + 100);
			 buildMenuItems();
			 // After the list shows the new percent, all layouts are re-applied.
			 LayoutPositions.applyAllLayouts();
			 return;
		 }
	 }
	 
	@Override
	public void onClick(View v) {
		// Back only finishes this screen. Close finishes through UiHelper with OK extras and no
		// payload.
		if(v==backButton){
			finish();
		}else if(v==closeButton){
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout supplies a title text, back and right buttons, and a list, which are looked
		// up below.
		setContentView(LayoutIds.titleList);
		
		titleText = (TextView) this.findViewById(ViewIds.titleText);
		backButton = (Button) this.findViewById(ViewIds.backButton);
		closeButton = (Button) this.findViewById(ViewIds.rightButton);
		listView = (ListView) this.findViewById(ViewIds.listView);
		
		updateTitles();
		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);	
		// The adapter wraps items before the first buildMenuItems, because that method calls
		// notifyDataSetChanged on it.
		adapter=new ToggleListAdapter(this,items);
		listView.setAdapter(adapter);

		buildMenuItems();
	}
    @Override
    protected void onDestroy()  
    {
    	super.onDestroy();  
    }
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only taps on this screen's list are handled.
		if(arg0==listView){
			TreeNode node=(TreeNode)items.get(arg2);
			// A tap anywhere on a switch row flips it through the same onSlipChanged path as
			// sliding the switch, passing the opposite of the row's current state.
			if(node.index==111)
			{
				node.slipListener.onSlipChanged(node.switchButton, !node.selected);
			}
			// Spacer rows (-1) and rows with code 0 stop here after any toggle.
			if(node.code==-1){
				return;
			}
			if(node.code==0){
				return;
			}
			// Choice rows open SingleCheckActivity with their list position, which returns as
			// iData in onActivityResult together with the row code as the request code.
			if(node.code == twentyFifthCode || node.code == twentyNinthCode) {
				SingleCheckActivity.launchFromItem(this, arg2, node);
				return;
			}
		}
	}
}
