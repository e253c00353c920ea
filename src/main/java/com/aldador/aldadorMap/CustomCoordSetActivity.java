/*
 * Screen for choosing the current custom coordinate conversion scheme from the schemes held by
 * JNIOMapSrv, creating a new scheme or opening scheme management. onCreate reads the system scheme
 * name and builds the rows through loadItems, and row clicks start child activities under request
 * codes that onActivityResult routes back. Creating a scheme takes two steps: points picked in
 * RelatePointMgrActivity are wrapped into a newly named scheme and edited in
 * RelateProjSetActivity, then the returned scheme is added and made current. Save stores
 * currentProjName as the system scheme once oFun.checkRelateProjName accepts it.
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

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CustomCoordSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Request codes that tell the child results apart in onActivityResult.
	 */
	final int reqPointSelect = 102;
	final int reqProjSet = 103;
	final int reqProjMgr = 104;
	
	/**
	 * TreeNode rows shown by adapter; a list position indexes this list directly, both on click
	 * and when a selection result returns.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * Collects the display name of every native scheme by converting each stored byte name to a
	 * String.
	 */
	public static ArrayList getProjNames()
	{
		ArrayList projNameList = new ArrayList();
		VcOvRelateProj[] proj_list = JNIOMapSrv.GetOvRelateProjListInfo();
		int count = DataUtils.arrayLength(proj_list);
		
		for (int i = 0; i < count; i++) 
		{
			projNameList.add(DataUtils.bytesToString(proj_list[i].strName));
		}
		return projNameList;
	}
	TextView titleView;
	Button closeButton;
	Button saveButton;
	ListView listView;
	String currentProjName;
	void setupTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("自定义坐标转换"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
	}
	final int typeProject = 1;
	final int typeManage = 2;
	final int typeCreate = 3;
		/**
		 * Rebuilds the rows in a fixed order: description, current scheme, spacer, create, manage.
		 * Rows with code -1 match no branch in onItemClick, so clicking them does nothing.
		 */
		public void loadItems()
		{
			items.clear();
			TreeNode node;
			
			node = new TreeNode(LangUtil.translate("用一个或多个已知的WGS84经纬度与平面坐标的对应关系，进行WGS84经纬度坐标到平面坐标的转换"), -1);
			items.add(node);
			
			node = new TreeNode(LangUtil.translate("当前方案"), typeProject);
			node.index = 32768;
			// The row's choices are the native scheme names, and currentProjName is selected among
			// them before syncValue.
			node.names = getProjNames();
			node.selectNameValue(currentProjName, -1);
			node.syncValue();
			items.add(node);
			
			node = new TreeNode("", -1);
			items.add(node);
			
			node = new TreeNode(LangUtil.translate("新建方案"), typeCreate);
			node.index = 32768;
			items.add(node);
			
			node = new TreeNode(LangUtil.translate("方案管理"), typeManage);
			node.index = 32768;
			items.add(node);
		    adapter.notifyDataSetChanged();
		}
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that UiHelper handles, shown by a non-negative return, stop here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
		{
			return;
		}
		// The manager result reloads the rows whatever the result code or extras, since schemes
		// may have changed there.
		if(requestCode == reqProjMgr)
		{
			loadItems();
			return;
		}
		// Every other result needs extras, so results without them are ignored.
		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if(extras == null) return;
		
		switch(requestCode)
		{
		case reqProjSet:
		case reqPointSelect:
		{
			if(requestCode == reqPointSelect)
			{
				// With at least one picked point, a scheme with a generated name is built and sent
				// to RelateProjSetActivity in short mode; that result comes back here as
				// reqProjSet.
				VcCadCoordAdj[] points = DataUtils.castObject( OvSerializableArray.gettSerializableArray(extras, "oarrOvRelSel"), VcCadCoordAdj[].class );
				if(DataUtils.arrayLength(points) > 0)
				{
					String name = JNIOMapSrv.MakeOvRelateProjName();
					VcOvRelateProj proj = new VcOvRelateProj();
					proj.strName = DataUtils.utf8Bytes(name);
					proj.pPoint = points;
					
		        	Bundle bundle=new Bundle();
		        	bundle.putBoolean("bShortVer", true);
		        	bundle.putSerializable("ovRelateProj", proj);
		    		UiHelper.startActivityForResultWithExtras(this, RelateProjSetActivity.class, reqProjSet, bundle);
		    		
		    		return;
				}
			}
			else
			{
				// Only a returned scheme with at least one point is added, made current and shown.
				VcOvRelateProj proj = DataUtils.castObject(extras.getSerializable("ovRelateProj"), VcOvRelateProj.class);
				if(proj != null && DataUtils.arrayLength(proj.pPoint) > 0)
				{
					JNIOMapSrv.AddOvRelateProjListInfo(proj);
					currentProjName = DataUtils.bytesToString(proj.strName);
					loadItems();
				}
			}
			
			break;
		}
		case 1:
		{
			// iData holds the row position that onItemClick passed to
			// SingleCheckActivity.launchFromItem, so the chosen index updates that row and
			// currentProjName.
			int nSelect = extras.getInt("nSelect");
			int nId = extras.getInt("iData");
			TreeNode node = (TreeNode)items.get(nId);
			if(node != null)
			{
				node.valueIndex = nSelect;
				node.syncValue();
				currentProjName = node.getCurrentName();
				adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
		
	}
    
	@Override
	public void onClick(View v) {
		if(v == closeButton)
		{
			finish();
		}
		else if(v == saveButton)
		{
		    // Nothing is stored unless the current name passes the check.
		    if (!oFun.checkRelateProjName(this, currentProjName)) return;
		    
		    JNIOMapSrv.SetOvRelateProjSysName(currentProjName);
			UiHelper.finishCancelled(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.customCoordSetLayout);

		titleView = (TextView) findViewById(ViewIds.titleText);
		closeButton = (Button) findViewById(ViewIds.backButton);
		saveButton = (Button)findViewById(ViewIds.okButton);
		listView = (ListView) findViewById(ViewIds.itemList);
		
		setupTexts();
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
		closeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter must exist before loadItems, which calls notifyDataSetChanged on it.
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		// Read before loadItems so the scheme row preselects the saved system scheme.
		currentProjName = JNIOMapSrv.GetOvRelateProjSysName();
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		if(parent == listView)
		{
			TreeNode node = (TreeNode)items.get(pos);
			if(node == null) return;
			
			int code = node.code;
			LangUtil.discard(code);
			if(code == typeProject)
			{
				// Opens the single choice list for this row, passing its position so the result
				// can find the row again.
				SingleCheckActivity.launchFromItem(this, pos, node);
				return;
			}
			else if(code == typeManage)//方案管理
			{
				UiHelper.startActivityForResultWithExtras(this, RelateProjMgrActivity.class, reqProjMgr, null);
			}
			else if(code == typeCreate)
			{
	        	Bundle bundle=new Bundle();
	        	bundle.putInt("iSltType", 2);
	    		// Starts point selection, whose result under reqPointSelect begins creating a
	    		// scheme.
	    		UiHelper.startActivityForResultWithExtras(this, RelatePointMgrActivity.class, reqPointSelect, bundle);
			}
		}
	}
}
