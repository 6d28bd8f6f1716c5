// Stand-in for DantSu's ESC/POS thermal printer library (not served): the ESC/POS commands it builds.
package com.dantsu.escposprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class EscPosPrinterCommands {
    public static final byte[] RESET_PRINTER = {0x1B, 0x40};
    public static final byte[] CUT_PAPER = {0x1D, 0x56, 0x01};

    /**
     * A GS v 0 raster image command for bytesPerRow x height bytes of pixels, one bit a pixel:
     * the 8-byte header followed by zeroed image bytes for the caller to fill.
     */
    public static byte[] initGSv0Command(int bytesPerRow, int height) {
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);
        return command;
    }

    /** The GS v 0 command for the bitmap: a pixel prints when it is darker than mid grey. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] command = initGSv0Command(bytesPerRow, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }

    public static byte[] hexadecimalStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
