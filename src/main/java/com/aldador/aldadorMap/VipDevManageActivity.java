/*
 * Lists the devices bound to a VIP account and lets the user unbind one by paying with score
 * points or a coin balance. On create it reads the status object from the launching intent,
 * registers for command results 192, 144 and 194, and requests the bind list. A tap on a device
 * row opens SingleCheckActivity with the payment choices; its result comes back through
 * onActivityResult to unbindDevice, which checks the balance, confirms, sends the delete request
 * and shows a wait dialog. Results for 194 request the list again, and results for 192 and 144
 * replace bindList or vipStatus and rebuild the rows.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class VipDevManageActivity extends ImmersiveBaseActivity
implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallback, DialogHandler {
	TextView titleText;
	Button closeButton;
	Button confirmButton;
	ListView deviceListView;
	
	/**
	 * Set by initBundleData and replaced by each successful 144 result. Most methods here read it
	 * without a null check, so they rely on onCreate having stopped early when it was missing.
	 */
	VcUserVipStatus vipStatus = null;
	/**
	 * Stays null until the first 192 result arrives; the index checks treat null as length zero,
	 * so taps before then do nothing.
	 */
	UserVipBind[] bindList = null;

	final int mode = 1;
	ArrayList listItems = new ArrayList();
	ListItemAdapter2 adapter = null;
	
	String headerText;
	String tipText;
	/**
	 * Wait dialog for the unbind request. It is cleared either when it finishes a command in
	 * onResult or when handleDialog is passed the same dialog.
	 */
	CommandProgressDialog pendingDialog = null;
	
	@Override
	public boolean handleDialog(AlertDialog dialog) {
		if (pendingDialog == dialog) {
			pendingDialog = null;
			return true;
		}
		return false;
	}
	public VipDevManageActivity() {
		super();
	}
	
	/**
	 * Builds headerText, which becomes the first row of the list and the header of the payment
	 * chooser.
	 */
	private void buildStatusText() {
		VcUserVipStatus vipStatus = this.vipStatus;
		String vipName = JNIOCommon.GetVipTypeName(vipStatus.iVipType,vipStatus.iVipLevel,true);
		// A score of -1 is passed when unbinding by score is not offered, that is when
		// iVipDelBindScore is zero or less.
		int iScore = vipStatus.iVipDelBindScore > 0 ? vipStatus.iMyScore : -1;
		String basicText = LangUtil.format("%s%s%s, %s", LangUtil.translate("您当前是"), 
				LangUtil.getSpacer(), vipName,
				MapFunctions.buildPointsText(iScore, vipStatus.iMyOb, vipStatus.iMyIob));
		vipStatus = this.vipStatus;
		// The bind count and the unbind cost are appended only when iVipLevel is above zero.
		if (vipStatus.iVipLevel > 0) {
			String line1 = LangUtil.fillPlaceholders(LangUtil.translateWithLong("已绑定%1台设备", vipStatus.iBindCnt), vipStatus.iBindCnt);
			// Same formula as unbindDevice uses for coin types 1 and 2. For example, iVipUpgradeOb
			// 30 with an equal level of 2 gives 30 * 2 / 2 = 30. Integer division drops any half.
			int iDefaultUnbindOb = vipStatus.iVipUpgradeOb*JNIOmClient.GetVipEuqalLevel(vipStatus.iVipLevel)/2;
			vipStatus = this.vipStatus;
			if (vipStatus.iVipDelBindScore > 0) {
				int iDefaultUnbindScore = vipStatus.iVipDelBindScore*JNIOmClient.GetVipEuqalLevel(vipStatus.iVipLevel);
				basicText += LangUtil.format(", %s\n%s", line1, LangUtil.fillPlaceholders(LangUtil.translate("每解绑一个设备需要%1积分或%2奥维币"), iDefaultUnbindScore,iDefaultUnbindOb));
			} else {
				basicText += LangUtil.format(", %s\n%s", line1, LangUtil.fillPlaceholders(LangUtil.translate("每解绑一个设备需要%1奥维币"), iDefaultUnbindOb));
			}
		}
		this.headerText = basicText;
	}

	/**
	 * Returns false after calling finish() when there are no extras or no vipStatus, so onCreate
	 * can skip all view setup.
	 */
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		} else {
			this.vipStatus = DataUtils.getSerializable(bundle,"vipStatus",VcUserVipStatus.class);
			if (this.vipStatus == null) {
				AppLog.logDetail(this, "InitBundleData vipStatus == null");
				finish();
				return false;
			}
		}
		return true;
	}

	void initTexts()
	{
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("VIP设备解绑"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseBundle bundle;

		// A result that UiHelper handles itself (a return value of 0 or more) is not processed
		// here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		bundle = UiHelper.getResultExtras(resultCode, data);
		switch(requestCode)
		{
		case 1:
			if (bundle == null)
				break;
			// Request code 1 comes only from onItemClick. The chosen row index nSelect picks the
			// buy type out of iValueList, and iData carries the bind index back unchanged.
			unbindDevice(bundle.getIntArray("iValueList")[bundle.getInt("nSelect")],bundle.getInt("iData"));
			break;
		}
	}

	/**
	 * Checks that the chosen buy type can be paid for and shows a tip instead when it cannot. The
	 * request is sent only from the confirmation dialog's positive action.
	 */
	void unbindDevice(int iBuyType,int iBindIndex) {
		if (!oFun.checkCanOperate(this, null, null)) {
			return;
		}
		// Guards against a bind list that was replaced, or never loaded, after the chooser was
		// opened.
		if (iBindIndex < 0 || iBindIndex >= DataUtils.arrayLength(this.bindList)) {
			oFun.showTip(this, LangUtil.getUnknownErrorText());
			return;
		}
		UserVipBind bindItem = this.bindList[iBindIndex];
		int iMacSn = bindItem.iMacSn;
		long idMac = bindItem.idMac;
		String buyTypeName = LangUtil.format("%s%s",LangUtil.getSpacer() ,JNIOCommon.GetOviCoinType(iBuyType,-1));

		int consumeOvb;
		// Buy type 3 pays in score. The cost is iVipDelBindScore times the equal level, and a cost
		// of zero means score is not accepted.
		if (iBuyType == 3) {
			consumeOvb = this.vipStatus.iVipDelBindScore*JNIOmClient.GetVipEuqalLevel(this.vipStatus.iVipLevel);
			if (consumeOvb == 0) {
				oFun.showTip(this, LangUtil.translate("目前不支持采用积分解除"));
				return;
			}
			if (this.vipStatus.iMyScore < consumeOvb) {
				oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translate("解除绑定需要%1%2，您只有%3%4"), consumeOvb, buyTypeName, this.vipStatus.iMyScore, buyTypeName));
				return;
			}
		} else if (iBuyType == 2 || iBuyType == 1) {
			consumeOvb = this.vipStatus.iVipUpgradeOb*JNIOmClient.GetVipEuqalLevel(this.vipStatus.iVipLevel)/2;
			int iMyOb;
			// With IS_DEF_OVB_ONLY both coin balances are added together. Otherwise type 2 is
			// checked against iMyOb and type 1 against iMyIob.
			if (JNIODef.IS_DEF_OVB_ONLY()) {
				iMyOb = this.vipStatus.iMyOb+this.vipStatus.iMyIob;
			} else {
				iMyOb = iBuyType == 2 ? this.vipStatus.iMyOb : this.vipStatus.iMyIob;
			}
			if (iMyOb < consumeOvb) {
				oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translate("解除绑定需要%1%2，您只有%3%4"), consumeOvb, buyTypeName, iMyOb, buyTypeName));
				return;
			}
		} else {
			oFun.showTip(this, LangUtil.getUnknownErrorText());
			return;
		}
		
		// Values are captured when the dialog opens. The request uses idMac, while the message
		// shows iMacSn.
		oFun.showConfirmDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("您确定要花%1%2解除编号为[%3]的VIP绑定吗？"), consumeOvb, buyTypeName, iMacSn),
				(DialogInterface arg0, int arg1) -> {
					JNIOmClient.SendDelVipBind(iBuyType,idMac);
					// The dialog is keyed to command 194, so onResult can close it when that
					// result arrives.
					pendingDialog = oFun.showCmdWaitDialog(VipDevManageActivity.this, 194, null, true);
				});
	}
	

	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When initBundleData fails, the layout and adapter are never set up.
		if (!initBundleData()) return;
		setContentView(ResourceIds3.layoutVipDevManage);
		
		titleText = (TextView)findViewById(ViewIds.textTitle);
		closeButton = (Button)findViewById(ViewIds.btnBack);
		confirmButton = (Button)findViewById(ViewIds.btnOk);
		deviceListView = (ListView)findViewById(ViewIds.listView);
		
		initTexts();
		
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		deviceListView.setOnItemClickListener(this);
		
		adapter = new ListItemAdapter2(this, listItems);
		deviceListView.setAdapter(adapter);
		
		buildStatusText();
		tipText = LangUtil.translate("每个VIP账号可关联5台不限种类的设备，用户登录成功后会自动与设备建立关联，如果要解除关联，则需要用积分或奥维币解除。每解除一个设备所需积分或奥维币为该VIP对应的半个月的服务费。");
		// The callbacks are registered before SendGetUserVipBind so that its reply is not missed.
		// onDestroy removes the same three registrations.
		OmCmdCallback.SetCmdCallback(192, true, 0, this);
		OmCmdCallback.SetCmdCallback(144, true, 0, this);
		OmCmdCallback.SetCmdCallback(194, true, 0, this);
		JNIOmClient.SendGetUserVipBind();
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(192, false, 0, this);
		OmCmdCallback.SetCmdCallback(144, false, 0, this);
		OmCmdCallback.SetCmdCallback(194, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!oFun.checkCanOperate(this, null, null)) {
			return;
		}
		if (parent == deviceListView) {
			// Header and tip rows carry code -1, so the range check below ignores taps on them.
			TreeNode node = (TreeNode)this.listItems.get(position);
			if (node == null) return;
			int bindIndex = node.code;
			if (bindIndex >= 0 && bindIndex < DataUtils.arrayLength(this.bindList)) {
				int buyCount = 0;
				int buyTypeArray[] = new int[3];
				ArrayList<String> buyTypeText = new ArrayList<>();
				// The labels and the values stay index-aligned because every add to buyTypeText is
				// paired with one write to buyTypeArray. There are at most three options, which
				// fits the array of size 3.
				if (this.vipStatus.iVipDelBindScore > 0) {
					buyTypeText.add(LangUtil.translate("使用积分解绑"));
					buyTypeArray[buyCount++] = 3;
				}
				if (JNIODef.IS_DEF_OVB_ONLY()) {
					buyTypeText.add(LangUtil.translate("使用奥维币解绑"));
					buyTypeArray[buyCount++] = 2;
				} else {
					buyTypeText.add(LangUtil.translate("使用奥维币解绑"));
					buyTypeArray[buyCount++] = 2;
					if (this.vipStatus.iMyIob > 0) {
						buyTypeText.add(LangUtil.translate("使用奥维币解绑"));
						buyTypeArray[buyCount++] = 1;
					}
				}
				String title = LangUtil.format("%s[%d]", LangUtil.translate("解绑设备"), bindList[bindIndex].iMacSn);
				Bundle bundle = new Bundle();
				bundle.putString("strTitle", title);
				bundle.putString("strHeader", headerText);
				bundle.putInt("nSelect", -1);
				bundle.putStringArrayList("strContentList", buyTypeText);
				bundle.putIntArray("iValueList", buyTypeArray);
				// The bind index is carried through SingleCheckActivity so that onActivityResult
				// knows which device was chosen.
				bundle.putInt("iData",bindIndex );
				UiHelper.startActivityForResultWithExtras(this, SingleCheckActivity.class, 1, bundle);
			}
		}
	}
	
	/**
	 * Rebuilds the rows in a fixed order: the header, then one row per device whose code is its
	 * index in bindList, then the tip row.
	 */
	public void refreshDeviceList() {
		this.listItems.clear();
		TreeNode node;
		node = new TreeNode(headerText,-1);
		this.listItems.add(node);
		int deviceCount = this.bindList != null ? this.bindList.length : 0;
		for(int i = 0; i < deviceCount;++i) {
			String name = LangUtil.translate("设备编号");
			name += ": "+this.bindList[i].iMacSn+"\n";
			name += LangUtil.translate("设备名称")+": "+DataUtils.bytesToString(this.bindList[i].strMacName)+"\n"
					+LangUtil.translate("设备类型")+": "+DateUtil.getMacTypeName(this.bindList[i].iOsType)+"\n";
			// A bind time of 0 is shown as an empty string instead of being formatted.
			String timeText = this.bindList[i].tmBind != 0 ? DateUtil.formatDateTime(this.bindList[i].tmBind, null) : "";
			name +=LangUtil.translate("绑定时间")+": "+timeText;
			node = new TreeNode(name,i);
			this.listItems.add(node);
		}
		node = new TreeNode(tipText,-1);
		this.listItems.add(node);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResult(NativeHandle result) {
		int group = result.group;
		int kind = result.kind;
		int subKind = result.subKind;
		// Any result may complete the pending wait dialog. The reference is dropped once
		// finishCommand reports that it handled the group.
		if (pendingDialog != null && pendingDialog.finishCommand(group, this)) {
			pendingDialog = null;
		}
		switch (group) {
		// For 192, a non-zero subKind is treated as a timeout, and null extra data as a failure.
		// Otherwise the extra data is converted into the new bindList.
		case 192:
			if (subKind != 0) {
				oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			if (result.extra == null) {
				oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息失败"));
				return;
			}
			this.bindList = (UserVipBind[])DataUtils.toTypedArray(result.extra, UserVipBind.class);
			refreshDeviceList();
			break;
		// For 194, the list is requested again whatever the outcome, and kind 0 means the unbind
		// failed.
		case 194:
			if (subKind != 0) {
				oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			JNIOmClient.SendGetUserVipBind();
			JNIOmClient.GetMacServiceStatus();
			if (kind == 0) {
				oFun.showTip(this, LangUtil.translate("解除绑定失败"));
			} else {
				JNIOmClient.GetMacServiceStatus();
				oFun.showTip(this, LangUtil.translate("解除绑定成功"));
			}
			break;
		case 144:
			if (subKind != 0) {
				oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			// For 144, a negative kind or missing data leaves the current status unchanged.
			// Otherwise the header text and the rows are rebuilt from the new status.
			if (kind < 0 || result.extra == null) {
				return;
			}
			this.vipStatus = (VcUserVipStatus)result.extra;
			buildStatusText();
			refreshDeviceList();
			break;
		}
	}

}
