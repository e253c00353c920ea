/*
 * Manages offline VIP authorisations for other machines from one list screen, backed by native
 * client calls. onCreate registers for commands 410, 408, 412 and 418, asks for the bound-machine
 * list, and disables the action buttons until an answer arrives. onResult receives each reply: 408
 * replaces vipInfoArray and rebuilds the list through reloadList, 410 and 412 trigger a fresh list
 * request, and 418 copies an auth code to the clipboard. Selection state is kept in each
 * VcMacVipInfo's bCheck flag, which the button handlers read through countCheckedVips and
 * getCheckedVips.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class VipAuthMgrActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ResultCallback {
	TextView titleView;
	Button backButton;
	Button addButton;
	ListView listView;
	LinearLayout buttonBar;
	Button selectAllButton;
	Button upgradeButton;
	Button deleteButton;
	Button genAuthCodeButton;
	Button closeButton;
	/**
	 * Row kinds stored in TreeNode.code; reloadList assigns them and onItemClick dispatches on
	 * them, while the header row uses -1 and so ignores clicks.
	 */
	final int itemTypeVip = 51;
	final int itemTypeMac = 1;
	final int itemTypeRegCode = 2;
	final int requestCodeUpgrade = 1001;

	/**
	 * Rows shown by the adapter, rebuilt from scratch on every reloadList; vipInfos mirrors only
	 * the VIP rows' data objects.
	 */
	ArrayList listItems = new ArrayList();
	ItemListAdapter4 adapter = null;
	ArrayList vipInfos = new ArrayList();
	public final int maxItemCount = 10;

	/**
	 * Text typed into the two editable rows, read by the add button and by those rows' syncValue.
	 */
	String macCode = "";
	String regCode = "";
	VcMacVipInfo[] vipInfoArray = null;

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
		if (v == addButton) {
			// The typed machine code and registration code are decoded together; a null result
			// means the pair did not decode and nothing is sent.
			VcMacVipInfo tmpMVI = JNIOMapSrvFunc.DecodeVipRegCode(DataUtils.utf8Bytes(macCode), DataUtils.utf8Bytes(regCode));
			if (null == tmpMVI) {
				oFun.showMessageDialog(this, null, LangUtil.translate("无效的机器码或注册码"));
				return;
			}
			// Adding this device's own machine code needs an extra confirmation; the request is
			// sent only if the user chooses OK.
			if (JNIOmClient.EqualMacId(tmpMVI.idMac)) {
				final VcMacVipInfo saveMVI = tmpMVI;
				String strCont = LangUtil.format("%s, %s", LangUtil.translate("你要添加的机器码是本机机器码, 离线授权绝大部分是为其它机器授权"), LangUtil.translate("确定要继续吗？"));
				DialogInterface.OnClickListener listenerOk = (dialog, which) -> {
                    VipAuthMgrActivity.this.setActionButtonsEnabled(false);
                    JNIOmClient.SendSetMacVipInfo(saveMVI);
                };
				DialogInterface.OnClickListener listenerCancel = (dialog, which) -> {};
				oFun.showTwoButtonDialog(VipAuthMgrActivity.this, LangUtil.translate("警告"), strCont, listenerOk, LangUtil.translate("确定"), listenerCancel, LangUtil.translate("取消"));
			}
			else {
				// Buttons stay disabled until a server reply re-enables them; a 410 or 412 reply
				// triggers a list refetch whose 408 reply does that.
				setActionButtonsEnabled(false);
				JNIOmClient.SendSetMacVipInfo(tmpMVI);
			}
			return;
		}
		if (v == this.selectAllButton) {
			for (Object yLoop0 : listItems) {
				TreeNode qcT0 = (TreeNode) yLoop0;
				// 51 is the same value as itemTypeVip, so only machine rows are selected; the
				// editable rows and header are skipped.
				if (51 != qcT0.code)
					continue;
				VcMacVipInfo oT0 = DataUtils.castOrNull(qcT0.userData, VcMacVipInfo.class);
				if (null == oT0)
					continue;
				qcT0.selected = true;
				oT0.bCheck = true;
			}
			adapter.notifyDataSetChanged();
			return;
		}
		if (v == this.upgradeButton) {
			int iSelCount = countCheckedVips();
			// Upgrade works on exactly one machine, so zero or several checked entries are both
			// rejected.
			if (iSelCount != 1) {
				oFun.showTip(VipAuthMgrActivity.this, LangUtil.translate("请选择单个条目"));
				return;
			}
            VcMacVipInfo oSelMVI = getCheckedVips()[0];
			Bundle extras = new Bundle();
			extras.putSerializable("oSelMacVipInfo", oSelMVI);
			// The result comes back through onActivityResult under requestCodeUpgrade.
			UiHelper.startActivityForResultWithExtras(this, MacVipUpgradeActivity.class, requestCodeUpgrade, extras);
			return;
		}
		if (v == this.deleteButton) {
			VcMacVipInfo[] tmpMVIArray = getCheckedVips();
			// getCheckedVips returns null rather than an empty array when nothing is checked, so
			// this test catches the no-selection case and the length check below does not.
			if (null == tmpMVIArray) {
				oFun.showTip(VipAuthMgrActivity.this, LangUtil.translate("请选择单个条目"));
				return;
			}
			int iCount = tmpMVIArray.length;
			if (0 == iCount) {
				oFun.showTip(VipAuthMgrActivity.this, LangUtil.translate("请选择机器"));
				return;
			}
			long[] idSelMacA = new long[iCount];
			for (int i0 = 0; i0 < iCount; i0++) {
				idSelMacA[i0] = tmpMVIArray[i0].idMac;
			}
			// Deletion runs only after the confirmation dialog; the ids are collected first so the
			// listener sends a fixed snapshot of the selection.
			final int iRealCount = iCount;

			DialogInterface.OnClickListener listener = (dialog, which) -> {
                VipAuthMgrActivity.this.setActionButtonsEnabled(false);
                JNIOmClient.SendDelMacVipInfo(idSelMacA, iRealCount);
            };
			oFun.showConfirmDialog(VipAuthMgrActivity.this, null, LangUtil.translate("确定要删除选中的对象吗？"), listener);
			return;
		}
		if (v == this.genAuthCodeButton) {
			int iSelCount = countCheckedVips();
			VcMacVipInfo[] tmpMVIArray = getCheckedVips();
			// Any number of checked machines is accepted, but only the first checked one in list
			// order gets a code.
			if (iSelCount <= 0) {
				oFun.showTip(VipAuthMgrActivity.this, LangUtil.translate("请选择机器"));
				return;
			}

			VcMacVipInfo item0 = tmpMVIArray[0];
			// The machine must have a positive VIP level and an expiry not earlier than the
			// current native time; for example, a level of 0, or an expiry before now, stops here.
			if (item0.iVipLevel <= 0 || item0.iVipTime < JNIOCommon.htime()) {
				oFun.showMessageDialog(VipAuthMgrActivity.this, null, LangUtil.translate("此机器当前不是VIP，请先升级成VIP后再获取授权"));
				return;
			}
			setActionButtonsEnabled(false);
			JNIOmClient.SendGetMacVipAuth(item0.idMac);
			return;
		}
		if (v == closeButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when UiHelper does not handle the result (negative return) is an upgrade return
		// treated here; the list is refetched whatever resultCode was, since the upgrade may have
		// changed the entry.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
			if (requestCode == requestCodeUpgrade) {
				setActionButtonsEnabled(false);
				JNIOmClient.SendGetMacVipInfoList();
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.list_with_btn_bar);

		titleView = (TextView) findViewById(ViewIds.textView_title);
		backButton = (Button) findViewById(ViewIds.btn_titleLeft);
		addButton = (Button) findViewById(ViewIds.btn_titleRight);
		listView = (ListView) findViewById(ViewIds.listView_l);
		buttonBar = (LinearLayout) findViewById(ViewIds.linearLayout_bar);
		selectAllButton = (Button) findViewById(ViewIds.btn_bar1);
		upgradeButton = (Button) findViewById(ViewIds.btn_bar2);
		deleteButton = (Button) findViewById(ViewIds.btn_bar3);
		genAuthCodeButton = (Button) findViewById(ViewIds.btn_bar4);
		closeButton = (Button) findViewById(ViewIds.btn_bar5);

		initLabels();

		UiHelper.setVisibilityIfChanged(addButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		selectAllButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		genAuthCodeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		adapter = new ItemListAdapter4(this, listItems);
		listView.setAdapter(adapter);

		// 设置回调
		OmCmdCallback.SetCmdCallback(410, true, 0, this);
		OmCmdCallback.SetCmdCallback(408, true, 0, this);
		OmCmdCallback.SetCmdCallback(412, true, 0, this);
		OmCmdCallback.SetCmdCallback(418, true, 0, this);

		// Buttons are disabled until the 408 list reply arrives; the reloadList below already
		// shows the two input rows and an empty machine list.
		setActionButtonsEnabled(false);
		JNIOmClient.SendGetMacVipInfoList();   // 现在授权的机器
		reloadList();
	}

	@Override
	protected void onDestroy() {
		// 清理回调
		OmCmdCallback.SetCmdCallback(410, false, 0, this);
		OmCmdCallback.SetCmdCallback(408, false, 0, this);
		OmCmdCallback.SetCmdCallback(412, false, 0, this);
		OmCmdCallback.SetCmdCallback(418, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView yAdapter, View yView, int iPosition, long iID) {
		if (yAdapter == this.listView) {

			// Clicks on the header row do nothing because its code -1 matches none of the row
			// kinds.
			Object yItem = listItems.get(iPosition);
			if (null == yItem)
				return;
			TreeNode qc = (TreeNode) yItem;
			int iItemType = qc.code;
			LangUtil.consumeInt(iItemType);
			if (iItemType == itemTypeMac) {
				editItemValue(qc);
				return;
			}
			else if (iItemType == itemTypeRegCode) {
				editItemValue(qc);
				return;
			}
			else if (iItemType == itemTypeVip) {
				// Toggles both the row's highlight and the data object's bCheck, so the action
				// buttons see the same selection the user sees.
				boolean bSel = !qc.selected;
				qc.selected = bSel;
				VcMacVipInfo oMVI = DataUtils.castOrNull(qc.userData, VcMacVipInfo.class);
				oMVI.bCheck = bSel;
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * The add and back buttons are not included, so they stay usable while a request is pending.
	 */
	public void setActionButtonsEnabled(boolean bEnable) {
		UiHelper.setButtonEnabled(selectAllButton, bEnable);
		UiHelper.setButtonEnabled(upgradeButton, bEnable);
		UiHelper.setButtonEnabled(deleteButton, bEnable);
		UiHelper.setButtonEnabled(genAuthCodeButton, bEnable);
		UiHelper.setButtonEnabled(closeButton, bEnable);
	}

	//通用参数:oOmcmdCallback 		回调的指令对象
	@Override
	public void onResult(NativeHandle oOmcmdCallback)
	{
		int iCmdType 	= oOmcmdCallback.group;
		int wParam 		= oOmcmdCallback.kind;
		long lParam 	= oOmcmdCallback.nativePtr;
		int iParamSize 	= oOmcmdCallback.slotCount;

		// A refetch follows either command, so the list is refreshed after an add or delete; a 410
		// reply with wParam -1 also shows a message to the user.
		if( iCmdType==410  || iCmdType==412)
		{	JNIOmClient.SendGetMacVipInfoList();
			if (iCmdType==410 && wParam == -1)
				oFun.showMessageDialog(this, null, LangUtil.translate("该机器VIP在有效期内且已绑定到其他用户上"));
		}
		else if (iCmdType==408)
		{
			// lParam and wParam are handed to the native converter as pointer and count; the
			// resulting array replaces the previous one, and then the list is rebuilt from it.
			vipInfoArray = JNIOConvObj.MyGetMacVipInfo(lParam, wParam);
			reloadList();
			setActionButtonsEnabled(true);
		}
		else if (iCmdType==418)
		{
			// The auth string is read from native memory using lParam and slotCount as its pointer
			// and size.
			String strAu = JNIOCommon.GetStrAuth(lParam, iParamSize);
			oFun.copyToClipboard(this, strAu, LangUtil.fillPlaceholders(
					LangUtil.translate("[%1]已复制到剪切板"), LangUtil.translate("授权码")));
			setActionButtonsEnabled(true);
		}
	}

	void initLabels() {
		String strTitle;
		strTitle = LangUtil.translate("管理离线授权机器");
		UiHelper.setTextIfChanged(titleView, strTitle);
		UiHelper.setTextIfChanged(addButton, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(selectAllButton, LangUtil.translate("全选"));
		UiHelper.setTextIfChanged(upgradeButton, LangUtil.translate("升级"));
		UiHelper.setTextIfChanged(deleteButton, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(genAuthCodeButton, LangUtil.translate("生成授权码"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}

	/**
	 * Counts the same flags that getCheckedVips collects, without building an array.
	 */
	int countCheckedVips() {
		int iCount = 0;
		for (Object qbV0 : vipInfos) {
			VcMacVipInfo oT0 = (VcMacVipInfo) qbV0;
			if (!oT0.bCheck)
				continue;
			iCount++;
		}
		return iCount;
	}

	/**
	 * Returns checked machines in vipInfos order, or null when none are checked; callers must test
	 * for null or count first.
	 */
	VcMacVipInfo[] getCheckedVips() {
		int iCount = 0;
		ArrayList tmpL0 = new ArrayList();
		for (Object qbV0 : vipInfos) {
			VcMacVipInfo oT0 = (VcMacVipInfo) qbV0;
			if (!oT0.bCheck)
				continue;
			iCount++;
			tmpL0.add(oT0);
		}
		if (tmpL0.isEmpty())
			return null;
		int iCheckVipCount = iCount;
		VcMacVipInfo[] tmpMVIArray = new VcMacVipInfo[iCheckVipCount];
		for (int i0 = 0; i0 < iCheckVipCount; ++i0) {
			VcMacVipInfo mviT0 = (VcMacVipInfo) tmpL0.get(i0);
			if (null == mviT0)
				continue;
			tmpMVIArray[i0] = mviT0;
		}
		return tmpMVIArray;
	}

	public void reloadList()
	{
		int iSel;
		int iCount;

		// The list is fully rebuilt in this order: machine code row, registration code row,
		// header, then one row per bound machine.
		listItems.clear();

		// 机器码
		TreeNode qcTmp = new TreeNode(LangUtil.translate("机器码"), itemTypeMac) {
            @Override
            public void syncValue() {
                value = macCode;
            }
        };
		qcTmp.index = 32768;
		qcTmp.syncValue();
		listItems.add(qcTmp);
		// 注册码
		qcTmp = new TreeNode(LangUtil.translate("注册码"), itemTypeRegCode) {
            @Override
            public void syncValue() {
                value = regCode;
            }
        };
		qcTmp.index = 32768;
		qcTmp.syncValue();
		listItems.add(qcTmp);
		// A missing array becomes empty, so vipInfos and the loop below need no null checks.
		if (null == vipInfoArray)
			vipInfoArray = new VcMacVipInfo[0];

		vipInfos.clear();
		vipInfos.addAll(Arrays.asList(vipInfoArray));
		iCount = vipInfos.size();
		//分割条

		String strT0 = LangUtil.translate("当前绑定的离线机器列表");
		qcTmp = new TreeNode(strT0, -1);
		listItems.add(qcTmp);
		// Each machine row's text joins serial number, machine code, VIP level, expiry date,
		// version and registration code, one per line; level and expiry stay blank when they are
		// not positive.
		for(iSel = 0; iSel < iCount ; iSel++)
		{
			VcMacVipInfo oT0=(VcMacVipInfo)vipInfos.get(iSel);
			strT0 = LangUtil.format("%s: %d", LangUtil.translate("本机编号"), oT0.iMacSn);
			strT0 += LangUtil.format("\n%s: %s", LangUtil.translate("机器码"), JNIOCommon.GetMacCodeString(oT0));
			String strVipLeve="";
			if (oT0.iVipLevel > 0)
			{
				strVipLeve = JNIOCommon.GetVipTypeName(1, oT0.iVipLevel, false);
			}
			strT0 += LangUtil.format("\n%s: %s", LangUtil.translate("当前VIP级别"), strVipLeve);
			String strVipTime = "";
			if (oT0.iVipTime > 0) {
				strVipTime = DataUtils.bytesToString(JNIOCommon.hfmtdatetime(oT0.iVipTime, DataUtils.utf8Bytes("yyyy-mm-dd")));
			}
			strT0 += LangUtil.format("\n%s: %s", LangUtil.translate("到期时间"), strVipTime);
			strT0 += LangUtil.format("\n%s: %d", LangUtil.translate("授权版本号"), oT0.iUiVer);
			strT0 += LangUtil.format("\n%s: %s", LangUtil.translate("注册码"), JNIOCommon.EncodeVipAuthReg(oT0.idMac, oT0.dwMbMd5, oT0.dwMacMd5, oT0.iOsType, oT0.iUiVer));
			qcTmp = new TreeNode(strT0, itemTypeVip);
			qcTmp.index = 4096;
			// sortOrder keeps the index into vipInfos, and userData holds the object whose bCheck
			// the buttons read.
			qcTmp.sortOrder = iSel;
			qcTmp.userData = oT0;
			listItems.add(qcTmp);
		}

		adapter.notifyDataSetChanged();
	}

	void editItemValue(TreeNode qc)
	{
		String strDef = qc.value;
		// The callback writes the trimmed text into the field that matches the row kind, then
		// calls syncValue so the row displays the new value.
		InputDialogHelper.InputDialogCallback tmpCallback = newStr -> {
            int code = qc.code;
            if (code == itemTypeMac) {
                macCode = newStr.trim();
                // Overlong input is cut down; for example, a 25-character machine code is stored
                // as its first 18 characters.
                if (macCode.length() > 18 + 1)
                    macCode = macCode.substring(0, 18);
            }
            else if (code == itemTypeRegCode) {
                regCode = newStr.trim();
                // The registration code is cut the same way; a 40-character entry keeps its first
                // 29 characters.
                if (regCode.length() > 29 + 1)
                    regCode = regCode.substring(0, 29);
            }
            qc.syncValue();
            adapter.notifyDataSetChanged();
        };
		String strCont = LangUtil.format("%s:", LangUtil.translate("请输入"));
		InputDialogHelper.showSimpleInputDialog(this, tmpCallback, qc.title, strCont, strDef, null, null, 0);
	}
}
