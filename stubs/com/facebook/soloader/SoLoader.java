// Stand-in for SoLoader: React Native's native libraries are built for Android and do not load on
// this machine, so there is nothing for init to load.
package com.facebook.soloader;

import android.content.Context;

import com.facebook.react.soloader.OpenSourceMergedSoMapping;

import java.io.IOException;

public class SoLoader {
    public static void init(Context context, OpenSourceMergedSoMapping mapping) throws IOException {
    }
}
