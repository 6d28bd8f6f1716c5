/*
 * Renders one order as a single receipt or bill bitmap whose labels appear in two languages, using
 * React Native bridge maps for the order, branch, terminal and printer.
 * createInvoiceAndReceiptBothLang reads display flags and values, then appends sections from top
 * to bottom into one ReceiptBuilder and calls OrderItems for the item lines. OrderItems returns
 * whether any item was marked non-taxable, and the caller uses that to add a footnote. The
 * translation dictionary is parsed once and cached in a static field. The static regularFont is
 * set by the main method before OrderItems reads it, so OrderItems depends on that call order.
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

import org.json.JSONObject;

public class BillBothLang {

  /**
   * Shared by every call and null until the first successful parse. If parsing throws, it stays
   * null, so the next call to getDictionary tries again.
   */
  private static JSONObject cachedDictionary = null;

  /**
   * Written at the start of each createInvoiceAndReceiptBothLang call and read by OrderItems
   * instead of being passed as a parameter. OrderItems therefore uses whatever font the most
   * recent main call loaded.
   */
  private static Typeface regularFont = null;
  private static Typeface boldFont = null;

  /**
   * Loads the dictionary lazily from Utils.readJSONFromAsset and reuses the parsed object
   * afterwards. On any exception the stack trace is printed and null is returned, and callers pass
   * that value straight to Utils.getTranslation.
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

  /**
   * Builds the whole document in one pass, and builder state such as alignment, typeface and text
   * size carries from one section to the next. isReceipt selects receipt rules: many sections
   * always print on a receipt but need a bill_* branch flag on a bill, and the payments block is
   * printed only on receipts. The method declares Exception, so failures from the calls it makes
   * reach the caller.
   */
  public static Bitmap createInvoiceAndReceiptBothLang(Context context, ReadableMap objReceipt, boolean isReceipt) throws Exception {

    // objReceipt must hold the order, branch, terminal and printer maps, because later code reads
    // from all four without checking for null.
    ReadableMap order = objReceipt.getMap("order");
    ReadableMap branch = objReceipt.getMap("branch");
    ReadableMap terminal = objReceipt.getMap("terminal");
    ReadableMap printer = objReceipt.getMap("printer");
    // The servant name is printed only when the branch flag order_show_servant_name is on and this
    // value is not empty.
    String user_name = order.hasKey("user_name") ? order.getString("user_name") : "";

    JSONObject dictionary = BillBothLang.getDictionary(context);

    // Sets the shared static font before OrderItems runs at the item step, because OrderItems
    // draws its amounts with it.
    regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
    Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");
    // Passed to PrintUtils.addCurrencyAmount with every money amount and handed to OrderItems,
    // which also uses it for the discount and tax lines that carry the currency string.
    Typeface currencyFont = PrintUtils.getFont(context, "fonts/saudi_riyal.ttf");

    // The builder width stays fixed for both paper sizes. For the small paper, the code raises the
    // text sizes further down instead of changing the width.
    int width = 1200;
    // The small layout applies only when paper_size is exactly "58mm". A missing key, a null value
    // or any other string gives the large layout.
    boolean isSmallPrinter = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");

    // isPaid needs isPaid true, isVoid false and no true isRefund. isRefund excludes void orders.
    // Checked case by case, at most one of isPaid, isVoid and isRefund can be true. For example,
    // isPaid true with isRefund true gives only isRefund. isPaid and isVoid are read without a
    // hasKey check.
    boolean isPaid = order.getBoolean("isPaid") && !order.getBoolean("isVoid") && (!order.hasKey("isRefund") || !order.getBoolean("isRefund"));
    boolean isVoid = order.getBoolean("isVoid");
    boolean isRefund = order.hasKey("isRefund") && order.getBoolean("isRefund") && !order.getBoolean("isVoid");

    // Small paper gets larger text (70/80/100 instead of 50/60/80) and no top margin.
    int margin_left = 30;
    int margin_top = isSmallPrinter ? 0 : 20;
    int normalTextSize = isSmallPrinter ? 70 : 50;
    int headerTextSize = isSmallPrinter ? 80 : 60;
    int branchNameTextSize = isSmallPrinter ? 100 : 80;

    // The primary language is the first entry of branch.languages, so that array must not be
    // empty. The secondary language is the second entry, or "en" when only one language is
    // configured.
    String lang_prin = branch.getArray("languages").getMap(0).getString("key");
    String lang_secondary = branch.getArray("languages").size() > 1 ? branch.getArray("languages").getMap(1).getString("key") : "en";

    // Missing or null currency_lan_p becomes "", then goes through PrintUtils.getSaudiCurrency.
    // The result is the currency argument for every printed amount.
    String currency = branch.hasKey("currency_lan_p") && !branch.isNull("currency_lan_p") ? branch.getString("currency_lan_p") : "";
    currency = PrintUtils.getSaudiCurrency(currency);

    // The same Date is formatted twice. SimpleDateFormat uses the default locale and time zone,
    // and "hh ... a" is a 12-hour clock with a marker, so 14:05:09 prints as 02:05:09 PM in an
    // English locale.
    Date orderDate = Utils.convertToDate(order, "order_date");

    SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
    String order_date = date_format.format(orderDate);

    SimpleDateFormat time_format = new SimpleDateFormat("hh:mm:ss a");
    String order_time = time_format.format(orderDate);

    // Missing arrays are replaced by empty ones so that the size checks and loops further down can
    // run without null tests.
    ReadableArray order_items = order.hasKey("order_items") ? order.getArray("order_items") : Arguments.createArray();
    ReadableArray canceled_items = order.hasKey("canceled_items") ? order.getArray("canceled_items") : Arguments.createArray();
    ReadableArray order_payments = order.hasKey("order_payments") ? order.getArray("order_payments") : Arguments.createArray();

    ReceiptBuilder receiptBuilder = new ReceiptBuilder(width);

    // The opening block (title, logo, branch name, headers, address) is centred in bold, and
    // sections change these settings as they need.
    receiptBuilder
      .setMargin(margin_left, margin_top)
      .setTypeface(boldFont)
      .setAlign(Paint.Align.CENTER);
      
    // These default to "" so that the equals("") checks further down treat a missing key as "do
    // not print".
    String billHeader = "";
    String receiptHeader = "";
    String qr = "";

    if (branch.hasKey("bill_header")) {
      billHeader = branch.getString("bill_header");
    }
    if (branch.hasKey("receipt_header")) {
      receiptHeader = branch.getString("receipt_header");
    }
    // A non-empty qr string controls two things: the two-language title at the top and the QR
    // image near the end.
    if (order.hasKey("qr")) {
      qr = order.getString("qr");
    }
    // add simplified Tax Invoice in 2 langauge
    if (qr != null && !qr.equals("")) {

      receiptBuilder
        .setColor(Color.BLACK)
        .setTextSize(normalTextSize)
        .setTypeface(regularFont)
        .addText(Utils.getTranslation("SIMPLIFIED_TAX_INVOICE", lang_prin, dictionary));

      receiptBuilder.addBlankSpace(15);

      receiptBuilder
        .addText(Utils.getTranslation("SIMPLIFIED_TAX_INVOICE", lang_secondary, dictionary));

      receiptBuilder.addBlankSpace(30);
    }
    // add Logo of the restaurant
    if (isReceipt || (branch.hasKey("bill_show_logo") && branch.getBoolean("bill_show_logo"))) {
      String logoUrl = branch.getString("logo");

      // For a data URI, only the text after the first comma is decoded. For example,
      // "data:image/png;base64,<payload>" passes just <payload> to Utils.convertToBitmap.
      if (logoUrl != null && logoUrl.startsWith("data:image")) {
        Bitmap logo = Utils.convertToBitmap(branch.getString("logo").split(",")[1]);
        receiptBuilder
          .addImage(logo)
          .addBlankSpace(50);
      } else if (Utils.isNetworkAvailable(context)) {
        // download the logo and scale it to half size
        try {
          URL url = new URL(logoUrl);
          Bitmap bmp;
          // try-with-resources closes the stream even if decoding throws.
          try (InputStream logoStream = url.openConnection().getInputStream()) {
            bmp = BitmapFactory.decodeStream(logoStream);
          }
          // Integer division halves each side, so a 301x200 image becomes 150x100. If decoding
          // fails, BitmapFactory returns null, and the catch below skips the logo while rendering
          // continues.
          Bitmap resizedBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
          receiptBuilder.addImage(resizedBmp).addBlankSpace(50);
        } catch (Exception e) {
          System.out.println("Exception: " + e.getMessage());
        }
      }
    }
    // add branch name
    receiptBuilder.setTextSize(branchNameTextSize).setTypeface(boldFont)
      .addText(branch.getString("name_lan_p"))
      .setTypeface(regularFont);

    receiptBuilder
      .addBlankSpace(15)
      .setTextSize(normalTextSize);

    // add receipt/bill header
    if ((isReceipt && !receiptHeader.equals(""))
      || (!isReceipt && !billHeader.equals(""))) {

      String header_text = billHeader;

      if (isReceipt) {
        header_text = receiptHeader;
      }

      receiptBuilder
        .addMultilineText(header_text)
        .addBlankSpace(15);
    }

    // add order number
    String order_number = order.getString("order_number");
    if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id") && branch.getBoolean("print_order_id")) {
      order_number = order.getString("order_id");
    }

    // add branch primary and secondary addresses
    if ((isReceipt || (branch.hasKey("bill_show_address") && !branch.isNull("bill_show_address") && branch.getBoolean("bill_show_address")))) {
      if (branch.hasKey("address") && !branch.getString("address").equals("")) {
        receiptBuilder
          .addMultilineText(branch.getString("address"))
          .addBlankSpace(15);
      }

      if (branch.hasKey("address1") && !branch.getString("address1").equals("")) {
        receiptBuilder
          .addMultilineText(branch.getString("address1"))
          .addBlankSpace(15);
      }

    }

    // add branch phone number
    if (isReceipt || (branch.hasKey("bill_show_phone_number") && (branch.getBoolean("bill_show_phone_number")))) {
      receiptBuilder
        .addText(branch.getString("phone"))
        .addBlankSpace(15);
    }

    // add slogan
    if (branch.hasKey("slogan") && !branch.isNull("slogan")) {
      receiptBuilder
        .addMultilineText(branch.getString("slogan"))
        .addBlankSpace(15);
    }

    // add CANCELED or REFUND banners, otherwise the invoice id box
    if (isVoid || isRefund) {
      if (isVoid) {
        receiptBuilder
          .setTypeface(boldFont)
          .setTextSize(headerTextSize)
          .addText("## " + Utils.getTranslation("CANCELED", lang_prin, dictionary) + " - " + Utils.getTranslation("CANCELED", lang_secondary, dictionary) + " ##")
          .setTextSize(normalTextSize)
          .setTypeface(regularFont)
          .addBlankSpace(15);

        receiptBuilder
          .setTypeface(boldFont)
          .setTextSize(headerTextSize)
          .addText("## " + Utils.getTranslation("CREDIT_NOTE", lang_prin, dictionary) + " - " + Utils.getTranslation("CREDIT_NOTE", lang_secondary, dictionary) + " ##")
          .setTextSize(normalTextSize)
          .setTypeface(regularFont)
          .addBlankSpace(15);
      } else if (isRefund) {
        receiptBuilder
          .setTypeface(boldFont)
          .setTextSize(headerTextSize)
          .addText("## " + Utils.getTranslation("REFUND", lang_prin, dictionary) + " - " + Utils.getTranslation("REFUND", lang_secondary, dictionary) + " ##")
          .setTextSize(normalTextSize)
          .setTypeface(regularFont)
          .addBlankSpace(15);

        receiptBuilder
          .setTypeface(boldFont)
          .setTextSize(headerTextSize)
          .addText("## " + Utils.getTranslation("CREDIT_NOTE", lang_prin, dictionary) + " - " + Utils.getTranslation("CREDIT_NOTE", lang_secondary, dictionary) + " ##")
          .setTextSize(normalTextSize)
          .setTypeface(regularFont)
          .addBlankSpace(15);
      }
    } else {
      // Orders that are neither void nor refunded get the boxed number instead. Its label is
      // TICKET_ID, or INVOICE_ID when print_order_id is true, and it is translated only into the
      // secondary language.
      String invoiceIDKey = "TICKET_ID";
      if (branch.hasKey("print_order_id") && !branch.isNull("print_order_id") && branch.getBoolean("print_order_id")) {
        invoiceIDKey = "INVOICE_ID";
      }
      receiptBuilder.setAlign(Paint.Align.CENTER)
        .addWatermarkImage(Utils.invoiceBoxBitmap(context, Utils.getTranslation(invoiceIDKey, lang_secondary, dictionary), order_number))
        .addBlankSpace(200);
    }

    String original_order_id = null;
    if (order.hasKey("original_order_id") && !order.isNull("original_order_id")) {
      original_order_id = order.getString("original_order_id");
    }

    // The online order row appears only when channelOrderDisplayId is present and not null.
    String channelOrderDisplayId = null;
    if (order.hasKey("channelOrderDisplayId") && !order.isNull("channelOrderDisplayId")) {
      channelOrderDisplayId = order.getString("channelOrderDisplayId");
    }

    String created_by = null;
    if (order.hasKey("created_by") && !order.isNull("created_by")) {
      created_by = order.getString("created_by");
    }
    String vat_number = order.hasKey("vat_number") && !order.isNull("vat_number") ? order.getString("vat_number") : "";

    // The tax number block starts with a separator. Both TAX_ID labels are bold on one row,
    // primary on the left and secondary on the right, with the number centred below.
    if (!vat_number.equals("")) {
      receiptBuilder.addLine().addBlankSpace(20)
        .setTextSize(normalTextSize).setAlign(Paint.Align.LEFT).setTypeface(boldFont)
        .addText(Utils.getTranslation("TAX_ID", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT).setTypeface(boldFont)
        .addText(Utils.getTranslation("TAX_ID", lang_secondary, dictionary), isSmallPrinter)
        .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(vat_number)
        .setAlign(Paint.Align.LEFT);
    }

    // This separator is always drawn, so the info rows that follow sit below a line even when no
    // tax number is printed.
    receiptBuilder.addLine().addBlankSpace(20);

    // Two-language rows here follow one pattern: bold primary label on the left, the value centred
    // in the regular font, bold secondary label on the right, then alignment reset to LEFT for the
    // next row.
    if (channelOrderDisplayId != null) {
      receiptBuilder
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("ONLINE_ORDER_ID", lang_prin, dictionary), false)
        .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(channelOrderDisplayId, false)
        .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("ONLINE_ORDER_ID", lang_secondary, dictionary))
        .setAlign(Paint.Align.LEFT);
    }

    // add platform row
    if (created_by != null) {
      receiptBuilder
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("PLATFORM", lang_prin, dictionary), false)
        .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(created_by, false)
        .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("PLATFORM", lang_secondary, dictionary))
        .setAlign(Paint.Align.LEFT);
    }

    String terminal_name = terminal.hasKey("terminal_name") && !terminal.isNull("terminal_name") ? terminal.getString("terminal_name") : "";

    // add credit note and invoice serial id rows
    boolean isCredit = order.hasKey("original_order_id") && order.getString("original_order_id") != null;

    if (isCredit) {
      receiptBuilder
        .addBlankSpace(15)
        .setTextSize(normalTextSize)
        .setAlign(Paint.Align.LEFT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("CREDIT_NOTE", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("CREDIT_NOTE", lang_secondary, dictionary), isSmallPrinter)
        .setAlign(Paint.Align.CENTER)
        .setTypeface(regularFont)
        .addText(order.getString("order_id"))
        .setAlign(Paint.Align.LEFT);
    }

    // A normal order shows its own order_id as the serial id. A credit note shows the original
    // order's id instead.
    String credit_note_id = order.getString(!isCredit ? "order_id" : "original_order_id");

    receiptBuilder
      .addBlankSpace(15)
      .setTextSize(normalTextSize)
      .setAlign(Paint.Align.LEFT)
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("INVOICE_SERIAL_ID", lang_prin, dictionary), false)
      .setAlign(Paint.Align.RIGHT)
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("INVOICE_SERIAL_ID", lang_secondary, dictionary), isSmallPrinter)
      .setAlign(Paint.Align.CENTER)
      .setTypeface(regularFont)
      .addText(credit_note_id)
      .setAlign(Paint.Align.LEFT);

    receiptBuilder
      .addBlankSpace(15)
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("DATE", lang_prin, dictionary), false)
      .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(order_date, false)
      .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("DATE", lang_secondary, dictionary))
      .setAlign(Paint.Align.LEFT);

    receiptBuilder
      .addBlankSpace(15)
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("TIME", lang_prin, dictionary), false)
      .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(order_time, false)
      .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("TIME", lang_secondary, dictionary))
      .setAlign(Paint.Align.LEFT);

    // The terminal row is always printed. A missing or null terminal_name leaves the value empty
    // but keeps both labels.
    receiptBuilder
      .addBlankSpace(15)
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("TERMINAL", lang_prin, dictionary), false)
      .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(terminal_name, false)
      .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("TERMINAL", lang_secondary, dictionary))
      .setAlign(Paint.Align.LEFT).addBlankSpace(15);

    // The same flag applies to bills and receipts. Even with the flag on, an empty user_name
    // prints nothing.
    if (branch.hasKey("order_show_servant_name") && !branch.isNull("order_show_servant_name") && branch.getBoolean("order_show_servant_name")) {
      if (!user_name.equals("")) {
        receiptBuilder
          .setTypeface(boldFont)
          .addText(Utils.getTranslation("USER", lang_prin, dictionary), false)
          .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(user_name, false)
          .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("USER", lang_secondary, dictionary))
          .setAlign(Paint.Align.LEFT)
          .addBlankSpace(15);
      }
    }

    // order_type is upper-cased and used as a dictionary key, so "dine_in" is looked up as
    // "DINE_IN". The primary translation sits in the label row and the secondary one is centred on
    // its own line below.
    receiptBuilder
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("ORDER_TYPE", lang_prin, dictionary), false)
      .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), lang_prin, dictionary), false)
      .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("ORDER_TYPE", lang_secondary, dictionary)).addBlankSpace(10)
      .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(Utils.getTranslation(order.getString("order_type").toUpperCase(), lang_secondary, dictionary))
      .setAlign(Paint.Align.LEFT)
      .addBlankSpace(15);

    // The table row needs table_name to be present, not null and not empty.
    if ((order.hasKey("table_name") && !order.isNull("table_name")) && !order.getString("table_name").equals("")) {
      receiptBuilder
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("TABLE", lang_prin, dictionary), false)
        .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(order.getString("table_name"), false)
        .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("TABLE", lang_secondary, dictionary))
        .setAlign(Paint.Align.LEFT)
        .addBlankSpace(15);
    }

    // A receipt shows the pickup date whenever the order has one. A bill also needs
    // bill_show_pickup_date.
    boolean billPickupDate = branch.hasKey("bill_show_pickup_date") && !branch.isNull("bill_show_pickup_date") && branch.getBoolean("bill_show_pickup_date");
    boolean orderPickupDate = order.hasKey("order_pickup_date") && !order.isNull("order_pickup_date");

    if ((orderPickupDate && !isReceipt && billPickupDate) || (isReceipt && orderPickupDate)) {

      // Uses the same patterns as the order date. The date goes in the label row and the time is
      // centred on the line below.
      Date pickupDate = Utils.convertToDate(order, "order_pickup_date");
      SimpleDateFormat pickup_time_format = new SimpleDateFormat("hh:mm:ss a");
      String pickup_time = pickup_time_format.format(pickupDate);

      SimpleDateFormat pickup_date_format = new SimpleDateFormat("yyyy-MM-dd");
      String pickup_date = pickup_date_format.format(pickupDate);

      receiptBuilder
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("PICKUP_DATE", lang_prin, dictionary), false)
        .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(pickup_date, false)
        .setAlign(Paint.Align.RIGHT).setTypeface(boldFont).addText(Utils.getTranslation("PICKUP_DATE", lang_secondary, dictionary))
        .addBlankSpace(10)
        .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(pickup_time)
        .setAlign(Paint.Align.LEFT)
        .addBlankSpace(15);
    }

    // Bills and receipts each have their own flag. Within the block, name, phone and reference are
    // printed independently, each only when it is not empty.
    boolean billShowCustomerNo = branch.hasKey("bill_show_customer_no") && !branch.isNull("bill_show_customer_no") && branch.getBoolean("bill_show_customer_no");
    boolean receiptCustomerNo = branch.hasKey("receipt_show_customer_no") && !branch.isNull("receipt_show_customer_no") && branch.getBoolean("receipt_show_customer_no");

    if ((!isReceipt && billShowCustomerNo) || (isReceipt && receiptCustomerNo)) {
      String customer_cell = order.hasKey("customer_cell") && !order.isNull("customer_cell") ? order.getString("customer_cell") : "";
      String customer_name = order.hasKey("customer_name") && !order.isNull("customer_name") ? order.getString("customer_name") : "";

      if (!customer_name.equals("")) {
        receiptBuilder
          .setAlign(Paint.Align.LEFT)
          .setTypeface(boldFont)
          .addText(Utils.getTranslation("CUSTOMER", lang_prin, dictionary), false)
          .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(customer_name, false).setAlign(Paint.Align.RIGHT)
          .setTypeface(boldFont)
          .addText(Utils.getTranslation("CUSTOMER", lang_secondary, dictionary))
          .addBlankSpace(15);
      }
      if (!customer_cell.equals("")) {
        receiptBuilder
          .setAlign(Paint.Align.LEFT)
          .setTypeface(regularFont)
          .addText(Utils.getTranslation("PHONE", lang_prin, dictionary), false)
          .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(customer_cell, false).setAlign(Paint.Align.RIGHT)
          .setTypeface(boldFont)
          .addText(Utils.getTranslation("PHONE", lang_secondary, dictionary))
          .addBlankSpace(15);
      }

      // The customer reference row ends with a larger gap (60) than the other rows.
      if ((order.hasKey("customer_reference") && !order.isNull("customer_reference")) && !order.getString("customer_reference").equals("")) {
        receiptBuilder
          .setTypeface(boldFont).addText(Utils.getTranslation("CUSTOMER_REFERENCE", lang_prin, dictionary), false)
          .setAlign(Paint.Align.CENTER).setTypeface(regularFont).addText(order.getString("customer_reference"), false).setAlign(Paint.Align.RIGHT)
          .setTypeface(boldFont)
          .addText(Utils.getTranslation("CUSTOMER_REFERENCE", lang_secondary, dictionary)).setAlign(Paint.Align.LEFT)
          .addBlankSpace(60);
      }

    }

    // The two QTY labels can differ in length, so each is padded up to maxLen before the item
    // label. For example, with maxLen 6 and a 3-character primary label, leftSpaces is 3, followed
    // by the fixed 8 spaces.
    String qty_prin = Utils.getTranslation("QTY", lang_prin, dictionary);
    String qty_secondary = Utils.getTranslation("QTY", lang_secondary, dictionary);

    int maxLen = Utils.getMaxLength(qty_prin, qty_secondary);

    int leftSpaces = maxLen - qty_prin.length();
    int rightSpaces = maxLen - qty_secondary.length();
    String spacePrimary = "";
    String spaceSecondary = "";

    spacePrimary += Utils.addSpaceBetween(leftSpaces);
    spacePrimary += "        ";

    spaceSecondary += Utils.addSpaceBetween(rightSpaces);
    // The secondary line gets a fixed 4 spaces where the primary line gets 8, on top of its own
    // length padding.
    spaceSecondary += "    ";

    // add QTY, Item, Total header
    receiptBuilder
      .addLine().addBlankSpace(20)
      .setTypeface(boldFont)
      .setAlign(Paint.Align.LEFT)
      .addText(
        Utils.getTranslation("QTY", lang_prin, dictionary) + spacePrimary + Utils.getTranslation("ITEM", lang_prin, dictionary),
        false)
      .setAlign(Paint.Align.RIGHT)
      .addText(Utils.getTranslation("TOTAL", lang_prin, dictionary))
      .addBlankSpace(10)
      .setAlign(Paint.Align.LEFT)
      .addText(
        "\u202a" + Utils.getTranslation("QTY", lang_secondary, dictionary) + spaceSecondary +
          "\u202a" + Utils.getTranslation("ITEM", lang_secondary, dictionary),
        false)
      .setAlign(Paint.Align.RIGHT)
      .addText(Utils.getTranslation("TOTAL", lang_secondary, dictionary))
      .setTypeface(regularFont)
      .addBlankSpace(10)
      .addLine()
      .addBlankSpace(20);

    // add order items 
    boolean isRefunded = order.hasKey("isRefund") && order.getBoolean("isRefund");
    ReadableArray orderTaxes = order.hasKey("order_taxes") ? order.getArray("order_taxes") : Arguments.createArray();
    ReadableArray orderDiscounts = order.hasKey("order_discounts") ? order.getArray("order_discounts") : Arguments.createArray();

    // Only the regular items decide the non-taxable footnote. The return value of the
    // canceled-items call is ignored.
    boolean isNonTaxable = false;
    if (order_items != null && order_items.size() > 0) {
      isNonTaxable = OrderItems(order_items, branch, printer, currency, isReceipt, receiptBuilder, false, orderTaxes, orderDiscounts, currencyFont);
    }

    if (canceled_items != null && canceled_items.size() > 0 && isRefunded) {
      OrderItems(canceled_items, branch, printer, currency, isReceipt, receiptBuilder, true, orderTaxes, orderDiscounts, currencyFont);
    }

    boolean isPaidStamp = branch.hasKey("receipt_show_paid_stamp") && branch.getBoolean("receipt_show_paid_stamp");
    // add PAID stamp
    if (isPaid && isReceipt && isPaidStamp) {
      String stampedText = Utils.getTranslation("PAID", lang_secondary, dictionary);
      Bitmap stampBitmap = Utils.stampBitmap(context, stampedText);

      receiptBuilder
        .setAlign(Paint.Align.CENTER)
        .addWatermarkImage(stampBitmap, -50, -60);

    } else if (isVoid && isReceipt) {
      String stampedText = Utils.getTranslation("CANCELED", lang_secondary, dictionary);
      Bitmap stampBitmap = Utils.stampBitmap(context, stampedText);

      receiptBuilder
        .setAlign(Paint.Align.CENTER)
        .addWatermarkImage(stampBitmap, -50, -60);
    } else if (isReceipt && isRefund) {
      String stampedText = Utils.getTranslation("REFUND", lang_secondary, dictionary);
      Bitmap stampBitmap = Utils.stampBitmap(context, stampedText);

      receiptBuilder
        .setAlign(Paint.Align.CENTER)
        .addWatermarkImage(stampBitmap, -50, -60);
    }

    // add order comments 
    boolean receiptOrderComments = branch.hasKey("receipt_show_order_comment") && !branch.isNull("receipt_show_order_comment") && branch.getBoolean("receipt_show_order_comment");
    // Bills always show a non-empty order note. Receipts show it only with
    // receipt_show_order_comment.
    if ((isReceipt && receiptOrderComments) || !isReceipt) {
      String order_details = order.hasKey("order_details") && !order.isNull("order_details") ? order.getString("order_details") : "";
      if (!order_details.equals("")) {
        receiptBuilder
          .setAlign(Paint.Align.LEFT)
          .addLine()
          .addBlankSpace(20)
          .setTypeface(boldFont)
          .addText(Utils.getTranslation("NOTE", lang_prin, dictionary), false)
          .setAlign(Paint.Align.RIGHT)
          .addText(Utils.getTranslation("NOTE", lang_secondary, dictionary))
          .addBlankSpace(10)
          .setAlign(Paint.Align.LEFT)
          .setTypeface(regularFont)
          .addMultilineText(order_details, true)
          .addBlankSpace(10);
      }

    }

    // add refund reason
    String refundReason = order.hasKey("refund_reason") && !order.isNull("refund_reason") ? order.getString("refund_reason") : "";
    // tax and taxPercentage are read here but used later: the loyalty and discount rows use
    // taxPercentage, and the VAT row and VAT_INCLUDED check use tax.
    double tax = order.hasKey("tax") ? order.getDouble("tax") : 0;
    double taxPercentage = order.hasKey("tax_percentage") ? order.getDouble("tax_percentage") : 0;

    // The refund reason prints as a bold two-language heading with the free text on multiple lines
    // below. The cancellation block that follows uses the same layout.
    if (!refundReason.equals("")) {
      receiptBuilder
        .addLine()
        .addBlankSpace(20)
        .setAlign(Paint.Align.LEFT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("REFUND_REASON", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("REFUND_REASON", lang_secondary, dictionary))
        .setTypeface(regularFont)
        .addBlankSpace(10)
        .setAlign(Paint.Align.LEFT)
        .addMultilineText(refundReason)
        .addBlankSpace(15);
    }

    // add cancellation reason
    String cancellationReason = order.hasKey("cancelation_reason") && !order.isNull("cancelation_reason") ? order.getString("cancelation_reason") : "";
    if (!cancellationReason.equals("")) {
      receiptBuilder
        .addLine()
        .addBlankSpace(20)
        .setAlign(Paint.Align.LEFT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("CANCELATION_REASON", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("CANCELATION_REASON", lang_secondary, dictionary))
        .setTypeface(regularFont)
        .addBlankSpace(10)
        .setAlign(Paint.Align.LEFT)
        .addMultilineText(cancellationReason)
        .addBlankSpace(15);
    }
    // add Non Taxable Item info
    if (isNonTaxable) {
      receiptBuilder
        .addLine()
        .addBlankSpace(20)
        .setAlign(Paint.Align.LEFT)
        .setTypeface(boldFont)
        .addText("** " + Utils.getTranslation("NON_TAXABLE_ITEM", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("NON_TAXABLE_ITEM", lang_secondary, dictionary) + " **")
        .setTypeface(regularFont)
        .addBlankSpace(10);
    }

    receiptBuilder
      .addLine()
      .addBlankSpace(20)
      .setTextSize(normalTextSize);

    // add subtotal value
    receiptBuilder
      .setAlign(Paint.Align.LEFT)
      .addText(Utils.getTranslation("SUBTOTAL", lang_prin, dictionary), false)
      .setAlign(Paint.Align.RIGHT)
      .addText(Utils.getTranslation("SUBTOTAL", lang_secondary, dictionary), false, 850);

    double subtotal = order.hasKey("subtotal") ? order.getDouble("subtotal") : 0;
    PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, subtotal));

    receiptBuilder.addBlankSpace(90);

    // add points amount if exists
    double loyalty_amount = order.hasKey("loyalty_amount") && !order.isNull("loyalty_amount") ? order.getDouble("loyalty_amount") : 0;
    if (loyalty_amount > 0) {
      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addText(Utils.getTranslation("USED_POINTS", lang_prin, dictionary) + "(" + loyalty_amount + " pts)", false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("USED_POINTS", lang_secondary, dictionary), false, 850);

      PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, Utils.withOutVat(loyalty_amount, taxPercentage)));
      receiptBuilder.addBlankSpace(80);
    }

    // add discount amount if exists
    double discount = order.hasKey("discount") ? order.getDouble("discount") : 0;
    // When points were used, the same withOutVat value is taken off the discount. For example, a
    // discount of 20 minus a loyalty value of 8.70 prints 11.30. A result of zero or less hides
    // the row.
    discount = loyalty_amount > 0 ? discount - Utils.withOutVat(loyalty_amount, taxPercentage) : discount;
    if (discount > 0) {
      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addText(Utils.getTranslation("DISCOUNT", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("DISCOUNT", lang_secondary, dictionary), false, 850);

      PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, discount));
      receiptBuilder
        .addBlankSpace(80);
    }

    ReadableArray printed_taxes = order.hasKey("printed_taxes") && !order.isNull("printed_taxes") ? order.getArray("printed_taxes") : null;

    // add one row per printed tax
    if (printed_taxes != null && printed_taxes.size() > 0) {
      // Each printed tax gets its own row. Names are cut by Utils.shortenString(10, ...), and
      // percentage taxes add the rate, for example " (15.0%)". An empty secondary name leaves the
      // right side blank, and the row amount is the entry's total.
      for (int i = 0; i < printed_taxes.size(); i++) {
        String name_lan_p = printed_taxes.getMap(i).hasKey("name_lan_p") && !printed_taxes.getMap(i).isNull("name_lan_p") ? printed_taxes.getMap(i).getString("name_lan_p") : "";
        String name_lan_s = printed_taxes.getMap(i).hasKey("name_lan_s") && !printed_taxes.getMap(i).isNull("name_lan_s") ? printed_taxes.getMap(i).getString("name_lan_s") : "";
        double amount = printed_taxes.getMap(i).hasKey("amount") && !printed_taxes.getMap(i).isNull("amount") ? printed_taxes.getMap(i).getDouble("amount") : 0;
        boolean isPercent = printed_taxes.getMap(i).hasKey("isPercent") && !printed_taxes.getMap(i).isNull("isPercent") && printed_taxes.getMap(i).getBoolean("isPercent");
        double total = printed_taxes.getMap(i).hasKey("total") && !printed_taxes.getMap(i).isNull("total") ? printed_taxes.getMap(i).getDouble("total") : 0;

        receiptBuilder
          .setAlign(Paint.Align.LEFT)
          .addText(Utils.shortenString(10, name_lan_p) + (isPercent ? " (" + amount + "%)" : ""), false)
          .setAlign(Paint.Align.RIGHT)
          .addText(!name_lan_s.equals("") ? Utils.shortenString(10, name_lan_s) + (isPercent ? " (" + amount + "%)" : "") : "", false, 850);

        PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, total));

        receiptBuilder.addBlankSpace(80);
      }
    }

    // add delivery fee if exists
    double deliveryFee = order.hasKey("order_delivery_fee") ? order.getDouble("order_delivery_fee") : 0;
    // The delivery fee row appears only for a positive fee. A zero or missing fee is skipped.
    if (deliveryFee > 0) {
      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addText(Utils.getTranslation("DELIVERY", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("DELIVERY", lang_secondary, dictionary), false, 850);

      PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, deliveryFee));

      receiptBuilder
        .addBlankSpace(80);
    }

    // add VAT amount
    receiptBuilder
      .setAlign(Paint.Align.LEFT)
      .addText(Utils.getTranslation("VAT", lang_prin, dictionary) + (order.hasKey("tax_percentage") ? " (" + order.getDouble("tax_percentage") + "%)" : ""), false)
      .setAlign(Paint.Align.RIGHT)
      .addText(Utils.getTranslation("VAT", lang_secondary, dictionary) + (order.hasKey("tax_percentage") ? " (" + order.getDouble("tax_percentage") + "%)" : ""), false, 850);

    PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, tax));
    receiptBuilder.addBlankSpace(80);

    // Add Total
    receiptBuilder.setAlign(Paint.Align.LEFT)
      .setTypeface(boldFont)
      .addText(Utils.getTranslation("TOTAL", lang_prin, dictionary), false)
      .setAlign(Paint.Align.RIGHT)
      .addText(Utils.getTranslation("TOTAL", lang_secondary, dictionary), false, 850);

    double total = order.hasKey("total") ? order.getDouble("total") : 0;
    PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, total));

    receiptBuilder.addBlankSpace(80);

    receiptBuilder.setAlign(Paint.Align.LEFT);

    // add VAT included only when the tax is exists
    if (tax > 0) {
      receiptBuilder
        .addBlankSpace(15)
        .setAlign(Paint.Align.LEFT)
        .setTypeface(boldFont)
        .addText(Utils.getTranslation("VAT_INCLUDED", lang_prin, dictionary), isSmallPrinter)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("VAT_INCLUDED", lang_secondary, dictionary), true)
        .setAlign(Paint.Align.LEFT);
    }

    receiptBuilder.setTypeface(regularFont)
      .addBlankSpace(20)
      .addLine();

    // The payments block is printed only on receipts. It lists each payment, then card details,
    // then the sum of payments and the change.
    if (isReceipt) {
      double change = 0;
      receiptBuilder
        .addBlankSpace(15)
        .setTypeface(boldFont)
        .setAlign(Paint.Align.LEFT)
        .addText(Utils.getTranslation("PAYMENTS", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("PAYMENTS", lang_secondary, dictionary))
        .setTypeface(regularFont)
        .addBlankSpace(10)
        .addLine()
        .addBlankSpace(20);

      List<Map<String, String>> posPayments = new ArrayList<>();
      double total_amount_paid = 0;
      // payment_amount may be a number or a numeric string. "12.5" parses to 12.5, while an
      // unparseable string is logged and counts as 0, both in its row and in total_amount_paid.
      for (int i = 0; i < order_payments.size(); i++) {
        double payment_amount = 0;

        if (order_payments.getMap(i).hasKey("payment_amount") && !order_payments.getMap(i).isNull("payment_amount")) {
          try {
            if (order_payments.getMap(i).getType("payment_amount") == ReadableType.Number) {
              payment_amount = order_payments.getMap(i).getDouble("payment_amount");
            } else if (order_payments.getMap(i).getType("payment_amount") == ReadableType.String) {
              String str = order_payments.getMap(i).getString("payment_amount");
              payment_amount = Double.parseDouble(str);
            }
          } catch (NumberFormatException e) {
            Log.e("ERROR", "Invalid number format for payment_amount", e);
          }
        }

        String payment_name_lan_p = order_payments.getMap(i).hasKey("name_lan_p") && !order_payments.getMap(i).isNull("name_lan_p") ? order_payments.getMap(i).getString("name_lan_p") : "";
        String payment_name_lan_s = order_payments.getMap(i).hasKey("name_lan_s") && !order_payments.getMap(i).isNull("name_lan_s") ? order_payments.getMap(i).getString("name_lan_s") : "";

        // Payment names are cut to 21 characters through Utils.shortenString before printing and
        // before the CREDIT/DEBIT comparison.
        if (payment_name_lan_p != null && payment_name_lan_p.length() > 0) {
          payment_name_lan_p = Utils.shortenString(21, payment_name_lan_p);
        }
        if (payment_name_lan_s != null && payment_name_lan_s.length() > 0) {
          payment_name_lan_s = Utils.shortenString(21, payment_name_lan_s);
        }

        total_amount_paid += payment_amount;
        receiptBuilder
          .setAlign(Paint.Align.LEFT)
          .addText(payment_name_lan_p, false)
          .setAlign(Paint.Align.RIGHT)
          .addText(payment_name_lan_s, false, 850);
        PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, payment_amount));

        receiptBuilder
          .addBlankSpace(80);

        // Card details are collected only when a name exactly equals "CREDIT" or "DEBIT" in either
        // language and pos_payment is present and not null. They are printed after every payment
        // row, not under their own payment.
        if ((payment_name_lan_p.equals("CREDIT") || payment_name_lan_s.equals("CREDIT") || payment_name_lan_p.equals("DEBIT") || payment_name_lan_s.equals("DEBIT")) && order_payments.getMap(i).hasKey("pos_payment") && !order_payments.getMap(i).isNull("pos_payment")) {
          ReadableMap posPayment = order_payments.getMap(i).getMap("pos_payment");

          if (posPayment != null) {
            // Each field is trimmed, and a missing key becomes "", which hides that line when
            // printing.
            String approvalNo = posPayment.hasKey("Approval_No") ? posPayment.getString("Approval_No").trim() : "";
            String cardNumber = posPayment.hasKey("Card_Number") ? posPayment.getString("Card_Number").trim() : "";
            String cardType = posPayment.hasKey("Card_Type") ? posPayment.getString("Card_Type").trim() : "";

            Map<String, String> paymentDetails = new HashMap<>();
            paymentDetails.put("Approval_No", approvalNo);
            paymentDetails.put("Card_Number", cardNumber);
            paymentDetails.put("Card_Type", cardType);
            posPayments.add(paymentDetails);
          }
        }
      }
      // One group per card payment. The approval code, card number and card type are each printed
      // only when not empty, with the value on the line after the two labels.
      if (posPayments.size() > 0) {
        for (int i = 0; i < posPayments.size(); i++) {
          Map<String, String> posPayment = posPayments.get(i);

          String approvalNo = posPayment.containsKey("Approval_No") ? posPayment.get("Approval_No").trim() : "";
          String cardNumber = posPayment.containsKey("Card_Number") ? posPayment.get("Card_Number").trim() : "";
          if (cardNumber.contains("*")) {
            // The card number is cut from its first "*" onward. For example, "4111 ****1234"
            // prints as "****1234"; one without a "*" prints as it is.
            cardNumber = cardNumber.substring(cardNumber.indexOf("*")).trim();
          }
          String cardType = posPayment.containsKey("Card_Type") ? posPayment.get("Card_Type").trim() : "";

          if (!approvalNo.trim().equals("")) {
            receiptBuilder
              .setAlign(Paint.Align.LEFT)
              .addText(Utils.getTranslation("APPROVAL_CODE", lang_prin, dictionary), false)
              .setAlign(Paint.Align.RIGHT)
              .addText(Utils.getTranslation("APPROVAL_CODE", lang_secondary, dictionary), false, 850)
              .addText(approvalNo).addBlankSpace(15);
          }

          if (!cardNumber.trim().equals("")) {
            receiptBuilder
              .setAlign(Paint.Align.LEFT)
              .addText(Utils.getTranslation("CARD_NUMBER", lang_prin, dictionary), false)
              .setAlign(Paint.Align.RIGHT)
              .addText(Utils.getTranslation("CARD_NUMBER", lang_secondary, dictionary), false, 850)
              .addText(cardNumber).addBlankSpace(15);
          }

          if (!cardType.trim().equals("")) {
            receiptBuilder
              .setAlign(Paint.Align.LEFT)
              .addText(Utils.getTranslation("CARD_TYPE", lang_prin, dictionary), false)
              .setAlign(Paint.Align.RIGHT)
              .addText(Utils.getTranslation("CARD_TYPE", lang_secondary, dictionary), false, 850)
              .addText(cardType).addBlankSpace(15);
          }
        }
      }

      // Change comes from order.change, defaulting to 0. It is not computed from
      // total_amount_paid.
      change = order.hasKey("change") && !order.isNull("change") ? order.getDouble("change") : 0;

      // TOTAL_AMOUNT shows the sum of the parsed payment amounts, which can differ from the order
      // total printed above.
      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addText(Utils.getTranslation("TOTAL_AMOUNT", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("TOTAL_AMOUNT", lang_secondary, dictionary), false, 850);
      PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, total_amount_paid));
      receiptBuilder
        .addBlankSpace(80);

      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addText(Utils.getTranslation("CHANGE", lang_prin, dictionary), false)
        .setAlign(Paint.Align.RIGHT)
        .addText(Utils.getTranslation("CHANGE", lang_secondary, dictionary), false, 850);
      PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, change));

      receiptBuilder
        .addBlankSpace(80)
        .addLine();
    }

    // pos logo
    Bitmap posLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo); 
    Bitmap resizedBmp = Bitmap.createScaledBitmap(posLogo, 400, 100, true);

    receiptBuilder.addBlankSpace(20);

    receiptBuilder
      .setAlign(Paint.Align.CENTER);

    String receiptFooter = "";
    String billFooter = "";

    if (branch.hasKey("receipt_footer")) {
      receiptFooter = branch.getString("receipt_footer");
    }
    if (branch.hasKey("bill_footer")) {
      billFooter = branch.getString("bill_footer");
    }

    // add bill/receipt footer
    if ((isReceipt && !receiptFooter.equals(""))
      || (!isReceipt && !billFooter.equals(""))) {

      String footer_text = billFooter;

      if (isReceipt) {
        footer_text = receiptFooter;
      }

      receiptBuilder
        .addMultilineText(footer_text)
        .addBlankSpace(20);

    }
    // add barcode to the order
    boolean billShowBarcode = branch.hasKey("bill_show_barcode") && branch.getBoolean("bill_show_barcode");
    boolean receiptShowBarcode = branch.hasKey("receipt_show_barcode") && branch.getBoolean("receipt_show_barcode");

    if ((!isReceipt && billShowBarcode) || (isReceipt && receiptShowBarcode)) {
      String order_id = order.getString("order_id");
      Bitmap barcode = Utils.generateBarCode(order_id);

      receiptBuilder
        .addImage(barcode)
        .addBlankSpace(40);
    }

    // add QR code to the receipt
    if (qr != null && !qr.equals("")) {
      boolean phase2 = order.hasKey("phase2") && order.getBoolean("phase2");
      Bitmap qrcode = Utils.generateQRCode(qr, isSmallPrinter, phase2);
      receiptBuilder.addImage(qrcode)
        .addBlankSpace(40);
    }

    // A non-empty order.version takes precedence. Otherwise objReceipt.app_version is used, and it
    // is printed with a " a" suffix under the bundled logo.
    String appVersion = order.hasKey("version") && !order.isNull("version") && !order.getString("version").equals("") ? order.getString("version") : objReceipt.getString("app_version");

    receiptBuilder.addImage(resizedBmp)
      .addBlankSpace(40)
      .addText(appVersion + " a") 
      .addBlankSpace(200);

    // All sections were only queued on the builder, and build() produces the final bitmap from
    // them.
    return receiptBuilder.build();
  }

  /**
   * Renders each item of the given array: the line total, the name in both languages, then
   * employees, comments, product barcode, add-ons, item and order discounts, and custom and order
   * taxes. Returns true when any item is non-taxable. isVoid is passed to every multiline text
   * call, and the caller sets it to true for canceled items.
   */
  public static boolean OrderItems(ReadableArray order_items, ReadableMap branch, ReadableMap printer, String currency, boolean isReceipt, ReceiptBuilder receiptBuilder, boolean isVoid, ReadableArray orderTaxes, ReadableArray orderDiscounts, Typeface currencyFont) {

    // Small-paper detection and text size are recomputed here the same way as in the main method,
    // because only the printer map is passed in.
    boolean isSmallPrinter = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");
    int normalTextSize = isSmallPrinter ? 70 : 50;
    boolean isNonTaxable = false;
    // With print_price_with_vat, displayed amounts are run through Utils.withVat using the branch
    // VAT rate. With print_price_with_custom_tax, the item's order and item-specific taxes are
    // added to its line total.
    boolean isPriceWithVAT = branch.hasKey("print_price_with_vat") && !branch.isNull("print_price_with_vat") && branch.getBoolean("print_price_with_vat");
    boolean isPriceIncludeAllTaxes = branch.hasKey("print_price_with_custom_tax") && !branch.isNull("print_price_with_custom_tax") && branch.getBoolean("print_price_with_custom_tax");

    double VAT = branch.hasKey("VAT") && !branch.isNull("VAT") ? branch.getDouble("VAT") : 0;
    // decimal_places controls how quantities are rounded, defaulting to 2. Money amounts are
    // always shown with two decimals.
    int decimalPlaces = branch.hasKey("decimal_places") && !branch.isNull("decimal_places") ? branch.getInt("decimal_places") : 2;

    // Sum of quantities across every item in this array. For example, quantities 2 and 1.5 give
    // 3.5. The discount and tax helpers receive it as the order-wide count.
    double total_item = 0;
    for (int i = 0; i < order_items.size(); i++) {

      total_item += order_items.getMap(i).getDouble("quantity");
    }

    for (int i = 0; i < order_items.size(); i++) {

      double price = order_items.getMap(i).getDouble("price");

      // The result is subtracted from the unit price before multiplying by quantity. With price
      // 10, discount 2 and quantity 3, itemTotalPrice is (10 − 2) × 3 = 24.
      double discountOnItem = Utils.CalcItemDiscounts(order_items.getMap(i), orderDiscounts, total_item);
      ReadableMap order_item_price = order_items.getMap(i).hasKey("order_item_price") ? order_items.getMap(i).getMap("order_item_price") : null;

      String order_item_price_lan_p = order_item_price != null && order_item_price.hasKey("name_lan_p") && !order_item_price.isNull("name_lan_p") ? order_item_price.getString("name_lan_p") : "";
      String order_item_price_lan_s = order_item_price != null && order_item_price.hasKey("name_lan_s") && !order_item_price.isNull("name_lan_s") ? order_item_price.getString("name_lan_s") : "";

      // An item is non-taxable when not_taxable is true or taxable is explicitly false. A missing
      // or null taxable does not count, and && binds tighter than ||, so the taxable check is
      // grouped on its own.
      boolean is_non_taxable = order_items.getMap(i).hasKey("not_taxable") && order_items.getMap(i).getBoolean("not_taxable");

      boolean nonTax = order_items.getMap(i).hasKey("taxable") && !order_items.getMap(i).isNull("taxable") && !order_items.getMap(i).getBoolean("taxable")
        || is_non_taxable;

      // Once any item is non-taxable, the result stays true for the rest of the loop.
      isNonTaxable = nonTax ? true : isNonTaxable;

      // The quantity is rounded through a string round-trip, so 1.23456 with 2 places becomes
      // 1.23. This rounded value appears in the name and goes to the discount and tax helpers,
      // while prices use the raw quantity.
      double qty = Double.parseDouble(Utils.toFixed(decimalPlaces, order_items.getMap(i).getDouble("quantity")));

      // The name line joins the quantity with "x", the primary item name and the price-variant
      // name. Non-taxable items end with " **", which matches the caller's footnote.
      String dishName = Utils.removeLastChars(qty, ".0") + "x   " +
        order_items.getMap(i).getString("name_lan_p") + " " + order_item_price_lan_p
        + (nonTax ? " **" : "");

      double me_total_price = price - discountOnItem;

      double itemTotalPrice = (me_total_price) * order_items.getMap(i).getDouble("quantity");

      double taxForItem = Utils.CalculateOrderItemTax(orderTaxes, me_total_price, order_items.getMap(i).getDouble("quantity"), total_item);

      double taxForItemTypeSpecific = Utils.CalculateItemSpecificTax(order_items.getMap(i), discountOnItem);

      // Non-taxable items keep their net amounts. Otherwise the line total and both tax values are
      // raised by VAT before display.
      if (isPriceWithVAT && !nonTax) {
        itemTotalPrice = Utils.withVat(itemTotalPrice, VAT);
        taxForItem = Utils.withVat(taxForItem, VAT);
        taxForItemTypeSpecific = Utils.withVat(taxForItemTypeSpecific, VAT);
      }

      receiptBuilder
        .setTextSize(normalTextSize)
        .setAlign(Paint.Align.RIGHT);

      // The amount is placed right-aligned first, then the name is drawn left-aligned within width
      // 900. For example, itemTotalPrice 24, taxForItem 3.6 and a specific tax of 0 print "27.60"
      // when custom taxes are included.
      PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, isPriceIncludeAllTaxes ? itemTotalPrice + taxForItem + taxForItemTypeSpecific : itemTotalPrice));
      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addMultilineText(dishName + "       ", 900, true, true, isVoid)
        .addBlankSpace(10);

      // The secondary item name goes on its own line, indented by seven spaces.
      receiptBuilder
        .setAlign(Paint.Align.LEFT)
        .addMultilineText("       " + order_items.getMap(i).getString("name_lan_s") + " " + order_item_price_lan_s + "       ", 900, true, true, isVoid)
        .addBlankSpace(10);

      // Each assigned employee name is printed indented between "--" marks. A missing employees
      // key gives an empty array and no lines.
      ReadableArray employees = order_items.getMap(i).hasKey("employees") ? order_items.getMap(i).getArray("employees") : Arguments.createArray();

      for (int k = 0; k < employees.size(); k++) {
        String employee_name = employees.getMap(k).getString("name");
        receiptBuilder
          .setTextSize(normalTextSize)
          .setAlign(Paint.Align.LEFT)
          .addMultilineText("         " + "--" + employee_name + "--", true)
          .addBlankSpace(10);
      }

      // Item comments use separate branch flags for bills and receipts, and an empty details value
      // prints nothing in either case.
      boolean billItemComment = branch.hasKey("bill_show_item_comment") && !branch.isNull("bill_show_item_comment") && branch.getBoolean("bill_show_item_comment");
      // add order items comments on the bill
      if (!isReceipt && billItemComment) {

        String order_item_details = order_items.getMap(i).hasKey("details") && !order_items.getMap(i).isNull("details") ? order_items.getMap(i).getString("details") : "";

        if (!order_item_details.equals("")) {
          receiptBuilder
            .setTextSize(normalTextSize)
            .setAlign(Paint.Align.LEFT)
            .addMultilineText("         " + order_item_details)
            .addBlankSpace(10);
        }

      }

      boolean receiptItemComment = branch.hasKey("receipt_show_item_comment") && !branch.isNull("receipt_show_item_comment") && branch.getBoolean("receipt_show_item_comment");
      // add order items comments on the receipt
      if (isReceipt && receiptItemComment) {
        String order_item_details = order_items.getMap(i).hasKey("details") && !order_items.getMap(i).isNull("details") ? order_items.getMap(i).getString("details") : "";
        if (!order_item_details.equals("")) {
          receiptBuilder
            .setTextSize(normalTextSize)
            .setAlign(Paint.Align.LEFT)
            .addMultilineText("         " + order_item_details)
            .addBlankSpace(10);
        }
      }

      // The product barcode number comes from order_item_price.barcode and is printed only on
      // receipts when the flag is on.
      boolean isBarcode = branch.hasKey("receipt_show_product_barcode_number") && !branch.isNull("receipt_show_product_barcode_number") && branch.getBoolean("receipt_show_product_barcode_number");
      // add barcode
      if (isReceipt && isBarcode) {
        String barcode = order_item_price != null && order_item_price.hasKey("barcode") ? order_item_price.getString("barcode") : "";
        if (!barcode.equals("")) {
          receiptBuilder
            .setTextSize(normalTextSize)
            .setAlign(Paint.Align.LEFT)
            .addText("       --" + barcode + "--       ")
            .addBlankSpace(10);
        }
      }

      // The null check sits in the loop condition, so an item without add-ons skips the loop. Each
      // add-on total is addon price × addon qty × item qty, for example 1.5 × 2 × 3 = 9.0.
      ReadableArray order_addons = order_items.getMap(i).getArray("addons");
      double order_price = 0;
      for (int j = 0; order_addons != null && j < order_addons.size(); j++) {

        String order_addon_quantity = Utils.removeLastChars(Double.parseDouble(Utils.toFixed(decimalPlaces, order_addons.getMap(j).getDouble("quantity"))), ".0");
        // U+2713 (check mark) precedes the rounded add-on quantity. When that quantity rounds to
        // "0", U+2717 (ballot X) is shown with no count instead.
        String marker = "           \u2713 " + order_addon_quantity + "x ";
        if (order_addon_quantity.equals("0")) {
          marker = "           \u2717 ";
        }

        double order_addon_price = order_addons.getMap(j).hasKey("price") && !order_addons.getMap(j).isNull("price") ? order_addons.getMap(j).getDouble("price") : 0;
        double total_price_with_qty = order_addon_price * order_addons.getMap(j).getDouble("quantity") * order_items.getMap(i).getDouble("quantity");

        // order_price collects the net add-on totals for this item and becomes part of the base
        // for the discount and tax helpers below. VAT changes only the displayed add-on amount.
        order_price += total_price_with_qty;
        double price_with_vat = total_price_with_qty;

        if (isPriceWithVAT) {
          price_with_vat = Utils.withVat(price_with_vat, VAT);
        }

        receiptBuilder
          .setTextSize(normalTextSize)
          .setAlign(Paint.Align.RIGHT);

        PrintUtils.addCurrencyAmount(receiptBuilder, currencyFont, regularFont, currency, Utils.toFixed(2, price_with_vat));
        receiptBuilder
          .setAlign(Paint.Align.LEFT)
          .addMultilineText(marker + order_addons.getMap(j).getString("name_lan_p") + "           ", 900, true, true, isVoid)
          .addBlankSpace(10)
          .setAlign(Paint.Align.LEFT)
          .addMultilineText("           " + order_addons.getMap(j).getString("name_lan_s") + "           ", 900, true, true, isVoid)
          .addBlankSpace(10);
      }
      // Item-specific discounts are calculated with a divisor of 1, whereas order-wide discounts
      // in the next loop use total_item. Each line is drawn in currencyFont so the currency prefix
      // in the amount string renders.
      ReadableArray item_specific_discounts = order_items.getMap(i).hasKey("discounts") ? order_items.getMap(i).getArray("discounts") : Arguments.createArray();

      for (int l = 0; l < item_specific_discounts.size(); l++) {
        double remaining_price_with_qty = 1;

        double discount = Utils.CalcItemDiscount(item_specific_discounts.getMap(l), price, order_price, qty, remaining_price_with_qty);

        // Percentage discounts show their rate, for example "(10.00 %)". Fixed-amount discounts
        // show nothing there.
        String is_percentage = item_specific_discounts.getMap(l).hasKey("is_percentage") && !item_specific_discounts.getMap(l).isNull("is_percentage") && item_specific_discounts.getMap(l).getBoolean("is_percentage") ? "(" + Utils.toFixed(2, item_specific_discounts.getMap(l).getDouble("amount")) + " %)" : "";

        // The amount is the currency string followed by the value to two places, raised by VAT
        // when prices are shown with VAT.
        String amount = currency + Utils.toFixed(2, isPriceWithVAT ? Utils.withVat(discount, VAT) : discount);

        receiptBuilder
          .setTextSize(normalTextSize)
          .setTypeface(currencyFont).setAlign(Paint.Align.RIGHT)
          .addText("", false)
          .setAlign(Paint.Align.LEFT)
          .setTypeface(currencyFont)
          .addMultilineText("        -  " + item_specific_discounts.getMap(l).getString("discount_name") + " " + is_percentage + ": " + amount + "           ", 900, true, true, isVoid)
          .setTypeface(regularFont).setTypeface(regularFont)
          .addBlankSpace(10);
      }

      // Each order-wide discount is listed under every item, showing the share that
      // CalcItemDiscount returns for this item given total_item.
      for (int l = 0; l < orderDiscounts.size(); l++) {
        double remaining_price_with_qty = total_item;

        double order_item_discount = Utils.CalcItemDiscount(orderDiscounts.getMap(l), price, order_price, qty, remaining_price_with_qty);

        String is_percentage = orderDiscounts.getMap(l).hasKey("is_percentage") && !orderDiscounts.getMap(l).isNull("is_percentage") && orderDiscounts.getMap(l).getBoolean("is_percentage") ? "(" + Utils.toFixed(2, orderDiscounts.getMap(l).getDouble("amount")) + " %)" : "";

        String amount = currency + Utils.toFixed(2, isPriceWithVAT ? Utils.withVat(order_item_discount, VAT) : order_item_discount);

        receiptBuilder
          .setTextSize(normalTextSize)
          .setAlign(Paint.Align.RIGHT)
          .addText("", false)
          .setAlign(Paint.Align.LEFT).setTypeface(currencyFont)
          .addMultilineText("        -  " + orderDiscounts.getMap(l).getString("discount_name") + " " + is_percentage + ": " + amount + "           ", 900, true, true, isVoid)
          .setTypeface(regularFont)
          .addBlankSpace(10);
      }

      // Custom item taxes are calculated on price + add-on total − unit discount with a divisor of
      // 1. They are prefixed "+" to set them apart from the "-" discount lines, and the secondary
      // name is printed on the line below.
      ReadableArray custom_taxes = order_items.getMap(i).hasKey("taxes") ? order_items.getMap(i).getArray("taxes") : Arguments.createArray();

      for (int l = 0; l < custom_taxes.size(); l++) {
        double tax_amount = Utils.CalcItemTax(custom_taxes.getMap(l), price + order_price - discountOnItem, qty, 1);

        String is_percentage = custom_taxes.getMap(l).hasKey("isPercent") && !custom_taxes.getMap(l).isNull("isPercent") && custom_taxes.getMap(l).getBoolean("isPercent") ? "(" + Utils.toFixed(2, custom_taxes.getMap(l).getDouble("amount")) + " %)" : "";

        String amount = currency + Utils.toFixed(2, isPriceWithVAT ? Utils.withVat(tax_amount, VAT) : tax_amount);

        receiptBuilder
          .setTextSize(normalTextSize)
          .setAlign(Paint.Align.RIGHT)
          .addText("", false)
          .setAlign(Paint.Align.LEFT).setTypeface(currencyFont)
          .addMultilineText("        +  " + custom_taxes.getMap(l).getString("name_lan_p") + " " + is_percentage + ": " + amount + "           ", 900, true, true, isVoid)
          .setTypeface(regularFont)
          .addBlankSpace(10)
          .setAlign(Paint.Align.LEFT)
          .addMultilineText("           " + custom_taxes.getMap(l).getString("name_lan_s") + "           ", 900, true, true, isVoid)
          .addBlankSpace(10);
      }

      // Order-wide taxes use the same base as custom taxes but with total_item as the divisor, so
      // each item shows its own share.
      for (int l = 0; l < orderTaxes.size(); l++) {

        double order_item_tax = Utils.CalcItemTax(orderTaxes.getMap(l), price + order_price - discountOnItem, qty, total_item);

        String is_percentage = orderTaxes.getMap(l).hasKey("isPercent") && !orderTaxes.getMap(l).isNull("isPercent") && orderTaxes.getMap(l).getBoolean("isPercent") ? "(" + Utils.toFixed(2, orderTaxes.getMap(l).getDouble("amount")) + " %)" : "";

        String amount = currency + Utils.toFixed(2, isPriceWithVAT ? Utils.withVat(order_item_tax, VAT) : order_item_tax);

        receiptBuilder
          .setTextSize(normalTextSize)
          .setAlign(Paint.Align.RIGHT)
          .addText("", false)
          .setAlign(Paint.Align.LEFT).setTypeface(currencyFont)
          .addMultilineText("        +  " + orderTaxes.getMap(l).getString("name_lan_p") + " " + is_percentage + ": " + amount + "           ", 900, true, true, isVoid)
          .setTypeface(regularFont)
          .addBlankSpace(10)
          .setAlign(Paint.Align.LEFT)
          .addMultilineText("           " + orderTaxes.getMap(l).getString("name_lan_s") + "           ", 900, true, true, isVoid)
          .addBlankSpace(10);
      }

      // The last item ends with a smaller gap (20) than the gaps between items (30).
      if (i == order_items.size() - 1) {
        receiptBuilder
          .addBlankSpace(20);
      } else {
        receiptBuilder
          .addBlankSpace(30);

      }
    }
    // The caller adds the non-taxable footnote only when this returns true.
    return isNonTaxable;
  }
}
