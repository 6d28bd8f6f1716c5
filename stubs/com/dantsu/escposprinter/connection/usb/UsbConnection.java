// Stand-in for DantSu's ESC/POS thermal printer library (not served): a printer on USB.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;

public class UsbConnection extends DeviceConnection {
    private final UsbManager usbManager;
    private final UsbDevice usbDevice;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    @Override
    public UsbConnection connect() throws IOException {
        if (!isConnected()) {
            outputStream = new UsbOutputStream(usbManager, usbDevice);
        }
        return this;
    }

    @Override
    public UsbConnection disconnect() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            // Closing a broken link changes nothing.
        }
        outputStream = null;
        return this;
    }
}
