/*
 * Registers the printing library's native modules with React Native and keeps a static application
 * context for library code that has none of its own. initialize must run before getLibraryContext,
 * which throws otherwise. createNativeModules builds a new LazywaitPrintingModule, Printer and
 * PrinterScanner for each React context, and no view managers are provided.
 */
package com.daltemex.printing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.daltemex.printing.NativeModulesClasses.Printer;
import com.daltemex.printing.NativeModulesClasses.PrinterScanner;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LazywaitPrintingPackage implements ReactPackage {

    private static Context libraryContext;

    public static void initialize(Context context) {
        // Keeps the application context, not the one passed in, so an Activity passed here is not
        // held by the static field.
        libraryContext = context.getApplicationContext();
    }

    public static Context getLibraryContext() {
        if (libraryContext == null) {
            throw new IllegalStateException("LazywaitPrintingPackage is not initialized. Call initialize(context) first.");
        }

        return libraryContext;
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new LazywaitPrintingModule(reactContext));
        modules.add(new Printer(reactContext));
        modules.add(new PrinterScanner(reactContext));

        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
