package com.daltemex.printing.NativeModulesClasses.utils.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.daltemex.printing.NativeModulesClasses.drawreceipt.ReceiptBuilder;
import com.daltemex.printing.NativeModulesClasses.utils.PrintUtils;
import com.daltemex.printing.R;
import com.facebook.react.bridge.ReadableMap;

/**
 * Builds a short diagnostic receipt from the terminal and printer settings.
 */
public class TestPrint {
    private static Typeface regularFont;

    private static Typeface boldFont;

    // Creates a test print receipt containing important info and logo
    public static Bitmap createTestPrint(Context context, ReadableMap params) throws Exception {

        regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");

        // Extract terminal and printer details
        ReadableMap terminal = params.getMap("terminal");
        // Nothing here is null-checked. params must hold "terminal" (with terminal_name and
        // letter), "printer" (with printer_type and display_name) and "app_version"; a missing map
        // throws.
        boolean isNetwork = params.getMap("printer").getString("printer_type").equals("network");

        // Start building the receipt layout
        ReceiptBuilder rb = new ReceiptBuilder(1200);

        // Load and scale company logo
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        logo = Bitmap.createScaledBitmap(logo, 400, 100, true);


        rb.setMargin(30,20).
                setTypeface(regularFont).setAlign(Paint.Align.CENTER).setColor(Color.BLACK).setTextSize(60)
                .addText("OK", true)  // Print a friendly test message
                .addImage(logo)     // Print logo image
                .addBlankSpace(40)  // Add spacing
                .addLine()          // Draw separator line
                .addBlankSpace(20); // Spacing after line

// Print terminal name with its letter

        rb.addText(terminal.getString("terminal_name") + " (" + terminal.getString("letter") + ")", true).addBlankSpace(20);

// Print printer display name

        rb.addText(params.getMap("printer").getString("display_name"), true);

// If printer is network type, print its IP and port

        if (isNetwork) {
            rb.addBlankSpace(20);

            // Only network printers print an address and port. printer_port must be readable as an
            // int.
            rb.addText(params.getMap("printer").getString("printer_ip") + ":" + params.getMap("printer").getInt("printer_port"), true);

        }
// Print app version
        rb.addBlankSpace(40).addText(params.getString("app_version") + " a", true)
        // Add trailing blank space
         .addBlankSpace(250);
        return rb.build();
    }
}
