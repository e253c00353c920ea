/*
 * Shows the external Bluetooth devices kept by the native JNIOmExtDev layer and lets the user
 * select rows and add, view, delete, connect, disconnect or run more operations on them. onCreate
 * binds the views and listeners, resets the native device status and fills the list through
 * loadDevices. loadDevices rebuilds deviceItems from the native list and notifies the adapter, and
 * each action that changes devices calls it again when done. The static instance lets postRefresh
 * and refreshInstance reload the live screen from outside. Permission checks record in pendingScan
 * whether a scan or a connect is waiting, so onRequestPermissionsResult can resume that action
 * once access is granted.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

//外围设备管理主界面
public class ExtDevMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no screen is alive;
	 * refreshInstance and postRefresh check this before using it.
	 */
	public static ExtDevMgrActivity instance;
	final int setRequestCode = 1002;
	Button backButton, operateButton;
	TextView titleText;
	ListView deviceList;
	Button addButton, viewButton, deleteButton, connectButton, disconnectButton;
	LinearLayout layoutRow1, layoutRow2, layoutRow3, layoutRow4, layoutRow5;
	TextView emptyText;
	/**
	 * Becomes true when a child screen returns iBackType 1, and back navigation then opens the map
	 * screen instead of just finishing. The shown code never sets it back to false.
	 */
	public boolean backToMapFlag = false;
	/**
	 * Raw list of TreeNode rows shared with the adapter. loadDevices clears and refills it in
	 * place, so the adapter keeps the same list reference.
	 */
	ArrayList deviceItems = new ArrayList();
	ItemListAdapter4 deviceAdapter = null;
	/**
	 * Row code for selectable device rows. loadDevices and onItemClick use the literal 11, which
	 * matches this value, while the placeholder row uses -1.
	 */
	final int selectableType = 11; // 可选择的条目类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.ext_dev_mgr);

		titleText = (TextView) findViewById(ViewIds.textView_title);
		backButton = (Button) findViewById(ViewIds.btn_back);
		operateButton = (Button) findViewById(ViewIds.btn_operate);
		deviceList = (ListView) findViewById(ViewIds.listView_devices);

		layoutRow1 = (LinearLayout) findViewById(ViewIds.linearLayout_row1);
		layoutRow2 = (LinearLayout) findViewById(ViewIds.linearLayout_row2);
		layoutRow3 = (LinearLayout) findViewById(ViewIds.linearLayout_row3);
		layoutRow4 = (LinearLayout) findViewById(ViewIds.linearLayout_row4);
		layoutRow5 = (LinearLayout) findViewById(ViewIds.linearLayout_row5);

		addButton = (Button) findViewById(ViewIds.btn_add);
		viewButton = (Button) findViewById(ViewIds.btn_view);
		deleteButton = (Button) findViewById(ViewIds.btn_delete);
		connectButton = (Button) findViewById(ViewIds.btn_connect);
		disconnectButton = (Button) findViewById(ViewIds.btn_disconnect);
		emptyText = (TextView) findViewById(ViewIds.textView_empty);

		initLabels();

		UiHelper.setVisibility(operateButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		deviceList.setOnItemClickListener(this);

		addButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		disconnectButton.setOnClickListener(this);

		deviceAdapter = new ItemListAdapter4(this, deviceItems);
		deviceList.setAdapter(deviceAdapter);

		// Native device status is reset before the first load, so loadDevices reads the status
		// after the reset.
		JNIOmExtDev.ResetExtDeviceStatus(true, true);
		loadDevices();

		// instance is published only after the first load, so a postRefresh that runs earlier
		// returns without reloading.
		instance = this;

		// The back gesture follows the same rule as returnToMain: it opens the map when
		// backToMapFlag is set and otherwise finishes.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (backToMapFlag)
					returnToMain();
				else {
					finish();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means the helper has handled this result, so this screen's own
		// handling is skipped.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras != null) {
			// A missing key gives -1, which leaves backToMapFlag unchanged.
			int iBackType = extras.getInt("iBackType", -1);
			if (iBackType == 1) // 返回时回到地图界面
			{
				backToMapFlag = true;
			}
		}
	}

	public void onClick(View v) {
		if (v == backButton) {
			returnToMain();
		} else if (v == operateButton) {
			showOperationDialog();
		} else if (v == addButton) {
			// Adding needs permission first. If permission is missing, a request starts, and the
			// scan resumes in onRequestPermissionsResult because pendingScan is true.
			if (!checkLocationPermission(true))
				return;

			int iCnt = BluetoothExtDevManager.instance.connectionCount();
			boolean bHas = JNIOmExtDev.HasExtDevConn(true);
			// Scanning is refused while the Java connection manager or the native layer reports
			// any open connection.
			if (iCnt > 0 || bHas) {
				oFun.showMessage(ExtDevMgrActivity.this, LangUtil.translate("请先断开所有连接"));
				return;
			}

			BluetoothExtDevManager.resetAll(true);

			// checkLocationEnabled returns true when it has shown the location prompt, and then
			// the scan screen is not opened.
			if (checkLocationEnabled(true))
				return;

			UiHelper.openActivity(ExtDevMgrActivity.this, ExtDevScanListActivity.class, null);
		} else if (v == viewButton) {
			// On a null result the user is asked to select a single row.
			TreeNode node = TreeNode.findSingleVisible(deviceItems);
			if (null == node) {
				oFun.showMessage(ExtDevMgrActivity.this, LangUtil.translate("请选择单个条目"));
				return;
			}

			String sDevName = node.subtitle;
			Bundle bundle = new Bundle();
			bundle.putString("sDevName", sDevName);
			// 1002 equals setRequestCode. The result comes back through onActivityResult, where
			// iBackType may set backToMapFlag.
			UiHelper.openActivityForResult(this, ExtDevSetActivity.class, 1002, bundle);
		} else if (v == deleteButton) {
			int iShowCnt = TreeNode.countShown(deviceItems);
			if (iShowCnt <= 0) {
				oFun.showMessage(ExtDevMgrActivity.this, LangUtil.translate("请至少选择1个条目"));
				return;
			}

			final ExtDevMgrActivity activity = this;
			DialogInterface.OnClickListener okProc = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only selected rows are deleted. The placeholder row is never selected,
					// because onItemClick toggles only rows with code 11.
					for (Object item : activity.deviceItems) {
						TreeNode node = (TreeNode) item;
						if (!node.selected)
							continue;

						String sDevName = node.subtitle;
						String sAddr = node.url;
						// Each device is removed from native storage by name and from the
						// Bluetooth connection manager by its address text.
						JNIOmExtDev.DelExtDevice(sDevName, true);
					
						// 删除连接管理器中的连接
						BluetoothExtDevManager.instance.removeConnectionByAddress(sAddr);
					}

					// 更新系统GPS的状态
					BluetoothExtDevManager.instance.updateSysGps();

					// The list is rebuilt once after all deletions, so removed rows disappear and
					// the placeholder row appears if none remain.
					activity.loadDevices();
				}
			};
			oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除选中的外围设备吗？"), okProc);

		} else if (v == connectButton) {
			// false marks this as a connect, so a later permission grant resumes the connect
			// instead of a scan.
			if (!checkLocationPermission(false))
				return;

			final ExtDevMgrActivity activity = this;
			TreeNode node = TreeNode.findSingleVisible(deviceItems);
			// Operation code 1 is used for connect, 2 for disconnect and 3 for set-as-current, and
			// each callback reloads the list.
			oFun.operateExtDev(this, 1, node, o -> activity.loadDevices());
		} else if (v == disconnectButton) {
			final ExtDevMgrActivity activity = this;
			TreeNode node = TreeNode.findSingleVisible(deviceItems);
			oFun.operateExtDev(this, 2, node, o -> activity.loadDevices());

			// 重置最后连接的设备地址
			AppSettings.setLastBtAddr(null);
		}
	}

	/**
	 * Reloads the live screen if there is one; postRefresh schedules this through
	 * MessageDispatcher.
	 */
	public static void refreshInstance() {
		ExtDevMgrActivity activity = instance;
		if (activity == null) {
			return;
		}
		activity.loadDevices();
	}

	public static void postRefresh() {
		if (instance == null) {
			return;
		}
		// refreshInstance checks instance again, because the screen may be destroyed between
		// posting and running.
		MessageDispatcher.postResult(ExtDevMgrActivity::refreshInstance);
	}

	public void loadDevices() {
		deviceItems.clear();

		VcExtDevice[] pArrayDev = JNIOmExtDev.GetExtDeviceList(true);
		int iCnt = DataUtils.arrayLength(pArrayDev);
		// A count of zero or less gives one placeholder row with code -1, which cannot be
		// selected.
		if (iCnt <= 0) {
			TreeNode node = new TreeNode(LangUtil.translate("未添加任何外围设备"), -1);
			deviceItems.add(node);
		} else {
			for (int i = 0; i < iCnt; i++) {

				String sDevName = DataUtils.bytesToString(pArrayDev[i].strName);
				String sAddr = JNIOCommon.GetBthAddrTxt(pArrayDev[i].btAddr);
				// Each row's text has five "label: value" lines: name, address, device type,
				// interface mode and connection state.
				String sTxt = LangUtil.format("%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s",
						LangUtil.translate("设备名称"), sDevName,
						LangUtil.translate("蓝牙地址"), sAddr,
						LangUtil.translate("设备类型"), JNIOCommon.GetExtDevTypeTxt1(pArrayDev[i].iType, pArrayDev[i].iSubType),
						LangUtil.translate("接口类型"), JNIOMultiLang.GetExtBleModeTxt(pArrayDev[i].iBleMode),
						LangUtil.translate("连接状态"), JNIOMultiLang.GetExtDevExtStatus(pArrayDev[i].iStatus2, pArrayDev[i].bIsSysGps));

				// 状态为4时记录该设备的蓝牙地址
				if (pArrayDev[i].iStatus2 == 4)
				{
					// If several devices have status 4, the last one in the list wins.
					AppSettings.setLastBtAddr(sAddr);
				}

				// Code 11 makes the row selectable in onItemClick.
				TreeNode node = new TreeNode(sTxt, 11);

				// 自身关联数据
				node.index = 131072;
				// subtitle and url carry the name and address text that the view, delete and
				// operation handlers read, and payload keeps the whole native record.
				node.subtitle = sDevName;
				node.url = sAddr;
				node.key = pArrayDev[i].btAddr;
				node.pinned = pArrayDev[i].iBleMode == IntConstants.BLE_MODE_PINNED;
				node.style = pArrayDev[i].iType; // 设备类型
				node.payload = pArrayDev[i];
				node.syncValue();

				deviceItems.add(node);
			}
		}

		// The adapter is notified once, after the whole rebuild.
		deviceAdapter.notifyDataSetChanged();

	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (parent == deviceList) {
			TreeNode node = (TreeNode) deviceItems.get(pos);
			if (node == null)
				return;

			int type = node.code;
			LangUtil.consume(type);
			// Tapping toggles selection only on device rows; taps on the placeholder row do
			// nothing.
			if (type == 11) {
				node.selected = !node.selected;
				deviceAdapter.notifyDataSetChanged();
			}
		}
	}

	void initLabels() {
		UiHelper.setText(titleText, LangUtil.translate("外围设备管理"));
		UiHelper.setText(operateButton, LangUtil.translate("操作"));
		UiHelper.setText(addButton, LangUtil.translate("添加"));
		UiHelper.setText(viewButton, LangUtil.translate("查看"));
		UiHelper.setText(deleteButton, LangUtil.translate("删除"));
		UiHelper.setText(connectButton, LangUtil.translate("连接"));
		UiHelper.setText(disconnectButton, LangUtil.translate("断开"));
	}

	void showOperationDialog() {
		final ExtDevMgrActivity activity = this;
		// Item order matters, because which values 0, 1 and 2 map to set-current, cloud binding
		// and track sync in the switch below.
		String[] listItems = { LangUtil.translate("设置为当前设备"), LangUtil.translate("管理云端绑定设备"), LangUtil.translate("同步设备轨迹") };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0: // 设置为当前设备
				{
					TreeNode node = TreeNode.findSingleVisible(activity.deviceItems);
					oFun.operateExtDev(activity, 3, node, o -> activity.loadDevices());
					break;
				}
				case 1: // 管理云端绑定设备
				{
					// Managing cloud binding needs a login, so a false result from checkLogin
					// stops here.
					if (!oFun.checkLogin(activity, null, null))
						return;

					UiHelper.openActivity(activity, ExtDevPosiActivity.class, null);
					break;
				}
				case 2: // 同步设备轨迹
				{
					TreeNode node = TreeNode.findSingleVisible(activity.deviceItems);
					if (null == node) {
						oFun.showMessage(activity, LangUtil.translate("请选择单个条目"));
						return;
					}

					String sDevName = node.subtitle;
					int iDevType = node.style;

					// A zero handle ends the sync with no message.
					long nExtDev = JNIOmExtDev.GetExtDeviceL(sDevName, true);
					if (nExtDev == 0)
						return;

					boolean bConn = JNIOmExtDev.IsExtDevConnected(nExtDev);
					// UnLock runs right after the query and before any return, so no early exit
					// skips it.
					JNIOmExtDev.UnLock();
					if (!bConn) {
						oFun.showMessage(activity, LangUtil.translate("设备未成功连接"));
						return;
					}

					if (iDevType != IntConstants.DEV_TYPE_TRACK_SYNC && iDevType != IntConstants.DEV_TYPE_TRACK_SYNC_ALT) // 轨迹同步只支持这两种设备类型
					{
						oFun.showMessage(activity, LangUtil.translate("不支持的设备类型"));
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putString("sDevName", sDevName);
					UiHelper.openActivity(activity, ExtDevInfoActivity.class, bundle);
					break;
				}
				}
			}
		};
		DialogUtils.showListDialog(activity, LangUtil.translate("操作"), listItems, listener);
	}

	/**
	 * Used by the back button. When backToMapFlag is set, the map screen opens and this screen is
	 * not finished.
	 */
	public void returnToMain() {
		if (backToMapFlag)
			UiHelper.openActivity(this, aldadorMapActivity.class, null);
		else {
			finish();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 隐藏权限说明界面
		aldadorMapActivity mainActivity = AppUtils.mainActivity;
		// The permission explanation dialog on the main map screen is dismissed before the result
		// is checked, whatever the result is.
		if (mainActivity != null) {
			Dialog dialog = mainActivity.bgKeepLive;
			if (dialog != null)
				dialog.dismiss();
		}

		if (!oFun.checkPermissionResult(requestCode, permissions, grantResults))
			return;

		// Both branches read grantResults[0], so the outcome of the first requested permission
		// decides.
		if (requestCode == 23005) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.saveBoolean(this, "ShowLocationRequestPer", true);

				UiHelper.openActivity(ExtDevMgrActivity.this, ExtDevScanListActivity.class, null);
			} else {
				AppSettings.saveBoolean(this, "ShowLocationRequestPer", false);

				// If no rationale will be shown for a location permission, the first denial only
				// records locationPermAsked, and later denials show a permission tip.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
					if (AppSettings.locationPermAsked) {
						oFun.showPermissionTip(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("定位")),
								LangUtil.translate("用于提供精确的定位及导航类服务"));
					} else {
						AppSettings.setLocationPermAsked(true);
					}
				}
			}
		} else if (requestCode == 1003) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.saveBoolean(this, "ShowBlueToothScanRequestPer", true);

				// pendingScan, set by checkLocationPermission, chooses between opening the scan
				// screen and resuming the connect on the single selected row.
				if (pendingScan)
					UiHelper.openActivity(ExtDevMgrActivity.this, ExtDevScanListActivity.class, null);
				else {
					final ExtDevMgrActivity activity = this;
					TreeNode node = TreeNode.findSingleVisible(deviceItems);
					oFun.operateExtDev(this, 1, node, o -> activity.loadDevices());
				}
			} else {
				AppSettings.saveBoolean(this, "ShowBlueToothScanRequestPer", false);

				// Same pattern as for location: the first denial without a rationale only records
				// bleScanPermAsked, and later ones show the tip.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)) {
					if (AppSettings.bleScanPermAsked) {
						oFun.showPermissionTip(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("附近设备")),
								LangUtil.translate("用于提供外围定位设备服务"));
					} else {
						AppSettings.setBleScanPermAsked(true);
					}
				}
			}
		}
	}

	/**
	 * true for add/scan and false for connect.
	 */
	boolean pendingScan = true;

	/**
	 * Returns true only when BluetoothExtDevManager already has its permissions. Otherwise it
	 * starts a request, showing an explanation dialog first when a rationale should be shown, and
	 * returns false so the caller stops.
	 */
	boolean checkLocationPermission(boolean isScan)
	{
		pendingScan = isScan;
		if (!BluetoothExtDevManager.hasPermissions(ExtDevMgrActivity.this))
		{
			if (BluetoothExtDevManager.shouldShowPermissionRationale(ExtDevMgrActivity.this))
			{
				final ExtDevMgrActivity activity = this;
				oFun.showDialogWithCancel(ExtDevMgrActivity.this, LangUtil.translate("权限请求"),
						LangUtil.translate("扫描蓝牙设备需要位置权限以发现附近的设备"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								BluetoothExtDevManager.requestLocationPermission(activity);
							}
						}, LangUtil.translate("确定"), null, LangUtil.translate("取消"));
			}
			else
			{
				BluetoothExtDevManager.requestLocationPermission(this);
			}

			return false;
		}

		return true;
	}

	// 返回是否已经提示
	public boolean checkLocationEnabled(boolean isForAdd)
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Returns false, meaning no prompt, when there is no location service or there is neither
		// a GPS nor a network provider, so adding goes on.
		if (null == locationManager)
			return false;

		List<String> providers = locationManager.getAllProviders();

		if (!(providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER)))
			return false;

		LangUtil.consume(Boolean.FALSE);
		boolean bEnabled = false;
		try
		{
			// Only the GPS provider's state decides the result. A failing query is logged and
			// counts as disabled.
			bEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			AppLog.logInfo(this, "ReGetProviderEnable exception gps:" + e);
		}

		try
		{
			locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e)
		{
			AppLog.logInfo(this, "ReGetProviderEnable exception gps:" + e);
		}

		if (bEnabled)
			return false;

		final ExtDevMgrActivity activity = this;

		DialogInterface.OnClickListener okProc = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
			}
		};

		// The prompt offers to open the system location settings. Returning true stops the add
		// flow, so the user must tap add again after enabling location.
		oFun.showDialog(this, LangUtil.translate("添加"), LangUtil.translate("您的设备未开启位置服务, 是否要开启"), okProc, LangUtil.translate("确定"), null, null);

		return true;
	}

}
