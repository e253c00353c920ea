/*
 * Shows an advanced-settings screen as one flat list of TreeNode rows in a ListView backed by
 * ItemListAdapter4, and writes each change to AppSettings or to the native JNIOMapSrv and
 * JNIOmClient layers. buildSettingItems clears and refills the shared items list from current
 * settings every time, so any change that adds or removes rows triggers a full rebuild. Taps reach
 * onItemClick, which flips slider rows through onSlipChanged or opens a sub-screen or dialog using
 * the row's code as the request code. onActivityResult matches that request code back to the row,
 * stores the choice and refreshes the row. A command callback for group 182 is registered in
 * onCreate and removed in onDestroy, and each such result rebuilds the list.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingsActivity extends ImmersiveBaseActivity implements CmdCallback,
		AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangedListener,
		ItemActionListener {

	/**
	 * Cache sizes in megabytes: buildSettingItems multiplies them by 1<<20 before formatting. They
	 * are read in onCreate and again after the cache-size screen returns, so the row text is stale
	 * until one of those happens.
	 */
	int mapCacheSize, modCacheSize;

	/**
	 * Backing list shared with the adapter, with one TreeNode per row. A row's index here is the
	 * position handed to pickers and returned as "iData", so the layout must be the same when a
	 * picker returns as when it was launched.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	ListView listView;

	Button finishButton;
	Button closeButton;
	TextView titleView;
	/**
	 * RGB value for custom track arrows. This start value is replaced by the stored one on every
	 * buildSettingItems call, so the color picker opens at the saved color.
	 */
	int trackArrowColor = JNIOCommon.GetRgb(0, 0, 255);
	/**
	 * Arrow color mode as chosen in the list (0, 1 or 2). onActivityResult sets it before opening
	 * the color picker, and the picker callback writes this field with the new color.
	 */
	int trackArrowColorType = 0;

	/**
	 * Row codes, each one also the request code for its sub-screen, so they must stay unique and
	 * differ from -1, which marks separator rows. onSlipChanged receives the same codes through
	 * SlipButton.status.
	 */
	final int interfaceItemId = 1;
	final int newMessageItemId = 2;
	final int vibrateItemId = 3;
	final int soundItemId = 4;
	final int networkPopupItemId = 5;
	final int languageItemId = 6;
	final int storageCardItemId = 7;
	final int item12Id = 12;
	final int offsetItemId = 14;
	final int webApiItemId = 16;
	final int webApiSettingsItemId = 17;
	final int signTextArrangeItemId = 21;
	final int speedLineItemId = 25;
	final int saveToAlbumItemId = 28;
	final int customFloatButtonItemId = 30;
	final int customFloatEnableItemId = 31;
	final int webFloatEnableItemId = 32;
	final int webFloatDisplayItemId = 33;
	final int webFloatSizeItemId = 34;
	final int altDataTypeItemId = 41;
	final int maxMemItemId = 45;
	final int cacheFileSizeItemId = 46;
	final int cadMinWidthItemId = 47;
	final int omServerPortItemId = 71;
	final int item72Id = 72;
	final int googleApiKeyItemId = 73;
	final int item74Id = 74;
	final int httpProxyItemId = 78;
	final int dnsCacheItemId = 79;
	final int item80Id = 80;

	final int fontItemId = 92;
	final int signAttrItemId = 93;
	final int elevMarkItemId = 94;
	final int trackAttrItemId = 95;
	final int compassItemId = 96;
	final int clearGeeItemId = 97;
	final int shakeItemId = 111;
	final int openCycleKeyItemId = 115;
	final int tiandituKeyItemId = 116;
	final int cresdaItemId = 117;
	final int themeItemId = 120;
	final int bluetoothEnableItemId = 121;
	final int bluetoothKeyItemId = 122;
	final int customGridItemId = 123;
	final int arrowColorItemId = 124;

	/**
	 * Handles only the language row's extra button from this screen's own adapter. The row carries
	 * button flags only when the saved language is above AppConst.LANG_MAX_BUILTIN, and then the
	 * button opens LangSetActivity.
	 */
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View v,
			TreeNode node, Object arg) {
		if (adapter != this.adapter || node == null) {
			return;
		}
		if (node.code == languageItemId) {
			UiHelper.startActivityForDefaultResult(this, LangSetActivity.class,
					null);
		}
	}

	@Override
	public void onSlipChanged(View v, boolean checkSate) {

		// The button's status holds the row code that picks the branch below, and its tag holds
		// the row itself.
		SlipButton sb = (SlipButton) v;
		int nData = sb.status;
		TreeNode node = DataUtils.castObject(sb.tag, TreeNode.class);

		// This toggle only updates the row and shows an explanation; nothing is persisted in this
		// branch.
		if (nData == offsetItemId) {
			node.selected = checkSate;
			String ivText = LangUtil
					.translate("在中国大陆地区，Google地形图上的路网在地图上有偏移，你选择了修偏，则看到的路网会有偏差但地形图没有偏，如果不选修偏则路网无偏差但地形图有偏差");
			oFun.showAlert(this, null, ivText);
		} else if (nData == item12Id) {
			node.selected = checkSate;
			AppSettings.setItem12Enabled(checkSate);
		} else if (nData == webApiItemId) {
			node.selected = checkSate;
			AppSettings.setWebApiEnabled(checkSate);
			if (checkSate)
				oFun.startWebApiService();
			else
				JNIOmClient.StopService();
			oFun.setWebApiServiceState(checkSate);
			aldadorMapActivity.webApiStateChanged = true;
			if (checkSate == false)
				AppUtils.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
			buildSettingItems();
			return;
		} else if (nData == newMessageItemId) {
			node.selected = checkSate;
			// Stores user id 0 when turned on and -1 when turned off. The rebuild recreates the
			// row, whose title is derived from aldadorMapActivity.userId.
			AppSettings.setUserIdValue(checkSate ? 0L : -1L, true);
			buildSettingItems();
			return;
		} else if (nData == vibrateItemId) {
			node.selected = checkSate;
			AppSettings.setVibrateEnabled(checkSate);
		} else if (nData == soundItemId) {
			node.selected = checkSate;
			AppSettings.setSoundEnabled(checkSate);
		} else if (nData == networkPopupItemId) {
			node.selected = checkSate;
			// Stored inverted: a checked slider means the popup is not hidden, which matches the
			// !networkPopupHidden read in buildSettingItems.
			AppSettings.setNetworkPopupHidden(!checkSate);
		} else if (nData == customFloatEnableItemId) {
			// The branches that rebuild return early because buildSettingItems already notifies
			// the adapter; they also add or remove the dependent row.
			node.selected = checkSate;
			AppSettings.setCustomFloatEnabled(checkSate);
			buildSettingItems();
			return;
		} else if (nData == bluetoothEnableItemId) {
			node.selected = checkSate;
			AppSettings.setBluetoothKeyEnabled(checkSate);
			buildSettingItems();
			return;
		} else if (nData == webFloatEnableItemId) {
			node.selected = checkSate;
			AppSettings.setWebFloatEnabled(checkSate);
			buildSettingItems();
			return;
		} else if (nData == item80Id) {
			node.selected = checkSate;
			AppSettings.setItem80Enabled(checkSate);
		} else {
			// Any other code only flips the row's state and persists nothing.
			node.selected = checkSate;
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative value means the shared helper has consumed the result, so none of the
		// handling below runs.
		int relayResCode = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (relayResCode >= 0) {
			return;
		}
		// These three screens refresh the list whatever the result code is. Only the cache screen
		// needs the sizes re-read first, because the cache row text is built from the fields.
		if (requestCode == httpProxyItemId || requestCode == dnsCacheItemId || requestCode == cacheFileSizeItemId) {
			if (requestCode == cacheFileSizeItemId) {
				mapCacheSize = JNIOMapSrv.GetMapCacheSize();
				modCacheSize = JNIOMapSrv.GetModCacheSize();
			}

			buildSettingItems();
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == fontItemId) {
				buildSettingItems();
				return;
			}
			// The memory row's overridden syncValue queries the native value again, so only that
			// row is refreshed, without a full rebuild.
			if (requestCode == maxMemItemId) {
				TreeNode node = TreeNode.findByCode(items, requestCode);
				if (node != null) {
					node.syncValue();
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (bundle == null) {
				return;
			}
			// Extras from the single-choice picker: "nSelect" is the chosen index and "iData" is
			// the row position passed at launch. items.get throws if that position is now outside
			// the list rather than returning null.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode node = (TreeNode) items.get(iData);
			if (node == null) {
				return;
			}

			if (requestCode == storageCardItemId) {
				// The storage picker is launched with -1 as its initial selection when the current
				// path is not listed, so -1 coming back means no path was chosen; the debug path
				// dialog is offered instead.
				if (nSelect == -1) {
					showDebugPathDialog();
					return;
				}
				ArrayList<String> ivList = bundle
						.getStringArrayList("strValueList");
				if (ivList != null && nSelect < ivList.size()
						&& AppUtils.checkAppReady(this)) {
					aldadorMapActivity mainActivity = AppUtils.mainActivity;
					if (mainActivity == null) {
						return;
					}
					String path = mainActivity.basePath2;
					String newPath = ivList.get(nSelect);
					// A different path is saved to preferences, and the alert's OK button then
					// ends this screen with result code 20012 for the caller to act on. The return
					// skips the common row update below.
					if (newPath.equals(path) == false) {
						AppSettings.setStringValue(this,
								"listPreference_dataPath", newPath);

						final Activity activity = this;
						DialogInterface.OnClickListener listener = (dialog, which) -> {
							activity.setResult(20012);
							activity.finish();
						};
						oFun.showAlertWithButton(
								this,
								LangUtil.translate("奥维互动地图"),
								LangUtil.translate("由于您更改了数据存储路径,需重启程序"),
								listener,
								LangUtil.translate("确定"));
						return;
					}
				}
			} else if (requestCode == node.code) {
				if (requestCode == saveToAlbumItemId) {
					JNIOMapSrv.DbCfgSetInnerInt(
							JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, nSelect);
				} else if (requestCode == altDataTypeItemId) {
					// getIntValue maps the list index to the stored value; for example index 1
					// gives elevation type 20 from the pair built in buildSettingItems.
					JNIOMapSrv.SetAltDataType(node.getIntValue(nSelect));
				} else if (requestCode == arrowColorItemId) {
					trackArrowColorType = node.getIntValue(nSelect);
					// Modes 2 and above defer the native write to the color picker callback so
					// that the chosen color goes with it; lower modes are written at once with the
					// current color.
					if (trackArrowColorType >= 2) {
						showArrowColorPicker();
					} else {
						JNIOMapSrv.DbCfgSetTrackArrowClr(trackArrowColorType,
								trackArrowColor);
					}
				} else if (requestCode == signTextArrangeItemId) {
					JNIOMapSrv.SetSignTxtArrangeFlag(nSelect);
				} else if (requestCode == omServerPortItemId || requestCode == item74Id) {
					// the selection is only stored in the item below
				} else if (requestCode == shakeItemId) {
					// The rebuild re-reads AppSettings.shakeMode into a new row.
					buildSettingItems();
				} else if (requestCode == themeItemId) {
					// Saves the mode, closes the main menu, applies the theme to the main activity
					// if one exists, and then finishes with OK extras.
					AppSettings.setThemeMode(nSelect);

					oFun.closeMenu(AppUtils.mainActivity, 1);
					aldadorMapActivity mainAct = AppUtils.mainActivity;
					if (mainAct != null)
						mainAct.applyTheme();

					UiHelper.finishWithOkExtras(this, null);
				} else if (requestCode == webFloatDisplayItemId) {
					AppSettings.setWebFloatDisplayMode(nSelect);
				} else if (requestCode == languageItemId) {
					// valueIndex is set first so that getCurrentIntValue returns the chosen
					// language code. Fonts are then reloaded and maps redrawn before finishing.
					// The early return skips the common update because the screen is closing.
					node.valueIndex = nSelect;
					int newLang = node.getCurrentIntValue();
					LangUtil.setLanguage(AppUtils.mainActivity, newLang);

					JNIOMapSrv.initOmapFont(StoragePaths.getFilesPath(this), true);
					JNIOmClient.RedrawAllMap();

					UiHelper.finishWithOkExtras(this, null);

					aldadorMapActivity mainAct = AppUtils.mainActivity;
					if (mainAct != null)
						mainAct.refreshTexts();
					return;
				} else if (requestCode == cadMinWidthItemId) {
					JNIOMapSrv.DbCfgSetTrackCadMinWidth(nSelect);
				} else {
					return;
				}
				// Common tail for the choice rows above: record the index, refresh the row text,
				// and for the port row write the mapped value (for example index 2 gives port
				// 443).
				node.valueIndex = nSelect;
				node.syncValue();
				if (requestCode == omServerPortItemId)
					JNIOMapSrv.SetOmSrvPort(node.getCurrentIntValue());
				adapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void onClick(View v) {
		// The left button finishes without result extras; the close button finishes with OK
		// extras.
		if (v == finishButton) {
			finish();
		} else if (v == closeButton) {
			UiHelper.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter must exist before buildSettingItems, which reads its row-type flags and
		// notifies it. The cache sizes are read first because the cache row text is built from
		// them.
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.settingsListLayout);

		titleView = (TextView) findViewById(ViewIds.titleText);
		finishButton = (Button) findViewById(ViewIds.titleLeftButton);
		closeButton = (Button) findViewById(ViewIds.titleRightButton);

		listView = (ListView) findViewById(ViewIds.listView);

		initTitles();

		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);

		closeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		OmCmdCallback.SetCmdCallbackExt(182, true, 0,
				this, false);
		mapCacheSize = JNIOMapSrv.GetMapCacheSize();
		modCacheSize = JNIOMapSrv.GetModCacheSize();
		buildSettingItems();
	}

	@Override
	protected void onDestroy() {

		// Unregisters the same group 182 callback that onCreate registered, before the base
		// teardown.
		OmCmdCallback.SetCmdCallbackExt(182, false, 0,
				this, false);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView a, View v, int position, long arg3) {
		if (a == listView) {
			// Slider rows toggle on a tap anywhere in the row by passing the inverted state to
			// their listener. No branch below matches a slider code, and separator rows (code -1)
			// do nothing.
			TreeNode node = (TreeNode) items.get(position);
			if (node.index == adapter.sliderType)
				node.slipListener.onSlipChanged(node.switchButton,
						!node.selected);
			int code = node.code;
			if (code == -1) {

			} else if (code == interfaceItemId) {
				UiHelper.startActivityForDefaultResult(this, ShowInterfaceActivity.class, null);
			} else if (code == compassItemId) {

				UiHelper.startActivityForDefaultResult(this,
						SetCompassActivity.class, null);
			} else if (code == trackAttrItemId) {

				UiHelper.startActivityForDefaultResult(this,
						SetTrackAdvAttrActivity.class, null);
			} else if (code == signAttrItemId) {

				UiHelper.startActivityForDefaultResult(this,
						SetSignAdvAttrActivity.class, null);
			} else if (code == elevMarkItemId) {

				UiHelper.startActivityForDefaultResult(this,
						MarkElevSetActivity.class, null);
			} else if (code == maxMemItemId) {
				UiHelper.startActivityForResultWithExtras(this, SetMaxMemActivity.class, code, null);
			} else if (code == cacheFileSizeItemId) {
				UiHelper.startActivityForResultWithExtras(this,
						DbCfgSqActivity.class, code, null);
			} else if (code == dnsCacheItemId) {
				UiHelper.startActivityForResultWithExtras(this,
						SelDnsCacheActivity.class, code, null);
			} else if (code == httpProxyItemId) {
				UiHelper.startActivityForResultWithExtras(this,
						SelHttpProxyActivity.class, code, null);
			} else if (code == fontItemId) {
				UiHelper.startActivityForResultWithExtras(this,
						SetFontFileActivity.class, code, null);
			}else if (code == googleApiKeyItemId) {
				UiHelper.startActivityForResultWithExtras(this,
						SelGoogleApiKeyActivity.class, code, null);
			} else if (code == speedLineItemId){
				UiHelper.startActivityForResultWithExtras(this, SetSpeedExtLineActivity.class, code, null);
			} else if (code == openCycleKeyItemId){
				showOpenCycleKeyDialog();
			} else if (code == tiandituKeyItemId){
				UiHelper.startActivityForResultWithExtras(this, SelTiandituApiKeyActivity.class, code, null);
			} else if (code == webApiSettingsItemId){
				UiHelper.startActivityForResultWithExtras(this, SetWebSocketActivity.class, code, null);
			} else if (code ==cresdaItemId) {
				// This screen opens only when the app reports itself ready.
				if (AppUtils.checkAppReady(this) == false)
					return;
				UiHelper.startActivityForDefaultResult(this, CresdaSetActivity.class, null);
			}
			else if (code == storageCardItemId) {
				String ivTitle = LangUtil.translate("调试路径");

				// Builds parallel label and path lists and preselects the row matching the current
				// base path. i is incremented before formatListItem, so labels are numbered from
				// 1; for example the first of three paths gets formatListItem(1, 3).
				List paths = StoragePaths.getStoragePaths(this, false);
				int nCount = paths.size();
				if (paths.isEmpty()) {
					oFun.showAlert(this, null,
							LangUtil.translate("没有找到可用的存储路径"));
					return;
				}
				aldadorMapActivity mainActivity = AppUtils.mainActivity;
				if (mainActivity == null)
					return;

				String m_path = mainActivity.basePath2;
				int nSelect = -1;

				ArrayList<String> ivItem = new ArrayList();
				ArrayList<String> ivValue = new ArrayList();

				int i = 0;
				while (i < nCount) {
					PathDirItem info = (PathDirItem) paths.get(i);

					if (m_path != null && m_path.equals(info.pathDir))
						nSelect = i;

					ivValue.add(info.pathDir);
					i++;
					ivItem.add(info.formatListItem(i, nCount));
				}
				SingleCheckActivity.launchWithValues(this, code, node.title, ivItem, nSelect, ivValue, ivTitle, position);
			} else if (code == saveToAlbumItemId
					|| code == altDataTypeItemId
					|| code == languageItemId
					|| code == signTextArrangeItemId
					|| code == item72Id
					|| code == item74Id
					|| code == omServerPortItemId
					|| code == cadMinWidthItemId
					|| code == themeItemId
					|| code == webFloatDisplayItemId) {
				// These rows carry names and, for some, intValues. launchFromItem passes the row
				// position so that the choice returns as "iData" to onActivityResult.
				SingleCheckActivity.launchFromItem(this, position, node);
			} else if (code == customFloatButtonItemId) {
				UiHelper.startActivityForResultWithExtras(this, SetSignAlertIconActivity.class, code, null);
			} else if (code == clearGeeItemId) {
				// After confirmation the GEE configuration is cleared and the list is rebuilt,
				// which re-checks whether the clear row should still appear.
				AdvancedSettingsActivity act = this;
				DialogInterface.OnClickListener listener = (dialog, which) -> {
					JNIOMapSrv.ClearGeEnterpriseCfg();
					oFun.showToast(act, LangUtil.translate("操作成功"));
					buildSettingItems();
				};
				oFun.showConfirm(this, null, LangUtil.translate("确定要清除GEE协议服务器配置吗？"), listener);
			} else if (code == shakeItemId) {
				Bundle args = new Bundle();

				// Passes the row position explicitly, since the shake result is handled among the
				// codes that read "iData".
				args.putInt("iData", position);
				UiHelper.startActivityForResultWithExtras(this, sharkItOffSetActivity.class, shakeItemId, args);
			} else if (code == bluetoothKeyItemId) {
				UiHelper.startActivityForResultWithExtras(this, SetBluetootKeyeventActivity.class, code, null);
			} else if (code == customGridItemId) {
				UiHelper.startActivityForResultWithExtras(this, SetCustomGridActivity.class, code, null);
			} else if (code == arrowColorItemId) {
				SingleCheckActivity.launchFromItemAllowAny(this, position,
						node, true);
			} else if (code == webFloatSizeItemId){
				UiHelper.startActivityForResultWithExtras(this,
						SetPreviewHtmlSizeActivity.class, code, null);
			}
		}
	}

	@Override
	public void onResult(NativeHandle poResult) {

		// Only results for group 182, the group registered in onCreate, cause a rebuild.
		if (poResult.group == 182) {
			buildSettingItems();
		}
	}

	void initTitles() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("高级功能"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}

	/**
	 * Rebuilds every row in a fixed order from current settings and native values. Empty-titled
	 * code -1 rows are separators. A row's index picks its layout (contentType or sliderType), and
	 * rows depending on a toggle or on isPad are added only when that condition holds. The method
	 * ends by notifying the adapter.
	 */
	public void buildSettingItems() {

		items.clear();

		int lang_idx = LangUtil.getSavedLanguage(AppUtils.mainActivity);
		TreeNode node = new TreeNode(LangUtil.translate("显示语言"), languageItemId);

		node.index = adapter.contentType;
		// Languages beyond the built-in range also get a button and list box; the button is
		// handled by onItemAction.
		if (lang_idx > AppConst.LANG_MAX_BUILTIN) {
			node.index |= adapter.hasButtonType | adapter.hasListBoxType;
		}
		node.tip = LangUtil.translate("设置");
		node.holder = this;

		NameList h_enum;
		h_enum = new NameList();
		// Entry 0 is the follow-system option. Each supported language is named from native UTF-8
		// bytes, and LANG_CUSTOM is given a translated label instead.
		h_enum.addNamedValue(LangUtil.translate("与系统语言一致"), 0);
		for (int value : JNIOCommon.GetSupportedLanguages()) {
			String ivTxt = DataUtils
					.bytesToString(JNIOCommon.GetLanguageUtf8(value));
			if (value == AppConst.LANG_CUSTOM)
				ivTxt = LangUtil.translate("自定义");
			h_enum.addNamedValue(ivTxt, value);
		}

		node.bindIntNameData(h_enum);

		node.selectIntValue(lang_idx, 0);
		node.syncValue();

		items.add(node);
		node = new TreeNode(LangUtil.translate("数据存储卡"), storageCardItemId);

		node.index = adapter.contentType;
		items.add(node);
		node = new TreeNode("", -1);
		items.add(node);

		// The message, vibrate and shake rows are omitted when AppSettings.isPad is set, which
		// shifts the positions of the rows after them.
		if (AppSettings.isPad == false) {
			String ivTitle = LangUtil.translate("新消息通知");
			long userID = aldadorMapActivity.userId;
			// Title suffix: a user id of 0 adds a no-linked-user note, a positive id is appended
			// in parentheses, and a negative id leaves the title plain.
			if (userID == 0)
				ivTitle = LangUtil.format("%s(%s)", ivTitle, LangUtil.translate("未关联用户"));
			else if (userID > 0)
				ivTitle = LangUtil.format("%s(%d)", ivTitle, userID);

			RomUtil.isAnyRom();

			node = new TreeNode(ivTitle, newMessageItemId);

			node.index = adapter.sliderType;
			node.slipListener = this;
			node.selected = AppSettings.newMessageEnabled;
			items.add(node);

			node = new TreeNode(LangUtil.translate("消息震动提示"), vibrateItemId);

			node.index = adapter.sliderType;
			node.slipListener = this;
			node.selected = AppSettings.vibrateEnabled;
			items.add(node);
		}
		node = new TreeNode(LangUtil.translate("消息声音提示"), soundItemId);

		node.index = adapter.sliderType;
		node.slipListener = this;
		node.selected = AppSettings.soundEnabled;
		items.add(node);

		node = new TreeNode(LangUtil.translate("蜂窝网络看图提醒"), networkPopupItemId);
		node.index = adapter.sliderType;
		node.slipListener = this;
		node.selected = !AppSettings.networkPopupHidden;
		items.add(node);

		node = new TreeNode("", -1);
		items.add(node);

		int type = JNIOMapSrv.GetAltDataType();

		node = new TreeNode(LangUtil.translate("高程数据类型"), altDataTypeItemId);
		node.index = adapter.contentType;
		ArrayList h_show = new ArrayList();
		ArrayList realValueAry = new ArrayList();

		// Only elevation types 19 and 20 are offered, with labels from native text; selectIntValue
		// picks the index whose value equals the current type.
		h_show.add(JNIOMultiLang.GetElevDataTypeTxt(19));
		h_show.add(JNIOMultiLang.GetElevDataTypeTxt(20));
		realValueAry.add(19);
		realValueAry.add(20);

		node.names = h_show;
		node.intValues = realValueAry;
		node.selectIntValue(type, 0);
		node.syncValue();

		items.add(node);

		// Sizes are converted from megabytes to bytes as long, for example 512 becomes 536870912.
		// A 1L shift keeps 2048 MB from overflowing int. The text is captured once, so syncValue
		// shows it until the next rebuild.
		final String cs = LangUtil.format("%s/%s", JNIOCommon.hfmtbytes(mapCacheSize * (1L << 20)), JNIOCommon.hfmtbytes(modCacheSize * (1L << 20)));

		node = new TreeNode(LangUtil.translate("缓存文件大小"), cacheFileSizeItemId) {
			@Override
			public void syncValue() {
				this.value = cs;
			}
		};
		node.index = adapter.contentType;
		node.syncValue();
		items.add(node);

		// Queries the native value on every sync: 0 shows the default label, and any other value
		// shows it as "N M".
		node = new TreeNode(LangUtil.translate("设置最大内存缓冲"), maxMemItemId) {
			@Override
			public void syncValue() {
				int val = JNIOMapSrv.GetMapMemCacheSize();
				if (val == 0)
					this.value = LangUtil.translate("默认");
				else
					this.value = LangUtil.format("%d M", val);
			}
		};
		node.index = adapter.contentType;
		node.syncValue();
		items.add(node);

		node = new TreeNode("", -1);
		items.add(node);


		if (AppSettings.isPad == false) {
			node = new TreeNode(LangUtil.translate("摇一摇"), shakeItemId);
			// The stored shake mode is used directly as an index into the three names.
			node.valueIndex = AppSettings.shakeMode;

			node.index = adapter.contentType;

			ArrayList<String> ivList = new ArrayList<String>();

			ivList.add(LangUtil.translate("不启用"));
			ivList.add(LangUtil.translate("导航回家"));
			ivList.add(LangUtil.translate("快速收藏我的位置"));

			node.names = ivList;

			node.syncValue();
			items.add(node);
		}

		node = new TreeNode(LangUtil.translate("标签重叠文字(2D)"), signTextArrangeItemId);
		// The native flag is used directly as an index into the three names, and onActivityResult
		// writes the chosen index back unchanged.
		node.valueIndex = JNIOMapSrv.GetSignTxtArrangeFlag();

		node.index = adapter.contentType;

		ArrayList<String> ivList = new ArrayList<String>();
		ivList.add(LangUtil.translate("自动调整位置"));
		ivList.add(LangUtil.translate("更小间距自动调整位置"));
		ivList.add(LangUtil.translate("关闭自动调整"));
		node.names = ivList;

		node.syncValue();

		items.add(node);

		node = new TreeNode(LangUtil.translate("启用自定义标签浮窗按钮"), customFloatEnableItemId);
		node.index = adapter.sliderType;
		node.selected = AppSettings.customFloatEnabled;
		node.slipListener = this;
		items.add(node);

		// The button row appears only while its toggle is on; onSlipChanged rebuilds when the
		// toggle flips.
		if (AppSettings.customFloatEnabled){
			node = new TreeNode(LangUtil.translate("自定义标签浮窗按钮"), customFloatButtonItemId);
			node.index = adapter.contentType;
			items.add(node);
		}

		node = new TreeNode(LangUtil.translate("显示网页浮窗"), webFloatEnableItemId);
		node.index = adapter.sliderType;
		node.selected = AppSettings.webFloatEnabled;
		node.slipListener = this;
		items.add(node);

		if (AppSettings.webFloatEnabled){
			node = new TreeNode(LangUtil.translate("网页浮窗显示设置"), webFloatDisplayItemId);
			node.valueIndex = AppSettings.webFloatDisplayMode;
			node.index = adapter.contentType;
			ivList = new ArrayList<String>();
			ivList.add(LangUtil.translate("默认"));
			ivList.add(LangUtil.translate("仅显示html"));
			node.names = ivList;
			node.syncValue();
			items.add(node);
			node = new TreeNode(LangUtil.translate("网页浮窗大小"), webFloatSizeItemId);
			node.index = adapter.contentType;
			items.add(node);
		}


		node = new TreeNode("", -1);
		items.add(node);

		node = new TreeNode(LangUtil.translate("HTTP代理"), httpProxyItemId);
		node.index = adapter.contentType;

		ivList = new ArrayList<String>();
		ivList.add(JNIOMultiLang.GetHttpProxTypeTxt(0));
		ivList.add(JNIOMultiLang.GetHttpProxTypeTxt(1));
		node.names = ivList;

		// Index 1 when GetHttpAgent reports a proxy, otherwise index 0.
		if (JNIOMapSrv.GetHttpAgent(null))
			node.valueIndex = 1;
		else
			node.valueIndex = 0;

		node.syncValue();

		items.add(node);

		{
			ArrayList keyItem = new ArrayList();
			ArrayList keyValue = new ArrayList();

			// Port choices, with 0 labelled as default. selectIntValue selects the entry equal to
			// the current native port.
			int[] ivServerPort = new int[] { 0, 1616, 443, 80, 8080 };
			for (int value : ivServerPort) {
				String ivKey = String.valueOf(value);
				if (value == 0)
					ivKey = LangUtil.translate("默认");
				keyItem.add(ivKey);
				keyValue.add(value);
			}
			node = new TreeNode(LangUtil.translate("奥维服务器端口号"), omServerPortItemId);
			node.index = adapter.contentType;
			node.names = keyItem;
			node.intValues = keyValue;
			node.selectIntValue(JNIOMapSrv.GetOmSrvPort(), 0);
			node.syncValue();
			items.add(node);
		}

		// The DNS cache, map service key and imagery service rows, which onItemClick opens.
		int[] netCodes = { dnsCacheItemId, googleApiKeyItemId, tiandituKeyItemId, openCycleKeyItemId, cresdaItemId };
		String[] netTitles = { "DNS缓冲", "谷歌API密钥", "天地图API密钥", "OpenCycle API密钥", "四维地球日新图设置" };
		// netCodes and netTitles are parallel, so an entry added to one must be added to the other
		// at the same index.
		for (int i = 0; i < netCodes.length; i++) {
			node = new TreeNode(LangUtil.translate(netTitles[i]), netCodes[i]);
			node.index = adapter.contentType;
			items.add(node);
		}

		// The clear-GEE row exists only while the native client allows GEE.
		if (JNIOmClient.IsGeeAllow(false)) {
			node = new TreeNode(LangUtil.translate("清除GEE协议服务器配置"), clearGeeItemId);
			node.index = adapter.contentType;
			items.add(node);
		}


		node = new TreeNode("", -1);
		items.add(node);

		node = new TreeNode(LangUtil.translate("字体选项"), fontItemId);
		node.index = adapter.contentType;
		ivList = new ArrayList<String>();
		ivList.add(LangUtil.translate("默认字体"));
		ivList.add(LangUtil.translate("自定义字体"));
		node.names = ivList;
		// Index 1 when a custom font is active; the font screen's OK result rebuilds to refresh
		// this.
		node.valueIndex = JNIOMapSrv.IsCustomOfont() ? 1 : 0;
		node.syncValue();
		items.add(node);

		node = new TreeNode(LangUtil.translate("主题模式"), themeItemId);
		// The stored theme mode is the index into the three names, and the picker stores its index
		// back through setThemeMode.
		node.valueIndex = AppSettings.themeMode;
		node.index = adapter.contentType;
		ivList = new ArrayList<String>();
		ivList.add(LangUtil.translate("默认"));
		ivList.add(LangUtil.translate("深色模式"));
		ivList.add(LangUtil.translate("明亮模式"));
		node.names = ivList;
		node.syncValue();
		items.add(node);
		node = new TreeNode(LangUtil.translate("轨迹属性扩展设置"), trackAttrItemId);
		node.index = adapter.contentType;
		items.add(node);

		node = new TreeNode(LangUtil.translate("标签属性扩展设置"), signAttrItemId);
		node.index = adapter.contentType;
		items.add(node);

		node = new TreeNode(LangUtil.translate("标高设置"), elevMarkItemId);
		node.index = adapter.contentType;
		items.add(node);

		node = new TreeNode(LangUtil.translate("速度延长提示线"), speedLineItemId);
		node.index = adapter.contentType;
		items.add(node);

		node = new TreeNode(LangUtil.translate("自定义罗盘"), compassItemId);
		node.index = adapter.contentType;
		items.add(node);

		node = new TreeNode("", -1);
		items.add(node);

		node = new TreeNode(LangUtil.translate("启用Web第三方接口设置"), webApiItemId);
		node.index = adapter.sliderType;
		node.selected = AppSettings.webApiEnabled;
		node.slipListener = this;
		items.add(node);

		if (AppSettings.webApiEnabled){
			node = new TreeNode(LangUtil.translate("Web第三方接口设置"),
					webApiSettingsItemId);
			node.index = adapter.contentType;
			items.add(node);
		}

		node = new TreeNode(LangUtil.translate("启用蓝牙按键设置"), bluetoothEnableItemId);
		node.index = adapter.sliderType;
		node.selected = AppSettings.bluetoothKeyEnabled;
		node.slipListener = this;
		items.add(node);

		if (AppSettings.bluetoothKeyEnabled){
			node = new TreeNode(LangUtil.translate("蓝牙按键设置"), bluetoothKeyItemId);
			node.index = adapter.contentType;
			items.add(node);
		}

		ivList = new ArrayList();
		ArrayList intList = new ArrayList();
		ivList.add(LangUtil.translate("默认"));
		ivList.add(LangUtil.translate("与轨迹相同"));
		ivList.add(LangUtil.translate("自定义颜色"));

		intList.add(0);
		intList.add(1);
		intList.add(2);

		node = new TreeNode(LangUtil.translate("轨迹箭头颜色"), arrowColorItemId);
		node.index = adapter.contentType;
		node.names = ivList;
		node.intValues = intList;
		// Loads both the mode and the color into the fields so that a later picker or native write
		// starts from the saved pair.
		node.valueIndex = trackArrowColorType = JNIOMapSrv.GetTrackArrowClrType();
		trackArrowColor = JNIOMapSrv.GetdwTrackArrowClrVal();
		node.syncValue();
		items.add(node);

		{
			ArrayList keyItem = new ArrayList();
			ArrayList keyValue = new ArrayList();
			// Widths 0 to 10 pixels, with 0 given its own default label; selectIntValue selects
			// the stored width.
			for (int value: new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}) {
				String ivKey = LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1 像素", value), value);
				if (value == 0)
					ivKey = LangUtil.translate("0 像素(默认)");
				keyItem.add(ivKey);
				keyValue.add(value);
			}
			node = new TreeNode(LangUtil.translate("CAD最小线宽"), cadMinWidthItemId);
			node.index = adapter.contentType;
			node.names = keyItem;
			node.intValues = keyValue;
			node.selectIntValue(JNIOMapSrv.GetTrackCadMinWidth(), 0);

			node.syncValue();
			items.add(node);
		}

		node = new TreeNode(LangUtil.translate("自定义网格设置"), customGridItemId);
		node.index = adapter.contentType;
		items.add(node);

		adapter.notifyDataSetChanged();
	}

	/**
	 * The picker opens at the current color. Its callback stores the new color, adjusts the two
	 * extremes, and writes it with the mode set earlier by onActivityResult.
	 */
	void showArrowColorPicker() {

		ObjectCallback listener = (value) -> {

			trackArrowColor = (Integer) value;
			// pure black and pure white are replaced by nearby colors
			if (trackArrowColor == 0) {
				trackArrowColor = 0x010000;
			} else if (trackArrowColor == 0xFFFFFF) {
				trackArrowColor = 0xFFFFFE;
			}

			JNIOMapSrv.DbCfgSetTrackArrowClr(trackArrowColorType, trackArrowColor);
		};

		oFun.showColorPicker(this, trackArrowColor, listener);
	}



	/**
	 * After confirmation, appends a diagnostic block to the named log. It runs fixed shell
	 * listings, then lists each prefix of the storage path that ends at a slash plus the full
	 * path; for example "/a/b" yields "/", "/a/" and "/a/b". Commands with empty output are
	 * skipped, and only logged commands are numbered.
	 */
	public void showDebugPathDialog() {

		String msg = LangUtil.format("%s\n%s", LangUtil.translate("调试路径是专门与开发人员沟通调试时使用"), LangUtil.translate("确定要继续吗？"));
		final Activity activity = this;
		DialogInterface.OnClickListener okBtnListener = (dialog, which) -> {
			String logFile = "ovialMap_oStorage";
			AppLog.logIf(true, logFile, ">>>>>>>>>>\r\ndebug path begin\r\n");

			StoragePaths.getStoragePaths(activity, true);
			int ivOrder = 1;
			String[] cmds = { "ls -la /", "ls -la /mnt", "ls -la /storage",
					"ls -la /system/fonts", "pwd", "whoami", };
			for (String cmd : cmds) {
				String result = StoragePaths.execCommand(cmd);
				if (result == null || result.isEmpty())
					continue;
				AppLog.logIf(true, logFile, "run cmd %d: %s\r\n%s\r\n", ivOrder, cmd, result);
				++ivOrder;
			}
			String m_path = AppUtils.mainActivity.basePath2;
			int nLen = 0;
			if (m_path != null)
				nLen = m_path.length();
			// list every parent directory of the storage path
			for (int i = 0; i < nLen; i++) {
				if (m_path.charAt(i) == '/' || i == nLen - 1) {
					String str = LangUtil.format("ls -la %s", m_path.substring(0, i + 1));
					String result = StoragePaths.execCommand(str);
					if (result == null || result.isEmpty())
						continue;
					AppLog.logIf(true, logFile, "run cmd %d: %s\r\n%s\r\n", ivOrder, str, result);
					++ivOrder;
				}
			}

			AppLog.logIf(true, logFile, "debug end\r\n<<<<<<<<<<\r\n");
		};

		oFun.showConfirm(this, LangUtil.translate("调试路径"), msg, okBtnListener);
	}

	/**
	 * Prefills the input with the current native key and stores the entered text as UTF-8 bytes.
	 */
	void showOpenCycleKeyDialog() {
		String name = LangUtil.translate("OpenCycle API密钥");
		String hint = LangUtil.format("%s:", LangUtil.translate("请输入"));
		DialogUtils.showSimpleInputDialog(this,
				ivInput -> JNIOMapSrv.SetOpenCycleApiKey(DataUtils.utf8Bytes(ivInput)),
				name, hint, JNIOMapSrv.GetOpenCycleApiKey(), null, null, 0);
	}

}
