/*
 * Renders a delivery slip for one order as a Bitmap in a single print language, drawing each
 * section onto a ReceiptBuilder from top to bottom. createDeliverySlipSingleLang reads the order,
 * branch, terminal, printer and item data from the React Native map and picks a language key and a
 * field suffix. Labels come from a translation dictionary that getDictionary loads once and keeps
 * in a static field. Each builder call adds content in order, and alignment, typeface, colour and
 * text size stay set until changed, so each section resets what it needs. Only the delivery fee
 * and its VAT are totalled; items are listed without prices.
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
import java.util.Objects;

import org.json.JSONObject;

public class DeliverySlipSingleLang {
    /**
     * Holds the parsed translation dictionary once a load succeeds; it stays null after a failed
     * load, so the next call tries again.
     */
    private static JSONObject cachedDictionary = null;
    private static Typeface regularFont, boldFont;

    /**
     * Returns the cached dictionary, reading and parsing the asset only while the cache is still
     * null. Any read or parse exception is printed and swallowed, so callers can get null back.
     */
    public static JSONObject getDictionary(Context reactContext) {
        if (cachedDictionary == null) {
            try {
                String dict = Utils.readJSONFromAsset(reactContext);
                cachedDictionary = new JSONObject(dict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cachedDictionary;

    }

    /**
     * Lays out the header, the order info rows, the item list with notes and addons, the fee
     * summary and the footer logo, then returns the built bitmap. The order, branch, terminal,
     * order_items and printer entries are read without null checks, and isCanceledItems and
     * isReprint must be present as booleans.
     */
    public static Bitmap createDeliverySlipSingleLang(Context reactContext, ReadableMap data, boolean isRightAligned) throws Exception {

        //Data
        ReadableMap order = data.getMap("order");
        ReadableMap branch = data.getMap("branch");
        JSONObject dict = getDictionary(reactContext);
        Typeface regularFont = PrintUtils.getFont(reactContext, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(reactContext, "fonts/Tajawal-Bold.ttf");
        Typeface currencyFont = PrintUtils.getFont(reactContext, "fonts/saudi_riyal.ttf");
        ReadableMap terminal = data.getMap("terminal");
        ReadableArray orderItems = data.getArray("order_items");
        ReadableMap printer = data.getMap("printer");
        // The slip counts as 58mm only when paper_size is present, non-null and exactly "58mm";
        // every other value keeps the wider sizes.
        boolean is58mm = false;
        if (printer.hasKey("paper_size") && !printer.isNull("paper_size")){
            is58mm = printer.getString("paper_size").equals("58mm");
        }

        // Both sizes are larger on 58mm paper: 70 and 80 there against 50 and 60 otherwise.
        int regularFontSize = is58mm ? 70 : 50;
        int largeFontSize = is58mm ? 80 : 60;

        // language_key picks dictionary translations, while lan_key is a suffix for data field
        // names such as "name_" + lan_key or "currency_" + lan_key.
        String language_key = "en";
        if (branch.hasKey("print_language") && !branch.isNull("print_language")) {
            language_key = Objects.requireNonNull(branch.getMap("print_language")).getString("key");
        }
        // lan_key stays "lan_p" unless the branch lists more than one language, and only then is
        // it derived from language_key by Utils.getLanKey.
        String lan_key = "lan_p";
        if (branch.hasKey("languages") && !branch.isNull("languages")){
            if (branch.getArray("languages").size() > 1) {
                lan_key = Utils.getLanKey(language_key, Objects.requireNonNull(branch.getArray("languages")));
            }
        }

        // Uses the currency for the chosen suffix when it is present and non-null; otherwise it
        // falls back to currency_lan_p, for example "currency_lan_s" missing means
        // "currency_lan_p" is read.
        String currency = branch.hasKey("currency_" + lan_key) && !branch.isNull("currency_" + lan_key) ? branch.getString("currency_" + lan_key) : branch.getString("currency_lan_p");
        currency = PrintUtils.getSaudiCurrency(currency);

        double deliveryFee = 0;
        double vatPrice = 0;
        double tax = 0;

        if (order.hasKey("order_delivery_fee")){
            deliveryFee = order.getDouble("order_delivery_fee");
        }
        if (order.hasKey("tax_percentage")) {
            tax = order.getDouble("tax_percentage");
        }
        // VAT applies only to the delivery fee: a fee of 10 at 15 percent gives 15 / 100 * 10 =
        // 1.5, so total is 11.5. A missing key leaves fee or rate at 0, which makes VAT 0.
        vatPrice = tax / 100 * deliveryFee;

        double total = deliveryFee + vatPrice;

        Date orderDate = Utils.convertToDate(order, "order_date");

        // Formats the date as year-month-day and the time on a 12-hour clock with an AM/PM marker,
        // both in the default locale.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(orderDate);
        String time = new SimpleDateFormat("hh:mm:ss a").format(orderDate);


        // Every later section appends to this one builder, so the order of the calls below is the
        // order on the slip.
        ReceiptBuilder builder = new ReceiptBuilder(1200);
        String order_number = order.getString("order_number");
        // When the branch sets print_order_id to true, the large header shows order_id in place of
        // order_number.
        if(branch.hasKey("print_order_id") && !branch.isNull("print_order_id")){
            if(branch.getBoolean("print_order_id")){
                order_number = order.getString("order_id");
            }
        }
        
        //************* Header **************
        if (data.getBoolean("isCanceledItems")) {
            // On a cancelled slip the number is drawn in white on a black band. The colour goes
            // back to black right after, or all later text would also be white.
            builder
                    .setMargin(30, 20)
                    .setTypeface(boldFont)
                    .setAlign(Paint.Align.CENTER)
                    .setColor(Color.WHITE)
                    .setTextSize(250)
                    .addTextWithBackground(order_number, Color.BLACK)
                    .setColor(Color.BLACK)
                    .setTypeface(regularFont)
                    .addBlankSpace(50)
                    .setTextSize(regularFontSize);

                    // The banner text is "CANCELED" unless the branch supplies a non-null
                    // void_transaction_msg.
                    String msg = "CANCELED";
                    if(branch.hasKey("void_transaction_msg") && !branch.isNull("void_transaction_msg")){
                        msg =branch.getString("void_transaction_msg");
                    }
                
                    builder.addLine().setTypeface(boldFont).addBlankSpace(15)
                    .addText(msg,true).setTypeface(regularFont).addLine().addBlankSpace(15);

        } 

        else {
            builder
                    .setMargin(30, 20)
                    .setTypeface(boldFont)
                    .setAlign(Paint.Align.CENTER)
                    .setColor(Color.BLACK)
                    .setTextSize(250)
                    .addText(order_number)
                    .setTypeface(regularFont)
                    .addBlankSpace(50)
                    .setTextSize(regularFontSize);
        }

        // ********** Reprint **********
        if(data.getBoolean("isReprint")){
            // The reprint banner is independent of the cancelled one, so a cancelled reprint shows
            // both banners.
            String msg = "REPRINT";
            if(branch.hasKey("reprint_order_items_msg") && !branch.isNull("reprint_order_items_msg")){
                msg = branch.getString("reprint_order_items_msg");
            }
            
            builder.addLine().setTypeface(boldFont).addBlankSpace(15)
            .addText(msg,true).setTypeface(regularFont).addLine().addBlankSpace(15);
        }

        //Online Order
        String online_order_id = null;
        // Only a present, non-null channelOrderDisplayId adds the online order row.
        if (order.hasKey("channelOrderDisplayId") && !order.isNull("channelOrderDisplayId")) {
            online_order_id = order.getString("channelOrderDisplayId");
        }

        // Each info row pairs a label, added with the false flag, with a value under the opposite
        // alignment. isRightAligned swaps which edge each side takes, and the alignment is set
        // back for the next label.
        if (online_order_id != null) {
            builder
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("ONLINE_ORDER_ID", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(online_order_id)

                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15);

        }

        //************* Order Info **************

        //Order date
        builder
                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("DATE", language_key, dict), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(date)

                //Order Time
                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("TIME", language_key, dict), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(time)
                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)

                //Order Terminal
                .addText(Utils.getTranslation("TERMINAL", language_key, dict), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(terminal.getString("terminal_name"))
                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)

                .addBlankSpace(15);


        // The user row needs the branch flag to be true and a user_name key on the order. A null
        // user_name value is not screened out here.
        if (branch.hasKey("order_show_servant_name") && !branch.isNull("order_show_servant_name")) {
            if (branch.getBoolean("order_show_servant_name")) {
                if (order.hasKey("user_name")){
                    builder
                    .addText(Utils.getTranslation("USER", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(order.getString("user_name"))
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15);
                }
            }
        }

        //Order type
        builder
                .addText(Utils.getTranslation("ORDER_TYPE", language_key, dict), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), language_key, dict))
                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15);


        //Table
        if ((order.hasKey("table_name") && !order.isNull("table_name")) && !order.getString("table_name").equals("")){

            // Reached only for a present, non-null and non-empty table_name, so orders without a
            // table print no table row.
            builder
                    .addText(Utils.getTranslation("TABLE", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(order.getString("table_name"))
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15);
        }


        // A pickup date adds two rows, date and time, formatted the same way as the order date.
        if (order.hasKey("order_pickup_date") && !order.isNull("order_pickup_date")) {
            Date order_pickup_date = Utils.convertToDate(order, "order_pickup_date");

            String order_pickup_date_f = new SimpleDateFormat("yyyy-MM-dd").format(order_pickup_date);
            String order_pickup_date_time_f = new SimpleDateFormat("hh:mm:ss a").format(order_pickup_date);

            builder
                    .addText(Utils.getTranslation("PICKUP_DATE", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(order_pickup_date_f)
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("PICKUP_TIME", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(order_pickup_date_time_f)
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15);

        }

        //Customer info
        if (branch.hasKey("order_show_customer_no") && !branch.isNull("order_show_customer_no")
                && branch.getBoolean("order_show_customer_no")) {
            
            // Missing or null customer fields become empty strings, so the equals checks below
            // never meet null.
            String countryCode = order.hasKey("country_code") && !order.isNull("country_code") ? order.getString("country_code") : "";
            String customerCell = order.hasKey("customer_cell") && !order.isNull("customer_cell") ? order.getString("customer_cell")  : "";
            String customerName = (order.hasKey("customer_name") && !order.isNull("customer_name"))? order.getString("customer_name") : "";

                // Drops a leading plus sign, so "+966" becomes "966".
                if (countryCode != null && !countryCode.equals("") && countryCode.startsWith("+")) {
                    countryCode = countryCode.substring(1);
                }

                // Name and phone rows appear only for non-empty values. With the show-customer
                // flag off, neither is printed.
                if (!customerName.equals("")) {
                    builder
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation("CUSTOMER", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(customerName)
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15);
                }

                if (!customerCell.equals("")) {
                    builder
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation("PHONE", language_key, dict), false)
                    .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(customerCell)
                    .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addBlankSpace(15);
                }


        }
        
        // The column header is always left-aligned, and its word order follows the reading
        // direction: QTY then ITEM on left-aligned slips, ITEM then QTY on right-aligned ones. The
        // text size then switches to the large size for the item list.
        builder
            .addLine().addBlankSpace(20)
            .setTypeface(boldFont)
            .setAlign(Paint.Align.LEFT)
            .addText(Utils.getTranslation(isRightAligned ? "ITEM" : "QTY", language_key, dict) + "    " + Utils.getTranslation(isRightAligned ? "QTY" : "ITEM", language_key, dict))
            .setTypeface(regularFont)
            .addBlankSpace(10)
            .addLine()
            .addBlankSpace(20)
            .setTextSize(largeFontSize);


        //************* Order Items **************
        for (int i = 0; i < orderItems.size(); i++) {

            // order_item_price is optional. When present, its localized name is appended after the
            // item's own name as a second name.
            ReadableMap order_item_price =
            orderItems.getMap(i).hasKey("order_item_price") ? orderItems.getMap(i).getMap("order_item_price") : null;
            String name_translation_2 = "";

            if (order_item_price != null && order_item_price.hasKey("name_" + lan_key) && !order_item_price.isNull("name_" + lan_key)) {
                name_translation_2 = order_item_price.getString("name_" + lan_key);//optional
            }

            // Each item line joins the quantity (passed through Utils.removeLastChars with ".0"),
            // an "x" marker, the item name for lan_key and the optional second name. The item map
            // must contain "name_" + lan_key.
            String itemName = Utils.removeLastChars(orderItems.getMap(i).getDouble("quantity"),".0") + "x   " +orderItems.getMap(i).getString("name_" + lan_key) + " " + name_translation_2;

            builder
                    .setAlign(Paint.Align.LEFT)
                    //Items Name
                    .addMultilineText(itemName, 1000 , true,true)
                    .addBlankSpace(10);

            //************* Order Item Note **************

            String item_note =  (orderItems.getMap(i).hasKey("details") && !orderItems.getMap(i).isNull("details") ) ? orderItems.getMap(i).getString("details") : "";
            // An item note is printed only when details is present, non-null and non-empty.
            if (!item_note.equals("")) {
                builder
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText(item_note, true)
                        .addBlankSpace(10);
            }

            //************* Order Item Addons **************
            ReadableArray addonsItems = orderItems.getMap(i).getArray("addons");
            // The null check in the loop condition skips items without an addons array instead of
            // failing on size().
            for (int j = 0; addonsItems != null && j < addonsItems.size(); j++) {

                    // An addon whose formatted quantity is exactly "0" gets a cross mark and no
                    // quantity. Any other quantity gets a check mark followed by the quantity and
                    // "x".
                    String quantity = Utils.removeLastChars(addonsItems.getMap(j).getDouble("quantity"),".0");
                    String addonName = "           ✓ "+quantity+"x " ;
                    if (quantity.equals("0")) {
                        addonName = "           ✗ " ;
                    }

                    builder
                            .addBlankSpace(10)
                            .setAlign(Paint.Align.LEFT)
                            .addMultilineText(addonName + addonsItems.getMap(j).getString("name_" + lan_key) + "           ",  1000, true,true)
                            .addBlankSpace(10);

            }

            // The last item is followed by 20 units of space, every earlier item by 30.
            if (i == orderItems.size() - 1) {
                builder.addBlankSpace(20);
            } else {
                builder.addBlankSpace(30);
            }
        }

        //************* Order Note **************
        String order_note = (order.hasKey("order_details") && !order.isNull("order_details")) ? order.getString("order_details") : "";
        // The order note section appears only for a non-empty order_details, with the NOTE heading
        // in bold and the note text centred.
        if (!order_note.equals("")) {
            builder
                    .setAlign(Paint.Align.LEFT)
                    .addLine().addBlankSpace(20)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("NOTE", language_key, dict))
                    .addBlankSpace(10)
                    .setAlign(Paint.Align.CENTER)
                    .setTypeface(regularFont)
                    .addMultilineText(order_note, true)
                    .addBlankSpace(10);
        }


        //************* Order Summary **************
        builder
                .addLine().addBlankSpace(20)
                .setTextSize(regularFontSize)


                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("DELIVERY", language_key, dict), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // Amounts are formatted to two decimals by Utils.toFixed and drawn by
        // PrintUtils.addCurrencyAmount with the currency font alongside the regular font.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, currency, Utils.toFixed(2,deliveryFee));

        // The VAT label shows the raw rate from the order, so 15 prints as " (15.0%)". Without a
        // tax_percentage key, only the translated label is shown.
        builder

                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(80)
                .addText(Utils.getTranslation("VAT", language_key, dict) + (order.hasKey("tax_percentage") ? (" (" + order.getDouble("tax_percentage") + "%)") : ""), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, currency, Utils.toFixed(2, vatPrice));

        builder
                .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(80);

        //Total
        builder
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TOTAL", language_key, dict), false)
                .setAlign(isRightAligned ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // The total row uses the bold typeface set just above. The following block switches back
        // to regular before the closing line.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, currency, Utils.toFixed(2, total));

                builder
                        .setAlign(isRightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT)
                        .setTypeface(regularFont)
                        .addBlankSpace(80)
                        .addLine();

        //************* Footer **************
        Bitmap logo = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.logo);
        // The logo is always scaled to 400 by 100, whatever its own proportions.
        logo = Bitmap.createScaledBitmap(logo, 400, 100, true);


        // Prefers a non-empty version on the order and otherwise uses app_version from the data
        // map, which must then be present.
        String version = order.hasKey("version") && !order.isNull("version") && !order.getString("version").equals("") ? order.getString("version") : data.getString("app_version");
        
        // The footer starts a new paragraph, then centres the logo and the version text and ends
        // with blank space below.
        builder.addParagraph()
                .addBlankSpace(20)
                .setAlign(Paint.Align.CENTER)
        //logo
                .addImage(logo)
                .addBlankSpace(40)
                .setTextSize(regularFontSize)
                .addText(version + " a")
                .addBlankSpace(200);

        // Returns the finished bitmap built from everything added above.
        return builder.build();
    }
}
