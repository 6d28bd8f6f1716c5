// Stand-in for React Native's bridge (not runnable on this machine): the context native modules
// live in. Events a module emits reach the listeners the host side added.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<RCTDeviceEventEmitter> eventListeners = new CopyOnWriteArrayList<>();
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public void addEventListener(RCTDeviceEventEmitter listener) {
        eventListeners.add(listener);
    }

    /**
     * Only RCTDeviceEventEmitter is served, its events going to the listeners added here; other
     * interfaces give null, where React Native sends calls to JS.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != RCTDeviceEventEmitter.class) {
            return null;
        }
        RCTDeviceEventEmitter emitter = (eventName, data) -> {
            for (RCTDeviceEventEmitter listener : eventListeners) {
                listener.emit(eventName, data);
            }
        };
        return jsInterface.cast(emitter);
    }
}
