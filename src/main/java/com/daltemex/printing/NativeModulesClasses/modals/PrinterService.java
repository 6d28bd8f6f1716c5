package com.daltemex.printing.NativeModulesClasses.modals;

import android.graphics.Bitmap;

import com.daltemex.printing.NativeModulesClasses.modals.print.Commands;
import com.daltemex.printing.NativeModulesClasses.modals.print.NetworkPrinter;
import com.daltemex.printing.NativeModulesClasses.utils.PrintUtils;

import java.io.IOException;

/**
 * Prints on a network printer with ESC/POS: images as GS v 0 rasters at the service's width in
 * dots, then the feed and cut, and the cash drawer pulse.
 */
public class PrinterService {
    private static final int DEFAULT_WIDTH = 576;

    private final NetworkPrinter printer;
    private final int width;

    public PrinterService(NetworkPrinter printer) {
        this(printer, DEFAULT_WIDTH);
    }

    public PrinterService(NetworkPrinter printer, int width) {
        this.printer = printer;
        this.width = width;
    }

    public void write(byte[] bytes) throws IOException {
        printer.write(bytes);
    }

    /** Prints the image scaled to the service's width, then cuts when asked and kicks the drawer when asked. */
    public void printImage(Bitmap image, boolean cut, boolean kickDrawer) throws IOException {
        Bitmap scaled = image.getWidth() == width ? image
                : Bitmap.createScaledBitmap(image, width, Math.round((float) width * image.getHeight() / image.getWidth()), true);
        write(Commands.HW_INIT);
        write(PrintUtils.bitmapToBytes(scaled, true));
        if (cut) {
            write(Commands.FEED_LINES);
            write(Commands.PAPER_FULL_CUT);
        }
        if (kickDrawer) {
            openDrawer();
        }
    }

    public void openDrawer() throws IOException {
        write(Commands.CD_KICK_2);
    }

    public void close() throws IOException {
        printer.close();
    }
}
