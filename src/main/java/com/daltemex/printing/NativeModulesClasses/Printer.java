/*
 * Exposes receipt printing and cash-drawer control to React Native JavaScript for network, USB,
 * Bluetooth and vendor-SDK printers, with every bridge method except printUSB doing its work on a
 * new thread and reporting through the Promise. The print methods render params into a Bitmap
 * through PrintUtils, scale it to a pixel width picked from paper_size, then send it through an
 * ESC/POS library, the StarIoExt command builder, BixolonPrinter or SunmiPrintHelper. Several
 * paths build the bitmap and open the connection on two parallel threads, join both, then start a
 * job thread that uses both results, which are passed through one-element arrays. USB printing
 * takes two steps: printUSB requests device permission and registers a UsbReceiver, and that
 * receiver's broadcast starts printUSBJob. checkPrinterConnection picks one of the check methods
 * by printer_type and resolves with its boolean.
 */
package com.daltemex.printing.NativeModulesClasses;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daltemex.printing.NativeModulesClasses.modals.ModelCapability;
import com.daltemex.printing.NativeModulesClasses.modals.PrinterService;
import com.daltemex.printing.NativeModulesClasses.modals.print.Commands;
import com.daltemex.printing.NativeModulesClasses.modals.print.NetworkPrinter;
import com.daltemex.printing.NativeModulesClasses.utils.BixolonUtils.BixolonPrinter;
import com.daltemex.printing.NativeModulesClasses.utils.BluetoothUtil;
import com.daltemex.printing.NativeModulesClasses.utils.CoffeeImageAndroidImpl;
import com.daltemex.printing.NativeModulesClasses.utils.Communication;
import com.daltemex.printing.NativeModulesClasses.utils.PrintUtils;
import com.daltemex.printing.NativeModulesClasses.utils.SunmiPrintHelper;
import com.daltemex.printing.NativeModulesClasses.utils.Utils;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbOutputStream;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst;
import com.github.anastaciocintra.escpos.image.BitonalOrderedDither;
import com.github.anastaciocintra.escpos.image.EscPosImage;
import com.github.anastaciocintra.escpos.image.RasterBitImageWrapper;
import com.github.anastaciocintra.output.TcpIpOutputStream;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The only instance state is the context and the latest UsbReceiver; each print or kick call opens
 * and closes its own connection.
 */
public class Printer extends ReactContextBaseJavaModule {
  /**
   * Doubles as the log tag and as the module name that getName hands to React Native.
   */
  public final String TAG = "Printer";
  /**
   * Request code passed with every Bluetooth permission request made here.
   */
  public static final int PERMISSION_BLUETOOTH = 1;

  /**
   * Replaced on each printUSB call; an earlier receiver stays registered until its own permission
   * broadcast arrives and it unregisters itself.
   */
  UsbReceiver usbReceiver = null;
  /**
   * Action of the permission broadcast; printUSB both targets its PendingIntent at it and filters
   * the receiver on it, so the two must stay equal.
   */
  private static final String ACTION_USB_PERMISSION = "com.daltemex.printing.USB_PERMISSION";

  /**
   * Raw bytes written for a drawer kick on the ESC/POS paths; 250 is outside Java's byte range of
   * -128 to 127, so it needs the cast and is stored as -6.
   */
  public final byte[] OPEN_DRAWER =
    new byte[] {27, 112, 0, 50, (byte) 250, 27, 112, 1, 27, 7, 17, 85, 7};
  Context rContext;

  /**
   * The React context is kept as a plain Context for system services, receiver registration and
   * rendering.
   */
  public Printer(ReactApplicationContext reactContext) {
    super(reactContext);
    this.rContext = reactContext;
  }

  /**
   * React Native exposes this module to JavaScript under the returned name, here "Printer".
   */
  @NonNull
  @Override
  public String getName() {
    return TAG;
  }

  /**
   * Resolves true or false and rejects only when a check throws; the check runs off the bridge
   * thread because the network, Bluetooth and Sunmi checks may block while connecting.
   */
  @ReactMethod
  public void checkPrinterConnection(ReadableMap params, Promise promise) {

    new Thread(() -> {
      boolean connection = false;

      try {
        // A missing, null or unrecognised printer_type skips every branch, so the promise resolves
        // false rather than rejecting.
        if (params != null && params.hasKey("printer_type") && !params.isNull("printer_type")) {
          switch (Objects.requireNonNull(params.getString("printer_type"))) {
            case "network":
              connection = this.checkTCPPrinter(params);
              break;
            case "usb":
              connection = this.checkUsbPrinter(params);
              break;
            case "bluetooth":
              connection = this.checkBluetoothPrinter(params);
              break;
            case "system":
              // Both brand and IP count as absent when the key is missing or holds null.
              String printerBrand = params.hasKey("printer_brand") &&!params.isNull("printer_brand") ? params.getString("printer_brand") : null;
              String printerIp = params.hasKey("printer_ip") &&!params.isNull("printer_ip") ? params.getString("printer_ip") : null;
              if (printerBrand != null) {
                // Only "epson" or "EPSON" with an IP is probed over TCP, using the same flat
                // printer_ip and printer_port keys as the network case; any other brand, or epson
                // without an IP, leaves the result false.
                if ((printerBrand.equals("epson") || printerBrand.equals("EPSON")) && printerIp != null) {
                  connection = this.checkTCPPrinter(params);
                } else if (printerBrand.equals("sunmi")) {
                  connection = this.checkSunmiConnection();
                }
              }
              break;
          }
        }
      } catch (Exception e) {
        // Reached only by exceptions that escape a check, such as a non-numeric port in
        // checkTCPPrinter; return keeps resolve from running afterwards.
        promise.reject(e);
        return;
      }

      promise.resolve(connection);
    }).start();
  }

