/*
 * Sets up the application process by giving the React Native configuration and starting native
 * services at launch. The host takes the autolinked package list plus a network package, loads the
 * "index" bundle and runs Hermes, with developer support and the new architecture both off. At
 * startup onCreate initializes the printing package and gives the WebRTC module an audio device
 * module. It then disables right-to-left layout, starts push notifications with verbose logging,
 * asks for notification permission, and finally initializes native library loading.
 */
package com.daltemex.poslite;

import android.app.Application;
import android.media.AudioAttributes;

import com.daltemex.poslite.nativemodules.NetworkPackage;
import com.daltemex.printing.LazywaitPrintingPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.oney.WebRTCModule.WebRTCModuleOptions;

import java.io.IOException;
import java.util.List;

import org.webrtc.audio.JavaAudioDeviceModule;

public class MainApplication extends Application implements ReactApplication {

  private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

  /**
   * The host is built once per application and returned by getReactNativeHost, so every activity
   * uses this same configuration.
   */
  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // The app's own network module is added to the end of the autolinked packages, which
          // means the returned list must accept additions.
          List<ReactPackage> packages = new PackageList(this).getPackages();
          packages.add(new NetworkPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return true;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LazywaitPrintingPackage.initialize(this);
        WebRTCModuleOptions options = WebRTCModuleOptions.getInstance();
        // The WebRTC module reads its audio device module from the shared options, so WebRTC audio
        // is played with media usage and the speech content type.
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();

        options.audioDeviceModule = JavaAudioDeviceModule.builder(this)
            .setAudioAttributes(audioAttributes)
            .createAudioDeviceModule();

        I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
        // Passing false stops the layout from mirroring, even when the device locale reads right
        // to left.
        sharedI18nUtilInstance.allowRTL(getApplicationContext(), false);

    // Verbose logging
    OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

    // OneSignal Initialization
    OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

    // Ask for notification permission; whether it was granted is not acted on.
    OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {
        if (r.isSuccess()) {
            r.getData().booleanValue();
        }
    }));

    try {
      // Loads native libraries with the merged library mapping. An IOException is only printed, so
      // startup carries on.
      SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
    } catch (IOException e) {
      System.out.println(e.toString());
    }
  }
}
