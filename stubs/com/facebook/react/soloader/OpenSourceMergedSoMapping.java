// Stand-in for React Native's merged native-library mapping (not runnable on this machine).
package com.facebook.react.soloader;

public class OpenSourceMergedSoMapping {
    public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();
}
