// Stand-in for DantSu's ESC/POS thermal printer library (not served): writes to a USB printer's
// bulk OUT endpoint.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

public class UsbOutputStream extends OutputStream {
    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint endpoint;

    public UsbOutputStream(UsbManager usbManager, UsbDevice usbDevice) throws IOException {
        usbInterface = UsbPrintersConnections.printerInterface(usbDevice);
        endpoint = usbInterface == null ? null : bulkOut(usbInterface);
        if (endpoint == null) {
            throw new IOException("No printer endpoint on " + usbDevice.getDeviceName());
        }
        connection = usbManager.openDevice(usbDevice);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            throw new IOException("Could not open " + usbDevice.getDeviceName());
        }
    }

    private static UsbEndpoint bulkOut(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (connection.bulkTransfer(endpoint, bytes, offset, length, 5000) < 0) {
            throw new IOException("USB transfer failed");
        }
    }

    @Override
    public void close() {
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}
