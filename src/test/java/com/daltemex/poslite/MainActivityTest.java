/*
 * A single smoke test of a started MainActivity. It checks that the decor view carries the
 * immersive system UI flags, that the React context its host created holds exactly four native
 * modules in the asserted order, and that this activity is the context's current one.
 */
package com.daltemex.poslite;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void appStartsImmersiveWithItsNativeModulesReachable() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking tests only the immersive bits, so other visibility flags set on the view do not
        // fail the check.
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        ReactContext reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }
        // List equality checks names, count and order, so registering, dropping or reordering a
        // module fails here.
        assertEquals(List.of("LazywaitPrinting", "Printer", "PrinterScanner", "NetworkModule"), names);
        // The context must point at this very activity instance.
        assertEquals(activity, reactContext.getCurrentActivity());
    }
}
