/*
 * Tests the Printer module's connection checks, prints and drawer kicks for network, Bluetooth,
 * USB and built-in printers, checking the bytes each path sends. Network output is captured by
 * FakeNetworkPrinter, Bluetooth output by drain reading the shadow socket's sink, and USB output
 * by the RecordingUsbDeviceConnection shadow. The built-in printer's calls are read from the log
 * of the service that InnerPrinterManager binds. Each call passes a payload built from JSON and
 * waits on the promise while idling the main looper, and assertInOrder checks that expected byte
 * sequences appear one after another.
 */
package com.daltemex.printing.NativeModulesClasses;

import static com.daltemex.printing.FakeNetworkPrinter.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import com.daltemex.poslite.Host;
import com.daltemex.printing.Devices;
import com.daltemex.printing.FakeNetworkPrinter;
import com.daltemex.printing.JsonPayload;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Native graphics mode makes Robolectric really draw bitmaps. The raster data and the PNG width
 * checked below therefore come from actual rendering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTest {
    private static final String MAC = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private Printer printer;
    private FakeNetworkPrinter networkPrinter;

    @Before
    public void setUp() throws IOException {
        printer = Host.module(Host.start(), Printer.class);
        networkPrinter = new FakeNetworkPrinter();
        // The Bluetooth permissions are granted up front, and one test denies BLUETOOTH_CONNECT
        // again to check the rejection.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
    }

    @After
    public void tearDown() throws IOException {
        networkPrinter.close();
    }

    private static JavaOnlyMap map(String json) throws Exception {
        return JsonPayload.map(new JSONObject(json));
    }

    /** The test print, for the printer described by printerJson. */
    private static JavaOnlyMap testPrint(String printerJson, boolean kick) throws Exception {
        // kick is spliced in as a bare JSON boolean. The payload is otherwise fixed, and the
        // printer object is inserted as raw JSON text.
        return map("{\"type\": \"test\", \"app_version\": \"2.4.0\", \"branch\": {}, \"kick\": " + kick + ","
                + " \"terminal\": {\"terminal_name\": \"Front counter\", \"letter\": \"A\"}, \"printer\": " + printerJson + "}");
    }

    private String networkPrinterJson() {
        // printer_port is a JSON number here, while several tests write it as a string. Both reach
        // the module through JsonPayload, which turns numbers into doubles.
        return "{\"printer_type\": \"network\", \"display_name\": \"Kitchen\", \"printer_ip\": \"127.0.0.1\", \"printer_port\": " + networkPrinter.port() + "}";
    }

    private static PromiseImpl call(BiConsumer<JavaOnlyMap, PromiseImpl> method, JavaOnlyMap params) throws InterruptedException {
        PromiseImpl promise = new PromiseImpl();
        method.accept(params, promise);
        // Waits in 100 ms slices for up to 300 rounds, about 30 seconds. Between slices it idles
        // the main looper, so work the module posts there can run and settle the promise.
        for (int i = 0; i < 300 && !promise.await(100); i++) {
            ShadowLooper.idleMainLooper();
        }
        // Unlike assertResolved, this only requires that the promise settled, either way.
        assertTrue("the promise settles", promise.isSettled());
        return promise;
    }

    private static void assertResolved(PromiseImpl promise, Object value) {
        assertFalse("rejected: " + promise.getMessage(), promise.isRejected());
        assertEquals(value, promise.getValue());
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Each search starts just past the previous match. For example, if INIT is found at index 0,
     * the search for RASTER begins at index 2.
     */
    private static void assertInOrder(byte[] data, int[]... sequences) {
        int at = 0;
        for (int[] sequence : sequences) {
            int found = indexOf(data, at, sequence);
            assertTrue("sequence " + Arrays.toString(sequence) + " after " + at, found >= 0);
            at = found + sequence.length;
        }
    }

    /** Waits up to five seconds for the sequences to arrive in order. */
    private static void assertReceivedInOrder(ByteArrayOutputStream received, int[]... sequences) throws InterruptedException {
        // Makes 51 attempts, 100 ms apart, because the drain thread may still be copying bytes
        // after the promise resolves. The last failure is rethrown.
        for (int i = 0; ; i++) {
            byte[] data;
            // Copied under the same lock that the drain thread writes with.
            synchronized (received) {
                data = received.toByteArray();
            }
            try {
                assertInOrder(data, sequences);
                return;
            } catch (AssertionError e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Byte sequences the tests look for, written as ints that indexOf casts to byte.
     */
    private static final int[] INIT = {0x1B, 0x40};
    private static final int[] RASTER = {0x1D, 0x76, 0x30, 0x00};
    private static final int[] DRAWER = {0x1B, 0x70, 0x00};

    /** Keeps what is written to the device's Bluetooth socket. */
    private static ByteArrayOutputStream drain(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(null);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The thread copies whatever reaches the sink until read returns -1 or the stream fails.
        // It writes under a lock shared with assertReceivedInOrder.
        Thread thread = new Thread(() -> {
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // The socket was closed.
            }
        });
        // The thread is a daemon, so a reader still blocked on the sink does not keep the JVM
        // running.
        thread.setDaemon(true);
        thread.start();
        return received;
    }

    /** Keeps what is sent over USB bulk transfers, which Robolectric's own shadow pipes to a reader. */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbDeviceConnection extends ShadowUsbDeviceConnection {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test reads the
         * bytes through the class.
         */
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            synchronized (written) {
                written.write(buffer, offset, length);
            }
            // Reports every byte as transferred, so the module sees a complete write.
            return length;
        }
    }

    @Test
    public void checkPrinterConnectionByType() throws Exception {
        // The port is given as a string. A live listener resolves true and a refused port resolves
        // false; neither case rejects.
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"network\", \"printer_ip\": \"127.0.0.1\", \"printer_port\": \"" + networkPrinter.port() + "\"}")), true);
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"network\", \"printer_ip\": \"127.0.0.1\", \"printer_port\": \"" + closedPort() + "\"}")), false);
        // A system-type printer given an IP and port is checked over the network and resolves
        // true.
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"system\", \"printer_brand\": \"EPSON\", \"printer_ip\": \"127.0.0.1\", \"printer_port\": \"" + networkPrinter.port() + "\"}")), true);

        Devices.attachUsbPrinter();
        // The path with surrounding spaces still matches the attached device. A path that no
        // attached device has resolves false.
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"usb\", \"usb_path\": \" /dev/bus/usb/001/002 \"}")), true);
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"usb\", \"usb_path\": \"/dev/bus/usb/009/009\"}")), false);

        Devices.bond(MAC, "Printer");
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"bluetooth\", \"mac_address\": \"" + MAC + "\"}")), true);
        // Without a mac_address the check resolves false, even though a device is bonded.
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"bluetooth\"}")), false);

        // The built-in brand is reported connected only once the manufacturer reads as SUNMI.
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"system\", \"printer_brand\": \"sunmi\"}")), false);
        ShadowBuild.setManufacturer("SUNMI");
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"system\", \"printer_brand\": \"sunmi\"}")), true);

        // A serial printer resolves false.
        assertResolved(call(printer::checkPrinterConnection, map("{\"printer_type\": \"serial\"}")), false);
    }

    @Test
    public void printTcpSendsInitRasterCutAndDrawer() throws Exception {
        assertResolved(call(printer::printTCP, testPrint(networkPrinterJson(), true)), true);
        // Expected order: init, the raster image, a three-byte sequence starting 0x1D 0x56, then
        // the drawer pulse.
        assertInOrder(networkPrinter.received(1), INIT, RASTER, new int[]{0x1D, 0x56, 0x00}, DRAWER);

        assertResolved(call(printer::printTCP, testPrint(networkPrinterJson(), false)), true);
        // The buffer now holds both prints. The second print is found as the first INIT after the
        // first print's 3-byte drawer sequence, and no DRAWER may follow it.
        byte[] both = networkPrinter.received(1);
        int second = indexOf(both, indexOf(both, 0, DRAWER) + 3, INIT);
        assertEquals("no drawer pulse without kick", -1, indexOf(both, second, DRAWER));
    }

    @Test
    public void printTcpToAWrongPortRejects() throws Exception {
        // Swaps the live port in the JSON for a port with no listener.
        String printerJson = networkPrinterJson().replace(String.valueOf(networkPrinter.port()), String.valueOf(closedPort()));

        assertTrue(call(printer::printTCP, testPrint(printerJson, false)).isRejected());
    }

    @Test
    public void printTcpAltSendsDrawerThenImageAndCut() throws Exception {
        assertResolved(call(printer::printTCPAlt, testPrint(networkPrinterJson(), true)), true);

        // printTCPAlt sends the drawer pulse before the image, and its closing sequence ends in
        // 0x01 rather than 0x00.
        assertInOrder(networkPrinter.received(1), INIT, DRAWER, RASTER, new int[]{0x1D, 0x56, 0x01});
    }

    @Test
    public void printTcpAlt2SendsImageCutThenDrawer() throws Exception {
        assertResolved(call(printer::printTCPAlt2, testPrint(networkPrinterJson(), true)), true);

        // printTCPAlt2 puts the drawer after the image and closes with a sequence ending in 0x30.
        assertInOrder(networkPrinter.received(1), INIT, RASTER, new int[]{0x1D, 0x56, 0x30}, DRAWER);
    }

    @Test
    public void printBluetoothNeedsAMacAddressAndTheConnectPermissionAndSendsTheImage() throws Exception {
        // Without a mac_address, the print rejects with BLUETOOTH_PRINT_ERROR.
        PromiseImpl missing = call(printer::printBluetooth, testPrint("{\"printer_type\": \"bluetooth\", \"display_name\": \"Bar\"}", false));
        assertEquals("BLUETOOTH_PRINT_ERROR", missing.getCode());

        // drain is started before printing, so the socket's output is read while the module
        // writes.
        ByteArrayOutputStream received = drain(Devices.bond(MAC, "Printer"));
        JavaOnlyMap params = testPrint("{\"printer_type\": \"bluetooth\", \"display_name\": \"Bar\", \"mac_address\": \"" + MAC + "\"}", true);
        assertResolved(call(printer::printBluetooth, params), true);
        // Bluetooth bytes arrive through the drain thread, hence the polling assertion.
        assertReceivedInOrder(received, INIT, RASTER, DRAWER);

        // Denying only BLUETOOTH_CONNECT is enough to make the same call reject.
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        assertEquals("BLUETOOTH_PERMISSION_DENIED", call(printer::printBluetooth, params).getCode());
    }

    /**
     * Installs the recording shadow for this test only, so bulk transfers are kept in written.
     */
    @Test
    @Config(shadows = RecordingUsbDeviceConnection.class)
    public void printUsbPrintsOnceThePermissionIsGranted() throws Exception {
        UsbDevice device = Devices.attachUsbPrinter();
        JavaOnlyMap params = testPrint("{\"printer_type\": \"usb\", \"display_name\": \"Desk\", \"usb_path\": \"/dev/bus/usb/001/002\"}", true);
        PromiseImpl promise = new PromiseImpl();

        // The promise is not awaited yet. The test first answers with a broadcast on the module's
        // permission action, carrying the device and a granted flag.
        printer.printUSB(params, promise);
        Intent granted = new Intent("com.daltemex.printing.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        app.sendBroadcast(granted);
        // The same wait as in call, idling the main looper so the broadcast and the print can run.
        for (int i = 0; i < 300 && !promise.await(100); i++) {
            ShadowLooper.idleMainLooper();
        }

        assertResolved(promise, true);
        synchronized (RecordingUsbDeviceConnection.written) {
            // USB output closes with the sequence ending in 0x30 and then the drawer, the same
            // order printTCPAlt2 sends.
            assertInOrder(RecordingUsbDeviceConnection.written.toByteArray(), INIT, RASTER, new int[]{0x1D, 0x56, 0x30}, DRAWER);
        }
    }

    @Test
    public void printUsbRejectsWithoutAPrinterOrWhenThePermissionIsDenied() throws Exception {
        JavaOnlyMap params = testPrint("{\"printer_type\": \"usb\", \"display_name\": \"Desk\", \"usb_path\": \"/dev/bus/usb/001/002\"}", true);
        // With no device attached, the promise rejects with this message.
        assertEquals("No USB printer connected", call(printer::printUSB, params).getMessage());

        UsbDevice device = Devices.attachUsbPrinter();
        PromiseImpl promise = new PromiseImpl();
        printer.printUSB(params, promise);
        Intent denied = new Intent("com.daltemex.printing.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        app.sendBroadcast(denied);
        // A single idle of the main looper delivers the denial to the module's receiver.
        ShadowLooper.idleMainLooper();

        assertEquals("USB_PERMISSION_DENIED", promise.getCode());
        // After the denial, no receiver matches the intent any more, so the module's receiver has
        // been unregistered.
        assertTrue("the receiver is gone", shadowOf(app).getReceiversForIntent(denied).isEmpty());
    }

    @Test
    public void kickDrawerByPrinterType() throws Exception {
        assertResolved(call(printer::kickDrawer, map("{\"printer_type\": \"network\", \"printer_ip\": \"127.0.0.1\", \"printer_port\": \"" + networkPrinter.port() + "\"}")), true);
        // A network drawer kick sends init followed by the drawer pulse.
        assertInOrder(networkPrinter.received(1), INIT, DRAWER);

        ByteArrayOutputStream received = drain(Devices.bond(MAC, "Printer"));
        // No mac_address is given, yet the pulse reaches the bonded device whose socket drain
        // reads.
        assertResolved(call(printer::kickDrawer, map("{\"printer_type\": \"bluetooth\"}")), true);
        assertReceivedInOrder(received, DRAWER);

        // A USB kick with nothing attached rejects with this message, and an unknown type rejects
        // with a message naming that type.
        assertEquals("No USB printer connected", call(printer::kickDrawer, map("{\"printer_type\": \"usb\"}")).getMessage());
        assertEquals("Invalid printer type: fax", call(printer::kickDrawer, map("{\"printer_type\": \"fax\"}")).getMessage());
    }

    @Test
    public void starPrintAndKickBuildCommandsForThePort() throws Exception {
        // Port 9100 has no FakeNetworkPrinter behind it, yet both calls resolve true. No bytes are
        // checked for these two.
        String star = "{\"printer_type\": \"network\", \"printer_ip\": \"127.0.0.1\", \"printer_port\": 9100, \"printer_name\": \"TSP143IIILAN\", \"display_name\": \"Star\"}";

        assertResolved(call(printer::starPrint, testPrint(star, true)), true);
        assertResolved(call(printer::kickDrawerStarPrinter, testPrint(star, true)), true);
    }

    @Test
    public void printBixolonSendsImageDrawerAndCut() throws Exception {
        // The fake printer's port travels inside printer_ip after a colon, while printer_port
        // holds 9100. Bytes arriving at the fake show that the host:port form is the one used.
        String bixolon = "{\"printer_type\": \"network\", \"printer_ip\": \"127.0.0.1:" + networkPrinter.port() + "\", \"printer_port\": 9100, \"printer_name\": \"SRP-350III\", \"display_name\": \"Bixolon\"}";

        assertResolved(call(printer::printBixolon, testPrint(bixolon, true)), true);
        // printBixolon's order is init, a 0x1B 0x61 sequence, the raster, the drawer, then a
        // sequence ending in 0x42.
        assertInOrder(networkPrinter.received(1), INIT, new int[]{0x1B, 0x61, 0x02}, RASTER, DRAWER, new int[]{0x1D, 0x56, 0x42});

        assertResolved(call(printer::kickDrawerBixolon, testPrint(bixolon, false)), true);
        // The buffer holds both calls. A drawer found after the first call's closing sequence
        // shows that kickDrawerBixolon sends a pulse even with kick false.
        byte[] both = networkPrinter.received(1);
        assertTrue(indexOf(both, indexOf(both, 0, 0x1D, 0x56, 0x42), DRAWER) > 0);
    }

    @Test
    public void printSunmiAndKickDrawerSunmiUseTheBuiltInPrinter() throws Exception {
        // Before the manufacturer is set, the drawer call rejects.
        assertTrue("no drawer without the built-in printer", call(printer::kickDrawerSunmi, map("{}")).isRejected());

        ShadowBuild.setManufacturer("SUNMI");
        Devices.bond(MAC, "InnerPrinter");
        // The service log keeps entries from earlier calls, so the entries present before this
        // point are skipped by count.
        List<String> before = sunmiLog();
        assertResolved(call(printer::printSunmi, testPrint("{\"printer_type\": \"system\", \"display_name\": \"Sunmi\", \"paper_size\": \"58mm\"}", true)), true);
        assertResolved(call(printer::kickDrawerSunmi, map("{}")), true);

        List<String> log = sunmiLog().subList(before.size(), sunmiLog().size());
        assertEquals("align 1", log.get(0));
        // With paper_size 58mm the bitmap is 380 pixels wide. The height is not checked.
        assertTrue(log.get(1).startsWith("bitmap 380x"));
        // Two drawer entries: the print was sent with kick true, and kickDrawerSunmi was then
        // called.
        assertEquals(List.of("feed 3", "cut", "drawer", "drawer"), log.subList(2, 6));
    }

    private static List<String> sunmiLog() {
        // A one-element array lets the anonymous callback store the service, since a captured
        // local must be effectively final.
        SunmiPrinterService[] service = {null};
        InnerPrinterManager.getInstance().bindService(null, new com.sunmi.peripheral.printer.InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService s) {
                service[0] = s;
            }

            @Override
            protected void onDisconnected() {
            }
        });
        // The log is read right after bindService returns, so this relies on onConnected having
        // run within that call.
        return service[0].getLog();
    }

    @Test
    public void getViewShotResolvesAPng() throws Exception {
        PromiseImpl promise = call(printer::getViewShot, testPrint(networkPrinterJson(), false));

        // The resolved value is Base64 text of the PNG, decoded with the DEFAULT flags.
        byte[] png = Base64.decode((String) promise.getValue(), Base64.DEFAULT);
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Only the width of the decoded shot is checked: it must be 1200 pixels.
        assertEquals(1200, shot.getWidth());
    }
}
