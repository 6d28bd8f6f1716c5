/*
 * Checks that the multiply bridge method returns int products that wrap on overflow, and that its
 * ReactMethod annotation marks it as a blocking synchronous call.
 */
package com.daltemex.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltemex.poslite.Host;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LazywaitPrintingModuleTest {
    @Test
    public void multiplyWrapsLikeAnIntAndReturnsToJs() throws Exception {
        LazywaitPrintingModule module = Host.module(Host.start(), LazywaitPrintingModule.class);
        assertEquals(42, module.multiply(6, 7));
        // 65536 times 65536 is 2^32, which wraps to 0 in 32-bit int arithmetic.
        assertEquals(0, module.multiply(65536, 65536));
        assertTrue("the bridge hands JS the product", LazywaitPrintingModule.class.getMethod("multiply", int.class, int.class)
                .getAnnotation(ReactMethod.class).isBlockingSynchronousMethod());
    }
}
