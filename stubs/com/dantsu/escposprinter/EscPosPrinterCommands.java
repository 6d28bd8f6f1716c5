// Stand-in for DantSu's ESC/POS thermal printer library (not served): the ESC/POS commands it builds.
package com.dantsu.escposprinter;

public class EscPosPrinterCommands {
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
}
