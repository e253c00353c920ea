/*
 * Shows a list of location and track-recording settings rows and applies each change to
 * AppSettings, DateUtil or the native JNIOMapSrv state. buildItems fills `items` with TreeNode
 * rows, and ItemListAdapter4 displays them. Taps are routed by each row's code in onItemClick, and
 * switch rows go through onSlipChanged. Picker and screen results come back in onActivityResult,
 * keyed by the same type constants or by the dedicated request codes. The refresh methods re-read
 * settings into rows cached during buildItems, so buildItems must run before any of them. Location
 * permission flows start in checkLocationPermission and finish in onRequestPermissionsResult under
 * request code 23005.
 */
package com.aldador.aldadorMap;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class SetGpsInfoActivity extends ImmersiveBaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangedListener {
	TextView titleView;
	Button finishButton, closeButton;
	ListView listView;
	/**
	 * Rows in display order; a row's position here is the iData value a picker returns to
	 * onActivityResult.
	 */
	ArrayList items = new ArrayList<>();
	ItemListAdapter4 adapter = null;

	/**
	 * Result of MapTrackSetActivity opened by stop-record; 1003 also appears as a permission
	 * request code, but that arrives through a different callback.
	 */
	public final int requestTrackSet = 1003;
	public final int requestMapSelect = 1004;

	/**
	 * Row codes, which also serve as onActivityResult request codes for picker results; they must
	 * stay distinct from 1003, 1004 and 21104.
	 */
	final int typeLocation = 1;
	final int typeBackgroundMode = 2;
	final int typeFollow = 3;
	final int typeShare = 4;
	final int typeExtDevice = 5;
	final int typeFilter = 7;
	final int typeSwitch = 9;
	final int typeStartRecord = 11;
	final int typePauseRecord = 12;
	final int typeStopRecord = 13;
	final int typeSelectTrack = 14;
	final int typeGpsWindow = 21;
	final int typeTrackAttr = 22;
	final int typeBeelineDest = 23;
	final int typeSysSettings = 24;
	final int typeTrackRecord = 25;

	/**
	 * References to rows inside `items`, replaced on every buildItems; the refresh methods
	 * dereference them without null checks.
	 */
	TreeNode locItem = null;
	TreeNode backgroundItem = null;
	TreeNode startRecordItem = null;
	TreeNode pauseRecordItem = null;
	TreeNode stopRecordItem = null;
	TreeNode beelineItem = null;

	/**
	 * Turns location on if needed and switches the record flag to 1; nothing past the flag step
	 * happens when DateUtil.setRecordTrackFlagIfChanged(1) returns false.
	 */
	void enableBackgroundTracking() {
		if (!AppSettings.locationEnabled) {
			AppSettings.setLocationEnabled(true);
			refreshBackgroundItem(false);
		}
		if (!DateUtil.setRecordTrackFlagIfChanged(1)) {
			return;
		}
		oFun.showLocationNotice(this, true);
		// In default background mode, background tracking is started through the setter; the
		// flag marks it for the stop-record path to turn off again.
		if (AppSettings.backgroundMode == 0) {
			AppSettings.backgroundAllowed = true;
			AppSettings.setBackgroundTracking(true);
		}
		// Redraws the record rows and pushes the recording state to the main activity.
		refreshRecordItems(true, true);
	}

	/**
	 * Applies a switch row's new state; the row's selected flag is set first so the row matches
	 * the switch unless a later step reverts it.
	 */
	@Override
	public void onSlipChanged(View v, boolean checkState) {
		TreeNode item = TreeNode.fromSwitchView(v);
		if (item == null)
			return;
		int iType = item.code;
		LangUtil.discard(iType);
		item.selected = checkState;
		// Turning location on without fine-location permission shows a prompt and leaves location
		// off.
		if (iType == typeLocation) {
			if (checkState && PermissionUtil.PermissionChecker.checkSelfPermission(this, ACCESS_FINE_LOCATION)
					!= PERMISSION_GRANTED) {
				oFun.showSettingsPrompt(this, null,
						LangUtil.translate("您的手机没有许可奥维互动地图使用定位权限，请到手机的设置中开启。"),
						(dialog, which) -> {
							try {
								// On Android 10 and later the app's own details page is opened;
								// older versions go to the system location source page.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.fromParts("package", getPackageName(), null));
									startActivity(intent);
								} else {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							} catch (Exception e) {
								oFun.showErrorMsg(this, null, LangUtil.translate("无法打开安卓定位设置页面"));
							}
						}, LangUtil.translate("现在设置"));
				// Reverts the row, because the switch already shows "on" while permission is
				// missing.
				item.selected = false;
				adapter.notifyDataSetChanged();
				return;
			}
			AppSettings.setLocationEnabled(checkState);
			// Turning location off also forces background tracking off and the mode to 2 whenever
			// background was allowed or the mode was the default 0.
			if (!checkState && (AppSettings.backgroundAllowed || AppSettings.backgroundMode == 0)) {
				AppSettings.setBackgroundTracking(false);
				AppSettings.setBackgroundMode(2);
			}
			refreshBackgroundItem(true);
			backgroundItem.syncValue();
		} else if (iType == typeSwitch) {
			AppSettings.setFilterEnabled(checkState);
			// Restarting the source applies the new filter setting with the current location mode.
			if (AppSettings.locationSource != null) {
				AppSettings.locationSource.setMode(AppSettings.locationMode);
				AppSettings.locationSource.start();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * handleActivityResult runs first, and a non-negative return means the result was consumed.
	 * The remaining branches need the extras bundle, except the track-settings refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (ViewUtils.handleActivityResult(this, requestCode, resultCode, intent) >= 0)
			return;
		if (requestCode == requestTrackSet) {
			refreshRecordItems(true, true);
			return;
		}
		BaseBundle b = ViewUtils.getResultExtras(resultCode, intent);
		if (b == null)
			return;

		int iData;
		// The filter picker returns nSelect (chosen option) and iData (row position). Example:
		// option value 3 sets minMoveLevel 3 and sends 1000 mm to the native side.
		if (requestCode == typeFilter) {
            int nSelect = b.getInt("nSelect");
			iData = b.getInt("iData");
			TreeNode item = (TreeNode) items.get(iData);
			if (item == null)
				return;
			item.valueIndex = nSelect;
			int iVal = item.getCurrentIntValue();
			item.syncValue();
			int iMinMoveMilliMeter = 0;
			switch (iVal) {
			case 0:
				AppSettings.minMoveLevel = 0;
				break;
			case 1:
				AppSettings.minMoveLevel = 1;
				iMinMoveMilliMeter = 100;
				break;
			case 2:
				AppSettings.minMoveLevel = 2;
				iMinMoveMilliMeter = 500;
				break;
			case 3:
				AppSettings.minMoveLevel = 3;
				iMinMoveMilliMeter = 1000;
				break;
			case 4:
				AppSettings.minMoveLevel = 4;
				iMinMoveMilliMeter = 2000;
				break;
			case 5:
				AppSettings.minMoveLevel = 5;
				iMinMoveMilliMeter = 5000;
				break;
			case 6:
				AppSettings.minMoveLevel = 6;
				iMinMoveMilliMeter = 10000;
				break;
			// Values outside 0..6 leave minMoveLevel unchanged and still send 0 mm.
			default:
				break;
			}
			JNIOMapSrv.SetMinGpsStaMoveMilliMeter(iMinMoveMilliMeter, true);
			adapter.notifyDataSetChanged();
			return;
		}

		// Background-mode picker: value 0 is default, 1 is on, and 2 is off, matching the option
		// list built in buildItems.
		if (requestCode == typeBackgroundMode) {
            int nSelect = b.getInt("nSelect");
			iData = b.getInt("iData");
			TreeNode item = (TreeNode) items.get(iData);
			if (item == null)
				return;
			item.valueIndex = nSelect;
			int iVal = item.getCurrentIntValue();
			item.syncValue();
			if (iVal == 0) {
				AppSettings.setBackgroundMode(0);
				if (!AppSettings.locationEnabled) {
					AppSettings.setLocationEnabled(true);
					item.syncValue();
				}
				boolean bBackgroundTracking = false;
				// In default mode, background tracking is on only while a track is being recorded
				// (flag non-zero) or navigation is running.
				if (JNIOMapSrv.GetRecordTrackFlag() != 0 || ActivityHolder.mainActivity.naviInfoPanel.running)
					bBackgroundTracking = true;
				AppSettings.setBackgroundTracking(bBackgroundTracking);
				refreshBackgroundItem(true);
			} else if (iVal == 1) {
				String msg = LangUtil.format("%s\n%s: %s",
						LangUtil.translate("开启该选项，应用在后台时会跟踪GPS位置变化，这会影响电池的使用时间。"),
						LangUtil.translate("重要说明"),
						LangUtil.translate("为保证后台能够正常记录轨迹，请将奥维互动地图加入到系统受保护的白名单中。"));

				DialogInterface.OnClickListener sL = (dialog, which) -> {
					// A return of 2 means both fine and background permission are held, so
					// tracking starts now; otherwise a request or dialog is pending.
					int eRet = checkLocationPermission(true);
					if (eRet == 2) {
						AppSettings.setBackgroundTracking(true);
					}
					if (!AppSettings.locationEnabled) {
						AppSettings.setLocationEnabled(true);
					}
					AppSettings.setBackgroundMode(1);
					refreshBackgroundItem(true);
				};
				DialogInterface.OnClickListener sL2 = (dialog, which) -> {
					AppSettings.setBackgroundMode(AppSettings.backgroundMode);
					refreshBackgroundItem(true);
				};
				DialogInterface.OnClickListener sL3 = (dialog, which) -> {
					oFun.openUrl(this, ByteUtil.bytesToString(JNIOmClient.GetHelpWebLink(
							oFun.HelpId.BackgroundLocationSetAndroid.getCode())));
					refreshBackgroundItem(true);
				};

				oFun.showThreeButtonDialog(this, null, msg, sL,
						LangUtil.translate("确定"),
						sL3, LangUtil.translate("设置帮助"), sL2, null);

			} else if (iVal == 2) {
				AppSettings.setBackgroundTracking(false);
				AppSettings.setBackgroundMode(2);
				refreshBackgroundItem(true);
			}
			return;
		}
		// Stores the chosen location mode, passes it to the live source, then rebuilds every row.
		if (requestCode == typeSelectTrack) {
            int nSelect = b.getInt("nSelect");
			iData = b.getInt("iData");
			TreeNode item = (TreeNode) items.get(iData);
			AppSettings.setLocationMode(nSelect);
			if (AppSettings.locationSource != null)
				AppSettings.locationSource.setMode(nSelect);
			item.valueIndex = nSelect;
			item.syncValue();
			buildItems();
			return;
		}

		// any other result sets the beeline destination, (0, 0) unless a point was picked
		double lat = 0.0;
		double lng = 0.0;
		// Map-object picker: exactly one selected id is required, and its sign supplies the point.
		if (requestCode == 21104) {
			int[] idObj = MapObjSelActivity.selectedIds;
			if (idObj == null || idObj.length != 1)
				return;
			VcMapSign sign = JNIOMapSrv.GetObjMapSign(idObj[0], true);
			if (sign == null)
				return;
			// A point at (0, 0) is treated as having no position.
			if (sign.mp.lat == 0.0 && sign.mp.lng == 0.0) {
				oFun.showMessage(this, LangUtil.translate("获取不到位置信息"));
				return;
			}
			VcLatLng latLng = new VcLatLng();
			latLng.lat = sign.mp.lat;
			latLng.lng = sign.mp.lng;
			// A non-zero bRealLl means the point must be converted in place by RealLlToGoogleL
			// before use.
			if (0 != sign.bRealLl)
				JNIOCommon.RealLlToGoogleL(latLng);
			lat = latLng.lat;
			lng = latLng.lng;
		} else if (requestCode == requestMapSelect) {
			lat = b.getDouble("lat");
			lng = b.getDouble("lng");
			boolean bOffset = b.getBoolean("bOffset");
			if (!bOffset) {
				VcLatLng latLng = new VcLatLng();
				latLng.lat = lat;
				latLng.lng = lng;
				JNIOCommon.RealLlToGoogleL(latLng);
				lat = latLng.lat;
				lng = latLng.lng;
			}
		}
		// The main activity rechecks beeline navigation after the endpoint changes, and then the
		// row shows the new state.
		JNIOMapSrv.SetSingleBeelineEnd(lat, lng, null);
		if (ActivityHolder.mainActivity != null)
			ActivityHolder.mainActivity.checkBeelineNavi();
		refreshBeelineItem(true);
	}

	/**
	 * The left button calls finish() directly; the close button finishes through
	 * ViewUtils.finishWithOkExtras with null extras.
	 */
	@Override
	public void onClick(View view) {
		if (view == finishButton) {
			finish();
		} else if (view == closeButton) {
			ViewUtils.finishWithOkExtras(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The adapter is bound to `items` before buildItems, because buildItems and the refresh
	 * methods call adapter.notifyDataSetChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.titleListLayout);
		titleView = findViewById(ViewIds.titleText);
		finishButton = findViewById(ViewIds.leftButton);
		closeButton = findViewById(ViewIds.rightButton);
		listView = findViewById(ViewIds.itemList);

		setupHeaderText();

		closeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		ViewUtils.setVisibilityIfChanged(closeButton, View.VISIBLE);

		listView.setOnItemClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		buildItems();
	}

	/**
	 * Clears the static selection so a later map-object result cannot pick up a stale id.
	 */
	@Override
	protected void onDestroy() {
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	/**
	 * Dispatches a tapped row by its code; separator rows (code -1) match no branch.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			TreeNode item = (TreeNode) items.get(position);
			int iType = item.code;
			// a slip switch row toggles its switch
			if (item.index == 2) {
				// Only the location row has index 2 in buildItems; tapping it flips the switch
				// through the same path as sliding it.
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}
			if (iType == typeBackgroundMode) {
				SingleCheckActivity.launchFromItem(this, position, item);
			} else if (iType == typeFollow) {
				ViewUtils.startActivityForDefaultResult(this, FollowFndActivity.class, null);
			} else if (iType == typeShare) {
				if (oFun.canShareLocation(this, false)) {
					ViewUtils.startActivityForDefaultResult(this, SelLocShareActivity.class, null);
				}
			} else if (iType == typeExtDevice) {//外围设备
				BluetoothExtDevManager.enableBluetooth();
				// A stored value of -1, the default passed here, means the key has never been
				// saved, so the external-device button is shown on first use.
				if (DateUtil.getCfgInt("bShowExtDevButton", -1) == -1) {//第一次打开外围蓝牙设备
					AppSettings.setShowExtDevButton(true);
				}
				ViewUtils.startActivityForDefaultResult(this, ExtDevMgrActivity.class, null);
			} else if (iType == typeFilter) {
				SingleCheckActivity.launchFromItem(this, position, item);
			} else if (iType == typeStartRecord) {
				// Return 0 means a fine-location request was just issued, so recording waits; 1
				// and 2 both mean fine permission is held.
				int eRet = checkLocationPermission(true);
				if (eRet != 1 && eRet != 2) {
					return;
				}
				// With background mode off, recording starts only after the user confirms the
				// warning.
				if (AppSettings.backgroundMode == 2) {
					oFun.showAlertWithAction(this, null,
							LangUtil.translate("后台定位已关闭，将导致息屏或应用处于后台时无法正常记录轨迹"),
							(dialog, which) -> enableBackgroundTracking(), LangUtil.translate("确定"));
					return;
				}
				enableBackgroundTracking();
			} else if (iType == typePauseRecord) {
				if (!DateUtil.setRecordTrackFlagIfChanged(2)) {
					return;
				}
				refreshRecordItems(true, true);
			} else if (iType == typeStopRecord) {
				// Flag 0 means nothing is being recorded, so there is nothing to stop.
				if (JNIOMapSrv.GetRecordTrackFlag() == 0)
					return;
				// Background tracking is dropped only in default mode, when it was allowed and no
				// navigation is running.
				if (AppSettings.backgroundMode == 0 &&
						AppSettings.backgroundAllowed && !ActivityHolder.mainActivity.naviInfoPanel.running)
					AppSettings.setBackgroundTracking(false);
				// Object id 212 is used both for the point count and for MapTrackSetActivity. A
				// track with fewer than 3 points cannot be saved, so the dialog only offers
				// stopping (flag 3).
				int iPointCount = JNIOMapSrv.GetObjMapTrackPointCnt(212);

				if (iPointCount < 3) {
					oFun.showYesNoDialog(this, null,
							LangUtil.translate("当前轨迹少于3个点, 无法保存!\n是否要停止记录轨迹？"), (dialog, which) -> {
						JNIOMapSrv.SetRecordTrackFlag(3);
						refreshRecordItems(true, true);
					});
					return;
				}
				// Otherwise, saving happens in MapTrackSetActivity, and requestTrackSet brings
				// control back to refresh the record rows.
				Bundle b = new Bundle();
				b.putInt("idObj", 212);
				b.putBoolean("bStopRecord", true);
				ViewUtils.startActivityForResultWithExtras(this, MapTrackSetActivity.class, requestTrackSet, b);
			} else if (iType == typeSelectTrack) {
				SingleCheckActivity.launchFromItem(this, position, item);
			} else if (iType == typeGpsWindow) {
				ViewUtils.startActivityForDefaultResult(this, SetGpsWndActivity.class, null);
			} else if (iType == typeTrackAttr) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("bSetTmpTrackInfo", true);
				ViewUtils.startActivityForDefaultResult(this, SetTrackAttrActivity.class, bundle);
			} else if (iType == typeBeelineDest) {
				ViewUtils.startActivityForDefaultResult(this, SetBeelineDestActivity.class, null);
			} else if (iType == typeSysSettings) {
				try {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				} catch (Exception e) {
					oFun.showErrorMsg(this, null, LangUtil.translate("无法打开安卓定位设置页面"));
				}
			} else if (iType == typeTrackRecord) {
				ViewUtils.startActivityForDefaultResult(this, SetTrackRecordActivity.class, null);
			}
		}
	}

	void setupHeaderText() {
		ViewUtils.setTextIfChanged(titleView, LangUtil.translate("定位设置"));
		ViewUtils.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}

	/**
	 * Rebuilds every row in a fixed order. The index field selects the row kind for
	 * ItemListAdapter4: 2 marks a switch row, and onItemClick relies on that.
	 */
	public void buildItems() {
		items.clear();
		TreeNode item = new TreeNode(LangUtil.translate("打开安卓定位设置页面"), typeSysSettings);
		item.index = 32768;
		items.add(item);

		item = new TreeNode(LangUtil.translate("打开定位服务"), typeLocation);
		item.index = 2;
		item.slipListener = this;
		item.selected = AppSettings.locationEnabled;
		items.add(item);
		locItem = item;

		// Option values 0..2 are the background modes that onActivityResult and
		// AppSettings.backgroundMode use.
		NameList items2 = new NameList();
		items2.addNamedValue(LangUtil.translate("默认"), 0);
		items2.addNamedValue(LangUtil.translate("开启"), 1);
		items2.addNamedValue(LangUtil.translate("关闭"), 2);
		item = new TreeNode(LangUtil.translate("后台定位"), typeBackgroundMode);
		item.index = 32768;
		item.bindIntNameData(items2);
		item.selectIntValue(AppSettings.backgroundMode, 0);
		item.syncValue();
		items.add(item);
		backgroundItem = item;

		// Option values 0..6 are the minMoveLevel levels that onActivityResult maps to 0, 100,
		// 500, 1000, 2000, 5000 and 10000 mm.
		NameList items4 = new NameList();
		items4.addNamedValue(LangUtil.translate("默认"), 0);
		items4.addNamedValue(LangUtil.formatArg(LangUtil.translateWithArg("m", "%1米"), "0.1"), 1);
		items4.addNamedValue(LangUtil.formatArg(LangUtil.translateWithArg("m", "%1米"), "0.5"), 2);
		items4.addNamedValue(LangUtil.formatArg(LangUtil.translateWithArg("m", "%1米"), "1.0"), 3);
		items4.addNamedValue(LangUtil.formatArg(LangUtil.translateWithArg("m", "%1米"), "2.0"), 4);
		items4.addNamedValue(LangUtil.formatArg(LangUtil.translateWithArg("m", "%1米"), "5.0"), 5);
		items4.addNamedValue(LangUtil.formatArg(LangUtil.translateWithArg("m", "%1米"), "10.0"), 6);
		item = new TreeNode(LangUtil.translate("定位过滤"), typeFilter);
		item.index = 32768;
		item.bindIntNameData(items4);
		item.selectIntValue(AppSettings.minMoveLevel, 0);
		item.syncValue();
		items.add(item);

		// Blank row with code -1, used as a separator, which taps ignore.
		item = new TreeNode("", -1);
		items.add(item);

		item = new TreeNode(LangUtil.translate("位置跟随"), typeFollow);
		item.index = 32768;
		items.add(item);

		item = new TreeNode(LangUtil.translate("设置位置分享"), typeShare);
		item.index = 32768;
		items.add(item);

		item = new TreeNode(LangUtil.translate("外围设备"), typeExtDevice);
		item.index = 32768;
		items.add(item);

		item = new TreeNode("", -1);
		items.add(item);

		item = new TreeNode(LangUtil.translate("开始记录轨迹"), typeStartRecord);
		item.index = 4096;
		items.add(item);
		startRecordItem = item;

		item = new TreeNode(LangUtil.translate("暂停记录轨迹"), typePauseRecord);
		item.index = 4096;
		items.add(item);
		pauseRecordItem = item;

		item = new TreeNode(LangUtil.translate("停止记录轨迹并保存"), typeStopRecord);
		item.index = 4096;
		items.add(item);
		stopRecordItem = item;

		// Runs after all three record rows exist, because it removes the pause row and reinserts
		// it right after the start row.
		refreshRecordItems(false, false);

		item = new TreeNode("", -1);
		items.add(item);

		item = new TreeNode(LangUtil.translate("设置GPS信息窗口"), typeGpsWindow);
		item.index = 32768;
		items.add(item);

		item = new TreeNode(LangUtil.translate("设置轨迹记录"), typeTrackRecord);
		item.index = 32768;
		items.add(item);

		item = new TreeNode(LangUtil.translate("设置轨迹属性"), typeTrackAttr);
		item.index = 32768;
		items.add(item);

		item = new TreeNode(LangUtil.translate("目的地直线导航"), typeBeelineDest);
		item.index = 32768;
		items.add(item);
		beelineItem = item;
		// Marks the beeline row from the native state without redrawing; the single notify below
		// redraws everything.
		refreshBeelineItem(false);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns 0 when fine permission is missing and a request was issued, 1 when only background
	 * is missing and bAsk shows the explanation dialog, and 2 otherwise, including background
	 * missing with bAsk false.
	 */
	int checkLocationPermission(boolean bAsk) {
		boolean bGotFine = (PermissionUtil.PermissionChecker.checkSelfPermission(this, ACCESS_FINE_LOCATION)
				== PERMISSION_GRANTED);
		boolean bGotBack = (PermissionUtil.PermissionChecker.checkSelfPermission(this,
				ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED);
		if (!bGotFine) {
			AppLog.logInfoObject(this, "myCreateWithCheckPermession, req permission[%s] ...",
					ACCESS_FINE_LOCATION);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)
			) {
				AppSettings.setRationaleShown(false);
			}
			String permissions[];
			// On Android 11 and later, fine location is requested alone and background is
			// requested afterwards from onRequestPermissionsResult; earlier versions ask for both
			// at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				permissions = new String[]{ACCESS_FINE_LOCATION};
			} else {
				permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION};
			}
			// The hint dialog is kept on the main activity so onRequestPermissionsResult can
			// dismiss it.
			if (ActivityHolder.mainActivity != null) {
				ActivityHolder.mainActivity.permissionDialog = oFun.showPermissionHint(this,
						LangUtil.translate("位置权限使用说明"),
						LangUtil.translate("用于提供精确的定位及导航类服务"));
			}
			ActivityCompat.requestPermissions(this, permissions, 23005);
			return 0;
		} else if (!bGotBack && bAsk) {
			oFun.showTwoButtonDialog(this, LangUtil.translate("位置使用说明"),
					LangUtil.translate(
							"本应用将会收集您的位置信息。即使应用切换至后台、屏幕锁屏时，始终了解位置，用于连续完整记录运动轨迹、保障导航路线持续播报，避免轨迹中断与导航丢失。当您结束轨迹录制、退出导航后，后台位置收集将立即停止。"),
					(dialog, which) -> {
						String permissions[] = Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.R ? new String[]{ACCESS_BACKGROUND_LOCATION}
								: new String[]{ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION};
						if (ActivityHolder.mainActivity != null) {
							ActivityHolder.mainActivity.permissionDialog = oFun.showPermissionHint(this,
									LangUtil.translate("位置权限使用说明"),
									LangUtil.translate(
											"用于提供后台记录轨迹功能,应用程序能够始终知道用户位置信息,避免应用切换至后台时,轨迹出现中断"));
						}
						ActivityCompat.requestPermissions(this, permissions, 23005);
					}, LangUtil.translate("同意"), null,
					LangUtil.translate("拒绝"));
			return 1;
		}
		return 2;
	}

	/**
	 * The row is selected whenever the native beeline endpoint is not zero; bUpdate controls the
	 * redraw.
	 */
	void refreshBeelineItem(boolean bUpdate) {
		beelineItem.selected = !JNIOMapSrv.IsBeeLineZero();
		if (!bUpdate)
			return;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies location, background mode and background-allowed state into the two cached rows; with
	 * bUpdate, the map and list are also redrawn.
	 */
	void refreshBackgroundItem(boolean bUpdate) {
		locItem.selected = AppSettings.locationEnabled;
		backgroundItem.selectIntValue(AppSettings.backgroundMode, 0);
		backgroundItem.selected = AppSettings.backgroundAllowed;
		backgroundItem.syncValue();
		if (!bUpdate)
			return;
		refreshMapView();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Record flag 0 means stopped, 2 means paused, and any other value means recording. Example:
	 * flag 2 sets the start title to "continue", selects pause, and keeps the pause row.
	 */
	void refreshRecordItems(boolean bUpdate, boolean bShowTitle) {
		int iFlag = JNIOMapSrv.GetRecordTrackFlag();
		boolean bIsStartOrResume = false;

		startRecordItem.selected = false;
		pauseRecordItem.selected = false;
		stopRecordItem.selected = false;

		if (iFlag == 0) {
			startRecordItem.title = LangUtil.translate("开始记录轨迹");
			stopRecordItem.title = LangUtil.translate("停止记录轨迹");
			stopRecordItem.selected = true;
			if (bShowTitle) {
				oFun.showRecordState(ActivityHolder.mainActivity, false);
			}
		} else {
			if (iFlag == 2) {
				startRecordItem.title = LangUtil.translate("继续记录轨迹");
				pauseRecordItem.selected = true;
				if (bShowTitle) {
					oFun.showRecordState(ActivityHolder.mainActivity, false);
				}
			} else {
				startRecordItem.title = LangUtil.translate("开始记录轨迹");
				startRecordItem.selected = true;
				if (bShowTitle) {
					oFun.showRecordState(ActivityHolder.mainActivity, true);
				}
			}
			pauseRecordItem.title = LangUtil.translate("暂停记录轨迹");
			stopRecordItem.title = LangUtil.translate("停止记录轨迹并保存");
			bIsStartOrResume = true;
		}

		// The pause row is removed and then reinserted only while recording or paused, so the list
		// never holds it twice.
		items.remove(pauseRecordItem);
		if (bIsStartOrResume) {
			int iScord = items.indexOf(startRecordItem);
			if (iScord >= 0)
				items.add(iScord + 1, pauseRecordItem);
		}
		if (!bUpdate)
			return;
		refreshMapView();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing while no main activity is registered.
	 */
	void refreshMapView() {
		aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
		if (mapActivity == null)
			return;
		mapActivity.refreshMapView();
	}

	/**
	 * Any pending permission hint is dismissed first, whatever the request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (ActivityHolder.mainActivity != null) {
			if (ActivityHolder.mainActivity.permissionDialog != null) {
				ActivityHolder.mainActivity.permissionDialog.dismiss();
			}
		}
		switch (requestCode) {
		case 23005: {
			boolean bGotBack = (PermissionUtil.PermissionChecker.checkSelfPermission(this,
					ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED);
			boolean bGotFine = (PermissionUtil.PermissionChecker.checkSelfPermission(this,
					ACCESS_FINE_LOCATION) == PERMISSION_GRANTED);
			// Only the first result is checked; on Android 11 and later that is fine location on
			// the first pass, and background on the follow-up request sent with the same code.
			if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
				AppSettings.saveBoolean(this, "ShowLocationRequestPer", true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					if (!bGotBack) {
						String[] permissionsBack = new String[]{ACCESS_BACKGROUND_LOCATION};
						if (ActivityHolder.mainActivity != null) {
							ActivityHolder.mainActivity.permissionDialog = oFun.showPermissionHint(this,
									LangUtil.translate("位置权限使用说明"),
									LangUtil.translate(
											"用于提供后台记录轨迹功能,应用程序能够始终知道用户位置信息,避免应用切换至后台时,轨迹出现中断"));
						}
						// The return ends this pass; the follow-up result arrives here again under
						// 23005.
						ActivityCompat.requestPermissions(this, permissionsBack, 23005);
						return;
					} else {
						if (ActivityHolder.mainActivity != null) {
							ActivityHolder.mainActivity.postHandlerMessage(707);
						}
						// Background tracking starts only if the user had already chosen mode 1.
						if (AppSettings.backgroundMode == 1) {
							AppSettings.setBackgroundTracking(true);
						}
					}
				}
			} else {
				AppSettings.saveBoolean(this, "ShowLocationRequestPer", false);
				if (!bGotFine || !bGotBack) {
					String name;
					if (!bGotFine) {
						name = LangUtil.translate("定位");
					} else {
						name = LangUtil.translate("后台定位");
					}
					String msg;
					if (!bGotFine) {
						msg = LangUtil.translate("用于提供精确的定位及导航类服务");
					} else {
						msg = LangUtil.translate(
								"本应用将会收集您的位置信息。即使应用切换至后台、屏幕锁屏时，始终了解位置，用于连续完整记录运动轨迹、保障导航路线持续播报，避免轨迹中断与导航丢失。当您结束轨迹录制、退出导航后，后台位置收集将立即停止。");
					}
					// The denial message is shown only when showRationale is set; otherwise the
					// flag is set through setRationaleShown(true).
					if (AppSettings.showRationale) {
						oFun.showPermissionDenied(this, LangUtil.formatArg(LangUtil.translate("需要[%1]权限"), name), msg);
					} else {
						AppSettings.setRationaleShown(true);
					}
				}
			}
			break;
		}
		// A granted Bluetooth request continues the same steps as tapping the external-device row.
		case 1003: {
			if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
				AppSettings.saveBoolean(this, "ShowBlueToothScanRequestPer", true);
				BluetoothExtDevManager.enableBluetooth();
				if (DateUtil.getCfgInt("bShowExtDevButton", -1) == -1) {//第一次打开外围蓝牙设备
					AppSettings.setShowExtDevButton(true);
				}
				ViewUtils.startActivityForDefaultResult(this, ExtDevMgrActivity.class, null);
			}
			break;
		}
		default: {
			break;
		}
		}
	}
}
