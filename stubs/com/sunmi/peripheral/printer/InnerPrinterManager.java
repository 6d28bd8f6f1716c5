// Stand-in for Sunmi's printer service (a device's system service): binds the built-in printer,
// which only Sunmi devices have.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Build;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();
    private final SunmiPrinterService service = new SunmiPrinterService();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** False on a device that is not a Sunmi; otherwise the callback gets the service. */
    public boolean bindService(Context context, InnerPrinterCallback callback) {
        if (!"SUNMI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        callback.onConnected(service);
        return true;
    }

    public boolean hasPrinter(SunmiPrinterService service) {
        return service != null && service.updatePrinterState() == SunmiPrinterService.STATE_NORMAL;
    }
}
