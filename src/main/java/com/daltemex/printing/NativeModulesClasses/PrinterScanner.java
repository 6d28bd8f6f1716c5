/*
 * Finds printers for the JS side over several transports. USB devices come from the ESC/POS
 * connection list, bonded Bluetooth devices are filtered by name, StarIOPort searches by port
 * prefix, SearchNetworkPrinter runs a network task, and the epos2 Discovery API reports devices
 * through a callback. Each promise-based search resolves an array of maps with keys such as
 * printer_name and mac_address, and rejects with the caught exception. Discovery instead emits one
 * onDiscovery event per device. startDiscovery must run first, because it fills the activity and
 * reactContext fields that the discovery listener and the location-settings check read. It also
 * asks for storage and fine-location permissions and re-asks for any that come back denied.
 */
package com.daltemex.printing.NativeModulesClasses;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bxl.config.util.BXLNetwork;
import com.daltemex.printing.NativeModulesClasses.utils.BixolonUtils.SearchNetworkPrinter;
import com.daltemex.printing.R;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class PrinterScanner extends ReactContextBaseJavaModule implements PermissionListener {

  /**
   * Marks permission requests made by this module, so that onRequestPermissionsResult can tell
   * them apart from results carrying other codes.
   */
  private static final int REQUEST_PERMISSION = 100;
  Context rContext;
  /**
   * These three fields stay null until startDiscovery sets them; the discovery listener and
   * enableLocationSetting read them.
   */
  Activity activity = null;
  ReactInstanceManager reactInstanceManager = null;
  ReactContext reactContext = null;

  /**
   * The Discovery API calls this once for each device found. The map is built and emitted on the
   * UI thread through the reactContext field stored by startDiscovery.
   */
  private final DiscoveryListener mDiscoveryListener = (deviceInfo) -> UiThreadUtil.runOnUiThread(new Runnable() {
    @Override
    public synchronized void run() {
      WritableMap data = Arguments.createMap();

      data.putString("printer_name", deviceInfo.getDeviceName());
      data.putString("ip_address", deviceInfo.getIpAddress());
      data.putString("mac_address", deviceInfo.getMacAddress());
      data.putString("target", deviceInfo.getTarget());

      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("onDiscovery", data);
    }
  });


  public PrinterScanner(ReactApplicationContext reactContext) {
    super(reactContext);
    rContext = reactContext;
  }

  @NonNull
  @Override
  public String getName() {
    return "PrinterScanner";
  }

  @ReactMethod
  public void getUsbDevices(Promise promise) {
    try {
      UsbConnection[] usbPrinter = new UsbPrintersConnections(rContext).getList();

      WritableArray printersList = Arguments.createArray();

      for (int i = 0; i < usbPrinter.length; i++) {
        WritableMap data = Arguments.createMap();
        // The trimmed device name serves as both printer_name and usb_path. The network fields are
        // sent empty so that every entry carries the same keys as the other searches.
        String usbPath = usbPrinter[i].getDevice().getDeviceName().trim();

        data.putString("printer_name", usbPath);
        data.putString("ip_address", "");
        data.putString("mac_address", "");
        data.putString("usb_path", usbPath);
        data.putString("type", "usb");

        printersList.pushMap(data);
      }

      promise.resolve(printersList);
    } catch (Exception exception) {
      Log.e("POS", exception.getMessage());
      promise.reject(exception);
    }
  }

  @ReactMethod
  public void searchBixolonPrinter(String interfaceType, Promise promise) {
    try {
      WritableArray printersList = Arguments.createArray();

      // If interfaceType is null, the switch throws NullPointerException and the catch rejects the
      // promise. Other unknown values match no case and resolve an empty array. In the network
      // case the search runs as a separate task and adds nothing to printersList, so this promise
      // resolves with an empty array.
      switch (interfaceType) {
        case "network":
          BXLNetwork.setWifiSearchOption(5, 1.0F);
          new SearchNetworkPrinter(rContext, getCurrentActivity()).execute();
          break;
        case "bluetooth":
          // On a device with no Bluetooth adapter, getDefaultAdapter returns null and the next
          // call throws, which the catch turns into a rejection.
          BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
          Set<BluetoothDevice> btDevices = btAdapter.getBondedDevices();

          // Turn the String Array to List:
          String[] modelsArray = rContext.getResources().getStringArray(R.array.modelList);
          List<String> printerModelsList = Arrays.asList(modelsArray);

          // These lower-case fragments are tested against the lower-cased name. For example,
          // "Kitchen BTP-80" becomes "kitchen btp-80", which contains "btp", so the device is kept
          // as a Printer.
          List<String> printerKeywordsList = Arrays.asList("printer", "print", "btp", "prt");

          for (BluetoothDevice btDevice : btDevices) {

            String deviceName = btDevice.getName() != null ? btDevice.getName().toLowerCase() : "";

            boolean isPrinter = printerKeywordsList.stream().anyMatch(deviceName::contains);

            // Devices with no name are kept and tagged Unknown, while named devices that match no
            // fragment are dropped. printer_name reads the raw getName(), so it is null when the
            // system gives no name.
            if (isPrinter || deviceName.isEmpty()) {
              WritableMap data = Arguments.createMap();

              data.putString("mac_address", btDevice.getAddress());
              data.putString("printer_name", btDevice.getName());
              data.putString("ip_address", "");
              data.putString("target", "BT:" + btDevice.getAddress());
              data.putString("type", "bluetooth");
              data.putString("device_type", isPrinter ? "Printer" : "Unknown");

              printersList.pushMap(data);
            }
          }
          break;
      }
      promise.resolve(printersList);
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.e("POS", exception.getMessage());
      promise.reject(exception);
    }
  }

  @ReactMethod
  public void searchBluetoothPrinter(Promise promise) {
    try {
      WritableArray printersList = Arguments.createArray();

      BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

      // Here a missing adapter and an empty bonded set both reject with named codes. If there are
      // bonded devices but none passes the name test, the promise still resolves with an empty
      // array.
      if (btAdapter == null) {
        promise.reject("BLUETOOTH_NOT_AVAILABLE", "Bluetooth is not available on this device.");
        return;
      }

      Set<BluetoothDevice> btDevices = btAdapter.getBondedDevices();

      if (btDevices == null || btDevices.isEmpty()) {
        promise.reject("NO_BONDED_DEVICES", "No bonded Bluetooth devices found.");
        return;
      }

      List<String> printerKeywordsList = Arrays.asList("printer", "print", "btp", "prt");

      // Uses the same name test and map layout as the Bluetooth branch of searchBixolonPrinter.
      for (BluetoothDevice btDevice : btDevices) {
        String deviceName = btDevice.getName() != null ? btDevice.getName().toLowerCase() : "";
        boolean isPrinter = printerKeywordsList.stream().anyMatch(deviceName::contains);

        if (isPrinter || deviceName.isEmpty()) {
          WritableMap data = Arguments.createMap();

          data.putString("mac_address", btDevice.getAddress());
          data.putString("printer_name", btDevice.getName());
          data.putString("ip_address", "");
          data.putString("target", "BT:" + btDevice.getAddress());
          data.putString("type", "bluetooth");
          data.putString("device_type", isPrinter ? "Printer" : "Unknown");

          printersList.pushMap(data);
        }
      }

      promise.resolve(printersList);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("POS", e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void searchStarPrinter(String interfaceType, Promise promise) {
    try {
      List<PortInfo> mStarPortList = null;

      // The prefix passed to searchPrinter picks the transport. Any other interfaceType leaves the
      // list null, and the promise resolves with an empty array.
      switch (interfaceType) {
        case "network":
          mStarPortList = StarIOPort.searchPrinter("TCP:", rContext);
          break;
        case "bluetooth":
          mStarPortList = StarIOPort.searchPrinter("BT:", rContext);
          break;
        case "usb":
          mStarPortList = StarIOPort.searchPrinter("USB:", rContext);
          break;
      }

      WritableArray printersList = Arguments.createArray();

      if (mStarPortList != null) {
        for (PortInfo info : mStarPortList) {
          WritableMap data = Arguments.createMap();
          // These maps use port_name and usb_serial_number and leave out the ip_address and type
          // keys that the other searches send.
          data.putString("mac_address", info.getMacAddress());
          data.putString("port_name", info.getPortName());
          data.putString("printer_name", info.getModelName());
          data.putString("usb_serial_number", info.getUSBSerialNumber());

          printersList.pushMap(data);
        }
      }

      promise.resolve(printersList);
    } catch (Exception e) {
      Log.e("POS", e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void startDiscovery() {
    // Stores the activity and the current React context for the discovery listener and
    // enableLocationSetting to use later.
    activity = getCurrentActivity();
    ReactApplication reactApplication = ((ReactApplication) rContext.getApplicationContext());
    reactInstanceManager = reactApplication.getReactNativeHost().getReactInstanceManager();
    reactContext = reactInstanceManager.getCurrentReactContext();

    // Neither step waits for the user. The permission dialog and the location-settings check
    // finish asynchronously, so Discovery.start is called before either is answered.
    requestRuntimePermission();
    enableLocationSetting();

    FilterOption filterOption = new FilterOption();
    filterOption.setPortType(0);
    // The probe goes to the all-ones broadcast address, which reaches only the local network
    // segment.
    filterOption.setBroadcast("255.255.255.255");
    filterOption.setDeviceModel(0);
    filterOption.setEpsonFilter(0);
    filterOption.setDeviceType(0);


    try {
      // Any exception is only logged. The method returns nothing, so JS cannot tell whether
      // discovery started.
      Discovery.start(rContext, filterOption, mDiscoveryListener);
    } catch (Exception e) {
      Log.e("POS", e.getMessage());
    }
  }


  @ReactMethod
  public void stopDiscovery() {
    try {
      // An Epos2Exception from stop is caught and ignored, so JS never sees a stop failure.
      Discovery.stop();
    } catch (Epos2Exception e) {
    }
  }

  private void requestRuntimePermission() {
    // The current activity must implement PermissionAwareActivity or this cast throws. A null
    // activity casts to null, and then nothing is requested.
    PermissionAwareActivity activity = (PermissionAwareActivity) getCurrentActivity();

    int writeExternalStoragePermission = ContextCompat.checkSelfPermission(rContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int accessFineLocationPermission = ContextCompat.checkSelfPermission(rContext, Manifest.permission.ACCESS_FINE_LOCATION);

    List<String> listPermissionsNeeded = new ArrayList<>();

    // Only denied permissions are requested. For example, storage granted and location denied
    // gives a one-item request for ACCESS_FINE_LOCATION; with both granted nothing is requested.
    if (writeExternalStoragePermission == PackageManager.PERMISSION_DENIED) {
      listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    if (accessFineLocationPermission == PackageManager.PERMISSION_DENIED) {
      listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    if (!listPermissionsNeeded.isEmpty() && activity != null) {
      // Passing this as the listener sends the user's answer to onRequestPermissionsResult.
      activity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION, this);
    }
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Returning false for other request codes or an empty result leaves this listener attached.
    // Returning true at the end lets the activity release it.
    if (requestCode != REQUEST_PERMISSION) {
      return false;
    }

    if (grantResults.length == 0) {
      return false;
    }

    PermissionAwareActivity activity = (PermissionAwareActivity) getCurrentActivity();
    List<String> listPermissionsNeeded = new ArrayList<>();

    // Walks permissions and grantResults together, index by index, and collects each of the two
    // permissions that came back denied.
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
        grantResults[i] == PackageManager.PERMISSION_DENIED) {
        listPermissionsNeeded.add(permissions[i]);
      }

      if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
        grantResults[i] == PackageManager.PERMISSION_DENIED) {
        listPermissionsNeeded.add(permissions[i]);
      }
    }

    if (!listPermissionsNeeded.isEmpty() && activity != null) {
      // Denied permissions are asked for once more, this time through ActivityCompat and without
      // passing this listener.
      ActivityCompat.requestPermissions((Activity) activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION);
    }

    return true;
  }

  private void enableLocationSetting() {
    // Runs on the UI thread and uses the activity field from startDiscovery both for the settings
    // client and as the scope of the two task listeners.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LocationRequest locationRequest = LocationRequest.create();

        // Asks whether current settings allow high-accuracy updates at a 10000 ms interval, with a
        // 5000 ms fastest interval.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
          .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(activity);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // When the settings already meet the request, nothing more is done.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
          @Override
          public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

          }
        });

        task.addOnFailureListener(activity, new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
            // Only a resolvable failure opens the system dialog that asks the user to change
            // settings, with its result sent to the activity under request code 6. Any other
            // failure, or a failure to send the intent, is ignored.
            if (e instanceof ResolvableApiException) {
              ResolvableApiException resolvable = (ResolvableApiException) e;
              try {
                resolvable.startResolutionForResult(activity, 6);
              } catch (IntentSender.SendIntentException ignored) {
              }
            }
          }
        });
      }
    });
  }
}
