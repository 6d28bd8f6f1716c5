package com.daltemex.poslite;

import android.app.Application;

import com.daltemex.poslite.nativemodules.NetworkPackage;
import com.daltemex.printing.LazywaitPrintingPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultReactNativeHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An application that hosts the project's packages as MainApplication lists them, with a resumed activity. */
public class HostApplication extends Application implements ReactApplication {
    public static class HostActivity extends ReactActivity {
        @Override
        protected String getMainComponentName() {
            return "POSlite";
        }
    }

    private final ReactNativeHost host = new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return List.of(new LazywaitPrintingPackage(), new NetworkPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return host;
    }

    /** Starts the host activity and returns the React context it created. */
    public static ReactContext start() {
        Robolectric.buildActivity(HostActivity.class).setup();
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(ReactContext reactContext, Class<T> type) {
        for (NativeModule module : reactContext.getNativeModules()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " registered");
    }
}
