/*
 * Renders an order slip as a bitmap, with every label printed in two languages taken from the
 * branch settings. createTicketSlipBothLang reads the order, branch, terminal, printer and item
 * data from React Native maps. It looks up labels in a JSON dictionary loaded through
 * getDictionary. It then feeds one ReceiptBuilder from top to bottom: optional holder area, large
 * table or order number, cancel and reprint banners, labelled info rows, the item list with addons
 * and notes, and a printed-at and version footer. The dictionary sits in a static field shared by
 * all calls, so it is parsed on first use and reused afterwards.
 */
package com.daltemex.printing.NativeModulesClasses.utils.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.daltemex.printing.NativeModulesClasses.drawreceipt.ReceiptBuilder;
import com.daltemex.printing.NativeModulesClasses.utils.PrintUtils;
import com.daltemex.printing.NativeModulesClasses.utils.Utils;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * All members are static, so there is no per-instance state, and the dictionary cache is shared by
 * every slip rendered.
 */
public class ItemSlipBothLang {

    /**
     * Null until the first successful parse; a failed parse leaves it null, so the next call reads
     * the asset again.
     */
    private static JSONObject cachedDictionary;
    private static Typeface regularFont, boldFont;

    /**
     * Returns the cached dictionary, reading and parsing the asset through Utils.readJSONFromAsset
     * on the first call. Any exception is printed and swallowed. In that case the result is null,
     * and every translation lookup in createTicketSlipBothLang receives a null dictionary.
     */
    public static JSONObject getDictionary(Context context) {
        if (cachedDictionary == null) {
            try {
                String dictionaryJSON = Utils.readJSONFromAsset(context);
                cachedDictionary = new JSONObject(dictionaryJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedDictionary;
    }

    /**
     * Builds the slip bitmap. The maps order, branch, terminal and printer, the array order_items
     * and the booleans isCanceledItems and isReprint are read from value without presence checks.
     * app_version is read only when the order carries no non-empty version. Sections are appended
     * to the builder strictly in drawing order, so moving a block here moves it on the paper.
     */
    public static Bitmap createTicketSlipBothLang(Context context, ReadableMap value) throws Exception {
        ReadableMap reader = value.getMap("order");
        ReadableMap branch = value.getMap("branch");

        JSONObject dict = getDictionary(context);

        // Both faces are fetched on each call. The builder switches between them with setTypeface:
        // bold for the heading, banners and column headers, regular for body text.
        Typeface originalfont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldfont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");

        ReadableMap terminal = value.getMap("terminal");
        ReadableMap printer = value.getMap("printer");
        ReadableArray orderItems = value.getArray("order_items");
        // Only a paper_size of exactly "58mm" counts as the narrow printer; any other value, a
        // missing key or null keeps the default. This choice sets the two font sizes below: 75 and
        // 90 for 58mm, 55 and 70 otherwise.
        boolean isThermalPrinter = false;
        if (printer.hasKey("paper_size") && !printer.isNull("paper_size")) {
            if (printer.getString("paper_size").equals("58mm")) {
                isThermalPrinter = true;
            }
        }
        int mainFontSize = isThermalPrinter ? 75 : 55;
        int headersFontSize = isThermalPrinter ? 90 : 70;
        // The first branch language labels the left side of every row and the second the right
        // side. With a single configured language, the right side falls back to the en key. The
        // languages array is read here without the presence check that the holder-space block
        // applies later.
        String dictLang1 = branch.getArray("languages").getMap(0).getString("key");
        String dictLang2 = branch.getArray("languages").size() > 1 ? branch.getArray("languages").getMap(1).getString("key") : "en";

        // Both strings come from the same Date and use the JVM default locale and time zone. The
        // time pattern is a 12-hour clock with an AM/PM marker, whose text follows the default
        // locale.
        Date convertedCurrent = Utils.convertToDate(reader,"order_date");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdfDate.format(convertedCurrent);

        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss a");
        String time = sdfTime.format(convertedCurrent);

        // Precision used to round item and addon quantities; stays 2 when the branch does not set
        // it.
        int decimalPlaces = 2;
        if (branch.hasKey("decimal_places") && !branch.isNull("decimal_places")) {
            decimalPlaces = branch.getInt("decimal_places");
        }

        // The builder is created with width argument 1200. Everything below is appended to this
        // one instance and rendered by build() at the end.
        ReceiptBuilder builder = new ReceiptBuilder(1200);

        if (branch.hasKey("add_item_slip_holder_space") && !branch.isNull("add_item_slip_holder_space")) {
            if (branch.getBoolean("add_item_slip_holder_space") && branch.hasKey("languages") && !branch.isNull("languages")) {

                ReadableArray languages = branch.getArray("languages");

                // One holder-area line per configured language, so a branch with three languages
                // gets three lines before the dashed separator.
                for (int i = 0; i < languages.size(); i++) {
                    String langCode = languages.getMap(i).getString("key");
                    builder.setTypeface(originalfont)
                            .addBlankSpace(15)
                            .setAlign(Paint.Align.CENTER)
                            .setTextSize(mainFontSize)
                            .addText(Utils.getTranslation("HOLDER_AREA", langCode, dict), true);
                }
                builder.addBlankSpace(20)
                        .addDashedLine()
                        .addBlankSpace(30);
            }
        }

        // number is the order number by default and the order id when print_order_id is true. It
        // is shown large at the top only when there is no table; otherwise it appears in the
        // invoice row further down.
        String number = reader.getString("order_number");
        String platform = reader.hasKey("created_by") && !reader.isNull("created_by") ? reader.getString("created_by") : null;

        if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id")) {
            if (branch.getBoolean("print_order_id")) {
                number = reader.getString("order_id");
            }
        }

        // An empty table name is treated the same as a missing one. The big heading, the invoice
        // row and the people-count row all depend on this being null rather than blank.
        String table = reader.hasKey("table_name") && !reader.isNull("table_name") && !reader.getString("table_name").equals("") ? reader.getString("table_name") : null;

        // A canceled-items slip draws the heading as white text on a black band and adds a bold
        // banner between two lines. The normal slip draws black multiline text at the same size
        // 250. The colour is set back to black after the band, so later text is not drawn white.
        // Both branches end on the regular face and mainFontSize, which the rows below rely on.
        if (value.getBoolean("isCanceledItems")) {
            builder.setMargin(30, 20)
                    .setTypeface(boldfont)
                    .setAlign(Paint.Align.CENTER)
                    .setColor(Color.WHITE)
                    .setTextSize(250)
                    .addTextWithBackground(table != null ? table : number, Color.BLACK)
                    .setColor(Color.BLACK)
                    .setTypeface(originalfont)
                    .addBlankSpace(50)
                    .setTextSize(mainFontSize);

            // Canceled
            String voidTransactionMsg = branch.hasKey("void_transaction_msg") && !branch.isNull("void_transaction_msg")
                    ? branch.getString("void_transaction_msg")
                    : "CANCELED";

            builder.addLine()
                    .setTypeface(boldfont)
                    .addBlankSpace(15)
                    .setTextSize(headersFontSize)
                    .addText(voidTransactionMsg, true)
                    .addBlankSpace(15)
                    .setTextSize(mainFontSize)
                    .setTypeface(originalfont)
                    .addLine()
                    .addBlankSpace(15);

        }else{
            builder.setMargin(30, 20)
                    .setTypeface(boldfont)
                    .setAlign(Paint.Align.CENTER)
                    .setColor(Color.BLACK)
                    .setTextSize(250)
                    .addMultilineText(table != null ? table : number)
                    .setTypeface(originalfont)
                    .addBlankSpace(50)
                    .setTextSize(mainFontSize);
        }

        // The reprint banner is independent of the cancel one. A canceled reprint therefore shows
        // both banners, CANCELED above REPRINT when the branch uses the defaults.
        if (value.getBoolean("isReprint")) {
            // Reprint
            String reprintOrderItemsMsg = branch.hasKey("reprint_order_items_msg") && !branch.isNull("reprint_order_items_msg")
                    ? branch.getString("reprint_order_items_msg")
                    : "REPRINT";

            builder.addLine()
                    .setTypeface(boldfont)
                    .addBlankSpace(15)
                    .setTextSize(headersFontSize)
                    .addText(reprintOrderItemsMsg, true)
                    .addBlankSpace(15)
                    .setTextSize(mainFontSize)
                    .setTypeface(originalfont)
                    .addLine()
                    .addBlankSpace(15);
        }

        String onlineOrderId = reader.hasKey("channelOrderDisplayId") && !reader.isNull("channelOrderDisplayId") ? reader.getString("channelOrderDisplayId") : null;

        // Every labelled row below follows one shape: first-language label on the left, the value
        // centered, second-language label on the right. The alignment is then set back to LEFT and
        // a blank space of 15 is added.
        if (onlineOrderId != null) {
            // Online Order ID
            builder.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("ONLINE_ORDER_ID", dictLang1, dict),false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(onlineOrderId,false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("ONLINE_ORDER_ID", dictLang2, dict))
                    .setAlign(Paint.Align.LEFT)
                    .addBlankSpace(15);
        }

        if (platform != null) {
            // Platform
            builder.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("PLATFORM", dictLang1, dict),false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(platform,false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("PLATFORM", dictLang2, dict))
                    .setAlign(Paint.Align.LEFT)
                    .addBlankSpace(15);
        }

        // The date and time rows always print. They are followed by the order type, whose value is
        // itself translated: order_type is upper-cased into a dictionary key, e.g. delivery
        // becomes DELIVERY, and looked up in both languages, with the second translation on its
        // own centered line.
        builder.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DATE", dictLang1, dict),false)
                .setAlign(Paint.Align.CENTER)
                .addText(date,false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("DATE", dictLang2, dict))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("TIME", dictLang1, dict),false)
                .setAlign(Paint.Align.CENTER)
                .addText(time,false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TIME", dictLang2, dict))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);

        // Order Type
        builder.addText(Utils.getTranslation("ORDER_TYPE", dictLang1, dict),false)
                .setAlign(Paint.Align.CENTER)
                .addText(Utils.getTranslation(reader.getString("order_type").toUpperCase(), dictLang1, dict),false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("ORDER_TYPE", dictLang2, dict))
                .addBlankSpace(10)
                .setAlign(Paint.Align.CENTER)
                .addText(Utils.getTranslation(reader.getString("order_type").toUpperCase(), dictLang2, dict))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);

        // Order Pickup Date
        if (reader.hasKey("order_pickup_date") && !reader.isNull("order_pickup_date")) {

            // The pickup rows reuse the order-date formatters, so both pairs share the same date
            // and time patterns.
            Date pickupDateTime = Utils.convertToDate(reader,"order_pickup_date");
            String pickupDate = sdfDate.format(pickupDateTime);

            String pickupTime = sdfTime.format(pickupDateTime);

            builder.addText(Utils.getTranslation("PICKUP_DATE", dictLang1, dict),false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(pickupDate,false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("PICKUP_DATE", dictLang2, dict))
                    .setAlign(Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("PICKUP_TIME", dictLang1, dict),false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(pickupTime,false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("PICKUP_TIME", dictLang2, dict))
                    .setAlign(Paint.Align.LEFT)
                    .addBlankSpace(15);
        }

        // Print User
        if (branch.hasKey("order_show_servant_name") && !branch.isNull("order_show_servant_name")) {
            // The user row needs both the branch flag and a non-null user_name. An empty user_name
            // still prints a row with a blank value.
            if (branch.getBoolean("order_show_servant_name") && reader.hasKey("user_name") && !reader.isNull("user_name")) {

                builder.addText(Utils.getTranslation("USER", dictLang1, dict),false)
                        .setAlign(Paint.Align.CENTER)
                        .addText(reader.getString("user_name"),false)
                        .setAlign(Paint.Align.RIGHT)
                        .addText(Utils.getTranslation("USER", dictLang2, dict))
                        .setAlign(Paint.Align.LEFT)
                        .addBlankSpace(15);
            }
        }

        // Shown only with a table, because the large heading then holds the table name, and the
        // order number or id would otherwise not appear on the slip.
        if (table != null) {
            // Invoice ID
            builder.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("INVOICE_ID", dictLang1, dict),false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(number,false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("INVOICE_ID", dictLang2, dict))
                    .setAlign(Paint.Align.LEFT)
                    .addBlankSpace(15);
        }

        // Customer Details
        if (branch.hasKey("order_show_customer_no") && !branch.isNull("order_show_customer_no")) {
            // Missing and null customer keys are turned into empty strings first, so a single
            // equals("") check skips each empty name or phone row.
            if (branch.getBoolean("order_show_customer_no")) {
                // Customer Name
                String customerCall = reader.hasKey("customer_cell") && !reader.isNull("customer_cell") ? reader.getString("customer_cell") : "";
                String customerCountryCode = reader.hasKey("country_code") && !reader.isNull("country_code") ? reader.getString("country_code") : "";
                String customerName = reader.hasKey("customer_name") && !reader.isNull("customer_name") ? reader.getString("customer_name") : "";

                if (customerCountryCode != null && !customerCountryCode.equals("") && customerCountryCode.startsWith("+")) {
                    customerCountryCode = customerCountryCode.substring(1);
                }
                
                // These customer rows end without resetting the alignment to LEFT. Each following
                // block sets LEFT explicitly before its first text, which keeps the layout
                // correct.
                if (!customerName.equals("")) {
                    builder.setAlign(Paint.Align.LEFT)
                            .addText(Utils.getTranslation("CUSTOMER", dictLang1, dict),false)
                            .setAlign(Paint.Align.CENTER)
                            .addText(customerName,false)
                            .setAlign(Paint.Align.RIGHT)
                            .addText(Utils.getTranslation("CUSTOMER", dictLang2, dict))
                            .addBlankSpace(15);
                }

                // Customer Number
                if (!customerCall.equals("")) {
                    builder.setAlign(Paint.Align.LEFT)
                            .addText(Utils.getTranslation("PHONE", dictLang1, dict),false)
                            .setAlign(Paint.Align.CENTER)
                            .addText(customerCall,false)
                            .setAlign(Paint.Align.RIGHT)
                            .addText(Utils.getTranslation("PHONE", dictLang2, dict))
                            .addBlankSpace(15);
                }

                // Customer Reference
                if (reader.hasKey("customer_reference") && !reader.isNull("customer_reference") && !reader.getString("customer_reference").equals("")) {
                    builder.setAlign(Paint.Align.LEFT)
                            .addText(Utils.getTranslation("CUSTOMER_REFERENCE", dictLang1, dict),false)
                            .setAlign(Paint.Align.CENTER)
                            .addText(reader.getString("customer_reference"),false)
                            .setAlign(Paint.Align.RIGHT)
                            .addText(Utils.getTranslation("CUSTOMER_REFERENCE", dictLang2, dict))
                            .addBlankSpace(15);
                }
            }
        }

        // Terminal Name
        builder.addBlankSpace(15)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("TERMINAL", dictLang1, dict),false)
                .setAlign(Paint.Align.CENTER)
                .addText((terminal.hasKey("terminal_name") && !terminal.isNull("terminal_name")) ? terminal.getString("terminal_name") : "",false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TERMINAL", dictLang2, dict))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);

        // A missing or null people_count becomes 0, and the row prints only for a positive count
        // on a table order.
        int peopleCount = reader.hasKey("people_count") && !reader.isNull("people_count") ? reader.getInt("people_count") : 0;
        if (peopleCount > 0 && table != null) {
            // People Count
            builder.addText(Utils.getTranslation("PEOPLE_COUNT", dictLang1, dict),false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(Integer.toString(peopleCount),false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("PEOPLE_COUNT", dictLang2, dict))
                    .setAlign(Paint.Align.LEFT)
                    .addBlankSpace(15);
        }

        // Items
        String qtyWord1 = Utils.getTranslation("QTY", dictLang1, dict);
        String qtyWord2 = Utils.getTranslation("QTY", dictLang2, dict);

        // The padding lines up the item column under both header lines. Each qty word is padded by
        // the gap between maxLength and its own length, plus eight spaces after the first word and
        // four after the second. For example, with maxLength 6 and a 3-character first word,
        // space1 is addSpaceBetween(3) followed by eight spaces.
        int maxLength = Utils.getMaxLength(qtyWord1, qtyWord2);

        String space1 = Utils.addSpaceBetween(maxLength - qtyWord1.length()) + "        ";
        String space2 = Utils.addSpaceBetween(maxLength - qtyWord2.length()) + "    ";

         builder.addLine()
                 .addBlankSpace(20)
                 .setTypeface(boldfont)
                 .setAlign(Paint.Align.LEFT)
                 .addText(Utils.getTranslation("QTY", dictLang1, dict) + space1 + Utils.getTranslation("ITEM", dictLang1, dict)).addBlankSpace(10)
                 .addText("\u202A" + Utils.getTranslation("QTY", dictLang2, dict) + space2 + "\u202A" + Utils.getTranslation("ITEM", dictLang2, dict)).setTypeface(originalfont).addBlankSpace(10)
                 .addLine()
                 .addBlankSpace(20)
                 .setTextSize(headersFontSize);

        for (int i = 0; i < orderItems.size(); i++) {

            // order_item_price is optional. When it is absent, both price-name suffixes are empty
            // strings and only the item names print.
            ReadableMap orderItemPrice = orderItems.getMap(i).hasKey("order_item_price") ? orderItems.getMap(i).getMap("order_item_price") : null;

            String qtyLan1 = orderItemPrice != null && orderItemPrice.hasKey("name_lan_p") && !orderItemPrice.isNull("name_lan_p") ? orderItemPrice.getString("name_lan_p") : "";
            String qtyLan2 = orderItemPrice != null && orderItemPrice.hasKey("name_lan_s") && !orderItemPrice.isNull("name_lan_s") ? orderItemPrice.getString("name_lan_s") : "";

            // The quantity is rounded to decimalPlaces, parsed back to a double and stripped of a
            // trailing .0, so 2 prints as 2x and 1.5 as 1.5x. The first-language name follows, and
            // the second-language name goes on its own line indented by seven spaces.
            String itemLine = Utils.removeLastChars(Double.parseDouble(Utils.toFixed(decimalPlaces, orderItems.getMap(i).getDouble("quantity"))), ".0") + "x    " + orderItems.getMap(i).getString("name_lan_p") + " " + qtyLan1;

            builder.setAlign(Paint.Align.LEFT)
                    .addMultilineText(itemLine, 1000, true, true).addBlankSpace(10)
                    .addMultilineText("       " + orderItems.getMap(i).getString("name_lan_s") + " " + qtyLan2 + "       ", 1000, true, true).addBlankSpace(10);

            String details = orderItems.getMap(i).hasKey("details") && !orderItems.getMap(i).isNull("details") ? orderItems.getMap(i).getString("details") : "";
            // addons may be null, which the loop condition allows for. An addon whose quantity
            // reduces to 0 gets a cross mark and no count; any other gets a check mark and its
            // count, e.g. 2x.
            ReadableArray addons = orderItems.getMap(i).getArray("addons");

            for (int i2 = 0; addons != null && i2 < addons.size(); i2++) {
                String qty = Utils.removeLastChars(Double.parseDouble(Utils.toFixed(decimalPlaces, addons.getMap(i2).getDouble("quantity"))), ".0");
                String quantity = "        \u2713    " + qty + "x ";

                if (qty.equals("0")) {
                    quantity = "        \u2717    ";
                }

                builder.addBlankSpace(10)
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText(quantity + addons.getMap(i2).getString("name_lan_p") + "            ", 1000, true, true)
                        .addBlankSpace(10)
                        .addMultilineText("            " + addons.getMap(i2).getString("name_lan_s") + "            ", 1000, true, true)
                        .addBlankSpace(10);
            }

            // An item's details print after its addons, prefixed with an asterisk, and are skipped
            // when missing, null or empty.
            if (!details.equals("")) {
                builder.addBlankSpace(35)
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText("*" + details, true)
                        .addBlankSpace(10);
            }

            // Dashed separators go only between items, so the last item is followed by plain space
            // before the note or footer.
            if (i == orderItems.size() - 1) {
                builder.addBlankSpace(20);
            } else {
                builder.addBlankSpace(20)
                        .addDashedLine()
                        .addBlankSpace(30);
            }
        }

        // Order Details
        String orderDetails = reader.hasKey("order_details") && !reader.isNull("order_details") ? reader.getString("order_details") : "";
        // The order-level note prints under bold NOTE labels in both languages and is skipped when
        // order_details is missing, null or empty.
        if (!orderDetails.equals("")) {
            builder.setAlign(Paint.Align.LEFT)
                    .addLine()
                    .addBlankSpace(20)
                    .setTypeface(boldfont)
                    .addText(Utils.getTranslation("NOTE", dictLang1, dict),false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("NOTE", dictLang2, dict))
                    .addBlankSpace(10)
                    .setAlign(Paint.Align.CENTER)
                    .setTypeface(originalfont)
                    .addMultilineText(orderDetails, true)
                    .addBlankSpace(10);
        }

        // Printed-at uses the device clock at render time, not the order date, so a reprint shows
        // when it was printed again.
        String printedAt = new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(new Date());

        // Printed At
        builder.addParagraph()
            .addLine()
            .addBlankSpace(40)
            .setTextSize(headersFontSize)
            .setAlign(Paint.Align.CENTER)
            .addText("printed at " + printedAt)
            .addBlankSpace(20);
            
        // Version
        String orderVersion = reader.hasKey("version") && !reader.isNull("version") && !reader.getString("version").equals("") ? reader.getString("version") : value.getString("app_version");

        // The version line prefers a non-empty version on the order and falls back to app_version
        // from value. A blank space of 200 closes the bitmap.
        builder
            .addLine()
            .addBlankSpace(40)
            .setTextSize(mainFontSize)
            .setAlign(Paint.Align.CENTER)
            .addText(orderVersion + " a")
            .addBlankSpace(200);

        // Build the receipt bitmap
        return builder.build();

    }

}
