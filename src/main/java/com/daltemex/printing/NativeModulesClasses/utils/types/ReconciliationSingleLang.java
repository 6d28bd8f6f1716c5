/*
 * Renders a reconciliation receipt as a Bitmap in one chosen language, with "arabic" selecting
 * Arabic text and any other value selecting English. createReconciliationSingleLang takes the
 * reconciliation and printer maps from the bridge data and reads fields through null-tolerant
 * lookups, so gaps become empty strings. It then feeds lines in order into a ReceiptBuilder whose
 * typeface, size and alignment persist between calls. getDictionary caches a parsed JSON asset in
 * a static field, and getSafeStringOrEmpty walks nested maps for merchant and scheme values.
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

public class ReconciliationSingleLang {

    /**
     * Stays null until a load succeeds, so every call retries after a failed read or parse.
     */
    private static JSONObject cachedDictionary = null;

    // Read dictionary from asset JSON file
    public static JSONObject getDictionary(Context context) {
        // Read or parse errors are printed and swallowed, returning null to the caller.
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
     * The language string is compared with equals, so a null language throws a
     * NullPointerException when the heading is drawn. Any value other than "arabic" falls through
     * to English text.
     */
    public static Bitmap createReconciliationSingleLang(Context context, ReadableMap data, boolean isRTL, String language) throws Exception {
        ReadableMap reconciliation = data.hasKey("reconciliation") && !data.isNull("reconciliation") ? data.getMap("reconciliation") : null;
        ReadableMap printerData = data.hasKey("printer") && !data.isNull("printer") ? data.getMap("printer") : null;

        // Later lookups dereference both maps directly, so this guard must run before them.
        if (reconciliation == null || printerData == null) {
            throw new Exception("Required data missing in parameters");
        }

        JSONObject dictionary = getDictionary(context);
        Typeface regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");

        // Only the exact value "58mm" selects 80 for both sizes; anything else gives 50 for body
        // text and 70 for titles.
        boolean is58mm = (printerData.hasKey("paper_size") && !printerData.isNull("paper_size") && printerData.getString("paper_size").equals("58mm"));
        int fontSizeLarge = is58mm ? 80 : 50;
        int fontSizeTitle = is58mm ? 80 : 70;

        // Both language variants of name and address are read and printed in the header whatever
        // language is chosen.
        String merchantNameArabic = getSafeStringOrEmpty(reconciliation, "merchant", "name", "arabic");
        String merchantNameEnglish = getSafeStringOrEmpty(reconciliation, "merchant", "name", "english");
        String merchantAddressArabic = getSafeStringOrEmpty(reconciliation, "merchant", "address", "arabic");
        String merchantAddressEnglish = getSafeStringOrEmpty(reconciliation, "merchant", "address", "english");
        // Inline version of the nested lookup; the id must be a string in the bridge map.
        String merchantId = reconciliation.hasKey("merchant") && !reconciliation.isNull("merchant") && reconciliation.getMap("merchant").hasKey("id") && !reconciliation.getMap("merchant").isNull("id") ? reconciliation.getMap("merchant").getString("id") : "";
        String cardTerminalId = reconciliation.hasKey("card_acceptor_terminal_id") && !reconciliation.isNull("card_acceptor_terminal_id") ? reconciliation.getString("card_acceptor_terminal_id") : "";
        String merchantCategoryCode = reconciliation.hasKey("merchant") && !reconciliation.isNull("merchant") && reconciliation.getMap("merchant").hasKey("category_code") && !reconciliation.getMap("merchant").isNull("category_code") ? reconciliation.getMap("merchant").getString("category_code") : "";
        String systemTraceAuditNumber = reconciliation.hasKey("system_trace_audit_number") && !reconciliation.isNull("system_trace_audit_number") ? reconciliation.getString("system_trace_audit_number") : "";
        String posSoftwareVersionNumber = reconciliation.hasKey("pos_software_version_number") && !reconciliation.isNull("pos_software_version_number") ? reconciliation.getString("pos_software_version_number") : "";
        String date = reconciliation.hasKey("date") && !reconciliation.isNull("date") ? reconciliation.getString("date") : "";
        String time = reconciliation.hasKey("time") && !reconciliation.isNull("time") ? reconciliation.getString("time") : "";

        ReadableArray schemes = reconciliation.hasKey("schemes") && !reconciliation.isNull("schemes") ? reconciliation.getArray("schemes") : null;

        ReceiptBuilder builder = new ReceiptBuilder(1200);
        // Builder state carries over between calls: the header is bold, centred and title-sized on
        // a 1200-wide canvas, the date/time row uses the regular font, and the id lines are
        // left-aligned until CENTER is restored.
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

        // A single heading line in the chosen language replaces the two-language pair.
        builder.setTextSize(fontSizeLarge).addBlankSpace(10)
                .addText(language.equals("arabic") ? "موازنة المجاميع متوافقة" : "Reconciliation Totals Matched")
                .addBlankSpace(20).addDashedLine();

        // With no "schemes" array, the footer follows the heading directly.
        if (schemes != null) {
            for (int i = 0; i < schemes.size(); i++) {
                ReadableMap scheme = schemes.getMap(i);
                // Picks name → label → arabic or → english based on language, so one label per
                // scheme is printed.
                String schemeName = language.equals("arabic") ? getSafeStringOrEmpty(scheme, "name", "label", "arabic") : getSafeStringOrEmpty(scheme, "name", "label", "english");
                String totalAmount = getSafeStringOrEmpty(scheme, "pos", "total", "total");
                // Each scheme prints its name and amount as plain centred lines, then a dashed
                // separator.
                builder.setTextSize(fontSizeLarge).addBlankSpace(10).addText(schemeName).addBlankSpace(10)
                        .addText(totalAmount).addBlankSpace(10).addDashedLine();
            }
        }

        // The footer has two lines in the chosen language and no copy-label lines.
        builder.addBlankSpace(80).setAlign(Paint.Align.CENTER)
                .addText(language.equals("arabic") ? "شكراً لاستخدامكم مدى" : "Thank you for using mada")
                .addBlankSpace(20).addText(language.equals("arabic") ? "يرجى الاحتفاظ بالفاتورة" : "please retain receipt")
                .addBlankSpace(20);

        Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // Forced to 400×100 whatever the drawable's own proportions.
        img = Bitmap.createScaledBitmap(img, 400, 100, true);
        // The logo is followed by 80 units here plus 40 more before the version line.
        builder.addImage(img).addBlankSpace(80);

        String version = data.hasKey("app_version") && !data.isNull("app_version") ? data.getString("app_version") : "";
        // The " a" suffix prints even when app_version is missing.
        builder.addBlankSpace(40).setAlign(Paint.Align.CENTER)
                .addText(version + " a").addBlankSpace(200);

        return builder.build();
    }

    // Helper method to get safe string or default empty string from nested ReadableMaps
    private static String getSafeStringOrEmpty(ReadableMap map, String... keys) {
        // Every key except the last must name a nested map; a missing or null step returns "". At
        // least one key is required, because the last index is read unconditionally.
        for (int i = 0; i < keys.length - 1; i++) {
            if (map != null && map.hasKey(keys[i]) && !map.isNull(keys[i])) {
                map = map.getMap(keys[i]);
            } else {
                return "";
            }
        }
        String lastKey = keys[keys.length - 1];
        // Returns "" when the final key is absent or null, or when the starting map was null.
        return map != null && map.hasKey(lastKey) && !map.isNull(lastKey) ? map.getString(lastKey) : "";
    }
}
