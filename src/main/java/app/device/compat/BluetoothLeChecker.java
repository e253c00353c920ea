/*
 * Asks the PackageManager whether the device declares the Bluetooth Low Energy feature.
 */
package app.device.compat;

public class BluetoothLeChecker {
    public boolean hasBluetoothLe(android.content.Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }
}
