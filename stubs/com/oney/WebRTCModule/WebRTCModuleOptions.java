// Stand-in for react-native-webrtc's options (a React Native library that needs the real host):
// the settings the app gives the WebRTC module before it starts.
package com.oney.WebRTCModule;

import org.webrtc.audio.AudioDeviceModule;

public class WebRTCModuleOptions {
    private static final WebRTCModuleOptions INSTANCE = new WebRTCModuleOptions();

    public AudioDeviceModule audioDeviceModule;
    public boolean enableMediaProjectionService;

    public static WebRTCModuleOptions getInstance() {
        return INSTANCE;
    }
}
