package com.facebook.react;

import com.daltemex.printing.LazywaitPrintingPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages of the native libraries linked into the app, as React Native's build lists them.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new LazywaitPrintingPackage());
        return packages;
    }
}
