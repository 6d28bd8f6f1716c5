package com.daltemex.printing.NativeModulesClasses.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth serial link to a Sunmi device's built-in printer, which is paired under the name
 * "InnerPrinter".
 */
@SuppressLint("MissingPermission")
public class BluetoothUtil {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String INNER_PRINTER = "InnerPrinter";

    private static BluetoothSocket socket;

    /** True once the link is open; false without Bluetooth, without the paired printer or when it does not answer. */
    public static synchronized boolean connectBlueTooth(Context context) {
        if (socket != null && socket.isConnected()) {
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (INNER_PRINTER.equals(device.getName())) {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    return true;
                } catch (IOException | SecurityException e) {
                    socket = null;
                    return false;
                }
            }
        }
        return false;
    }
}
