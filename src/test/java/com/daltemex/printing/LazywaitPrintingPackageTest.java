package com.daltemex.printing;

import static org.junit.Assert.assertEquals;

import com.daltemex.poslite.HostApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LazywaitPrintingPackageTest {
    @Test
    public void registersTheThreeModulesAndMultiplies() {
        ReactContext reactContext = HostApplication.start();
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }

        assertEquals(List.of("LazywaitPrinting", "Printer", "PrinterScanner", "NetworkModule"), names);
        LazywaitPrintingModule module = HostApplication.module(reactContext, LazywaitPrintingModule.class);
        assertEquals(42, module.multiply(6, 7));
        assertEquals(0, module.multiply(65536, 65536));
    }
}
