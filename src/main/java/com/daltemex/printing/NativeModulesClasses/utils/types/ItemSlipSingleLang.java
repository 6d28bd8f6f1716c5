/*
 * Draws a kitchen item slip for one order as a Bitmap, with all labels in a single print language.
 * createTicketSlipSingleLang reads order, branch, terminal, printer and item data from a React
 * Native config map. It translates labels through the dictionary that getDictionary loads once
 * from assets and keeps in a static field. It then feeds text, line and spacing commands into one
 * ReceiptBuilder. Typeface, size, alignment and color set on the builder carry into later calls,
 * so sections restore what they change. Sections run in a fixed order: holder area, big order
 * label with cancel and reprint banners, order details, items with addons and notes, order note,
 * print time and version.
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
import java.util.Objects;

import org.json.JSONObject;

public class ItemSlipSingleLang {
    /**
     * Shared by every call once loaded. It stays null if reading or parsing the asset fails, so
     * the next call tries the load again.
     */
    private static JSONObject cachedDictionary = null;
    private static Typeface boldFont, regularFont;

    /**
     * Returns the cached dictionary, loading it from assets on first use. On any exception it
     * prints the stack trace and returns null, which callers then pass on to Utils.getTranslation.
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
     * The config must contain the order, branch, terminal and printer maps, the order_items array,
     * and the isCanceledItems and isReprint booleans. The order needs order_number and order_type.
     * isRTL only mirrors the layout: which edge labels and values sit on, and the order of the
     * column header words. It does not pick the language.
     */
    public static Bitmap createTicketSlipSingleLang(Context context, ReadableMap config, boolean isRTL) throws Exception {
        ReadableMap order = config.getMap("order");
        ReadableMap branch = config.getMap("branch");
        ReadableMap terminal = config.getMap("terminal");
        ReadableMap printer = config.getMap("printer");
        ReadableArray orderItems = config.getArray("order_items");
        JSONObject dictionary = getDictionary(context);
        // Fonts are loaded from asset paths on each call. These locals, not the static fields, are
        // what every section below uses.
        Typeface regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");

        String lan = "en";
        String lanKey = "lan_p";
        // Only an exact "58mm" paper_size counts. Such paper gets the larger sizes 75 and 90; any
        // other or missing value gets 55 and 70.
        boolean is58MM = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");
        int fontMedium = is58MM ? 75 : 55;
        int fontLarge = is58MM ? 90 : 70;

        // Translation language: it stays "en" unless the branch has a print_language map, whose
        // "key" string is used instead.
        if (branch.hasKey("print_language") && !branch.isNull("print_language")) {
            lan = Objects.requireNonNull(branch.getMap("print_language")).getString("key");
        }

        // lanKey picks the per-language name fields, for example "name_" + "lan_p" gives
        // "name_lan_p". It is only resolved from the language list when the branch has more than
        // one language; otherwise the default stays.
        if (branch.hasKey("languages") && !branch.isNull("languages") && branch.getArray("languages").size() > 1) {
            lanKey = Utils.getLanKey(lan, Objects.requireNonNull(branch.getArray("languages")));
        }

        Date date = Utils.convertToDate(order, "order_date");
        // Both formats use the default locale and time zone. hh is a 12-hour clock with an AM/PM
        // marker, so 14:05:09 prints as 02:05:09 PM.
        String orderDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String orderTime = new SimpleDateFormat("hh:mm:ss a").format(date);
        // Precision for quantities in the item loop; 2 when the branch gives none.
        int decimalPlaces = branch.hasKey("decimal_places") && !branch.isNull("decimal_places") ? branch.getInt("decimal_places") : 2;

        // The big label shows order_number by default. The branch flag print_order_id switches it
        // to order_id.
        String orderId = order.getString("order_number");
        if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id") && branch.getBoolean("print_order_id")) {
            orderId = order.getString("order_id");
        }
        String labelTableName = null;
        // A non-empty table name replaces the order id in the big label. The id then moves to the
        // INVOICE_ID row further down, so both stay on the slip.
        if (order.hasKey("table_name") && !order.isNull("table_name") && !order.getString("table_name").equals("")) {
            labelTableName = order.getString("table_name");
        }

        ReceiptBuilder builder = new ReceiptBuilder(1200);

        // holder area
        if (branch.hasKey("add_item_slip_holder_space") && !branch.isNull("add_item_slip_holder_space") && branch.getBoolean("add_item_slip_holder_space")) {
            // Printed only when the branch flag is true: a translated HOLDER_AREA caption, closed
            // off by a dashed line.
            builder
                    .setTypeface(regularFont)
                    .addBlankSpace(15)
                    .setAlign(Paint.Align.CENTER)
                    .setTextSize(fontMedium)
                    .addText(Utils.getTranslation("HOLDER_AREA", lan, dictionary), true)
            ;

            builder
                    .addBlankSpace(20)
                    .addDashedLine()
                    .addBlankSpace(30)
            ;
        }

        // print order id (with background for canceled items)
        {
            {

                // Canceled items print the big label as white text on a black background. Color is
                // set back to black straight away, or every later line would be white. The banner
                // text comes from void_transaction_msg and falls back to CANCELED.
                if (config.getBoolean("isCanceledItems")) {
                    builder
                            .setMargin(30, 20)
                            .setTypeface(boldFont)
                            .setAlign(Paint.Align.CENTER)
                            .setColor(Color.WHITE)
                            .setTextSize(250.0F)
                            .addTextWithBackground((labelTableName != null) ? labelTableName : orderId, Color.BLACK)
                            .setColor(Color.BLACK)
                            .setTypeface(regularFont)
                            .addBlankSpace(50)
                            .setTextSize(fontMedium);

                    String label = "CANCELED";
                    if (branch.hasKey("void_transaction_msg") && !branch.isNull("void_transaction_msg")) {
                        label = branch.getString("void_transaction_msg");
                    }

                    builder
                            .addLine()
                            .setTypeface(boldFont)
                            .addBlankSpace(15)
                            .setTextSize(fontLarge)
                            .addText(label, true)
                            .addBlankSpace(15)
                            .setTextSize(fontMedium)
                            .setTypeface(regularFont)
                            .addLine()
                            .addBlankSpace(15)
                    ;
                } else {
                    // The normal label is black at size 250. It goes through addMultilineText, so
                    // a long table name or id can wrap instead of being cut off.
                    builder
                            .setMargin(30, 20)
                            .setTypeface(boldFont)
                            .setAlign(Paint.Align.CENTER)
                            .setColor(Color.BLACK)
                            .setTextSize(250.0F)
                            .addMultilineText((labelTableName != null) ? labelTableName : orderId)
                            .setTypeface(regularFont)
                            .addBlankSpace(50)
                            .setTextSize(fontMedium);
                }
            }

            // The reprint banner is checked separately from the cancel case. A canceled reprint
            // gets both banners, the reprint one second.
            if (config.getBoolean("isReprint")) {
                String label = "REPRINT";
                if (branch.hasKey("reprint_order_items_msg") && !branch.isNull("reprint_order_items_msg")) {
                    label = branch.getString("reprint_order_items_msg");
                }
                builder
                        .addLine()
                        .setTypeface(boldFont)
                        .addBlankSpace(15)
                        .setTextSize(fontLarge)
                        .addText(label, true)
                        .addBlankSpace(15)
                        .setTextSize(fontMedium)
                        .setTypeface(regularFont)
                        .addLine()
                        .addBlankSpace(15)
                ;
            }
        }

        String channelDisplayId = null;
        if (order.hasKey("channelOrderDisplayId") && !order.isNull("channelOrderDisplayId")) {
            channelDisplayId = order.getString("channelOrderDisplayId");
        }
        String createdBy = null;
        if (order.hasKey("created_by") && !order.isNull("created_by")) {
            createdBy = order.getString("created_by");
        }

        // order_id from online platform
        if (channelDisplayId != null) {
            // Each detail row follows one pattern. The label is added with false as second
            // argument at the start edge. Alignment then flips to the opposite edge for the value,
            // and is reset to the start edge for the next row; isRTL swaps the edges.
            builder
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("ONLINE_ORDER_ID", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(channelDisplayId)
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
            ;
        }

        if (createdBy != null) {
            builder
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("PLATFORM", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(createdBy)
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
            ;
        }

        builder
                .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("DATE", lan, dictionary), false)
                .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(orderDate)
                .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("TIME", lan, dictionary), false)
                .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(orderTime)
                .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
        ;

        // The order type is uppercased and then used as a dictionary key, so a value such as
        // takeaway is looked up as TAKEAWAY.
        builder
                .addText(Utils.getTranslation("ORDER_TYPE", lan, dictionary), false)
                .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), lan, dictionary))
                .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
        ;

        // Pickup date and time rows appear only when order_pickup_date is present and not null.
        // They use the same formats as the order date.
        if (order.hasKey("order_pickup_date") && !order.isNull("order_pickup_date")) {
            Date pickupDate = Utils.convertToDate(order, "order_pickup_date");
            String orderPickupDate = new SimpleDateFormat("yyyy-MM-dd").format(pickupDate);
            String orderPickupTime = new SimpleDateFormat("hh:mm:ss a").format(pickupDate);

            builder
                    .addText(Utils.getTranslation("PICKUP_DATE", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(orderPickupDate)
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("PICKUP_TIME", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(orderPickupTime)
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
            ;
        }

        // The user row needs the branch flag to be true and a user_name key on the order.
        if (branch.hasKey("order_show_servant_name") && !branch.isNull("order_show_servant_name") && branch.getBoolean("order_show_servant_name") && order.hasKey("user_name")) {
            builder
                    .addText(Utils.getTranslation("USER", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(order.getString("user_name"))
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
            ;
        }

        if (labelTableName != null) {
            builder
                    .addText(Utils.getTranslation("INVOICE_ID", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(orderId)
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
            ;
        }

        // The customer block is gated by the branch flag. Inside it, name, phone and reference
        // each print only when non-empty, and missing keys count as empty strings.
        if (branch.hasKey("order_show_customer_no") && !branch.isNull("order_show_customer_no") && branch.getBoolean("order_show_customer_no")) {
            String customerPhone = order.hasKey("customer_cell") && !order.isNull("customer_cell") ? order.getString("customer_cell") : "";
            String countryCode = order.hasKey("country_code") && !order.isNull("country_code") ? order.getString("country_code") : "";
            String customerName = order.hasKey("customer_name") && !order.isNull("customer_name") ? order.getString("customer_name") : "";

            if (countryCode != null && !countryCode.equals("") && countryCode.startsWith("+")) {
                countryCode.substring(1);
            }

            if (!customerName.equals("")) {
                builder
                        .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .addText(Utils.getTranslation("CUSTOMER", lan, dictionary), false)
                        .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                        .addText(customerName)
                        .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .addBlankSpace(15);
            }

            if (!customerPhone.equals("")) {
                builder
                        .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .addText(Utils.getTranslation("PHONE", lan, dictionary), false)
                        .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                        .addText(customerPhone)
                        .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .addBlankSpace(15);
            }

            // The reference row is followed by a larger 75-unit gap than the other rows.
            if (order.hasKey("customer_reference") && !order.isNull("customer_reference") && !order.getString("customer_reference").equals("")) {
                builder
                        .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .addText(Utils.getTranslation("CUSTOMER_REFERENCE", lan, dictionary), false)
                        .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                        .addText(order.getString("customer_reference"), false)
                        .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .addBlankSpace(75);
            }
        }

        // The terminal row always prints, with an empty value when terminal_name is missing or
        // null.
        builder
                .addBlankSpace(30)
                .addText(Utils.getTranslation("TERMINAL", lan, dictionary), false)
                .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText((terminal.hasKey("terminal_name") && !terminal.isNull("terminal_name")) ? terminal.getString("terminal_name") : "")
                .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
        ;

        int peopleCount = order.hasKey("people_count") && !order.isNull("people_count") ? order.getInt("people_count") : 0;

        // People count shows only for table orders with a positive count; a missing or null value
        // counts as 0.
        if (peopleCount > 0 && labelTableName != null) {
            builder
                    .addText(Utils.getTranslation("PEOPLE_COUNT", lan, dictionary), false)
                    .setAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(Integer.toString(peopleCount))
                    .setAlign(isRTL ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
            ;
        }

        // The column header is always left-aligned. For RTL it puts the ITEM and QTY words in
        // reverse order, so the words swap instead of the alignment. The size then switches to
        // fontLarge for the item lines.
        builder
                .addBlankSpace(60)
                .addLine()
                .addBlankSpace(20)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation((isRTL ? "ITEM" : "QTY"), lan, dictionary) + "    " + Utils.getTranslation((isRTL ? "QTY" : "ITEM"), lan, dictionary))
                .setTypeface(regularFont)
                .addBlankSpace(10)
                .addLine()
                .addBlankSpace(20)
                .setTextSize(fontLarge)
        ;

        for (int i = 0; i < orderItems.size(); i++) {
            // The price variant name is added after the item name and is empty when the variant or
            // its name for lanKey is missing.
            ReadableMap orderItemPrice = (orderItems.getMap(i).hasKey("order_item_price")) ? orderItems.getMap(i).getMap("order_item_price") : null;
            String orderItemPriceName = orderItemPrice != null && orderItemPrice.hasKey("name_" + lanKey) && !orderItemPrice.isNull("name_" + lanKey) ? orderItemPrice.getString("name_" + lanKey) : "";
            // Quantity is formatted to decimalPlaces, parsed back to a double and passed to
            // removeLastChars with ".0". Parsing drops trailing zeros, so text 2.50 becomes the
            // double 2.5. The item's "name_" + lanKey field is read without a presence check.
            String result = Utils.removeLastChars(Double.parseDouble(Utils.toFixed(decimalPlaces, orderItems.getMap(i).getDouble("quantity"))), ".0") + "x" + "    " + orderItems.getMap(i).getString("name_" + lanKey) + " " + orderItemPriceName;

            builder
                    .setAlign(Paint.Align.LEFT)
                    .addMultilineText(result, 1000, true, true)
                    .addBlankSpace(10)
            ;

            String details = orderItems.getMap(i).hasKey("details") && !orderItems.getMap(i).isNull("details") ? orderItems.getMap(i).getString("details") : "";
            // addons may be null. The loop condition checks this before each pass, so a null list
            // adds no lines.
            ReadableArray addons = orderItems.getMap(i).getArray("addons");
            for (int j = 0; addons != null && j < addons.size(); j++) {
                String addonQuantity = Utils.removeLastChars(Double.parseDouble(Utils.toFixed(decimalPlaces, addons.getMap(j).getDouble("quantity"))), ".0");
                String checked = "        \u2713    " + addonQuantity + "x ";
                // An addon whose formatted quantity is "0" gets the cross mark and no quantity.
                // Every other addon gets the check mark followed by its quantity.
                if (addonQuantity.equals("0")) {
                    checked = "        \u2717    ";
                }

                builder
                        .addBlankSpace(10)
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText(checked + addons.getMap(j).getString("name_" + lanKey) + "            ", 1000, true, true)
                        .addBlankSpace(10)
                ;
            }

            // Item notes are prefixed with an asterisk and set off by a 35-unit gap.
            if (!details.equals("")) {
                builder
                        .addBlankSpace(35)
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText("*" + details, true)
                        .addBlankSpace(10);
            }

            // Dashed separators go only between items. The last item gets just a 20-unit gap
            // before the order note or footer.
            if (i == orderItems.size() - 1) {
                builder.addBlankSpace(20);
            } else {
                builder
                        .addBlankSpace(20)
                        .addDashedLine()
                        .addBlankSpace(30);
            }
        }

        // The order-level note prints under a bold NOTE heading, centered in regular type, and
        // only when order_details is non-empty.
        String orderDetails = order.hasKey("order_details") && !order.isNull("order_details") ? order.getString("order_details") : "";
        if (!orderDetails.equals("")) {
            builder
                    .setAlign(Paint.Align.LEFT)
                    .addLine()
                    .addBlankSpace(20)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("NOTE", lan, dictionary))
                    .addBlankSpace(10)
                    .setAlign(Paint.Align.CENTER)
                    .setTypeface(regularFont)
                    .addMultilineText(orderDetails, true)
                    .addBlankSpace(10);
        }

        // line between items and print time
        {
            // PrintTime
            String result = "printed at " + new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(new Date());

            builder
                    .addParagraph()
                    .addLine()
                    .addBlankSpace(40)
                    .setTextSize(fontLarge)
                    .setAlign(Paint.Align.CENTER)
                    .addText(result)
                    .addBlankSpace(20);
        }

        // APP Version
        {
            // An order-level version wins when it is present and non-empty. Otherwise the config
            // must supply app_version, which getString reads without a check.
            String versionNumber = order.hasKey("version") && !order.isNull("version") && !order.getString("version").equals("") ? order.getString("version") : config.getString("app_version");

            builder
                    .addLine()
                    .addBlankSpace(40)
                    .setTextSize(fontMedium)
                    .setAlign(Paint.Align.CENTER)
                    .addText(versionNumber + " a")
                    .addBlankSpace(200);
        }

        // The finished bitmap holds all sections in the order they were added.
        return builder.build();
    }
}
