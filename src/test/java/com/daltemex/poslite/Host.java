package com.daltemex.poslite;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does, MainApplication then MainActivity, and finds its native modules. */
public final class Host {
    private Host() {}

    /** Resumes MainActivity and returns the React context its host created. */
    public static ReactContext start() {
        Robolectric.buildActivity(MainActivity.class).setup();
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
