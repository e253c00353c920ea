/*
 * Lets the user look at a Bluetooth device, given by mode, address and name in the launch extras,
 * choose its type, APRS subtype and ID, and pass everything to ExtDevSetActivity. In BLE mode
 * onCreate connects at once. When onGattReady runs, readDeviceInfo reads identity characteristics
 * synchronously. If oFun.getBleDeviceArgs recognises the device, its UUIDs are forwarded
 * automatically; otherwise scanReady is cleared so the user picks the type by hand. refreshItems
 * rebuilds the list from the fields after every change, and the state field gates input: rows, the
 * add button and connect react only while it is 0.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * onItemAction handles row actions; the only row whose holder is set to this activity is the
 * calculate-ID row.
 */
public class ExtDevScanArgvActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemActionListener {
	TextView titleView;
	Button backButton;

	ListView deviceList;
	LinearLayout bottomBar;
	Button addButton;
	Button detectButton;
	/**
	 * Request code for both the ExtDevSetActivity and ExtDevScanConnectActivity launches;
	 * onActivityResult first lets UiHelper.handleActivityResult claim a result.
	 */
	final int requestCode = 1002;
	boolean returnFlag = false;
	/**
	 * Starts true, so until detection fails any returned result finishes the activity and the
	 * device-type row stays hidden; readDeviceInfo sets it true for a recognised device and false
	 * otherwise.
	 */
	boolean scanReady = true;
	/**
	 * Static, so it is shared by all instances; this class only reads it, and
	 * readCharacteristicSync dereferences it without a null check.
	 */
	public static BluetoothGatt gatt;
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	/**
	 * Filtered GATT services from buildServices; while null, refreshItems adds no service rows.
	 */
	ArrayList services;
	ItemListAdapter4 adapter = null;
	/**
	 * Receives the filtered service UUID strings as names and labels from buildServices.
	 */
	TreeNode serviceItem;

