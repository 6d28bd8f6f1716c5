/*
 * Builds fake printers for Robolectric tests by changing the shared shadow state of the running
 * test. For USB, Mockito mocks describe one device with one printer-class interface and one bulk
 * OUT endpoint, and the shadow UsbManager registers that device. For Bluetooth, devices join the
 * default adapter's bonded set. Later scanner or printer calls in the same test see whatever these
 * helpers attached.
 */
package com.daltemex.printing;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Printers attached through Robolectric's Bluetooth and USB shadows. */
public final class Devices {
    /**
     * The device name the mocked USB printer reports. Tests compare the usb_path they get back, or
     * the one they send, against this value.
     */
    public static final String USB_PATH = "/dev/bus/usb/001/002";

    private Devices() {}

    /** A USB printer with one printer interface and a bulk OUT endpoint, attached with permission. */
    public static UsbDevice attachUsbPrinter() {
        // Only the getters stubbed below answer with set values. Any other call on these mocks
        // returns Mockito's default of zero, false or null.
        UsbEndpoint endpoint = mock(UsbEndpoint.class);
        when(endpoint.getType()).thenReturn(UsbConstants.USB_ENDPOINT_XFER_BULK);
        when(endpoint.getDirection()).thenReturn(UsbConstants.USB_DIR_OUT);
        UsbInterface usbInterface = mock(UsbInterface.class);
        when(usbInterface.getInterfaceClass()).thenReturn(UsbConstants.USB_CLASS_PRINTER);
        when(usbInterface.getEndpointCount()).thenReturn(1);
        when(usbInterface.getEndpoint(0)).thenReturn(endpoint);
        UsbDevice device = mock(UsbDevice.class);
        when(device.getDeviceName()).thenReturn(USB_PATH);
        when(device.getInterfaceCount()).thenReturn(1);
        when(device.getInterface(0)).thenReturn(usbInterface);
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true argument registers the device with permission already granted, so a permission
        // check for it finds it allowed.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Bonds a device of that name (null for none) at that address to the enabled adapter, beside those bonded before. */
    public static BluetoothDevice bond(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The current bonded set is copied and extended rather than replaced, so repeated calls
        // add up. Bonding the same address twice leaves one entry, because BluetoothDevice
        // equality goes by address.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // The adapter is switched on with every bond, so code that checks whether it is enabled
        // goes on to read the bonded devices.
        shadowOf(adapter).setEnabled(true);
        return device;
    }
}
