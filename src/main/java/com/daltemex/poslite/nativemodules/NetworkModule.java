/*
 * Reports device connectivity to JavaScript in two ways, and both give a map with the keys
 * isConnected and isInternetReachable. CheckConnection returns the map synchronously. A system
 * network callback pushes the same kind of map as an "event.internet.status" event. The callback
 * is registered by the first addListener call and unregistered by removeListeners once the
 * subscription count falls to zero, so those two methods share listenerCount, connectivityManager
 * and networkCallback. Each event looks up the current React context when it fires and is dropped
 * if there is none.
 */
package com.daltemex.poslite.nativemodules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.daltemex.poslite.nativemodules.utils.NetworkUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class NetworkModule extends ReactContextBaseJavaModule {
    Context mContext;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Counts JS subscriptions. The callback is registered when this goes from 0 to 1 and
     * unregistered when it comes back to 0.
     */
    int listenerCount = 0;

    public NetworkModule(ReactApplicationContext reactContext) {
      super(reactContext);
      mContext = reactContext;
    }

    @Override
    public String getName() {
      return "NetworkModule";
    }

    /**
     * Runs synchronously, so the calling JS thread waits until both NetworkUtil checks have
     * returned.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap CheckConnection() {
        // The two flags come from separate NetworkUtil calls and are reported as they are; neither
        // is derived from the other.
        boolean isConnected = NetworkUtil.isConnectingToInternet(mContext);
        boolean isInternetAvailable = NetworkUtil.isInternetAvailable();

        WritableMap data = Arguments.createMap();
        data.putBoolean("isConnected", isConnected);
        data.putBoolean("isInternetReachable", isInternetAvailable);

        return data;
    }

    /**
     * JS calls this once per subscription. The first builds and registers the callback, which
     * serves every subscription; the others only count. eventName is not read.
     */
    @ReactMethod
    public void addListener(String eventName) {
      // The post-increment means the test sees the old count, so only the call that moves it from
      // 0 to 1 falls through to register. For example, a third subscription sees 2, leaves the
      // count at 3 and returns.
      if (listenerCount++ > 0) {
        return;
      }
      connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      // The request has no extra criteria, so the callback hears about any network it matches, not
      // only the active one. This is why onLost checks the active network before reporting
      // offline.
      NetworkRequest request = new NetworkRequest.Builder().build();
      networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
          ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

          // An event is sent only when the active network is connected, and its isConnected is
          // always true. With a null manager or no connected active network, nothing is sent.
          if (networkInfo != null && networkInfo.isConnected()) {
            boolean isInternetAvailable = NetworkUtil.isInternetAvailable();
            ReactApplication application = ((ReactApplication) mContext.getApplicationContext());
            // The context comes from the application's ReactInstanceManager at event time, not
            // from the module's own context. Events therefore reach whichever React instance is
            // current.
            ReactApplicationContext reactContext = (ReactApplicationContext) application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

            DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

            if (reactContext != null) {
              jsModule = application.getReactNativeHost().getReactInstanceManager()
                      .getCurrentReactContext()
                      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

              if (jsModule != null) {
                WritableMap data = Arguments.createMap();
                data.putBoolean("isConnected", true);
                data.putBoolean("isInternetReachable", isInternetAvailable);

                jsModule.emit("event.internet.status", data);
              }
            }

          }
        }

        @Override
        public void onLost(@NonNull Network network) {
          // Another connected network, such as the default one when cellular drops, keeps the
          // device online.
          NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
          if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return;
          }
          // This point is reached only when no active network is connected, so both flags are sent
          // as false without a reachability check.
          ReactApplication application = ((ReactApplication) mContext.getApplicationContext());
          ReactApplicationContext reactContext = (ReactApplicationContext) application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

          DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

          if (reactContext != null) {
            jsModule = application.getReactNativeHost().getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
          }

          if (jsModule != null) {
            WritableMap jsData = Arguments.createMap();
            jsData.putBoolean("isConnected", false);
            jsData.putBoolean("isInternetReachable", false);

            jsModule.emit("event.internet.status", jsData);
          }
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, NetworkCapabilities networkCapabilities) {
          super.onCapabilitiesChanged(network, networkCapabilities);

          ReactApplication application = ((ReactApplication) mContext.getApplicationContext());
          ReactApplicationContext reactContext = (ReactApplicationContext) application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
          boolean isInternetAvailable = NetworkUtil.isInternetAvailable();

          DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

          if (reactContext != null) {
            jsModule = application.getReactNativeHost().getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
          }

          // Both branches build the same payload: isConnected true plus the reachability just
          // measured. A network without the internet capability therefore still reports
          // isConnected true.
          if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            if (jsModule != null) {
              WritableMap jsData = Arguments.createMap();
              jsData.putBoolean("isConnected", true);
              jsData.putBoolean("isInternetReachable", isInternetAvailable);

              jsModule.emit("event.internet.status", jsData);
            }
          } else if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            if (jsModule != null) {
              WritableMap jsData = Arguments.createMap();
              jsData.putBoolean("isConnected", true);
              jsData.putBoolean("isInternetReachable", isInternetAvailable);

              jsModule.emit("event.internet.status", jsData);
            }
          }
        }
      };

      connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    /** The callback is unregistered once the last subscription is removed. */
    @ReactMethod
    public void removeListeners(Integer count) {
      // Clamped at zero, so removing more than were added (count 1 minus 3) leaves 0, not -2, and
      // a later addListener registers again.
      listenerCount = Math.max(0, listenerCount - count);
      // The null check skips unregistering when no callback is held. Nulling the field afterwards
      // makes a repeat call at zero do nothing.
      if (listenerCount == 0 && networkCallback != null) {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
      }
    }
}
