// Stand-in for Epson's ePOS2 SDK (not served): its error, with a status code.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_PROCESSING = 5;

    public Epos2Exception(int errorStatus) {
        super("ePOS2 error " + errorStatus);
    }
}
