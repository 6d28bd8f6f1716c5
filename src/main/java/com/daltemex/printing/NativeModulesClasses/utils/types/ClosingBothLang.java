/*
 * Renders a cashier closing report in two languages at once as a single Bitmap for printing.
 * createClosingBothLang reads the "closing", "branch" and "printer" maps from the React Native
 * bridge payload, loads a translation dictionary through getDictionary (kept in a static field
 * shared by every call), and feeds the report top to bottom into one ReceiptBuilder whose build()
 * result is returned. Most rows put a label in the first language on the left, a value in the
 * centre and the same label in the second language on the right. Missing or null numbers print as
 * 0.0, and missing lists or maps become empty ones, so their rows or whole sections are left out.
 * Typeface and alignment are chained setter calls placed before the text they apply to, so the
 * order of calls decides how each piece is drawn.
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
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

public class ClosingBothLang {
    /**
     * Parsed translation dictionary, loaded on first use by getDictionary and then reused by every
     * later report in the process.
     */
    private static JSONObject cachedDictionary = null;
    private static Typeface regularFont;
    private static Typeface boldFont;

    /**
     * Loads the dictionary only while the cache is still null. If reading or parsing throws, the
     * stack trace is printed, the field stays null, null is returned, and the next call tries
     * again. Callers pass the result straight to Utils.getTranslation, so a failed load reaches
     * every label lookup as a null dictionary.
     */
    public static JSONObject getDictionary(Context context) {
        if (cachedDictionary == null) {
            try {
                // Only the context is passed, so Utils.readJSONFromAsset chooses which asset to
                // read. The whole string must be a JSON object, or the JSONObject constructor
                // throws and the catch below takes over.
                String jsonString = Utils.readJSONFromAsset(context);
                cachedDictionary = new JSONObject(jsonString);
            } catch (Exception e) {
                // The exception is swallowed here and the cache is not set, so a failed load is
                // retried on the next call and is not remembered.
                e.printStackTrace();
            }
        }
        return cachedDictionary;
    }

    /**
     * The payload must contain the "closing", "branch" and "printer" maps. Branch needs
     * "name_lan_p" and a "languages" array with at least two entries that each have a "key". The
     * payload also needs "app_version" when the closing has no non-empty "version". Optional
     * numeric fields are each checked with hasKey and isNull before being read. Per-entry fields
     * inside the lists are read without such checks.
     */
    public static Bitmap createClosingBothLang(Context context, ReadableMap receiptContent) throws Exception {
        ReadableMap closing = receiptContent.getMap("closing");

        ReadableMap branch = receiptContent.getMap("branch");
        ReadableMap printer = receiptContent.getMap("printer");

        // May be null if the asset could not be loaded. The same object is handed to every
        // getTranslation call below.
        JSONObject dictionary = getDictionary(context);

        // Regular and bold are switched on the builder for labels and totals. saudiFont is only
        // ever passed on to PrintUtils.addCurrencyAmount, together with regular, for drawing
        // amounts.
        Typeface regular = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface bold = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");
        Typeface saudiFont = PrintUtils.getFont(context, "fonts/saudi_riyal.ttf");

        // True only when the key is present, non-null and exactly "58mm", compared
        // case-sensitively with equals. "58MM", "80mm" or a missing key all take the other branch.
        boolean is58mm = printer.hasKey("paper_size") && !printer.isNull("paper_size") && printer.getString("paper_size").equals("58mm");
        // For example, paper_size "58mm" gives body text size 70 and header size 100, and anything
        // else gives 50 and 80. The second value sizes the branch name in the header.
        int fontSize = is58mm ? 70 : 50;
        int logoSize = is58mm ? 100 : 80;

        // The first language fills the left-hand labels and the second fills the right-hand ones.
        // Swapping the array order swaps the columns. Entries past index 1 are ignored.
        String language1 = branch.getArray("languages").getMap(0).getString("key");
        String language2 = branch.getArray("languages").getMap(1).getString("key");

        // Starts empty so that a missing or null currency_lan_p still passes a non-null string to
        // getSaudiCurrency.
        String currencyName = "";
        if (branch.hasKey("currency_lan_p") && !branch.isNull("currency_lan_p")) {
            currencyName = branch.getString("currency_lan_p");
        }
        // The converted name is reused unchanged for every amount drawn by addCurrencyAmount in
        // the report.
        currencyName = PrintUtils.getSaudiCurrency(currencyName);

        // The same Date feeds both strings. SimpleDateFormat uses the default locale and time
        // zone, so for example 14:05:09 prints as "02:05:09 PM" under an English locale. The "a"
        // pattern adds the AM/PM marker to the 12-hour "hh".
        Date closingDateObj = Utils.convertToDate(closing, "closing_date");
        String dateClosingFormatted = new SimpleDateFormat("yyyy-MM-dd").format(closingDateObj);
        String timeClosingFormatted = new SimpleDateFormat("hh:mm:ss a").format(closingDateObj);

        // The opening date is formatted in the same way. Its strings are only used later in the
        // opening-drawer section, not beside the closing date.
        Date openingDateObj = Utils.convertToDate(closing, "cashier_opening_date");
        String dateOpeningFormatted = new SimpleDateFormat("yyyy-MM-dd").format(openingDateObj);
        String timeOpeningFormatted = new SimpleDateFormat("hh:mm:ss a").format(openingDateObj);

        // One builder collects the whole report, and every section below appends to it in order.
        // The header draws the branch name in bold at the header size, then switches to regular
        // and the body size before the separator line. The title row then shows the report heading
        // in both languages, and the closing date row shows the formatted date in the centre.
        ReceiptBuilder receipt = new ReceiptBuilder(1200);

        // Header
        receipt.setMargin(30, 20)
                .setTypeface(bold)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(logoSize)
                .addText(branch.getString("name_lan_p"))
                .setTypeface(regular)
                .addBlankSpace(15)
                .setTextSize(fontSize)
                .addLine()
                .addBlankSpace(20)
                .setTextSize(fontSize);

        // Title
        receipt.setAlign(Paint.Align.LEFT).setTypeface(bold)
                .addText(Utils.getTranslation("CLOSING_REPORT", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("CLOSING_REPORT", language2, dictionary))
                .addLine()
                .addBlankSpace(15);

        // Date/time of closing
        receipt.setTypeface(regular)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DATE", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(dateClosingFormatted, false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("DATE", language2, dictionary))
                .addBlankSpace(15);

        // Closing time row. It has the same three-part shape as the date row above: left label
        // with false, centred value with false, and the right label using the one-argument form.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("TIME", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(timeClosingFormatted, false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TIME", language2, dictionary))
                .addBlankSpace(15);

        // Shows the closing user's name in the centre, or an empty string when user_name is
        // missing or null, so the row keeps its two labels.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("GENERATED_BY", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(closing.hasKey("user_name") && !closing.isNull("user_name") ? closing.getString("user_name") : "", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("GENERATED_BY", language2, dictionary), true)
                .addBlankSpace(15);

        // Terminal row. The larger 40 space and the line after it close the closing-details block
        // before the opening section begins.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("TERMINAL", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(closing.hasKey("terminal_name") && !closing.isNull("terminal_name") ? closing.getString("terminal_name") : "", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TERMINAL", language2, dictionary))
                .addBlankSpace(40)
                .addLine();

        // Info opening drawer
        receipt.addBlankSpace(25)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("OPENING_INFO", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("OPENING_INFO", language2, dictionary))
                .addLine()
                .setTypeface(regular)
                .addBlankSpace(15);

        // This row is split into three statements because the centred amount is drawn by
        // PrintUtils.addCurrencyAmount on the same builder, between the centre and right alignment
        // calls.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);

        // Defaults to 0.0, so a missing starting cash value prints as a zero amount instead of
        // failing on getDouble.
        double openingCash = 0.0;
        if (closing.hasKey("opening_drawer_cash_start") && !closing.isNull("opening_drawer_cash_start")) {
            openingCash = closing.getDouble("opening_drawer_cash_start");
        }
        // The amount is passed to Utils.toFixed with 2 before drawing, as every amount in this
        // report is.
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, openingCash));

        // Amount rows put 16 units of space before the right label, and this one also puts 16
        // after it. Most other amount rows use 15 after.
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("CASH", language2, dictionary))
                .addBlankSpace(16);

        // Opening date and time rows reuse the DATE and TIME labels but show the values derived
        // from cashier_opening_date.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DATE", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(dateOpeningFormatted, false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("DATE", language2, dictionary))
                .addBlankSpace(15);

        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("TIME", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(timeOpeningFormatted, false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("TIME", language2, dictionary))
                .addBlankSpace(15);

        // Shows opening_user_name or an empty string. The 25 space and the line after it end the
        // opening section.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("GENERATED_BY", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER)
                .addText(closing.hasKey("opening_user_name") && !closing.isNull("opening_user_name") ? closing.getString("opening_user_name") : "", false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("GENERATED_BY", language2, dictionary))
                .addBlankSpace(25)
                .addLine();

        // SYSTEM INFO
        receipt.addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("SYSTEM_INFO", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("SYSTEM_INFO", language2, dictionary))
                .addLine()
                .addBlankSpace(15);

        // System info cash row. Its value is read inline from closing_cash_sales, and the same
        // field is read again into closingCashSales for the total below.
        receipt.setTypeface(regular)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closing.hasKey("closing_cash_sales") && !closing.isNull("closing_cash_sales") ? closing.getDouble("closing_cash_sales") : 0.0));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("CASH", language2, dictionary))
                .addBlankSpace(15);

        // A missing or null list becomes an empty array, so the loop below draws no card rows and
        // the total further down still prints.
        ReadableArray closingCardsPayments = closing.hasKey("closing_cards_payments") && !closing.isNull("closing_cards_payments")
                ? closing.getArray("closing_cards_payments")
                : Arguments.createArray();

        // Each entry is itself an array whose index 0 is the payment name and index 1 the amount.
        // The name is also the dictionary key, translated separately for the left and right
        // labels.
        for (int i = 0; i < closingCardsPayments.size(); i++) {
            ReadableArray payment = closingCardsPayments.getArray(i);
            String paymentName = payment.getString(0);
            double paymentAmount = payment.getDouble(1);

            receipt.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation(paymentName, language1, dictionary), false)
                    .setAlign(Paint.Align.CENTER);
            PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, paymentAmount));
            receipt.setAlign(Paint.Align.RIGHT)
                    .addBlankSpace(16)
                    .addText(Utils.getTranslation(paymentName, language2, dictionary))
                    .addBlankSpace(15);
        }

        // Other sales row, read from closing_other_sales with a 0.0 default.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("OTHER", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closing.hasKey("closing_other_sales") && !closing.isNull("closing_other_sales") ? closing.getDouble("closing_other_sales") : 0.0));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("OTHER", language2, dictionary))
                .addBlankSpace(15);

        // The system total adds the three summary fields. It does not add the per-card rows drawn
        // above: the card part comes from closing_cards_sales.
        double closingCashSales = closing.hasKey("closing_cash_sales") && !closing.isNull("closing_cash_sales") ? closing.getDouble("closing_cash_sales") : 0.0;
        double closingCardsSales = closing.hasKey("closing_cards_sales") && !closing.isNull("closing_cards_sales") ? closing.getDouble("closing_cards_sales") : 0.0;
        double closingOtherSales = closing.hasKey("closing_other_sales") && !closing.isNull("closing_other_sales") ? closing.getDouble("closing_other_sales") : 0.0;
        // For example, cash 100.0, cards 50.5 and other 0.0 give 150.5, which is then passed to
        // toFixed with 2.
        double total = closingCashSales + closingCardsSales + closingOtherSales;

        // Bold is set for the total row and switched back to regular only after the right label,
        // so all three parts of this row are drawn in bold.
        receipt.setAlign(Paint.Align.LEFT).setTypeface(bold)
                .addText(Utils.getTranslation("TOTAL", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, total));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("TOTAL", language2, dictionary))
                .setTypeface(regular)
                .addBlankSpace(25)
                .addLine();

        // USER ENTRY
        double closingCashSalesReceived = closing.hasKey("closing_cash_sales_received") && !closing.isNull("closing_cash_sales_received") ? closing.getDouble("closing_cash_sales_received") : 0.0;
        // These received values feed the CARD_SALES and OTHER rows of the user-entry section and
        // its total. Each defaults to 0.0 when absent or null.
        double closingCardsSalesReceived = closing.hasKey("closing_cards_sales_received") && !closing.isNull("closing_cards_sales_received") ? closing.getDouble("closing_cards_sales_received") : 0.0;
        double closingOtherSalesReceived = closing.hasKey("closing_other_sales_received") && !closing.isNull("closing_other_sales_received") ? closing.getDouble("closing_other_sales_received") : 0.0;

        // User-entry section heading, drawn in bold with a line under it, then back to regular for
        // the rows.
        receipt.addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("USER_ENTRY", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("USER_ENTRY", language2, dictionary))
                .addLine()
                .setTypeface(regular)
                .addBlankSpace(15);

        // Cash row of the user-entry section, showing closing_cash_sales_received.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closingCashSalesReceived));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("CASH", language2, dictionary))
                .addBlankSpace(15);

        // cards per type (array of [type, {amount}])
        ReadableArray closingCardsBalancedPerType = closing.hasKey("closing_cards_balanced_per_type") && !closing.isNull("closing_cards_balanced_per_type")
                ? closing.getArray("closing_cards_balanced_per_type")
                : Arguments.createArray();

        // Each entry is an array of a type name and a map. The amount is read from the map's
        // "amount" key with no presence check, so every entry must carry it. The type name is
        // translated for both columns.
        for (int i = 0; i < closingCardsBalancedPerType.size(); i++) {
            ReadableArray pair = closingCardsBalancedPerType.getArray(i);
            String pType = pair.getString(0);
            ReadableMap map = pair.getMap(1);
            double amount = map.getDouble("amount");
            receipt.setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation(pType, language1, dictionary), false)
                    .setAlign(Paint.Align.CENTER);
            PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, amount));
            receipt.setAlign(Paint.Align.RIGHT)
                    .addBlankSpace(16)
                    .addText(Utils.getTranslation(pType, language2, dictionary))
                    .addBlankSpace(15);
        }

        // The card subtotal is printed after the per-type rows and comes from
        // closing_cards_sales_received, not from adding those rows. Bold applies to this row until
        // regular is restored after its right label.
        receipt.setAlign(Paint.Align.LEFT)
                .setTypeface(bold)
                .addText(Utils.getTranslation("CARD_SALES", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closingCardsSalesReceived));

        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("CARD_SALES", language2, dictionary))
                .setTypeface(regular)
                .addBlankSpace(15);

        // Entries here are [name, amount] pairs like the card payments above, but the name is
        // printed as it is on both sides with no dictionary lookup.
        ReadableArray closingOtherBalancedPerType = closing.hasKey("closing_other_balanced_per_type") && !closing.isNull("closing_other_balanced_per_type")
                ? closing.getArray("closing_other_balanced_per_type")
                : Arguments.createArray();

        for (int i = 0; i < closingOtherBalancedPerType.size(); i++) {
            ReadableArray pair = closingOtherBalancedPerType.getArray(i);
            String pType = pair.getString(0);
            double amount = pair.getDouble(1);
            receipt.setAlign(Paint.Align.LEFT)
                    .addText(pType, false)
                    .setAlign(Paint.Align.CENTER);
            PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, amount));
            receipt.setAlign(Paint.Align.RIGHT)
                    .addBlankSpace(16)
                    .addText(pType)
                    .addBlankSpace(15);
        }

        // Online entries have the same [name, amount] shape and are drawn the same way as the
        // other-per-type rows: the raw name on both sides.
        ReadableArray closingOnlineBalancedPerType = closing.hasKey("closing_online_per_type") && !closing.isNull("closing_online_per_type")
                ? closing.getArray("closing_online_per_type")
                : Arguments.createArray();

        for (int i = 0; i < closingOnlineBalancedPerType.size(); i++) {
            ReadableArray pair = closingOnlineBalancedPerType.getArray(i);
            String pType = pair.getString(0);
            double amount = pair.getDouble(1);
            receipt.setAlign(Paint.Align.LEFT)
                    .addText(pType, false)
                    .setAlign(Paint.Align.CENTER);
            PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, amount));
            receipt.setAlign(Paint.Align.RIGHT)
                    .addBlankSpace(16)
                    .addText(pType)
                    .addBlankSpace(15);
        }

        // Bold set here is not reset after this row, so the TOTAL row below is also drawn in bold.
        // Regular returns only after that total's right label.
        receipt.setAlign(Paint.Align.LEFT)
                .setTypeface(bold)
                .addText(Utils.getTranslation("OTHER", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closingOtherSalesReceived));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("OTHER", language2, dictionary))
                .addBlankSpace(15);

        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("TOTAL", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        // Adds only the three received summary fields. For example, 100 + 40 + 10 gives 150. The
        // per-type and online rows above are not part of this sum.
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closingCashSalesReceived + closingCardsSalesReceived + closingOtherSalesReceived));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("TOTAL", language2, dictionary))
                .setTypeface(regular)
                .addBlankSpace(25);

        // CASH MOVEMENT
        double cashAddAmount = closing.hasKey("closing_cash_add") && !closing.isNull("closing_cash_add") ? closing.getDouble("closing_cash_add") : 0.0;
        // Removals are subtracted from additions. For example, 200.0 added and 50.0 removed print
        // a movement total of 150.0, and more removed than added gives a negative total.
        double cashRemoveAmount = closing.hasKey("closing_cash_remove") && !closing.isNull("closing_cash_remove") ? closing.getDouble("closing_cash_remove") : 0.0;
        double cashMovementTotal = cashAddAmount - cashRemoveAmount;

        // The line drawn first closes the user-entry section, which ended without a separator of
        // its own.
        receipt.addLine()
                .addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_MOVEMENT", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("CASH_MOVEMENT", language2, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regular);

        // Added-cash row, showing closing_cash_add or 0.0.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("ADDED_CASH", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, cashAddAmount));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("ADDED_CASH", language2, dictionary))
                .addBlankSpace(15);

        // Removed-cash row, showing closing_cash_remove as a positive amount. The subtraction
        // happens only in the total.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("REMOVED_CASH", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, cashRemoveAmount));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("REMOVED_CASH", language2, dictionary))
                .addBlankSpace(15);

        // Movement total in bold. It shows cashMovementTotal computed above, and regular is
        // restored after its right label.
        receipt.setAlign(Paint.Align.LEFT)
                .setTypeface(bold)
                .addText(Utils.getTranslation("TOTAL", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, cashMovementTotal));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("TOTAL", language2, dictionary))
                .setTypeface(regular)
                .addBlankSpace(20);

        // DIFFERENCES
        double cashBalancedTotal = closing.hasKey("closing_cash_balanced") && !closing.isNull("closing_cash_balanced") ? closing.getDouble("closing_cash_balanced") : 0.0;
        // The differences total adds the three balance values as they are. For example, cash -5.0,
        // cards 0.0 and others 2.0 give -3.0.
        double cardsBalancedTotal = closing.hasKey("closing_cards_balanced") && !closing.isNull("closing_cards_balanced") ? closing.getDouble("closing_cards_balanced") : 0.0;
        double othersBalancedTotal = closing.hasKey("closing_other_balanced") && !closing.isNull("closing_other_balanced") ? closing.getDouble("closing_other_balanced") : 0.0;
        double differencesTotal = cashBalancedTotal + cardsBalancedTotal + othersBalancedTotal;

        // Differences heading, preceded by a line that ends the cash-movement section.
        receipt.addLine()
                .addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DIFFERENCES", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("DIFFERENCES", language2, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regular);

        // Cash balance row, from closing_cash_balanced.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_BALANCE", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, cashBalancedTotal));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("CASH_BALANCE", language2, dictionary))
                .addBlankSpace(15);

        // Card balance row, from closing_cards_balanced.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CARD_BALANCE", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, cardsBalancedTotal));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("CARD_BALANCE", language2, dictionary))
                .addBlankSpace(15);

        // Others balance row, from closing_other_balanced.
        receipt.setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("OTHERS_BALANCE", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, othersBalancedTotal));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("OTHERS_BALANCE", language2, dictionary))
                .addBlankSpace(15);

        // Bold total of the three balances. The typeface returns to regular after its right label.
        receipt.setAlign(Paint.Align.LEFT)
                .setTypeface(bold)
                .addText(Utils.getTranslation("TOTAL", language1, dictionary), false)
                .setAlign(Paint.Align.CENTER);
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, differencesTotal));
        receipt.setAlign(Paint.Align.RIGHT)
                .addBlankSpace(16)
                .addText(Utils.getTranslation("TOTAL", language2, dictionary))
                .setTypeface(regular)
                .addBlankSpace(25);

        // Invoices before cashier opening
        ReadableMap invoicesDiffrence = closing.hasKey("invoicesDiffrence") && !closing.isNull("invoicesDiffrence")
                ? closing.getMap("invoicesDiffrence")
                : Arguments.createMap();

        // The section is drawn only when both quantity and amount are present and non-null. A
        // missing invoicesDiffrence map is replaced by an empty map, so the check fails and the
        // whole block, heading included, is skipped.
        if (invoicesDiffrence.hasKey("quantity") && !invoicesDiffrence.isNull("quantity") &&
                invoicesDiffrence.hasKey("amount") && !invoicesDiffrence.isNull("amount")) {
            receipt.addLine()
                    .addBlankSpace(15)
                    .setTypeface(bold)
                    .setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("INVOICES_BEFORE_OPENING", language1, dictionary), false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("INVOICES_BEFORE_OPENING", language2, dictionary))
                    .addLine()
                    .addBlankSpace(15);

            // The quantity is read as an int and joined to "" to make the centred text, for
            // example 3 becomes "3".
            receipt.setTypeface(regular)
                    .setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("ORDERS_QUANTITY", language1, dictionary), false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(invoicesDiffrence.getInt("quantity") + "", false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("ORDERS_QUANTITY", language2, dictionary))
                    .addBlankSpace(15);

            receipt.setTypeface(regular)
                    .setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("TOTAL", language1, dictionary), false)
                    .setAlign(Paint.Align.CENTER);
            // The amount for invoices before opening is drawn with the same currency helper as the
            // other totals.
            PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, invoicesDiffrence.getDouble("amount")));
            receipt.setAlign(Paint.Align.RIGHT)
                    .addBlankSpace(16)
                    .addText(Utils.getTranslation("TOTAL", language2, dictionary))
                    .addBlankSpace(15);
        }

        // Check if there are any active orders
        ReadableMap activeInvoices = closing.hasKey("activeInvoices") && !closing.isNull("activeInvoices")
                ? closing.getMap("activeInvoices")
                : Arguments.createMap();

        // Same rule as the block above: the active-invoice heading and rows appear only when
        // quantity and amount are both present and non-null.
        if (activeInvoices.hasKey("quantity") && !activeInvoices.isNull("quantity") &&
                activeInvoices.hasKey("amount") && !activeInvoices.isNull("amount")) {
            receipt.addLine()
                    .addBlankSpace(15)
                    .setTypeface(bold)
                    .setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("ACTIVE_INVOICES", language1, dictionary), false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("ACTIVE_INVOICES", language2, dictionary))
                    .addLine()
                    .addBlankSpace(15);

            // Active order count, read as an int and turned into text for the centre column.
            receipt.setTypeface(regular)
                    .setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("ORDERS_QUANTITY", language1, dictionary), false)
                    .setAlign(Paint.Align.CENTER)
                    .addText(activeInvoices.getInt("quantity") + "", false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(Utils.getTranslation("ORDERS_QUANTITY", language2, dictionary))
                    .addBlankSpace(15);

            receipt.setTypeface(regular)
                    .setAlign(Paint.Align.LEFT)
                    .addText(Utils.getTranslation("TOTAL", language1, dictionary), false)
                    .setAlign(Paint.Align.CENTER);
            // Active invoices amount, read with getDouble and drawn in the centre between the two
            // TOTAL labels.
            PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, activeInvoices.getDouble("amount")));
            receipt.setAlign(Paint.Align.RIGHT)
                    .addBlankSpace(16)
                    .addText(Utils.getTranslation("TOTAL", language2, dictionary))
                    .addBlankSpace(15);
        }

        // The cash custody heading has no blank space after its line, unlike most section
        // headings.
        receipt.addLine()
                .addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_CUSTODY", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("CASH_CUSTODY", language2, dictionary))
                .addLine();

        // A single space is the left text, so the row shows only the centred amount with no labels
        // on either side.
        receipt.setTypeface(regular)
                .setAlign(Paint.Align.LEFT)
                .addText(" ", false)
                .setAlign(Paint.Align.CENTER);
        // The amount shown under cash custody is the closing_bank_transfer field, with a 0.0
        // default.
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closing.hasKey("closing_bank_transfer") && !closing.isNull("closing_bank_transfer") ? closing.getDouble("closing_bank_transfer") : 0.0));
        // The 80 space leaves room below the single amount before the next section.
        receipt.addBlankSpace(80);

        // CASH END
        receipt.addLine()
                .addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_END", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("CASH_END", language2, dictionary))
                .addLine();

        // Cash end uses the same label-less pattern: a blank left piece followed by the centred
        // amount.
        receipt.addBlankSpace(15)
                .setTypeface(regular)
                .setAlign(Paint.Align.LEFT)
                .addText(" ", false)
                .setAlign(Paint.Align.CENTER);
        // Shows closing_drawer_cash_end, or 0.0 when it is missing or null.
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closing.hasKey("closing_drawer_cash_end") && !closing.isNull("closing_drawer_cash_end") ? closing.getDouble("closing_drawer_cash_end") : 0.0));
        receipt.addBlankSpace(80);

        // DRAWER OPENINGS
        ReadableArray withoutSalesOpenings = closing.hasKey("without_sales_openings") && !closing.isNull("without_sales_openings")
                ? closing.getArray("without_sales_openings")
                : Arguments.createArray();

        // The 80 space between the heading and its line makes this heading block taller than the
        // earlier ones.
        receipt.addLine()
                .addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DRAWER_OPENINGS", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("DRAWER_OPENINGS", language2, dictionary))
                .addBlankSpace(80)
                .addLine();

        // The list was already defaulted to an empty array, so the null check always passes and
        // the count is simply the list size. For example, two entries print "2". The count uses
        // the explicit true form, and the alignment is set back to LEFT before the second-language
        // label.
        receipt.addBlankSpace(15)
                .setTypeface(regular)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DRAWER_OPENNING_COUNT", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Integer.toString(withoutSalesOpenings != null && withoutSalesOpenings.size() > 0 ? withoutSalesOpenings.size() : 0), true)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("DRAWER_OPENNING_COUNT", language2, dictionary))
                .addBlankSpace(15);

        // Each entry is a map. The alignment is LEFT on entry to each pass, so every name is drawn
        // from the left, and the date on the right.
        for (int i = 0; i < Objects.requireNonNull(withoutSalesOpenings).size(); i++) {
            String name = null;
            if (withoutSalesOpenings.getMap(i).hasKey("name") && !withoutSalesOpenings.getMap(i).isNull("name")) {
                name = withoutSalesOpenings.getMap(i).getString("name");
            }
            // The date is converted and formatted before the name check, so this runs for every
            // entry, including ones that are later skipped.
            Date dateObj = Utils.convertToDate(withoutSalesOpenings.getMap(i), "date");
            String date = new SimpleDateFormat("yyyy-MM-dd").format(dateObj);
            String time = new SimpleDateFormat("hh:mm:ss a").format(dateObj);
            // Entries with a missing or null name draw nothing, yet they still count toward the
            // total printed above. LEFT is restored after each pair for the next entry.
            if (name != null) {
                receipt.addText(name, false)
                        .setAlign(Paint.Align.RIGHT)
                        .addText(date + " " + time, true)
                        .setAlign(Paint.Align.LEFT);
            }
        }

        // Loss/surplus heading, built like the drawer-openings heading with an 80 space before its
        // line.
        receipt.addLine()
                .addBlankSpace(15)
                .setTypeface(bold)
                .setAlign(Paint.Align.LEFT)
                .addText(Utils.getTranslation("LOSS_SURPLUS", language1, dictionary), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(Utils.getTranslation("LOSS_SURPLUS", language2, dictionary))
                .addBlankSpace(80)
                .addLine();

        receipt.addBlankSpace(15)
                .setTypeface(regular)
                .setAlign(Paint.Align.LEFT)
                .addText(" ", false)
                .setAlign(Paint.Align.CENTER);
        // The single amount under this heading comes from the "loss" field, with a 0.0 default. It
        // is shown as given, so its sign carries through to the printed text.
        PrintUtils.addCurrencyAmount(receipt, saudiFont, regular, currencyName, Utils.toFixed(2, closing.hasKey("loss") && !closing.isNull("loss") ? closing.getDouble("loss") : 0.0));
        receipt.addBlankSpace(80);

        // Footer / logo
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // The logo is always scaled to exactly 400 by 100, whatever its own proportions, so a
        // resource with a different aspect ratio is stretched.
        logo = Bitmap.createScaledBitmap(logo, 400, 100, true);

        // Uses the closing's own version when it is present, non-null and not empty. Otherwise it
        // reads app_version from the top-level payload, which must then exist.
        String version = closing.hasKey("version") && !closing.isNull("version") && !closing.getString("version").equals("")
                ? closing.getString("version")
                : receiptContent.getString("app_version");

        // The footer centres the logo and the version text, with " a" appended to the version. The
        // 200 space at the end adds blank paper after the last text.
        receipt.addLine()
                .addBlankSpace(40)
                .setAlign(Paint.Align.CENTER)
                .addImage(logo)
                .addBlankSpace(40)
                .setTypeface(regular)
                .addText(version + " a")
                .addBlankSpace(200);

        // Everything appended above is turned into the single Bitmap that this method returns to
        // its caller.
        return receipt.build();
    }
}
