// Stand-in for React Native's bridge (not runnable on this machine): makes the maps and arrays
// that native modules hand back to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