	int bleMode;
	String bleAddr;
	String devName;
	long devId; // 蓝牙设备ID
	/**
	 * Detected result used by the add button and readDeviceInfo; when null, both build a node
	 * holding only devType and subType. connect with start 2 resets it to null.
	 */
	TreeNode scannedDev = null;
	/**
	 * Absolute deadline set by connect(1): a call at time T gives T + 15000 ms.
	 */
	long timeoutTime = 0;
	public int devType = IntConstants.EXT_DEV_TYPE_STANDARD;
	public int subType = 0;
	/**
	 * Milliseconds; used both for the connect deadline and as the longest wait for each
	 * characteristic read.
	 */
	final int connectTimeout = 15000;
	final ConnectTimeoutListener timeoutListener = new ConnectTimeoutListener(this);
	/**
	 * Ticks every 500 ms from onCreate until onDestroy; the send thread also uses it as its lock
	 * object.
	 */
	final Timer2 timer = new Timer2(timeoutListener);
	/**
	 * Native handle from NewExtDeviceL; while nonzero, a second connect(2) is refused and the send
	 * thread keeps running.
	 */
	long extDevHandle = 0; // JNIOmExtDev pExtDev
	final BluetoothCallback bleListener = new BleEventListener(this);
	/**
	 * Row codes stored in TreeNode.code, on which onItemClick, onItemAction and onActivityResult
	 * dispatch; header rows use -1.
	 */
	final int itemDevType = 11;
	final int itemSubType = 12;
	final int itemDevId = 13;
	final int itemCalcDevId = 14;
	public static BluetoothGattService currentService;
	/**
	 * Static map cleared in onCreate and seeded with deviceName by connect; it is also the monitor
	 * readCharacteristicSync waits on. Values are cast to String when logged, so only strings may
	 * be stored.
	 */
	public static HashMap deviceInfo = new HashMap();
	final int itemService = 31;
	CustomAlertDialog progressDialog = null; // 进度对话框
	CommandProgressDialog checkDialog = null; // 进度对话框
	/**
	 * 0 means idle; connect sets it to its start argument (1 or 2).
	 */
	int state = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == addButton && state == 0) {
			// If a device was detected its node is used; otherwise a node is built from devType
			// and subType with the read and write UUIDs null.
			TreeNode pResult = scannedDev;
			if (pResult == null) {
				pResult = new TreeNode();
				pResult.rootKind = this.devType;
				pResult.rowHeight = this.subType;
				pResult.subtitle = null;
				pResult.url = null;
				pResult.imagePath = null;
				pResult.hint = null;
			}

			final int devType = pResult.rootKind;
			final int subType = pResult.rowHeight;
			final String srvR = pResult.subtitle;
			final String charR = pResult.url;
			final String srvW = pResult.imagePath;
			final String charW = pResult.hint;
			final String srvN = pResult.summary;
			final String charN = pResult.account;
			final int bleMod = this.bleMode;
			final String bleAdr = this.bleAddr;
			final String devN = this.devName;
			final long devID = this.devId;
			// Converts the textual Bluetooth address into the long form that ExtDevSetActivity
			// receives as lBthAddr.
			final long bthAddr = JNIOCommon.GetBthAddrLong(bleAdr);
			final Serializable sdevData = DataUtils.castObject(pResult.extraData, Serializable.class);
			// The lambda captures the final copies above and is run at once with a null dialog, so
			// no confirmation is shown.
			DialogInterface.OnClickListener l = (di, w) -> {
				Bundle bundle = new Bundle();
				bundle.putInt("iDevType", devType);
				bundle.putInt("iSubType", subType);
				bundle.putInt("iBthType", bleMod);
				bundle.putLong("iDevID", devID);
				bundle.putString("sSuggentName", devN);
				bundle.putLong("lBthAddr", bthAddr);
				bundle.putString("sSrvUuidRead", srvR);
				bundle.putString("sCharUuidRead", charR);
				bundle.putString("sSrvUuidWrite", srvW);
				bundle.putString("sCharUuidWrite", charW);
				bundle.putString("sSrvUuidNotify", srvN);
				bundle.putString("sCharUuidNotify", charN);
				bundle.putSerializable("objDevData", sdevData);
				UiHelper.startActivityForResultWithExtras(ExtDevScanArgvActivity.this, ExtDevSetActivity.class, requestCode,
						bundle);
			};
			l.onClick(null, 0);
		}
	}

	@Override
	protected void onActivityResult(int tag, int resultCode, Intent data) {
		super.onActivityResult(tag, resultCode, data);
		// A non-negative return means UiHelper consumed the result, so nothing else here runs.
		if (UiHelper.handleActivityResult(this, tag, resultCode, data) >= 0) {
			return;
		}
		// While scanReady holds, any returned result, including the one from ExtDevSetActivity
		// after automatic detection, closes this screen.
		if (this.scanReady) {
			finish();
		} else {
			final Bundle bb = UiHelper.getResultExtras(resultCode, data);
			if (bb != null) {
				int iBackType = bb.getInt("iBackType", -1);
				if (iBackType == 1)
					returnFlag = true;
				// iData is the list position that onItemClick passed to
				// SingleCheckActivity.launchFromItem, and nSelect is the chosen option index. The
				// request code is compared with the row codes to decide which field takes the
				// option's int value.
				int nSelect = bb.getInt("nSelect");
				int iData = bb.getInt("iData");

				TreeNode dic = items.get(iData);
				if (dic != null) {
					dic.valueIndex = nSelect;
					if (tag == this.itemDevType)
						this.devType = dic.getCurrentIntValue();
					else if (tag == this.itemSubType)
						this.subType = dic.getCurrentIntValue();
					// The rebuild matters: choosing the APRS type, for example, adds the subtype,
					// ID and calculate-ID rows.
					this.refreshItems();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the static map stops values read for an earlier device from carrying over.
		deviceInfo.clear();
		// Without mode, address and name, the screen closes before any layout is set.
		if (!initBundleData()) {
			finish();
			return;
		}
		setContentView(ResourceIds3.layoutExtDevScanArgv);
		titleView = (TextView) findViewById(ViewIds.titleText);
		backButton = (Button) findViewById(ViewIds.backBtn);

		deviceList = (ListView) findViewById(ViewIds.listView);
		bottomBar = (LinearLayout) findViewById(ViewIds.bottomLayout);
		addButton = (Button) findViewById(ViewIds.addBtn);
		detectButton = (Button) findViewById(ViewIds.detectBtn);
		fillLabels();

		backButton.setOnClickListener(this);
		deviceList.setOnItemClickListener(this);

		UiHelper.setVisibilityIfChanged(detectButton, View.GONE);
		addButton.setOnClickListener(this);
		detectButton.setOnClickListener(this);

		adapter = new ItemListAdapter4(ExtDevScanArgvActivity.this, this.items);
		deviceList.setAdapter(adapter);
		serviceItem = new TreeNode(LangUtil.translate("服务"));
		serviceItem.index = 32768;

		timer.start(500, 500);

		refreshItems();
		// Only BLE mode connects from onCreate, using start 1, and the bottom bar is then hidden.
		if (this.bleMode == IntConstants.EXT_BLE_MODE_BLE) {
			connect(1);
			UiHelper.setVisibilityIfChanged(bottomBar, View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		timer.stop();
		BluetoothExtDevManager.resetAll(true);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if (arg0 == deviceList) {
			// Clicks are ignored while a connection is in progress (state nonzero).
			TreeNode pNode = items.get(arg2);
			if (pNode == null || this.state != 0)
				return;
			int iCode = pNode.code;
			LangUtil.logInt(iCode);
			String txt0;
			// The type and subtype rows open a single-choice screen, whose result returns through
			// onActivityResult with this row position.
			if (iCode == itemDevType || iCode == itemSubType) {
				if (pNode.names == null || pNode.names.isEmpty()) {
					oFun.showMessage(this, LangUtil.translate("无任何选项"));
					return;
				}
				SingleCheckActivity.launchFromItem(this, arg2, pNode);
			} else if (iCode == this.itemDevId) {
				// The dialog is prefilled with the current ID in decimal; the entered text is
				// parsed by hatoll and the list is rebuilt.
				txt0 = LangUtil.format("%d", devId);
				DialogUtils.showSimpleInputDialog(this, (input) -> {
					devId = JNIOCommon.hatoll(input);
					refreshItems();
				}, pNode.title, LangUtil.translate("请输入"), txt0, null, null, 1);
			} else if (iCode == itemService) {
				// A GATT service row; its userData holds the service.
				Bundle bundle = new Bundle();

				bundle.putInt("iBleMode", bleMode);
				bundle.putString("sBleAddr", bleAddr);
				bundle.putString("sDevName", devName);
				bundle.putInt("mDevType", devType);
				// The chosen service reaches ExtDevScanConnectActivity only through the static
				// currentService; the bundle carries its UUID string, taken from the row title.
				currentService = (BluetoothGattService) pNode.userData;
				String serviceId = pNode.title;
				bundle.putString("serviceId", serviceId);

				UiHelper.startActivityForResultWithExtras(ExtDevScanArgvActivity.this, ExtDevScanConnectActivity.class, requestCode,
						bundle);
			}
		}
	}

	/**
	 * Returns false if the extras are absent, the mode is 0, or the address or name is null.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		bleMode = bundle.getInt("iBleMode");
		bleAddr = bundle.getString("sBleAddr");
		devName = bundle.getString("sDevName");
		if (bleMode == 0 || bleAddr == null || devName == null) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

	void fillLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("蓝牙设备扫描"));
		UiHelper.setTextIfChanged(addButton, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(detectButton, LangUtil.translate("检测"));
	}

	/**
	 * Start 1 only opens a BLE link and waits for GATT. Any other value also creates a native
	 * device, links it, and starts a send thread and a ScanThread. Both paths refuse while state
	 * is nonzero or a link for the address already exists, and both register bleListener before
	 * connecting.
	 */
	void connect(int start) {
		if (this.state != 0) {
			String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), LangUtil.translate("类型错误"));
			oFun.showMessage(this, msg);
			return;
		}
		final String bleAdr = this.bleAddr;
		final String devN = this.devName;
		final BluetoothLink linkInfo = new BluetoothLink(bleAdr, devN);
		final int devType = this.devType;
		deviceInfo.put("deviceName", devName);
		// Only the APRS type carries a subtype; for example, STANDARD with subType 2 still passes
		// 0.
		int subType = devType == IntConstants.EXT_DEV_TYPE_APRS ? this.subType : 0;
		boolean ble = this.bleMode == IntConstants.EXT_BLE_MODE_BLE;
		if (start == 1) {
			if (!ble) {
				String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "no ble for type 1");
				oFun.showMessage(this, msg);
				return;
			}
			BluetoothLink link = BluetoothExtDevManager.instance.findByAddress(bleAdr);
			if (bleAdr == null || link != null) {
				String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "dup connct 1");
				oFun.showMessage(this, msg);
				return;
			}
			this.state = start;
			BluetoothExtDevManager.instance.addCallback(bleListener);
			BluetoothExtDevManager.instance.connect(bleAdr, devN, ble, null);
			BluetoothExtDevManager.instance.targetAddress = null;
			this.timeoutTime = System.currentTimeMillis() + this.connectTimeout;
			showProgress(1);
		} else {
			if (this.extDevHandle != 0) {
				String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "dup pExtDev");
				oFun.showMessage(this, msg);
				return;
			}

			BluetoothLink existing = BluetoothExtDevManager.instance.findByAddress(bleAdr);
			if (bleAdr == null || existing != null) {
				String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "dup connect 2");
				oFun.showMessage(this, msg);
				return;
			}
			// The handle must be released with FreeExtDeviceL. The failure branch below does that
			// and zeroes the field so connect can run again.
			this.extDevHandle = JNIOmExtDev.NewExtDeviceL(devType, subType, this.bleMode);
			if (this.extDevHandle == 0) {
				String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), "new pExtDev");
				oFun.showMessage(this, msg);
				return;
			}
			this.state = start;
			BluetoothExtDevManager.instance.addCallback(bleListener);
			final BluetoothLink link = BluetoothExtDevManager.instance.connect(bleAdr, devN, ble, linkInfo);

			// Undoes the setup in reverse: the listener, the state, then the native handle.
			if (link == null) {
				oFun.showMessage(this, LangUtil.translate("连接失败"));
				BluetoothExtDevManager.instance.removeCallback(bleListener);
				this.state = 0;
				JNIOmExtDev.FreeExtDeviceL(this.extDevHandle);
				this.extDevHandle = 0;
				return;
			}

			this.scannedDev = null;
			showProgress(2);
			// 发送线程: 将设备发送缓冲中的数据发出
			Thread t0 = new Thread() {
				@Override
				public void run() {

					// Loops until extDevHandle becomes 0, sleeping briefly on each pass; a null
					// buffer from GetExtDeviceSendBuf means there is nothing to send.
					while (extDevHandle != 0) {
						JNIOCommon.USLEEP(1);
						// The handle is re-read under the timer lock, so a value already cleared
						// to 0 ends the thread instead of reaching the native call.
						synchronized (timer) {
							long pExtDev = extDevHandle;
							if (pExtDev == 0)
								return;
							byte[] arData = JNIOmExtDev.GetExtDeviceSendBuf(pExtDev);
							if (arData == null)
								continue;
							AppLog.logErrorFormat("ovialMap_ExtDevScanActivity", "send bth data = %s", DataUtils.bytesToString(arData));
							BluetoothExtDevManager.instance.sendData(link, arData);
						}
					}
				}
			};
			Thread t1 = new ScanThread(this, link, devType, subType, linkInfo);
			t0.start();
			t1.start();

		}
	}

	/**
	 * Nulling the fields matters because showProgress does nothing while progressDialog is set.
	 */
	void dismissDialogs() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (checkDialog != null) {
			checkDialog.dismiss();
			checkDialog = null;
		}
	}

	/**
	 * Each read can block for up to connectTimeout, so seven unanswered reads can take 7 × 15000 =
	 * 105000 ms. All links are then dropped, and the decision uses whatever entries deviceInfo
	 * holds.
	 */
	void readDeviceInfo() {
		// 读取设备硬件型号，厂商，序列号...
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb"));
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"));
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"));
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb"));
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"));
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"));
		readCharacteristicSync(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"));

		BluetoothExtDevManager.instance.disconnectAll();
		if (deviceInfo.isEmpty())
			return;
		// With one entry deviceName=Dev, the loop builds "外围设备信息:{  deviceName=Dev,", and the
		// trailing comma is then cut before the closing brace.
		String mTT = "外围设备信息:{";
		for (Object entry : deviceInfo.entrySet()) {
			HashMap.Entry mapEntry = (HashMap.Entry) entry;
			String key = (String) mapEntry.getKey(); // Key
			String value = (String) mapEntry.getValue(); // Value
			mTT += "  " + key + "=" + value + ",";
		}
		if (!deviceInfo.isEmpty())
			mTT = mTT.substring(0, mTT.length() - 1);
		mTT += "}";

		// Embedded NUL characters are written as a literal backslash-zero so they show in the
		// native log.
		mTT = mTT.replace("\0", "\\0");
		AppLog.logNative(1, mTT);

		// A non-null result must have at least seven entries: the read, write and notify service
		// and characteristic UUIDs, then a string sent as sDevType.
		String[] arInfo = oFun.getBleDeviceArgs(deviceInfo);
		if (arInfo != null) {
			// 将arInfo合并进来
			TreeNode pResult = scannedDev;
			if (pResult == null) {
				pResult = new TreeNode();
				pResult.rootKind = this.devType;
				pResult.rowHeight = this.subType;
				pResult.subtitle = null;
				pResult.url = null;
				pResult.imagePath = null;
				pResult.hint = null;
			}

			// A recognised device is always sent as STANDARD, whatever devType holds; subType
			// still comes from the node.
			final int devType = IntConstants.EXT_DEV_TYPE_STANDARD;
			final int subType = pResult.rowHeight;
			final int bleMod = this.bleMode;
			final String bleAdr = this.bleAddr;
			final String devN = this.devName;
			final long devID = this.devId;
			final long bthAddr = JNIOCommon.GetBthAddrLong(bleAdr);
			final Serializable sdevData = DataUtils.castObject(pResult.extraData, Serializable.class);
			final String srvReadUuid = arInfo[0];
			final String charReadUuid = arInfo[1];
			final String srvWriteUuid = arInfo[2];
			final String charWriteUuid = arInfo[3];
			final String srvNotifyUuid = arInfo[4];
			final String charNotifyUuid = arInfo[5];
			final String devType2 = arInfo[6];

			Bundle bundle = new Bundle();
			bundle.putInt("iDevType", devType);
			bundle.putInt("iSubType", subType);
			bundle.putInt("iBthType", bleMod);
			bundle.putLong("iDevID", devID);
			bundle.putString("sSuggentName", devN);
			bundle.putLong("lBthAddr", bthAddr);
			bundle.putString("sSrvUuidRead", srvReadUuid);
			bundle.putString("sCharUuidRead", charReadUuid);
			bundle.putString("sSrvUuidWrite", srvWriteUuid);
			bundle.putString("sCharUuidWrite", charWriteUuid);
			bundle.putString("sSrvUuidNotify", srvNotifyUuid);
			bundle.putString("sCharUuidNotify", charNotifyUuid);
			bundle.putString("sDevType", devType2);
			bundle.putSerializable("objDevData", sdevData);
			// Set before launching so that the result from ExtDevSetActivity closes this screen in
			// onActivityResult.
			this.scanReady = true;
			UiHelper.startActivityForResultWithExtras(ExtDevScanArgvActivity.this, ExtDevSetActivity.class, requestCode,
					bundle);
			return;
		}
		// For an unrecognised device, the device-type row is shown so the user can choose by hand.
		this.scanReady = false;
		refreshItems();
	}

	/**
	 * Returns false when the service or characteristic is absent, otherwise whether the read was
	 * started. A started read waits on deviceInfo's monitor. wait releases that lock, so another
	 * thread can take it and notify; without a notify the wait ends after connectTimeout. An
	 * interruption is only logged.
	 */
	private boolean readCharacteristicSync(UUID serviceUuid, UUID characteristicUuid) {
		BluetoothGattService service = gatt.getService(serviceUuid);
		if (service == null) {
			return false;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		if (characteristic == null) {
			return false;
		}
		// 发起读请求
		boolean result;
		synchronized (deviceInfo) {
			result = gatt.readCharacteristic(characteristic);
			if (result) {
				// 阻塞等待读取结果的通知
				try {
					deviceInfo.wait(connectTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Order: services are fetched, device info is read (which may launch ExtDevSetActivity), then
	 * the filtered services are stored.
	 */
	void onGattReady() {
		if (gatt == null)
			return;
		List<BluetoothGattService> gattServices = gatt.getServices();
		this.readDeviceInfo();

		this.buildServices(serviceItem, gattServices);
	}

	/**
	 * Skips services whose UUID is null or an empty string, plus the three listed ones. Each kept
	 * service puts the same UUID string into names and labels, and the service objects go into
	 * services in the same order.
	 */
	void buildServices(TreeNode pNode, List gattServices) {
		ArrayList names = new ArrayList();
		ArrayList labels = new ArrayList();
		ArrayList dataArray = new ArrayList();

		if (gattServices != null) {
			for (BluetoothGattService gattService : (List<BluetoothGattService>) gattServices) {
				UUID uuid = gattService.getUuid();
				if (uuid == null)
					continue;
				String suuid = uuid.toString();
				if (suuid.isEmpty())
					continue;
				// The test matches the full standard UUIDs of these services, so only they are
				// skipped.
				if (suuid.equals("00001800-0000-1000-8000-00805f9b34fb") || suuid.equals("00001801-0000-1000-8000-00805f9b34fb")
						|| suuid.equals("0000180a-0000-1000-8000-00805f9b34fb"))
					continue;
				// The skipped ones include 0000180a, the same service readDeviceInfo reads from.
				names.add(suuid);
				labels.add(suuid);
				dataArray.add(gattService);
			}
		}
		pNode.names = names;
		pNode.labels = labels;
		services = dataArray;
	}

	/**
	 * Clears and rebuilds every row from the current fields, then notifies the adapter. Rows come
	 * in this order: the header, the device type (only while scanReady is false), the APRS rows
	 * (only for APRS), then in BLE mode, once gatt and services are set, a services heading and
	 * one row per kept service.
	 */
	public void refreshItems() {
		items.clear();
		TreeNode pNode;
		String txt0 = LangUtil.format("%s:%s", LangUtil.translate("接口类型"), JNIOMultiLang.GetExtBleModeTxt(this.bleMode));
		txt0 += LangUtil.format("\n%s:%s", LangUtil.translate("蓝牙地址"), bleAddr);
		txt0 += LangUtil.format("\n%s:%s", LangUtil.translate("设备名称"), devName);
		pNode = new TreeNode(txt0, -1);
		items.add(pNode);

		ArrayList names = new ArrayList();
		ArrayList values = new ArrayList();
		names.add(JNIOMultiLang.GetExtDevTypeTxt(IntConstants.EXT_DEV_TYPE_BASIC));
		values.add(IntConstants.EXT_DEV_TYPE_BASIC);
		names.add(JNIOMultiLang.GetExtDevTypeTxt(IntConstants.EXT_DEV_TYPE_STANDARD));
		values.add(IntConstants.EXT_DEV_TYPE_STANDARD);
		names.add(JNIOMultiLang.GetExtDevTypeTxt(IntConstants.EXT_DEV_TYPE_APRS));
		values.add(IntConstants.EXT_DEV_TYPE_APRS);

		if (!this.scanReady) {
			pNode = new TreeNode(LangUtil.translate("设备类型"), this.itemDevType);
			pNode.index = 32768;
			pNode.names = names;
			pNode.intValues = values;
			pNode.selectIntValue(this.devType, 0);
			pNode.syncValue();
			items.add(pNode);
		}
		if (this.devType == IntConstants.EXT_DEV_TYPE_APRS) {
			// 设备类型为APRS时, 才有下列选项

			names = new ArrayList();
			values = new ArrayList();
			names.add(JNIOMultiLang.GetExtDevSubTypeAprsTxt(IntConstants.APRS_SUB_TYPE_FIRST));
			values.add(IntConstants.APRS_SUB_TYPE_FIRST);
			names.add(JNIOMultiLang.GetExtDevSubTypeAprsTxt(IntConstants.APRS_SUB_TYPE_SECOND));
			values.add(IntConstants.APRS_SUB_TYPE_SECOND);
			names.add(JNIOMultiLang.GetExtDevSubTypeAprsTxt(IntConstants.APRS_SUB_TYPE_THIRD));
			values.add(IntConstants.APRS_SUB_TYPE_THIRD);
			pNode = new TreeNode(LangUtil.translate("子类型"), this.itemSubType);
			pNode.index = 32768;
			pNode.names = names;
			pNode.intValues = values;
			pNode.selectIntValue(this.subType, 0);
			pNode.syncValue();
			items.add(pNode);

			// 创建设备ID 蓝牙设备ID
			pNode = new TreeNode(LangUtil.translate("设备ID"), itemDevId) {
				@Override
				public void syncValue() {
					value = LangUtil.format("%d", devId);
				}
			};
			pNode.syncValue();
			pNode.index = 32768;
			items.add(pNode);

			// 计算设备ID
			pNode = new TreeNode(LangUtil.translate("计算设备ID"), this.itemCalcDevId);
			pNode.tip = LangUtil.translate("计算设备ID");
			pNode.index = 64;
			pNode.holder = this;
			items.add(pNode);

		}

		if (this.bleMode == IntConstants.EXT_BLE_MODE_BLE && gatt != null && services != null) {
			// 如果是蓝牙, 则显示服务列表
			items.add(new TreeNode(LangUtil.translate("服务"), -1));
			for (int i = 0; i < services.size(); ++i) {
				String serviceId = ((BluetoothGattService) services.get(i)).getUuid().toString();
				pNode = new TreeNode(serviceId, itemService);
				pNode.userData = services.get(i);
				items.add(pNode);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode item, Object clickedData) {
		// The input, prefilled with devName, is turned into UTF-8 bytes and converted to the ID by
		// Callsigntoax25addr. refreshItems also runs immediately after every action, separately
		// from the one in the dialog callback.
		if (item.code == this.itemCalcDevId) {
			DialogUtils.showSimpleInputDialog(this, (input) -> {
				this.devId = JNIOCommon.Callsigntoax25addr(DataUtils.utf8Bytes(input));
				refreshItems();
			}, LangUtil.translate("计算设备ID"), LangUtil.translate("根据名称计算设备ID"), this.devName, null, null, 0);
		}
		refreshItems();
	}

	/**
	 * Does nothing while progressDialog exists. Start 1 shows a dialog whose cancel button
	 * dismisses the dialogs, unregisters bleListener and finishes the activity. Start 2 stores its
	 * dialog in checkDialog, which this check does not look at.
	 */
	void showProgress(int start) {
		if (this.progressDialog == null) {
			if (start == 1) {
				this.progressDialog = oFun.showButtonDialog(this, null, LangUtil.format("%s, %s ...", LangUtil.translate("正在连接"),
						LangUtil.translate("请稍候")), (di, w) -> {
							dismissDialogs();
							BluetoothExtDevManager.instance.removeCallback(bleListener);
							this.finish();
						}, LangUtil.translate("取消"));

			} else if (start == 2) {
				this.checkDialog = oFun.showProgressDialog(this, LangUtil.format("%s ...", LangUtil.translate("正在检测")), null);
			}
		}
	}
}
