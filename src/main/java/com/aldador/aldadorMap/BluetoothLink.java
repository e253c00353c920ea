/*
 * Holds the state of one connection to a Bluetooth device, carried either over a socket with input
 * and output streams and a read thread, or over GATT characteristics. For GATT, the caller fills
 * in the service and characteristic UUID strings and assigns gatt, then calls discoverServices
 * once the GATT services are known. That method picks the first matching service and stores its
 * read, write and notify characteristics. isConnected checks connectState together with the fields
 * the chosen transport needs, and disconnect and close release them.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;

import com.aldador.aldadorLib.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * A Bluetooth device link, either over a socket or over GATT characteristics.
 */
class BluetoothLink {
    /**
     * Set to false when a GATT link is disconnected; a socket disconnect leaves it unchanged.
     */
    boolean active = true;
    String deviceAddress;
    String deviceName;
    BluetoothDevice device;

    /**
     * Preferred service UUID; matchUuid also accepts a prefix or a four-digit short form of it.
     */
    public String serviceUuid;
    public String readCharUuid;

    /**
     * Second service UUID tried by discoverServices; any one of the three matching is enough.
     */
    public String serviceUuidAlt;
    public String writeCharUuid;

    /**
     * Third service UUID; a null value simply never matches.
     */
    public String serviceUuidAlt2;
    public String notifyCharUuid;

    /**
     * Must be assigned before discoverServices, which returns at once while it is null.
     */
    BluetoothGatt gatt;

    BluetoothGattCharacteristic readCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Chooses the transport: true means socket and streams, false means GATT characteristics.
     */
    boolean useSocket;
    /**
     * Compared with BluetoothProfile.STATE_CONNECTED; disconnect sets it to 6, which isConnected
     * treats as not connected.
     */
    int connectState;
    boolean connecting;
    boolean disconnected;
    Thread readThread ;
    BluetoothSocket socket;
    InputStream inputStream;
    OutputStream outputStream;
    public BluetoothLink(String deviceAddress,String deviceName) {
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
    }

    /**
     * Closes socket, then input and output streams, ignoring close errors and nulling each field,
     * so a second call does nothing; gatt and readThread are left untouched.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            outputStream = null;
        }
    }

    /**
     * A device must be set and the state must be connected; a socket link also needs the socket,
     * both streams and the read thread, all non-null.
     */
    public boolean isConnected() {
        if (device == null) {
            return false;
        }
        if ( connectState != BluetoothProfile.STATE_CONNECTED) {
            return false;
        }
        if (useSocket) {
            return socket != null && inputStream != null && outputStream != null && readThread != null;
        }
        // GATT link needs both the write and the notify characteristic
        return connectState == BluetoothProfile.STATE_CONNECTED && writeCharacteristic != null && notifyCharacteristic != null;
    }

    /**
     * True when uuid equals comparedUuid, when AppUtil.startsWithIgnoreCase accepts comparedUuid
     * as a prefix of uuid, or when a four-character comparedUuid such as abcd matches uuid
     * starting with 0000abcd; either argument null gives false.
     */
    public boolean matchUuid(String uuid,String comparedUuid){

        if (uuid != null && comparedUuid != null) {
            if (uuid.equalsIgnoreCase(comparedUuid)
                    || AppUtil.startsWithIgnoreCase(uuid, comparedUuid)) {
                return true;
            }
            if (comparedUuid.length() == 4
                    && AppUtil.startsWithIgnoreCase(uuid, "0000" + comparedUuid)) {
                return true;
            }
        }
        return false;
    }

    public void discoverServices() {
        if(gatt==null){
            return;
        }
        // On Android 12 and later, without the BLUETOOTH_CONNECT permission nothing is discovered
        // and the stored characteristics stay as they were.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

            if (BluetoothExtDevManager.instance.context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        List<BluetoothGattService           > services = gatt.getServices();
        if( services == null) {
            return;
        }
        // find the available service
        for (BluetoothGattService           service : services) {
            UUID uuid = service.getUuid();
            if (uuid == null) {
                continue;
            }
            String serviceUuidStr = uuid.toString();
            if( serviceUuidStr == null || serviceUuidStr.isEmpty() ) {
                continue;
            }

            // Only the first service matching any of the three service UUIDs is used; the break at
            // the end of this block ends the search.
            if (matchUuid(serviceUuidStr, serviceUuid) || matchUuid(serviceUuidStr, serviceUuidAlt) || matchUuid(serviceUuidStr, serviceUuidAlt2)) {
                // get chars of services

                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                // A matching service without a characteristic list is skipped and the search goes
                // on to the next service.
                if (characteristics == null) {
                    continue;
                }
                BluetoothGattCharacteristic tmpReadCharacteristic = null ;
                BluetoothGattCharacteristic tmpNotifyCharacteristic = null;
                BluetoothGattCharacteristic tmpWriteCharacteristic = null;

                // check available properties
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    UUID charUuid = characteristic.getUuid();
                    if (charUuid == null) {
                        continue;
                    }
                    String charUuidStr = charUuid.toString();
                    if( charUuidStr.isEmpty() ) {
                        continue;
                    }
                    // One characteristic may fill several roles; if two match the same role, the
                    // later one in the list wins.
                    if( matchUuid(charUuidStr, readCharUuid) ) {
                        tmpReadCharacteristic = characteristic;
                    }
                    if( matchUuid(charUuidStr, writeCharUuid) ) {
                        tmpWriteCharacteristic = characteristic;
                    }
                    if( matchUuid(charUuidStr, notifyCharUuid) ) {
                        tmpNotifyCharacteristic = characteristic;
                    }

                }
                // Starts an asynchronous read; the value arrives later through the GATT callback.
                if ( tmpReadCharacteristic != null ) {
                    // read the data from the characteristic
                    gatt.readCharacteristic(tmpReadCharacteristic);
                    readCharacteristic = tmpReadCharacteristic;
                }
                if( tmpNotifyCharacteristic != null ) {
                    // enable notification
                    gatt.setCharacteristicNotification(tmpNotifyCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptors = tmpNotifyCharacteristic.getDescriptors();
                    if( !descriptors.isEmpty() ) {
                        for (BluetoothGattDescriptor descriptor : descriptors) {
                            if (descriptor != null) {
                                // When the characteristic supports both, notification is chosen
                                // over indication.
                                if( (tmpNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                }
                                else if( (tmpNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                    descriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                }
                                // write to the descriptor
                                gatt.writeDescriptor(descriptor);
                            }
                        }
                    }

                    notifyCharacteristic = tmpNotifyCharacteristic;
                }
                // Roles not found keep their earlier values, since only found characteristics are
                // assigned.
                if( tmpWriteCharacteristic != null ) {
                    writeCharacteristic = tmpWriteCharacteristic;
                }

                break;
            }
        }
    }

    /**
     * Returns false unless currently connected, so a repeated call is a no-op. A socket link
     * closes its streams; a GATT link drops its cached characteristics and goes inactive, while
     * the gatt object stays assigned.
     */
    public boolean disconnect() {
        if( connectState != BluetoothProfile.STATE_CONNECTED ){
            return false;
        }
        if(useSocket){
            close();
        }
        else{
            // bluetooth
            readCharacteristic = null;
            writeCharacteristic = null;
            notifyCharacteristic = null;

            active = false;
        }
        // Leaving STATE_CONNECTED makes isConnected and later disconnect calls return false.
        connectState = 6;
        disconnected = true;
        return true;

    }
}
