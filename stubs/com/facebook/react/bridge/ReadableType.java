// Stand-in for React Native's bridge (not runnable on this machine): the kinds of value a map or array holds.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
