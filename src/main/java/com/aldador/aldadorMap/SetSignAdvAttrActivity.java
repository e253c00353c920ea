/*
 * Shows a list of label settings: two switch rows for showing the creation and modification times,
 * and one row that opens the attachment icon screen. items holds TreeNode rows drawn by
 * ToggleListAdapter; loadItems rebuilds them from AppSettings, and each toggle goes through
 * onSlipChanged, which writes to AppSettings at once, so save and back both just finish. The
 * default button asks for confirmation, resets the native settings, copies the two flags back into
 * AppSettings and reloads the list.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SetSignAdvAttrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener
{
	TextView titleView;
	Button backButton, saveButton;
	ListView listView;
	Button resetButton, nextPageButton;
	
    
    /**
     * The adapter holds this same list, so loadItems clears and refills it in place instead of
     * replacing it.
     */
    ArrayList items = new ArrayList();
    ToggleListAdapter itemAdapter = null;

	/**
	 * Codes of the rows; onSlipChanged compares the button's status with them and onItemClick
	 * switches on item.code.
	 */
	final int itemIconId = 11;
    final int itemCreateTimeId = 12;
    final int itemModifyTimeId = 13;

	@Override
	public void onSlipChanged(View v, boolean checkState)
	{
		// The tag holds the row's TreeNode; the node's state and the matching setting both change,
		// then the list redraws.
		SlipButton btn = (SlipButton)v;
		int id = btn.status;
		TreeNode item = (TreeNode)btn.tag;
		item.selected = checkState;
		if( id == itemCreateTimeId ){
			AppSettings.setShowCreateTime( checkState );
        }else if( id == itemModifyTimeId ){
            AppSettings.setShowModifyTime( checkState );
        }
		itemAdapter.notifyDataSetChanged();
	}

    void setLabels()
    {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("标签属性扩展设置"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(resetButton, LangUtil.translate("默认"));
		UiHelper.setTextIfChanged(nextPageButton, LangUtil.translate("后一页"));
    }
    
    public void loadItems()
    {
    	items.clear();
		TreeNode item;
		// 111：开关项，112：跳转项
		item = new TreeNode(LangUtil.translate("显示标签创建时间"), itemCreateTimeId);
		item.index = 111;
		item.sortOrder = itemCreateTimeId;
		item.slipListener = this;
		item.selected = AppSettings.showCreateTime;
		items.add(item);

		item = new TreeNode(LangUtil.translate("显示标签修改时间"), itemModifyTimeId);
		item.index = 111;
		item.slipListener = this;
		item.selected = AppSettings.showModifyTime;
		items.add(item);

		item = new TreeNode(LangUtil.translate("附件图标设置"), itemIconId);
		item.index = 112;
		items.add(item);

        // itemAdapter must already exist, so loadItems can only run after onCreate has created it.
        itemAdapter.notifyDataSetChanged();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.listTitleBottomBar);
		titleView = (TextView)findViewById(ViewIds.textViewTitle);
		backButton = (Button)findViewById(ViewIds.btnTitleLeft);
		saveButton = (Button)findViewById(ViewIds.btnTitleRight);
		listView = (ListView)findViewById(ViewIds.listViewData);
		resetButton = (Button)findViewById(ViewIds.btnBottomLeft);
		nextPageButton = (Button)findViewById(ViewIds.btnBottomRight);

		setLabels();
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		resetButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		
		// Created before loadItems, which calls notifyDataSetChanged on it.
		itemAdapter = new ToggleListAdapter(this, items);
		listView.setAdapter(itemAdapter);

		loadItems();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton) { // 后退
			finish();
		} else if (v == saveButton) { // 保存
			// Toggles are written as they happen, so saving only closes the screen.
			finish();
		} else if (v == resetButton) { // 默认
	        oFun.showConfirmDialog(this,null,
	        		LangUtil.translate("您确定要恢复默认配置吗？"),
	        		(dialog,which) -> {
						// After the reset the defaults are read back, and a nonzero flag means the
						// time is shown.
						JNIOMapSrv.ResetMapSignAdvAttr( true );
						VcMapSignAdvAttr attr = JNIOMapSrv.GetMapSignAdvAttr();
						AppSettings.setShowCreateTime( attr.bShowCreateTm!=0 );
						AppSettings.setShowModifyTime( attr.bShowModifyTm!=0 );
						loadItems();
					}
		    );
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long lid)
	{
		if ( parent == listView )
		{
			TreeNode item = (TreeNode)items.get(pos);

			if (item == null)
				return;
			if (item.index == 111)
			{
				// Tapping a switch row flips it through the same listener the switch itself uses,
				// passing the opposite of the current state.
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}
			LangUtil.noteCode(item.code);
			// Only the icon row opens a screen; the switch rows have no case here.
			switch(item.code)
			{
				case itemIconId:
				{
					UiHelper.startActivityForDefaultResult(this, SignAttaIconMgrActivity.class, null);
				}
				break;
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
