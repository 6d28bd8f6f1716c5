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

    /**
     * Opening failures throw IOException here, where DantSu's library throws
     * EscPosConnectionException instead.
     */
    @Override
    public UsbConnection connect() throws IOException {
        if (!isConnected()) {
            outputStream = new UsbOutputStream(usbManager, usbDevice);
            link = outputStream;
        }
        return this;
    }
}
