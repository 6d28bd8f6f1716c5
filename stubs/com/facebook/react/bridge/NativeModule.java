// Stand-in for React Native's bridge (not runnable on this machine): a module JS reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
