// Stand-in for DantSu's ESC/POS thermal printer library (not served): the paired Bluetooth printers.
package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;

@SuppressLint("MissingPermission")
public class BluetoothPrintersConnections {
    /** A connection to the first paired device that is an imaging device, already connected; null if none connects. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() != BluetoothClass.Device.Major.IMAGING) {
                continue;
            }
            try {
                return new BluetoothConnection(device).connect();
            } catch (IOException e) {
                // Try the next one.
            }
        }
        return null;
    }
}
