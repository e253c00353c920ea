/*
 * Loads and edits a device's 15-number whitelist. onCreate registers for command group 506 replies
 * and sends a whitelist query with a null list. The first whitelist reply fills numbers and
 * enables the confirm button, and the rows are rebuilt after every change. Confirm sends the whole
 * array. The next whitelist reply is then shown as success or failure, and dismissing that message
 * finishes the screen as cancelled.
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

public class UnitArgvWhitelistActivity extends ImmersiveBaseActivity
	   implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback
{
	ListView listView;
	TopBarViews views;
	final int itemNumber = 12;
	final int WHITELIST_SIZE = 15;
	
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	long deviceId;
	int devType;

	/**
	 * Whitelist as edited by the user; 0 marks an empty entry, which shows as a blank value.
	 */
	long numbers[] = new long[WHITELIST_SIZE];
	boolean loaded = false;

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

	public void onClick(View v) {
		if (v == views.leftButton) {
			finish();
			return;
		}
		if (v == views.rightButton) {
			// All 15 entries are sent together, empty ones included.
			if(!JNIOmClient.SendUserDevCmdWhitelist(deviceId, devType, numbers)) {
				oFun.showMessage(this, LangUtil.translate("设备不在线, 无法设置参数"));
				return;
			}
			UiHelper.setEnabledIfChanged(views.rightButton, false);
			rebuildItems();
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
		
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		
		// The button stays disabled until the first reply loads the current list, which also keeps
		// the rows flagged not visible in rebuildItems.
		UiHelper.setEnabledIfChanged(views.rightButton, false);
		rebuildItems();
		OmCmdCallback.SetCmdCallback(506, true, 0, this);
		if(!JNIOmClient.SendUserDevCmdWhitelist(deviceId, devType, null)) { // 先查询白名单, 失败再提示
			oFun.showMessage(this, LangUtil.translate("设备不在线, 无法设置参数"));
		}
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(506, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView){
			TreeNode item = (TreeNode)items.get(position);
			if(item == null)
				return;
			int code = item.code;
			LangUtil.unused(code);
			if (code == itemNumber) {
				editNumber(item);
			}
		}
	}

	void setLabels() {
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("设置设备参数(白名单)"));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("确定"));
	}
	public void rebuildItems() {
		items.clear();
		
		// Rows are flagged visible only while the confirm button is enabled.
		boolean visible = views.rightButton.isEnabled();
		
		for(int i = 0; i < WHITELIST_SIZE; ++i) {
			String formatted = LangUtil.format("%s%d", LangUtil.translate("电话"), i + 1);
			
			TreeNode treeNode = new TreeNode(formatted, itemNumber);
			long number = this.numbers[i];
			treeNode.value = number != 0 ? String.valueOf(number) : null;
			treeNode.index = 112;
			treeNode.visible = visible;
			// 1-based position that editNumber turns back into an array index.
			treeNode.sortOrder = i + 1; // 下标
			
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
			if(outDevCmd.iCmdID != IntConstants.CMD_ID_WHITELIST)
				break;
			// The first whitelist reply answers the query; GetUserDevCmdWhitelist fills a 100-slot
			// buffer, and only the first 15 slots are kept.
			if(!loaded) {
				loaded = true;

				long numbers[] = new long[100];
				JNIOmClient.GetUserDevCmdWhitelist(outDevCmd.lpCmd, devType, numbers);
				System.arraycopy(numbers, 0, this.numbers, 0, WHITELIST_SIZE);

				UiHelper.setEnabledIfChanged(views.rightButton, true);
				rebuildItems();
				break;
			}
			String strOutCmd = DataUtils.bytesToString(outDevCmd.strCmd);
			// Success is decided by the reply text containing "Success"; any other text is shown
			// after the failure label.
			boolean ok = strOutCmd.contains("Success");
			String notice = ok ?
					LangUtil.translate("操作成功") :
						LangUtil.format("%s: %s", LangUtil.translate("操作失败"), strOutCmd);
			UnitArgvWhitelistActivity activity = this;
			oFun.showMessageWithCallbacks(this, null, notice,
					(d, w) -> UiHelper.finishCancelled(activity), null);
			break;
		}
	}

	void editNumber(TreeNode treeNode) {
		int code = treeNode.code;
		if(code != itemNumber) 
			return;
		// For example, the third row has sortOrder 3 and edits numbers[2]; values outside 1..15
		// are ignored.
		int iData = treeNode.sortOrder - 1;
		if(iData < 0 || iData >= WHITELIST_SIZE)
			return;
		String strEdit = treeNode.value;
		String strTitle = treeNode.title;
		
		UnitArgvWhitelistActivity activity = this;
		InputDialogHelper.showSimpleInputDialog(this, text -> {
			// An empty entry leaves the number as it was; other text is converted by
			// JNIOCommon.hatoll and stored.
			if (text.isEmpty()) {
				return;
			}
			long number = JNIOCommon.hatoll(text);
			activity.numbers[iData] = number;
			activity.rebuildItems();
		}, strTitle, LangUtil.format("%s:", LangUtil.translate("请输入")),
				strEdit, null, null, 1);
	}
}
