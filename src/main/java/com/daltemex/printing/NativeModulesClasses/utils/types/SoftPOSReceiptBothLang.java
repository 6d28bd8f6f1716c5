/*
 * Renders the last entry of a SoftPOS receipts array as one printable Bitmap that shows each
 * localized field twice, Arabic first and then English. createSoftPOSReceiptBothLang checks the
 * bridge params and picks text sizes from the printer's paper size. It reads every field through
 * getSafeStringOrEmpty, then feeds one ReceiptBuilder in printing order, with the font, size and
 * alignment set just before each addition. Separately, getDictionary lazily parses an asset JSON
 * into a static cache that all callers share.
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
import com.daltemex.printing.NativeModulesClasses.utils.Utils;
import com.daltemex.printing.R;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.json.JSONObject;

public class SoftPOSReceiptBothLang {
    /**
     * Holds the parsed asset JSON for every caller. It stays null until a parse succeeds, so a
     * failed read is tried again on the next getDictionary call.
     */
    private static JSONObject cachedDictionary = null;

    /**
     * Parses the asset only on the first successful call. On any read or parse exception it prints
     * the stack trace and returns null, and the cache is left empty.
     */
    public static JSONObject getDictionary(Context context) {
        if (cachedDictionary == null) {
            try {
                String jsonStr = Utils.readJSONFromAsset(context);
                cachedDictionary = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedDictionary;
    }
    /**
     * Throws when softpos_receipt or printer is missing or null, or when receipts is missing or
     * empty. Otherwise it returns the bitmap built from the last receipt in the array.
     */
    public static Bitmap createSoftPOSReceiptBothLang(Context context, ReadableMap params, boolean isRTL) throws Exception {
        ReadableMap softposReceiptData = params.hasKey("softpos_receipt") && !params.isNull("softpos_receipt") ? params.getMap("softpos_receipt") : null;
        ReadableMap printer = params.hasKey("printer") && !params.isNull("printer") ? params.getMap("printer") : null;
        if (softposReceiptData == null || printer == null) throw new Exception("Required data missing in parameters");

        Typeface riyalsFont = PrintUtils.getFont(context, "fonts/saudi_riyal.ttf");
        Typeface regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");

        // Only the exact string "58mm" selects small-paper sizes, which give 80 for both body and
        // header. A missing, null or other value such as "80mm" gives a body size of 50 and a
        // header size of 70.
        boolean is58mm = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");
        int normalTextSize = is58mm ? 80 : 50;
        int headerTextSize = is58mm ? 80 : 70;

        ReadableArray receiptsArray = softposReceiptData.hasKey("receipts") && !softposReceiptData.isNull("receipts") ? softposReceiptData.getArray("receipts") : null;
        if (receiptsArray == null || receiptsArray.size() == 0) throw new Exception("No receipt data found");
        // Earlier entries are ignored: with three receipts, only index 2 is printed.
        ReadableMap data = receiptsArray.getMap(receiptsArray.size() - 1);

        // Safe getters for nested data
        String merchantNameArabic = getSafeStringOrEmpty(data, "merchant", "name", "arabic");
        // Every field falls back to an empty string when any key on its path is missing or null.
        // Joined lines such as tvr + " " + mid then yield bare spaces instead of the text "null".
        String merchantNameEnglish = getSafeStringOrEmpty(data, "merchant", "name", "english");
        String merchantAddressArabic = getSafeStringOrEmpty(data, "merchant", "address", "arabic");
        String merchantAddressEnglish = getSafeStringOrEmpty(data, "merchant", "address", "english");
        String startDate = getSafeStringOrEmpty(data, "start_date");
        String startTime = getSafeStringOrEmpty(data, "start_time");
        String endDate = getSafeStringOrEmpty(data, "end_date");
        String endTime = getSafeStringOrEmpty(data, "end_time");
        String pan = getSafeStringOrEmpty(data, "pan");
        String cardExpiration = getSafeStringOrEmpty(data, "card_expiration");
        String amount = getSafeStringOrEmpty(data, "amount_authorized", "value");
        String txType = getSafeStringOrEmpty(data, "transaction_type", "name", "arabic");
        String txTypeEn = getSafeStringOrEmpty(data, "transaction_type", "name", "english");
        String cardScheme = getSafeStringOrEmpty(data, "card_scheme", "name", "arabic");
        String cardSchemeEn = getSafeStringOrEmpty(data, "card_scheme", "name", "english");
        String amountLabelArabic = getSafeStringOrEmpty(data, "amount_authorized", "label", "arabic");
        String amountLabelEnglish = getSafeStringOrEmpty(data, "amount_authorized", "label", "english");
        String approvalCode = getSafeStringOrEmpty(data, "approval_code", "value");
        String statusMsgAr = getSafeStringOrEmpty(data, "status_message", "arabic");
        String statusMsgEn = getSafeStringOrEmpty(data, "status_message", "english");
        String verificationMethodAr = getSafeStringOrEmpty(data, "verification_method", "arabic");
        String verificationMethodEn = getSafeStringOrEmpty(data, "verification_method", "english");
        String mid = getSafeStringOrEmpty(data, "merchant", "id");
        String tid = getSafeStringOrEmpty(data, "tid");
        String merchantCategoryCode = getSafeStringOrEmpty(data, "merchant", "category_code");
        // tvr, tsi and sys hold card_scheme_sponsor, entry_mode and system_trace_audit_number.
        // They are printed only inside the combined identifier and detail lines.
        String tvr = getSafeStringOrEmpty(data, "card_scheme_sponsor");
        String posVer = getSafeStringOrEmpty(data, "pos_software_version_number");
        String tsi = getSafeStringOrEmpty(data, "entry_mode");
        String sys = getSafeStringOrEmpty(data, "system_trace_audit_number");
        String retrievalNum = getSafeStringOrEmpty(data, "retrieval_reference_number");

        String qrCode = getSafeStringOrEmpty(data, "qr_code");
        String thanksMessageAr = getSafeStringOrEmpty(data, "thanks_message", "arabic");
        String thanksMessageEn = getSafeStringOrEmpty(data, "thanks_message", "english");
        String saveReceiptMessageAr = getSafeStringOrEmpty(data, "save_receipt_message", "arabic");
        String saveReceiptMessageEn = getSafeStringOrEmpty(data, "save_receipt_message", "english");
        // The customer-copy marker is fixed text in both languages and is not read from data.
        String customerCopyAr = "** نسخة العميل **";
        String customerCopyEn = "** Customer Copy **";

        // The builder is created with 1200 for both paper sizes; only the text sizes depend on
        // is58mm.
        ReceiptBuilder rb = new ReceiptBuilder(1200);
        rb.setMargin(10, 10)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(headerTextSize)
                .addText(merchantNameArabic)
                .addText(merchantNameEnglish)
                .addText(merchantAddressArabic)
                .addText(merchantAddressEnglish)
                .addBlankSpace(80)
                .setTextSize(normalTextSize)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.LEFT)
                .addDualAlignedText(startDate, startTime, normalTextSize)
                .addBlankSpace(10)
                .setTypeface(regularFont)
                .setTextSize(normalTextSize - 10)
                .addText(tvr + " " + mid)
                .addText(tid)
                .addText(merchantCategoryCode + " " + sys)
                .addText(posVer + " " + retrievalNum)
                .addBlankSpace(80)
                .setTextSize(normalTextSize)
                .setTypeface(regularFont)
                .addDualAlignedText(cardSchemeEn, cardScheme, normalTextSize)
                .addBlankSpace(20)
                .addDualAlignedText(txTypeEn, txType, normalTextSize)
                .addBlankSpace(20)
                .addDualAlignedText(pan, cardExpiration, normalTextSize)
                .addBlankSpace(80)
                .setAlign(Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(amountLabelArabic)
                .addBlankSpace(10)
                .setAlign(Paint.Align.RIGHT)

                .setTypeface(riyalsFont)
                .addText("\ue900" + amount)
                .addBlankSpace(30)
                .setAlign(Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(amountLabelEnglish)
                .addBlankSpace(10)
                .setAlign(Paint.Align.RIGHT)
                .setTypeface(riyalsFont)
                .addText("\ue900" + amount)
                .addBlankSpace(80 * 2)
                .setAlign(Paint.Align.CENTER)
                .setTypeface(boldFont);

        // The status messages are wrapped so long text can span lines. An empty message is
        // skipped, but the 80-unit gap after the pair is always added.
        if (!statusMsgAr.isEmpty()) rb.addWrappedText(statusMsgAr, normalTextSize, regularFont);
        if (!statusMsgEn.isEmpty()) rb.addWrappedText(statusMsgEn, normalTextSize, regularFont);

        rb.addBlankSpace(80);

        rb.setTypeface(regularFont);
        if (!verificationMethodAr.isEmpty()) rb.addWrappedText(verificationMethodAr, normalTextSize, regularFont);
        if (!verificationMethodEn.isEmpty()) rb.addWrappedText(verificationMethodEn, normalTextSize, regularFont);

        rb.addBlankSpace(80);

        // The approval rows appear only when the code has non-whitespace content, so a value of
        // only spaces is treated as absent. When they appear, one Arabic-labelled and one
        // English-labelled row both show the same code.
        rb.setAlign(Paint.Align.LEFT);
        if (approvalCode != null && !approvalCode.trim().isEmpty()) {
            rb.addDualAlignedText("رمز الموافقة", approvalCode, normalTextSize)
                    .addDualAlignedText("Approval Code", approvalCode, normalTextSize);
        }

        // The footer follows in this order: the end date/time, the thanks and save messages, and
        // the bold customer-copy marker. It ends with four smaller lines of card-processing fields
        // read inline from data, each joined by single spaces.
        rb.addDualAlignedText(endDate, endTime, normalTextSize)
                .addBlankSpace(80)
                .setAlign(Paint.Align.CENTER)
                .addText(thanksMessageAr)
                .addText(thanksMessageEn)
                .addText(saveReceiptMessageAr)
                .addText(saveReceiptMessageEn)
                .addBlankSpace(80)
                .setTypeface(boldFont)
                .addText(customerCopyAr)
                .addText(customerCopyEn)
                .addBlankSpace(80)
                .setTypeface(regularFont)
                .setTextSize(normalTextSize - 10)
                .addText(tsi + " " + getSafeStringOrEmpty(data, "action_code") + " " + getSafeStringOrEmpty(data, "application_identifier"))
                .addText(getSafeStringOrEmpty(data, "terminal_verification_result") + " " + getSafeStringOrEmpty(data, "transaction_state_information"))
                .addText(getSafeStringOrEmpty(data, "cardholader_verfication_result") + " " + getSafeStringOrEmpty(data, "cryptogram_information_data"))
                .addText(getSafeStringOrEmpty(data, "application_cryptogram") + " " + getSafeStringOrEmpty(data, "kernel_id"))
                .addBlankSpace(80);

        // A QR code is drawn only for a non-empty qr_code, encoded at 800x800. If encoding or
        // bitmap creation throws, the raw text is printed after a "QR: " prefix and the receipt is
        // still built.
        if (qrCode != null && !qrCode.isEmpty()) {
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

        rb.addBlankSpace(80);

        // The bundled logo is forced to 400x100 whatever its own aspect ratio.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        logo = Bitmap.createScaledBitmap(logo, 400, 100, true);
        rb.addImage(logo).addBlankSpace(40);

        // app_version is optional: "1.4" prints as "1.4 a", and a missing value prints as " a".
        String appVer = params.hasKey("app_version") && !params.isNull("app_version") ? params.getString("app_version") : "";
        rb.addText(appVer + " a");
        // 200 units of trailing blank space end the bitmap below the version line.
        rb.addBlankSpace(200);

        return rb.build();
    }

    /**
     * Descends through every key except the last as nested maps, then reads the last key as a
     * string. It returns "" as soon as a step is missing or null. Example: ("merchant", "name",
     * "english") enters merchant, then name, and returns name.english. With one key the loop is
     * skipped and m is read directly. With zero keys and a non-null map, keys[-1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String getSafeStringOrEmpty(ReadableMap m, String... keys) {
        ReadableMap current = m;
        for (int i = 0; i < keys.length - 1; i++) {
            if (current == null || !current.hasKey(keys[i]) || current.isNull(keys[i])) return "";
            current = current.getMap(keys[i]);
        }
        return current != null && current.hasKey(keys[keys.length-1]) && !current.isNull(keys[keys.length-1]) ? current.getString(keys[keys.length-1]) : "";
    }
}
