/*
 * Renders a reconciliation receipt as a Bitmap in which every heading, merchant field and payment
 * scheme appears in both Arabic and English. createReconciliationBothLang takes the reconciliation
 * and printer maps from the React Native bridge data and reads each field through null-tolerant
 * lookups, so absent or null keys become empty strings. It then feeds lines in order into a
 * ReceiptBuilder, whose typeface, size and alignment settings persist from one call to the next.
 * getDictionary parses a JSON asset once and keeps it in a static field shared by every call,
 * while getSafeStringOrEmpty walks nested maps for the merchant and scheme fields.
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

import org.json.JSONObject;

public class ReconciliationBothLang {

    private static Typeface regularFont;
    private static Typeface boldFont;
    /**
     * Holds the parsed asset after the first successful load; it stays null if reading or parsing
     * fails, so the next call tries again.
     */
    private static JSONObject cachedDictionary = null;

    // Read dictionary from asset JSON file
    public static JSONObject getDictionary(Context context) {
        // Exceptions from reading or parsing are printed and swallowed, so the caller can get null
        // back instead of an error.
        if (cachedDictionary == null) {
            try {
                String json = Utils.readJSONFromAsset(context);
                cachedDictionary = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedDictionary;
    }

    /**
     * Throws before any drawing if the reconciliation or printer map is missing or null; otherwise
     * the returned Bitmap is whatever ReceiptBuilder.build produces from the lines added below.
     */
    public static Bitmap createReconciliationBothLang(Context context, ReadableMap data, boolean isRTL) throws Exception {
        // Get params from ReadableMap
        ReadableMap reconciliation = data.hasKey("reconciliation") && !data.isNull("reconciliation") ? data.getMap("reconciliation") : null;
        ReadableMap printerData = data.hasKey("printer") && !data.isNull("printer") ? data.getMap("printer") : null;

        // Both maps are dereferenced without further checks below, so this guard is what keeps
        // later lookups from hitting a null map.
        if (reconciliation == null || printerData == null) {
            throw new Exception("Required data missing in parameters");
        }

        // Load dictionary and fonts
        JSONObject dictionary = getDictionary(context);
        Typeface regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");

        // Only the exact value "58mm" selects 80 for both sizes; a missing key or any other value
        // such as "80mm" gives 50 for body text and 70 for titles.
        boolean is58mm = (printerData.hasKey("paper_size") && !printerData.isNull("paper_size") && printerData.getString("paper_size").equals("58mm"));
        int fontSizeLarge = is58mm ? 80 : 50;
        int fontSizeTitle = is58mm ? 80 : 70;

        // Descends reconciliation → merchant → name and reads "arabic"; any missing level yields
        // "".
        String merchantNameArabic = getSafeStringOrEmpty(reconciliation, "merchant", "name", "arabic");
        String merchantNameEnglish = getSafeStringOrEmpty(reconciliation, "merchant", "name", "english");
        String merchantAddressArabic = getSafeStringOrEmpty(reconciliation, "merchant", "address", "arabic");
        String merchantAddressEnglish = getSafeStringOrEmpty(reconciliation, "merchant", "address", "english");
        // Same null-tolerant pattern written inline; getString expects the id to be stored as a
        // string in the bridge map.
        String merchantId = reconciliation.hasKey("merchant") && !reconciliation.isNull("merchant") && reconciliation.getMap("merchant").hasKey("id") && !reconciliation.getMap("merchant").isNull("id") ? reconciliation.getMap("merchant").getString("id") : "";
        String cardTerminalId = reconciliation.hasKey("card_acceptor_terminal_id") && !reconciliation.isNull("card_acceptor_terminal_id") ? reconciliation.getString("card_acceptor_terminal_id") : "";
        String merchantCategoryCode = reconciliation.hasKey("merchant") && !reconciliation.isNull("merchant") && reconciliation.getMap("merchant").hasKey("category_code") && !reconciliation.getMap("merchant").isNull("category_code") ? reconciliation.getMap("merchant").getString("category_code") : "";
        String systemTraceAuditNumber = reconciliation.hasKey("system_trace_audit_number") && !reconciliation.isNull("system_trace_audit_number") ? reconciliation.getString("system_trace_audit_number") : "";
        String posSoftwareVersionNumber = reconciliation.hasKey("pos_software_version_number") && !reconciliation.isNull("pos_software_version_number") ? reconciliation.getString("pos_software_version_number") : "";
        String date = reconciliation.hasKey("date") && !reconciliation.isNull("date") ? reconciliation.getString("date") : "";
        String time = reconciliation.hasKey("time") && !reconciliation.isNull("time") ? reconciliation.getString("time") : "";

        // Arrays for schemes
        ReadableArray schemes = reconciliation.hasKey("schemes") && !reconciliation.isNull("schemes") ? reconciliation.getArray("schemes") : null;

        // Start building the receipt
        ReceiptBuilder builder = new ReceiptBuilder(1200);
        // Builder settings carry over to later add calls, so order matters: the names and
        // addresses are bold, centred and title-sized on a 1200-wide canvas, the date/time row
        // switches to the regular font, and the merchant id and code line are left-aligned until
        // CENTER is restored for the dashed line.
        builder.setMargin(10, 10).setTypeface(boldFont).setAlign(Paint.Align.CENTER).setColor(Color.BLACK)
                .setTextSize(fontSizeTitle).addText(merchantNameArabic).addBlankSpace(10)
                .addText(merchantNameEnglish).addBlankSpace(10)
                .addText(merchantAddressArabic).addBlankSpace(10)
                .addText(merchantAddressEnglish).addBlankSpace(10)
                .setTextSize(fontSizeLarge).addDashedLine().addBlankSpace(15)
                .setTypeface(regularFont).setAlign(Paint.Align.CENTER)
                .addDualAlignedText(date, time, fontSizeLarge).addBlankSpace(15)
                .setAlign(Paint.Align.LEFT).addText(merchantId).addBlankSpace(15)
                .addText(merchantCategoryCode + " " + systemTraceAuditNumber + " " + posSoftwareVersionNumber).addBlankSpace(15)
                .setAlign(Paint.Align.CENTER).addDashedLine().addBlankSpace(15);

        // The matched-totals heading is printed in both languages on every receipt, whatever the
        // scheme data holds.
        builder.setTextSize(fontSizeLarge).addBlankSpace(10).addText("موازنة المجاميع متوافقة").addBlankSpace(20)
                .addText("Reconciliation Totals Matched").addBlankSpace(20).addDashedLine();

        // When "schemes" is absent or null, no scheme blocks are drawn and the footer follows the
        // heading directly.
        if (schemes != null) {
            for (int i = 0; i < schemes.size(); i++) {
                ReadableMap scheme = schemes.getMap(i);
                // Scheme labels live under name → label, keyed by language.
                String schemeArabic = getSafeStringOrEmpty(scheme, "name", "label", "arabic");
                String schemeEnglish = getSafeStringOrEmpty(scheme, "name", "label", "english");
                String totalArLabel = getSafeStringOrEmpty(scheme, "pos", "total", "المجموع");
                String totalEnLabel = getSafeStringOrEmpty(scheme, "pos", "total", "Total");
                // The amount is read from pos → total → total; a missing level prints an empty
                // string.
                String totalAmount = getSafeStringOrEmpty(scheme, "pos", "total", "total");
                // Each scheme gets three two-part rows and a dashed separator; the bold typeface
                // is switched back to regular at the end so the next scheme and the footer are not
                // drawn bold.
                builder.setTextSize(fontSizeLarge).addBlankSpace(10).addDualAlignedText(schemeEnglish, schemeArabic, fontSizeLarge).addBlankSpace(10)
                        .addDualAlignedText("Total", totalAmount, fontSizeLarge).addBlankSpace(10)
                        .setTypeface(boldFont).addDualAlignedText(totalAmount, "المجموع", fontSizeLarge).addBlankSpace(10)
                        .setTypeface(regularFont).addDashedLine();
            }
        }

        // The footer lines are centred, with an 80-unit gap before them and after the last line.
        builder.addBlankSpace(80).setAlign(Paint.Align.CENTER)
                .addText("شكراً لاستخدامكم مدى").addBlankSpace(20)
                .addText("Thank you for using mada").addBlankSpace(20)
                .addText("يرجى الاحتفاظ بالفاتورة").addBlankSpace(20)
                .addText("please retain receipt").addBlankSpace(20)
                .addText("** نسخة التاجر **").addBlankSpace(20)
                .addText("** Retailer Copy **").addBlankSpace(80);

        // Add image (logo)
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // Scaled to exactly 400×100 regardless of the drawable's own aspect ratio.
        img = Bitmap.createScaledBitmap(img, 400, 100, true);
        builder.addImage(img).addBlankSpace(40);

        // Add versioning info
        String version = data.hasKey("app_version") && !data.isNull("app_version") ? data.getString("app_version") : "";
        // An absent app_version still prints the " a" suffix on its own line.
        builder.addBlankSpace(40).setAlign(Paint.Align.CENTER)
                .addText(version + " a").addBlankSpace(200);

        return builder.build();
    }

    // Helper method to get safe string or default empty string from nested ReadableMaps
    private static String getSafeStringOrEmpty(ReadableMap map, String... keys) {
        // Every key except the last must name a nested map; the first missing or null step returns
        // "". For example, keys ("pos", "total", "total") descend pos, then total, then read total
        // as a string. At least one key is required, since keys[keys.length - 1] is indexed
        // unconditionally.
        for (int i = 0; i < keys.length - 1; i++) {
            if (map != null && map.hasKey(keys[i]) && !map.isNull(keys[i])) {
                map = map.getMap(keys[i]);
            } else {
                return "";
            }
        }
        String lastKey = keys[keys.length - 1];
        // Returns "" when the final key is absent or null, or when the input map was null and no
        // descent happened.
        return map != null && map.hasKey(lastKey) && !map.isNull(lastKey) ? map.getString(lastKey) : "";
    }
}
