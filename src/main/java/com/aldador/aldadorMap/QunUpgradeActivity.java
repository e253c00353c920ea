/*
 * Lets the user extend a group's service term, raise its member cap and enlarge its folder space,
 * then returns the chosen limits to the caller. onCreate builds the three selectable nodes and
 * loads the group's current limits. It registers this activity for command 218 and sends command
 * 217. The confirm button stays disabled and the selectable rows hidden until onResult receives
 * the coin balances. After that, every picker result updates a node's selected index, re-estimates
 * the cost and rebuilds the whole list from the shared text fields. onClick checks the selection,
 * may ask for confirmation, and hands the final limits to startUpgrade.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class QunUpgradeActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	TopBarViews titleBar;
	ListView listView;
	/**
	 * Read from the launch extras under "lValud_idQun" and passed back unchanged in the result
	 * bundle.
	 */
	long qunId;
	/**
	 * Current limits of the group, the baseline for both the cost estimate and the downgrade
	 * checks; assigned only when the detail lookup returns non-null.
	 */
	VcUserQunInfo qunInfo;
	/**
	 * Stays null until onResult delivers a record; the available coins are always taken as iMyOb +
	 * iMyIob.
	 */
	MyProperty myProperty;
	boolean forceRefresh = false;
	Boolean dialogShown = false;
	/**
	 * These texts are copied into fresh rows on every rebuildItems call, so changing one only
	 * shows after the next rebuild.
	 */
	String statusText = "";
	String priceText = "";
	String expireText = "";
	String userLimitText = "";
	String spaceText = "";

	/**
	 * Shared with the adapter and refilled by rebuildItems; onItemClick and onActivityResult index
	 * into it by list position.
	 */
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	// 请求码定义
	final int expireRequestCode = 15;
	final int userRequestCode = 16;
	final int spaceRequestCode = 17;

	// 节点定义
	TreeNode expireItem = new TreeNode(LangUtil.translate("服务期限"), expireRequestCode);
	TreeNode userItem = new TreeNode(LangUtil.translate("人数上限"), userRequestCode);
	TreeNode spaceItem = new TreeNode(LangUtil.translate("文件夹空间"), spaceRequestCode);

	// 初始化标题
	void setTitles() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("群升级"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
	}

	// 更新价格显示
	void updatePrice() {
		// The button is enabled only after onResult, so no estimate is shown before the balances
		// are known.
		if (!titleBar.rightButton.isEnabled()) {
			priceText = "";
			rebuildItems();
			return;
		}
		int expireVal = expireItem.getCurrentIntValue();
		int nLimitCnt = userItem.getCurrentIntValue();
		int nLimitMb = spaceItem.getCurrentIntValue();

		// A zero group end time falls back to the VIP end time; the chosen day count is added in
		// seconds, e.g. 90 days adds 7,776,000.
		int tmLimit = qunInfo.tmLimit != 0 ? qunInfo.tmLimit : JNIOMapSrv.GetVipEndTime();
		if (expireVal > 0) {
			tmLimit += expireVal * 86400;
		}
		int needOb = JNIOmShare.CalcQunUpgradeNeedOb(qunInfo.tmLimit, qunInfo.nLimitCnt, qunInfo.nLimitMb, tmLimit,
				nLimitCnt, nLimitMb);
		// A negative cost means the selected limits are lower than the current ones.
		if (needOb < 0) {
			priceText = LangUtil.translate("降级操作");
		}
		else {
			priceText = LangUtil.translateWithArg("奥维币", "大约需要%1%2");
			priceText = LangUtil.fillPlaceholders(priceText, needOb, JNIOCommon.GetOviCoinType(2, -1));
			// E.g. a cost of 500 against balances 300 + 100 = 400 appends the shortage note.
			if (needOb > (myProperty.iMyOb + myProperty.iMyIob)) {
				priceText += LangUtil.format("[%s]", LangUtil.translate("奥维币不足"));
			}
		}
		rebuildItems();
	}

	// 处理Activity结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// A non-negative return means UiHelper consumed the result itself.
		int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, resultData);
		if (ret >= 0) {
			// handled by UiHelper
		} else {
			BaseBundle bundle = UiHelper.getResultExtras(resultCode, resultData);
			if (bundle != null && (requestCode == userRequestCode || requestCode == spaceRequestCode || requestCode == expireRequestCode)) {
				// 获取当前行与值
				int iSelect = bundle.getInt("nSelect");
				// nSelect is the option picked; iData is used as the position in items of the row
				// that launched the picker.
				int currentIndex = bundle.getInt("iData");
				TreeNode currentNode = (TreeNode) items.get(currentIndex);
				if (currentNode != null) {
					currentNode.valueIndex = iSelect;
					updatePrice();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleBar.leftButton) {
			finish();
		} else if (view == titleBar.rightButton) {
			// 升级操作
			if (qunInfo.idQun == 0) {
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			int expireVal = expireItem.getCurrentIntValue();
			int nLimitCnt = userItem.getCurrentIntValue();
			int nLimitMb = spaceItem.getCurrentIntValue();
			int srvTime = JNIOmClient.GetSrvTime();
			int oldTmLimit = qunInfo.tmLimit;
			// True only when the end time is still ahead and at most 15 days (1,296,000 s) away,
			// e.g. ten days left; an already passed end time gives false. Only then are lower
			// member or space limits allowed.
			final boolean expiredSoon = (oldTmLimit > srvTime) && (oldTmLimit - srvTime <= 15 * 86400);
			if (!expiredSoon && nLimitCnt < qunInfo.nLimitCnt) {
				oFun.showMessage(this,
						LangUtil.format("%s[%s]", LangUtil.translate("不允许降级"), LangUtil.translate("人数上限")));
				return;
			}
			if (!expiredSoon && nLimitMb < qunInfo.nLimitMb) {
				oFun.showMessage(this,
						LangUtil.format("%s[%s]", LangUtil.translate("不允许降级"), LangUtil.translate("文件夹空间")));
				return;
			}
			// Free groups skip this check so they can be converted even with unchanged limits.
			if (!JNIOCommon.IsFreeQun(qunInfo) && nLimitCnt <= qunInfo.nLimitCnt && nLimitMb <= qunInfo.nLimitMb
					&& expireVal == 0) {
				oFun.showMessage(this, LangUtil.translate("无任何变化"));
				return;
			}
			int tmLimit = qunInfo.tmLimit != 0 ? qunInfo.tmLimit : JNIOMapSrv.GetVipEndTime();
			// With no end time, or one already passed, an extension is mandatory and counting
			// restarts from the last second of today (day start + 86,399 s).
			if (tmLimit == 0 || tmLimit <= srvTime) {
				if (expireVal == 0) {
					oFun.showAlert(this, null,
							LangUtil.translate("免费群或者已过期的群必须选择一个延长期限"));
					return;
				}
				tmLimit = JNIOCommon.GetDayBeginTime(srvTime) + 86400 - 1;
			}
			// E.g. 365 days adds 31,536,000 s; with no extension the base end time is kept.
			final int newTmLimit = expireVal > 0 ? tmLimit + expireVal * 86400 : tmLimit;
			// Reaching here with a lower limit implies expiredSoon, since the earlier checks
			// return otherwise; a downgrade goes through a confirmation whose listener calls
			// startUpgrade.
			if (nLimitCnt < qunInfo.nLimitCnt || nLimitMb < qunInfo.nLimitMb) {
				// 弹出确认对话框，等待用户选择，再继续
				String message = LangUtil.translateWithLong(
								"到期%1天之内, 允许降级操作, 但该操作会导致损失且不可恢复, 确定要继续吗？",
								15);
				message = LangUtil.fillPlaceholders(message, 15);
				// The branch below clears this again before it calls startUpgrade directly.
				dialogShown = true;
				DialogInterface.OnClickListener listener = (dialog, which) -> {
					startUpgrade(QunUpgradeActivity.this.qunId, expireVal, newTmLimit, nLimitCnt, nLimitMb);
				};
				oFun.showConfirm(this, LangUtil.translate("充值"), message, listener);
			} else {
				dialogShown = false;
				if (!dialogShown) {
					startUpgrade(qunId, expireVal, newTmLimit, nLimitCnt, nLimitMb);
				}
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must be attached before rebuildItems, which calls notifyDataSetChanged on
		// it.
		setContentView(LayoutIds.titleListActivity);

		listView = (ListView) findViewById(ViewIds.listViewMain);
		titleBar = new TopBarViews(this);
		setTitles();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);

		adapter = new ToggleListAdapter(this, items);

		listView.setAdapter(adapter);

		Bundle extras = getIntent().getExtras();
		qunId = extras.getLong("lValud_idQun");
		// 初始化期限选项节点
		NameList expireOptions = new NameList();
		// Option values are days to add; 0 is the "no extension" choice that the click checks
		// treat as no term change.
		expireOptions.addNamedValue(LangUtil.translate("不延长时间"), 0);
		expireOptions.addNamedValue(LangUtil.translate("延长一个季度"), 90);
		expireOptions.addNamedValue(LangUtil.translate("延长半年"), 180);
		expireOptions.addNamedValue(LangUtil.translate("延长一年"), 365);
		expireOptions.addNamedValue(LangUtil.translate("延长两年"), 730);
		expireOptions.addNamedValue(LangUtil.translate("延长三年"), 1095);
		expireOptions.addNamedValue(LangUtil.translate("延长五年"), 1825);
		expireItem.index = 112;
		int userLimitLen = 100, spaceLimitLen = 512;
		expireItem.bindIntNameData(expireOptions);

		// 初始化用户上限选项节点
		NameList userLimitOptions = new NameList();
		// Member caps 100 to 1000 in steps of 100.
		for (int i = 1; i <= 10; i++) {
			int value = userLimitLen * i;
			userLimitOptions.addNamedValue(String.valueOf(value), value);
		}
		userItem.index = 112;
		userItem.bindIntNameData(userLimitOptions);

		// 初始化空间大小选项节点
		NameList spaceLimitOptions = new NameList();
		// Values are in MB: 512, then 1024 up to 10240 for 1 G to 10 G.
		spaceLimitOptions.addNamedValue(LangUtil.format("%d M", spaceLimitLen), spaceLimitLen);
		for (int i = 1; i <= 10; i++) {
			int value = i * 1024;
			spaceLimitOptions.addNamedValue(LangUtil.format("%d G", i), value);
		}
		spaceItem.index = 112;
		spaceItem.bindIntNameData(spaceLimitOptions);

		// 初始化群信息
		VcUserQunDetail userQunDetail = JNIOmClient.GetQunDetail(forceRefresh, true, qunId);
		if (userQunDetail != null) {
			qunInfo = userQunDetail.uqi;
			// 设置到期文本
			int displayTime = qunInfo.tmLimit != 0 ? qunInfo.tmLimit : JNIOMapSrv.GetVipEndTime();
			// Expiry is judged against server time, not device time.
			expireText = DateUtil.formatDateTime(displayTime, "yyyy-mm-dd");
			if (displayTime <= JNIOmClient.GetSrvTime())
				expireText += LangUtil.translate("已过期");

			// 设置人数和文件夹空间显示文本
			QunInfoActivity.fillMemberLimitOptions(userItem, qunInfo.nLimitCnt);
			// The names read back afterwards become the "before" texts for members and space.
			QunInfoActivity.fillSpaceMbOptions(spaceItem, qunInfo.nLimitMb);
			userLimitText = userItem.getCurrentName();
			spaceText = spaceItem.getCurrentName();

			// 发送命令
			OmCmdCallback.SetCmdCallbackExt(218, true, 0, this, forceRefresh);
			// The reply arrives in onResult as command 218, which fills myProperty and unlocks the
			// screen.
			JNIOmClient.SendCmd(217);

		}
		// Hidden and disabled until onResult; these remain even when the group detail is missing.
		expireItem.visible = false;
		userItem.visible = false;
		spaceItem.visible = false;
		UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
		statusText = LangUtil.translate("正在从服务器获取信息,请稍候 ...");
		priceText = "";
		rebuildItems();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate so no callback reaches a destroyed activity.
		OmCmdCallback.SetCmdCallbackExt(218, false,0,this,forceRefresh);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode) items.get(position);
			if (item != null) {
				// Fixed rows carry code -1 or 0, so only the three selectable nodes open a picker.
				int intent=item.code;
				LangUtil.discard(intent);
				// 跳转到子Activity
				if(ActivityHolder.checkAppReady(this)) {
					if(intent==userRequestCode || intent==spaceRequestCode
							||intent==expireRequestCode) {
						SingleCheckActivity.launchFromItem(this, position, item);
					}
				}
			}
		}
	}
	// 重建列表
	public void rebuildItems() {
		// Order is fixed: status, blank, before header, three before rows, blank, after header,
		// the three selectable nodes (positions 8 to 10), then the cost row.
		items.clear();
		TreeNode statusItem = new TreeNode(statusText, -1);
		statusItem.syncValue();
		items.add(statusItem);

		TreeNode emptyItem = new TreeNode("", -1);
		items.add(emptyItem);

		TreeNode beforeUpgradeItem = new TreeNode(LangUtil.translate("升级之前"), -1);
		beforeUpgradeItem.syncValue();
		items.add(beforeUpgradeItem);

		// 服务期限
		TreeNode priceItem = new TreeNode(LangUtil.translate("服务期限"), 0) {
			// Each fixed row overrides syncValue to pull its text field, so the value reflects the
			// state at rebuild time.
			@Override
			public void syncValue() {
				this.value = expireText;
			}
		};
		priceItem.syncValue();
		items.add(priceItem);
		// 类似地创建其他TreeNode节点
		TreeNode userLimitItem = new TreeNode(LangUtil.translate("人数上限"), 0) {
			@Override
			public void syncValue() {
				this.value = userLimitText;
			}
		};
		userLimitItem.syncValue();
		items.add(userLimitItem);

		TreeNode spaceLimitItem = new TreeNode(LangUtil.translate("文件夹空间"), 0) {
			@Override
			public void syncValue() {
				this.value = spaceText;
			}
		};
		spaceLimitItem.syncValue();
		items.add(spaceLimitItem);

		TreeNode emptyItem2 = new TreeNode("", -1);
		items.add(emptyItem2);

		TreeNode afterUpgradeItem = new TreeNode(LangUtil.translate("升级之后"), -1);
		afterUpgradeItem.index = 112;
		items.add(afterUpgradeItem);

		expireItem.syncValue();
		items.add(expireItem);
		userItem.syncValue();
		items.add(userItem);
		spaceItem.syncValue();
		items.add(spaceItem);

		// 最后一行，升级所需
		TreeNode priceItemFinal = new TreeNode(priceText, -1);
		priceItemFinal.syncValue();
		items.add(priceItemFinal);

		adapter.notifyDataSetChanged();
	}
	// 启动升级操作
	void startUpgrade(long l_idQun, int expireVal, int tmLimit, int nLimitCnt, int nLimitMb) {
		// Recomputed from the final end time, which may differ from updatePrice's estimate when
		// the base was reset to the end of today.
		int needOb = JNIOmShare.CalcQunUpgradeNeedOb(qunInfo.tmLimit, qunInfo.nLimitCnt, qunInfo.nLimitMb, tmLimit, nLimitCnt, nLimitMb);
		if (needOb < 900 && expireVal == 0) {
			oFun.showAlert(this,
					null,
					LangUtil.translate("VIP即将到期, 请先升级VIP时间或者选择一个延长时间"));
			return;
		}
		// tmLimit is returned as an absolute end time in seconds, not as the chosen day count.
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", l_idQun);
		bundle.putInt("tmLimit", tmLimit);
		bundle.putInt("nLimitCnt", nLimitCnt);
		bundle.putInt("nLimitMb", nLimitMb);
		UiHelper.finishOkWithExtras(this, bundle);
	}

	@Override
	public void onResult(NativeHandle data1) {
		int commandId = data1.group;
		int iLen = data1.kind;
		int lParam = data1.subKind;
		int wParam = data1.slotCount;
		long pBuf = data1.nativePtr;
		LangUtil.discard(commandId,iLen,lParam,pBuf,wParam);
		// Only command 218 is handled; the other unpacked fields are unused.
		if (commandId == 218) {
			// If this payload is missing, any earlier myProperty stays; a failed cast leaves it
			// null and shows an error.
			if (iLen >= 0 && data1.extra != null) {
				myProperty = DataUtils.castObject(data1.extra, MyProperty.class);
				if (myProperty == null) {
					String errorMsg = LangUtil.translate("未知错误[%1]");
					errorMsg = LangUtil.fillPlaceholders(errorMsg, 1);
					oFun.showMessage(this, errorMsg);
				}
			}
			if (myProperty == null) {
				return;
			}
			String status = LangUtil.translate("您当前拥有%1奥维币");
			status = LangUtil.fillPlaceholders(status, myProperty.iMyOb + myProperty.iMyIob);
			if (qunInfo.tmLimit == 0) {
				status += LangUtil.format("\r\n%s: %s", LangUtil.translate("提示"),
						LangUtil.translate("免费群升级时按新建群收费，免费群升级为收费群后，您将可以再创建一个免费群。"));
			}
			statusText = status;
			// Enabling the button here is what lets updatePrice compute a cost instead of clearing
			// it.
			UiHelper.setEnabledIfChanged(titleBar.rightButton, true);
			expireItem.visible = true;
			userItem.visible = true;
			spaceItem.visible = true;
			updatePrice();
		}
	}
}
