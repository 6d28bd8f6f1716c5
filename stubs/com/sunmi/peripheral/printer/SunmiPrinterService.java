// Stand-in for Sunmi's printer service (a device's system service): the built-in printer, which
// here keeps a log of what it was told to do.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SunmiPrinterService {
    public static final int STATE_NORMAL = 1;

    private final List<String> log = new ArrayList<>();

    public synchronized int updatePrinterState() {
        return STATE_NORMAL;
    }

    public synchronized void setAlignment(int alignment) {
        log.add("align " + alignment);
    }

    public synchronized void printBitmap(Bitmap bitmap) {
        log.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public synchronized void lineWrap(int lines) {
        log.add("feed " + lines);
    }

    public synchronized void cutPaper() {
        log.add("cut");
    }

    public synchronized void openDrawer() {
        log.add("drawer");
    }

    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }
}
