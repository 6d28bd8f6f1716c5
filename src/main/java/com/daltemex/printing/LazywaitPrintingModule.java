/*
 * Exposes one synchronous JS method, under the module name LazywaitPrinting, that returns the
 * product of two ints.
 */
package com.daltemex.printing;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LazywaitPrintingModule extends ReactContextBaseJavaModule {
    public LazywaitPrintingModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LazywaitPrinting";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int multiply(int a, int b) {
        // Java int multiplication wraps on overflow; for example, 65536 * 65536 gives 0.
        return a * b;
    }
}
