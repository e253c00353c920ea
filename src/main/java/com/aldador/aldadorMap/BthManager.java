/*
 * Manages classic Bluetooth RFCOMM links to external devices: discovery, connecting, a per-link
 * background read thread with reconnect back-off, writes and disconnects. The constructor
 * registers a receiver that reports found devices to dataListener.onDeviceFound. releaseReceiver
 * must later undo that registration. connect2 or connectDevice opens a socket and starts the read
 * thread. The thread passes each received chunk to dataListener.onDataReceived and reports status
 * changes to the native layer and ExtDevMgrActivity. State lives in each BluetoothLink:
 * connectState, socket and streams, and readThread, which doubles as the thread's stop signal.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BthManager {

    /**
     * Service UUID used both for the first connection and for every reconnect attempt.
     */
    final String serviceUuid = "00001101-0000-1000-8000-00805F9B34FB";

    // --- State ---
    Context context = null;
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothCallback dataListener = null;
    GattOperations statusListener = null;

    /**
     * Only ACTION_FOUND leads to a callback, with a non-null device and the flag false. The other
     * actions are logged or ignored.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.logInfoTag("aldadorMap_MyBthV2", "Find bth2 device, action = %s", action);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                if (null != dataListener && null != device) {
                    dataListener.onDeviceFound(device, false);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bond state changed
            } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                // UUID discovered
            }
        }
    };

    // --- Constructor ---
    BthManager(Context context, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The registration stays active until releaseReceiver is called on this instance.
        context.registerReceiver(discoveryReceiver, filter);
    }

    // ==================== Listeners ====================

    public void setListeners(BluetoothCallback dataListener, GattOperations statusListener) {
        this.dataListener = dataListener;
        this.statusListener = statusListener;
    }

    // ==================== Discovery ====================

    public boolean startDiscovery() {
        if (bluetoothAdapter == null)
            return false;
        boolean stat = bluetoothAdapter.startDiscovery();
        return stat;
    }

    public boolean cancelDiscovery() {
        if (bluetoothAdapter == null)
            return false;
        boolean stat = bluetoothAdapter.cancelDiscovery();
        return stat;
    }

    // ==================== Connect ====================

    public BluetoothLink connectDevice(BluetoothLink link, BluetoothDevice device) {
        // Blocks while socket.connect runs. On IOException the socket is closed and null is
        // returned, so the caller's link is left without a connected state.
        if (null == device) {
            AppLog.logFormatted("aldadorMap_ExtDevBth", "connect device is null");
            return null;
        }
        try {
            UUID uuid = UUID.fromString(serviceUuid);
            link.socket = device.createRfcommSocketToServiceRecord(uuid);
            link.socket.connect();
            link.inputStream = link.socket.getInputStream();
            link.outputStream = link.socket.getOutputStream();
            link.connectState = 2; // connected

        } catch (IOException e1) {
            closeSocket(link);
            if (AppLog.isDebugEnabled())
                e1.printStackTrace();
            AppLog.logInfoTag("aldadorMap_MyBthV2", "createRfcommSocketToServiceRecord IOException");
            return null;
        }

        // Reaching this point means the streams are open; the native status and the device list
        // are updated before reading starts.
        link.device = device;
        link.useSocket = true;
        JNIOmExtDev.SetExtDeviceStatusByName(link.deviceName, true, ErrorCodes.statusConnected, false);
        ExtDevMgrActivity.postRefresh();

        startReadThread(link);

        return link;
    }

    /**
     * Returns null without an adapter, without an address or before setListeners has supplied a
     * status listener.
     */
    public BluetoothLink connect2(String address, String deviceName, boolean isSearch) {
        if (bluetoothAdapter == null || address == null) {
            AppLog.logFormatted("aldadorMap_MyBthV2", "connect argv is null");
            return null;
        }
        if (null == statusListener) {
            return null;
        }

        BluetoothLink link = new BluetoothLink(address, deviceName);

        link.device = null;
        link.useSocket = true;
        // In search mode no connection is made: discovery starts and the returned link has a null
        // device. Found devices arrive later through onDeviceFound.
        if (isSearch) {
            startDiscovery();
            return link;
        }
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        if (null == remoteDevice) {
            AppLog.logFormatted("aldadorMap_MyBthV2", "connect getRemoteDevice return null");
            return null;
        }
        return connectDevice(link, remoteDevice);
    }

    // ==================== Disconnect ====================

    public boolean disconnect(BluetoothLink link) {
        // Only socket links are handled. Clearing readThread makes the read loop's identity check
        // fail, so the thread exits after its current pass. The state then moves through 4 to 5.
        if (null == link)
            return false;

        if (!link.useSocket) {
            return false;
        }

        link.connectState = 4; // disconnecting
        link.readThread = null;
        link.close();
        link.connectState = 5; // disconnected
        return true;
    }

    // ==================== Read stream ====================

    byte[] readStream(InputStream is, int size) {
        if (null == is)
            return null;

        // The buffer holds at least 1024 bytes. Reading continues while the stream reports more
        // available bytes and the buffer is not full. For example, a size of 0 gives a 1024-byte
        // buffer, and one read of 10 bytes with nothing more available returns a 10-byte copy.
        byte[] buf = new byte[size > 1024 ? size : 1024];
        int len = 0;
        int available;

        do {
            try {
                int count = is.read(buf, len, buf.length - len);
                // End of stream returns null only if nothing was read; otherwise the partial data
                // is returned.
                if (count < 0) {
                    // end of stream
                    if (len == 0)
                        return null;
                    break;
                }
                len += count;
                available = is.available();
            } catch (IOException e) {
                if (AppLog.isDebugEnabled())
                    e.printStackTrace();
                // An IOException drops any bytes already read in this call.
                return null;
            }
        } while (available > 0 && len < buf.length);

        if (len == buf.length)
            return buf;

        byte[] buf1 = new byte[len];
        System.arraycopy(buf, 0, buf1, 0, len);
        return buf1;
    }

    // ==================== Data read thread ====================

    public void startReadThread(BluetoothLink link) {
        // At most one read thread runs per link; a second call while one exists does nothing.
        if (null != link.readThread) {
            return;
        }
        link.readThread = new Thread() {
            @Override
            public void run() {
                int iMax = 10000;
                int iCnt = 0;
                // The loop runs only while this thread is still the link's readThread, so
                // replacing or clearing that field stops it.
                while (this == link.readThread) {
                    JNIOCommon.USLEEP(1);
                    iCnt++;
                    boolean bRe = false;
                    // 6 = reconnect needed, 7 = reconnecting
                    if (link.connectState == 6
                            || link.connectState == 7) {
                        // State 6 starts an immediate attempt and moves to 7. In state 7, each
                        // loop pass counts toward iMax before another attempt. The limit grows as
                        // 2*iMax+1 from 5000: 10001, 20003, 40007 and so on, capped at 300000.
                        if (link.connectState == 6) {
                            link.connectState = 7;
                            bRe = true;
                            iMax = 5000;
                        } else if (iCnt >= iMax) {
                            bRe = true;
                        }
                        if (!bRe) {
                            // iCnt is not reset on these passes, so it keeps counting toward the
                            // next attempt.
                            continue;
                        }
                        iCnt = 0;
                        iMax = iMax * 2 + 1;
                        if (iMax > 300000)
                            iMax = 300000;
                        try {
                            AppLog.logInfoTag("aldadorMap_MyBthV2", "thread reconnect, iCnt=%d", iMax);
                            UUID uuid = UUID.fromString(serviceUuid);
                            link.socket = link.device.createRfcommSocketToServiceRecord(uuid);
                            link.socket.connect();
                            link.inputStream = link.socket.getInputStream();
                            link.outputStream = link.socket.getOutputStream();
                            link.connectState = 2; // connected
                            JNIOmExtDev.SetExtDeviceStatusByName(link.deviceName, true, ErrorCodes.statusConnected, false);
                            ExtDevMgrActivity.postRefresh();
                        } catch (IOException e1) {
                            // A failed attempt closes the socket and stays in state 7, waiting out
                            // the longer interval.
                            closeSocket(link);
                            e1.printStackTrace();
                            continue;
                        }
                    }
                    // Blocks in read until data arrives or the stream ends or fails. A null result
                    // is passed to the link's own disconnect, and the disconnected status is
                    // reported only if that returns true.
                    byte[] readData = readStream(link.inputStream, 1024);
                    if (null == readData) {
                        if (link.disconnect()) {
                            JNIOmExtDev.SetExtDeviceStatusByName(link.deviceName, true, ErrorCodes.statusDisconnected, false);
                            ExtDevMgrActivity.postRefresh();
                        }
                    } else if (readData.length == 0) {
                        // nothing read
                    } else {
                        AppLog.logInfoTag("aldadorMap_MyBthV2", "thread ReadData=%s", DataUtils.bytesToString(readData));
                        if (null != dataListener) {
                            dataListener.onDataReceived(link, readData);
                        }
                    }
                    // Any pass that reaches the read step resets the back-off counter.
                    iCnt = 0;
                }
                AppLog.logInfoTag("aldadorMap_MyBthV2", "thread end");
            }
        };
        link.readThread.start();
    }

    private void closeSocket(BluetoothLink link) {
        if (null == link.socket)
            return;
        try {
            link.socket.close();
        } catch (IOException e) {
            if (AppLog.isDebugEnabled())
                e.printStackTrace();
        }
    }

    // ==================== Write data ====================

    public boolean writeData(BluetoothLink link, byte[] data) {
        // Returns false for a null link, null or empty data, a link without an output stream, or a
        // write or flush IOException.
        if (null == link || null == data || data.length == 0)
            return false;
        OutputStream os = link.outputStream;
        if (null == os)
            return false;
        try {
            os.write(data);
            os.flush();
        } catch (IOException e) {
            if (AppLog.isDebugEnabled())
                e.printStackTrace();
            return false;
        }
        return true;
    }

    // ==================== Cleanup ====================

    public void releaseReceiver() {
        // Unregister broadcast receiver
        if (null != discoveryReceiver && null != context) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so this should run once per instance.
            context.unregisterReceiver(discoveryReceiver);
        }
    }

}
