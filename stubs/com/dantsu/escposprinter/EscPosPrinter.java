// Stand-in for DantSu's ESC/POS thermal printer library (not served): prints formatted text whose
// lines start with [L], [C] or [R] and may hold <img>hex</img> raster images.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter extends EscPosPrinterSize {
    private static final Pattern IMAGE = Pattern.compile("<img>([0-9A-Fa-f]*)</img>");

    private final DeviceConnection printer;

    public EscPosPrinter(DeviceConnection printer, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) throws IOException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printer = printer.connect();
        this.printer.write(EscPosPrinterCommands.RESET_PRINTER);
    }

    /** Prints the text, feeds mmFeedPaper millimetres and cuts. */
    public EscPosPrinter printFormattedTextAndCut(String text, float mmFeedPaper) throws IOException {
        // Only a leading [L], [C] or [R] is read here, and tags such as `<b>` print literally.
        // DantSu's library parses those tags and several aligned columns per line.
        for (String line : text.split("\n")) {
            byte align = line.startsWith("[C]") ? (byte) 1 : line.startsWith("[R]") ? (byte) 2 : (byte) 0;
            String content = line.replaceFirst("^\\[[LCR]]", "");
            printer.write(new byte[]{0x1B, 0x61, align});
            Matcher image = IMAGE.matcher(content);
            if (image.find()) {
                printer.write(EscPosPrinterCommands.hexadecimalStringToBytes(image.group(1)));
            } else {
                printer.write((content + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        printer.write(new byte[]{0x1B, 0x4A, (byte) Math.min(255, mmToPx(mmFeedPaper))});
        printer.write(EscPosPrinterCommands.CUT_PAPER);
        printer.send();
        return this;
    }

    public void disconnectPrinter() {
        printer.disconnect();
    }
}
