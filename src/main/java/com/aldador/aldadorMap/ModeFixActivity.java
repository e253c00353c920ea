/*
 * Shows a maintenance menu and sends each chosen row either to a sub-screen or to a native call.
 * onCreate reads the config and map paths from the launching intent's extras, binds the
 * titled-list layout and fills `items` through loadMenuItems. Because each action row's holder is
 * this activity, the adapter reports row actions back through onItemAction. The backup, favourites
 * and data rows pass both paths on to their own screens, each under its own request code. The
 * clear row asks for confirmation first and then calls native code. The close button and the back
 * gesture both finish through closeModule.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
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

public class ModeFixActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {

	/**
	 * Branches on the row code that loadMenuItems stored. The header row carries -1 and matches no
	 * branch, so choosing it does nothing. The paths are forwarded as read, so they are null if
	 * the launching extras lacked them.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View parent, TreeNode item, Object obj) {
		int modeItem = item.code;
		if (modeItem == modeBackup)
		{
			Bundle bundle = new Bundle();
			bundle.putString("strCfgPath", cfgPath);
			bundle.putString("strMapPath", mapPath);
			UiHelper.startActivityForResultWithExtras(this, BackupAndRecoveryActivity.class, backupRequestCode, bundle);
			
		}
		else if (modeItem == modeFav)
		{
			Bundle bundle = new Bundle();
			bundle.putString("strCfgPath", cfgPath);
			bundle.putString("strMapPath", mapPath);
			UiHelper.startActivityForResultWithExtras(this, MapFavFixActivity.class, mapFavRequestCode, bundle);
		}
		else if (modeItem == modeData)
		{
			Bundle bundle = new Bundle();
			// Only the data screen gets this flag; the other two screens receive just the paths.
			bundle.putBoolean("bDataMgr", true);
			bundle.putString("strCfgPath", cfgPath);
			bundle.putString("strMapPath", mapPath);
			UiHelper.startActivityForResultWithExtras(this, DataDelActivity.class, dataDelRequestCode, bundle);
			
		}
		else if (modeItem == modeClear)
		{
			ModeFixActivity activity = this;
			// The prompt warns that earlier crash records will be erased, so the next launch will
			// no longer open mode selection by itself. The native call runs only after
			// confirmation, and any non-negative return selects the success message.
			oFun.showConfirm(this, null, LangUtil.translate("该功能将清除之前的异常信息，那么下次将不会自动进入模式选择界面。\n确定要继续吗？"), (DialogInterface arg0, int arg1)->{
				oFun.showAlert(activity, null, LangUtil.translate(0 <= JNIOMapSrvFunc.HandleCorePanicTimes(activity.cfgPath, JNIODef.CORE_PANIC_TIMES_OPT_DEL)?"操作成功":"操作失败"));	
			});
		}
	}
	
	/**
	 * These codes tell onActivityResult which of the three sub-screens is returning; each value
	 * must stay distinct.
	 */
	final int backupRequestCode = 101;
	final int mapFavRequestCode = 102;
	final int dataDelRequestCode = 103;
	/**
	 * The same list instance is handed to the adapter in onCreate, so loadMenuItems must refill it
	 * in place rather than replace it.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	String cfgPath;
	String mapPath;
	
	/**
	 * Stored in TreeNode.code and matched in onItemAction. They must stay distinct from each other
	 * and from -1, the header row's code.
	 */
	final int modeBackup = 1;
	final int modeFav = 2;
	final int modeData = 3;
	final int modeClear = 4;
	
	/**
	 * With no extras at all, this finishes the activity and returns false, and onCreate then stops
	 * before any layout is set. Missing individual keys only leave the paths null.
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

		return true;
	}
	
	TextView titleView;
	Button closeButton;
	Button hiddenButton;
	ListView listView;
	
	void updateTitle(){   
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("奥维互动地图 - 维护模式"));
   }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// A non-negative return means UiHelper handled the result, so the generic extraction below
		// is skipped.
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
        
        // The adapter must exist before loadMenuItems, which reads adapter.style for every action
        // row.
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        loadMenuItems();
        
        // Back goes through closeModule, so it returns the same OK result with bClose as the close
        // button does.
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
	 * Finishes with RESULT OK and bClose=true in the extras, not with a cancel.
	 */
	void closeModule() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bClose", true);
		UiHelper.finishOkWithExtras(this, bundle);
	}

	public void loadMenuItems() {
		// Clearing first keeps repeated calls from duplicating rows.
		items.clear();

		TreeNode tmp = new TreeNode(LangUtil.translate("奥维互动地图 - 维护模式"), -1);
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("收藏夹备份与恢复"), modeBackup);
		// The tip repeats the title, index takes the adapter's style, and holder lets the adapter
		// call onItemAction on this activity; the header row gets none of these.
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("收藏夹维护"), modeFav);
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("数据初始化"), modeData);
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);
		tmp = new TreeNode(LangUtil.translate("清除异常"), modeClear);
		tmp.tip = tmp.title;
		tmp.index = adapter.style;
		tmp.holder = this;
		items.add(tmp);

		// Without this call the ListView keeps showing the old rows.
		adapter.notifyDataSetChanged();
	}

}
