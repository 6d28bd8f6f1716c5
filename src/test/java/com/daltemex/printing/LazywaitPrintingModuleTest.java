package com.daltemex.printing;

import static org.junit.Assert.assertEquals;

import com.daltemex.poslite.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LazywaitPrintingModuleTest {
    @Test
    public void multiplyWrapsLikeAnInt() {
        LazywaitPrintingModule module = Host.module(Host.start(), LazywaitPrintingModule.class);
        assertEquals(42, module.multiply(6, 7));
        assertEquals(0, module.multiply(65536, 65536));
    }
}
