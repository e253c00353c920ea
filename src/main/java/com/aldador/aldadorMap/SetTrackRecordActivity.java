/*
 * Shows a settings list for track recording and writes the user's choices back to the native map
 * service. buildItems fills the shared items list with header rows (code -1) and editable rows
 * whose code identifies the setting. onItemClick launches a picker using that code as the request
 * code. onActivityResult stores the result natively, resyncs the row and refreshes the adapter.
 * onCreate must create the adapter before refreshGroupInfo runs, because buildItems notifies the
 * adapter at its end.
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

public class SetTrackRecordActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button doneButton;
	ListView listView;
	/**
	 * Kept apart from the ITEM_ codes below, because those codes also serve as request codes for
	 * the picker screens.
	 */
	public final int REQUEST_GROUP_SEL = 101;
	String groupName;
	boolean groupError = false;
	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;
    /**
     * Row codes. They are passed to SingleCheckActivity as request codes and come back in
     * onActivityResult, so each must be unique and must not equal REQUEST_GROUP_SEL.
     */
    final int ITEM_INTERRUPT_DIST = 1;
    final int ITEM_INTERRUPT_DAY =  2;
    final int ITEM_GROUP_FOLDER =  3;
    final int ITEM_FILTER_LEVEL = 11;
	
	void initTitle()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("轨迹记录设置"));
	}
	/**
	 * Looks up the folder name only to learn whether the lookup failed. On failure, an error line
	 * is placed above the hint text and groupError flags the info row. The whole list is then
	 * rebuilt so the row shows the new text.
	 */
	void refreshGroupInfo()
	{
	    boolean[] isGetNameFailed = new boolean[1];
	    MapFunctions.getObjItemName(AppSettings.trackGroupId, isGetNameFailed);
	    groupName = LangUtil.translateWithArg("奥维对象", "设置记录轨迹保存后所添加到的文件夹");
	    groupError = false;
	    if(isGetNameFailed[0]) {
	        groupName = LangUtil.format("%s\n%s", LangUtil.fillPlaceholders(
	                LangUtil.translate("获取[%1]失败"), LangUtil.translateWithArg("奥维对象", "文件夹")), groupName);
            groupError = true;
        }
	    
	    buildItems();
	}
	public void buildItems()
	{
	    // Clearing first lets buildItems run again, after a folder change, without duplicating
	    // rows.
	    items.clear();

	    {
    	    String str = LangUtil.translate("当开启轨迹记录时，自动保存并生成新轨迹的条件");
    	    TreeNode item = new TreeNode(str, -1);
    	    
            items.add(item);
	    }
	    {
            // Empty row used as a spacer; code -1 makes taps on it fall to the default branch.
            items.add(new TreeNode("", -1));
        }
	    
	    String str;    	    
	    {
	        str = LangUtil.translate("中断多长距离时自动保存轨迹");
	        TreeNode item = new TreeNode(str, -1);
	        
	        items.add(item);
	    }
	    {
            str = LangUtil.translate("距离");
            // The anonymous subclass makes syncValue re-read the distance from the native store,
            // so any later syncValue call shows the stored value rather than a cached one.
            TreeNode item = new TreeNode(str, ITEM_INTERRUPT_DIST) {
                @Override
                public void syncValue()
                {
                	value = LangUtil.format("%d%s", 
                			JNIOMapSrv.GetTrackInterruptDist(),
                			LangUtil.translateWithArg("km", "公里")
                			);
                }	        	
            };
            item.index = 32768;
            item.syncValue();
            
            items.add(item);
        }
	    {
	        str = LangUtil.translate("自动保存轨迹的时间间隔");
	        TreeNode item = new TreeNode(str, -1);
	        
	        items.add(item);
	    }	    
	    {
            str = LangUtil.translate("时间");
            TreeNode item = new TreeNode(str, ITEM_INTERRUPT_DAY) {
                @Override
                public void syncValue()
                {
                    value = JNIOCommon.GetTrackInterruptDayTxt(JNIOMapSrv.GetTrackInterruptDay());
                }
            };
            item.index = 32768;
            item.syncValue();
            
            items.add(item);
        }
	    {
	        str = LangUtil.translate("轨迹点过滤设置");
	        TreeNode item = new TreeNode(str, -1);
	        
	        items.add(item);
	    }
	    {
            // Display names paired with the stored filter levels. The stored values are 1, 2, 3
            // and 10, not list positions, so conversion goes through getCurrentIntValue.
            NameList nameList = new NameList();
            nameList.addNamedValue(LangUtil.translate("默认(高强度)"), 1);
            nameList.addNamedValue(LangUtil.translate("中等强度"), 2);
            nameList.addNamedValue(LangUtil.translate("低强度"), 3);
            nameList.addNamedValue(LangUtil.translate("不过滤"), 10);
            
            str = LangUtil.translate("轨迹点过滤");
            TreeNode item = new TreeNode(str, ITEM_FILTER_LEVEL);
            item.index = 32768;
            item.bindIntNameData(nameList);
            item.selectIntValue(JNIOMapSrv.GetTrackFilterLevel(), 0);
            item.syncValue();
            
            items.add(item);
	    }
	    {
            // Info row carrying groupName. Its selected flag mirrors groupError, so the row's
            // state reflects a failed folder lookup.
            TreeNode item = new TreeNode(groupName, -1);
            item.selected = groupError;
            
            items.add(item);
        }
    	{
            str = LangUtil.translateWithArg("奥维对象", "文件夹");
            TreeNode item = new TreeNode(str, ITEM_GROUP_FOLDER) {
                @Override
                public void syncValue()
                {
                    boolean[] isGetNameFailed = new boolean[1];
                    value = MapFunctions.getObjItemName(AppSettings.trackGroupId, isGetNameFailed);
                }               
            };
            item.index = 32768;
            item.syncValue();
            
            items.add(item);
        }        
	    
        // Needs adapter to be non-null, which holds only after onCreate has created it.
        adapter.notifyDataSetChanged();
 	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// UiHelper gets the first chance at every result; a non-negative return means it consumed
		// the result.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if(extras == null)
			return;
		
        switch (requestCode) {
        case ITEM_INTERRUPT_DIST:
        case ITEM_INTERRUPT_DAY:
        case ITEM_FILTER_LEVEL: {
        	// iData is the list position given as the last argument when the picker was launched,
        	// and nSelect is the chosen option's index.
        	int index = extras.getInt("iData");
        	int nSelect = extras.getInt("nSelect");
        	if (requestCode ==  ITEM_INTERRUPT_DIST) {
        		// The distance options start at 1 km, so index 0 maps to 1 km and index 4 to 5 km.
        		// The -1 argument leaves the day setting unchanged.
        		JNIOMapSrv.SetTrackInterruptArgv(-1, nSelect+1);
        	} else if (requestCode == ITEM_INTERRUPT_DAY) {
        		// The day options are 0, 1 and 7 days, so index 2 maps to 7 and indexes 0 and 1
        		// pass through unchanged.
        		int nDay = nSelect > 1 ? 7 : nSelect;
        		JNIOMapSrv.SetTrackInterruptArgv(nDay, -1);
        	}
        	TreeNode item = (TreeNode)items.get(index);
        	if(item != null) {
        		// valueIndex must be set before getCurrentIntValue is called. For example,
        		// choosing index 3 stores filter level 10.
        		item.valueIndex = nSelect;
        		if(requestCode == ITEM_FILTER_LEVEL) {
        			JNIOMapSrv.SetTrackFilterLevel(item.getCurrentIntValue());
        		}
        		item.syncValue();
        		adapter.notifyDataSetChanged();
        	}
        	break;
        }
        case REQUEST_GROUP_SEL: {
            int idGroupSel = extras.getInt("idGroupSel");
            // An id of 0 means no folder came back, so the current folder is kept.
            if(idGroupSel != 0){
                AppSettings.setTrackGroupId(idGroupSel);
                refreshGroupInfo();
            }
        	break;
	   	}	 
        default:
        	break;
        }		
	}
	@Override
	public void onClick(View v) 
	{          
		if(v==doneButton)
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
		
		titleView = (TextView)findViewById(ViewIds.textView_title);
		doneButton = (Button)findViewById(ViewIds.btn_done); 
		listView = (ListView)findViewById(ViewIds.listView_main);
		
		initTitle();
		doneButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);
		
		refreshGroupInfo();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
		if(parent == listView) {
			TreeNode item = (TreeNode)items.get(position);
			if(item == null)
				return;
			
			switch(item.code) {
			case ITEM_INTERRUPT_DIST: {
				ArrayList<String> dataArray = new ArrayList<>();
				// Builds 100 options, from 1 km up to 100 km, in index order.
				for (int i = 1; i <= 100; i++) {
					dataArray.add(LangUtil.format("%d%s", i,
							LangUtil.translateWithArg("km", "公里")));
				}
				// Inverse of the nSelect+1 mapping used when the result is stored; a stored 5 km
				// preselects index 4.
				int nIndex = JNIOMapSrv.GetTrackInterruptDist() - 1;
				SingleCheckActivity.launch(
						SetTrackRecordActivity.this, 
						item.code,
						item.title, 
						dataArray, 
						nIndex, 
						position
						); 
				break;
			}
			case ITEM_INTERRUPT_DAY: {
				ArrayList<String> dataArray = new ArrayList<>();
				dataArray.add(JNIOCommon.GetTrackInterruptDayTxt(0));
				dataArray.add(JNIOCommon.GetTrackInterruptDayTxt(1));
				dataArray.add(JNIOCommon.GetTrackInterruptDayTxt(7));
				int nDay = JNIOMapSrv.GetTrackInterruptDay();
				// Inverse of the result mapping; a stored 7 days preselects index 2.
				int nIndex = nDay > 1 ? 2 : nDay;
				SingleCheckActivity.launch(
						SetTrackRecordActivity.this, 
						item.code,
						item.title, 
						dataArray, 
						nIndex, 
						position
						); 
				break;
			}
			case ITEM_GROUP_FOLDER:
				openGroupSelect();
				break;
			case ITEM_FILTER_LEVEL:
				SingleCheckActivity.launchFromItem(
						SetTrackRecordActivity.this, 
						position, 
						item
						); 
				break;
			default:
				break;
			}	
		}
	}
	/**
	 * Opens the folder selector. When the current folder's name cannot be resolved, the selector
	 * receives 0 instead of the current id.
	 */
	void openGroupSelect()
	{
	    boolean[] isGetNameFailed = new boolean[1];
	    MapFunctions.getObjItemName(AppSettings.trackGroupId, isGetNameFailed);
	    
		Bundle extras = new Bundle();
		extras.putInt("idGroupSel", isGetNameFailed[0] ? 0 : AppSettings.trackGroupId);
		extras.putInt("iCompFav", 2);
		UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, REQUEST_GROUP_SEL, extras);
	}
}
