/*
 * Shows a screen that scans for external Bluetooth devices in LE or classic mode and lists what it
 * finds so one can be picked for connection. The scan callback adds each new device to
 * scannedDevices under a lock and only sets refreshPending. A 500 ms timer tick then rebuilds the
 * visible list, so a burst of discoveries causes at most one rebuild per tick. The same tick stops
 * the scan once the 20 second deadline passes. Tapping the mode row stops scanning and opens a
 * single-choice picker whose result changes bleMode and restarts the scan. Tapping a device row
 * stops scanning and passes its mode, address and name to ExtDevScanArgvActivity.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class ExtDevScanListActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	TextView titleView;
	Button backButton;
	Button moreButton;
    ListView deviceListView;
	LinearLayout footerLayout;
	
	/**
	 * Rows shown by the adapter, rebuilt from scratch by rebuildList: the mode row first, then a
	 * header and one row per named scanned device.
	 */
	ArrayList<TreeNode> listItems = new ArrayList<TreeNode>();
    ItemListAdapter4 adapter = null;
	CustomAlertDialog  infoDialog = null;
	CustomAlertDialog  alertDialog = null;
	
    /**
     * Set by the scan callback and cleared by the timer tick, which then rebuilds the list once.
     */
    boolean refreshPending = false;
    boolean scanning       = false;
    /**
     * Wall-clock time in ms at which the running scan is stopped; 0 means no deadline is armed.
     */
    long    scanDeadline   = 0;
    /**
     * Read by setScanning to pick LE or classic readiness checks, and by rebuildList to preselect
     * the mode row.
     */
    public int bleMode = AppConstants.EXT_BLE_MODE_LE;
	/* 扫描超时时间（毫秒） */
    final int scanTimeoutMs = 20 * 1000;
    final int modeItemType   = 10; // 选择蓝牙模式
    final int deviceItemType = 21; // 列表中的设备
	
	Timer2.TimerListener tickCallback = tick -> {
            // ---- 合并刷新 ----
            if (refreshPending) {
                refreshPending = false;
                rebuildList();
            }
            // ---- 扫描超时检测 ----
            if (scanDeadline != 0 && System.currentTimeMillis() >= scanDeadline) {
                // Disarmed before stopping so each deadline triggers the stop only once.
                scanDeadline = 0;
                // 超时自动停止扫描
                setScanning(false);
            }
    };
    Timer2 timer = new Timer2(tickCallback);
    /**
     * Holds TreeNode entries whose userData is the BluetoothDevice. It is locked on itself because
     * both the scan callback and rebuildList touch it.
     */
    ArrayList scannedDevices = new ArrayList(); // 已扫描到的设备列表，选择此列表中的设备才能连接

	/**
	 * 更新界面文字
	 */
	void updateTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("蓝牙设备扫描"));
		UiHelper.setTextIfChanged(moreButton, LangUtil.translate("更多"));
	}
	/**
	 * Starting checks that Bluetooth is on and ready for the chosen mode, clears old results,
	 * registers the scan callback and arms the deadline. Stopping closes any alert, resets the
	 * manager and disarms the deadline. Every early return leaves the scanning flag unchanged.
	 */
	void setScanning(boolean _scanning) {
	    if (_scanning) {
	        boolean isBleMode = (bleMode == AppConstants.EXT_BLE_MODE_LE) ? true : false;
	        if (!BluetoothExtDevManager.isBluetoothOn()) {
                oFun.showMessage(this, LangUtil.translate("蓝牙未打开"));
                return;
            }
            if (!BluetoothExtDevManager.checkReadyToUse(this, isBleMode)) return;
            // Old results are dropped and the list redrawn, so only devices found in this scan
            // appear.
            scannedDevices.clear();
	        rebuildList();
	        // 注册扫描回调
	        BluetoothExtDevManager.instance.addCallback(scanCallback);
            // 启动扫描
	        boolean bReady = BluetoothExtDevManager.checkReady(isBleMode);
            if (!bReady) {
                // A failed start resets the manager and returns before the deadline is armed, so
                // scanning stays false.
                BluetoothExtDevManager.resetAll(false);
                oFun.showMessage(this, LangUtil.translate("启动失败"));
                return;
            }
            // 重置扫描超时计时器
            scanDeadline = System.currentTimeMillis() + scanTimeoutMs;
	    }
	    else {
	        dismissDialog();
            BluetoothExtDevManager.resetAll(false);
            scanDeadline = 0;
	    }
        scanning = _scanning;
	}
	// 蓝牙设备扫描回调，同时扫到的设备都添加到 scannedDevices 列表中，并在 rebuildList() 中显示在列表中
	BluetoothCallback scanCallback = new BluetoothCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, boolean relayoutList) {
            synchronized (scannedDevices) {
                for (Object obj : scannedDevices) {
                    TreeNode node = (TreeNode)obj;
                    BluetoothDevice nodeDev = DataUtils.castObject(node.userData, BluetoothDevice.class);
                    if (nodeDev != null && nodeDev.equals(device)) {
                        return;
                    }
                }
                TreeNode newNode = new TreeNode();
                newNode.pinned = relayoutList;
                newNode.style = relayoutList ? AppConstants.EXT_BLE_MODE_LE : AppConstants.EXT_BLE_MODE_CLASSIC;
                newNode.subtitle = device.getAddress();
                newNode.url = device.getName();
                if(newNode.url == null) {
                    newNode.url = "";
                }
                newNode.userData = device;
                scannedDevices.add(newNode);
                // Only flags a refresh; the timer tick performs the rebuild.
                refreshPending = true;
            }
        }
        @Override
        public void onGattConnected(BluetoothGatt gatt) { }
        @Override
        public void onDataReceived(BluetoothLink link, byte[] data) { }
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return from the shared handler means it consumed the result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (null == bundle) {
			return;
		}
		switch(requestCode) {
		// Result of the mode picker opened from the mode row: iData is that row's list position
		// and nSelect is the chosen option index.
		case modeItemType:
		{
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode node = listItems.get(iData);
			if (null == node) {
				break;
			}
			node.valueIndex = nSelect;
            // After the index is set, the row yields the matching mode value. That value becomes
            // bleMode before the list is rebuilt and a new scan starts in that mode.
            int iMode = node.getCurrentIntValue();
            bleMode = iMode;
			rebuildList();
			setScanning(true);
			break;
		}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public  void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds3.extDevScanListLayout);
		
		titleView = (TextView)findViewById(ViewIds.titleTextView);
		backButton = (Button)findViewById(ViewIds.leftButton);
		moreButton = (Button)findViewById(ViewIds.rightButton);
		deviceListView = (ListView)findViewById(ViewIds.mainListView);
		footerLayout = (LinearLayout)findViewById(ViewIds.bottomLayout);
	        		
		updateTexts();
	
		backButton.setOnClickListener(ExtDevScanListActivity.this);
		moreButton.setOnClickListener(ExtDevScanListActivity.this);
		deviceListView.setOnItemClickListener(ExtDevScanListActivity.this);
		UiHelper.setVisibilityIfChanged(footerLayout, View.GONE);
		// The adapter must exist before rebuildList and setScanning run, because rebuildList calls
		// notifyDataSetChanged on it.
		adapter = new ItemListAdapter4(ExtDevScanListActivity.this, listItems);
		deviceListView.setAdapter(adapter);
		rebuildList();
		setScanning(true);
		// Starts the periodic tick that drives batched list refreshes and the scan timeout.
		timer.start(500, 500);
	}

	@Override
	protected void onDestroy() {
	    // The timer stops first so no tick rebuilds the list during teardown. The manager is then
	    // reset with true, unlike the false used when only a scan is stopped.
	    timer.stop();
		BluetoothExtDevManager.resetAll(true);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    int itemType;
		
		if(parent == deviceListView){
			// 【用户点击了列表】
		    TreeNode selNode = listItems.get(position);
		    if (null == selNode) return;
		    itemType = selNode.code;
		    LangUtil.unused(itemType);
		    if (itemType == modeItemType) { // 选择接口类型
		        // Scanning stops before the picker opens; onActivityResult restarts it with the
		        // chosen mode.
		        setScanning(false);
		        SingleCheckActivity.launchFromItem(ExtDevScanListActivity.this, position, selNode);
		    } else if (itemType == deviceItemType) { // 准备连接某个设备
		        // Device rows keep the scanned TreeNode in userData; its style, subtitle and url
		        // carry the mode, address and name.
		        TreeNode _node = DataUtils.castObject(selNode.userData, TreeNode.class);
		        if (null == _node) {
		            oFun.showMessage(ExtDevScanListActivity.this, LangUtil.translate("未知错误"));
		            return;
		        }
		        setScanning(false);
		        int iBleMode = _node.style;
		        String sBleAddr = _node.subtitle;
		        String sDevName = _node.url;
		        Bundle bundle = new Bundle();
		        bundle.putInt("iBleMode", iBleMode);
		        bundle.putString("sBleAddr", sBleAddr);
		        bundle.putString("sDevName", sDevName);
		        UiHelper.startActivityWithExtras(ExtDevScanListActivity.this, ExtDevScanArgvActivity.class, bundle);
            }
		}
	}

	/**
	 * Clears the reference after dismissing, so repeated calls do nothing.
	 */
	void dismissDialog() {
		if (null == alertDialog) return;
		alertDialog.dismiss();
		alertDialog = null;
	}
	
	/**
	 * Rebuilds listItems from bleMode and scannedDevices, then notifies the adapter.
	 */
	public void rebuildList() {	
		int nIndex;
		String value;
		
		listItems.clear();
		// 接口类型选择
		{
		    ArrayList<String> arr = new ArrayList<String>();
		    ArrayList<Integer> iArr = new ArrayList();
		    arr.add(JNIOMultiLang.GetExtBleModeTxt(AppConstants.EXT_BLE_MODE_LE));
		    iArr.add(AppConstants.EXT_BLE_MODE_LE);
		    arr.add(JNIOMultiLang.GetExtBleModeTxt(AppConstants.EXT_BLE_MODE_CLASSIC));
		    iArr.add(AppConstants.EXT_BLE_MODE_CLASSIC);
		    TreeNode node = new TreeNode(LangUtil.translate("接口类型"), modeItemType);
		    node.index = 32768;
		    node.names = arr;
		    node.intValues = iArr;
        	// Preselects the option matching bleMode, so the row shows the current mode after
        	// every rebuild.
        	node.selectIntValue(bleMode, 0);
        	node.syncValue();
		    listItems.add(node);
		}
		// 搜索到的设备列表
		synchronized (scannedDevices) {
		    int nCount = scannedDevices.size();
		    // The header is added whenever any device was found, even if every device is later
		    // skipped for an empty name.
		    if (nCount > 0) {
		        TreeNode header = new TreeNode(LangUtil.translate("设备"), -1);
		        listItems.add(header);
		    }
		    for (int i = 0; i < nCount; ++i) {
		        TreeNode _header = (TreeNode)scannedDevices.get(i);
		        String sDevName = _header.url;
		        // Devices without a name, stored as an empty string by the callback, are not
		        // listed but stay in scannedDevices.
		        if(sDevName == null || sDevName.isEmpty()) continue;
                String sBleAddr = _header.subtitle;
                int iBleMode = _header.style;
                // Each row has three lines: address, name, and the mode text for the stored style.
                value = LangUtil.format("%s: %s\n%s: %s\n%s: %s", 
                    LangUtil.translate("蓝牙地址"), sBleAddr,
                    LangUtil.translate("设备名称"), sDevName,
                    LangUtil.translate("接口类型"), JNIOMultiLang.GetExtBleModeTxt(iBleMode)
                    );
                TreeNode node = new TreeNode(value, deviceItemType);
                nIndex = 32768;
                node.index = nIndex;
                node.userData = _header; // 保存设备数据，在点击列表项时使用
                listItems.add(node);
            }
		}
			
		adapter.notifyDataSetChanged();
	}
}
