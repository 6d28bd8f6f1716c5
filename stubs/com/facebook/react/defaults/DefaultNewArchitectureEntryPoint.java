// Stand-in for React Native's host (not runnable on this machine): the new architecture is not on.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
    public static boolean getFabricEnabled() {
        return false;
    }
}
