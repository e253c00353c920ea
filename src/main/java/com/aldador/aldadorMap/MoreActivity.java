/*
 * Builds the "更多" menu screen: a list of rows that open settings, map, data, account, help and
 * debug screens, plus a search mode that filters a fixed table of features by name. onCreate wires
 * the views and fills the menu once through buildMenuItems; the right button switches to search
 * mode, which builds the search map on first use and refilters it on every keystroke. Taps on
 * either list go through onItemClick, which dispatches menu rows by their numeric code and search
 * hits by the kind and class stored in the map. Actions that need a login start the login screen
 * with the row's code as request code, and onActivityResult resumes the action, as it also does
 * for the data-delete screen.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.customView.MoreView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One object is the click listener for the buttons and the bottom toolbar and the item listener
 * for both lists, so onClick and onItemClick tell the sources apart by comparing against the
 * stored view fields.
 */
public class MoreActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	TextView titleView;
	ListView menuList, bottomList;
	Button backButton, rightButton, cancelButton;
	/**
	 * Main menu rows as TreeNode objects; menuAdapter holds this same list, so buildMenuItems
	 * clears and refills it rather than replacing it.
	 */
	ArrayList menuItems = new ArrayList();
	ItemListAdapter2 menuAdapter = null;
	/**
	 * Filled only by refreshSearchResults, one row per key of entryTargets in map order;
	 * itemAdapter shows this same list, so onItemClick indexes it with the tapped position.
	 */
	ArrayList clickedItems = new ArrayList(); //dummyList for search result
	MoreItemAdapter itemAdapter = null;
	EditText searchInput;
	StatusBarToolbar searchBar, bottomToolbar;
	/**
	 * Every searchable feature keyed by its translated title, with an Object[] value laid out as
	 * {target class, path text, kind, page name, introduction}; insertion order follows
	 * featureEntries, and a repeated title overwrites the earlier value but keeps its first
	 * position.
	 */
	Map allEntries = new LinkedHashMap();
	/**
	 * The subset of allEntries that matches the current query; after buildEntryMap it is the very
	 * same map object, and each filterEntries call replaces it with a new map, so filtering never
	 * edits allEntries.
	 */
	Map entryTargets = new LinkedHashMap();
	/**
	 * Read again from JNIOCommon.GetGIntL() each time search mode is switched; when false, the
	 * adapter hides each row's introduction button.
	 */
	Boolean gFlagOn = true;
	public int heightLimit;
	/**
	 * Set by a tap on the bottom toolbar; it adds the debug environment row on the next rebuild
	 * and makes the About row pass bShowCalendar.
	 */
	boolean showCalendar = false;
	/**
	 * One row of the search table: labels form the path shown to the user, key is the search key,
	 * key2 the introduction text, kind decides whether a hit opens targetClass at once, and extra
	 * is the page name quoted in the confirm dialog.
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

	// The searchable features: the screens this menu opens (kind 1, opened at once) and its action
	// rows (kind 0 with no class, so the search only shows where to find them).
	FeatureEntry[] featureEntries = {
		feature("购买VIP", null, 0, "购买VIP会员，开通更多功能"),
		feature("VIP管理", ProManageActivity.class, 1, "查看与管理已购买的VIP"),
		feature("申请发票", null, 0, "为已支付的订单申请发票"),
		feature("设置", SystemSettingsActivity.class, 1, "系统设置"),
		feature("自定义主界面", CustomInterfaceActivity.class, 1, "设置主界面显示的按钮与工具"),
		feature("选择地图", ChooseMapActivity.class, 1, "切换显示的地图"),
		feature("切换城市", ChangeCityActivity.class, 1, "切换当前城市"),
		feature("下载地图", DownloadMapActivity.class, 1, "下载离线地图"),
		feature("设备间同步", FindSyncDeviceActivity.class, 1, "在设备之间同步数据"),
		feature("数据管理", DataManageActivity.class, 1, "管理收藏夹、导入导出与备份"),
		feature("数据转换", DataTransferActivity.class, 1, "在不同格式之间转换数据"),
		feature("删除奥维数据", null, 0, "删除本机保存的地图与配置数据"),
		feature("我的财产", null, 0, "查看账户的财产"),
		feature("推荐给朋友", null, 0, "通过微信或短信推荐给朋友"),
		feature("官网与帮助", null, 0, "打开官网与帮助页面"),
		feature("联系客服", null, 0, "联系客服"),
		feature("社区", null, 0, "打开社区"),
		feature("隐私与服务协议", PermPrivacyActivity.class, 1, "查看隐私政策与服务协议"),
		feature("换算", null, 0, "单位换算"),
		feature("关于", AboutTabActivity.class, 1, "版本与介绍"),
		feature("检查更新", UpgradeAppActivity.class, 1, "检查并下载新版本"),
	};

	// One entry of this menu: its path is "更多->title" and the title is also the page name.
	static FeatureEntry feature(String title, Class targetClass, int kind, String intro) {
		// featureEntries is an instance field, so these translations run when the activity object
		// is constructed, before onCreate.
		String name = LangUtil.translate(title);
		// The argument order matters: the translated title becomes both key and extra and the
		// translated intro becomes key2, so a title T yields the two labels {translated 更多,
		// translated T}.
		return new FeatureEntry(new String[]{LangUtil.translate("更多"), name}, name, LangUtil.translate(intro), targetClass, kind, name);
	}

	public int actionAbout;
	public int actionGuide;
	public int actionHome;
	public int actionInvoice;
	public int actionKnown;
	public int actionJoin;
	public int actionUpgrade;
	public int actionDownload;

	/**
	 * Opens the forum page with auto-login after the login screen returns for request 108; if the
	 * user is still not logged in, nothing opens.
	 */
	private void openBbsPage() {
		if (JNIOmClient.IsLoginExt(false)) {
			Bundle bndBbs = new Bundle();
			byte[] cLink = JNIOmClient.GetPageWebLink(oFun.PageId.BBS.ordinal());
			bndBbs.putString(WebActivity.KEY_URL, DataUtils.bytesToString(cLink));
			bndBbs.putBoolean(WebActivity.KEY_AUTO_LOGIN, true);
			UiHelper.startActivityWithExtras(this, WebActivity.class, bndBbs);
		}
	}

	/**
	 * Joins each entry's labels with "->" into its path, so labels A and B give "A->B", and stores
	 * the Object[] value that onItemClick reads (index 0 class, 1 path, 2 kind, 3 page name) and
	 * the adapter's info buttons read (index 4 introduction).
	 */
	private void buildEntryMap() {
		for (FeatureEntry e : featureEntries) {
			StringBuilder pathBuilder = new StringBuilder();
			for (int i = 0; i < e.labels.length; i++) {
				pathBuilder.append(e.labels[i]);
				if (i < e.labels.length - 1) pathBuilder.append("->");
			}
			Object[] value = new Object[]{e.targetClass, pathBuilder.toString(), e.kind, e.extra, e.key2};
			allEntries.put(e.key, value);
		}
		// Assigns the same map rather than a copy, so an unfiltered search shows every entry;
		// filterEntries later replaces this reference instead of editing the shared map.
		entryTargets = allEntries;
	}

	/**
	 * Matches case-insensitively by uppercasing both the query and each key and testing substring
	 * containment; an empty query matches every key, since any string contains the empty string.
	 * The uppercased query is passed on so rows can highlight it.
	 */
	private void filterEntries(String query) {
		String q = query.toUpperCase();
		entryTargets = new LinkedHashMap();
		for (Object keyObj : allEntries.keySet()) {
			String key = (String) keyObj;
			if (key.toUpperCase().contains(q)) {
				entryTargets.put(key, allEntries.get(key));
			}
		}
		refreshSearchResults(q);
	}

	/**
	 * Swaps between the menu views and the search views; the first time search turns on it builds
	 * the search map and adapter and lists every entry, and later calls only swap visibility.
	 * Turning search off also clears the search text field.
	 */
	private void setSearchMode(boolean enabled) {
		// Refreshed on both paths, before any view changes, so rows bound afterwards use the
		// current value.
		gFlagOn = JNIOCommon.GetGIntL() == 1;
		if (enabled) {
			// itemAdapter doubles as the built-once marker, so the map and adapter are created
			// only when search is first opened, not in onCreate.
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
			UiHelper.setTextIfChanged(searchInput, "");
			searchBar.setVisibility(View.GONE);
			bottomList.setVisibility(View.GONE);
			bottomToolbar.setVisibility(View.VISIBLE);
			menuList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the whole menu each call, so it can run again after showCalendar changes;
	 * menuAdapter must already exist because the last step notifies it. The number given to each
	 * TreeNode matches a branch in onItemClick, and tappable rows get an icon in position and
	 * index 1, while rows with -1 and no icon are the version header, blank spacers and section
	 * headers.
	 */
	public void buildMenuItems() {
		menuItems.clear();
		String version = buildVersionText(true);
		// The first row is the version text with the bit-width hint included.
		TreeNode header = new TreeNode(version, -1);
		menuItems.add(header);
		// When AppSettings.isPad is true, the purchase, invoice, property, recommend, help-section
		// and unit-conversion rows are all left out.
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
		// The app store row needs both the feature switch and a matching ROM; its tap handler then
		// picks a store by ROM brand.
		if (oFun.isAppStoreEnabled()) {
			if (RomUtil.isCommonRom() || RomUtil.isSamsung()) {
				TreeNode appStoreNode = new TreeNode(LangUtil.translate("应用商店"), 331);
				appStoreNode.position = ResourceIds2.iconAbout;
				appStoreNode.index = 1;
				menuItems.add(appStoreNode);
			}
		}

		TreeNode space4 = new TreeNode("", -1);
		menuItems.add(space4);
		// True only after a tap on the bottom toolbar, which then calls this method again.
		if (showCalendar) {
			TreeNode debugEnvNode = new TreeNode(LangUtil.translate("调试环境信息"), 117);
			debugEnvNode.position = ResourceIds2.iconDebug;
			debugEnvNode.index = 1;
			menuItems.add(debugEnvNode);
		}
		long userId = JNIOmClient.GetLoginUserId();
		// The tester menu appears for a test manager login or when the logged-in user id equals
		// the constant checked here.
		if (JNIOmClient.IsTestManagerLogin() || userId == 6236877) {
			TreeNode testMenuNode = new TreeNode("测试人员菜单", 330);
			testMenuNode.position = ResourceIds2.iconDebug;
			testMenuNode.index = 1;
			menuItems.add(testMenuNode);
		}
		// Each remaining section adds its header and debug rows only when its own switch is on, so
		// with every switch off the list ends after space4.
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
		// Needed because the list was changed in place; without it the ListView keeps showing
		// stale rows.
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns entryTargets into list rows in map order: the title is the key, the description is the
	 * stored path, and the subtitle carries the query so getView can highlight it. Null values are
	 * skipped, and before the adapter exists the list is filled but nothing is notified.
	 */
	public void refreshSearchResults(String query) {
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
		if (itemAdapter != null)
			itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the data-delete screen with request code 107; the deletion itself runs in
	 * onActivityResult once that screen returns its flags.
	 */
	public void openDataDelete() {
		Bundle bndDataMgr = new Bundle();
		bndDataMgr.putBoolean("bDataMgr", true);
		UiHelper.startActivityForResultWithExtras(this, DataDelActivity.class, 107, bndDataMgr);
	}

	/**
	 * UiHelper gets the first chance at each result, and a non-negative return means it consumed
	 * it. Request 107 carries the delete flags, while 121, 108, 119 and 11 are login screens
	 * started by onItemClick with the row's code, and each retries its action only if the user is
	 * now logged in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		// A RESULT_OK from request 21001 (a choice made in a screen opened here) closes this screen
		// too and returns to the map, where the choice is applied; the app keeps running.
		if (requestCode == 21001 && resultCode == RESULT_OK) {
			UiHelper.exitApplication(this);
			return;
		}
		if (requestCode == 107) {
			// A null bundle means there is no delete result to apply, so nothing is closed or
			// deleted.
			BaseBundle delBndRet = UiHelper.getResultExtras(resultCode, data);
			if (null == delBndRet) return;
			// Both paths are read first, then all files are closed, and only then does the delete
			// call receive those paths.
			String cfgPath = JNIOMapSrv.GetCfgPath();
			String mapPath = JNIOMapSrv.GetMapPath();
			JNIOMapSrv.CloseAllFile();
			int delFlag = delBndRet.getInt("iDelFlag");
			// The mask test needs every bit of DEL_ALL_DATA_FLAG_CFG_LIB set in delFlag; then the
			// language, toolbar colours and save path go back to defaults and one config value is
			// set to 1 before the files are deleted.
			if ((delFlag & JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) == JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) {
				LangUtil.setLanguage(this, 0);
				AppSettings.saveBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
				AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
				AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);
				AppSettings.saveString(this, "KEY_SAVE_FILE_PATH", oFun.buildSavePath(""));
				JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("nationalsecurityImportPrompt"), 1);
			}
			JNIOCommon.DelAllDataFile(cfgPath, mapPath, delFlag);
			// Ends this screen with result code 20011 for whichever screen opened it.
			UiHelper.finishWithResult(this, 20011, null);
			return;
		}
		if (requestCode == 121) {
			// Reached after the login screen for the invoice row; here the page opens with
			// auto-login, while a tap made when already logged in sets the toolbar flag instead.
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
			// Purchase resumed after login opens AppBuyActivity with iBuyType 1, the same extras
			// as a direct tap.
			if (JNIOmClient.IsLoginExt(false)) {
				Bundle bnd = new Bundle();
				bnd.putInt("iBuyType", 1);
				UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, bnd);
			}
		}
	}

	/**
	 * Back finishes the screen, the right button toggles search based on whether the search list
	 * is gone, cancel always leaves search, and a toolbar tap rebuilds the menu with the extra
	 * debug row.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			return;
		} else if (v == rightButton) {
			// GONE means search is off, so the toggle turns it on; any other visibility turns it
			// off.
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

	/**
	 * The views must be found before updateTitle, which writes to titleView and searchInput, and
	 * menuAdapter must exist before buildMenuItems notifies it.
	 */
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
		updateTitle();
		UiHelper.setVisibilityIfChanged(rightButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		bottomToolbar.setOnClickListener(this);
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
				// Every text change strips all whitespace before filtering, so typing "设 置"
				// searches for "设置"; empty matches of \\s* are replaced by nothing and leave the
				// text unchanged.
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

	/**
	 * Search hits are looked up by title in entryTargets and handled by their stored kind; menu
	 * rows are dispatched on their code, either starting a screen at once or choosing
	 * nextActivityClass and extras for the shared launch at the end.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    if (arg0 == bottomList) {
	    	TreeNode qb=(TreeNode)clickedItems.get(arg2);
	    	Object[] target = (Object[])entryTargets.get(qb.title);
	    	if(target != null) {
	    		// Kind 0 with no class only shows the path so the user can find the action; kind 0
	    		// with a class asks first and then opens it; any other kind opens the class at
	    		// once.
	    		if((Integer)target[2]==0) {
	    			if(target[0] == null) {
	    				oFun.showMessage(this, null, LangUtil.format("%s:", LangUtil.translate("路径"))+target[1], new  DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    				}   
		    			});
	    			}else{
		    			oFun.showConfirm(this, null, LangUtil.format("%s:%s\n%s", LangUtil.translate("路径"), target[1], LangUtil.fillPlaceholders(LangUtil.translate("打开方式：系统将为您打开到[%1]页面，是否前往？"), target[3])), new  DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					UiHelper.startActivityForDefaultResult(MoreActivity.this, (Class)target[0], null);
		    				}   
		    			});
	    			}
	    		}else{
	    			UiHelper.startActivityForDefaultResult(this, (Class)target[0], null);
	    		}
	    	}
	    }else if (arg0 == menuList){
	    	TreeNode qb = (TreeNode)menuItems.get(arg2);
	    	if (qb == null) {
	    		return;
	    	}
	    	int code = qb.code;
	    	// Purchase does nothing in restricted mode; without a login it opens the login screen
	    	// with request 11, and onActivityResult reopens the purchase when it returns.
	    	if (code == 11)
	    	{
		    	if (!oFun.isRestrictedMode(this))
		    	{
		    		if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
		    	    	UiHelper.startActivityForResultWithExtras(this,
		    	        		LoginActivity.class, 11, new Bundle());
		    	    	return;
		    		}
		    		Bundle extras =new Bundle();
			    	extras.putInt("iBuyType", 1);
			    	UiHelper.startActivityForDefaultResult(this, AppBuyActivity.class, extras);
		    	}
		    	return;
	    	}
	    	
	    	// Branches that start their own screen or dialog leave nextActivityClass null, so the
	    	// shared launch below is skipped for them.
	    	Class<?> nextActivityClass = null;
	    	Bundle extras = null;
	    	if (code == 102) {
	    		nextActivityClass = ChooseMapActivity.class;
	    	} else if (code == 103) {
	    		nextActivityClass = SystemSettingsActivity.class;
	    	} else if (code == 104) {
	    		nextActivityClass = ChangeCityActivity.class;
	    	} else if (code == 105) {
	    		nextActivityClass = DownloadMapActivity.class;
	    	} else if (code == 124) {
	    		nextActivityClass = FindSyncDeviceActivity.class;
	    	} else if (code == 106) {
	    		nextActivityClass = DataManageActivity.class;
	    	} else if (code == 123) {
	    		nextActivityClass = DataTransferActivity.class;
	    	} else if (code == 107) {
	    		openDataDelete();
	    	} else if (code == 108) {
	    		// The forum link is fetched before the login check but used only when already
	    		// logged in; otherwise login runs with request 108 and openBbsPage fetches the
	    		// link again afterwards.
	    		if(oFun.isRestrictedMode(this))return;
	    		byte[] link = JNIOmClient.GetPageWebLink(oFun.PageId.BBS.ordinal());
	    		if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
	    			UiHelper.startActivityForResultWithExtras(this,
	    					LoginActivity.class, 108, new Bundle());
	    			return;
	    		}
	    		extras = new Bundle();
	    		extras.putString(WebActivity.KEY_URL, DataUtils.bytesToString(link));
	    		extras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
	    	} else if (code == 109) {
	    		shareApp();
	    	} else if (code == 110) {
	    		nextActivityClass = UpgradeAppActivity.class;
	    	} else if (code == 111) {
	    		nextActivityClass = ProManageActivity.class;
	    	} else if (code == 112) {
	    		nextActivityClass = CustomInterfaceActivity.class;
	    	} else if (code == 114) {
	    		extras = new Bundle();
	    		extras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.Contactus.ordinal())));
	    		extras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
	    	} else if (code == 121) {
	    		// Same login-then-resume pattern as the forum row, with request 121 handled in
	    		// onActivityResult.
	    		if(oFun.isRestrictedMode(this))return;
	    		if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
	    			UiHelper.startActivityForResultWithExtras(this,
	    					LoginActivity.class, 121, new Bundle());
	    			return;
	    		}
	    		extras = new Bundle();
	    		extras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.RequestInvoice.ordinal())));
	    		extras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
	    	} else if (code == 116) {
	    		oFun.openUrl(MoreActivity.this, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.Home.ordinal())));
	    	} else if (code == 117) {
	    		UiHelper.startActivityForDefaultResult(this, DbgEvnInfoActivity.class, null);
	    	} else if (code == 118) {
	    		nextActivityClass = PermPrivacyActivity.class;
	    	} else if (code == 119 || code == 120) {
	    		// Both personal information lists stop in restricted mode; only the collected list
	    		// (119) requires a login first, while the shared list (120) opens directly.
	    		Bundle webExtras = new Bundle();
	    		if(oFun.isRestrictedMode(this))return;
	    		if (code == 119) {
	    			if(!JNIOmClient.IsLoginExt(false)) {//未登陆,登录
	    				UiHelper.startActivityForResultWithExtras(this,
	    						LoginActivity.class, 119, new Bundle());
	    				return;
	    			}
	    			webExtras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoList.ordinal())));
	    		} else {
	    			webExtras.putString(WebActivity.KEY_URL,DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoShareList.ordinal())));
	    		}
	    		webExtras.putBoolean(WebActivity.KEY_SHOW_TOOLBAR, true);
	    		UiHelper.startActivityWithExtras(this, WebActivity.class, webExtras);
	    		return;
	    	} else if (code == 122) {
	    		extras = new Bundle();
	    		extras.putBoolean("bConvert", true);
	    		nextActivityClass = AboutTabActivity.class;
	    	} else if (code == 115) {
	    		// bShowCalendar is passed only after the toolbar tap set showCalendar; otherwise
	    		// extras stays null.
	    		if (showCalendar) {
	    			extras = new Bundle();
	    			extras.putBoolean("bShowCalendar", showCalendar);
	    		}
	    		nextActivityClass = AboutTabActivity.class;
	    	} else if (code == 113) {
	    		// If ensureLogin returns false, the property screen is not opened.
	    		if (!oFun.ensureLogin(this, null, null)) return;
	    		nextActivityClass = MyPropertyActivity.class;
	    	} else if (code == 221) {
	    		// Finishes this screen first, then asks the main activity to quit with false.
	    		UiHelper.finishActivity(this);
	    		AppUtils.mainActivity.quitApp(false);
	    		return;
	    	} else if (code == 222) {
	    		showSystemInfo();
	    		return;
	    	} else if (code == 224) {
	    		runJniTest();
	    		return;
	    	} else if (code == 225) {
	    		runSuperUserTest();
	    		return;
	    	} else if (code == 326) {
	    		runReservedTest();
	    		return;
	    	} else if (code == 327) {
	    		nextActivityClass = zTestActivity.class;
	    	} else if (code == 328) {
	    		nextActivityClass = zHzzTestActivity.class;
	    	} else if (code == 329) {
	    	} else if (code == 330) {
	    		nextActivityClass = zTestTesterActivity.class;
	    	} else if (code == 331) {
	    		// Open this app's page in the vendor's app store
	    		String packageName = getPackageName();
	    		// Each ROM gets its own store scheme and package; if no check matches nothing
	    		// opens, and any exception from startActivity, such as a missing store app, is
	    		// swallowed.
	    		try {
	    			if (RomUtil.isEmui()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("appmarket://details?id=" + packageName));
	    				intent.setPackage("com.huawei.appmarket");
	    				startActivity(intent);
	    			} else if (RomUtil.isMiui()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
	    				intent.setPackage("com.xiaomi.market");
	    				startActivity(intent);
	    			} else if (RomUtil.isOppo()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("oppomarket://details?packagename=" + packageName));
	    				// The store package depends on the SDK level: 29 and above uses one
	    				// package name, older releases the other.
	    				intent.setPackage(Build.VERSION.SDK_INT >= 29 ? "com.heytap.market" : "com.oppo.market");
	    				startActivity(intent);
	    			} else if (RomUtil.isVivo()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vivomarket://details?id=" + packageName));
	    				intent.setPackage("com.bbk.appstore");
	    				startActivity(intent);
	    			} else if (RomUtil.isHonor()) {
	    				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("appmarket://details?id=" + packageName));
	    				intent.setPackage("com.hihonor.appmarket");
	    				startActivity(intent);
	    			} else if (RomUtil.isSamsung()) {
	    				startActivity(new Intent("android.intent.action.VIEW")
	    						.setData(Uri.parse("samsungapps://ProductDetail/" + packageName))
	    						.setPackage("com.sec.android.app.samsungapps"));
	    			}
	    		} catch (Exception e) {}
	    	} else {
	    		// Codes with no branch, 110 and 329 excepted since they have one, only print the
	    		// code.
	    		System.out.println(code);
	    	}
	    	// Launch next activity
	    	if (nextActivityClass != null){
	    		UiHelper.startActivityForDefaultResult(this, nextActivityClass, extras);
	    	}
		}
	}
	
	/**
	 * Appends a bracketed mode label when GetAllInChinaFlag returns 1 or 2, so flag 2 gives the
	 * translated "更多" followed by "[" plus GetCgj02ModeTxt(2) plus "]". It also sets the search
	 * hint, so searchInput must already be found.
	 */
	void updateTitle() {	
		String s=LangUtil.translate("更多");
		int uMode=JNIOCommon.GetAllInChinaFlag();
		if(uMode==1 || uMode==2)
			s=s+LangUtil.format("[%s]",JNIOMultiLang.GetCgj02ModeTxt(uMode));
		
		UiHelper.setTextIfChanged(titleView, s);
		searchInput.setHint(LangUtil.translate("功能搜索"));
	}

	/**
	 * Collects build fields, the Bluetooth name and two other device-name sources into one text,
	 * writes it to the log and shows the user only the log file path.
	 */
	void showSystemInfo() {
		String s = ">>>>>\n系统信息";
		s += LangUtil.format("\n手机厂商[android.os.Build.BRAND]=%s", android.os.Build.BRAND);
		s += LangUtil.format("\n手机型号[android.os.Build.MODEL]=%s", android.os.Build.MODEL);
		s += LangUtil.format("\n系统版本[android.os.Build.VERSION.RELEASE]=%s", android.os.Build.VERSION.RELEASE);
		s += LangUtil.format("\n开发商[android.os.Build.MANUFACTURER]=%s", android.os.Build.MANUFACTURER);
		s += LangUtil.format("\n设备[android.os.Build.DEVICE ]=%s", android.os.Build.DEVICE );
		String n = "";
		// Android 12+ requires BLUETOOTH_CONNECT permission to call getName()
		if (Build.VERSION.SDK_INT < 31 || PermissionUtil.Checker.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				// n stays empty when the device has no Bluetooth adapter or, on API 31 and above,
				// when BLUETOOTH_CONNECT is not granted.
				n = adapter.getName();
			}
		}

		s+=LangUtil.format("\n手机名称[BluetoothAdapter name]=%s", n);
		s+=LangUtil.format("\n手机名称1[device_name]=%s", Settings.System.getString(getContentResolver(), "device_name"));
		s+=LangUtil.format("\n手机名称2[device_name]=%s", sysinfo.DeviceNameSource.getName());
		
		AppLog.logDetail(this, "%s", s);
		oFun.showInfo(this, null, LangUtil.format("设备信息已经写到日志文件[%s]", oFun.getLogFilePath(this)));	
	}
	
	/**
	 * Offers two ways to share the same text, the recommendation line and the download link joined
	 * by a newline: item 0 sends it through WeChat and item 1 opens an SMS with no recipient.
	 */
	void shareApp() {
		String strDown = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.OMapDownload.ordinal()));
		String strTitle = LangUtil.translate("我正在使用奥维互动地图，它支持卫星图的离线下载、语音导航、好友间传递位置与指路等诸多功能，你也装个试试");
		final String[] items = {LangUtil.translate("微信分享"),LangUtil.translate("发送短信")};
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0){
					IWXAPI api = WXAPIFactory.createWXAPI(MoreActivity.this, "WECHAT_APP_ID_PLACEHOLDER");
					if (!api.isWXAppInstalled()) {//未安装微信
						oFun.showToast(MoreActivity.this, LangUtil.translate("微信应用程序未安装"));
						return;
					}
					// Registration happens only after the install check passes, and the message is
					// a plain text object whose description repeats the text.
					api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
					String url = LangUtil.format("%s\n%s", strTitle, strDown);
					WXTextObject textObj = new WXTextObject();
				    textObj.text = url;
				    WXMediaMessage msg = new WXMediaMessage();
				    msg.mediaObject = textObj;
				    msg.description = url;
				    // The thumbnail is optional; if the resource fails to decode the message is
				    // sent without one.
				    Bitmap thumb = MapFunctions.decodeResourceOrNull(MoreActivity.this, DrawableIds.shareThumbnail);
				    if (thumb != null) {
				        msg.setThumbImage(thumb);
				    }
				    SendMessageToWX.Req req = new SendMessageToWX.Req();
				    req.transaction = PayActivity.appendTimestamp("text");
				    req.message = msg;
				    // WXSceneSession sends the message to a chat session.
				    req.scene = SendMessageToWX.Req.WXSceneSession;
				    api.sendReq(req);
				}else if (which == 1){
					oFun.sendSms(MoreActivity.this, "", LangUtil.format("%s\n%s", strTitle, strDown));
				}
				
			}
		};
		InputDialogHelper.showItemsDialog(this, LangUtil.translate("推荐给朋友"), items, listener);	
	}
	
	/**
	 * Non-debug users only get a toast; debug users run the native test with a null list.
	 */
	void runJniTest() {
    	if (!oFun.isDebugUser(true)){
    		oFun.showToast(this, LangUtil.translate("未实现"));
    		return;
    	}
    	byte[] byList = null;
    	JNIOMapLib.JNITest(byList);
	}
	
	public void runReservedTest() {
		if (!oFun.isDebugUser(false)){
			oFun.showToast(this, LangUtil.translate("未实现"));
		}
	}
	
	/**
	 * Runs the native super-user test only for debug users, then confirms with an info dialog.
	 */
	public void runSuperUserTest() {
    	if (!oFun.isDebugUser(false)){
    		oFun.showToast(this, LangUtil.translate("未实现"));
    		return;
    	}
    	JNIOMapLib.DoSupperUserTest();
    	oFun.showInfo(this, null, "已经调用超级用户调试函数");
	}
	
	/**
	 * Builds the header text in this order: the version label with an optional bit width, an
	 * edition tag for mode 11, 12 or 13 (only the first that matches), a debug tag, a pad suffix,
	 * a warning line for a debug native library, and the VIP type name. With includeArchHint on a
	 * 64-bit library it starts as label, ": V", versionName, "(64 Bits)".
	 */
	public String buildVersionText(boolean includeArchHint) {
		String s="";
		if(includeArchHint)
			s+=LangUtil.format("(%d Bits)",Integer.valueOf(JNIOCommon.IsDef64()?64:32));
		
		String strVer=LangUtil.format("%s: V%s%s",LangUtil.translate("当前版本"),AppSettings.versionName,s );
		if(MapModes.isMode11())
			strVer +=LangUtil.format("[%s]",LangUtil.translate("中国移动专版"));
		else if(MapModes.isMode12())
			strVer +=LangUtil.format("[%s]",LangUtil.translate("中国联通专版"));
		else if (MapModes.isMode13())
			strVer +=LangUtil.format("[%s]",LangUtil.translate("中国电信专版"));
		// Either a debuggable build or a signature with this serial counts as a debug build for
		// the tag.
		boolean isDebug=AppUtil.isDebuggable(this) || AppUtil.hasSignatureWithSerial(this, 382779353L);	
		if(isDebug)
			strVer +="[Java调试版]";
		if(AppSettings.isPad)
			strVer +="车机版";
		if(JNIOCommon.IsDebugCompile()) 
			strVer +="\n注意: 当前底层代码库是调试版本, 不适用于正式发布";
		// VIP users get their type name, looked up from the current level, appended after a space.
		if(JNIOMapSrv.IsVip())
			strVer +=LangUtil.format(" %s",JNIOCommon.GetVipTypeName(1, JNIOMapSrv.GetMiVipLevel(),false));
			
		return strVer;
	}
	
	// List adapter: title, description and buttons that show an entry's introduction
		class MoreItemAdapter extends ArrayAdapter{
			LayoutInflater inflater;
			int layoutId;
			List items = null;
			/**
			 * Keeps the list it is given, clickedItems, so getView reads the rows that
			 * refreshSearchResults refills in place.
			 */
			public MoreItemAdapter(Context context, List objects) {
				super(context, LayoutIds.moreListItem, objects);
				inflater = LayoutInflater.from(context);
				layoutId = LayoutIds.moreListItem;
				
				items = objects;
			}

			/**
			 * Reuses convertView when one is given, but finds the views and sets listeners on
			 * every call, so a recycled row is fully rebound for its current title.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View minVlist = convertView;
				if (minVlist == null) {
					minVlist = inflater.inflate(layoutId, null);
				}
				TextView name = (TextView)minVlist.findViewById(ViewIds.titleText);
				TextView descriptionView = (TextView)minVlist.findViewById(ViewIds.descriptionText);
				LinearLayout ll_bt = (LinearLayout)minVlist.findViewById(ViewIds.infoButtonLayout);
				MoreView morePoint = (MoreView)minVlist.findViewById(ViewIds.moreView);
				// The flag is checked at bind time, so a change to gFlagOn shows up as rows are
				// rebound.
				if (!gFlagOn) {
					UiHelper.setVisibilityIfChanged((View)ll_bt, View.GONE);
				}
				// An empty list or a position past the end returns the view without binding any
				// data.
				if(items == null || items.isEmpty() || position >= items.size()){
					return minVlist;
				}
				final TreeNode item = (TreeNode)items.get(position);
				
				
				final String title = item.getTitle();
		        // Both the info layout and the more view show the same introduction, target[4],
		        // looked up by title when tapped in the current entryTargets, so a title missing
		        // from the current filter shows nothing.
		        ll_bt.setOnClickListener(new View.OnClickListener()
		         {
		              @Override
		             public void onClick(View arg0) {
		            	Object[] target = (Object[])entryTargets.get(title);
		  		        if (target != null) {
		  			    	String info = (String)target[4];
				  			oFun.showMessage(MoreActivity.this, LangUtil.translate("介绍"), info, new  DialogInterface.OnClickListener() {     
									public void onClick(DialogInterface arg0, int arg1) {
									}   
								});
		  		        }
		              }
		         });
		        morePoint.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View arg0) {
					  	Object[] target = (Object[])entryTargets.get(title);
					  	if (target != null) {
					    	String info = (String)target[4];
					  		oFun.showMessage(MoreActivity.this, LangUtil.translate("介绍"), info, new  DialogInterface.OnClickListener() {     
								public void onClick(DialogInterface arg0, int arg1) {
								}   
							});
					  	}
		            }
		        });
				// The query kept in subtitle is highlighted within the title in the given colour.
				name.setText(oFun.highlightText(-16745729, title, item.subtitle));
				UiHelper.setTextIfChanged(descriptionView,item.description);

				return minVlist;

			}
		}
}
