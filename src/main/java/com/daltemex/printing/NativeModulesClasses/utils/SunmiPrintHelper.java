package com.daltemex.printing.NativeModulesClasses.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * The built-in printer of Sunmi devices, through Sunmi's printer service. Calls made before the
 * service is bound do nothing.
 */
public class SunmiPrintHelper {
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrinterService sunmiPrinterService;

    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
        }
    };

    public SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
    }

    /** Binds the service if it is not bound yet; true once it is. */
    public boolean ensurePrinterConnected(Context context) {
        if (sunmiPrinterService == null) {
            initSunmiPrinterService(context);
        }
        return sunmiPrinterService != null;
    }

    /** Whether the service is bound and reports a working printer. */
    public boolean isPrinterConnected(Context context) {
        return ensurePrinterConnected(context) && InnerPrinterManager.getInstance().hasPrinter(sunmiPrinterService);
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlign(int align) {
        if (sunmiPrinterService != null) {
            sunmiPrinterService.setAlignment(align);
        }
    }

    /** orientation 0 prints the bitmap as it is. */
    public void printBitmap(Bitmap bitmap, int orientation) {
        if (sunmiPrinterService != null) {
            sunmiPrinterService.printBitmap(bitmap);
            if (orientation != 0) {
                sunmiPrinterService.lineWrap(1);
            }
        }
    }

    public void feedPaper() {
        if (sunmiPrinterService != null) {
            sunmiPrinterService.lineWrap(3);
        }
    }

    public void cutpaper() {
        if (sunmiPrinterService != null) {
            sunmiPrinterService.cutPaper();
        }
    }

    /** False when the printer service cannot be bound. */
    public static boolean openCashBox(Context context) {
        if (!helper.ensurePrinterConnected(context)) {
            return false;
        }
        helper.sunmiPrinterService.openDrawer();
        return true;
    }
}
