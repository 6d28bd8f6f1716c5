// Stand-in for DantSu's ESC/POS thermal printer library (not served): a printer's resolution and
// paper width.
package com.dantsu.escposprinter;

public class EscPosPrinterSize {
    public static final float INCH_TO_MM = 25.4f;

    protected final int printerDpi;
    protected final float printerWidthMM;
    protected final int printerNbrCharactersPerLine;

    public EscPosPrinterSize(int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public int getPrinterWidthPx() {
        return Math.round(printerWidthMM * printerDpi / INCH_TO_MM);
    }

    public int mmToPx(float mm) {
        return Math.round(mm * printerDpi / INCH_TO_MM);
    }
}
