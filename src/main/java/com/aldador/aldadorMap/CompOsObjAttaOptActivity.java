/*
 * Screen where the user sets how an object's linked attachments are uploaded, reading their total
 * size, ids and a company flag from the launching intent. The list holds an upload switch, a merge
 * switch shown only while upload is on, and a summary row with the attachment count and formatted
 * size. Each switch change updates the flags and rebuilds the list. The right title button blocks
 * merging when the total size exceeds JNIODef.MAX_FILE_LEN; otherwise it returns both flags and
 * the original extras as an OK result, while the left button just finishes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class CompOsObjAttaOptActivity extends ImmersiveBaseActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener
{
	TopBarViews titleViews;
	ArrayList items=new ArrayList();
	ToggleListAdapter adapter=null;
	ListView attaList;
	
	final int requestCodeSelect=11;
	
	final int itemUpload=12, itemMerge=13;
	
	long totalSize;
	long[] attaIds;
	boolean company;
	boolean upload, merge;
	
	@Override
	public void onSlipChanged(View view, boolean checkState) {
		TreeNode item=TreeNode.fromSwitchView(view);
		if(item==null) return;
		
		// The node is updated here, but refreshItems then discards it and builds fresh nodes from
		// the upload and merge fields.
		item.selected = checkState;
		LangUtil.noop(item.code);
		switch(item.code)
		{
		case itemUpload:
			upload=checkState;
			break;
		case itemMerge:
			merge=checkState;
			break;
		}
		// Rebuilding makes the merge row appear or vanish as soon as upload is toggled.
		refreshItems();
	}

	boolean readBundleData()
	{
		Intent intent = getIntent();
		Bundle bd=intent.getExtras();
		if(bd == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		
		totalSize=bd.getLong("lAttaLen");
		company=bd.getBoolean("bCompany");
		attaIds=bd.getLongArray("laAttaId");
		// A zero size, a missing id array or an empty id array each count as bad input, and
		// onCreate then finishes the screen.
		if(0 == totalSize || null == attaIds || 0 == attaIds.length)
		{
			AppLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}
		return true;
	}
	void setTitles()
	{	
		UiHelper.setTextIfChanged(titleViews.titleText, LangUtil.translate("关联附件上传设置"));
		UiHelper.setTextIfChanged(titleViews.rightButton, LangUtil.translate("确定"));
	}
	public void refreshItems()
	{
		items.clear();
		TreeNode item;
		
		item = new TreeNode(LangUtil.translate("上传关联附件"), itemUpload);
		// Index 111 marks a switch row; onItemClick toggles only rows with this index.
		item.index = 111;
		item.selected = upload;
		item.slipListener = this;
		items.add(item);
		// When upload is off, merge keeps its old value, so switching upload back on shows the
		// earlier merge choice again.
		if (upload)
		{
			item = new TreeNode(LangUtil.translate("附件合并保存"), itemMerge);
			item.index = 111;
			item.selected = merge;
			item.slipListener = this;
			items.add(item);
		}
		String txt = LangUtil.fillPlaceholders(LangUtil.translateWithLong("您所选择的对象共关联了%1个附件，总大小为%2",
				(attaIds != null) ? attaIds.length: 0), 
				(attaIds != null) ? attaIds.length: 0, JNIOCommon.hfmtbytes(totalSize));
		// Code -1 matches neither switch code.
		item = new TreeNode(txt, -1);
		items.add(item);
		
		// The adapter must already exist, so onCreate creates it before the first call.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if (UiHelper.handleActivityResult(this, reqCode, resCode, data) >= 0)
			return;
		
		Bundle bd = UiHelper.getResultExtras(resCode, data);
		if(null==bd) return;
		
		switch (reqCode) 
		{
		case requestCodeSelect:
			int nSelect=bd.getInt("nSelect");
			int iData=bd.getInt("iData");
		
			// iData is the list position sent back by the select request and is used without a
			// range check.
			TreeNode item=(TreeNode)items.get(iData);
			if(null == item) return;
			
			item.valueIndex = nSelect;
			item.syncValue();
			adapter.notifyDataSetChanged();
			break;
		}
	}
	@Override
	public void onClick(View v) {	
		if(v==titleViews.leftButton) {
			finish();
		}
		else if(v==titleViews.rightButton)
		{
			// Merge is checked only together with upload, so a leftover merge flag with upload off
			// never blocks the result; the dialog keeps this screen open.
			if (upload && merge && totalSize > JNIODef.MAX_FILE_LEN)
			{
				oFun.showDialog(this, LangUtil.fillPlaceholders(
						LangUtil.translate("附件大小超过单个记录的最大限制(%1)，不能合并保存"),
						JNIOCommon.hfmtbytes(JNIODef.MAX_FILE_LEN)));
				return ;
			}
			Bundle bd = new Bundle();
			bd.putBoolean("bUpload", upload);
			bd.putBoolean("bMerge", merge);
			
			// The input extras are sent back with the choices so the caller gets the full context
			// in a single result.
			bd.putLong("lAttaLen", totalSize);
			bd.putLongArray("laAttaId", attaIds);
			bd.putBoolean("bCompany", company);
			
			UiHelper.finishOkWithExtras(this, bd);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle bd) 
	{
		super.onCreate(bd);
		// The screen closes before any view is built when the extras are invalid.
		if(false==readBundleData())
		{
			finish();
			return ;
		}
		setContentView(ResourceIds3.listWithTitle);
		
		attaList=(ListView)findViewById(ViewIds.listView);	
		titleViews=new TopBarViews(this);
			
		setTitles();
		
		attaList.setOnItemClickListener(this);

		titleViews.setClickListeners(this, true);
		
		adapter=new ToggleListAdapter(this,items);
		attaList.setAdapter(adapter);
		refreshItems();
	}
	@Override
	protected void onDestroy() 
	{				
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int iData, long arg3) {
		if(parent==attaList)
		{
			TreeNode item=(TreeNode)items.get(iData);
			if(null==item) return;
			// a click on a switch row toggles its switch
			switch (item.index) {
			case 111:
				// A row click follows the same path as sliding the switch, passing the inverted
				// state.
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
				break;
			}
			LangUtil.noop(item.code);
		}
	}
	
}
