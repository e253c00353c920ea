/*
 * An Android screen for editing location-collection settings: the collection range, sampling
 * interval, retention period, history sharing mode and shared device, all shown as rows of one
 * list. On create it registers for native commands 488, 494 and 490 and sends requests 493 and
 * 487. Replies arrive in onResult, which fills trackSet, friendIds, shareDevices and the status
 * text, then rebuilds the rows through refreshItems. Tapping a row opens a single-choice picker,
 * and onActivityResult writes the chosen value back into trackSet. The confirm button validates
 * the values, checks the VIP level and sends the settings; onDestroy must unregister the same
 * three commands.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class UserTrackSetActivity extends ImmersiveBaseActivity 
implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallback, AdapterCallback	
{
	TopBarViews views; // 顶栏按钮
	ListView listView;    // ListView控件
	final int selectFriendRequest = 1002;
	/**
	 * Holds Long user ids. It is filled from reply 488 or from the friend picker, and it is sent
	 * together with the settings.
	 */
	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;
	StringLongList shareDevices = new StringLongList();
	ArrayList friendIds = new ArrayList();
	/**
	 * Working copy that the pickers edit. Reply 488 replaces it as a whole, so any unsent edits
	 * are lost at that point.
	 */
	VcGpsTrackSet trackSet = new VcGpsTrackSet();
	/**
	 * Stays null until the first 488 reply; once set, it is shown as the last, non-clickable row.
	 */
	String statusText = null;
	/**
	 * These request codes also serve as the TreeNode codes, so one number identifies both the list
	 * row and its picker result.
	 */
	final int dayRequest = 12;
	final int intervalRequest = 13;
	final int saveRequest = 14;
	final int shareRequest = 15;
	final int deviceRequest = 16;

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode node, Object obj) {
		// Only the share row reacts, and only once server data has loaded, because the right
		// button is enabled solely by reply 488. The current friendIds are passed to the picker as
		// the preselection.
		if (node.code == shareRequest && views.rightButton.isEnabled()) {
			Bundle bundle = new Bundle();
			bundle.putInt("nFriendListUse", 4);
			bundle.putBoolean("bAllowZeroFnd", true);
			bundle.putLongArray("idUsers", DataUtils.toLongArray(friendIds));
			UiHelper.launchForResult(this, FndSelectActivity.class, selectFriendRequest, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.userTrackSet); // 加载布局页面
		listView = (ListView) findViewById(ViewIds.listView);
		// 获取控件
		views = new TopBarViews(this);
		initTitles();
		listView.setOnItemClickListener(this);
		views.setClickListeners(this, true);
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);
		refreshItems();
		// Each of these three registrations needs a matching unregistration in onDestroy, or the
		// callback would outlive the activity.
		OmCmdCallback.SetCmdCallback(488, true, 0, this);
		OmCmdCallback.SetCmdCallback(494, true, 0, this);
		OmCmdCallback.SetCmdCallback(490, true, 0, this);
		JNIOmClient.SendCmd(493);
		JNIOmClient.SendCmd(487);
		// The button stays disabled until reply 488 arrives. onItemClick and onItemAction check
		// it, so nothing can be edited before the server values are loaded.
		UiHelper.setEnabledIfChanged(views.rightButton, false);
	}
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(488, false, 0, this);
		OmCmdCallback.SetCmdCallback(494, false, 0, this);
		OmCmdCallback.SetCmdCallback(490, false, 0, this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper already consumed this result, so handling stops
		// here.
		if ( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
			return;
		BaseBundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null) return;
		int iData;
		switch (requestCode) {
		case dayRequest:
		case intervalRequest:
		case saveRequest:
		case deviceRequest:
		case shareRequest:
		{
			int iSelect = bd.getInt("nSelect");
			iData = bd.getInt("iData");
			// iData is the list position that onItemClick passed to
			// SingleCheckActivity.launchFromItem, so it points back at the row that was picked.
			TreeNode cfg = (TreeNode) items.get(iData);
			if (null == cfg) break;
			cfg.valueIndex = iSelect;
			cfg.syncValue();
			if (requestCode == dayRequest)
				trackSet.nGetTrackDay = cfg.getCurrentIntValue();
			else if (requestCode == intervalRequest)
				trackSet.iGetTrackInterval = cfg.getCurrentIntValue();
			else if (requestCode == saveRequest) {
				// Searches levels 1 to maxVip-1 for one whose limit equals the chosen days. If
				// none matches, level stays 0 and nSaveDay falls back to the level-0 limit, which
				// is the value of the 'default' row.
				int limitDay = cfg.getCurrentIntValue();
				int level = 0;
				int maxVip = JNIODef.GetMaxVipLevel();
				for (int i = 1; i < maxVip; ++i) {
					if (limitDay == JNIOMapSrv.GetVipLevelLimit(10004, i)) {
						level = i;
						break;
					}
				}
				trackSet.nSaveDay = JNIOMapSrv.GetVipLevelLimit(10004, level);
			}
			else if (requestCode == shareRequest) {
				// The share flag is the picked index in the three-name list. refreshItems rebuilds
				// the rows so that the specified-friends row gets its holder, and it already
				// notifies the adapter, so the method returns here.
				trackSet.iShareFlag = iSelect;
				refreshItems();
				return;
			}
			else 
				trackSet.idShareMac = cfg.getCurrentLongValue();
			
			adapter.notifyDataSetChanged();
			break; }
		// The returned ids replace friendIds. No refresh is needed because the ids are not shown
		// in the list.
		case selectFriendRequest:
			long[] idUsers = bd.getLongArray("idUsers");
			if (null == idUsers) break;
			friendIds.clear();
			for (long id : idUsers)
				friendIds.add(id);
			
			break;
		}
	}

	public void onClick(View v) {
		// Finishing does not return; the right-button check below simply fails for the left
		// button.
		if (v == views.leftButton) {
			finish();
		} else if (!oFun.checkReady(this, null, null)) {
			return;
		}
		if (v == views.rightButton) {
			int levelLimit = -1;
			// Once collection is on, both the interval and the retention must be nonzero. When
			// nGetTrackDay exceeds 1, retention must be at least nGetTrackDay-1, the day count its
			// label shows. Example: a value of 8, labelled as 7 days, needs nSaveDay of at least
			// 7.
			if ((trackSet.nGetTrackDay > 0 && (trackSet.iGetTrackInterval == 0 || trackSet.nSaveDay == 0)) ||
					(trackSet.nGetTrackDay > 1 && trackSet.nSaveDay < (trackSet.nGetTrackDay - 1))) {
				oFun.showMessageDialog(this, null,
						StringRes.translate("需要设置采集间隔与存盘期限，并且存盘期限不能小于定位收集时间！")
						);
				return;
			}
			int maxVip = JNIODef.GetMaxVipLevel();
			// Takes the first level from 0 whose limit is at least nSaveDay. If no level
			// qualifies, levelLimit stays -1 and an error containing -1 is shown.
			for (int i = 0; i < maxVip; ++i) {
				int limitDay = JNIOMapSrv.GetVipLevelLimit(10004, i);
				if (trackSet.nSaveDay <= limitDay) {
					levelLimit = i;
					break;
				}
			}
			if (levelLimit < 0) {
				String errorInfo = StringRes.fillPlaceholders(
						StringRes.translate("未知错误[%1]"),
						levelLimit
						);
				oFun.showMessage(this, errorInfo);
				return;
			}
			int iMyVipLevel = JNIOMapSrv.GetVipLevel();
			if (levelLimit > iMyVipLevel) {
				// Levels 2 and 6 are named VIP and SVIP, and any other level is named VIPn, which
				// matches the retention labels built in refreshItems.
				String vipText = StringRes.format("VIP%d", levelLimit);
				if (levelLimit == 2)
					vipText = "VIP";
				else if (levelLimit == 6)
					vipText = "SVIP";
				String msgTxt = StringRes.fillPlaceholders(StringRes.translate("指定的存盘期限需要%1才能设置！"), vipText);
				oFun.showMessageDialog(this, null, msgTxt);
				return;
			}
			sendTrackSetting(true);
		}
	}
	
	void sendTrackSetting(boolean bCheck) {
		String checkText = null;
		// A value of 1 or more brings up a confirmation dialog, while 0 sends at once. Confirming
		// calls this method again with false, which skips the dialog and sends.
		if (bCheck) {
			if (trackSet.nGetTrackDay == 1)
				checkText = StringRes.translate("您确认要授权奥维互动地图收集您的实时定位信息并上传保存到奥维官网服务器上吗？");
			else if (trackSet.nGetTrackDay > 1)
				checkText = StringRes.translate("您确认要授权奥维互动地图收集您轨迹中的定位信息并上传保存到奥维官网服务器上吗？");
		}
		if (checkText != null) {
			oFun.showConfirmDialog(this, null, checkText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendTrackSetting(false);
				}
			});
			return;
		}
		long[] idArr = DataUtils.toLongArray(friendIds);
		JNIOmClient.SendSetGpsTrackSetting(trackSet, idArr);
		// The button stays disabled after sending; only a later 488 reply in onResult enables it
		// again.
		UiHelper.setEnabledIfChanged(views.rightButton, false);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!oFun.checkReady(this, null, null)) return;
		
		if (!views.rightButton.isEnabled()) return;
		
		if (parent == listView) {
			TreeNode cfg = (TreeNode) items.get(position);
			if (null == cfg) return;
			StringRes.discard(cfg.code);
			// Only rows with a picker code open SingleCheckActivity; info rows carry code -1 and
			// are ignored.
			switch (cfg.code) {
			case dayRequest:
			case intervalRequest:
			case saveRequest:
			case shareRequest:
			case deviceRequest:
				SingleCheckActivity.launchFromItem(this, position, cfg);
				break;
			}
		}
	}

	public void refreshItems() {
		// Rebuilds every row from trackSet, friendIds and shareDevices. It runs after each server
		// reply and after a change of the share mode.
		items.clear();
		int[] arrDay = { 0, 1, 2, 3, 4, 8, 16, 31 };
		NameList nameList = new NameList();
		nameList.addNamedValue(StringRes.translate("不收集"), 0);
		nameList.addNamedValue(StringRes.translate("仅获取当前位置"), 1);
		// From index 2 on, the label shows the value minus one. For example, 8 becomes '7 days'
		// and 2 becomes '1 day'; values 0 and 1 have their own labels.
		for (int i = 2; i < arrDay.length; ++i) {
			int lDay = arrDay[i];
			String strDayText = StringRes.translateWithNumber("收集最近%1天", lDay - 1);
			nameList.addNamedValue(
					StringRes.fillPlaceholders(strDayText, lDay - 1),
					arrDay[i]);
		}
		TreeNode cfg = new TreeNode(StringRes.translate("定位收集"), dayRequest);
		cfg.index = 32768;
		cfg.bindIntNameData(nameList);
		cfg.selectIntValue(trackSet.nGetTrackDay, -1);
		cfg.syncValue();
		items.add(cfg);
		
		int[] arrInterval = { 0, 10, 20, 30, 60, 120, 300, 600, 1200, 1800, 3600 };
		// The same NameList is reset and refilled for each row that follows.
		nameList.reset();
		nameList.addNamedValue(StringRes.translate("无"), 0);
		for (int i = 1; i < arrInterval.length; ++i) {
			int lInterval = arrInterval[i];
			String strIntervalText = JNIOCommon.GetTimeSecText(lInterval);
			nameList.addNamedValue(strIntervalText, arrInterval[i]);
		}
		cfg = new TreeNode(StringRes.translate("采集间隔"), intervalRequest);
		cfg.index = 32768;
		cfg.bindIntNameData(nameList);
		cfg.selectIntValue(trackSet.iGetTrackInterval, -1);
		cfg.syncValue();
		items.add(cfg);
		nameList.reset();
		int iCurrentVip = 0;
		// Finds the level from 1 to 9 whose limit equals the saved nSaveDay, so that a saved
		// choice can still be listed. It stays 0 when nSaveDay is 0 or no level matches.
		if (trackSet.nSaveDay > 0) {
			for (int i = 1; i <= 9; ++i) {
				int limitDay = JNIOMapSrv.GetVipLevelLimit(10004, i);
				if (trackSet.nSaveDay == limitDay) {
					iCurrentVip = i;
					break;
				}
			}
		}
		int iMyVipLevel = JNIOMapSrv.GetVipLevel();
		int firstVipLevel = 0;
		int firstVipDay = JNIOMapSrv.GetVipLevelLimit(10004, firstVipLevel);
		nameList.addNamedValue(StringRes.translate("默认"), firstVipDay);
		// Users at level 0, 2 or 6 (or below 0) take the else branch, which lists only default,
		// VIP and SVIP.
		if (iMyVipLevel > 0 && iMyVipLevel != 2 && iMyVipLevel != 6) {
			int myVipDay = JNIOMapSrv.GetVipLevelLimit(10004, iMyVipLevel);
			switch (iMyVipLevel)  {
			case 1:
				nameList.addNamedValue(
						StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(myVipDay), iMyVipLevel), 
						myVipDay);
				int vipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
				nameList.addNamedValue(
						StringRes.format("%s(VIP)", JNIOCommon.GetDateDayText(vipDay)), 
						vipDay);
				int svipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
				nameList.addNamedValue(
						StringRes.format("%s(SVIP)", JNIOCommon.GetDateDayText(svipDay)), 
						svipDay);
				break;
			// For levels 3 to 5 the order is level 1 if saved, VIP, the saved level if it lies
			// between 2 and the user's level, the user's level, the saved level if higher but not
			// 6, and then SVIP. Example: user level 4 with saved level 3 gives default, VIP, VIP3,
			// VIP4, SVIP.
			case 3:
			case 4:
			case 5:
				if (iCurrentVip == 1) {
					vipDay = JNIOMapSrv.GetVipLevelLimit(10004, iCurrentVip);
					nameList.addNamedValue(
							StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(vipDay), iCurrentVip), 
							vipDay);
				}
				vipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
				nameList.addNamedValue(
						StringRes.format("%s(VIP)", JNIOCommon.GetDateDayText(vipDay)), 
						vipDay);
				
				if (iCurrentVip > 2 && iCurrentVip < iMyVipLevel) {
					int calcDay = JNIOMapSrv.GetVipLevelLimit(10004, iCurrentVip);
					nameList.addNamedValue(
							StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(calcDay), iCurrentVip), 
							calcDay);
				}
				
				int nCurrentDay = JNIOMapSrv.GetVipLevelLimit(10004, iMyVipLevel);
				nameList.addNamedValue(
						StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(nCurrentDay), iMyVipLevel), 
						nCurrentDay);
				
				if (iCurrentVip > iMyVipLevel && iCurrentVip != 6) {
					int calcDay = JNIOMapSrv.GetVipLevelLimit(10004, iCurrentVip);
					nameList.addNamedValue(
							StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(calcDay), iCurrentVip), 
							calcDay);
				}
				vipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
				nameList.addNamedValue(
						StringRes.format("%s(SVIP)", JNIOCommon.GetDateDayText(vipDay)), 
						vipDay);
				break;
			// For levels 7 to 9, SVIP comes before the user's own level, and a saved level above
			// the user's level is appended last.
			case 7:
			case 8:
			case 9:
				if (iCurrentVip == 1) {
					vipDay = JNIOMapSrv.GetVipLevelLimit(10004, iCurrentVip);
					nameList.addNamedValue(
							StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(vipDay), iCurrentVip), 
							vipDay);
				}
				vipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
				nameList.addNamedValue(
						StringRes.format("%s(VIP)", JNIOCommon.GetDateDayText(vipDay)), 
						vipDay);
				svipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
				nameList.addNamedValue(
						StringRes.format("%s(SVIP)", JNIOCommon.GetDateDayText(svipDay)), 
						svipDay);
				nCurrentDay = JNIOMapSrv.GetVipLevelLimit(10004, iMyVipLevel);
				nameList.addNamedValue(
						StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(nCurrentDay), iMyVipLevel), 
						nCurrentDay);
				if (iCurrentVip > iMyVipLevel) {
					int calcDay = JNIOMapSrv.GetVipLevelLimit(10004, iCurrentVip);
					nameList.addNamedValue(
							StringRes.format("%s(VIP%d)", JNIOCommon.GetDateDayText(calcDay), iCurrentVip), 
							calcDay);
				}
				break;
			}
		} else {
			int vipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
			nameList.addNamedValue(
					StringRes.format("%s(VIP)", JNIOCommon.GetDateDayText(vipDay)), 
					vipDay);
			int svipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
			nameList.addNamedValue(
					StringRes.format("%s(SVIP)", JNIOCommon.GetDateDayText(svipDay)), 
					svipDay);
		}
		
		cfg = new TreeNode(StringRes.translate("存盘期限"), saveRequest);
		cfg.index = 32768;
		cfg.bindIntNameData(nameList);
		cfg.selectIntValue(trackSet.nSaveDay, firstVipDay);
		cfg.syncValue();
		items.add(cfg);
		
		// Info row with code -1, so onItemClick opens no picker for it.
		cfg = new TreeNode(StringRes.translate("提示：当启用位置采集后，在您的账号所关联的所有设备上记录的轨迹与实时位置都会被收集上传至奥维服务器，奥维服务器将按照设置保存收集到的历史位置。"), -1);
		items.add(cfg);
		
		nameList.reset();
		nameList.addName(StringRes.translate("不分享历史位置"));
		nameList.addName(StringRes.translate("分享给所有好友"));
		nameList.addName(StringRes.translate("分享给指定好友"));
		cfg = new TreeNode(StringRes.translate("历史位置分享"), shareRequest);
		cfg.index = 32768;
		cfg.bindIntNameData(nameList);
		// The share row binds names only, so its selection is set directly as an index from the
		// share flag.
		cfg.valueIndex = trackSet.iShareFlag;
		// Only the specified-friends mode sets the extra flag bit and makes this activity the
		// holder. onItemAction answers the share row by opening the friend picker.
		if (cfg.valueIndex == 2) {
			cfg.index |= 0x20;
			cfg.holder = this;
		}
		cfg.tip = StringRes.translate("设置");
		cfg.syncValue();
		items.add(cfg);
		
		cfg = new TreeNode(StringRes.translate("指定分享设备"), deviceRequest);
		cfg.index = 32768;
		// Choices come from shareDevices, which reply 494 fills with 'all devices' (id 0) first.
		cfg.bindLongValueData(shareDevices);
		cfg.selectLongValue(trackSet.idShareMac, -1);
		cfg.syncValue();
		items.add(cfg);
		
		if (statusText != null) {
			cfg = new TreeNode(statusText, -1);
			items.add(cfg);
		}
		adapter.notifyDataSetChanged();
	}
	
	void initTitles() {
		UiHelper.setTextIfChanged(views.titleText,StringRes.translate("位置采集设置"));
		UiHelper.setTextIfChanged(views.rightButton,StringRes.translate("确定"));
	}

	public void onResult(NativeHandle r) {
		int cmdNum = r.group;
		int value1 = r.kind;
		int value2 = r.subKind;
		int valueCount = r.slotCount;
		long dataPtr = r.nativePtr;
		StringRes.discard(cmdNum, value1, value2, dataPtr, valueCount);
		switch (cmdNum) {
		case 488:
		{
			// Reply 488 is a settings struct followed by 8-byte user ids. The count is (valueCount
			// - structSize) / 8; for example, 24 bytes past the struct gives 3 ids.
			int offset = 0;
			VcGpsTrackSet data = JNIOConvObj.MyGetGpsTrackSet(dataPtr, offset);
			if (null == data) return;
			offset += JNIODeco.offsetGpsTrackSet();
			friendIds.clear();
			int idCount = (valueCount - offset) / 8;
			for (int i = 0; i < idCount; ++i) {
				long idUser = JNIODeco.decodeLong(dataPtr + offset, -1, i * 8);
				friendIds.add(idUser);
			}
			trackSet = data;
			String strPre = StringRes.translate("当前服务器已收集到的定位数据：");
			// With records present, the status line shows the count and the time range of the
			// first and last collected points; otherwise it shows 'none'.
			if (trackSet.nTotalRecord > 0) {
				String strCountText = StringRes.translateWithNumber("一共%1条记录\n时间范围：%2 - %3", trackSet.nTotalRecord);
				statusText = strPre + StringRes.fillPlaceholders(strCountText,
						trackSet.nTotalRecord,
						DateUtil.formatDateTime(data.tmFirstGetTrack, null),
						DateUtil.formatDateTime(data.tmLastGetTrack, null)
						);
			} else
				statusText = strPre +
				StringRes.translate("无");
			refreshItems();
			UiHelper.setEnabledIfChanged(views.rightButton, true);
			break; }
		case 494:
		{
			shareDevices.reset();
			shareDevices.add(StringRes.translate("所有设备"), 0L);
			// value1 carries the device count. Null entries are skipped, and 'all devices' with id
			// 0 always comes first.
			int macCount = value1;
			for (int i = 0; i < macCount; ++i) {
				VcGpsMacName mac = JNIOConvObj.MyGetGpsMacName(dataPtr, i);
				if (null != mac) {
					String strMacName = JNIOmClient.GetGpsMacNameShowLp(mac.lpThis);
					shareDevices.add(strMacName, mac.idMac);
				}
			}
			refreshItems();
			break; }
		case 490:
			// Command 490 closes the screen as cancelled.
			UiHelper.finishCancelled(this);
			break;
		}
	}
}
