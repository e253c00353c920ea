/*
 * Lets the user view and change a device's reporting interval, and open the SOS or whitelist
 * editors for that device. onCreate reads the device id and type from the intent and builds the
 * interval choices. It then registers for command group 506 replies and sends a mode query.
 * onResult reads the first mode reply as the current setting and enables the confirm button. It
 * reads any later mode reply as the outcome of a change. refreshRows rebuilds the list whenever
 * the button state or the chosen interval changes, and the button state decides both sending and
 * opening the sub-editors.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class UnitArgvInfoActivity extends ImmersiveBaseActivity
	   implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, ItemActionListener
{
	ListView listView;
	TopBarViews views;
	/**
	 * itemInterval is also the request code that onActivityResult matches for the interval
	 * picker's result.
	 */
	final int itemInterval = 21;
	final int itemSos = 22;
	final int itemWhitelist = 23;

	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	
	long deviceId;
	int devType;
	/**
	 * Interval in seconds that confirm will send; 0 means nothing is chosen yet, and onClick
	 * refuses to send it.
	 */
	int selectedInterval;
	/**
	 * Set by the first mode reply, so that later replies are read as results of a send rather than
	 * as the loaded setting.
	 */
	boolean loaded = false;
	NameList intervalOptions = new NameList();
	
	@Override
	public void onItemAction(ArrayAdapter owner, int position, View view, TreeNode item, Object holder) {
		int code = item.code;
		
		// Only the SOS and whitelist rows act, and only while the confirm button is enabled, so
		// the editors can't open before the settings load or while a send is pending.
		if ((code != itemSos && code != itemWhitelist) || !views.rightButton.isEnabled()) {
			return;
		}
		
		Bundle bundle = new Bundle();
		bundle.putLong("idDev", deviceId);
		bundle.putInt("iDevType", devType);
		
		if (code == itemSos) {
			bundle.putBoolean(UnitArgvSosActivity.EXTRA_FAMILY, false);
			UiHelper.startActivityForDefaultResult(this, UnitArgvSosActivity.class, bundle);
		} else {
			// For a family-type device the second row opens the SOS editor in family mode instead
			// of the whitelist editor.
			if (devType == IntConstants.DEV_TYPE_FAMILY) {
				bundle.putBoolean(UnitArgvSosActivity.EXTRA_FAMILY, true);
				UiHelper.startActivityForDefaultResult(this, UnitArgvSosActivity.class, bundle);
			} else {
				UiHelper.startActivityForDefaultResult(this, UnitArgvWhitelistActivity.class, bundle);
			}
		}
	}

	/**
	 * Returns false when the extras are missing or the device id is 0, which makes onCreate finish
	 * at once.
	 */
	boolean readIntentArgs()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		deviceId = bundle.getLong("idDev");
		devType = bundle.getInt("iDevType");
		if(deviceId == 0){
			DebugLog.logDetail(this, "InitBundleData data == 0");
			return false;
		}	
		return true;
	}

	void setLabels()
	{
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("设置设备参数"));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("确定"));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that UiHelper did not handle itself, shown by a negative return, are
		// processed here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0){
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;
			switch(requestCode){
			case itemInterval:
				int nSelect = bundle.getInt("nSelect");
				int iData = bundle.getInt("iData");
				// iData is read back as a position in items; position 0 is the blank header row,
				// so the interval row is at position 1.
				TreeNode treeNode = (TreeNode)items.get(iData);
				if(treeNode == null)
					break;
				treeNode.valueIndex = nSelect;
				// The picked index is turned back into its seconds value, so onClick sends seconds
				// rather than a list index.
				selectedInterval = treeNode.getCurrentIntValue();
				treeNode.syncValue();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	public void onClick(View v)
	{
		if(v == views.leftButton){
			finish();
			return;
		}
		if(v == views.rightButton){
			// After a send the button is disabled and the rows are rebuilt, so nothing can be
			// edited until the device's reply reaches onResult.
			if(selectedInterval == 0) {
				oFun.showMessage(this, LangUtil.translate("请选择定位间隔"));
				return;
			}
			if(!JNIOmClient.SendUserDevCmdMode(deviceId, devType, selectedInterval)) {
				oFun.showMessage(this, LangUtil.translate("设备不在线, 无法设置参数"));
				return;
			}
			UiHelper.setEnabledIfChanged(views.rightButton, false);
			refreshRows();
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
		if(!readIntentArgs())
		{
			finish();
			return;
		}
		setContentView(ResourceIds3.listTitleLayout);
		listView = (ListView)findViewById(ViewIds.listView);
		views = new TopBarViews(this);
		setLabels();
		listView.setOnItemClickListener(this);
		views.setClickListeners(this, true);
		
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		// Interval choices in seconds; whitelist-type devices start at index 2, which skips 10 and
		// 20 and leaves 9 choices from 30 to 3600.
		int[] ai32Second = {10, 20, 30, 60, 120, 180, 300, 600, 1200, 1800, 3600};
		int iStartIndex = 0;
		if(devType == IntConstants.DEV_TYPE_WHITELIST)
			iStartIndex = 2;
		for(int i = iStartIndex; i < ai32Second.length; ++i) {
			int value = ai32Second[i];
			String name = JNIOCommon.GetTimeSecText(value);
			intervalOptions.addNamedValue(name, value);
		}
		
		// The button starts disabled, so no row acts until the mode reply loads the current
		// interval.
		UiHelper.setEnabledIfChanged(views.rightButton, false);
		refreshRows();
		// Registered before the query is sent so the reply can reach onResult; onDestroy removes
		// the registration.
		OmCmdCallback.SetCmdCallback(506, true, 0, this);
		if(!JNIOmClient.SendUserDevCmdMode(deviceId, devType, 0)) { // 先查询设备模式, 失败再提示
			oFun.showMessage(this, LangUtil.translate("设备不在线, 无法设置参数"));
		}
	}

	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback(506, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(parent == listView){
			TreeNode item = (TreeNode)items.get(position);
			if(item == null)
				return;
			int code = item.code;
			LangUtil.unused(code);
			if(code == itemInterval){
				SingleCheckActivity.launchFromItem(this, position, item);
			}
		}
	}
	public void refreshRows() {
		items.clear();
		TreeNode treeNode;
		// Blank header row with code -1, which onItemClick and onItemAction both ignore.
		treeNode = new TreeNode("", -1);
		items.add(treeNode);
		
		// Rows are flagged visible only while the confirm button is enabled, that is after the
		// setting has loaded and before a send.
		boolean visible = views.rightButton.isEnabled();
		
		treeNode = new TreeNode(LangUtil.translate("定位间隔"), itemInterval);
		treeNode.index = 32768;
		treeNode.bindIntNameData(intervalOptions);
		treeNode.selectIntValue(selectedInterval, -1);
		treeNode.visible = visible;
		treeNode.syncValue();
		items.add(treeNode);
		
		treeNode = new TreeNode("", itemSos);
		treeNode.index = 128;
		treeNode.tip = LangUtil.translate("设置SOS号码");
		treeNode.visible = visible;
		treeNode.holder = this;
		items.add(treeNode);
		
		// 该类型设备还要设置白名单
		if(devType == IntConstants.DEV_TYPE_WHITELIST) {
			treeNode = new TreeNode("", itemWhitelist);
			treeNode.index = 128;
			treeNode.tip = LangUtil.translate("设置白名单");
			treeNode.visible = visible;
			treeNode.holder = this;
			items.add(treeNode);
		}
		
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onResult(NativeHandle result) {
		int cmd = result.group, param1 = result.kind, param2 = result.subKind;
		int size = result.slotCount;
		long data = result.nativePtr;
		LangUtil.unused(cmd, param1, param2, data, size);

		switch(cmd) {
		case 506:
			VcOutDevCmd outDevCmd = JNIODeco.decodeOutDevCmd(data, size);
			if(outDevCmd == null) {
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				break;
			}
			if(outDevCmd.iCmdID != IntConstants.CMD_ID_MODE)
				break;
			// The first mode reply answers the query from onCreate. A value of 0 or less leaves
			// the button disabled and shows an error, while loaded stays true, so any further
			// reply is read as a send result.
			if(!loaded) {
				loaded = true;
				this.selectedInterval = JNIOmClient.GetUserDevCmdMode(outDevCmd.lpCmd, devType);
				if(selectedInterval > 0) {
					UiHelper.setEnabledIfChanged(views.rightButton, true);
					refreshRows();
					break;
				} else {
					oFun.showMessage(this, LangUtil.translate("获取参数出错"));
				}
				break;
			}
			String strOutCmd = DataUtils.bytesToString(outDevCmd.strCmd);
			// Later replies report the outcome; dismissing the dialog finishes the screen as
			// cancelled, whether the send succeeded or failed.
			boolean ok = JNIOmClient.GetUserDevCmdOk(outDevCmd.strCmd, devType);
			String notice = ok ? 
					LangUtil.translate("操作成功") :
						LangUtil.format("%s: %s", LangUtil.translate("操作失败"), strOutCmd);
			UnitArgvInfoActivity activity = this;
			oFun.showMessageWithCallbacks(this, null, notice,
					(d, w) -> UiHelper.finishCancelled(activity), null);
			break;
		}
	}
}
