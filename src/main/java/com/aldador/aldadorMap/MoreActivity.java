package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MoreActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	TextView titleView;
	ListView menuList, bottomList;
	Button backButton, rightButton, cancelButton;
	ArrayList menuItems = new ArrayList();
	ItemListAdapter2 menuAdapter = null;
	ArrayList clickedItems = new ArrayList(); //dummyList for search result
	MoreItemAdapter itemAdapter = null;
	EditText searchInput;
	StatusBarToolbar searchBar, bottomToolbar;
	Map allEntries = new LinkedHashMap();
	Map entryTargets = new LinkedHashMap();
	Boolean gFlagOn = true;
	public final int heightLimit;
	boolean showCalendar = false;
	/**
	 * Static description of one searchable feature. key is the text matched by the search, and
	 * labels form the displayed path.
	 */
	static class FeatureEntry {
		String[] labels;
		String key;
		String key2;
		Class targetClass;
		int kind;
		String extra;

		FeatureEntry(String[] labels, String key, String key2, Class targetClass, int kind, String extra) {
			this.labels = labels;
			this.key = key;
			this.key2 = key2;
			this.targetClass = targetClass;
			this.kind = kind;
			this.extra = extra;
		}
	}

	FeatureEntry[] featureEntries;

	public final int actionAbout;
	public final int actionGuide;

	private void openBbsPage() {
		if (JNIOmClient.IsLoginExt(false)) {
			Bundle bndBbs = new Bundle();
			byte[] cLink = JNIOmClient.GetPageWebLink(oFun.PageId.BBS.ordinal());
			bndBbs.putString(WebActivity.KEY_URL, DataUtils.bytesToString(cLink));
			bndBbs.putBoolean(WebActivity.KEY_AUTO_LOGIN, true);
			UiHelper.startActivityWithExtras(this, WebActivity.class, bndBbs);
		}
	}

	private void buildEntryMap() {
		for (FeatureEntry e : featureEntries) {
			StringBuilder pathBuilder = new StringBuilder();
			// Labels are joined with "->", so {"设置", "地图"} becomes "设置->地图". A single label gets
			// no arrow, and an empty array gives "".
			for (int i = 0; i < e.labels.length; i++) {
				pathBuilder.append(e.labels[i]);
				if (i < e.labels.length - 1) pathBuilder.append("->");
			}
			// Layout of each value: [0] target class, [1] label path, [2] kind, [3] extra, [4]
			// key2. refreshSearchResults reads [1], so reordering breaks the result descriptions.
			Object[] value = new Object[]{e.targetClass, pathBuilder.toString(), e.kind, e.extra, e.key2};
			// A duplicate key replaces the earlier value but keeps the earlier insertion position
			// in the LinkedHashMap.
			allEntries.put(e.key, value);
		}
		// Both fields now refer to the same map object until the first filterEntries call.
		entryTargets = allEntries;
	}

	private void filterEntries(String query) {
		// Both the query and each key are upper-cased, so matching ignores Latin case. "vip" and
		// "VIP" select the same entries.
		String q = query.toUpperCase();
		// A fresh map is built on every keystroke rather than cleared in place. The first call
		// also breaks the aliasing with allEntries that buildEntryMap sets up.
		entryTargets = new LinkedHashMap();
		for (Object keyObj : allEntries.keySet()) {
			String key = (String) keyObj;
			if (key.toUpperCase().contains(q)) {
				entryTargets.put(key, allEntries.get(key));
			}
		}
		// The upper-cased query, not the raw text, becomes each result's subtitle.
		refreshSearchResults(q);
	}

	private void setSearchMode(boolean enabled) {
		// This is re-read on every toggle, in both directions.
		gFlagOn = JNIOCommon.GetGIntL() == 1;
		if (enabled) {
			// The adapter is created lazily on the first switch into search mode, so buildEntryMap
			// runs only once per activity instance.
			if (null == itemAdapter) {
				buildEntryMap();
				itemAdapter = new MoreItemAdapter(this, clickedItems);
				bottomList.setAdapter(itemAdapter);
				bottomList.setOnItemClickListener(this);
				refreshSearchResults("");
			}
			bottomToolbar.setVisibility(View.GONE);
			menuList.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			bottomList.setVisibility(View.VISIBLE);
		} else {
			// The search text is cleared when leaving search mode. Any later pass through
			// filterEntries with "" shows the full list again.
			UiHelper.setTextIfChanged(searchInput, "");
			searchBar.setVisibility(View.GONE);
			bottomList.setVisibility(View.GONE);
			bottomToolbar.setVisibility(View.VISIBLE);
			menuList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the whole list from scratch each time, which lets toggles like showCalendar take
	 * effect. menuAdapter must already exist, because the method ends with notifyDataSetChanged.
	 */
	public void buildMenuItems() {
		menuItems.clear();
		String version = buildVersionText(true);
		// An id of -1 marks a section header or spacer row. Selectable rows carry their own id and
		// index = 1. Several of these ids (11, 107, 108, 119, 121) are also handled as request
		// codes in onActivityResult.
		TreeNode header = new TreeNode(version, -1);
		menuItems.add(header);
		// On pads the purchase, invoice, property, recommend, help and conversion rows are left
		// out.
		if (!AppSettings.isPad) {
			TreeNode purchaseNode = new TreeNode(LangUtil.translate("购买VIP"), 11);
			purchaseNode.position = ResourceIds2.iconBuyVip;
			purchaseNode.index = 1;
			menuItems.add(purchaseNode);
		}
		TreeNode manageNode = new TreeNode(LangUtil.translate("VIP管理"), 111);
		manageNode.position = ResourceIds2.iconVipManage;
		manageNode.index = 1;
		menuItems.add(manageNode);
		if (!AppSettings.isPad) {
			TreeNode invoiceNode = new TreeNode(LangUtil.translate("申请发票"), 121);
			invoiceNode.position = ResourceIds2.iconInvoice;
			invoiceNode.index = 1;
			menuItems.add(invoiceNode);
		}
		TreeNode space1 = new TreeNode("", -1);
		menuItems.add(space1);
		TreeNode settingsNode = new TreeNode(LangUtil.translate("设置"), 103);
		settingsNode.position = ResourceIds2.iconSettings;
		settingsNode.index = 1;
		menuItems.add(settingsNode);
		TreeNode customHomeNode = new TreeNode(LangUtil.translate("自定义主界面"), 112);
		customHomeNode.position = ResourceIds2.iconCustomMain;
		customHomeNode.index = 1;
		menuItems.add(customHomeNode);
		TreeNode space2 = new TreeNode("", -1);
		menuItems.add(space2);
		TreeNode selectMapNode = new TreeNode(LangUtil.translate("选择地图"), 102);
		selectMapNode.position = ResourceIds2.iconSelectMap;
		selectMapNode.index = 1;
		menuItems.add(selectMapNode);
		TreeNode switchCityNode = new TreeNode(LangUtil.translate("切换城市"), 104);
		switchCityNode.position = ResourceIds2.iconSwitchCity;
		switchCityNode.index = 1;
		menuItems.add(switchCityNode);
		TreeNode downloadNode = new TreeNode(LangUtil.translate("下载地图"), 105);
		downloadNode.position = ResourceIds2.iconDownloadMap;
		downloadNode.index = 1;
		menuItems.add(downloadNode);
		TreeNode syncNode = new TreeNode(LangUtil.translate("设备间同步"), 124);
		syncNode.position = ResourceIds2.iconSync;
		syncNode.index = 1;
		menuItems.add(syncNode);
		TreeNode dataMgrNode = new TreeNode(LangUtil.translate("数据管理"), 106);
		dataMgrNode.position = ResourceIds2.iconDataManage;
		dataMgrNode.index = 1;
		menuItems.add(dataMgrNode);
		TreeNode convertNode = new TreeNode(LangUtil.translate("数据转换"), 123);
		convertNode.position = ResourceIds2.iconDataConvert;
		convertNode.index = 1;
		menuItems.add(convertNode);
		String deleteTitle = LangUtil.translate("删除奥维数据");
		TreeNode deleteNode = new TreeNode(deleteTitle, 107);
		deleteNode.position = ResourceIds2.iconDelete;
		deleteNode.index = 1;
		menuItems.add(deleteNode);
		TreeNode space3 = new TreeNode("", -1);
		menuItems.add(space3);
		if (!AppSettings.isPad) {
			TreeNode myPropertyNode = new TreeNode(LangUtil.translate("我的财产"), 113);
			myPropertyNode.position = ResourceIds2.iconProperty;
			myPropertyNode.index = 1;
			menuItems.add(myPropertyNode);
			TreeNode recommendNode = new TreeNode(LangUtil.translate("推荐给朋友"), 109);
			recommendNode.position = ResourceIds2.iconRecommend;
			recommendNode.index = 1;
			menuItems.add(recommendNode);
		}
		if (!AppSettings.isPad) {
			TreeNode helpHeader = new TreeNode(LangUtil.translate("帮助"), -1);
			menuItems.add(helpHeader);
			TreeNode officialSiteNode = new TreeNode(LangUtil.translate("官网与帮助"), 116);
			officialSiteNode.position = ResourceIds2.iconWebsite;
			officialSiteNode.index = 1;
			menuItems.add(officialSiteNode);
			TreeNode contactNode = new TreeNode(LangUtil.translate("联系客服"), 114);
			contactNode.position = ResourceIds2.iconService;
			contactNode.index = 1;
			menuItems.add(contactNode);
		}
		TreeNode communityNode = new TreeNode(LangUtil.translate("社区"), 108);
		communityNode.position = ResourceIds2.iconCommunity;
		communityNode.index = 1;
		menuItems.add(communityNode);
		TreeNode privacyNode = new TreeNode(LangUtil.translate("隐私与服务协议"), 118);
		privacyNode.position = ResourceIds2.iconPrivacy;
		privacyNode.index = 1;
		menuItems.add(privacyNode);
		TreeNode personalCollectNode = new TreeNode(LangUtil.translate("已收集个人信息清单"), 119);
		personalCollectNode.position = ResourceIds2.iconPrivacy;
		personalCollectNode.index = 1;
		menuItems.add(personalCollectNode);
		TreeNode personalShareNode = new TreeNode(LangUtil.translate("与第三方共享个人信息清单"), 120);
		personalShareNode.position = ResourceIds2.iconPrivacy;
		personalShareNode.index = 1;
		menuItems.add(personalShareNode);
		if (!AppSettings.isPad) {
			TreeNode conversionNode = new TreeNode(LangUtil.translate("换算"), 122);
			conversionNode.position = ResourceIds2.iconUnitConvert;
			conversionNode.index = 1;
			menuItems.add(conversionNode);
		}

		TreeNode aboutNode = new TreeNode(LangUtil.translate("关于"), 115);
		aboutNode.position = ResourceIds2.iconAbout;
		aboutNode.index = 1;
		menuItems.add(aboutNode);
		// This row appears only when both conditions hold: the store switch is enabled and a
		// vendor store is present.
		if (oFun.isAppStoreEnabled()) {
			if (RomUtil.hasVendorStore() || RomUtil.hasOtherVendorStore()) {
				TreeNode appStoreNode = new TreeNode(LangUtil.translate("应用商店"), 331);
				appStoreNode.position = ResourceIds2.iconAbout;
				appStoreNode.index = 1;
				menuItems.add(appStoreNode);
			}
		}

		TreeNode space4 = new TreeNode("", -1);
		menuItems.add(space4);
		if (showCalendar) {
			TreeNode debugEnvNode = new TreeNode(LangUtil.translate("调试环境信息"), 117);
			debugEnvNode.position = ResourceIds2.iconDebug;
			debugEnvNode.index = 1;
			menuItems.add(debugEnvNode);
		}
		long userId = JNIOmClient.GetLoginUserId();
		if (JNIOmClient.IsTestManagerLogin() || userId == 6236877) {
			TreeNode testMenuNode = new TreeNode("测试人员菜单", 330);
			testMenuNode.position = ResourceIds2.iconDebug;
			testMenuNode.index = 1;
			menuItems.add(testMenuNode);
		}
		if (oFun.isLogDebugEnabled()) {
			TreeNode debugHeader = new TreeNode("Log调试(Java或Jni)", -1);
			menuItems.add(debugHeader);
			TreeNode mainDlgNode = new TreeNode("主界面调试框", 221);
			mainDlgNode.position = ResourceIds2.iconDebug;
			mainDlgNode.index = 1;
			menuItems.add(mainDlgNode);
			TreeNode deviceInfoNode = new TreeNode(LangUtil.translate("设备信息"), 222);
			deviceInfoNode.position = ResourceIds2.iconDebug;
			deviceInfoNode.index = 1;
			menuItems.add(deviceInfoNode);
			TreeNode testFunc1Node = new TreeNode("测试函数1", 224);
			testFunc1Node.position = ResourceIds2.iconDebug;
			testFunc1Node.index = 1;
			menuItems.add(testFunc1Node);
		}
		if (AppLog.isLogEnabled(2)) {
			TreeNode apkDebugHeader = new TreeNode("Apk调试", -1);
			menuItems.add(apkDebugHeader);
			TreeNode testFunc2Node = new TreeNode("测试函数2", 326);
			testFunc2Node.position = ResourceIds2.iconDebug;
			testFunc2Node.index = 1;
			menuItems.add(testFunc2Node);
		}
		if (JNIOCommon.IsLoginWithDbgUser(true)) {
			TreeNode userDebugHeader = new TreeNode("用户调试", -1);
			menuItems.add(userDebugHeader);
			TreeNode debugEnvInfoNode = new TreeNode(LangUtil.translate("调试环境信息"), 225);
			debugEnvInfoNode.position = ResourceIds2.iconDebug;
			debugEnvInfoNode.index = 1;
			menuItems.add(debugEnvInfoNode);
		}
		if (AppLog.isLogEnabled(7)) {
			TreeNode everyDebugHeader = new TreeNode("所有调试", -1);
			menuItems.add(everyDebugHeader);
			TreeNode testPageNode = new TreeNode("测试页面", 327);
			testPageNode.position = ResourceIds2.iconDebug;
			testPageNode.index = 1;
			menuItems.add(testPageNode);
			TreeNode testPageDevNode = new TreeNode("测试页面[tester]", 328);
			testPageDevNode.position = ResourceIds2.iconDebug;
			testPageDevNode.index = 1;
			menuItems.add(testPageDevNode);
		}
		menuAdapter.notifyDataSetChanged();
	}

	public void refreshSearchResults(String query) {
		// Results always mirror entryTargets in its insertion order. Entries whose value is null
		// are skipped.
		clickedItems.clear();
		for (Object keyObj : entryTargets.keySet()) {
			String key = (String) keyObj;
			Object[] mapRes = (Object[]) entryTargets.get(key);
			if (null == mapRes) continue;
			TreeNode node = new TreeNode();
			node.title = key;
			node.description = (String) mapRes[1];
			node.subtitle = query;
			clickedItems.add(node);
		}
		// itemAdapter stays null until search mode has been entered once, so the notify is skipped
		// before then.
		if (itemAdapter != null)
			itemAdapter.notifyDataSetChanged();
	}

	public void openDataDelete() {
		Bundle bndDataMgr = new Bundle();
		bndDataMgr.putBoolean("bDataMgr", true);
		UiHelper.startActivityForResultWithExtras(this, DataDelActivity.class, 107, bndDataMgr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared handler consumed the result, and nothing below
		// runs.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		// A RESULT_OK from request 21001 exits the whole application instead of just returning
		// here.
		if (requestCode == 21001 && resultCode == RESULT_OK) {
			UiHelper.exitApplication(this);
			return;
		}
		if (requestCode == 107) {
			BaseBundle delBndRet = UiHelper.getResultExtras(resultCode, data);
			// A cancelled or empty result leaves all data untouched.
			if (null == delBndRet) return;
			// Both paths are captured before CloseAllFile and later handed to DelAllDataFile.
			String cfgPath = JNIOMapSrv.GetCfgPath();
			String mapPath = JNIOMapSrv.GetMapPath();
			JNIOMapSrv.CloseAllFile();
			int delFlag = delBndRet.getInt("iDelFlag");
			// All bits of DEL_ALL_DATA_FLAG_CFG_LIB must be set. Only then are language, toolbar
			// colours and the save path reset to their defaults.
			if ((delFlag & JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) == JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) {
				LangUtil.setLanguage(this, 0);
				AppSettings.saveBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
				AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
				AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);
				AppSettings.saveString(this, "KEY_SAVE_FILE_PATH", oFun.buildSavePath(""));
				JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("nationalsecurityImportPrompt"), 1);
			}
			JNIOCommon.DelAllDataFile(cfgPath, mapPath, delFlag);
			// After deletion this activity always closes and reports 20011 to its caller.
			UiHelper.finishWithResult(this, 20011, null);
			return;
		}
		if (requestCode == 121) {
			// Nothing opens unless a login is present. The same check guards the 108, 119 and 11
			// branches.
			if (JNIOmClient.IsLoginExt(false)) {
				Bundle bndInvoice = new Bundle();
				byte[] cLink = JNIOmClient.GetPageWebLink(oFun.PageId.RequestInvoice.ordinal());
				bndInvoice.putString(WebActivity.KEY_URL, DataUtils.bytesToString(cLink));
				bndInvoice.putBoolean(WebActivity.KEY_AUTO_LOGIN, true);
				UiHelper.startActivityWithExtras(this, WebActivity.class, bndInvoice);
			}
			return;
		} else if (requestCode == 108) {
			openBbsPage();
			return;
		} else if (requestCode == 119) {
			if (JNIOmClient.IsLoginExt(false)) {
				Bundle bndInfo = new Bundle();
				byte[] cLink = JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoList.ordinal());
				bndInfo.putString(WebActivity.KEY_URL, DataUtils.bytesToString(cLink));
				bndInfo.putBoolean(WebActivity.KEY_AUTO_LOGIN, true);
				UiHelper.startActivityWithExtras(this, WebActivity.class, bndInfo);
			}
		} else if (requestCode == 11) {
			if (JNIOmClient.IsLoginExt(false)) {
				Bundle bnd = new Bundle();
				bnd.putInt("iBuyType", 1);
				UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, bnd);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			return;
		} else if (v == rightButton) {
			// The right button toggles: it enters search mode only while the result list is gone.
			boolean show = UiHelper.isGone(bottomList);
			setSearchMode(show);
			return;
		} else if (v == cancelButton) {
			setSearchMode(false);
			return;
		} else if (v == bottomToolbar) {
			// tapping the toolbar reveals the debug environment entry
			showCalendar = true;
			buildMenuItems();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutMore);
		titleView = (TextView) findViewById(ViewIds.titleText);
		backButton = (Button) findViewById(ViewIds.btnBack);
		rightButton = (Button) findViewById(ViewIds.btnRight);
		cancelButton = (Button) findViewById(ViewIds.btnCancel);
		menuList = (ListView) findViewById(ViewIds.listMenu);
		bottomList = (ListView) findViewById(ViewIds.listSearch);
		searchInput = (EditText) findViewById(ViewIds.editSearch);
		searchBar = (StatusBarToolbar) findViewById(ViewIds.toolbarSearch);
		bottomToolbar = (StatusBarToolbar) findViewById(ViewIds.toolbarMain);
		initTitleBar();
		UiHelper.setVisibilityIfChanged(rightButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		bottomToolbar.setOnClickListener(this);
		// The adapter must be set up before buildMenuItems, which notifies it.
		menuAdapter = new ItemListAdapter2(this, menuItems);
		menuAdapter.headerMode = true;
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		buildMenuItems();
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every whitespace run is stripped before filtering, so "vip 管理" is matched as
				// "vip管理". An empty result matches every key, because contains("") is true.
				filterEntries(s.toString().replaceAll("\\s*", ""));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
