/*
 * Lets the user edit the 3D view settings held in AppSettings: the elevation lock, the elevation,
 * the eye yaw, the distance type and a fixed eye distance. buildItems rebuilds every row from
 * AppSettings. The elevation row appears only while the lock is on, and the distance row only when
 * the distance type is 2. Toggling the lock or choosing a distance type calls buildItems again.
 * Numeric rows open an input dialog whose callback range-checks the parsed value, stores it and
 * resyncs that row. The distance-type row opens SingleCheckActivity, whose choice comes back
 * through onActivityResult.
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

public class SetBeeline3DViewActivity extends ImmersiveBaseActivity
	implements View.OnClickListener,
	AdapterView.OnItemClickListener,
	SlipButton.OnSlipChangedListener
{
	TextView titleView;
	Button closeButton;
	Button resetButton;
	ListView listView;
	
	final int elevationRequest = 102;
	final int yawRequest = 103;
	final int distanceRequest = 104;
	
	public int selectedIndex = 0;
	
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * These constants are the TreeNode codes given in buildItems and switched on in onItemClick,
	 * onActivityResult and showInputDialog.
	 */
	final int typeLock = 1;
	final int typeElevation = 2;
	final int typeYaw = 3;
	final int typeDistanceMode = 4;			// 视图距离类型
	final int typeDistance = 5;				// 视图距离

	@Override
	public void onSlipChanged(View v, boolean btnState) {
		SlipButton button = (SlipButton)v;
		int id = button.status;
		// Relies on the button's tag holding the row's TreeNode; its selected flag is updated
		// before the switch.
		TreeNode tn = (TreeNode)button.tag;
		tn.selected = btnState;
		switch(id) {
		case 1:
			AppSettings.setLockElevation(btnState);
			// Rebuilding adds or removes the elevation row to match the new lock state.
			buildItems();
			break;
		}
	}
	void initLabels() {

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("3D视图设置"));
		UiHelper.setTextIfChanged(resetButton, LangUtil.translate("关闭"));
	}
	public void buildItems() {
		
		TreeNode item;
		items.clear();

		item = new TreeNode(LangUtil.translate("锁定仰角"), 1);
		item.index = 2;	// row with a slip button
		item.slipListener = this;
		items.add(item);
		item.selected = AppSettings.lockElevation;
		if( AppSettings.lockElevation ) {
			// The anonymous subclass makes syncValue format the live setting, e.g. an
			// elevationDegree of 30 shows as "30.0°".
			item = new TreeNode( LangUtil.translate("仰角"), 2) {
				@Override
				public void syncValue() {
					value = LangUtil.format("%.1f°", AppSettings.elevationDegree);
				}
			};
			// Value rows share index 32768, unlike the toggle row's 2.
			item.index = 32768;
			item.syncValue();
			items.add(item);
			
		}
		item = new TreeNode( LangUtil.translate("视点偏角"), 3) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%.1f°", AppSettings.eyeYawDegree);
			}
		};
		item.index = 32768;
		item.syncValue();
		items.add(item);

		// Names for distance-type values 0, 1 and 2; only value 2 adds the editable distance row
		// below.
		NameList nu = new NameList();
		
		nu.addNamedValue(LangUtil.translate("默认"), 0);
		nu.addNamedValue(LangUtil.translate("当前海拔"), 1);
		nu.addNamedValue(LangUtil.translate("固定值"), 2);
		
		item = new TreeNode( LangUtil.translate("视点距离类型"), 4);
		item.index = 32768;
		item.bindIntNameData(nu);
		item.selectIntValue(AppSettings.eyeDistanceType, 0);
		item.syncValue();
		items.add(item);
		
		if( AppSettings.eyeDistanceType == 2 ) {
			// If no distance is stored yet, it is seeded from the current screen-middle 3D view,
			// so the row shows a real value.
			if( AppSettings.eyeToViewDistance == 0.0 )
				AppSettings.eyeToViewDistance = JNIOm3d.GetScreenMid3DViewAccurate().dEyeToView;
			item = new TreeNode( LangUtil.translate("视点距离"), 5) {
				@Override
				public void syncValue() {
					value = LangUtil.format("%.1fm", AppSettings.eyeToViewDistance);
				}
			};
			item.index = 32768;
			item.syncValue();
			items.add(item);
		}

		
		// The list was replaced wholesale, so the whole adapter is refreshed.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // A result of 0 or more means the helper handled it, so it is not processed again here.
	    if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
	        return;

	    BaseBundle bd;
	    bd = UiHelper.getResultExtras(resultCode, data);
	    if( bd != null )
	    {
	    	// iData is used as a row position, and the row's code must equal requestCode, so a
	    	// result that no longer matches its row is ignored.
	    	int nSltIndex = bd.getInt("nSelect");
	    	int iData = bd.getInt("iData");
	    	TreeNode item = (TreeNode)items.get(iData);
	    	if( item != null && item.code == requestCode ) {
		    	switch( requestCode ) {
		    	case typeDistanceMode:
			    	item.valueIndex = nSltIndex;
			    	item.syncValue();
		    		// Stores the chosen type; buildItems then adds or drops the distance row, e.g.
		    		// choosing 2 adds it.
		    		AppSettings.setEyeDistanceType( item.getCurrentIntValue() );	// 视点距离类型
		    		
					buildItems();

		    		break;
		    	}
	    	}

	    	
	    }
	}
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
			return;
		}
		// The right button ends through finishWithOkExtras with null extras, while the left one
		// only calls finish().
		if( v == resetButton ) {
			UiHelper.finishWithOkExtras(this, null);
			return;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.titledListLayout);
        titleView = (TextView) findViewById(ViewIds.titleText);
		closeButton = (Button) findViewById(ViewIds.leftButton);
		resetButton = (Button) findViewById(ViewIds.rightButton);
		listView = (ListView) findViewById(ViewIds.itemList);
		
		initLabels();
		// The right button is shown explicitly.
		UiHelper.setVisibilityIfChanged(resetButton, View.VISIBLE);
		
		closeButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// Created before buildItems, which notifies it.
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		
		buildItems();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode)items.get(position);
			if (item == null)
				return;
			// The lock row (code 1) is not handled here; its slip button changes it.
			switch( item.code ) {
			case typeElevation:
			case typeYaw:
			case typeDistance:
				
				showInputDialog(item);
				break;
			case typeDistanceMode:
				SingleCheckActivity.launchFromItem(this, position, item);
				break;
			}
		}
	}

	void showInputDialog(final TreeNode item) {

		// Captured as finals so the callback can use them after this method returns.
		final int type = item.code;
		final String szValue = item.value;
		StringCallback callback = new StringCallback() {
			@Override
			public void onResult(String text) {
				// An empty input leaves the setting unchanged.
				if (text.isEmpty()) {
					return;
				}

				byte[] utf8 = DataUtils.utf8Bytes(text);
				// Parses the text natively from its UTF-8 bytes.
				double val = JNIOCommon.batof(utf8);

				if (type == typeElevation) {
					// Out-of-range input is rejected with a message, e.g. 95 leaves
					// elevationDegree as it was.
					if (val < 0.0 || val > 90.0) {
						oFun.showMessageDialog(SetBeeline3DViewActivity.this, null,
								LangUtil.fillPlaceholders(
										LangUtil.translate("仰角范围必须在[%1 - %2]之间"), 0, 90));
						return;
					}
					AppSettings.setElevationDegree( val );
				} else if (type == typeYaw) {
					if (val < -180.0 || val > 180.0) {
						oFun.showMessageDialog(SetBeeline3DViewActivity.this, null,
								LangUtil.fillPlaceholders(
										LangUtil.translate("视点偏角范围必须在[%1 - %2]之间"), -180, 180));
						return;
					}
					AppSettings.setEyeYawDegree(val);
				} else if (type == typeDistance) {
					if (val < 0.0) {
						oFun.showMessage(SetBeeline3DViewActivity.this,
								LangUtil.translate("视点距离不能小于0"));
						return;
					}
					AppSettings.setEyeToViewDistance(val);
				}
				// Only this row's text is resynced; no rows are added or removed.
				item.syncValue();
				adapter.notifyDataSetChanged();
			}
		};

		String title = item.title;
		String hint = null;
		String value = szValue;
		String msg = LangUtil.format("%s:", LangUtil.translate("请输入"));
		if( type == typeElevation ) {
			value = LangUtil.format("%.1f°", AppSettings.elevationDegree);
		} else if( type == typeYaw ) {
			value = LangUtil.format("%.1f°", AppSettings.eyeYawDegree);
			// The yaw dialog passes 4 as the last argument and returns early; the other types fall
			// through to the shared call with 1.
			DialogUtils.showSimpleInputDialog(this, callback, title, msg ,
				value, hint, null, 4);
			return;
		} else if( type == typeDistance ) {
			value = LangUtil.format("%.1fm", AppSettings.eyeToViewDistance);
		}
		DialogUtils.showSimpleInputDialog(this, callback, title, msg ,
			value, hint, null, 1);
	}

}
