/*
 * Tests the PrinterScanner module's searches against Robolectric's Bluetooth and USB shadows and a
 * loopback FakeNetworkPrinter. Each search takes a promise that call waits on, and printers turns
 * a resolved array into comparable strings. Discovery reports through events instead, which the
 * tests collect with a listener on the ReactContext. Network searches find the fake printer
 * through system properties, and tearDown clears them so one test's host and port do not carry
 * into the next.
 */
package com.daltemex.printing.NativeModulesClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.daltemex.poslite.Host;
import com.daltemex.printing.Devices;
import com.daltemex.printing.FakeNetworkPrinter;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PrinterScannerTest {
    private ReactContext reactContext;
    private PrinterScanner scanner;
    private FakeNetworkPrinter networkPrinter;

    @Before
    public void setUp() throws IOException {
        reactContext = Host.start();
        scanner = Host.module(reactContext, PrinterScanner.class);
        networkPrinter = new FakeNetworkPrinter();
    }

    @After
    public void tearDown() throws IOException {
        networkPrinter.close();
        System.clearProperty("epos2.discovery.hosts");
        System.clearProperty("epos2.discovery.port");
        System.clearProperty("bxl.search.hosts");
        System.clearProperty("bxl.search.port");
    }

    /**
     * Fails the test unless the promise settles within ten seconds. It does not check whether the
     * promise resolved or rejected, so callers either read getCode or pass the promise to
     * printers.
     */
    private static PromiseImpl call(Consumer<PromiseImpl> method) throws InterruptedException {
        PromiseImpl promise = new PromiseImpl();
        method.accept(promise);
        assertTrue("the promise settles", promise.await(10000));
        return promise;
    }

    /** Each found printer as "name type device_type". */
    private static List<String> printers(PromiseImpl promise) {
        // A rejection fails the test here, showing its message, before the value is cast to an
        // array.
        assertTrue("rejected: " + promise.getMessage(), !promise.isRejected());
        ReadableArray list = (ReadableArray) promise.getValue();
        List<String> printers = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ReadableMap printer = list.getMap(i);
            // A null name is joined as the text null, which the Bluetooth test relies on.
            printers.add(printer.getString("printer_name") + " " + printer.getString("type") + " " + printer.getString("device_type"));
        }
        return printers;
    }

    /**
     * Binds a free port and closes it at once. The number it returns most likely has no listener,
     * for tests that need a refused connection.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void getUsbDevicesListsTheAttachedPrinters() throws Exception {
        // With nothing attached, the USB list resolves empty rather than rejecting.
        assertEquals(List.of(), printers(call(scanner::getUsbDevices)));

        Devices.attachUsbPrinter();

        // Only the first entry is read, since attachUsbPrinter registers a single device.
        ReadableMap printer = ((ReadableArray) call(scanner::getUsbDevices).getValue()).getMap(0);
        assertEquals(Devices.USB_PATH, printer.getString("usb_path"));
        assertEquals("usb", printer.getString("type"));
    }

    @Test
    public void searchBluetoothPrinterKeepsPrintersAndUnnamedDevices() throws Exception {
        // With no bonded devices, the search rejects with this code instead of resolving an empty
        // list.
        assertEquals("NO_BONDED_DEVICES", call(scanner::searchBluetoothPrinter).getCode());

        Devices.bond("00:11:22:33:44:01", "Mobile BTP-R200");
        Devices.bond("00:11:22:33:44:02", "Headphones");
        Devices.bond("00:11:22:33:44:03", null);
        List<String> found = printers(call(scanner::searchBluetoothPrinter));
        // Sorted because the bonded set has no fixed order.
        found.sort(null);
        // The device with an unrelated name is left out. The device with no name is kept, with
        // device_type Unknown.
        assertEquals(List.of("Mobile BTP-R200 bluetooth Printer", "null bluetooth Unknown"), found);

        // Once Bluetooth is reported unsupported, the default adapter is null and the search
        // rejects with a different code.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(null, BluetoothAdapter.getDefaultAdapter());
        assertEquals("BLUETOOTH_NOT_AVAILABLE", call(scanner::searchBluetoothPrinter).getCode());
    }

    @Test
    public void searchBixolonPrinterByInterface() throws Exception {
        Devices.bond("00:11:22:33:44:01", "SPP-R200III Printer");
        Devices.bond("00:11:22:33:44:02", "Headphones");
        // Of the two bonded devices, only the one whose name marks it as a printer is listed.
        assertEquals(List.of("SPP-R200III Printer bluetooth Printer"), printers(call(p -> scanner.searchBixolonPrinter("bluetooth", p))));

        System.setProperty("bxl.search.hosts", "127.0.0.1");
        System.setProperty("bxl.search.port", String.valueOf(networkPrinter.port()));
        // The fake printer records bytes but never replies, so the network search finds nothing.
        // received(1) then confirms that the search did connect to the configured port and closed
        // the connection.
        assertEquals(List.of(), printers(call(p -> scanner.searchBixolonPrinter("network", p))));
        networkPrinter.received(1);

        // A serial search resolves an empty list rather than rejecting.
        assertEquals(List.of(), printers(call(p -> scanner.searchBixolonPrinter("serial", p))));
    }

    @Test
    public void searchStarPrinterByInterface() throws Exception {
        // A USB search with nothing attached rejects with this message.
        assertEquals("Cannot find printer", call(p -> scanner.searchStarPrinter("usb", p)).getMessage());
        assertEquals(List.of(), printers(call(p -> scanner.searchStarPrinter("serial", p))));

        Devices.bond("00:15:0E:00:00:01", "Star Micronics");
        PromiseImpl bluetooth = call(p -> scanner.searchStarPrinter("bluetooth", p));
        ReadableMap printer = ((ReadableArray) bluetooth.getValue()).getMap(0);
        // port_name is the device name with a BT: prefix, and mac_address is the bonded address.
        assertEquals("BT:Star Micronics", printer.getString("port_name"));
        assertEquals("00:15:0E:00:00:01", printer.getString("mac_address"));
    }

    @Test
    public void startDiscoveryEmitsEachPrinterThatAnswers() throws Exception {
        List<String> found = new ArrayList<>();
        // Records each event as its name followed by the target field of its map.
        reactContext.addEventListener((name, data) -> found.add(name + " " + ((ReadableMap) data).getString("target")));
        System.setProperty("epos2.discovery.hosts", "127.0.0.1");
        System.setProperty("epos2.discovery.port", String.valueOf(networkPrinter.port()));

        scanner.startDiscovery();
        // First waits for the discovery connection to close. Then it polls up to 50 times at 100
        // ms, idling the main looper each time so that any work queued there can run and reach the
        // listener.
        networkPrinter.received(1);
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        scanner.stopDiscovery();

        // Exactly one event is expected: the listener that accepted the connection, reported as a
        // TCP target on loopback.
        assertEquals(List.of("onDiscovery TCP:127.0.0.1"), found);
    }

    @Test
    public void startDiscoveryWhereNothingAnswersEmitsNothing() throws Exception {
        List<String> found = new ArrayList<>();
        reactContext.addEventListener((name, data) -> found.add(name));
        System.setProperty("epos2.discovery.hosts", "127.0.0.1");
        // Points discovery at a port with no listener, so every connection is refused.
        System.setProperty("epos2.discovery.port", String.valueOf(closedPort()));

        scanner.startDiscovery();
        // A fixed wait, since no event is expected to arrive. Anything emitted in that time would
        // reach the list once the looper is idled.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        scanner.stopDiscovery();

        assertEquals(List.of(), found);
    }
}
