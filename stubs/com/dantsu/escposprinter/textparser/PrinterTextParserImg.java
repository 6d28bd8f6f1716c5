// Stand-in for DantSu's ESC/POS thermal printer library (not served): turns an image into the
// hexadecimal text of its raster command, for an <img> tag.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;

import com.dantsu.escposprinter.EscPosPrinterCommands;
import com.dantsu.escposprinter.EscPosPrinterSize;

public class PrinterTextParserImg {
    /** Images wider than the paper are scaled down to it. */
    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        int width = printerSize.getPrinterWidthPx();
        if (bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.round((float) width * bitmap.getHeight() / bitmap.getWidth()), true);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : EscPosPrinterCommands.bitmapToBytes(bitmap)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
