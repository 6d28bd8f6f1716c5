// Stand-in for DantSu's ESC/POS thermal printer library (not served): the USB printers attached.
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbPrintersConnections {
    private final Context context;

    public UsbPrintersConnections(Context context) {
        this.context = context;
    }

    static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    /** A connection, not yet open, for each attached device with a printer interface. */
    public UsbConnection[] getList() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbConnection> printers = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (printerInterface(device) != null) {
                    printers.add(new UsbConnection(usbManager, device));
                }
            }
        }
        return printers.toArray(new UsbConnection[0]);
    }

    /** The first USB printer attached, or null. */
    public static UsbConnection selectFirstConnected(Context context) {
        UsbConnection[] printers = new UsbPrintersConnections(context).getList();
        return printers.length == 0 ? null : printers[0];
    }
}
