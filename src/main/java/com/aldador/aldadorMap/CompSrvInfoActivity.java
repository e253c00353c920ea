/*
 * Shows a company server's settings as a list and writes the user's choices back to the native
 * service record. onCreate loads the service and its source record, works out the map-jump target
 * and a summary text, and sets the two permission flags before rebuildItems fills the list. Row
 * taps change fields of omapService or local flags directly. The confirm button either applies
 * them and finishes, or, when server maps need adding, asks first, applies them, sends command 715
 * and waits for the 716 reply in onResult. onDestroy unregisters that reply and may start
 * follow-up native work.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CompSrvInfoActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, ItemActionListener {
	/**
	 * Set at the end of onCreate and cleared in onDestroy only if it still points to this
	 * instance, so a newer instance is not cleared by an older one.
	 */
	public static CompSrvInfoActivity current;

	TopBarViews titleBar;
	ListView listView;
	boolean sendMsg = false;
	VcOmapService omapService, sourceService;
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	int useShareLayer = 0;
	/**
	 * -1 means no jump target, 0 means the current map, and i + 1 means the map at mpList[i].
	 */
	int goMapIndex = -1;
	/**
	 * Both flags are the user's current choices; they reach omapService only in applySettings.
	 */
	boolean allowTrackCollect = false;
	boolean allowAutoSync = false;
	String summaryText = null;
	/**
	 * Set as soon as confirm is pressed, even if the dialog is then declined; onDestroy then
	 * starts the layer thread.
	 */
	boolean commitRequested = false;
	boolean disconnected = false;
	final int REQ_SELECT_MAP = 11;
	/**
	 * Row codes stored in TreeNode.code; non-interactive rows use -1 and fall to the default
	 * branches.
	 */
	final int TYPE_MAP = 21, TYPE_SHARE_LAYER = 30, TYPE_MAP_GO = 31;
	final int TYPE_NO_ALERT = 41, TYPE_TRACK_LOCATION = 42, TYPE_AUTO_SYNC = 43;
	final int TYPE_DISCONNECT = 51;

	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int pos, View view, TreeNode item, Object data) {
		// Only the disconnect row is given this activity as its holder, so only TYPE_DISCONNECT is
		// acted on.
		switch (item.code) {
		case TYPE_DISCONNECT:
			JNIOmCompany.DisConnect();
			UiHelper.finishWithOkExtras(this, null);
			// Prevents onDestroy from posting the delayed status refresh after a disconnect.
			disconnected = true;
			if (ActivityHolder.mainActivity != null) {
				ActivityHolder.mainActivity.refreshLoginStatus(true);
				if (AppSettings.compStatusNotify)
					ActivityHolder.mainActivity.postHandlerMessage(707);
			}
			break;
		default:;
		}
	}

	/**
	 * Always returns true, so onCreate never finishes early; without extras sendMsg stays false.
	 */
	boolean readIntentFlags() {
		Bundle b = getIntent().getExtras();
		if (null == b)
			return true;

		sendMsg = b.getBoolean("bSendMsg");
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int resultDisposition = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		// Only a negative disposition from UiHelper is processed further here.
		if (resultDisposition < 0) {
			Bundle b = UiHelper.getResultExtras(resultCode, data);
			if (null == b)
				return;
			switch (requestCode) {
			case REQ_SELECT_MAP:
				int nSelect = b.getInt("nSelect");
				int iData = b.getInt("iData");
				// iData is taken as an index into items, and nSelect becomes that row's
				// valueIndex; an index outside the list makes get throw rather than return null.
				TreeNode item = items.get(iData);
				if (null != item) {
					item.valueIndex = nSelect;
					item.syncValue();
					adapter.notifyDataSetChanged();
				}
				break;
			default:;
			}
		}
	}

	@Override
	public void onClick(View v) {
		TopBarViews titleBar = this.titleBar;
		if (v == titleBar.leftButton) {
			finish();
			return;
		} else if (v == titleBar.rightButton) {
			commitRequested = true;
			StringBuilder sb = new StringBuilder();
			ArrayList<Integer> uploadMapIds = new ArrayList<Integer>();
			// Collects maps marked for fetching that have no local map yet (idMapLocal 0).
			// Example: entries (on, id 0), (on, id 5), (off, id 0) give only the first, so one
			// name goes into the prompt.
			for (int i = 0; i < omapService.nMap; ++i) {
				VcCustomMapSummary item = omapService.mpList[i];
				if (item.bGetOnServer == 0)
					continue;
				if (item.idMapLocal != 0)
					continue;

				sb.append(LangUtil.format("[%s]", DataUtils.bytesToString(item.strName)));
				uploadMapIds.add(omapService.mpList[i].idMap);
			}
			if (!uploadMapIds.isEmpty()) {
				int[] idSendList = DataUtils.toIntArray(uploadMapIds);
				// Settings are applied before the command is sent, and the button is disabled so
				// the request cannot be repeated while the 716 reply is pending.
				DialogInterface.OnClickListener listener = (dialog, which) -> {
					if (!applySettings()) {
						oFun.showTipDialog(this, LangUtil.translate("未知错误"));
						return;
					}
					UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
					JNIOmCompany.SendCmdIntList(715, 0, idSendList);
					OmCmdCallback.SetCompCmdCallback(716, true, 10, this);
				};
				oFun.showConfirmDialog(this, null, LangUtil.fillPlaceholders(
						LangUtil.translate("您是否要将%1这几种地图添加到系统中？"), sb.toString()), listener);
			} else {
				// With nothing to add, the settings are saved and the activity finishes as
				// cancelled, with no server command.
				if (!applySettings()) {
					oFun.showTipDialog(this, LangUtil.translate("未知错误"));
					return;
				}
				UiHelper.finishCancelled(this);
			}
		} else {
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readIntentFlags()) {
			finish();
			return;
		}
		setContentView(com.aldador.aldadorMap.R.layout.activity_comp_info);
		listView = (ListView) findViewById(com.aldador.aldadorMap.R.id.listView0);
		titleBar = new TopBarViews(this);
		initTitles();
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		omapService = JNIOmCompany.MyGetOmapService();
		sourceService = JNIOMapSrv.DbGetCompServiceSrc(omapService.idSrv);
		// Starts at 0 (current map) when a jump is set; the loop then moves it to i + 1 for an
		// entry whose local id equals idMapGo, the last match winning. Example: idMapGo 7 matching
		// mpList[1] gives 2.
		goMapIndex = omapService.bSetMapGo != 0 ? 0 : -1;
		useShareLayer = JNIOmCompany.GetUseShareLayer();
		for (int i = 0; i < omapService.nMap; i++) {
			if (omapService.bSetMapGo == 0)
				continue;
			if (omapService.mpList[i].idMapLocal != omapService.idMapGo)
				continue;
			goMapIndex = i + 1;
		}
		String sDst;
		if (goMapIndex >= 0) {
			sDst = goMapIndex == 0 ? LangUtil.translate("当前地图") : DataUtils.bytesToString(omapService.mpList[goMapIndex - 1].strName);
			// Target name, zoom level and coordinates; "g" is prefixed to the coordinates when
			// bRealLlGo is zero.
			sDst = LangUtil.format("[%s] %d%s [%s%f,%f]",
					sDst,
					omapService.llGo.iLevel,
					LangUtil.translate("级"),
					omapService.bRealLlGo != 0 ? "" : "g",
					omapService.llGo.lng,
					omapService.llGo.lat);
		} else {
			sDst = LangUtil.translate("无");
		}

		String s = "";
		String sTmp = DataUtils.bytesToString(omapService.strInfo);
		if (sTmp.length() > 0) {
			s += LangUtil.format("%s: %s\n", LangUtil.translate("服务器信息"), sTmp);
		}
		s += LangUtil.format("%s: %s", LangUtil.translate("地图跳转"), sDst);
		// A value of 1 means only the current position; larger values add nGetTrackDay - 1 past
		// days, so 4 shows three days.
		if (sourceService.nGetTrackDay > 0) {
			s += "\n";
			if (sourceService.nGetTrackDay == 1) {
				s += LangUtil.translate("服务器将收集您当前的位置信息");
			} else {
				s += LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("服务器将收集您当前的位置信息与最近%1天内的定位信息", sourceService.nGetTrackDay - 1),
						sourceService.nGetTrackDay - 1);
			}
		}
		if (sourceService.iAutoSyncMinute > 0) {
			s += "\n";
			String timeTip;
			int iAutoSyncMinute = sourceService.iAutoSyncMinute;
			// Below 60 the interval is shown in minutes, otherwise in whole hours with integer
			// division, so 90 shows as 1 hour.
			if (iAutoSyncMinute < 60) {
				timeTip = LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("%1分钟", iAutoSyncMinute),
						sourceService.iAutoSyncMinute);
			} else {
				timeTip = LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("%1小时", iAutoSyncMinute / 60),
						sourceService.iAutoSyncMinute / 60);
			}
			s += LangUtil.fillPlaceholders(LangUtil.translate("收藏夹自动上传云端功能已开启，上传间隔：%1"), timeTip);
		}
		summaryText = s;

		// A feature is allowed only if the source offers it and the user has either never decided
		// or kept a non-zero value. Example: source 3 days, user-decided with 0 gives false.
		allowTrackCollect = (omapService.bGetTrackDayByUser == 0 || omapService.nGetTrackDay > 0) && sourceService.nGetTrackDay > 0;
		allowAutoSync = (omapService.bAutoSyncMinuteByUser == 0 || omapService.iAutoSyncMinute > 0) && sourceService.iAutoSyncMinute > 0;
		rebuildItems();
		current = this;
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		// Unregisters the 716 reply so onResult cannot reach a destroyed activity.
		OmCmdCallback.SetCompCmdCallback(716, false, 0, this);
		if (sendMsg) {
			JNIOmCompany.SendGetSrvMessage();
		}
		if (sendMsg || commitRequested) {
			JNICompOsData.StartLayerThread();
		}
		if (!disconnected) {
			// Refreshes the main screen's company status 250 ms later, skipped after a disconnect.
			new Handler().postDelayed(() -> oFun.refreshCompStatus(ActivityHolder.mainActivity, true), 250);
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = items.get(position);
			if (null == item)
				return;

			int code = item.code;
			LangUtil.unused(code);
			switch (code) {
			case TYPE_MAP:
				VcCustomMapSummary mapItem = DataUtils.castObject(item.userData, VcCustomMapSummary.class);
				// Flips the flag on the shared summary object inside omapService.mpList, which is
				// the same data the confirm button scans.
				mapItem.bGetOnServer = (byte) (mapItem.bGetOnServer == 0 ? 1 : 0);
				item.selected = mapItem.bGetOnServer != 0;
				break;
			case TYPE_SHARE_LAYER:
				useShareLayer = useShareLayer == 0 ? 1 : 0;
				item.selected = useShareLayer != 0;
				break;
			case TYPE_NO_ALERT:
				omapService.bLocalNotAlert = (byte) (omapService.bLocalNotAlert == 0 ? 1 : 0);
				item.selected = omapService.bLocalNotAlert != 0;
				break;
			case TYPE_MAP_GO:
				omapService.bLocalMapGo = (byte) (omapService.bLocalMapGo == 0 ? 1 : 0);
				item.selected = omapService.bLocalMapGo != 0;
				break;
			case TYPE_TRACK_LOCATION:
				allowTrackCollect = !allowTrackCollect;
				// These two rows flip their own selected state alongside the flag; both start
				// equal in rebuildItems, so they stay in step.
				item.selected = !item.selected;
				break;
			case TYPE_AUTO_SYNC:
				allowAutoSync = !allowAutoSync;
				item.selected = !item.selected;
				break;
			default:
				return;
			}
			adapter.notifyDataSetChanged();
		}
	}

	void initTitles() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("企业服务器信息"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
	}

	/**
	 * For each feature the source offers, marks it as user-decided and stores the source value or
	 * 0. Otherwise it stores 0 and leaves the decided flag unchanged. Returns false only if the
	 * native store rejects the record.
	 */
	public boolean applySettings() {
		int bGetTrackDayByUser = omapService.bGetTrackDayByUser;
		int bAutoSyncMinuteByUser = omapService.bAutoSyncMinuteByUser;
		int nGetTrackDay;
		int iAutoSyncMinute;
		if (sourceService.nGetTrackDay > 0) {
			bGetTrackDayByUser = 1;
			nGetTrackDay = allowTrackCollect ? sourceService.nGetTrackDay : 0;
		} else {
			nGetTrackDay = 0;
		}
		if (sourceService.iAutoSyncMinute > 0) {
			bAutoSyncMinuteByUser = 1;
			iAutoSyncMinute = allowAutoSync ? sourceService.iAutoSyncMinute : 0;
		} else {
			iAutoSyncMinute = 0;
		}
		// nGetTrackDay is stored as a byte, so values above 127 would wrap.
		omapService.nGetTrackDay = (byte) nGetTrackDay;
		omapService.iAutoSyncMinute = iAutoSyncMinute;
		omapService.bGetTrackDayByUser = (byte) bGetTrackDayByUser;
		omapService.bAutoSyncMinuteByUser = (byte) bAutoSyncMinuteByUser;
		JNIOmCompany.SetUseShareLayer(useShareLayer);
		if (!JNIOmCompany.MySetOmapService(omapService)) {
			return false;
		}
		// Only when opened with bSendMsg is the map jump applied on the main activity right away.
		if (sendMsg) {
			ActivityHolder.mainActivity.applyServiceMapGo(null);
		}
		return true;
	}

	@Override
	public void onResult(NativeHandle result) {
		int group = result.group;
		int kind = result.kind;
		int subKind = result.subKind;
		int slotCount = result.slotCount;
		long nativePtr = result.nativePtr;
		LangUtil.unused(group, kind, subKind, nativePtr, slotCount);

		// Only the 716 reply is handled: a non-zero subKind is reported as a timeout and the
		// button re-enabled so the user can retry; zero finishes with OK.
		if (group == 716) {
			if (subKind != 0) {
				oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
				UiHelper.setEnabledIfChanged(titleBar.rightButton, true);
				return;
			}
			UiHelper.finishWithOkExtras(this, null);
			return;
		}
	}

	public void rebuildItems() {
		// Rebuilds every row in order: header, one row per map, blank separator, the toggles,
		// summary and disconnect. It relies on summaryText, goMapIndex and both allow flags being
		// set beforehand.
		items.clear();
		String s = LangUtil.translate("地图信息");
		if (omapService.nMap == 0) {
			s += LangUtil.format("[%s]", LangUtil.translate("无"));
		}
		TreeNode newItem = new TreeNode(s, -1);
		items.add(newItem);
		for (int i = 0; i < omapService.nMap; i++) {
			String sID = String.valueOf(omapService.mpList[i].idMapLocal);
			if (omapService.mpList[i].idMapLocal == 0)
				sID = LangUtil.translate("不存在");
			String sInfo = LangUtil.translate("代理地图名称") + ": ";
			sInfo += DataUtils.bytesToString(omapService.mpList[i].strName)
					+ "\n";
			sInfo += LangUtil.translate("地图") + ": " + sID
					+ "\n";
			sInfo += LangUtil.translate("使用限制") + ": " + JNIOCommon.GetCompMapCryptFlagTxt(omapService.mpList[i].bCryptFlag);

			newItem = new TreeNode(sInfo, TYPE_MAP);
			newItem.index = 4096;
			VcCustomMapSummary mapItem = omapService.mpList[i];
			newItem.selected = mapItem.bGetOnServer != 0;
			newItem.sortOrder = i;
			// userData keeps the map's summary object so a tap can change its bGetOnServer in
			// place.
			newItem.userData = mapItem;
			items.add(newItem);
		}

		newItem = new TreeNode("", -1);
		items.add(newItem);
		newItem = new TreeNode(LangUtil.translate("显示企业共享图层"), TYPE_SHARE_LAYER);
		newItem.index = 4096;
		// Shown only when the server offers a shared layer; checked only when the local choice is
		// also on.
		newItem.selected = useShareLayer != 0 && omapService.iUseShareLayer != 0;
		newItem.visible = omapService.iUseShareLayer != 0;
		items.add(newItem);
		newItem = new TreeNode(LangUtil.translate("地图跳转"), TYPE_MAP_GO);
		newItem.index = 4096;
		newItem.selected = omapService.bLocalMapGo != 0 && (goMapIndex >= 0);
		newItem.visible = goMapIndex >= 0;
		items.add(newItem);

		newItem = new TreeNode(LangUtil.translate("不再提示"), TYPE_NO_ALERT);
		newItem.index = 4096;
		newItem.selected = omapService.bLocalNotAlert != 0;
		items.add(newItem);
		newItem = new TreeNode(LangUtil.translate("允许位置收集"), TYPE_TRACK_LOCATION);
		newItem.index = 4096;
		newItem.selected = allowTrackCollect;
		// The two permission rows are hidden when the source service does not offer the feature,
		// matching the checks in applySettings.
		newItem.visible = sourceService.nGetTrackDay > 0;
		items.add(newItem);
		newItem = new TreeNode(LangUtil.translate("允许自动同步"), TYPE_AUTO_SYNC);
		newItem.index = 4096;
		newItem.selected = allowAutoSync;
		newItem.visible = sourceService.iAutoSyncMinute > 0;
		items.add(newItem);

		newItem = new TreeNode(summaryText, -1);
		items.add(newItem);
		newItem = new TreeNode(LangUtil.translate("断开连接"), TYPE_DISCONNECT);
		newItem.index = 64;
		newItem.tip = newItem.title;
		// The activity is attached as holder so the row's action can reach onItemAction.
		newItem.holder = this;
		items.add(newItem);

		adapter.notifyDataSetChanged();
		// The company tip appears only when the server lists at least one map.
		if (omapService.nMap > 0) {
			oFun.showCompTip(this, null);
		}
	}
}
