package com.daltemex.printing.NativeModulesClasses.modals.print;

/**
 * ESC/POS commands the raw network client sends.
 */
public class Commands {
    /** ESC @: resets the printer to its power-on settings. */
    public static final byte[] HW_INIT = {0x1B, 0x40};
    /** ESC d 5: feeds five lines, so the last printed row clears the cutter. */
    public static final byte[] FEED_LINES = {0x1B, 0x64, 0x05};
    /** GS V 0: full cut. */
    public static final byte[] PAPER_FULL_CUT = {0x1D, 0x56, 0x00};
    /** ESC p 0: pulses the cash drawer on pin 2 for 50 ms on, 500 ms off. */
    public static final byte[] CD_KICK_2 = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
}
