/*
 * Renders one order as a printable bill or receipt bitmap by feeding a ReceiptBuilder one fluent
 * call after another, from header and logo down to the QR code and app version. Input arrives as a
 * React Native ReadableMap holding "order", "branch", "terminal" and "printer" maps, plus a
 * top-level "app_version". Every label passes through a translation dictionary that is parsed once
 * from assets and kept in a static field. The item rows are drawn by OrderItems into the same
 * builder, which returns whether any item was non-taxable so the caller can print a matching note.
 * OrderItems reads the static regularFont, so createInvoiceAndReceiptSingleLang must assign it
 * before calling OrderItems, and all callers share that field and the dictionary cache.
 */
package com.daltemex.printing.NativeModulesClasses.utils.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.daltemex.printing.NativeModulesClasses.drawreceipt.ReceiptBuilder;
import com.daltemex.printing.NativeModulesClasses.utils.PrintUtils;
import com.daltemex.printing.NativeModulesClasses.utils.Utils;
import com.daltemex.printing.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class BillSingleLang {

    /**
     * createInvoiceAndReceiptSingleLang sets regularFont for OrderItems; its boldFont is a local
     * that shadows this field.
     */
    private static Typeface regularFont ;

    private static Typeface boldFont ;

    /**
     * Stays null until the first successful parse. A failed read or parse leaves it null, so the
     * next getDictionary call tries again.
     */
    private static JSONObject cachedDictionary = null;

    /**
     * Lazily parses the asset JSON and returns the cached object afterwards. The result is null
     * whenever reading or parsing has failed, and Utils.getTranslation then receives that null.
     */
    public static JSONObject getDictionary(Context context) {
        if (cachedDictionary == null) {
            try {
                // Utils.readJSONFromAsset supplies the raw text. A parse error in the JSONObject
                // constructor is caught by the same handler as a read error.
                String jsonString = Utils.readJSONFromAsset(context);
                cachedDictionary = new JSONObject(jsonString);
            } catch (Exception e) {
                // The error is only printed. Nothing is cached, and the method returns null for
                // this call.
                e.printStackTrace();
            }
        }
        return cachedDictionary;
    }


    /**
     * Builds the complete receipt image. isReceipt chooses between the receipt_* and bill_* branch
     * flags, and several sections (payments, paid stamps) appear only on receipts. inverse mirrors
     * the label/value layout for right-to-left printing: labels move to the right edge and values
     * to the left. Exceptions from missing required keys propagate to the caller.
     */
    public static Bitmap createInvoiceAndReceiptSingleLang(Context mContext, ReadableMap object, boolean isReceipt, boolean inverse) throws Exception {
        // The four maps are dereferenced below without null checks, so the caller must supply each
        // of them.
        ReadableMap order = object.getMap("order");
        ReadableMap branch = object.getMap("branch");
        ReadableMap terminal = object.getMap("terminal");
        ReadableMap printer = object.getMap("printer");
        String userName;
        JSONObject dictionary = getDictionary(mContext);
        String regularFontPath = "fonts/Tajawal-Regular.ttf";
        String boldFontPath = "fonts/Tajawal-Bold.ttf";
        String saudiRialFontPath = "fonts/saudi_riyal.ttf";

        // Get fonts using the helper method
        regularFont = PrintUtils.getFont(mContext, regularFontPath);
        Typeface boldFont = PrintUtils.getFont(mContext, boldFontPath);
        Typeface saudiRialFont = PrintUtils.getFont(mContext, saudiRialFontPath);
        // An empty userName suppresses the servant row further down even when
        // order_show_servant_name is on.
        if (order.hasKey("user_name")) userName = order.getString("user_name");
        else userName = "";
        // Only the exact string "58mm" counts. A missing, null or different paper_size selects the
        // smaller sizes, e.g. fontSize 50 instead of 70.
        boolean is58mm = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");
        int fontSize = is58mm ? 70 : 50;
        int fontSizeBig = is58mm ? 80 : 60;
        int fontSizeVeryBig = is58mm ? 100 : 80;
        // Void takes precedence over refund. With isVoid=true and isRefund=true, isVoided is true
        // while isPaid and isRefunded are both false, so only the cancel banner and cancel stamp
        // are printed. "isPaid" and "isVoid" are read without hasKey and must be present.
        boolean isPaid = order.getBoolean("isPaid") && !order.getBoolean("isVoid") && (!order.hasKey("isRefund") || !order.getBoolean("isRefund"));
        boolean isVoided = order.getBoolean("isVoid");
        boolean isRefunded = order.hasKey("isRefund") && order.getBoolean("isRefund") && !order.getBoolean("isVoid");
        String print_lan_code;
        // print_lan_code picks the dictionary language for every translated label and defaults to
        // "en".
        if (branch.hasKey("print_language") && !branch.isNull("print_language")){
            ReadableMap print_language = Objects.requireNonNull(branch.getMap("print_language"));
            print_lan_code = print_language.getString("key");
        }else print_lan_code = "en";
        String lang_field_var;
        // lang_field_var is the suffix of localized field names such as "name_" + lang_field_var
        // or "currency_" + lang_field_var. Utils.getLanKey chooses it only when more than one
        // language is configured; otherwise the primary "lan_p" fields are used.
        if (branch.hasKey("languages") && !branch.isNull("languages") && (branch.getArray("languages").size() > 1)) {
            lang_field_var = Utils.getLanKey(print_lan_code, Objects.requireNonNull(branch.getArray("languages")));
        } else {
            lang_field_var = "lan_p";
        }
        // Falls back to currency_lan_p when the localized currency field is missing or null.
        // currency_lan_p itself is read without a check.
        String currency = branch.hasKey("currency_"+lang_field_var) && !branch.isNull("currency_"+lang_field_var)?branch.getString("currency_"+lang_field_var):branch.getString("currency_lan_p");
        currency = PrintUtils.getSaudiCurrency(currency);
        // Both strings come from the same parsed order_date. SimpleDateFormat without a Locale
        // formats with the device default locale, and "hh ... a" gives a 12-hour clock with an
        // AM/PM marker.
        Date orderDate = Utils.convertToDate(order, "order_date");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdfDate.format(orderDate);
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss a");
        String time = sdfTime.format(orderDate);
        // Missing arrays are replaced with empty ones, so the size checks and loops below simply
        // skip them.
        ReadableArray order_items = order.hasKey("order_items")?order.getArray("order_items"):Arguments.createArray();
        ReadableArray canceled_items = order.hasKey("canceled_items")?order.getArray("canceled_items"):Arguments.createArray();
        ReadableArray order_payment = order.hasKey("order_payments")?order.getArray("order_payments"):Arguments.createArray();
        // The builder starts bold and centred for the header. Each later section sets the
        // typeface, size and alignment it needs instead of relying on what came before.
        ReceiptBuilder billView = new ReceiptBuilder(1200)
                .setMargin(30, is58mm ? 0 : 20)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.CENTER);
        String bill_header = branch.hasKey("bill_header")?branch.getString("bill_header"):"";
        String receipt_header = branch.hasKey("receipt_header")?branch.getString("receipt_header"):"";

        // A non-empty qr string does two things: it adds the SIMPLIFIED_TAX_INVOICE title here and
        // the QR image near the end, and both places use the same check.
        String qr = order.hasKey("qr")?order.getString("qr"):"";
        if (qr!=null && !qr.equals("")){
            billView.setColor(Color.BLACK)
                    .setTextSize(fontSize)
                    .setTypeface(regularFont)
                    .addText(Utils.getTranslation("SIMPLIFIED_TAX_INVOICE", print_lan_code, dictionary))
                    .addBlankSpace(30);

        }
        // Receipts always try to show the logo; bills show it only when bill_show_logo is true.
        if ((isReceipt) || (branch.hasKey("bill_show_logo") && branch.getBoolean("bill_show_logo"))) {
            String orderLogo = branch.getString("logo");
            // A data URI is split on commas and parts[1] is taken as the base64 payload. A data
            // URI without a comma would throw ArrayIndexOutOfBoundsException, which is not caught
            // here.
            if (orderLogo !=null && orderLogo.startsWith("data:image")){
                String[] parts = branch.getString("logo").split(",");
                Bitmap base64Image = Utils.convertToBitmap(parts[1]);
                billView.addImage(base64Image).addBlankSpace(50);
            }else {
                // Any other value is treated as a URL and fetched only while the network is
                // available; with no network the logo is left out.
                if (Utils.isNetworkAvailable(mContext)) {
                    try {
                        URL url = new URL(orderLogo);
                        Bitmap imageUrl;
                        try (InputStream logoStream = url.openConnection().getInputStream()) {
                            // decodeStream returns null for undecodable data. The getWidth call
                            // below then throws NullPointerException, which the surrounding catch
                            // handles, and the logo is skipped.
                            imageUrl = BitmapFactory.decodeStream(logoStream);
                        }
                        // The downloaded logo is halved in both dimensions, e.g. 800x200 becomes
                        // 400x100. Integer division drops odd remainders.
                        int newWidth = imageUrl.getWidth() / 2;
                        int newHeight = imageUrl.getHeight() / 2;
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageUrl, newWidth, newHeight, true);
                        billView.addImage(resizedBitmap).addBlankSpace(50);
                    } catch (Exception e) {
                        System.out.println("Exception: " + e.getMessage());
                    }
                }
            }
        }
        // The branch name uses the localized name_ key at the largest size. Regular type at body
        // size is then restored for the header lines.
        billView
                .setTextSize(fontSizeVeryBig)
                .setTypeface(boldFont)
                .addText(branch.getString("name_" + lang_field_var))
                .setTypeface(regularFont)
                .addBlankSpace(15)
                .setTextSize(fontSize);
        // && binds tighter than ||, so the header prints only when the header chosen by isReceipt
        // is non-empty; a non-empty header of the other kind is ignored.
        if (isReceipt && !receipt_header.equals("") || !isReceipt && !bill_header.equals("")) {
            billView.addMultilineText(isReceipt ? receipt_header : bill_header).addBlankSpace(15);
        }
        // order_num starts as order_number, or order_id when print_order_id is set. Only the
        // ticket box below uses this value; it is overwritten later for the serial row.
        String order_num = order.getString("order_number");
        if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id") && branch.getBoolean("print_order_id")){
            order_num = order.getString("order_id");
        }
        // Address lines are always shown on receipts and on bills only with bill_show_address.
        // Each line is skipped when empty.
        if ((isReceipt) || ((branch.hasKey("bill_show_address") && !branch.isNull("bill_show_address") && branch.getBoolean("bill_show_address")))
        ) {
            if (branch.hasKey("address") && !branch.getString("address").equals("")) {
                billView.addMultilineText(branch.getString("address")).addBlankSpace(15);
            }
            if (branch.hasKey("address1") && !branch.getString("address1").equals("")) {
                billView.addMultilineText(branch.getString("address1")).addBlankSpace(15);
            }
        }
        // phone is read without a hasKey check once this branch is taken.
        if ((isReceipt) || (branch.hasKey("bill_show_phone_number") && branch.getBoolean("bill_show_phone_number"))) {
            billView.addText(branch.getString("phone")).addBlankSpace(15);
        }
        if (branch.hasKey("slogan") && !branch.isNull("slogan")) {
            billView.addMultilineText(branch.getString("slogan")).addBlankSpace(15);
        }
        // A voided order gets two banners, CANCELED and CREDIT_NOTE. A refunded order gets REFUND
        // and CREDIT_NOTE. Bold and the big size are restored to regular and body size after each
        // banner, so later text is unaffected.
        if (isVoided) {
            billView
                    .setTypeface(boldFont)
                    .setTextSize(fontSizeBig)
                    .addText("## " + Utils.getTranslation("CANCELED", print_lan_code, dictionary) + " ##")
                    .setTextSize(fontSize)
                    .setTypeface(regularFont)
                    .addBlankSpace(15);
            billView
                    .setTypeface(boldFont)
                    .setTextSize(fontSizeBig)
                    .addText("## " + Utils.getTranslation("CREDIT_NOTE", print_lan_code, dictionary) + " ##")
                    .setTextSize(fontSize)
                    .setTypeface(regularFont)
                    .addBlankSpace(15);
        }else if (isRefunded) {
            billView
                    .setTypeface(boldFont)
                    .setTextSize(fontSizeBig)
                    .addText("## " + Utils.getTranslation("REFUND", print_lan_code, dictionary) + " ##")
                    .setTextSize(fontSize)
                    .setTypeface(regularFont)
                    .addBlankSpace(15);
            billView
                    .setTypeface(boldFont)
                    .setTextSize(fontSizeBig)
                    .addText("## " + Utils.getTranslation("CREDIT_NOTE", print_lan_code, dictionary) + " ##")
                    .setTextSize(fontSize)
                    .setTypeface(regularFont)
                    .addBlankSpace(15);
        }

        // The ticket/invoice number box appears only on normal orders. Its caption is TICKET_ID,
        // or INVOICE_ID when print_order_id is set, matching the number chosen for order_num.
        if (!isRefunded && !isVoided) {
            String prefix_word="TICKET_ID";
            if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id") && branch.getBoolean("print_order_id")){
                prefix_word = "INVOICE_ID";
            }
            Bitmap billNumber = Utils.invoiceBoxBitmap(mContext, Utils.getTranslation(prefix_word, print_lan_code, dictionary), order_num);
            billView
                    .setAlign(Paint.Align.CENTER)
                    .addWatermarkImage(billNumber)
                    .addBlankSpace(200);
        }
        // Each of these optional fields becomes null (or "" for vat_number) when missing or
        // explicitly null, and the row that shows it is then skipped.
        String original_order_number = (order.hasKey("original_order_id") && !order.isNull("original_order_id"))?order.getString("original_order_id"):null;
        String online_order_id = (order.hasKey("channelOrderDisplayId") && !order.isNull("channelOrderDisplayId"))?order.getString("channelOrderDisplayId"):null;
        String created_by =(order.hasKey("created_by") && !order.isNull("created_by"))?order.getString("created_by"):null;
        String vat_number = (order.hasKey("vat_number") && !order.isNull("vat_number"))?order.getString("vat_number"):"";
        // Label/value rows all follow one pattern. The label is added with the second argument
        // false on the label side, the alignment flips to the value side for the value, and then
        // flips back so the next label starts on the label side. For inverse=false the label is
        // LEFT and the value RIGHT; inverse swaps them.
        if (!vat_number.equals("")){
            billView
                    .addLine()
                    .addBlankSpace(20)
                    .setTextSize(fontSize)
                    .setAlign(inverse?Paint.Align.RIGHT:Paint.Align.LEFT)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("TAX_ID", print_lan_code, dictionary),false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(vat_number)
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT);
        }
        // The separator is drawn whether or not the VAT row above was printed.
        billView
                .addLine()
                .addBlankSpace(20);
        if (online_order_id!=null){
            billView
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("ONLINE_ORDER_ID", print_lan_code, dictionary),false)
                    .setAlign(inverse? Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(online_order_id)
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(15);
        }
        if (created_by!=null){
            billView
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("PLATFORM", print_lan_code, dictionary),false)
                    .setAlign(inverse? Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(created_by)
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(15);
        }
        String terminal_name = (terminal.hasKey("terminal_name") && !terminal.isNull("terminal_name"))?terminal.getString("terminal_name"):"";
        // Unlike original_order_number, this check has no isNull guard. It counts the order as a
        // credit note when the key is present with a non-null string.
        boolean isCreditNote = order.hasKey("original_order_id") && order.getString("original_order_id") != null;
        if (isCreditNote) {
            billView
                    .addBlankSpace(20)
                    .setTextSize(fontSize)
                    .setAlign(inverse?Paint.Align.RIGHT:Paint.Align.LEFT)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("CREDIT_NOTE", print_lan_code, dictionary),false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(order.getString("order_id"))
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT);
        }
        // The serial row shows the original order's id for a credit note and the order's own
        // order_id otherwise. For example, a credit note with order_id "B7" and original_order_id
        // "A3" prints "B7" under CREDIT_NOTE and "A3" under INVOICE_SERIAL_ID.
        order_num = isCreditNote ? order.getString("original_order_id") : order.getString("order_id");
        billView
                .addBlankSpace(20)
                .setTextSize(fontSize)
                .setAlign(inverse?Paint.Align.RIGHT:Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("INVOICE_SERIAL_ID", print_lan_code, dictionary),false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                .setTypeface(regularFont)
                .addText(order_num)
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT);

        // Date, time and terminal rows are always printed. terminal_name is "" when missing, which
        // still leaves the TERMINAL label.
        billView
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("DATE", print_lan_code, dictionary),false)
                .setAlign(inverse? Paint.Align.LEFT:Paint.Align.RIGHT)
                .setTypeface(regularFont)
                .addText(date)
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TIME", print_lan_code, dictionary), false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                .setTypeface(regularFont)
                .addText(time)
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TERMINAL", print_lan_code, dictionary), false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                .setTypeface(regularFont)
                .addText(terminal_name)
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(15);
        // The servant row needs both the branch flag and a non-empty user_name.
        if ((branch.hasKey("order_show_servant_name") && !branch.isNull("order_show_servant_name") && branch.getBoolean("order_show_servant_name")) && !userName.equals("")) {
            billView
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("USER", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(userName)
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(15);
        }
        // The order_type value is upper-cased and used as a dictionary key, so "delivery" looks up
        // "DELIVERY". order_type must be present.
        billView
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("ORDER_TYPE", print_lan_code, dictionary), false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                .setTypeface(regularFont)
                .addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), print_lan_code, dictionary))
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(15);
        if (order.hasKey("table_name") && !order.isNull("table_name") && !order.getString("table_name").equals("")) {
            billView
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("TABLE", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(order.getString("table_name"))
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(15);
        }

        // Receipts show the pickup date whenever the order has one; bills also require
        // bill_show_pickup_date.
        boolean bill_show_pickup_date = branch.hasKey("bill_show_pickup_date") && !branch.isNull("bill_show_pickup_date") && branch.getBoolean("bill_show_pickup_date");
        boolean order_pickup_date = order.hasKey("order_pickup_date") && !order.isNull("order_pickup_date");
        if (((order_pickup_date && !isReceipt && bill_show_pickup_date )|| (isReceipt && order_pickup_date))){
            Date pickupDate = Utils.convertToDate(order, "order_pickup_date");
            // sdfDate is replaced with a combined date-and-time pattern. The header date string
            // was already formatted with the earlier pattern and is unaffected.
            sdfDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            String pickup_Date = sdfDate.format(pickupDate);
            billView
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("PICKUP_DATE", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                    .setTypeface(regularFont)
                    .addText(pickup_Date)
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(15);
        }
        boolean bill_show_customer_no = branch.hasKey("bill_show_customer_no") && !branch.isNull("bill_show_customer_no") && branch.getBoolean("bill_show_customer_no");
        boolean receipt_show_customer_no = branch.hasKey("receipt_show_customer_no") && !branch.isNull("receipt_show_customer_no") && branch.getBoolean("receipt_show_customer_no");
        // The customer block uses separate receipt and bill flags. Inside it, each of name, phone
        // and reference prints only when non-empty.
        if ((!isReceipt && bill_show_customer_no) || (isReceipt && receipt_show_customer_no)) {
            String customerPhone =( order.hasKey("customer_cell") && !order.isNull("customer_cell"))?order.getString("customer_cell"):"";
            String customer_name=( order.hasKey("customer_name") && !order.isNull("customer_name"))?order.getString("customer_name"):"";
            if (!customer_name.equals("")){
                billView
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .setTypeface(boldFont)
                        .addText(Utils.getTranslation("CUSTOMER", print_lan_code, dictionary),false)
                        .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                        .setTypeface(regularFont)
                        .addText(customer_name)
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addBlankSpace(15);
            }
            if (!customerPhone.equals("")){
                billView
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .setTypeface(boldFont)
                        .addText(Utils.getTranslation("PHONE", print_lan_code, dictionary),false)
                        .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                        .setTypeface(regularFont)
                        .addText(customerPhone)
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addBlankSpace(15);
            }
            // The reference row ends with a larger 60-unit gap before the item table.
            if ((order.hasKey("customer_reference") && !order.isNull("customer_reference") && !order.getString("customer_reference").equals(""))) {
                billView
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .setTypeface(boldFont)
                        .addText(Utils.getTranslation("CUSTOMER_REFERENCE", print_lan_code, dictionary),false)
                        .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                        .setTypeface(regularFont)
                        .addText(order.getString("customer_reference"),false)
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addBlankSpace(60);
            }
        }

        // Column caption text is swapped for inverse, "QTY    ITEM" versus "ITEM    QTY". The
        // alignments stay fixed, caption LEFT and TOTAL RIGHT, in both modes.
        String spaces = Utils.getTranslation(inverse?"ITEM":"QTY", print_lan_code, dictionary) +"    "+ Utils.getTranslation(inverse?"QTY":"ITEM", print_lan_code, dictionary);
        billView
                .addLine()
                .addBlankSpace(20)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.LEFT)
                .addText(spaces,false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TOTAL", print_lan_code, dictionary))
                .setTypeface(regularFont)
                .addBlankSpace(10)
                .addLine()
                .addBlankSpace(20);
        // isRefund ignores isVoid, unlike isRefunded. Canceled items are listed for any refund
        // flag, even on a voided order.
        boolean isRefund = order.hasKey("isRefund") && order.getBoolean("isRefund");
        ReadableArray order_taxes = order.hasKey("order_taxes") ? order.getArray("order_taxes") : Arguments.createArray();
        ReadableArray order_discounts = order.hasKey("order_discounts") ? order.getArray("order_discounts") : Arguments.createArray();

        Boolean non_taxable_found = false;

        // Only the result from order_items feeds the NON_TAXABLE_ITEM note. The canceled-items
        // call's result is discarded.
        if (order_items != null && order_items.size()>0) {
            non_taxable_found = OrderItems(order_items, branch, printer, currency, isReceipt, billView, lang_field_var, inverse, false, order_taxes, order_discounts,saudiRialFont);
        }
        // isCanceled=true makes OrderItems prefix amounts with "-" and pass the flag into each
        // item text line.
        if (canceled_items != null && canceled_items.size()>0 && isRefund) {
            OrderItems(canceled_items, branch, printer, currency, isReceipt, billView, lang_field_var, inverse, true, order_taxes, order_discounts, saudiRialFont);
        }
        // At most one stamp is added. PAID needs receipt_show_paid_stamp, while the CANCELED and
        // REFUND stamps appear on every receipt whose order is voided or refunded. Because isPaid,
        // isVoided and isRefunded exclude one another, the order of the checks does not change
        // which stamp appears.
        boolean receipt_show_paid_stamp = branch.hasKey("receipt_show_paid_stamp") && branch.getBoolean("receipt_show_paid_stamp");
        if (isPaid && isReceipt && receipt_show_paid_stamp) {
            Bitmap stamp = Utils.stampBitmap(mContext, Utils.getTranslation("PAID", print_lan_code, dictionary));
            billView
                    .setAlign(Paint.Align.CENTER)
                    .addWatermarkImage(stamp, -50, -60);
        }else if (isVoided && isReceipt) {
            Bitmap stamp = Utils.stampBitmap(mContext, Utils.getTranslation("CANCELED", print_lan_code, dictionary));
            billView
                    .setAlign(Paint.Align.CENTER)
                    .addWatermarkImage(stamp, -50, -60);
        } else if (isReceipt && isRefunded) {
            Bitmap stamp = Utils.stampBitmap(mContext, Utils.getTranslation("REFUND", print_lan_code, dictionary));
            billView
                    .setAlign(Paint.Align.CENTER)
                    .addWatermarkImage(stamp, -50, -60);
        }
        boolean receipt_show_order_comment = branch.hasKey("receipt_show_order_comment") && !branch.isNull("receipt_show_order_comment") && branch.getBoolean("receipt_show_order_comment");
        // Bills always show a non-empty order comment; receipts need receipt_show_order_comment.
        if ((isReceipt && receipt_show_order_comment) || (!isReceipt)) {
            String order_comment = (order.hasKey("order_details") && !order.isNull("order_details"))?order.getString("order_details"):"";
            if (!order_comment.equals("")) {
                billView
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addLine()
                        .addBlankSpace(20)
                        .setTypeface(boldFont)
                        .addText(Utils.getTranslation("NOTE", print_lan_code, dictionary))
                        .addBlankSpace(10)
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .setTypeface(regularFont)
                        .addMultilineText(order_comment, true)
                        .addBlankSpace(10);
            }
        }
        // Refund and cancelation reasons print regardless of isReceipt, each only when non-empty,
        // with the text itself always left-aligned.
        String refund_reason_text = (order.hasKey("refund_reason") && !order.isNull("refund_reason"))?order.getString("refund_reason"):"";
        if (!refund_reason_text.equals("")) {
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addLine()
                    .addBlankSpace(20)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("REFUND_REASON", print_lan_code, dictionary))
                    .setTypeface(regularFont)
                    .addBlankSpace(10)
                    .setAlign(Paint.Align.LEFT)
                    .addMultilineText(refund_reason_text)
                    .addBlankSpace(10);
        }

        String cancelation_reason = (order.hasKey("cancelation_reason") && !order.isNull("cancelation_reason"))?order.getString("cancelation_reason"):"";
        if (!cancelation_reason.equals("")) {
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addLine()
                    .addBlankSpace(20)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("CANCELATION_REASON", print_lan_code, dictionary))
                    .setTypeface(regularFont)
                    .addBlankSpace(10)
                    .setAlign(Paint.Align.LEFT)
                    .addMultilineText(cancelation_reason)
                    .addBlankSpace(10);
        }

        // Missing tax or tax_percentage count as 0. A zero tax later hides the VAT_INCLUDED line.
        double order_tax = order.hasKey("tax")?order.getDouble("tax"):0;
        double tax_percentage = order.hasKey("tax_percentage")?order.getDouble("tax_percentage"):0;

        // The "**" marker goes before the text in left-to-right layout and after it when inverse,
        // matching the " **" suffix OrderItems appends to non-taxable item names.
        if (non_taxable_found) {
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addLine()
                    .addBlankSpace(20)
                    .setTypeface(boldFont)
                    .addText((inverse?"":"** ")+Utils.getTranslation("NON_TAXABLE_ITEM", print_lan_code, dictionary)+(inverse?" **":""))
                    .setTypeface(regularFont)
                    .addBlankSpace(10);
        }
        // The totals block follows. Each row puts its label on the label side and its amount on
        // the value side, then flips alignment back and adds an 80-unit gap.
        billView
                .addLine()
                .addBlankSpace(20)
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .setTextSize(fontSize);

        billView
                .addText(Utils.getTranslation("SUBTOTAL", print_lan_code, dictionary), false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, order.hasKey("subtotal")?order.getDouble("subtotal"):0));
        billView
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(80);
        // Loyalty points are printed with the VAT share removed via Utils.withOutVat at the
        // order's tax_percentage. The pts label shows the raw loyalty_amount as a double, e.g.
        // "(50.0 pts)".
        double loyalty_amount = (order.hasKey("loyalty_amount") && !order.isNull("loyalty_amount"))?order.getDouble("loyalty_amount"):0;

        if (loyalty_amount>0) {
            billView
                    .addText(Utils.getTranslation("USED_POINTS", print_lan_code, dictionary) +"("+loyalty_amount+" pts)", false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, Utils.withOutVat(loyalty_amount, tax_percentage)));
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(80);
        }

        double discount = order.hasKey("discount")?order.getDouble("discount"):0;

        // The same VAT-free loyalty value is subtracted from discount, so the DISCOUNT row shows
        // only the non-loyalty part. If withOutVat yields 10 and discount is 25, the row shows 15.
        // A result of 0 or less hides the row.
        if (loyalty_amount > 0) {
            discount -= Utils.withOutVat(loyalty_amount, tax_percentage);
        }

        if (discount>0) {
            billView
                    .addText(Utils.getTranslation("DISCOUNT", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, discount));
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(80);
        }

        // Extra taxes listed with the order. Names fall back from the localized key to name_lan_p
        // and then to "", and are shortened to 25 characters by Utils.shortenString.
        ReadableArray printed_taxes = (order.hasKey("printed_taxes") && !order.isNull("printed_taxes"))?order.getArray("printed_taxes"):null;

        if (printed_taxes!=null && printed_taxes.size()>0) {
            for (int i=0; i<printed_taxes.size(); i++) {
                String tax_name = (printed_taxes.getMap(i).hasKey("name_"+lang_field_var) && !printed_taxes.getMap(i).isNull("name_"+lang_field_var))?printed_taxes.getMap(i).getString("name_"+lang_field_var):(
                        (printed_taxes.getMap(i).hasKey("name_lan_p") && !printed_taxes.getMap(i).isNull("name_lan_p"))?printed_taxes.getMap(i).getString("name_lan_p"):""
                );
                double tax_amount = (printed_taxes.getMap(i).hasKey("amount") && !printed_taxes.getMap(i).isNull("amount"))?printed_taxes.getMap(i).getDouble("amount"):0;
                boolean isPercent = (printed_taxes.getMap(i).hasKey("isPercent") && !printed_taxes.getMap(i).isNull("isPercent") && printed_taxes.getMap(i).getBoolean("isPercent"));
                double tax_total = (printed_taxes.getMap(i).hasKey("total") && !printed_taxes.getMap(i).isNull("total"))?printed_taxes.getMap(i).getDouble("total"):0;
                billView.setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addText(Utils.shortenString(25, tax_name) + (isPercent ? " ("+tax_amount+"%)" : ""), false)
                        .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
                PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, tax_total));
                billView.setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addBlankSpace(80);
            }
        }

        // The delivery row appears only for a positive fee.
        double delivery_fee = order.hasKey("order_delivery_fee")?order.getDouble("order_delivery_fee"):0;
        if (delivery_fee>0){
            billView
                    .addText(Utils.getTranslation("DELIVERY", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, delivery_fee));
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(80);
        }

        // The VAT row is always printed, even when order_tax is 0. Its percent label appears
        // whenever tax_percentage exists, e.g. " (15.0%)".
        billView
                .addText(Utils.getTranslation("VAT", print_lan_code, dictionary)+(order.hasKey("tax_percentage") ? " ("+order.getDouble("tax_percentage")+"%)" : ""), false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, order_tax));
        billView
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(80)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TOTAL", print_lan_code, dictionary), false)
                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, order.hasKey("total")?order.getDouble("total"):0));
        billView
                .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                .addBlankSpace(80);
        // The VAT_INCLUDED line appears only when the order carries a positive tax.
        if (order_tax>0) {
            billView
                    .addBlankSpace(15)
                    .addText(Utils.getTranslation("VAT_INCLUDED", print_lan_code, dictionary), true)
                    .setAlign(inverse?Paint.Align.RIGHT:Paint.Align.LEFT);
        }
        billView
                .setTypeface(regularFont)
                .addBlankSpace(20)
                .addLine();

        // The payments section is receipt-only. It lists every payment, then card details for card
        // payments, then the paid total and change.
        if (isReceipt) {
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addBlankSpace(15)
                    .setTypeface(boldFont)
                    .addText(Utils.getTranslation("PAYMENTS", print_lan_code, dictionary))
                    .setTypeface(regularFont)
                    .addBlankSpace(10)
                    .addLine()
                    .addBlankSpace(15);

            // Card details are collected during the first loop and printed only after all payment
            // lines, so they form one block below the payment list.
            List<Map<String, String>> posPaymentsArray = new ArrayList<>();
            double payment_amount;
            double total = 0;
            for (int i=0; i<order_payment.size(); i++) {
                payment_amount = 0;
                // payment_amount is accepted as a number or a numeric string; "12.50" becomes
                // 12.5. An unparsable string is logged and counts as 0, and any other type also
                // leaves 0.
                if (order_payment.getMap(i).hasKey("payment_amount") && !order_payment.getMap(i).isNull("payment_amount")) {
                    try {
                        if (order_payment.getMap(i).getType("payment_amount") == ReadableType.Number) {
                            payment_amount = order_payment.getMap(i).getDouble("payment_amount");
                        } else if (order_payment.getMap(i).getType("payment_amount") == ReadableType.String) {
                            payment_amount = Double.parseDouble(order_payment.getMap(i).getString("payment_amount"));
                        }
                    } catch (NumberFormatException e) {
                        Log.e("ERROR", "Invalid number format for payment_amount", e);
                    }
                }
                // total is the sum of the printed payment amounts and feeds TOTAL_AMOUNT. It is
                // not the order total shown above.
                total += payment_amount;
                String payment_name = order_payment.getMap(i).hasKey("name_"+lang_field_var) && !order_payment.getMap(i).isNull("name_"+lang_field_var)?order_payment.getMap(i).getString("name_"+lang_field_var):"";
                billView
                        .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                        .addText(payment_name, false)
                        .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
                PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, payment_amount));
                billView
                        .addBlankSpace(80);
                String name_lan_p = order_payment.getMap(i).hasKey("name_lan_p") && !order_payment.getMap(i).isNull("name_lan_p")?order_payment.getMap(i).getString("name_lan_p"):"";
                String name_lan_s = order_payment.getMap(i).hasKey("name_lan_s") && !order_payment.getMap(i).isNull("name_lan_s")?order_payment.getMap(i).getString("name_lan_s"):"";

                // Card details are kept only when either name field equals "CREDIT" or "DEBIT"
                // exactly, case included, and a pos_payment map is attached.
                if (name_lan_p.equals("CREDIT") || name_lan_s.equals("CREDIT") || name_lan_p.equals("DEBIT") || name_lan_s.equals("DEBIT")) {
                    if ((order_payment.getMap(i).hasKey("pos_payment") && !order_payment.getMap(i).isNull("pos_payment"))) {
                        ReadableMap pos_payment = order_payment.getMap(i).getMap("pos_payment");
                        if (pos_payment != null) {
                            String approvalNo = pos_payment.hasKey("Approval_No") ? pos_payment.getString("Approval_No").trim() : "";
                            String cardNumber = pos_payment.hasKey("Card_Number") ? pos_payment.getString("Card_Number").trim() : "";
                            String cardType = pos_payment.hasKey("Card_Type") ? pos_payment.getString("Card_Type").trim() : "";
                            Map<String, String> posPaymentForCurrentIndex = new HashMap<>();
                            posPaymentForCurrentIndex.put("Approval_No", approvalNo);
                            posPaymentForCurrentIndex.put("Card_Number", cardNumber);
                            posPaymentForCurrentIndex.put("Card_Type", cardType);
                            posPaymentsArray.add(posPaymentForCurrentIndex);
                        }
                    }
                }
            }
            // Each collected card payment prints up to three rows, approval code, card number and
            // card type, each skipped when blank.
            if (posPaymentsArray.size()>0) {
                for (int i=0; i<posPaymentsArray.size(); i++) {
                    String approvalNo = "";
                    String cardNumber = "";
                    String cardType = "";

                    Map<String, String> posPayment = posPaymentsArray.get(i);
                    if (posPayment.containsKey("Approval_No")) approvalNo = posPayment.get("Approval_No").trim();
                    if (posPayment.containsKey("Card_Number")) cardNumber = posPayment.get("Card_Number").trim();
                    if (!cardNumber.equals("")) {
                        // keep only the masked part of the card number
                        int maskStart = cardNumber.indexOf("*");
                        // Everything before the first '*' is dropped, so "1234****5678" prints as
                        // "****5678". A number without '*' is printed whole.
                        if (maskStart >= 0) {
                            cardNumber = cardNumber.substring(maskStart).trim();
                        }
                    }
                    if (posPayment.containsKey("Card_Type")) cardType = posPayment.get("Card_Type").trim();
                    if (!approvalNo.trim().equals("")) {
                        billView.setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                                .addText(Utils.getTranslation("APPROVAL_CODE", print_lan_code, dictionary),false)
                                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                                .addText(approvalNo)
                                .addBlankSpace(15);
                    }
                    if (!cardNumber.trim().equals("")) {
                        billView.setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                                .addText(Utils.getTranslation("CARD_NUMBER", print_lan_code, dictionary),false)
                                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                                .addText(cardNumber)
                                .addBlankSpace(15);
                    }
                    if (!cardType.trim().equals("")) {
                        billView.setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                                .addText(Utils.getTranslation("CARD_TYPE", print_lan_code, dictionary),false)
                                .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT)
                                .addText(cardType)
                                .addBlankSpace(15);
                    }
                }
            }
            // A missing or null change prints as 0.
            double change =( order.hasKey("change") && !order.isNull("change"))?order.getDouble("change"):0;
            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addText(Utils.getTranslation("TOTAL_AMOUNT", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, total));
            billView
                    .addBlankSpace(80);

            billView
                    .setAlign(inverse? Paint.Align.RIGHT:Paint.Align.LEFT)
                    .addText(Utils.getTranslation("CHANGE", print_lan_code, dictionary), false)
                    .setAlign(inverse?Paint.Align.LEFT:Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, Utils.toFixed(2, change));
            billView
                    .addBlankSpace(80)
                    .addLine();
        }
        // The bundled logo is forced to 400x100 regardless of its own aspect ratio.
        Bitmap printedBy = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
        Bitmap printedByLogo = Bitmap.createScaledBitmap(printedBy, 400, 100, true);
        billView.addBlankSpace(20)
                .setAlign(Paint.Align.CENTER);
        String receipt_footer = branch.hasKey("receipt_footer")?branch.getString("receipt_footer"):"";
        String bill_footer = branch.hasKey("bill_footer")?branch.getString("bill_footer"):"";
        // The footer works like the header: it is taken from the kind chosen by isReceipt and
        // printed only when non-empty.
        if ((isReceipt && !receipt_footer.equals("") || !isReceipt && !bill_footer.equals(""))){
            billView.addMultilineText(!isReceipt ? bill_footer: receipt_footer).addBlankSpace(20);
        }
        // The barcode encodes order_id. bill_show_barcode and receipt_show_barcode are read
        // without isNull guards.
        boolean bill_show_barcode = branch.hasKey("bill_show_barcode") && branch.getBoolean("bill_show_barcode");
        boolean receipt_show_barcode = branch.hasKey("receipt_show_barcode") && branch.getBoolean("receipt_show_barcode");
        if ((!isReceipt && bill_show_barcode) || (isReceipt && receipt_show_barcode)) {
            Bitmap barcode = Utils.generateBarCode(order.getString("order_id"));
            billView
                    .addImage(barcode)
                    .addBlankSpace(40);
        }
        if (qr!=null && !qr.equals("")) {
            // The QR image is generated with the paper width and the optional phase2 flag, which
            // defaults to false when missing.
            Bitmap QR = Utils.generateQRCode(qr, is58mm, order.hasKey("phase2") && order.getBoolean("phase2"));
            billView
                    .addImage(QR)
                    .addBlankSpace(40);
        }
        // A non-empty order version wins; otherwise the top-level app_version from the input
        // object is used. " a" is appended to whichever value is chosen.
        String printedByText = order.hasKey("version") && !order.isNull("version") && !order.getString("version").equals("") ? order.getString("version") : object.getString("app_version");
        billView.addImage(printedByLogo)
                .addBlankSpace(40) // add some space between logo and text
                .addText(printedByText +" a")
                .addBlankSpace(200); // add some space between text and paper end
        // build() produces the final bitmap from every step queued above.
        return billView.build();
    }

    /**
     * Draws the rows for each item in order_items: a price line, then employees, comments, product
     * barcode, add-ons, item and order discounts, and item and order taxes. It returns true if any
     * item is non-taxable. It relies on the static regularFont set by
     * createInvoiceAndReceiptSingleLang. order_discounts and order_taxes are shared order-level
     * lists applied to every item.
     */
    public static boolean OrderItems(ReadableArray order_items, ReadableMap branch, ReadableMap printer, String currency, boolean isReceipt, ReceiptBuilder billView, String lang_field_var, boolean inverse, boolean isCanceled, ReadableArray order_taxes, ReadableArray order_discounts, Typeface saudiRialFont) {
        // The font size is recomputed with the same 58mm rule the caller uses (70 or 50), because
        // this method sets the size on each row itself.
        int fontSize = (printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm") ? 70 : 50);
        // vatIncluded adds VAT at the branch's VAT rate to printed amounts. taxIncluded folds the
        // item's other taxes into the main price. Missing or null flags are false, and a missing
        // VAT rate is 0.
        boolean vatIncluded = branch.hasKey("print_price_with_vat") && !branch.isNull("print_price_with_vat") && branch.getBoolean("print_price_with_vat");
        boolean taxIncluded = branch.hasKey("print_price_with_custom_tax") && !branch.isNull("print_price_with_custom_tax") && branch.getBoolean("print_price_with_custom_tax");
        double vatValue = branch.hasKey("VAT") && !branch.isNull("VAT") ? branch.getDouble("VAT") : 0;
        Boolean non_taxable_found = false;
        double order_items_total_qty = 0d;
        // decimal_places, default 2, controls how quantities are rounded before display. Money is
        // always shown with two decimals.
        int decimals = branch.hasKey("decimal_places") && !branch.isNull("decimal_places")?branch.getInt("decimal_places"):2;

        // A first pass sums every item's quantity before any row is drawn, because each item's
        // share of order-level discounts and taxes is computed against this total.
        for (int i=0; i<order_items.size(); i++) order_items_total_qty += order_items.getMap(i).getDouble("quantity");
        for (int i=0; i<order_items.size(); i++) {
            double itemPrice = order_items.getMap(i).getDouble("price");
            // The discounts value is subtracted from the unit price below, not from the line
            // total.
            double discounts = Utils.CalcItemDiscounts(order_items.getMap(i), order_discounts, order_items_total_qty);

            ReadableMap order_item_price = order_items.getMap(i).hasKey("order_item_price") ? order_items.getMap(i).getMap("order_item_price") : null;
            String priceType = order_item_price != null && order_item_price.hasKey("name_" + lang_field_var) && !order_item_price.isNull("name_" + lang_field_var) ? order_item_price.getString("name_" + lang_field_var) : "";
            // Despite its name, taxable holds the not_taxable flag. An item is non-taxable when
            // not_taxable is true or taxable is explicitly false.
            boolean taxable = (order_items.getMap(i).hasKey("not_taxable")) && order_items.getMap(i).getBoolean("not_taxable");
            boolean is_non_taxable = ((order_items.getMap(i).hasKey("taxable") && !order_items.getMap(i).isNull("taxable")) && !order_items.getMap(i).getBoolean("taxable")) || taxable;

            if (is_non_taxable) non_taxable_found = true;
            // The quantity is rounded to decimal_places for display. The line total below still
            // multiplies by the unrounded quantity.
            double quantity = Double.parseDouble(Utils.toFixed(decimals, order_items.getMap(i).getDouble("quantity")));
            String priceName = Utils.removeLastChars(quantity, ".0") + "x   " + order_items.getMap(i).getString("name_" + lang_field_var) + " " + priceType;
            if (is_non_taxable) priceName += " **";

            double itemPriceWithoutOffers = itemPrice - discounts;
            double itemTotal = itemPriceWithoutOffers * order_items.getMap(i).getDouble("quantity");
            double taxes;
            double taxes_of_tax = 0;
            // taxes is the item's share of the order-level taxes; taxes_of_tax is the
            // item-specific tax after its discounts.
            taxes = Utils.CalculateOrderItemTax(order_taxes, itemPriceWithoutOffers, order_items.getMap(i).getDouble("quantity"), order_items_total_qty);
            taxes_of_tax = Utils.CalculateItemSpecificTax(order_items.getMap(i), discounts);
            // VAT is added to the line total and both tax figures only for taxable items when the
            // branch prints prices with VAT.
            if (vatIncluded && !is_non_taxable) {
                itemTotal = Utils.withVat(itemTotal, vatValue);
                taxes = Utils.withVat(taxes, vatValue);
                taxes_of_tax = Utils.withVat(taxes_of_tax, vatValue);
            }
            billView
                    .setTextSize(fontSize)
                    .setAlign(Paint.Align.RIGHT);
            // The main amount includes the other taxes only when print_price_with_custom_tax is
            // set. For example, itemTotal 20 with taxes 1 and taxes_of_tax 0.5 prints 21.5
            // formatted to two places, or 20 without the flag. Canceled items get a leading "-".
            PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency,(isCanceled?"-":"")+ Utils.toFixed(2, (taxIncluded?itemTotal + taxes + taxes_of_tax:itemTotal)));
            billView
                    .setAlign(Paint.Align.LEFT)
                    .addMultilineText(priceName+"      ", 900, true, true, isCanceled)
                    .addBlankSpace(10);

            // Each employee name is printed on its own line wrapped in "--".
            ReadableArray employees = order_items.getMap(i).hasKey("employees")?order_items.getMap(i).getArray("employees"):Arguments.createArray();
            for (int j=0; j<employees.size(); j++) {
                String name = employees.getMap(j).getString("name");
                billView
                        .setTextSize(fontSize)
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText("--"+name+"--", true)
                        .addBlankSpace(10);
            }
            boolean bill_show_item_comment = (branch.hasKey("bill_show_item_comment") && !branch.isNull("bill_show_item_comment") && branch.getBoolean("bill_show_item_comment"));
            // Item comments use separate flags for bills and receipts, checked in the two blocks
            // here and below. Only one block can run for a given isReceipt.
            if (!isReceipt && bill_show_item_comment) {
                String details = order_items.getMap(i).hasKey("details") && !order_items.getMap(i).isNull("details")?order_items.getMap(i).getString("details"):"";
                if (!details.equals("")) {
                    billView
                            .setTextSize(fontSize)
                            .setAlign(Paint.Align.LEFT)
                            .addMultilineText(details, true)
                            .addBlankSpace(10);
                }
            }
            boolean receipt_show_item_comment = (branch.hasKey("receipt_show_item_comment") && !branch.isNull("receipt_show_item_comment") && branch.getBoolean("receipt_show_item_comment"));
            if (isReceipt && receipt_show_item_comment) {
                String details = order_items.getMap(i).hasKey("details") && !order_items.getMap(i).isNull("details")?order_items.getMap(i).getString("details"):"";
                if (!details.equals("")) {
                    billView
                            .setTextSize(fontSize)
                            .setAlign(Paint.Align.LEFT)
                            .addMultilineText(details, true)
                            .addBlankSpace(10);
                }
            }
            boolean receipt_show_product_barcode_number = branch.hasKey("receipt_show_product_barcode_number") && !branch.isNull("receipt_show_product_barcode_number") && branch.getBoolean("receipt_show_product_barcode_number");
            // The product barcode prints only on receipts with the flag on and a non-empty barcode
            // on the item's price entry.
            if (isReceipt && receipt_show_product_barcode_number) {
                String barcode = order_item_price != null && order_item_price.hasKey("barcode") ? order_item_price.getString("barcode") : "";
                if (!barcode.equals("")) {
                    billView
                            .setTextSize(fontSize)
                            .setAlign(Paint.Align.LEFT)
                            .addText("      --"+barcode+"--      ")
                            .addBlankSpace(10);
                }
            }

            // A missing or null addons array ends up as null, and the loop condition then skips
            // the add-on rows.
            ReadableArray optional_items = order_items.getMap(i).getArray("addons");
            double addonsTotal = 0;
            for (int j=0; optional_items!=null && j<optional_items.size(); j++) {
                double addon_quantity = Double.parseDouble(Utils.toFixed(decimals, optional_items.getMap(j).getDouble("quantity")));
                String addonSpace = "           ✔ "+Utils.removeLastChars(addon_quantity, ".0")+"x ";
                String addonMarker = "";

                // An add-on whose rounded quantity reads "0" is marked with ✗: before the name
                // normally, after it when inverse. Its printed amount is forced to 0, though its
                // computed price still counts toward addonsTotal.
                if (Utils.removeLastChars(addon_quantity, ".0").equals("0")) {
                    addonSpace = inverse ? "              " : "           ✗ ";
                    addonMarker = inverse ? " ✗" : "";
                }

                // The add-on price scales with both quantities: a unit price of 2 with add-on
                // quantity 1.5 on an item of quantity 3 gives 9. A missing or null price counts as
                // 0.
                double price = ((optional_items.getMap(j).hasKey("price")&&!optional_items.getMap(j).isNull("price"))?optional_items.getMap(j).getDouble("price"):0) * optional_items.getMap(j).getDouble("quantity") * order_items.getMap(i).getDouble("quantity");
                // addonsTotal is summed before VAT is added. It is the pre-VAT addon total that the
                // discount and tax rows below use as their base.
                addonsTotal += price;
                // VAT is applied only to the printed add-on amount, not to the non-taxable check,
                // so add-ons on non-taxable items still get VAT when vatIncluded is on.
                if (vatIncluded) price = Utils.withVat(price, vatValue);
                billView
                        .setTextSize(fontSize)
                        .setAlign(Paint.Align.RIGHT);
                PrintUtils.addCurrencyAmount(billView, saudiRialFont, regularFont, currency, (isCanceled?"-":"")+(Utils.removeLastChars(addon_quantity, ".0").equals("0")?Utils.toFixed(2, 0d):Utils.toFixed(2, price)));
                billView
                        .setAlign(Paint.Align.LEFT)
                        .addMultilineText(addonSpace+optional_items.getMap(j).getString("name_"+lang_field_var)+addonMarker+"           ", 900, true, true, isCanceled)
                        .addBlankSpace(10);
            }
            ReadableArray discounts_item = order_items.getMap(i).hasKey("discounts")?order_items.getMap(i).getArray("discounts"):Arguments.createArray();
            // Item-level discounts pass 1 as the last argument to CalcItemDiscount, while
            // order-level discounts below pass the order-wide quantity. The whole line is set in
            // the riyal font because the currency is part of the text, and regularFont is restored
            // afterwards.
            for (int j=0; j<discounts_item.size(); j++) {
                double discount_amount = Utils.CalcItemDiscount(discounts_item.getMap(j), itemPrice, addonsTotal, quantity, 1);
                String isPercent = (discounts_item.getMap(j).hasKey("is_percentage") && !discounts_item.getMap(j).isNull("is_percentage") && discounts_item.getMap(j).getBoolean("is_percentage"))?"("+Utils.toFixed(2, discounts_item.getMap(j).getDouble("amount"))+" %)":"";
                // Discount amounts get VAT whenever vatIncluded is on, whether or not the item is
                // taxable.
                String discount_value = (vatIncluded ? currency+""+Utils.toFixed(2, Utils.withVat(discount_amount, vatValue)) : currency+""+Utils.toFixed(2, discount_amount));
                billView
                        .setTextSize(fontSize)
                        .setAlign(Paint.Align.RIGHT)
                        .addText("", false)
                        .setAlign(Paint.Align.LEFT)
                        .setTypeface(saudiRialFont)
                        .addMultilineText("        -  "+discounts_item.getMap(j).getString("discount_name")+" "+isPercent+": "+discount_value+"           ", 900, true, true, isCanceled)
                        .setTypeface(regularFont)
                        .addBlankSpace(10);
            }

            // Every order-level discount is repeated under each item, showing that item's share
            // computed from order_items_total_qty.
            for (int j=0; j<order_discounts.size(); j++) {
                double discount_amount = Utils.CalcItemDiscount(order_discounts.getMap(j), itemPrice, addonsTotal, quantity, order_items_total_qty);
                String isPercent = (order_discounts.getMap(j).hasKey("is_percentage") && !order_discounts.getMap(j).isNull("is_percentage") && order_discounts.getMap(j).getBoolean("is_percentage"))?"("+Utils.toFixed(2, order_discounts.getMap(j).getDouble("amount"))+" %)":"";
                String discount_value = (vatIncluded ? currency+""+Utils.toFixed(2, Utils.withVat(discount_amount, vatValue)) : currency+""+Utils.toFixed(2, discount_amount));
                billView
                        .setTextSize(fontSize)
                        .setAlign(Paint.Align.RIGHT)
                        .addText("", false)
                        .setAlign(Paint.Align.LEFT)
                        .setTypeface(saudiRialFont)
                        .addMultilineText("        -  "+order_discounts.getMap(j).getString("discount_name")+" "+isPercent+": "+discount_value+"           ", 900, true, true, isCanceled)
                        .setTypeface(regularFont)
                        .addBlankSpace(10);
            }
            // Item taxes use itemPrice plus addonsTotal minus discounts as their base, with 1 as
            // the share argument. Order taxes below use the same base with the order-wide
            // quantity.
            ReadableArray item_taxes = order_items.getMap(i).hasKey("taxes")?order_items.getMap(i).getArray("taxes"):Arguments.createArray();
            for (int j=0; j<item_taxes.size(); j++) {
                double tax_amount = Utils.CalcItemTax(item_taxes.getMap(j), itemPrice + addonsTotal - discounts, quantity, 1);
                String isPercent = (item_taxes.getMap(j).hasKey("isPercent") && !item_taxes.getMap(j).isNull("isPercent") && item_taxes.getMap(j).getBoolean("isPercent"))?"("+Utils.toFixed(2, item_taxes.getMap(j).getDouble("amount"))+" %)":"";
                String tax_value = (vatIncluded ? currency+""+Utils.toFixed(2, Utils.withVat(tax_amount, vatValue)) : currency+""+Utils.toFixed(2, tax_amount));
                billView
                        .setTextSize(fontSize)
                        .setAlign(Paint.Align.RIGHT)
                        .addText("", false)
                        .setAlign(Paint.Align.LEFT)
                        .setTypeface(saudiRialFont)
                        .addMultilineText("        +  "+item_taxes.getMap(j).getString("name_"+lang_field_var)+" "+isPercent+": "+tax_value+"           ", 900, true, true, isCanceled)
                        .setTypeface(regularFont)
                        .addBlankSpace(10);
            }
            // Every order-level tax is likewise repeated under each item as that item's share,
            // with VAT added when vatIncluded.
            for (int j=0; j<order_taxes.size(); j++) {
                double tax_amount = Utils.CalcItemTax(order_taxes.getMap(j), itemPrice + addonsTotal - discounts, quantity, order_items_total_qty);
                String isPercent = (order_taxes.getMap(j).hasKey("isPercent") && !order_taxes.getMap(j).isNull("isPercent") && order_taxes.getMap(j).getBoolean("isPercent"))?"("+Utils.toFixed(2, order_taxes.getMap(j).getDouble("amount"))+" %)":"";
                String tax_value = (vatIncluded ? currency+""+Utils.toFixed(2, Utils.withVat(tax_amount, vatValue)) : currency+""+Utils.toFixed(2, tax_amount));
                billView
                        .setTextSize(fontSize)
                        .setAlign(Paint.Align.RIGHT)
                        .addText("", false)
                        .setAlign(Paint.Align.LEFT)
                        .setTypeface(saudiRialFont)
                        .addMultilineText("        +  "+order_taxes.getMap(j).getString("name_"+lang_field_var)+" "+isPercent+": "+tax_value+"           ", 900, true, true, isCanceled)
                        .setTypeface(regularFont)
                        .addBlankSpace(10);
            }
            // A 20-unit gap follows the last item and 30 units separate the others, so the table
            // closes slightly tighter before the caller's next section.
            if (i == order_items.size()-1) {
                billView
                        .addBlankSpace(20);
            } else {
                billView
                        .addBlankSpace(30);
            }
        }
        return non_taxable_found;
    }
}
