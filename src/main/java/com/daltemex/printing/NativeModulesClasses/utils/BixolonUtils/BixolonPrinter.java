package com.daltemex.printing.NativeModulesClasses.utils.BixolonUtils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import com.daltemex.printing.NativeModulesClasses.utils.PrintUtils;
import com.daltemex.printing.R;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;

import java.io.IOException;

/**
 * Drives a Bixolon printer with ESC/POS over network (interface type 3, the address an IP with an
 * optional ":port", 9100 by default), Bluetooth (0, the address a MAC) or USB (2, the address a
 * device name; empty takes the first USB printer).
 */
public class BixolonPrinter {
    public static final int INTERFACE_BLUETOOTH = 0;
    public static final int INTERFACE_USB = 2;
    public static final int INTERFACE_NETWORK = 3;
    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Context context;
    private DeviceConnection connection;
    private String productName = "";

    public BixolonPrinter(Context context) {
        this.context = context;
    }

    /** The known model the given name names (see R.array.modelList), or the name itself. */
    public String getProductName(String model) {
        for (String product : context.getResources().getStringArray(R.array.modelList)) {
            if (model != null && model.toUpperCase().contains(product)) {
                return product;
            }
        }
        return model;
    }

    public void printerOpen(int interfaceType, String productName, String address, boolean asyncMode) throws IOException {
        this.productName = productName == null ? "" : productName;
        switch (interfaceType) {
            case INTERFACE_NETWORK:
                String[] hostAndPort = address.split(":");
                int port = hostAndPort.length > 1 ? Integer.parseInt(hostAndPort[1]) : DEFAULT_PORT;
                connection = new TcpConnection(hostAndPort[0], port, CONNECT_TIMEOUT_MS);
                break;
            case INTERFACE_BLUETOOTH:
                connection = new BluetoothConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
                break;
            case INTERFACE_USB:
                for (UsbConnection usb : new UsbPrintersConnections(context).getList()) {
                    if (address.isEmpty() || usb.getDevice().getDeviceName().equals(address)) {
                        connection = usb;
                        break;
                    }
                }
                if (connection == null) {
                    throw new IOException("No USB printer " + address);
                }
                break;
            default:
                throw new IOException("Unknown interface type " + interfaceType);
        }
        connection.connect();
        connection.write(new byte[]{0x1B, 0x40});
    }

    /** Two-inch models (the SPP-R200 series) print 384 dots, the others 576. */
    public int getPrinterMaxWidth() {
        return productName.startsWith("SPP-R2") ? 384 : 576;
    }

    /**
     * Prints the bitmap no wider than width. alignment: 0 left, 1 centre, 2 right; dither other
     * than 0 orders the dots instead of a plain threshold. brightness and compress are accepted for
     * the driver's signature: the image prints as drawn, uncompressed.
     */
    public void printImage(Bitmap bitmap, int width, int alignment, int brightness, int dither, int compress) throws IOException {
        if (bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.round((float) width * bitmap.getHeight() / bitmap.getWidth()), true);
        }
        connection.write(new byte[]{0x1B, 0x61, (byte) alignment});
        connection.write(PrintUtils.bitmapToBytes(bitmap, dither != 0));
        connection.send();
    }

    /** ESC p 0: pulses the drawer on pin 2. */
    public void cashDrawerOpen() throws IOException {
        connection.write(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA});
        connection.send();
    }

    /** GS V 66: feeds to the cutter and cuts. */
    public void cutPaper() throws IOException {
        connection.write(new byte[]{0x1D, 0x56, 0x42, 0x00});
        connection.send();
    }

    public void printerClose() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
