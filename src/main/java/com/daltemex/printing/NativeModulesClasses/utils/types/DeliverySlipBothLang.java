/*
 * Draws a two-language delivery slip as one bitmap from a React Native ReadableMap holding the
 * order, branch, terminal, printer and items. Every part is appended in order to a single
 * ReceiptBuilder: the order-number header, any cancel or reprint banner, labelled info rows, items
 * with addons, an optional note, then the delivery fee, VAT and total, and a logo and version
 * footer. Most info rows use three parts: the first-language label on the left, the value in the
 * center, and the second-language label on the right. The translation dictionary is parsed once
 * and kept in a static field, which every slip in the process shares.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DeliverySlipBothLang {

    /**
     * Parsed translation JSON, reused by every later call. It stays null after a failed read or
     * parse, so the next getDictionary call tries again.
     */
    private static JSONObject cachedDictionary = null;

    private static Typeface regularFont = null;
    private static Typeface boldFont = null;

    /***
     * Get translation dictionary with caching for performance optimization
     * @param context
     * @return JSONObject containing translations
     */
    public static JSONObject getDictionary(Context context) {
        if (cachedDictionary == null) {
            try {
                String jsonString = Utils.readJSONFromAsset(context);
                cachedDictionary = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedDictionary;
    }

    /***
     * This is the entry point to draw the delivery slip
     * @param context
     * @param data
     * @return
     * @throws Exception
     */
    public static Bitmap createDeliverySlipBothLang(Context context, ReadableMap data) throws Exception {
        // order, branch, terminal, printer and order_items are read without a hasKey check, unlike
        // the optional fields further down, so data is expected to contain all of them.
        ReadableMap order = data.getMap("order");
        ReadableMap branch = data.getMap("branch");

        // This may be null (see getDictionary). It is handed to every getTranslation call below.
        JSONObject dictionary = getDictionary(context);

        // Regular is the body face; bold is switched on only for the header, banners, column
        // titles, note labels and total, and is switched back afterwards.
        Typeface tajawalRegular = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface tajawalBold = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");
        Typeface saudiRiyal = PrintUtils.getFont(context, "fonts/saudi_riyal.ttf"); // Currency symbols need special font

        ReadableMap terminal = data.getMap("terminal");
        ReadableMap printer = data.getMap("printer");
        ReadableArray orderItems = data.getArray("order_items");

        // The 58mm layout applies only when paper_size is present, non-null and exactly "58mm". A
        // missing key or any other spelling gets the other layout.
        boolean is58mm = printer.hasKey("paper_size") && !printer.isNull("paper_size") && (printer.getString("paper_size").equals("58mm"));

        // The 58mm layout uses larger text: 70 against 50 for details, and 80 against 60 for item
        // lines.
        int detailsFontSize = is58mm ? 70 : 50;

        int itemTextSize = is58mm ? 80 : 60;

        // Get languages
        String lang1 = branch.getArray("languages").getMap(0).getString("key");
        // lang1 comes from the first entry of branch.languages, so that array must not be empty.
        // With only one language, lang2 falls back to "en", so every row still gets a second
        // label.
        String lang2 = "en";
        if(branch.getArray("languages").size() > 1)
            lang2 = branch.getArray("languages").getMap(1).getString("key");

        // Get currency symbol
        String orderCurrency = (branch.hasKey("currency_lan_p") && !branch.isNull("currency_lan_p") ? branch.getString("currency_lan_p") : "");
        // If currency_lan_p is missing or null, an empty string is passed to getSaudiCurrency.
        String currency = PrintUtils.getSaudiCurrency(orderCurrency);

        Date orderDate = Utils.convertToDate(order, "order_date");
        // Both formatters use the device's default locale and time zone. "hh" with "a" gives a
        // 12-hour clock, so 14:05 prints as 02:05:00 PM.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdfDate.format(orderDate);
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss a");
        String strTime = sdfTime.format(orderDate);

        // Every section below is appended to this one builder in order, and the final build()
        // renders the whole slip.
        ReceiptBuilder receiptBuilder = new ReceiptBuilder(1200);

        String orderNumber = order.getString("order_number");

        // When print_order_id is true, order_id replaces order_number in the large header.
        if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id") && branch.getBoolean("print_order_id")) {
            orderNumber = order.getString("order_id");
        }

        // isCanceledItems and isReprint are read with getBoolean and no hasKey check. A canceled
        // order draws its number as white text on a black band; a normal order draws it in plain
        // black.
        if (data.getBoolean("isCanceledItems")) { // Canceled order
                // The color is set back to black right after the band so the rows that follow are
                // not drawn in white.
                receiptBuilder.setMargin(30, 20)
                .setTypeface(tajawalBold)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.WHITE)
                .setTextSize(250)
                .addTextWithBackground(orderNumber, Color.BLACK)
                .setColor(Color.BLACK)
                .setTypeface(tajawalRegular)
                .addBlankSpace(50).setTextSize(detailsFontSize);

            // Print canceled message
            String cancelMsg = (branch.hasKey("void_transaction_msg") && !branch.isNull("void_transaction_msg") ? branch.getString("void_transaction_msg") : "CANCELED");
            // The branch's void_transaction_msg replaces the "CANCELED" default. Bold is set only
            // for the message, and regular is restored before the closing line.
            receiptBuilder.addLine().setTypeface(tajawalBold).addBlankSpace(15).addText(cancelMsg, true).setTypeface(tajawalRegular).addLine().addBlankSpace(15);
            // End of print canceled message
        } else { // Normal order
            receiptBuilder.setMargin(30, 20)
                .setTypeface(tajawalBold)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(250)
                .addText(orderNumber)
                .setTypeface(tajawalRegular)
                .addBlankSpace(50).setTextSize(detailsFontSize);
        }

        // The reprint banner uses the same line, message, line pattern with
        // reprint_order_items_msg or "REPRINT". It can appear under the cancel banner when both
        // flags are set.
        if (data.getBoolean("isReprint")) {
            // Print reprint message
            String reprintMsg = (branch.hasKey("reprint_order_items_msg") && !branch.isNull("reprint_order_items_msg") ? branch.getString("reprint_order_items_msg") : "REPRINT");
            receiptBuilder.addLine().setTypeface(tajawalBold).addBlankSpace(15).addText(reprintMsg, true).setTypeface(tajawalRegular).addLine().addBlankSpace(15);
            // End of reprint message
        }

        // Order id
        String orderID = null;
        // The online-order row is drawn only when channelOrderDisplayId is present and non-null;
        // otherwise orderID stays null and the row is skipped.
        if (order.hasKey("channelOrderDisplayId") && !order.isNull("channelOrderDisplayId")) {
            orderID = order.getString("channelOrderDisplayId");
        }

        // Online order id - print
        if (orderID != null) { // Order id is not null
            // Each part of a row except the last passes false to addText, and the row's last part
            // is the right-aligned second-language label. Alignment is then set back to LEFT for
            // the next row.
            receiptBuilder.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("ONLINE_ORDER_ID", lang1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(orderID, false) // order id
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("ONLINE_ORDER_ID", lang2, dictionary)) // order id in 2nd lang
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);

            // end of Online order id - print
        }

        // Date - print
        receiptBuilder.setAlign(Paint.Align.LEFT)
            .addText(Utils.getTranslation("DATE", lang1, dictionary), false)
            .setAlign(Paint.Align.CENTER)
            .addText(strDate, false) // date
            .setAlign(Paint.Align.RIGHT)
            .addText(Utils.getTranslation("DATE", lang2, dictionary))
            .setAlign(Paint.Align.LEFT);
        // end of Date - print

        // Time - print
        receiptBuilder.addBlankSpace(15)
            .addText(Utils.getTranslation("TIME", lang1, dictionary), false)
            .setAlign(Paint.Align.CENTER)
            .addText(strTime, false) // time
            .setAlign(Paint.Align.RIGHT)
            .addText(Utils.getTranslation("TIME", lang2, dictionary))
            .setAlign(Paint.Align.LEFT);
        // end of Time - print

        // Terminal - print
        receiptBuilder.addBlankSpace(15)
            .addText(Utils.getTranslation("TERMINAL", lang1, dictionary), false)
            .setAlign(Paint.Align.CENTER)
            .addText(terminal.getString("terminal_name"), false) // terminal
            .setAlign(Paint.Align.RIGHT)
            .addText(Utils.getTranslation("TERMINAL", lang2, dictionary))
            .setAlign(Paint.Align.LEFT)
            .addBlankSpace(15);
        // end of Terminal - print

        // User - print
        if (branch.hasKey("order_show_servant_name") && !branch.isNull("order_show_servant_name") && branch.getBoolean("order_show_servant_name") && order.hasKey("user_name")) {
            // The servant row needs order_show_servant_name to be true and a user_name key in the
            // order.
            receiptBuilder.addText(Utils.getTranslation("USER", lang1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(order.getString("user_name"), false) // User
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("USER", lang2, dictionary))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);
        }
        // end of User - print

        // Order type - print
        receiptBuilder.addText(Utils.getTranslation("ORDER_TYPE", lang1, dictionary), false)
            .setAlign(Paint.Align.CENTER)
            .addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), lang1, dictionary), false)
            .setAlign(Paint.Align.RIGHT)
            .addText(Utils.getTranslation("ORDER_TYPE", lang2, dictionary))
            .addBlankSpace(10)
            .setAlign(Paint.Align.CENTER)
            .addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), lang2, dictionary)) // order type
            .setAlign(Paint.Align.LEFT)
            .addBlankSpace(15);
        // end of Order type - print

        // Table - print
        if (order.hasKey("table_name") && !order.isNull("table_name") && !order.getString("table_name").equals("")) {
            // The table row is skipped when table_name is missing, null or empty.
            receiptBuilder.addText(Utils.getTranslation("TABLE", lang1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(order.getString("table_name"), false) // table
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TABLE", lang2, dictionary))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);
        }
        // end of Table - print

        // Pickup date - print
        if (order.hasKey("order_pickup_date") && !order.isNull("order_pickup_date")) {
            // The pickup date and time are formatted like the order date and drawn as two rows.
            // Without order_pickup_date, neither row appears.
            Date pickupDate = Utils.convertToDate(order, "order_pickup_date");
            SimpleDateFormat sdfDatePickup = new SimpleDateFormat("yyyy-MM-dd");
            String strDatePickup = sdfDatePickup.format(pickupDate);
            SimpleDateFormat sdfTimePickup = new SimpleDateFormat("hh:mm:ss a");
            String strTimePickup = sdfTimePickup.format(pickupDate);

            receiptBuilder.addText(Utils.getTranslation("PICKUP_DATE", lang1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(strDatePickup, false) // Pickup date
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("PICKUP_DATE", lang2, dictionary))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("PICKUP_TIME", lang1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(strTimePickup, false) // Pickup time
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("PICKUP_TIME", lang2, dictionary))
                .setAlign(Paint.Align.LEFT)
                .addBlankSpace(15);
        }
        // end of Pickup date - print

        if (branch.hasKey("order_show_customer_no") && !branch.isNull("order_show_customer_no") && branch.getBoolean("order_show_customer_no")) {
            // Missing or null customer fields become empty strings, so the checks below can call
            // equals without null tests. An empty name or phone drops that row.
            String customerCell = (order.hasKey("customer_cell") && !order.isNull("customer_cell") ? order.getString("customer_cell") : "");
            String countryCode = (order.hasKey("country_code") && !order.isNull("country_code") ? order.getString("country_code") : "");
            String customerName = (order.hasKey("customer_name") && !order.isNull("customer_name") ? order.getString("customer_name") : "");

            // A leading "+" is removed, so "+44" becomes "44".
            if (countryCode != null && !countryCode.equals("") && countryCode.startsWith("+")) {
                countryCode = countryCode.substring(1);
            }

            // customer name
            if (!customerName.equals("")) {
                // Alignment is not set back to LEFT after these customer rows; the Quantity header
                // below sets it again itself.
                receiptBuilder.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("CUSTOMER", lang1, dictionary), false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(customerName, false) // customer name
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("CUSTOMER", lang2, dictionary))
                    .addBlankSpace(15);
            }
            // end customer name

            // customer phone number
            if (!customerCell.equals("")) {
                receiptBuilder.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("PHONE", lang1, dictionary), false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(customerCell, false) // phone number
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("PHONE", lang2, dictionary))
                    .addBlankSpace(15);
            }
            // end customer phone number
        }

        // Quantity text padding
        String qtyTxt = Utils.getTranslation("QTY", lang1, dictionary);
        String qtyTxt2 = Utils.getTranslation("QTY", lang2, dictionary);

        // Both QTY labels are padded against the longer one so ITEM lines up in the two header
        // lines. With labels of 6 and 3 characters, addSpaceBetween gets 0 for the first and 3 for
        // the second.
        int maxTxtStrLen = Utils.getMaxLength(qtyTxt, qtyTxt2);
        int qtyTxtLen = qtyTxt.length();
        int qtyTxt2Len = qtyTxt2.length();
        // qtyTxt and qtyTxt2 now hold only padding: the difference plus 8 or 4 fixed spaces. The
        // header fetches the QTY label again. The second header line is prefixed with U+202A, the
        // Unicode left-to-right embedding mark.
        qtyTxt = Utils.addSpaceBetween(maxTxtStrLen - qtyTxtLen) + "        ";
        qtyTxt2 = Utils.addSpaceBetween(maxTxtStrLen - qtyTxt2Len) + "    ";
        // end of Quantity text padding

        // Quantity + Item line
        receiptBuilder.addLine()
            .addBlankSpace(20)
            .setTypeface(tajawalBold)
            .setAlign(Paint.Align.LEFT)
            .addText(Utils.getTranslation("QTY", lang1, dictionary) + qtyTxt + Utils.getTranslation("ITEM", lang1, dictionary))
            .addBlankSpace(10)
            .addText("\u202A" + Utils.getTranslation("QTY", lang2, dictionary) + qtyTxt2 + "\u202A" + Utils.getTranslation("ITEM", lang2, dictionary))
            .setTypeface(tajawalRegular)
            .addBlankSpace(10)
            .addLine()
            .addBlankSpace(20)
            .setTextSize(itemTextSize);
        // end of Quantity + Item line

        // Print items
        for (int i = 0; i < orderItems.size(); i++) {
            // order_item_price is optional. Without it, both extra names below are empty and only
            // the item's own names print.
            ReadableMap itemPrice = null;
            if (orderItems.getMap(i).hasKey("order_item_price")) {
                itemPrice = orderItems.getMap(i).getMap("order_item_price");
            }

            String itemName1 = (itemPrice != null && itemPrice.hasKey("name_lan_p") && !itemPrice.isNull("name_lan_p") ? itemPrice.getString("name_lan_p") : "");
            String itemName2 = (itemPrice != null && itemPrice.hasKey("name_lan_s") && !itemPrice.isNull("name_lan_s") ? itemPrice.getString("name_lan_s") : "");

            // item name - print
            String itemPrintName = Utils.removeLastChars(orderItems.getMap(i).getDouble("quantity"), ".0") + "x   " + orderItems.getMap(i).getString("name_lan_p") + " " + itemName1;
            // The quantity double goes through removeLastChars with ".0" before the "x". The first
            // line carries the item's name_lan_p plus the price's name_lan_p; the indented second
            // line carries the name_lan_s pair. Both wrap through addMultilineText with 1000 as
            // the second argument.
            receiptBuilder.setAlign(Paint.Align.LEFT)
                .addMultilineText(itemPrintName, 1000, true, true)
                .addBlankSpace(10)
                .addMultilineText("       " + orderItems.getMap(i).getString("name_lan_s") + " " + itemName2 + "       ", 1000, true, true)
                .addBlankSpace(10);
            // end of item name - print

            // Item details - print
            String details = (orderItems.getMap(i).hasKey("details") && !orderItems.getMap(i).isNull("details")) ? orderItems.getMap(i).getString("details") : "";
            // Item details are printed centered, and only when present and non-empty.
            if (!details.equals("")) {
                // item details
                receiptBuilder.setAlign(Paint.Align.CENTER)
                    .addMultilineText(details, true)
                    .addBlankSpace(10);
            }
            // end of Item details - print

            // Addons - print
            ReadableArray addonsList = orderItems.getMap(i).getArray("addons");
            // addons is read without hasKey, but the loop condition also accepts a null array and
            // then draws no addons.
            for (int j = 0; addonsList != null && j < addonsList.size(); j++) {
                String addonItemStr = "           ✓ " + Utils.removeLastChars(addonsList.getMap(j).getDouble("quantity"), ".0") + "x ";
                // An addon whose quantity text after removeLastChars equals "0" gets a cross and
                // no quantity instead of a tick and "Nx".
                if (Utils.removeLastChars(addonsList.getMap(j).getDouble("quantity"), ".0").equals("0")) {
                    addonItemStr = "           ✗ ";
                }

                // addon item name - print
                receiptBuilder.addBlankSpace(10)
                    .setAlign(Paint.Align.LEFT)
                    .addMultilineText(addonItemStr + addonsList.getMap(j).getString("name_lan_p") + "           ", 1000, true, true)
                    .addBlankSpace(10)
                    .addMultilineText("           " + addonsList.getMap(j).getString("name_lan_s") + "           ", 1000, true, true)
                    .addBlankSpace(10);
                // end of addon item name - print
            }
            // end of Addons - print

            if (i == (orderItems.size() - 1)) {
                // Items are separated by 30 units of blank space, and the last item gets 20 before
                // the next section.
                receiptBuilder.addBlankSpace(20);
            } else {
                receiptBuilder.addBlankSpace(30);
            }
        }
        // end of Print items

        String orderDetails = (order.hasKey("order_details") && !order.isNull("order_details") ? order.getString("order_details") : "");
        // The note section appears only for non-empty order_details. Both NOTE labels are bold and
        // the note text is centered in regular.
        if (!orderDetails.equals("")) {
            // order note
            receiptBuilder.setAlign(Paint.Align.LEFT)
                    .addLine()
                    .addBlankSpace(20)
                    .setTypeface(tajawalBold)
                    .addText(Utils.getTranslation("NOTE", lang1, dictionary), false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("NOTE", lang2, dictionary))
                    .addBlankSpace(10)
                    .setAlign(Paint.Align.CENTER)
                    .setTypeface(tajawalRegular)
                    .addMultilineText(orderDetails, true)
                    .addBlankSpace(10);
            // end order note
        }

        // The totals section adds up only the delivery fee and its VAT; no item prices are summed
        // here.
        double orderTotalPrice;

        // Delivery fee
        receiptBuilder.addLine()
                .addBlankSpace(20)
                .setTextSize(detailsFontSize);

        // delivery fee text - print
        receiptBuilder.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DELIVERY", lang1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("DELIVERY", lang2, dictionary), false, 850);
        // end of delivery fee text - print

        // delivery fee price - print
        double deliveryFee = 0;
        // A missing order_delivery_fee counts as 0, which makes the VAT and total 0 as well.
        if (order.hasKey("order_delivery_fee")) {
            deliveryFee = order.getDouble("order_delivery_fee");
        }
        // The amount goes in as two-decimal text from Utils.toFixed, together with the currency
        // string and both the riyal and regular fonts.
        PrintUtils.addCurrencyAmount(receiptBuilder, saudiRiyal, tajawalRegular, currency,
                Utils.toFixed(2, deliveryFee));
        receiptBuilder.addBlankSpace(80);
        // end of delivery fee price - print
        // end of Delivery fee

        // VAT fee
        // Vat text - print
        receiptBuilder.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("VAT", lang1, dictionary) + (order.hasKey("tax_percentage") ? " (" + order.getDouble("tax_percentage") + "%)" : ""), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("VAT", lang2, dictionary) + (order.hasKey("tax_percentage") ? " (" + order.getDouble("tax_percentage") + "%)" : ""), false, 850);
        // end of Vat text - print

        // Vat price - print
        double vatFee = 0;
        if (order.hasKey("tax_percentage")) {
            // VAT is the tax percentage applied to the delivery fee only: 15% of a 10.00 fee gives
            // 1.50, and the total becomes 11.50. The labels above print the raw double, so a value
            // of 15 shows as "(15.0%)".
            vatFee = order.getDouble("tax_percentage") / 100 * deliveryFee;
        }
        PrintUtils.addCurrencyAmount(receiptBuilder, saudiRiyal, tajawalRegular, currency,
                Utils.toFixed(2, vatFee));
        receiptBuilder.addBlankSpace(80);
        // end of Vat price - print
        // end of Vat fee

        // order total price
        // order total price text - print
        receiptBuilder.setAlign(Paint.Align.LEFT)
                .setTypeface(tajawalBold)
                .addText(Utils.getTranslation("TOTAL", lang1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TOTAL", lang2, dictionary), false, 850);
        // end of order total price text - print

        orderTotalPrice = deliveryFee + vatFee;
        // order total price price - print
        PrintUtils.addCurrencyAmount(receiptBuilder, saudiRiyal, tajawalRegular, currency,
                Utils.toFixed(2, orderTotalPrice));
        // end of order total price price - print
        receiptBuilder.setAlign(Paint.Align.LEFT)
                .addBlankSpace(80)
                .setTypeface(tajawalRegular)
                .addLine();
        // end of order total price

        // creating logo
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);
        // The logo is stretched to exactly 400 by 100 whatever its own aspect ratio, and true
        // turns on filtering while scaling.
        logo = Bitmap.createScaledBitmap(logo, 400, 100, true); // resize logo
        // end of creating logo

        // app version
        // Getting version from order, if not available, use app version from data
        String versionName = (order.hasKey("version") && !order.isNull("version") && !order.getString("version").equals("") ? order.getString("version") : data.getString("app_version"));

        // A non-empty version on the order takes precedence over data.app_version, and " a" is
        // appended to it. The trailing 200 units of blank space end the slip before build()
        // renders it.
        receiptBuilder.addParagraph()
                .addBlankSpace(20)
                .setAlign(Paint.Align.CENTER)
                .addImage(logo)
                .addBlankSpace(40)
                .setTextSize(detailsFontSize)
                .addText(versionName + " a") // App version
                .addBlankSpace(200);
        // end of app version

        return receiptBuilder.build();
    }
}
