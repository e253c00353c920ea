/*
 * Keeps one process-wide manager that scans for Bluetooth devices, opens links through two lower
 * managers, and hands raw bytes up or down. The second of those managers exists only from SDK 18.
 * Both managers report through scanCallback. It forwards discoveries, GATT events and incoming
 * data to registered observers; when none are registered, it auto-connects to the target address
 * and passes data to JNIOmExtDev for parsing. The connections list is shared between callers and a
 * polling thread that starts on the first successful connect. That thread pulls outgoing buffers
 * from JNIOmExtDev, writes them to connected links and periodically retries GATT reconnects. init
 * must run first, because the static helpers do nothing while the instance is null, and destroy
 * tears everything down.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

// 职责：管理蓝牙连接，传递原始字节数组
// 不解析字节内容——解析由JNIOmExtDev完成

public class BluetoothExtDevManager {

    /**
     * Singleton set by init and cleared by destroy; while it is null the static helpers return
     * false or return early.
     */
    public static BluetoothExtDevManager instance;
    public Context context;

    // 蓝牙适配器和客户端
    private BluetoothAdapter adapter;
    private BthManager bleManager;
    public BluetoothConnManager classicManager;
    /**
     * Only enableAdapter sets this, and only after the adapter was off and enable() succeeded, so
     * destroy turns the radio off only when this manager turned it on.
     */
    private boolean enabledByApp = false; // 程序开启蓝牙时记录标志

    // 内部监听器——接收下层回调后分发给所有注册的观察者
    BluetoothCallback scanCallback = new BluetoothCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, boolean isBle) {
            BluetoothExtDevManager.this.onDeviceFound(device, isBle);
        }

        @Override
        public void onGattConnected(BluetoothGatt gatt) {
            BluetoothExtDevManager.this.notifyGattEvent(gatt);
        }

        // 接收蓝牙数据后分发或解析
        @Override
        public void onDataReceived(BluetoothLink conn, byte[] data) {
            BluetoothExtDevManager.this.onDataReceived(conn, data);
        }
    };
    /**
     * Registered BluetoothCallback observers; while the list holds any, discoveries are not
     * auto-connected and received data is not parsed here.
     */
    private ArrayList callbacks = new ArrayList();

    // 轮询线程（负责所有活跃连接的重连和数据发送）
    private Thread pollThread = null;
    /**
     * The loop runs only while it is still the thread stored in pollThread, so clearing or
     * replacing that field ends it after the current pass.
     */
    private Thread createPollThread() {
        return new Thread() {
            @Override
            public void run() {
                // cnt counts every pass, empty ones included; the reconnect branch fires on pass
                // 10001, after which cnt restarts at 1 and must climb back to 10000, giving one
                // reconnect pass every 10000 passes.
                int cnt = 0;
                while (this == pollThread) {
                    JNIOCommon.USLEEP(1);
                    boolean do_reconnect = cnt == 10000;
                    if (do_reconnect)
                        cnt = 0;
                    cnt++;
                    // An empty list just goes back to the short pause; the lock is released and
                    // taken again for the walk, so links added in between are seen.
                    synchronized (connections) {
                        if (connections.isEmpty())
                            continue;
                    }
                    synchronized (connections) {
                        ArrayList rs = connections;
                        for (Object o : rs) {
                            BluetoothLink conn = (BluetoothLink) o;

                            // Links whose connecting flag is false get neither a reconnect attempt
                            // nor outgoing data.
                            if (!conn.connecting)
                                continue;

                            // On a reconnect pass, a link in state 6 with useSocket false and a
                            // gatt object gets gatt.connect(); the state moves to 7 only if that
                            // call returns true, and the link is not sent to on this pass either
                            // way.
                            if (do_reconnect && conn.connectState == 6
                                    && !conn.useSocket && conn.gatt != null) {
                                // On Android 12 and later without BLUETOOTH_SCAN the link is
                                // skipped entirely for this pass.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        continue;
                                    }
                                }
                                if (conn.gatt.connect())
                                    conn.connectState = 7;
                                AppLog.logInfoTag("ovialMap_ExtDevBth", "do reconnect, edbConn.iConnState = %d", conn.connectState);
                                continue;
                            }

                            // Send path: only connected links with a device name qualify; the name
                            // keys the native device handle, and a handle of 0 means no device of
                            // that name.
                            if(!conn.isConnected())
                                continue;
                            String sDeviceName = conn.deviceName;
                            if (sDeviceName == null)
                                continue;
                            long hDev = JNIOmExtDev.GetExtDeviceL(sDeviceName, false);
                            if (hDev == 0)
                                continue;
                            // A null buffer means nothing is queued for this device; otherwise the
                            // bytes go out through the singleton's sendData while the list lock is
                            // still held.
                            byte[] baSendRaw = JNIOmExtDev.GetExtDeviceSendBuf(hDev);
                            if(null==baSendRaw)
                                continue;
                            instance.sendData(conn, baSendRaw);
                        }
                    }
                }
            }
        };
    }

    /**
     * Links of both transports; writes to the list lock it, while the find methods iterate without
     * locking, which is why getOrCreateConnection calls findByAddress inside its own lock.
     */
    private ArrayList connections = new ArrayList();

    /**
     * Maps GATT callbacks back to a link. A write matches the gatt and the notify characteristic,
     * service discovery matches the gatt alone, and a read matches the gatt with the
     * characteristic only required to be non-null.
     */
    GattOperations connectionLookup = new GattOperations() {
        @Override
        public BluetoothLink writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            return BluetoothExtDevManager.this.findByCharacteristic(gatt, ch);
        }

        @Override
        public BluetoothLink discoverServices(BluetoothGatt gatt) {
            return BluetoothExtDevManager.this.findByGatt(gatt);
        }

        @Override
        public BluetoothLink readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            return BluetoothExtDevManager.this.findByGattAndCharacteristicOwner(gatt, ch);
        }
    };


    // ========== 静态管理方法 ==========
    private BluetoothExtDevManager(Context context) {
        // Both managers share the same callback and lookup; below SDK 18 classicManager stays
        // null, and stopScan and checkReady then return false for that transport.
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        this.adapter = ad;
        bleManager = new BthManager(context, adapter);
        bleManager.setListeners(scanCallback, connectionLookup);
        if (AppUtils.isSdkAtLeast(18)) {
            classicManager = new BluetoothConnManager(context, adapter);
            classicManager.setCallbacks(scanCallback, connectionLookup);
        }
    }

    /**
     * Later calls are ignored, including ones with a different Context, until destroy clears the
     * instance.
     */
    public static void init(Context context) {
        if (instance != null)
            return;
        instance = new BluetoothExtDevManager(context);
    }

    public static void destroy() {
        if (instance == null)
            return;
        // resetAll(true) drops observers, stops both scans and closes every link; an exception
        // there is swallowed so the adapter and the receiver are still released.
        try {
            resetAll(true);
        } catch (Exception e) {
            e.toString();
        }
        if (instance.enabledByApp) {
            instance.disableAdapter();
        }
        instance.releaseClient();
        instance = null;
    }

    public static void resetAll(boolean isExit) {
        if (instance == null)
            return;
        if (isExit) {
            instance.clearCallbacks();
        }
        // Both scan kinds are stopped regardless of which one was started.
        stopScan(false);
        stopScan(true);
        instance.disconnectAll();
    }

    /**
     * Starts a scan when ready, and needs an Activity context and every required permission. If
     * permissions are missing, it shows a rationale dialog or requests them directly, then returns
     * false without scanning, so the caller must call again after the user answers.
     */
    public static boolean checkReady(boolean bUseClassic) {
        if (instance == null)
            return false;
        Context ctx = instance.context;
        if (!(ctx instanceof Activity))
            return false;
        Activity activity = (Activity) ctx;
        if (!hasPermissions(ctx)) {
            if (shouldShowPermissionRationale(activity)) {
                oFun.showConfirmDialog(activity,
                        LangUtil.translate("权限请求"),
                        LangUtil.translate("扫描蓝牙设备需要位置权限以发现附近的设备"),
                        (d, w) -> requestLocationPermission(activity),
                        LangUtil.translate("确定"), null, LangUtil.translate("取消"));
            } else {
                requestLocationPermission(activity);
            }
            return false;
        }

        // bUseClassic false starts bleManager.startDiscovery, true starts
        // classicManager.startScan; that call's result is returned.
        if (!bUseClassic) {
            BthManager cm = instance.bleManager;
            if (cm == null)
                return false;
            return cm.startDiscovery();
        } else {
            BluetoothConnManager cm = instance.classicManager;
            if (cm == null)
                return false;
            return cm.startScan();
        }
    }

    public static boolean stopScan(boolean isClassic) {
        if (instance == null) return false;
        if (!isClassic) {
            BthManager bleMgr = instance.bleManager;
            if (bleMgr == null) return false;
            return bleMgr.cancelDiscovery();
        } else {
            BluetoothConnManager classicMgr = instance.classicManager;
            if (classicMgr == null) return false;
            return classicMgr.stopScan();
        }
    }

    public static boolean enableBluetooth() {
        if (instance == null)
            return false;
        return instance.enableAdapter();
    }

    public static boolean isBluetoothOn() {
        if (instance == null)
            return false;
        return instance.isAdapterOn();
    }

    /**
     * Does nothing while a thread is already stored, so repeated connects share one loop.
     */
    private void startPollThread() {
        if (pollThread == null) {
            pollThread = createPollThread();
            pollThread.start();
        }
    }

    /**
     * Clearing the field is what stops the loop; while any link remains the thread keeps running.
     */
    private void stopPollThreadIfIdle() {
        if (connections.isEmpty() && pollThread != null) {
            pollThread = null;
        }
    }

    // ========== 权限 ==========
    private static String[] requiredPermissions = null;

    static {
        // From Android 12 the scan and connect permissions are needed along with fine location;
        // older versions need only fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions = new String[] {
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            requiredPermissions = new String[] {
                android.Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
    }

    /**
     * Every entry must be granted; a single denial gives false.
     */
    public static boolean hasPermissions(Context context) {
        for (String perm : requiredPermissions) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void requestLocationPermission(Activity activity) {
        // The tip dialog is kept on AppUtils.mainActivity.permissionTip only when that activity
        // exists; the request itself is made either way, and the Activity receives its outcome
        // under request code 1003.
        if (AppUtils.mainActivity != null)
            AppUtils.mainActivity.permissionTip = oFun.showTipDialog(activity, LangUtil.translate("位置权限使用说明"), LangUtil.translate("扫描蓝牙设备需要位置权限以发现附近的设备"));
        activity.requestPermissions(requiredPermissions, 1003);
    }

    /**
     * True as soon as any one permission wants a rationale.
     */
    public static boolean shouldShowPermissionRationale(Activity activity) {
        for (String perm : requiredPermissions) {
            if (activity.shouldShowRequestPermissionRationale(perm))
                return true;
        }
        return false;
    }

    public static boolean isLocationEnabled2(Context context) {
        // From Android 9 this asks LocationManager; before that it reads the LOCATION_MODE secure
        // setting, where a missing value defaults to off and so counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean hasBluetoothFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * isClassic false only checks for the Bluetooth system feature; true requires SDK 18 or later
     * plus BLE support through CompatHelper. Messages appear only when logMsg is set, and the
     * first failing check picks the message.
     */
    public static boolean checkSupport(Context context, boolean isClassic, boolean logMsg) {
        boolean isSupport = false;
        if (!isClassic) {
            isSupport = BluetoothExtDevManager.hasBluetoothFeature(context);
            if (!isSupport && logMsg)
                oFun.showMessage(context, LangUtil.translate("该设备不支持蓝牙2.0"));
        } else {
            if (!AppUtils.isSdkAtLeast(18)) {
                if (logMsg)
                    oFun.showMessage(context, LangUtil.translate("安卓4.3以下版本不支持外围设备"));
            } else if (!CompatHelper.hasBluetoothLeCompat(context)) {
                if (logMsg)
                    oFun.showMessage(context, LangUtil.translate("该设备不支持蓝牙BLE"));
            } else {
                isSupport = true;
            }
        }
        return isSupport;
    }

    /**
     * Checks run in order and stop at the first failure with a message. The order is permissions,
     * then location services when bleMode is set, then transport support, then the adapter being
     * on. For the support check bleMode is passed as the isClassic argument, so bleMode true runs
     * the SDK 18 and BLE checks.
     */
    public static boolean checkReadyToUse(Context context, boolean bleMode) {
        if (!BluetoothExtDevManager.hasPermissions(context)) {
            oFun.showMessage(context, LangUtil.translate("缺少必要的蓝牙或位置权限"));
            return false;
        }
        if (bleMode && !BluetoothExtDevManager.isLocationEnabled2(context)) {
            oFun.showMessage(context, LangUtil.translate("请先开启位置服务"));
            return false;
        }
        if (!BluetoothExtDevManager.checkSupport(context, bleMode, true)) {
            return false;
        }
        if (!BluetoothExtDevManager.isBluetoothOn()) {
            oFun.showMessage(context, LangUtil.translate("蓝牙未打开"));
            return false;
        }
        return true;
    }



    // ========== 内部监听器回调方法 ==========
    // 下层回调分发给所有注册的观察者

    String targetAddress;
    // 发现设备：分发给观察者；无观察者时若为指定设备则自动连接
    private void onDeviceFound(BluetoothDevice device, boolean isBle) {
        if (device == null)
            return;
        // On Android 12 and later without BLUETOOTH_SCAN the device is dropped before getName is
        // read, and observers are not told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String dName = device.getName();
        String dAddr = device.getAddress();
        AppLog.logInfoTag("ovialMap_ExtDevBth", "Find bth device, ble=%d, name =%s, addr=%s", isBle ? 1 : 0, dName, dAddr);
        ArrayList callbacks = this.callbacks;
        for (Object o : callbacks) {
            BluetoothCallback callback = (BluetoothCallback) o;
            callback.onDeviceFound(device, isBle);
        }

        // Auto-connect is a fallback that runs only when no observer is registered.
        if (callbacks.isEmpty()) {
            autoConnect(device, isBle);
        }
    }

    // 自动连接
    private void autoConnect(BluetoothDevice device, boolean isClassic) {
        // targetAddress is set only by a successful connect and cleared by disconnectAll; while
        // none is set, no device is auto-connected.
        if (targetAddress == null || targetAddress.isEmpty())
            return;
        String devAddr = device.getAddress();
        // On an address match, the scan of the passed kind stops first. Then getOrCreateConnection
        // runs with onlyExisting true, so only a link already in the list is reconnected and an
        // unknown device yields null. The flag from onDeviceFound is passed on unchanged as
        // isClassic.
        if (devAddr != null && targetAddress.equals(devAddr)) {
            stopScan(isClassic);
            getOrCreateConnection(device, isClassic, true);
        }
    }

    // GATT事件：分发给已注册的观察者
    private void notifyGattEvent(BluetoothGatt gatt) {
        // Observers are the only receivers of GATT events; with none registered nothing happens
        // here.
        ArrayList callbacks = this.callbacks;
        for (Object o : callbacks) {
            BluetoothCallback callback = (BluetoothCallback) o;
            callback.onGattConnected(gatt);
        }

        callbacks.isEmpty();
    }

    // 接收蓝牙数据后分发给观察者；无观察者时直接解析
    private void onDataReceived(BluetoothLink conn, byte[] data) {
        ArrayList callbacks = this.callbacks;
        for (Object o : callbacks) {
            BluetoothCallback callback = (BluetoothCallback) o;
            callback.onDataReceived(conn, data);
        }

        // Observers and local parsing are exclusive: data is parsed here only when no observer is
        // registered.
        if (callbacks.isEmpty()) {
            parseDeviceData(conn, data);
        }
    }

    // ========== 数据解析 ==========
    
    private void parseDeviceData(BluetoothLink conn, byte[] data) {
        String sDeviceName = conn.deviceName;
        // Parse returning 1 is the only case in which the device object is fetched. Any non-zero
        // handle is unlocked through JNIOmExtDev.UnLock after parsing, before the object's fields
        // are read.
        long hDev = JNIOmExtDev.GetExtDeviceL(sDeviceName, true);
        if (0 != hDev) {
            int iRet = JNIOmExtDev.Parse(hDev, data);
            VcExtDevice o = (iRet == 1) ? JNIOmExtDev.GetExtDeviceObj(hDev, 0) : null;
            JNIOmExtDev.UnLock();
            // A device that stands in for the system GPS hands its position to the locating code.
            if (iRet == 1 && o.bIsSysGps != 0 && o.mtp != null && AppSettings.locationSource != null) {
                // The fix time is the device time times 1000, so an mtp time of 5 becomes 5000;
                // altitude is always marked as present.
                GeoPoint fix = new GeoPoint();
                fix.lat = o.mtp.mp.lat;
                fix.lng = o.mtp.mp.lng;
                fix.altitude = o.mtp.iAltitude;
                fix.hasAltitude = true;
                fix.time = o.mtp.time * 1000L;
                fix.provider = "ext_dev_provider";
                AppSettings.locationSource.postLocation(fix);
            }
        }
    }

    /**
     * The link's useSocket flag picks the manager, the same split that sendData uses.
     */
    private boolean closeConnection(BluetoothLink conn) {
        if (conn.useSocket)
            return bleManager.disconnect(conn);
        else
            return classicManager.disconnect(conn);
    }

    // ========== 内部工具方法 ==========

    // 从设备地址获取对应的连接（classic和ble共享同一列表）
    public BluetoothLink findByAddress(String addr) {
        // Returns the first match in list order, and null for a null address or no match.
        if (addr == null)
            return null;
        for (Object o : connections) {
            BluetoothLink c = (BluetoothLink) o;
            if (c.deviceAddress != null && c.deviceAddress.equals(addr))
                return c;
        }
        return null;
    }

    // 从 BluetoothGatt 获取对应的连接
    public BluetoothLink findByGatt(BluetoothGatt gatt) {
        if (gatt == null) return null;
        for (Object o : connections) {
            BluetoothLink c = (BluetoothLink) o;
            if (c.gatt != null && c.gatt.equals(gatt))
                return c;
        }
        return null;
    }

    // 从 BluetoothGatt 获取对应的连接（特征值仅需非空）
    public BluetoothLink findByGattAndCharacteristicOwner(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // Matches the same way as findByGatt but also returns null for a null characteristic; the
        // characteristic itself is never compared.
        if (gatt == null || ch == null) return null;
        for (Object o : connections) {
            BluetoothLink c = (BluetoothLink) o;
            if (c.gatt != null && c.gatt.equals(gatt)) {
                return c;
            }
        }
        return null;
    }

    // 从 BluetoothGatt .characteristic 获取对应的连接
    public BluetoothLink findByCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        if (gatt == null || ch == null) return null;
        for (Object o : connections) {
            BluetoothLink c = (BluetoothLink) o;
            if (c.gatt != null && c.gatt.equals(gatt)) {
                // Unlike the other lookups, the characteristic must equal the link's
                // notifyCharacteristic, so a link whose notifyCharacteristic is null never
                // matches.
                if (c.notifyCharacteristic != null &&
                    c.notifyCharacteristic.equals(ch)) {
                    return c;
                }
            }
        }
        return null;
    }

    // 通过设备名获取连接
    public BluetoothLink findByKey(String deviceName) {
        if (deviceName == null)
            return null;
        for (Object o : connections) {
            BluetoothLink c = (BluetoothLink) o;
            if (c.deviceName != null && c.deviceName.equals(deviceName))
                return c;
        }
        return null;
    }

    // 当前连接数
    public int connectionCount() {
        return connections.size();
    }

    // 适配器状态
    public boolean enableAdapter() {
        if (adapter == null)
            return false;
        // An adapter that is already on returns true without setting enabledByApp, so destroy
        // leaves alone a radio the user turned on.
        if (adapter.isEnabled())
            return true;
        // On Android 12 and later, toggling needs BLUETOOTH_CONNECT; without it false is returned
        // and nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean ok = adapter.enable();
        if (ok)
            enabledByApp = true;
        return ok;
    }

    public boolean disableAdapter() {
        if (adapter == null)
            return false;
        // An adapter that is already off counts as success.
        if (!adapter.isEnabled())
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean ok = adapter.disable();
        if (ok)
            enabledByApp = false;
        return ok;
    }

    public boolean isAdapterOn() {
        if (adapter == null)
            return false;
        return adapter.isEnabled();
    }

    // 释放客户端
    public void releaseClient() {
        if (bleManager != null)
            bleManager.releaseReceiver();
    }

    // 等待连接就绪，超时返回false
    public boolean waitConnected(BluetoothLink conn, long timeoutMs) {
        // Sleeps before each check and tests the deadline before isConnected, so even a connected
        // link waits at least one pause. A timeout of 0 returns false after that first pause
        // whatever the state. On success one more pause follows before true is returned.
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            JNIOCommon.USLEEP(10);
            if (System.currentTimeMillis() >= deadline)
                return false;
        } while (!conn.isConnected());
        JNIOCommon.USLEEP(10);
        return true;
    }

    // 发送原始字节数组
    // 此调用只负责将字节数组写入蓝牙通道，不解析、不修改
    public boolean sendData(BluetoothLink conn, byte[] data) {
        if (conn == null)
            return false;
        boolean a=false;
        // useSocket true writes through bleManager.writeData, false through classicManager.send;
        // that call's result is logged and returned.
        if (conn.useSocket) {
            a=bleManager.writeData(conn, data);
        } else {
            a=classicManager.send(conn, data);
        }
        AppLog.logErrorFormat("SendDataExty","send bth data   boolean============="+ a);
        return a;
    }



    // 添加扫描观察者
    public void addCallback(BluetoothCallback callback) {
        // Adding the same observer twice makes it receive every event twice; each remove call
        // takes out one entry.
        this.callbacks.add(callback);
    }

    // 移除扫描观察者
    public void removeCallback(BluetoothCallback callback) {
        this.callbacks.remove(callback);
    }

    // 清除所有扫描观察者
    public void clearCallbacks() {
        ArrayList callbacks = this.callbacks;
        callbacks.clear();
    }

    // ========== 外部设备 ==========

    // 根据外部设备设置更新系统GPS标志
    public void updateSysGps() {
        LocationProvider lp = AppSettings.locationSource;
        if (lp == null)
            return;
        // useCached takes the native flag from IsExtDevSysGps(true); without a location source
        // nothing changes.
        AppSettings.locationSource.useCached = JNIOmExtDev.IsExtDevSysGps(true);
    }

    public BluetoothLink getOrCreateConnection(BluetoothDevice device, boolean isClassic, boolean onlyExisting) {
        BluetoothLink conn = null;
        boolean bNew = false;
        // Lookup and insertion share one lock, so two discoveries of the same address cannot both
        // add a link; the connect call runs after the lock is released.
        synchronized (connections) {
            conn = findByAddress(device.getAddress());
            if (conn == null) {
                if (onlyExisting)
                    return null;
                // On Android 12 and later without BLUETOOTH_SCAN nothing is created and null is
                // returned, before getName is read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN)
                                != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                String devAddr = device.getAddress();
                String devName = device.getName();
                conn = new BluetoothLink(devAddr, devName);
                // useSocket is the inverse of isClassic here, and it later steers sendData and
                // closeConnection.
                conn.useSocket = !isClassic;
                connections.add(conn);
                bNew = true;
            }
        }
        BluetoothLink result;
        if (isClassic)
            result = classicManager.connectDevice(conn, device);
        else
            result = bleManager.connectDevice(conn, device);
        // A link added by this call is taken out again when the manager returns null; an existing
        // link stays in the list after a failed attempt.
        if (result == null && bNew) {
            synchronized (connections) {
                connections.remove(conn);
            }
        }
        return result;
    }

    public BluetoothLink connect(String addr, String name, boolean isClassic, BluetoothLink conn) {
        // An address already in the list is refused with a log entry and null instead of being
        // reused.
        BluetoothLink findConn = findByAddress(addr);
        if (findConn != null) {
            AppLog.logFormatted("ovialMap_ExtDevBthConn","connect findConn is not null");
            return null;
        }
        // Only the classic path receives the passed link; the BLE path builds its own through
        // connect2. A null result leaves the list, the target address and the thread unchanged.
        if (isClassic) {
            conn = classicManager.connect(addr, name, conn);
        } else {
            conn = bleManager.connect2(addr, name, false);
        }
        if (conn == null)
            return null;
        // Remembering the address lets autoConnect pick the device up again on later discoveries
        // while no observer is registered; the poll thread starts only once the link is in the
        // list.
        this.targetAddress = addr;
        synchronized (connections) {
            connections.add(conn);
        }
        startPollThread();
        return conn;
    }

    public boolean removeConnection(BluetoothLink conn) {
        if (conn == null)
            return false;
        // The link is closed before it leaves the list, and the poll thread is stopped only if no
        // link remains.
        closeConnection(conn);
        synchronized (connections) {
            connections.remove(conn);
        }
        stopPollThreadIfIdle();
        return true;
    }

    public boolean removeConnectionByAddress(String addr) {
        // Returns false for an unknown address, otherwise the result of removeConnection.
        BluetoothLink conn = findByAddress(addr);
        if (conn == null)
            return false;
        return removeConnection(conn);
    }

    // 断开所有连接
    public void disconnectAll() {
        // Clearing the target first keeps autoConnect from reattaching during teardown; each link
        // is then closed, the list is emptied under its lock, and with the list empty the poll
        // thread field is cleared.
        targetAddress = null;
        ArrayList connections = this.connections;
        for (Object o : connections) {
            BluetoothLink conn = (BluetoothLink) o;
            closeConnection(conn);
        }
        synchronized (this.connections) {
            this.connections.clear();
        }
        stopPollThreadIfIdle();
    }
}
