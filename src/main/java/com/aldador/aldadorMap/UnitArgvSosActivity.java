/*
 * Loads and edits up to three SOS numbers on a device, in family mode when the caller asks for it.
 * onCreate registers for command group 506 replies and sends a query. The first SOS reply fills
 * both the saved and the edited arrays and enables the confirm button. Editing a row changes only
 * sosNumbers. On confirm, numbers cleared since loading are deleted first; when the deletion reply
 * arrives, onResult sends the full set, and the reply to that is shown as the outcome.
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

public class UnitArgvSosActivity extends ImmersiveBaseActivity
	   implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback
{
	ListView listView;
	TopBarViews views;
	/**
	 * Intent extra key for the family flag; UnitArgvInfoActivity sets it true for family-type
	 * devices.
	 */
	public static String EXTRA_FAMILY = "bFamily";
	final int itemSos = 12;
	final int SOS_COUNT = 3;
	
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	long deviceId;
	int devType;
	boolean isFamily;

	/**
	 * Numbers as edited by the user; 0 marks an empty slot.
	 */
	long sosNumbers[] = new long[SOS_COUNT];
	/**
	 * Numbers as loaded from the device, compared with sosNumbers to find slots the user has
	 * cleared.
	 */
	long savedSos[] = new long[SOS_COUNT];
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
		isFamily = bundle.getBoolean(EXTRA_FAMILY);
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
			// 计算SOS删除标志
			boolean delete1 = false, delete2 = false, delete3 = false;
			if (devType != IntConstants.DEV_TYPE_WHITELIST) {
				delete1 = savedSos[0] > 0 && sosNumbers[0] == 0;
				delete2 = savedSos[1] > 0 && sosNumbers[1] == 0;
				delete3 = savedSos[2] > 0 && sosNumbers[2] == 0;
			}
			
			// 有号码被清空时先发送删除, 否则直接发送号码
			boolean sent;
			// When anything is deleted, the numbers themselves are sent later, from onResult, once
			// the deletion reply arrives.
			if(delete1 || delete2 || delete3) {
				sent = JNIOmClient.SendUserDevCmdDelSos(deviceId, devType, delete1, delete2, delete3, isFamily);
			} else {
				sent = JNIOmClient.SendUserDevCmdSos(deviceId, devType, sosNumbers[0], sosNumbers[1], sosNumbers[2], isFamily);
			}
			if(!sent) {
				oFun.showMessageWithTitle(this, null, LangUtil.translate("设备不在线, 无法设置参数"));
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
		UiHelper.setEnabledIfChanged(views.rightButton, false);
		rebuildItems();
		OmCmdCallback.SetCmdCallback(506, true, 0, this);
		// The query passes -1, 0, 0 as the numbers; its reply is told apart from a set result only
		// by loaded still being false.
		if(!JNIOmClient.SendUserDevCmdSos(deviceId, devType, -1, 0, 0, isFamily)) { // 先查询SOS号码, 失败再提示
			oFun.showMessageWithTitle(this, null, LangUtil.translate("设备不在线, 无法设置参数"));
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
			if (code == itemSos) {
				editSosNumber(item);
			}
		}
	}

	void setLabels() {
		UiHelper.setTextIfChanged(views.titleText, LangUtil.format("%s(SOS)", LangUtil.translate("设置设备参数")));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("确定"));
	}
	public void rebuildItems() {
		items.clear();
		
		boolean visible = views.rightButton.isEnabled();
		
		for(int i = 0; i < SOS_COUNT; ++i) {
			StringBuffer sb = new StringBuffer("SOS ");
			sb.append(i + 1);
			
			TreeNode treeNode = new TreeNode(sb.toString(), itemSos);
			long number = this.sosNumbers[i];
			// Empty slots (0) are shown with no value.
			treeNode.value = number != 0 ? String.valueOf(number) : null;
			treeNode.index = 112;
			treeNode.visible = visible;
			// sortOrder holds the 1-based slot so editSosNumber can find the array index.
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
			// A deletion reply starts the second step of onClick's delete-then-set sequence by
			// sending the edited numbers.
			if(outDevCmd.iCmdID == IntConstants.CMD_ID_DEL_SOS) {
				JNIOmClient.SendUserDevCmdSos(deviceId, devType, sosNumbers[0], sosNumbers[1], sosNumbers[2], isFamily);
				break;
			} else if(outDevCmd.iCmdID != IntConstants.CMD_ID_SOS)
				break;
			// 获取结果
			if(!loaded) {
				loaded = true;

				// The native reader fills a 100-slot buffer; only the first three slots are kept,
				// both as the baseline and as the editable copy.
				long sos[] = new long[100];
				JNIOmClient.GetUserDevCmdSos(outDevCmd.lpCmd, devType, sos, isFamily);
				System.arraycopy(sos, 0, savedSos, 0, SOS_COUNT);
				System.arraycopy(sos, 0, sosNumbers, 0, SOS_COUNT);

				UiHelper.setEnabledIfChanged(views.rightButton, true);
				rebuildItems();
				break;
			}
			String strOutCmd = DataUtils.bytesToString(outDevCmd.strCmd);
			boolean ok = JNIOmClient.GetUserDevCmdOk(outDevCmd.strCmd, devType);
			String notice = ok ?
					LangUtil.translate("操作成功") :
						LangUtil.format("%s: %s", LangUtil.translate("操作失败"), strOutCmd);
			UnitArgvSosActivity activity = this;
			oFun.showMessageWithCallbacks(this, null, notice,
					(d, w) -> UiHelper.finishCancelled(activity), null);
			break;
		}
	}

	void editSosNumber(TreeNode treeNode) {
		int code = treeNode.code;
		if(code != itemSos) 
			return;
		// sortOrder is 1-based, so row "SOS 2" has sortOrder 2 and edits sosNumbers[1]; values
		// outside 1..3 are ignored.
		int iData = treeNode.sortOrder - 1;
		if(iData < 0 || iData >= SOS_COUNT)
			return;
		String strEdit = treeNode.value;
		String strTitle = treeNode.title;
		
		UnitArgvSosActivity activity = this;
		InputDialogHelper.showSimpleInputDialog(this, text -> {
			// An empty entry leaves the slot as it was; other text is converted by
			// JNIOCommon.hatoll and stored.
			if (text.isEmpty()) {
				return;
			}
			long number = JNIOCommon.hatoll(text);
			activity.sosNumbers[iData] = number;
			activity.rebuildItems();
		}, strTitle, LangUtil.format("%s:", LangUtil.translate("请输入")),
				strEdit, null, null, 1);
	}
}
