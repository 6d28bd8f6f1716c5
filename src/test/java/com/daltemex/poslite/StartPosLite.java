/*
 * A runner rather than a test. After Host.start, it prints every event the React context emits and
 * the names of its native modules. Only when the calls property is set does it replay each listed
 * call by reflection. Calls run strictly one after another, and each promise is waited on for up
 * to 30 s before the next call starts. An exception from reading the file, converting an argument
 * or invoking a method ends the run and skips the remaining calls.
 */
package com.daltemex.poslite;

import com.daltemex.printing.JsonPayload;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, the Android host here, then does the JS side's part: each call
 * in the JSON file named by the system property "calls" ({"module", "method", "args"}) goes to the
 * native module registered under that name, and what it returns, resolves, rejects or emits is
 * printed. Run by the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPosLite {
    /**
     * Caps printed values: a 200-character text prints its first 120 characters followed by "...
     * (200 characters)".
     */
    private static String show(Object value) {
        String text = String.valueOf(value);
        return text.length() > 120 ? text.substring(0, 120) + "... (" + text.length() + " characters)" : text;
    }

    /**
     * Converts one JSON argument to the parameter's type. Objects and arrays become bridge maps
     * and arrays through JsonPayload, and numbers narrow to int or double. Anything else, such as
     * a string or boolean, passes through unchanged. A JSON value of the wrong kind fails with a
     * ClassCastException.
     */
    private static Object argument(Class<?> type, Object json) throws Exception {
        if (type == ReadableMap.class) {
            return JsonPayload.map((JSONObject) json);
        } else if (type == ReadableArray.class) {
            return JsonPayload.array((JSONArray) json);
        } else if (type == int.class || type == Integer.class) {
            return ((Number) json).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) json).doubleValue();
        }
        return json;
    }

    @Test
    public void start() throws Exception {
        ReactContext reactContext = Host.start();
        // Registered before any call, so events emitted during a call print between its call line
        // and its outcome.
        reactContext.addEventListener((name, data) -> System.out.println("event " + name + ": " + show(data)));
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }
        System.out.println("MainApplication started, MainActivity resumed; native modules: " + String.join(", ", names));

        String calls = System.getProperty("calls");
        // Without the property, the run only starts the app and lists its modules.
        if (calls == null) {
            return;
        }
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject call = list.getJSONObject(i);
            // A missing or non-array "args" counts as no arguments.
            JSONArray args = call.optJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args");
            System.out.println("call " + call.getString("module") + "." + call.getString("method") + show(args));
            NativeModule module = null;
            // Every module is compared, so with duplicate names the last match wins. The same
            // holds for overloaded methods below.
            for (NativeModule candidate : reactContext.getNativeModules()) {
                if (candidate.getName().equals(call.getString("module"))) {
                    module = candidate;
                }
            }
            Method method = null;
            for (Method candidate : module == null ? new Method[0] : module.getClass().getMethods()) {
                // Only ReactMethod-annotated methods count, matching what JS can call through the
                // bridge.
                if (candidate.getName().equals(call.getString("method")) && candidate.isAnnotationPresent(ReactMethod.class)) {
                    method = candidate;
                }
            }
            if (method == null) {
                System.out.println("  no such native method");
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            PromiseImpl promise = null;
            for (int j = 0, k = 0; j < types.length; j++) {
                // A Promise parameter gets a fresh promise and uses no JSON argument, so k counts
                // args separately from j. For example, (ReadableMap, Promise) with one arg uses
                // args[0] for the map. Too few args throws from args.get and ends the run.
                values[j] = types[j] == Promise.class ? (promise = new PromiseImpl()) : argument(types[j], args.get(k++));
            }
            // An exception thrown by the native method propagates and stops the remaining calls.
            Object result = method.invoke(module, values);
            if (promise == null) {
                // The bridge hands JS a return value only from a synchronous method.
                boolean synchronous = method.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod();
                System.out.println(synchronous ? "  returned " + show(result) : "  returned nothing to JS");
                continue;
            }
            // At most 300 rounds of await(100), idling the main looper between them, which is the
            // 30 s the message below reports. Idling runs work the module posted to the main
            // thread.
            for (int wait = 0; wait < 300 && !promise.await(100); wait++) {
                ShadowLooper.idleMainLooper();
            }
            if (!promise.isSettled()) {
                System.out.println("  still pending after 30 s");
            } else if (promise.isRejected()) {
                System.out.println("  rejected " + promise.getCode() + ": " + promise.getMessage());
            } else {
                System.out.println("  resolved " + show(promise.getValue()));
            }
        }
        // Gives background work half a second, then runs what it posted to the main looper, so
        // late events still print before the run ends.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }
}
