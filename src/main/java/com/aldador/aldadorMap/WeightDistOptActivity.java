/*
 * Screen for choosing the start point and direction of a weighted distance. Start index, direction
 * and point count come from the launching intent. populateItems turns them into two TreeNode rows
 * with named choices, and tapping a row opens a single-choice screen. onActivityResult writes the
 * picked value back into the row and the matching field. Save returns both values to the caller
 * but refuses reverse direction with start index 0.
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

public class WeightDistOptActivity extends ImmersiveBaseActivity implements View.OnClickListener
	,AdapterView.OnItemClickListener
{
	/**
	 * Row codes also serve as request codes, so a result is applied only to the row whose code
	 * matches.
	 */
	final int codeStart = 1;
	final int codeDirection = 2;
	
	TopBarViews topBar;
	ListView listView;
	
	int startIndex, direction, pointCount;
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * A missing bundle or a point count of 0 returns false, and onCreate then finishes at once.
	 */
	boolean readBundleData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle==null)
		{
			AppLog.logDetail(this,"InitBundleData bundle == null");
			return false;
		}
		startIndex = bundle.getInt("iAddDistStart");
		direction = bundle.getInt("bAddDistDire");
		pointCount = bundle.getInt("iNmtp");
	
		if(pointCount==0)
		{
			AppLog.logDetail(this,"InitBundleData data == null");
			return false;
		}
		return true;
	}
	void setupTexts()
	{
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("加权距离选项"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("保存"));
	}
	public void populateItems()
	{	
		items.clear();
		
		int iStart = startIndex;
		NameList namedValues = new NameList();
		// Labels are 1-based and values 0-based: with pointCount 3 the choices are "1"→0, "2"→1
		// and "3"→2.
		for (int i = 0; i < pointCount; i++)
		{
			namedValues.addNamedValue(LangUtil.format("%d", i + 1), i);
		}
		// The start is clamped for display only. For example, start 5 with 3 points shows point 3,
		// while startIndex stays 5 until a new pick.
		if (iStart >= pointCount) 
			iStart = pointCount - 1;
		
		TreeNode tn =new TreeNode(LangUtil.translate("起始点"),codeStart);
		tn.index = 32768;
		tn.bindIntNameData(namedValues);
		tn.selectIntValue(iStart, 0);
		tn.syncValue();
		items.add(tn);
		
		namedValues = new NameList();
		namedValues.addNamedValue(LangUtil.translate("正向"), 0);
		namedValues.addNamedValue(LangUtil.translate("反向"), 1);
		
		tn =new TreeNode(LangUtil.translate("方向"),codeDirection);
		tn.index = 32768;
		tn.bindIntNameData(namedValues);
		tn.selectIntValue(direction, 0);
		tn.syncValue();
		items.add(tn);

		// The adapter must already exist, which is why onCreate creates it before calling this.
		adapter.notifyDataSetChanged();
	}
    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results consumed by the shared handler stop here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return; 
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null)
        	return;
        int	selVal = bundle.getInt("nSelect");
        
		// iData selects the row by position, and the row's code must match the request code before
		// anything changes.
		int iData = bundle.getInt("iData");
		TreeNode tn =(TreeNode) items.get(iData);
		if(tn==null)
			return;
		
		if(requestCode!=tn.code)
			return;
		
		// valueIndex is the picked index; getCurrentIntValue then maps it to the named value
		// stored in the field.
		tn.valueIndex=selVal;
		tn.syncValue();
		
		if(requestCode==codeStart)
			startIndex=tn.getCurrentIntValue();	
		else if(requestCode==codeDirection)
			direction=tn.getCurrentIntValue();	
		adapter.notifyDataSetChanged();
    }
	@Override
	public void onClick(View v) {
		TopBarViews topbar = topBar;
		if ( v == topbar.leftButton) {
			finish();
		} else if (v == topbar.rightButton) {
			// Any nonzero direction with start index 0 is rejected with an alert, and nothing is
			// returned.
			if (direction != 0 && startIndex == 0) {
				oFun.showAlertMessage(this,null, LangUtil.translate("反向加权时起始点不能为第1个点"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("iAddDistStart", startIndex);
			bundle.putInt("bAddDistDire", direction);
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Invalid intent data finishes the activity before any view is set up.
		if (!readBundleData()) {
			finish();
			return;
		}
		setContentView(ResourceIds3.weightDistOptLayout);	
		this.listView = findViewById(ViewIds.listView);
		this.topBar = new TopBarViews(this);
		setupTexts();
		this.listView.setOnItemClickListener(this);
		this.topBar.setClickListeners(this,true);
		// The adapter is created before populateItems, which calls notifyDataSetChanged on it.
		this.adapter = new ItemListAdapter4(this, items);
		this.listView.setAdapter(adapter);
		populateItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent == listView) 
		{
			TreeNode tn = (TreeNode) items.get(position);
			if(tn!=null)
			{
				LangUtil.discard(tn.code);
				// Both rows open the same single-choice screen with their position; other codes
				// are ignored.
				switch (tn.code)
				{
				case codeStart:
				case codeDirection:
					 SingleCheckActivity.launchFromItem( this, position, tn);
					 break;
				}
			}

		}
	}
}
