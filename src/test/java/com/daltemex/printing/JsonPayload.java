/*
 * Reads JSON from classpath resources and converts org.json objects and arrays into React Native's
 * JavaOnlyMap and JavaOnlyArray. map and array call each other for nested values. Each value is
 * mapped by its type: JSON null becomes null, booleans stay booleans, every number becomes a
 * double, objects and arrays are converted recursively, and anything else becomes its string form.
 * arrayAt then walks a dotted key path through such a map down to an array.
 */
package com.daltemex.printing;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Turns JSON test data into the maps and arrays that JS hands to the native modules. */
public final class JsonPayload {
    private JsonPayload() {}

    public static JSONObject json(String resource) throws IOException, JSONException {
        // getResourceAsStream resolves the name relative to this class's package unless it begins
        // with a slash. The whole stream is decoded as UTF-8.
        try (InputStream in = JsonPayload.class.getResourceAsStream(resource)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JavaOnlyMap map(JSONObject json) throws JSONException {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Compared by identity with JSONObject.NULL, the sentinel org.json uses for JSON null.
            // It has to come before the instanceof checks, which it would not match.
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Integers become doubles too, so a JSON 3 is stored as the double 3.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                map.putMap(key, map((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, array((JSONArray) value));
            } else {
                // Strings land here, and toString also keeps any other type readable.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    public static JavaOnlyArray array(JSONArray json) throws JSONException {
        JavaOnlyArray array = new JavaOnlyArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                // The same type mapping as in map, so arrays and objects nest to any depth.
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                array.pushMap(map((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(array((JSONArray) value));
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    public static ReadableArray arrayAt(ReadableMap map, String dottedPath) {
        // Splits on literal dots. For the path printer.lines, keys is [printer, lines]: the loop
        // descends into the printer map and the array under lines is returned. A path with no dot
        // reads the array straight from the given map.
        String[] keys = dottedPath.split("\\.");
        ReadableMap parent = map;
        for (int i = 0; i < keys.length - 1; i++) {
            parent = parent.getMap(keys[i]);
        }
        return parent.getArray(keys[keys.length - 1]);
    }
}