  /**
   * Prints a rendered receipt over raw TCP through NetworkPrinter and PrinterService, reading
   * printer_ip, an int printer_port and paper_size from the nested "printer" map.
   */
  @ReactMethod
  public void printTCP(ReadableMap params, Promise promise) {
    new Thread(() -> {
      // One-element arrays let the worker lambdas store results, since a lambda may only capture
      // effectively final locals.
      Bitmap[] bitmap = {null};
      NetworkPrinter[] printer = {null};
      PrinterService[] service = {null};
      String type = params.hasKey("type")? params.getString("type") : null;
      // 576 pixels by default and 520 for "72mm"; the same width goes to PrinterService.
      int targetWidth = 576;

      String printSize = params.getMap("printer").hasKey("paper_size") && !params.getMap("printer").isNull("paper_size") ? params.getMap("printer").getString("paper_size") : null;
      if (printSize != null && printSize.equals("72mm")) {
        targetWidth = 520;
      }
      try {
        final int finalTargetWidth = targetWidth;
        Thread bitmap_thread = new Thread(() -> {
          try {
            Bitmap _bitmap = PrintUtils.create(rContext, params);
            // Keeps the aspect ratio, so a 1152 x 2000 render at width 576 becomes 576 x 1000; the
            // width times height product is taken in int before the float division.
            int targetHeight = Math.round((float) (finalTargetWidth * _bitmap.getHeight()) / _bitmap.getWidth());
            bitmap[0] = Bitmap.createScaledBitmap(_bitmap, finalTargetWidth, targetHeight, true);
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `bitmap_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });


        // Opens the socket while the bitmap is being rendered, so connect time and render time
        // overlap.
        Thread print_init_thread = new Thread(() -> {
          try {
            printer[0] = new NetworkPrinter(params.getMap("printer").getString("printer_ip"), params.getMap("printer").getInt("printer_port"));
            service[0] = new PrinterService(printer[0], finalTargetWidth);
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `print_init_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });
        // Runs only after both setup threads are joined, since it reads bitmap[0] and service[0]
        // written by them.
        Thread print_job_thread = new Thread(() -> {
          try {

            // Kick defaults to false when the key is absent.
            boolean kickDrawer = params.hasKey("kick") && params.getBoolean("kick");
            service[0].printImage(bitmap[0], true, kickDrawer);

            if (type != null) {

              // Waits before closing the socket, 750 ms for "closing" and 150 ms for "receipt" or
              // "invoice"; any other type, or none, closes at once.
              switch (type) {
                case "closing":
                  Thread.sleep(750);
                  break;
                case "receipt":
                case "invoice":
                  Thread.sleep(150);
                  break;
              }
            }
            // The service is closed before the bitmap is recycled, and the references are cleared
            // so the large bitmap can be collected.
            service[0].close();
            bitmap[0].recycle();
            bitmap[0] = null;
            printer[0] = null;
            service[0] = null;
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `print_job_thread` did not complete", e);
            e.printStackTrace();
            // The service may still be null when setup failed, hence the check before trying to
            // close it.
            if (service[0] != null) {
              try {
                service[0].close();
              } catch (IOException ex) {
                // closing errors are ignored
              }
            }
            promise.reject(e);
          }
        });

        // Render and connect run in parallel, and both joins must finish before the job thread
        // starts.
        bitmap_thread.start();
        print_init_thread.start();
        bitmap_thread.join();
        print_init_thread.join();
        print_job_thread.start();
        print_job_thread.join();

        // Reached after the job thread is joined.
        promise.resolve(true);

      } catch (Exception e) {
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Probes a printer by opening a connection, reading printer_ip and printer_port from the top
   * level of params rather than from a nested "printer" map.
   */
  public boolean checkTCPPrinter(ReadableMap params) {
    NetworkPrinter networkPrinter = null;
    PrinterService service = null;
    try {
      // The port is read as a string and parsed; a non-numeric value throws NumberFormatException,
      // which is not an IOException, so it reaches checkPrinterConnection and rejects there.
      networkPrinter = new NetworkPrinter(
        params.getString("printer_ip"),
        Integer.parseInt(Objects.requireNonNull(params.getString("printer_port")))
      );
      service = new PrinterService(networkPrinter, 576);
      // Only a connected printer has its service closed before returning true.
      if (networkPrinter.isConnected()) {
        service.close();
        return true;
      }
      else return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Prints over TCP with the DantSu EscPosPrinter, sending the image as formatted text made of
   * hex-encoded strips.
   */
  @ReactMethod
  public void printTCPAlt(ReadableMap params, Promise promise) {
    new Thread(() -> {
      Bitmap[] bitmap = {null};
      TcpConnection[] printer = {null};
      EscPosPrinter[] printerAlt = {null};

      String paper_size = params.getMap("printer").hasKey("paper_size") && !params.getMap("printer").isNull("paper_size") ? params.getMap("printer").getString("paper_size") : null;
      // Printable width in millimetres for EscPosPrinter: 64 for "72mm" paper and 72 otherwise.
      float printerWidthMm = (paper_size != null && paper_size.equals("72mm")) ? 64f : 72f;

    try {
        final String finalPaperSize = paper_size;
        Thread bitmap_thread = new Thread(() -> {
          try {
            // 520 pixels for "72mm" and 565 otherwise, matching the millimetre width chosen above.
            int targetWidth = (finalPaperSize != null && finalPaperSize.equals("72mm")) ? 520 : 565;
            Bitmap _bitmap = PrintUtils.create(rContext, params);
            int targetHeight = Math.round((float) (targetWidth * _bitmap.getHeight()) / _bitmap.getWidth());
            bitmap[0] = Bitmap.createScaledBitmap(_bitmap, targetWidth, targetHeight, true);
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `bitmap_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });

        Thread print_init_thread = new Thread(() -> {
          try {
            // Host and int port come from the nested printer map; 15000 is passed as the
            // connection timeout.
            printer[0] = new TcpConnection(params.getMap("printer").getString("printer_ip"), params.getMap("printer").getInt("printer_port"), 15000);
            // Arguments are 203 dpi, the printable width in mm and 32 characters per line, which
            // the library uses to convert and place the images.
            printerAlt[0] = new EscPosPrinter(printer[0], 203, printerWidthMm, 32);

            // The printer is initialised and flushed before anything else goes out, so a requested
            // kick fires before the receipt prints.
            printer[0].write(Commands.HW_INIT);
            printer[0].send(150);

            if (params.getBoolean("kick")) {
              printer[0].write(this.OPEN_DRAWER);
              printer[0].send(50);
            }

            // Gives the printer time after init and kick before the job thread starts writing.
            Thread.sleep(200);
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `print_init_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });

        Thread print_job_thread = new Thread(() -> {
          try {
            int width = bitmap[0].getWidth();
            int height = bitmap[0].getHeight();
            // A 600-row image becomes strips of 256, 256 and 88 rows, each wrapped in its own img
            // tag.
            int chunkSize = 256; // Slice the image into strips of 256 rows

            StringBuilder formattedText = new StringBuilder();

            for (int y = 0; y < height; y += chunkSize) {
              int sliceHeight = Math.min(chunkSize, height - y);
              Bitmap slice = Bitmap.createBitmap(bitmap[0], 0, y, width, sliceHeight);
              // [C] centres each strip, and one newline after each tag stacks the strips into one
              // picture.
              formattedText.append("[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printerAlt[0], slice) + "</img>\n");
            }

            printerAlt[0].printFormattedTextAndCut(formattedText.toString(), 255);
            // Waits before disconnecting so the buffered job can finish sending.
            Thread.sleep(500);
            printerAlt[0].disconnectPrinter();
            bitmap[0].recycle();
            bitmap[0] = null;
            printerAlt[0] = null;
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `print_job_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });


        bitmap_thread.start();
        print_init_thread.start();
        bitmap_thread.join();
        print_init_thread.join();
        print_job_thread.start();
        print_job_thread.join();

        promise.resolve(true);

      } catch (Exception e) {
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Prints over TCP with the anastaciocintra EscPos library, sending the bitmap as one dithered
   * raster image, then feed, cut and an optional kick.
   */
  @ReactMethod
  public void printTCPAlt2(ReadableMap params, Promise promise) {
    new Thread(() -> {
      Bitmap[] bitmap = {null};
      TcpIpOutputStream[] printer = {null};
      EscPos[] printerAlt = {null};

      try {
        Thread bitmap_thread = new Thread(() -> {
          try {

            // Paper size is read inside the render thread here, with the same widths as
            // printTCPAlt: 520 for "72mm" and 565 otherwise.
            String printSize = params.getMap("printer").hasKey("paper_size") && !params.getMap("printer").isNull("paper_size") ? params.getMap("printer").getString("paper_size") : null;
            int targetWidth = (printSize != null && printSize.equals("72mm")) ? 520 : 565;

            Bitmap _bitmap = PrintUtils.create(rContext, params);
            int targetHeight = Math.round((float) (targetWidth * _bitmap.getHeight()) / _bitmap.getWidth());
            bitmap[0] = Bitmap.createScaledBitmap(_bitmap, targetWidth, targetHeight, true);
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `bitmap_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });

        Thread print_init_thread = new Thread(() -> {
          try {
            // The host and an int port come from the nested printer map.
            printer[0] = new TcpIpOutputStream(params.getMap("printer").getString("printer_ip"),
              params.getMap("printer").getInt("printer_port"));
            printerAlt[0] = new EscPos(printer[0]);

            // Printer initialisation and the CP437 code table are sent before any image bytes.
            printerAlt[0].initializePrinter();
            printerAlt[0].setCharacterCodeTable(EscPos.CharacterCodeTable.CP437_USA_Standard_Europe);
            Thread.sleep(150);
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `print_init_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });

        Thread print_job_thread = new Thread(() -> {
          try {

            // Centres the raster image and converts the colour bitmap to black and white with
            // ordered dithering.
            RasterBitImageWrapper imageWrapper = new RasterBitImageWrapper();
            imageWrapper.setJustification(EscPosConst.Justification.Center);
            BitonalOrderedDither algorithmOD = new BitonalOrderedDither();
            EscPosImage escPosImage = new EscPosImage(new CoffeeImageAndroidImpl(bitmap[0]), algorithmOD);

            printerAlt[0].write(imageWrapper, escPosImage);

            // Feeds five lines so the cut falls below the printed image.
            printerAlt[0]
              .feed(5)
              .cut(EscPos.CutMode.FULL);

            if (params.getBoolean("kick")) {
              // Writes the same bytes as OPEN_DRAWER one at a time, after the cut, so the drawer
              // opens once the receipt is done.
              printerAlt[0]
                .write(27).write(112)
                .write(0).write(50).write(250)
                .write(27).write(112).write(1)
                .write(27).write(7).write(17).write(85)
                .write(7);
            }
            // Closing the EscPos also ends the TCP output stream it wraps.
            printerAlt[0].close();
            bitmap[0].recycle();
            bitmap[0] = null;
            printerAlt[0] = null;
          } catch (Exception e) {
            Log.e(TAG, "Error occurred, `print_job_thread` did not complete", e);
            e.printStackTrace();
            promise.reject(e);
          }
        });

        bitmap_thread.start();
        print_init_thread.start();
        bitmap_thread.join();
        print_init_thread.join();
        print_job_thread.start();
        print_job_thread.join();

        promise.resolve(true);
      } catch (Exception e) {
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Prints to a Bluetooth printer addressed by MAC, writing the converted image bytes straight to
   * the connection.
   */
  @ReactMethod
  public void printBluetooth(ReadableMap params, Promise promise) {

    // From API 31 connecting needs BLUETOOTH_CONNECT, before that BLUETOOTH; on denial the request
    // is shown and the call rejects at once, so the caller must retry after granting.
    String bluetoothPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
    // The check runs on the calling thread before any worker starts, so a missing permission never
    // opens a connection.
    if (ContextCompat.checkSelfPermission(rContext, bluetoothPermission) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{bluetoothPermission}, PERMISSION_BLUETOOTH);
      promise.reject("BLUETOOTH_PERMISSION_DENIED", "Bluetooth permission is required.");
      return;
    }

    new Thread(() -> {
      BluetoothConnection connection = null;

      try {
        float printerWidthMm = 72f;
        int targetWidth = 565;

        // "58mm" gives 48 mm and 380 px, "72mm" gives 64 mm and 520 px, and any other or missing
        // value keeps 72 mm and 565 px.
        String printSize = params.hasKey("printer") && params.getMap("printer").hasKey("paper_size")
          ? params.getMap("printer").getString("paper_size")
          : null;

        if ("58mm".equals(printSize)) {
          printerWidthMm = 48f;
          targetWidth = 380;
        } else if ("72mm".equals(printSize)) {
          printerWidthMm = 64f;
          targetWidth = 520;
        }

        // The MAC address comes from the nested printer map; null or empty aborts before the
        // adapter is touched.
        String macAddress = params.hasKey("printer") && params.getMap("printer").hasKey("mac_address")
          ? params.getMap("printer").getString("mac_address") : null;

        if (macAddress == null || macAddress.isEmpty()) {
          throw new Exception("MAC address not provided for the printer");
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException for a badly formed address, which the
        // catch turns into a rejection.
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);

        connection = new BluetoothConnection(device);
        // Connects and sends the init command on its own before the image, so the printer starts
        // from a reset state.
        connection.connect();
        connection.write(Commands.HW_INIT);
        connection.send();

        EscPosPrinter printer = new EscPosPrinter(connection, 203, printerWidthMm, 32);

        // Convert bitmap into printable format
        Bitmap tempBitmap = PrintUtils.create(rContext, params, 40);
        // Scales to the chosen width with the aspect ratio kept; a 760 x 1200 render at 380 px
        // becomes 380 x 600.
        int targetHeight = Math.round((float) (targetWidth * tempBitmap.getHeight()) / tempBitmap.getWidth());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, targetWidth, targetHeight, true);
        byte[] imageBytes = PrintUtils.bitmapToBytes(scaledBitmap, true);

        // Send image data in 128-byte chunks
        final int CHUNK_SIZE = 128;
        // A 300-byte image is written as pieces of 128, 128 and 44 bytes; each write only buffers.
        for (int i = 0; i < imageBytes.length; i += CHUNK_SIZE) {
          byte[] chunk = Arrays.copyOfRange(imageBytes, i, Math.min(i + CHUNK_SIZE, imageBytes.length));
          connection.write(chunk);
        }
        // One send flushes all buffered image bytes together.
        connection.send();

        // Open cash drawer if required
        if (params.hasKey("kick") && params.getBoolean("kick")) {
          // The drawer bytes are flushed by a separate send after the image, and only when kick is
          // present and true.
          connection.write(OPEN_DRAWER);
          connection.send();
        }

        // Disconnects before resolving so the next caller can connect to the printer.
        connection.disconnect();

        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "LW: Bluetooth print failed", e);
        // The connection may still be null if the failure came before it was created.
        if (connection != null) {
          try {
            connection.disconnect();
          } catch (Exception ex) {
            // disconnection errors are ignored
          }
        }
        promise.reject("BLUETOOTH_PRINT_ERROR", e.getMessage(), e);
      }
    }).start();
  }

  /**
   * Tests a Bluetooth printer by connecting and disconnecting, using mac_address from the top
   * level of params.
   */
  public boolean checkBluetoothPrinter(ReadableMap params) {
    // From API 31 both scan and connect are needed, before that BLUETOOTH; when missing, a request
    // is shown and false is returned at once without trying to connect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (ContextCompat.checkSelfPermission(rContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(rContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(getCurrentActivity(),
          new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
          PERMISSION_BLUETOOTH);
        return false;
      }
    } else {
      if (ContextCompat.checkSelfPermission(rContext, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(getCurrentActivity(),
          new String[]{Manifest.permission.BLUETOOTH},
          PERMISSION_BLUETOOTH);
        return false;
      }
    }

    boolean connection = false;

    try {
      // A missing or empty address throws, which the catch below logs, so the result is false.
      String macAddress = params.hasKey("mac_address") ? params.getString("mac_address") : null;

      if (macAddress == null || macAddress.isEmpty()) {
        throw new IllegalArgumentException("MAC address is not provided");
      }

      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice device = adapter.getRemoteDevice(macAddress);

      if (device == null) {
        throw new Exception("Bluetooth device not found for the provided MAC address");
      }

      BluetoothConnection printer = new BluetoothConnection(device);
      printer.connect();
      // a successful connect counts even if the disconnect fails
      connection = true;
      printer.disconnect();
    } catch (Exception e) {
      // Every failure, from a bad address to a refused connect, is logged and gives false.
      Log.e("BluetoothPrinter", "Error checking Bluetooth printer connection: " + e.getMessage(), e);
    }

    return connection;
  }

  /**
   * Starts a USB print by asking for device permission; the job itself runs later from
   * UsbReceiver, and this method starts no thread.
   */
  @ReactMethod
  public void printUSB(ReadableMap params, Promise promise) {
    try {
      // get the usb connection
      UsbConnection usbConnection = null;
      // When usb_path is given, every listed device whose name equals it exactly is checked and
      // the last match is kept; with no match usbConnection stays null and the call rejects below.
      if (params.getMap("printer").hasKey("usb_path") && params.getMap("printer").getString("usb_path").length() > 0) {
        // if there is usb_path params, then we want a specific connection, ignoring others
        for (UsbConnection item : new UsbPrintersConnections(rContext).getList()) {
          if (item.getDevice().getDeviceName().equals(params.getMap("printer").getString("usb_path"))) {
            usbConnection = item;
          }
        }
      } else {
        // else select a connection from the list of connected printer
        usbConnection = UsbPrintersConnections.selectFirstConnected(rContext);
      }
      // The USB service is needed for the permission request, so a null manager is treated like a
      // missing printer.
      UsbManager usbManager = (UsbManager) rContext.getSystemService(Context.USB_SERVICE);

      if (usbConnection != null && usbManager != null) {
        PendingIntent permissionIntent;

        // setPackage limits the broadcast to this app, so only its own receiver gets the answer.
        Intent usbPermissionIntent = new Intent(ACTION_USB_PERMISSION);
        usbPermissionIntent.setPackage(rContext.getPackageName());

        // from Android 12 on, the mutability flag has to be given explicitly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          permissionIntent = PendingIntent.getBroadcast(getCurrentActivity(), 0, usbPermissionIntent, PendingIntent.FLAG_MUTABLE);
        } else {
          permissionIntent = PendingIntent.getBroadcast(getCurrentActivity(), 0, usbPermissionIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        // register the broadcast receiver
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // The promise moves into the receiver and is settled later by it or by printUSBJob, not by
        // this method.
        usbReceiver = new UsbReceiver(usbConnection, params, promise);
        // From API 33 a receiver must be registered as exported or not; RECEIVER_NOT_EXPORTED
        // keeps other apps from sending it this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          rContext.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
          rContext.registerReceiver(usbReceiver, filter);
        }

        // sending request for usb permission
        usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
      } else {
        // No matching or connected device; nothing was registered, so nothing needs undoing.
        promise.reject("Printer", "No USB printer connected");
      }
    } catch (Exception e) {
      Log.e(TAG, "This is the error: " + Log.getStackTraceString(e), e);
      promise.reject(e);
    }
  }

  /**
   * Reports whether a USB device whose name, trimmed, equals the trimmed top-level usb_path is
   * attached; permission is not checked.
   */
  public boolean checkUsbPrinter(ReadableMap params) {
    UsbConnection connection = null;

    // Without usb_path, or with an empty one, no device is looked up and the result is false.
    if (params.hasKey("usb_path") && params.getString("usb_path").length() > 0) {
      for (UsbConnection usbConnection : new UsbPrintersConnections(rContext).getList()) {
        if (usbConnection.getDevice().getDeviceName().trim().equals(params.getString("usb_path").trim())) {
          connection = usbConnection;
        }
      }
    }

    return connection != null;
  }

  /**
   * Prints to a USB device once permission is granted: claims the interface, builds the bitmap and
   * EscPos stream in parallel, then sends the image in vertical strips.
   */
  public void printUSBJob(ReadableMap params, UsbManager usbManager, UsbDevice usbDevice, Promise promise) {
    new Thread(() -> {

      Bitmap[] bitmap = {null};
      EscPos[] printerAlt = {null};
      UsbOutputStream[] usbPrinter = {null};
      AtomicBoolean isBitmapReady = new AtomicBoolean(false);


      // Only the device's first interface is used; the claim below forces the kernel driver off it
      // if needed.
      UsbInterface usbInterface = usbDevice.getInterface(0);
      UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);

      // openDevice gives null when the device cannot be opened, for example without permission, so
      // the job ends before any thread starts.
      if (usbDeviceConnection == null) {
        Log.e(TAG, "Failed to open USB connection");
        promise.reject("USB_CONNECTION_FAILED", "Could not open USB device connection.");
        return;
      }

      // On a failed claim the connection is closed here, since the finally block below is not yet
      // in effect.
      if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
        Log.e(TAG, "Failed to claim USB interface");
        usbDeviceConnection.close();
        promise.reject("USB_CLAIM_FAILED", "Could not claim USB interface.");
        return;
      }

      try {
        // Failures in this thread only log; the flag and null checks after the joins turn them
        // into a rejection.
        Thread bitmap_thread = new Thread(() -> {
          try {

            String printSize = params.getMap("printer").hasKey("paper_size") && !params.getMap("printer").isNull("paper_size") ? params.getMap("printer").getString("paper_size") : null;
            int targetWidth = (printSize != null && printSize.equals("72mm")) ? 520 : 565;

            Bitmap _bitmap = PrintUtils.create(rContext, params);
            // A null bitmap returns without setting isBitmapReady, which the check after the joins
            // reports as a failure.
            if (_bitmap == null) {
              Log.e(TAG, "Failed to create bitmap, PrintUtils.create() returned null");
              return;  // Exit early if bitmap is null
            }

            int targetHeight = Math.round((float) (targetWidth * _bitmap.getHeight()) / _bitmap.getWidth());
            bitmap[0] = Bitmap.createScaledBitmap(_bitmap, targetWidth, targetHeight, true);
            isBitmapReady.set(true);
          } catch (Exception e) {
            Log.e(TAG, "Error in bitmap_thread", e);
          }
        });

        // A failure here is only logged; printerAlt[0] then stays null and the job thread's first
        // write throws, which rejects the call.
        Thread print_init_thread = new Thread(() -> {
          try {
            usbPrinter[0] = new UsbOutputStream(usbManager, usbDevice);
            printerAlt[0] = new EscPos(usbPrinter[0]);

            printerAlt[0].initializePrinter();
            printerAlt[0].setCharacterCodeTable(EscPos.CharacterCodeTable.CP437_USA_Standard_Europe);
          } catch (Exception e) {
            Log.e(TAG, "Error in print_init_thread", e);
          }
        });

        // Both setup threads must be joined before the job thread reads bitmap[0] and
        // printerAlt[0].
        bitmap_thread.start();
        print_init_thread.start();
        bitmap_thread.join();
        print_init_thread.join();

        // Rejects before any printing when the render failed; the finally block still releases the
        // interface.
        if (!isBitmapReady.get() || bitmap[0] == null) {
          promise.reject(new NullPointerException("Bitmap creation failed"));
          return;
        }

        Thread print_job_thread = new Thread(() -> {
          try {

            int height = bitmap[0].getHeight();
            int width = bitmap[0].getWidth();

            final int VERTICAL_CHUNK_SIZE = 1024;
            // Rounds up so the last partial strip is kept: 2500 rows give 3 strips of 1024, 1024
            // and 452 rows.
            int chunks = (int) Math.ceil((double) height / VERTICAL_CHUNK_SIZE);

            RasterBitImageWrapper imageWrapper = new RasterBitImageWrapper();
            imageWrapper.setJustification(EscPosConst.Justification.Center);
            // The wrapper and the dithering algorithm are shared by all strips, so each strip
            // comes out centred and dithered the same way.
            BitonalOrderedDither algorithmOD = new BitonalOrderedDither();

            for (int i = 0; i < chunks; i++) {
              int yOffset = i * VERTICAL_CHUNK_SIZE;
              int chunkHeight = Math.min(VERTICAL_CHUNK_SIZE, height - yOffset);
              Bitmap slice = Bitmap.createBitmap(bitmap[0], 0, yOffset, width, chunkHeight);

              // Each strip is dithered and written as its own raster image.
              EscPosImage escPosImage = new EscPosImage(new CoffeeImageAndroidImpl(slice), algorithmOD);
              printerAlt[0].write(imageWrapper, escPosImage);
            }

            // Feed and cut come once, after the last strip.
            printerAlt[0]
              .feed(5)
              .cut(EscPos.CutMode.FULL);

            // Sends the same byte sequence as OPEN_DRAWER after the cut when kick is true.
            if (params.getBoolean("kick")) {
              printerAlt[0]
                .write(27).write(112)
                .write(0).write(50).write(250)
                .write(27).write(112).write(1)
                .write(27).write(7).write(17).write(85)
                .write(7);
            }
            printerAlt[0].close();
            bitmap[0].recycle();
            printerAlt[0].flush();
            bitmap[0] = null;
            printerAlt[0] = null;

            // The promise is settled in this thread on both success and failure.
            promise.resolve(true);

          } catch (Exception e) {
            Log.e(TAG, "Error in print_job_thread", e);
            promise.reject(e);
          }
        });

        // The outer thread waits for the job, so the finally block releases the interface only
        // after printing ends.
        print_job_thread.start();
        print_job_thread.join();
      } catch (Exception e) {
        Log.e(TAG, "Error in main thread", e);
        promise.reject(e);
      } finally {
        // Runs on every path after the claim succeeded, including a rejected bitmap, so the
        // interface is always released and the connection closed.
        usbDeviceConnection.releaseInterface(usbInterface);
        usbDeviceConnection.close();
      }
    }).start();
  }

  /**
   * Opens a cash drawer without printing, with the route chosen by printer_type.
   */
  @ReactMethod
  public void kickDrawer(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
      // A missing or null type falls back to "network".
      String printerType = (params.hasKey("printer_type") && !params.isNull("printer_type"))  ? params.getString("printer_type") : "network";

      // The type is lowercased, so "USB" and "usb" take the same route.
      switch (Objects.requireNonNull(printerType).toLowerCase()) {
          case "network":
          case "system":
            // "network" and "system" both use the top-level printer_ip and a string printer_port
            // that is parsed into an int.
            NetworkPrinter networkPrinter = new NetworkPrinter(
              params.getString("printer_ip"),
              Integer.parseInt(Objects.requireNonNull(params.getString("printer_port")))
            );
            // Built without a width, unlike the print path, since no image is sent.
            PrinterService networkService = new PrinterService(networkPrinter);
            // Init goes out before the drawer command so the printer starts from a reset state.
            networkService.write(Commands.HW_INIT);
            networkService.openDrawer();
            networkService.close();
            break;
          case "bluetooth":
            // Uses the first paired Bluetooth printer, not one chosen by address, so with several
            // paired printers the choice depends on pairing order.
            BluetoothConnection bluetoothConnection = BluetoothPrintersConnections.selectFirstPaired();
            if (bluetoothConnection != null) {
              bluetoothConnection.write(OPEN_DRAWER);
              bluetoothConnection.send(500);
              bluetoothConnection.disconnect();
            } else {
              Log.e(TAG, "No Bluetooth printer connected");
              promise.reject("Printer", "No Bluetooth printer connected");
              return;
            }
            break;
          case "usb":
            // Uses the first connected USB printer, and needs permission granted earlier; no
            // permission request is made here.
            UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(getCurrentActivity());
            UsbManager usbManager = (UsbManager) rContext.getSystemService(Context.USB_SERVICE);

            if (usbConnection != null && usbManager != null) {
              if (usbManager.hasPermission(usbConnection.getDevice())) {
                try {
                  usbConnection.connect();
                  usbConnection.write(OPEN_DRAWER);
                  usbConnection.send(100);
                  usbConnection.disconnect();

                } catch (Exception e) {
                  Log.e(TAG, "Error while sending USB print data", e);
                  promise.reject(e);
                  return;
                }
              } else {
                Log.e(TAG, "No USB permission granted");
                promise.reject("Printer", "No USB permission granted");
                return;
              }
            } else {
              Log.e(TAG, "No USB printer connected");
              promise.reject("Printer", "No USB printer connected");
              return;
            }
            break;
          // Any other type rejects and returns, skipping the resolve below.
          default:
            promise.reject("Printer", "Invalid printer type: " + printerType);
            return;
	    }
      // Reached only by cases that break out of the switch; all failure paths return after
      // rejecting.
      promise.resolve(true);
      } catch (Exception e) {
      Log.e(TAG, "Error occurred, kicking drawer did not complete", e);
      promise.reject(e);
      }
    }).start();
  }

  /**
   * Prints through the StarIoExt command builder: renders the bitmap into one command document and
   * hands the bytes to Communication with a port name chosen from printer_type.
   */
  @ReactMethod
  public void starPrint(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        String printerType = Objects.requireNonNull(Objects.requireNonNull(params.getMap("printer")).getString("printer_type"));

        // The network check applies only to network printers; Bluetooth and USB go ahead without
        // one.
        if (!Utils.isNetworkAvailable(rContext) && printerType.equals("network")) {
         promise.reject("Printer", "No network connection");
         return;
        }

        // A missing printer_name passes an empty string to ModelCapability.
        String model = params.getMap("printer").hasKey("printer_name") ? params.getMap("printer").getString("printer_name") : "";
        // The model number picks both the paper size for the bitmap and the emulation for the
        // command builder.
        int modelNumber = ModelCapability.getModel(model);
        int paperSize = ModelCapability.getPaperSize(modelNumber);
        StarIoExt.Emulation emulation = ModelCapability.getEmulation(modelNumber);
        ICommandBuilder.PeripheralChannel CHANNEL_NUMBER_FOR_CASH_DRAWER = ICommandBuilder.PeripheralChannel.No1;

        // The document holds the bitmap, a full cut with feed and, when kick is true, a pulse on
        // drawer channel 1, in that order.
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendBitmap(PrintUtils.createBitmap(rContext, params), true, paperSize, true);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.FullCutWithFeed);

        if (params.getBoolean("kick")) {
          builder.appendPeripheral(CHANNEL_NUMBER_FOR_CASH_DRAWER);
        }
        
        builder.endDocument();
        byte[] commands = builder.getCommands();

        String portName = "";
        String portSettings = "";
        final int TIMEOUT_FOR_RECEIPT = 10000;
        final int TIMEOUT_FOR_CASH_DRAWER = 30000;

        // The port name is "TCP:" plus the IP, "BT:" plus the MAC, or "USB:" plus usb_path, which
        // may be empty; any other type leaves it empty.
        switch (printerType){
          case "network":
            portName = "TCP:" + Objects.requireNonNull(params.getMap("printer")).getString("printer_ip");
            break;
          case "bluetooth":
            portName = "BT:" + Objects.requireNonNull(params.getMap("printer")).getString("mac_address");
            break;
          case "usb":
            portName = "USB:" + (params.getMap("printer").hasKey("usb_path") ? params.getMap("printer").getString("usb_path") : "");
            break;
        }

        // Port settings are empty, with 10000 and 30000 passed as the receipt and drawer timeouts.
        Communication.sendCommands(this, commands, portName, portSettings, TIMEOUT_FOR_RECEIPT, TIMEOUT_FOR_CASH_DRAWER, getCurrentActivity(), mCallback);

        // Resolves as soon as sendCommands returns; the result handed to mCallback is not looked
        // at.
        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred, StarPRNT did not complete", e);
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Sends a document that only pulses drawer channel 1, using the same model lookup and port
   * naming as starPrint but without the network check.
   */
  @ReactMethod
  public void kickDrawerStarPrinter(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        String model = params.getMap("printer").hasKey("printer_name") ? params.getMap("printer").getString("printer_name") : "";
        int modelNumber = ModelCapability.getModel(model);
        StarIoExt.Emulation emulation = ModelCapability.getEmulation(modelNumber);
        ICommandBuilder.PeripheralChannel CHANNEL_NUMBER_FOR_CASH_DRAWER = ICommandBuilder.PeripheralChannel.No1;

        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();
        builder.appendPeripheral(CHANNEL_NUMBER_FOR_CASH_DRAWER);
        builder.endDocument();
        byte[] commands = builder.getCommands();

        String printerType = Objects.requireNonNull(Objects.requireNonNull(params.getMap("printer")).getString("printer_type"));
        String portName = "";
        String portSettings = "";
        final int TIMEOUT_FOR_RECEIPT = 10000;
        final int TIMEOUT_FOR_CASH_DRAWER = 30000;

        switch (printerType){
          case "network":
            portName = "TCP:" + Objects.requireNonNull(params.getMap("printer")).getString("printer_ip");
            break;
          case "bluetooth":
            portName = "BT:" + Objects.requireNonNull(params.getMap("printer")).getString("mac_address");
            break;
          case "usb":
            portName = "USB:" + (params.getMap("printer").hasKey("usb_path") ? params.getMap("printer").getString("usb_path") : "");
            break;
        }
        Communication.sendCommands(this, commands, portName, portSettings, TIMEOUT_FOR_RECEIPT, TIMEOUT_FOR_CASH_DRAWER, getCurrentActivity(), mCallback);

        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred, Kick CashDrawer with StarPRNT did not complete", e);
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Receives Communication's send result and does nothing with it.
   */
  private final Communication.SendCallback mCallback = (result) -> {};

  /**
   * Prints through BixolonPrinter: maps printer_type to an interface and address, scales the
   * rendered bitmap, opens, prints, optionally kicks, cuts and closes.
   */
  @ReactMethod
  public void printBixolon(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        String printerType = Objects.requireNonNull(Objects.requireNonNull(params.getMap("printer")).getString("printer_type"));

        if (!Utils.isNetworkAvailable(rContext) && printerType.equals("network")) {
          promise.reject("Printer", "No network connection");
          return;
        }

        String address = "", productName = "";
        String model = params.getMap("printer").hasKey("printer_name") ? params.getMap("printer").getString("printer_name") : "";
        BixolonPrinter bixolonPrinter = new BixolonPrinter(rContext);
        // USB is the starting interface; only "usb" keeps it, while "network", "bluetooth" and
        // unknown types replace it.
        int interfaceType = BixolonPrinter.INTERFACE_USB;

        productName = bixolonPrinter.getProductName(model);

        switch (printerType){
          case "network":
            interfaceType = BixolonPrinter.INTERFACE_NETWORK;
            address = Objects.requireNonNull(params.getMap("printer")).getString("printer_ip");
            break;
          case "bluetooth":
            interfaceType = BixolonPrinter.INTERFACE_BLUETOOTH;
            address = Objects.requireNonNull(params.getMap("printer")).getString("mac_address");
            break;
          case "usb":
            address = params.getMap("printer").hasKey("usb_path") ? params.getMap("printer").getString("usb_path") : "";
            break;
          // An unknown type falls back to the network interface with an empty address.
          default:
            interfaceType = BixolonPrinter.INTERFACE_NETWORK;
            break;
        }

        // 576 pixels by default and 520 for "72mm", the same widths as printTCP.
        int targetWidth = 576;
        String printerSize = params.getMap("printer").hasKey("paper_size") && !params.getMap("printer").isNull("paper_size") ? params.getMap("printer").getString("paper_size") : null;
        if (printerSize != null && printerSize.equals("72mm")) {
          targetWidth = 520;
        }
        Bitmap _bitmap = PrintUtils.createBitmap(rContext, params);
        int targetHeight = Math.round((float) (targetWidth * _bitmap.getHeight()) / _bitmap.getWidth());
        Bitmap bitmap = Bitmap.createScaledBitmap(_bitmap, targetWidth, targetHeight, true);

        bixolonPrinter.printerOpen(interfaceType, productName, address, false);
        // The printer is closed even when printing, the kick or the cut throws; the error then
        // still rejects through the outer catch.
        try {
          bixolonPrinter.printImage(bitmap, bixolonPrinter.getPrinterMaxWidth(), 2, 50, 0, 0);

          // The drawer opens before the cut.
          if (params.getBoolean("kick")) {
            bixolonPrinter.cashDrawerOpen();
          }

          bixolonPrinter.cutPaper();
        } finally {
          bixolonPrinter.printerClose();
        }
        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred, Bixolon print did not complete", e);
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Opens the drawer through BixolonPrinter, with the same interface and address mapping as
   * printBixolon and no network check.
   */
  @ReactMethod
  public void kickDrawerBixolon(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        String address = "", productName = "";
        String model = params.getMap("printer").hasKey("printer_name") ? params.getMap("printer").getString("printer_name") : "";
        BixolonPrinter bixolonPrinter = new BixolonPrinter(rContext);
        int interfaceType = BixolonPrinter.INTERFACE_USB;

        productName = bixolonPrinter.getProductName(model);

        String printerType = Objects.requireNonNull(Objects.requireNonNull(params.getMap("printer")).getString("printer_type"));

        switch (printerType){
          case "network":
            interfaceType = BixolonPrinter.INTERFACE_NETWORK;
            address = Objects.requireNonNull(params.getMap("printer")).getString("printer_ip");
            break;
          case "bluetooth":
            interfaceType = BixolonPrinter.INTERFACE_BLUETOOTH;
            address = Objects.requireNonNull(params.getMap("printer")).getString("mac_address");
            break;
          case "usb":
            address = params.getMap("printer").hasKey("usb_path") ? params.getMap("printer").getString("usb_path") : "";
            break;
          default:
            interfaceType = BixolonPrinter.INTERFACE_NETWORK;
            break;
        }

        bixolonPrinter.printerOpen(interfaceType, productName, address, false);
        bixolonPrinter.cashDrawerOpen();
        bixolonPrinter.printerClose();

        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred, Bixolon kick drawer did not complete", e);
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Prints on a device with a built-in Sunmi printer: starts the printer service, connects
   * Bluetooth, resizes the render to the paper width and prints, feeds and cuts.
   */
  @ReactMethod
  public void printSunmi(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        // The booleans these setup calls return are not checked here, unlike in kickDrawerSunmi.
        SunmiPrintHelper.getInstance().initSunmiPrinterService(rContext);
        BluetoothUtil.connectBlueTooth(rContext);

        String selectedSize = params.getMap("printer").hasKey("paper_size") && !params.getMap("printer").isNull("paper_size") ? params.getMap("printer").getString("paper_size") : null;
        // 570 pixels by default, 380 for "58mm" and 520 for "72mm".
        int targetWidth = 570;

        if (selectedSize != null) {
          switch (selectedSize) {
            case "58mm":
              targetWidth = 380;
              break;
            case "72mm":
              targetWidth = 520;
              break;
          }
        }

        Bitmap bitmap = PrintUtils.create(rContext, params);

        // A null render rejects before anything is sent to the printer.
        if (bitmap == null) {
          promise.reject("Bitmap creation failed", "The generated bitmap is null.");
          return;
        }

        Bitmap resizedBitmap = Utils.resizeBitmap(bitmap, targetWidth);
        SunmiPrintHelper.getInstance().setAlign(1);
        SunmiPrintHelper.getInstance().printBitmap(resizedBitmap, 0);
        SunmiPrintHelper.getInstance().feedPaper();
        SunmiPrintHelper.getInstance().cutpaper();

        // Kick is only read when the key exists and is not null, so a missing value skips the
        // drawer.
        if (params.hasKey("kick") && !params.isNull("kick") && params.getBoolean("kick")) {
          SunmiPrintHelper.openCashBox(rContext);
        }

        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred, Network printing did not complete", e);
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Makes sure the printer service and Bluetooth link are up, then asks a helper instance whether
   * the printer is connected; any exception gives false.
   */
  public boolean checkSunmiConnection() {

    try {
      SunmiPrintHelper sunmi = new SunmiPrintHelper();
      SunmiPrintHelper.getInstance().ensurePrinterConnected(rContext);
      BluetoothUtil.connectBlueTooth(rContext);
      return sunmi.isPrinterConnected(rContext);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Opens the drawer in three steps, service, Bluetooth, drawer, stopping at the first that
   * reports failure with its own error message.
   */
  @ReactMethod
  public void kickDrawerSunmi(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        if (!SunmiPrintHelper.getInstance().ensurePrinterConnected(rContext)) {
          throw new Exception("Failed to initialize Sunmi Printer Service");
        }
        if (!BluetoothUtil.connectBlueTooth(rContext)) {
          throw new Exception("Failed to connect to bluetooth");
        }
        if (!SunmiPrintHelper.openCashBox(rContext)) {
          throw new Exception("Failed to open Sunmi Cash Box");
        }

        promise.resolve(true);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred, Network printing did not complete", e);
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Returns the rendered receipt as a Base64 PNG string, so the app can preview it without
   * printing.
   */
  @ReactMethod
  public void getViewShot(ReadableMap params, Promise promise) {
    new Thread(() -> {
      try {
        Bitmap bitmap = PrintUtils.createBitmap(rContext, params);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Base64.DEFAULT inserts line breaks in the output, which the caller must allow for when
        // decoding.
        promise.resolve(Base64.encodeToString(byteArray, Base64.DEFAULT));
      } catch (Exception e) {
        e.printStackTrace();
        promise.reject(e);
      }
    }).start();
  }

  /**
   * Holds one printUSB call's connection, params and promise until the permission answer for that
   * call arrives.
   */
  private class UsbReceiver extends BroadcastReceiver {
    private final UsbConnection usbConnection;
    private final ReadableMap params;
    private final Promise promise;

    public UsbReceiver(UsbConnection usbConnection, ReadableMap params, Promise promise) {
      this.usbConnection = usbConnection;
      this.params = params;
      this.promise = promise;
    }

    /**
     * Runs on the main thread; printUSBJob starts its own thread, so printing does not block the
     * broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
        // Locking on the receiver means overlapping broadcasts reaching it are handled one at a
        // time.
        synchronized (this) {
          // One answer per printUSB call, so the receiver goes away whatever the answer.
          rContext.unregisterReceiver(this);
          UsbManager usbManager = (UsbManager) rContext.getSystemService(Context.USB_SERVICE);
          UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
          // A missing device starts no job; a denied permission rejects the call.
          if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            if (usbManager != null && usbDevice != null) {
              // printing job starts here
              printUSBJob(params, usbManager, usbDevice, promise);
            }
          } else {
            promise.reject("USB_PERMISSION_DENIED", "USB permission was denied.");
          }
        }
      }
    }
  }
}
