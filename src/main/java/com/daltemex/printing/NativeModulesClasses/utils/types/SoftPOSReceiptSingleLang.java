/*
 * Renders the last SoftPOS receipt in the array as a printable Bitmap in the one language chosen
 * by lang. lang is used as the final key for localized fields, for example merchant.name.<lang>.
 * Validation, sizing by paper size, the QR code, the logo and the version footer follow the same
 * flow as the two-language layout. Here each localized value and the amount appear once. lang also
 * picks the fixed customer-copy and approval-code labels.
 */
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
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class SoftPOSReceiptSingleLang {

    // Create a SoftPOS receipt with all text in a single language (arabic or english)
    public static Bitmap createSoftPOSReceiptSingleLang(Context context, ReadableMap params, boolean isRTL, String lang)
            throws Exception {

        // --- Extract receipt data and printer data from parameters ---
        ReadableMap softposReceiptData = params.hasKey("softpos_receipt") && !params.isNull("softpos_receipt") ? params.getMap("softpos_receipt") : null;
        // When softpos_receipt or printer is missing or null, the method stops before any font is
        // loaded.
        ReadableMap printer = params.hasKey("printer") && !params.isNull("printer") ? params.getMap("printer") : null;
        if (softposReceiptData == null || printer == null) throw new Exception("Required data missing in parameters");

        // --- Load custom fonts for the riyal sign, regular, and bold text styles ---
        Typeface riyalsFont = PrintUtils.getFont(context, "fonts/saudi_riyal.ttf");
        Typeface regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");

        // Determine paper size for appropriate font and spacing
        boolean is58mm = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");
        // 58mm paper uses 80 for both sizes; any other or missing paper_size gives a body size of
        // 50 and a header size of 70.
        int normalTextSize = is58mm ? 80 : 50;
        int headerTextSize = is58mm ? 80 : 70;

        // --- Get nested receipt data from params ---
        ReadableArray receiptsArray = softposReceiptData.hasKey("receipts") && !softposReceiptData.isNull("receipts") ? softposReceiptData.getArray("receipts") : null;
        if (receiptsArray == null || receiptsArray.size() == 0) throw new Exception("No receipt data found");
        ReadableMap data = receiptsArray.getMap(receiptsArray.size() - 1); // Get last receipt in array

        // --- Extract all required fields from data, using getSafeStringOrEmpty for null safety ---
        String merchantName = getSafeStringOrEmpty(data, "merchant", "name", lang);
        // With lang "english" this reads merchant.address.english. A lang key absent from the data
        // yields "", so that line prints empty.
        String merchantAddress = getSafeStringOrEmpty(data, "merchant", "address", lang);
        String startDate = getSafeStringOrEmpty(data, "start_date");
        String startTime = getSafeStringOrEmpty(data, "start_time");
        String endDate = getSafeStringOrEmpty(data, "end_date");
        String endTime = getSafeStringOrEmpty(data, "end_time");
        String amount = getSafeStringOrEmpty(data, "amount_authorized", "value");
        String txType = getSafeStringOrEmpty(data, "transaction_type", "name", lang);
        String cardScheme = getSafeStringOrEmpty(data, "card_scheme", "name", lang);
        String amountLabel = getSafeStringOrEmpty(data, "amount_authorized", "label", lang);
        String statusMsg = getSafeStringOrEmpty(data, "status_message", lang);
        String verificationMethod = getSafeStringOrEmpty(data, "verification_method", lang);
        String thanksMessage = getSafeStringOrEmpty(data, "thanks_message", lang);
        String saveReceiptMessage = getSafeStringOrEmpty(data, "save_receipt_message", lang);

        String qrCode = getSafeStringOrEmpty(data, "qr_code");
        String approvalCode = getSafeStringOrEmpty(data, "approval_code", "value");
        // Only the exact string "arabic" selects the Arabic labels. Any other value, such as
        // "Arabic" or "en", gets English labels, while localized data is still looked up under
        // that exact key.
        String customerCopy = lang.equals("arabic") ? "** نسخة العميل **" : "** Customer Copy **";
        String approvalCodeLabel = lang.equals("arabic") ? "رمز الموافقة" : "Approval Code";

        // --- Begin building the receipt with ReceiptBuilder ---
        ReceiptBuilder rb = new ReceiptBuilder(1200);

        rb.setMargin(10, 10)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(headerTextSize)
                .addText(merchantName)
                .addText(merchantAddress)
                .addBlankSpace(80)

                // Data table section
                .setAlign(Paint.Align.LEFT)
                .setTextSize(normalTextSize)
                .setTypeface(boldFont)
                .addDualAlignedText(startDate, startTime, normalTextSize)
                .addBlankSpace(10)
                .setTypeface(regularFont)
                .setTextSize(normalTextSize - 10)
                .addText((getSafeStringOrEmpty(data, "card_scheme_sponsor")) + " " + (getSafeStringOrEmpty(data, "merchant", "id")))
                .addText((getSafeStringOrEmpty(data, "tid")))
                .addText((getSafeStringOrEmpty(data, "merchant", "category_code")) + " " + (getSafeStringOrEmpty(data, "system_trace_audit_number")))
                .addText((getSafeStringOrEmpty(data, "pos_software_version_number")) + " " + (getSafeStringOrEmpty(data, "retrieval_reference_number")))
                .addBlankSpace(80)
                .addDualAlignedText(cardScheme, txType, normalTextSize)
                .addBlankSpace(80)

                // Amount info section
                .setTypeface(boldFont)
                .addText(amountLabel)
                .setTypeface(riyalsFont)
                .addText("\ue900" + amount)
                .addBlankSpace(80);

        // Approval code, if present
        if (!approvalCode.isEmpty()) {
            // This row is skipped only when the code is exactly empty; a code of only spaces is
            // still printed.
            rb.setAlign(Paint.Align.LEFT)
                    .addDualAlignedText(approvalCodeLabel, approvalCode, normalTextSize);
        }

        // Timestamps and separator
        rb.addDualAlignedText(endDate, endTime, normalTextSize)
                .addBlankSpace(80)
                .setAlign(Paint.Align.CENTER)
                .setTypeface(boldFont);

        // --- Status message section ---
        if (!statusMsg.isEmpty()) {
            // Passes regularFont as the font argument even though the builder's current typeface
            // was just set to bold.
            rb.addWrappedText(statusMsg, normalTextSize, regularFont);
        }

        // --- Verification method info ---
        if (!verificationMethod.isEmpty()) {
            // No blank space separates this from the status message. Each of the two is skipped on
            // its own when empty.
            rb.addWrappedText(verificationMethod, normalTextSize, regularFont);
        }

        // --- Dynamic messages: thanks and save receipt ---
        rb.setTypeface(regularFont)
                .addBlankSpace(80)
                .setAlign(Paint.Align.CENTER)
                .addText(thanksMessage)
                .addText(saveReceiptMessage)
                .addBlankSpace(80)
                .setTypeface(boldFont)
                .addText(customerCopy) // Customer's language copy
                .addBlankSpace(80)
                .setTypeface(regularFont)
                .setTextSize(normalTextSize - 10)

                // --- Add card/processing details ---
                .addText((getSafeStringOrEmpty(data, "entry_mode")) + " " + (getSafeStringOrEmpty(data, "action_code")) + " " + (getSafeStringOrEmpty(data, "application_identifier")))
                .addText((getSafeStringOrEmpty(data, "terminal_verification_result")) + " " + (getSafeStringOrEmpty(data, "transaction_state_information")))
                .addText((getSafeStringOrEmpty(data, "cardholader_verfication_result")) + " " + (getSafeStringOrEmpty(data, "cryptogram_information_data")))
                .addText((getSafeStringOrEmpty(data, "application_cryptogram")) + " " + (getSafeStringOrEmpty(data, "kernel_id")))
                .addBlankSpace(80);

        // --- Generate QR code and add image ---
        if (qrCode != null && !qrCode.isEmpty()) {
            // An exception from encoding or bitmap creation falls back to printing the raw qr_code
            // after a "QR: " prefix, so a bad payload does not stop the receipt.
            try {
                QRCodeWriter q = new QRCodeWriter();
                BitMatrix m = q.encode(qrCode, BarcodeFormat.QR_CODE, 800, 800);
                Bitmap qrBitmap = new BarcodeEncoder().createBitmap(m);
                rb.addImage(qrBitmap);
                rb.addBlankSpace(20);
            } catch (Exception e) {
                e.printStackTrace();
                rb.addText("QR: " + qrCode);
            }
        }

        // --- Add company logo to footer ---
        rb.addBlankSpace(80);
        // The logo resource is scaled to a fixed 400x100 for both paper sizes.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        logo = Bitmap.createScaledBitmap(logo, 400, 100, true);
        rb.addImage(logo).addBlankSpace(40);

        // --- Add app version and end-of-receipt spacing ---
        String appVer = params.hasKey("app_version") && !params.isNull("app_version") ? params.getString("app_version") : "";
        // A missing app_version still prints " a"; "2.0" becomes "2.0 a".
        rb.addText(appVer + " a");
        rb.addBlankSpace(200);

        // --- Build and return the receipt as a bitmap ---
        return rb.build();
    }

    // Helper for safe extraction of nested fields from ReadableMap, with default return ""
    private static String getSafeStringOrEmpty(ReadableMap m, String... keys) {
        // Walks every key except the last as nested maps and returns "" at the first missing or
        // null step. For example, ("status_message", "english") reads status_message.english.
        ReadableMap current = m;
        for (int i = 0; i < keys.length - 1; i++) {
            if (current == null || !current.hasKey(keys[i]) || current.isNull(keys[i])) return "";
            current = current.getMap(keys[i]);
        }
        // With a single key the loop body never runs, and that key is read directly from m.
        return current != null && current.hasKey(keys[keys.length-1]) && !current.isNull(keys[keys.length-1]) ? current.getString(keys[keys.length-1]) : "";
    }
}
