/*
 * Lets the user pick a start-up mode from a short list and reports the choice back to the
 * launching screen. onCreate reads the config path, map path and an info text from the intent
 * extras, then builds four rows: a header, three actions and a trailing info row. Normal and quit
 * each finish at once with an OK result whose iModeSlt matches the row code, 1 or 3. Maintenance
 * opens ModeFixActivity with both paths and keeps this screen open. Closing by button or back
 * returns bClose=true instead of a mode.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ModeSltActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {

	/**
	 * The header and info rows both carry code -1, so selecting them matches no branch.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View parent, TreeNode item, Object obj) {
		int modeItem = item.code;
		if (modeItem == modeNormal)
		{
			Bundle bundle = new Bundle();
			// This 1 equals modeNormal, so the caller receives the same number as the row code.
			bundle.putInt("iModeSlt", 1);
			UiHelper.finishOkWithExtras(this, bundle);
		}
		else if(modeItem == modeMaintain)
		{
			Bundle bundle = new Bundle();
			bundle.putString("strCfgPath", cfgPath);
			bundle.putString("strMapPath", mapPath);
			// This screen stays open, so the user returns to the mode list after maintenance.
			UiHelper.startActivityForDefaultResult(this, ModeFixActivity.class, bundle);
		}
		else if(modeItem == modeQuit)
		{
			Bundle bundle = new Bundle();
			// This 3 equals modeQuit.
			bundle.putInt("iModeSlt", 3);
			UiHelper.finishOkWithExtras(this, bundle);
			
		}
	}
	
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	String cfgPath;
	String mapPath;
	/**
	 * Text for the trailing row; it is null if the extras lack strModeSltInfo.
	 */
	String modeInfo;
	
	final int modeNormal = 1;
	final int modeMaintain = 2;
	final int modeQuit = 3;
	
	/**
	 * With no extras, this finishes and returns false, so onCreate never sets the layout.
	 */
	boolean initBundleData() {
		Intent intent = this.getIntent();
		
	    Bundle bundle = intent.getExtras();    
	    if( bundle == null )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		cfgPath = bundle.getString("strCfgPath");
		mapPath = bundle.getString("strMapPath");
		modeInfo = bundle.getString("strModeSltInfo");

		return true;
	}
	
	TextView titleView;
	Button closeButton;
	Button hiddenButton;
	ListView listView;
	
	void updateTitle(){   
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("奥维互动地图 - 模式选择"));
   }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// A non-negative return means UiHelper consumed the result, for example the default result
		// from ModeFixActivity.
		if (0 <= UiHelper.handleActivityResult(this, requestCode, resultCode, data)) {
			return;
		}
		UiHelper.getResultExtras(resultCode, data);
	}	

	@Override
	public void onClick(View v) {
		if(v == closeButton)
		{
			closeModule();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	if( !initBundleData() ) return;
        setContentView(ResourceIds3.titledList);

    	titleView = (TextView)findViewById(ViewIds.titleText);      
    	closeButton = (Button)findViewById(ViewIds.titleLeftButton);     
    	hiddenButton = (Button)findViewById(ViewIds.titleRightButton); 
    	
    	listView = (ListView)findViewById(ViewIds.itemList);
    	
    	updateTitle();
    	
    	
        hiddenButton.setOnClickListener(this);
        UiHelper.setVisibilityIfChanged(hiddenButton, View.GONE);
        closeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        
        // Created before loadMenuItems, which reads adapter.style.
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        loadMenuItems();
        
        // Back is routed to closeModule, so a back press never passes as a mode choice.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				closeModule();
			}
		});
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	/**
	 * The result carries bClose and no iModeSlt.
	 */
	void closeModule() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bClose", true);
		UiHelper.finishOkWithExtras(this, bundle);
	}

	public void loadMenuItems() {
		// Clearing first keeps repeated calls from duplicating rows.
		items.clear();

		TreeNode tmp = new TreeNode(LangUtil.translate("奥维互动地图 - 模式选择"), -1);
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("正常模式"), modeNormal);
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("维护模式"), modeMaintain);
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("结束程序"), modeQuit);
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);
		// Appended last with code -1 and no holder, so it only shows text and triggers no action.
		tmp = new TreeNode(modeInfo, -1);
		items.add(tmp);
		adapter.notifyDataSetChanged();
	}

}
