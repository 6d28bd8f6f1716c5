/*
 * Renders a closing report as a receipt bitmap from a React Native command map, with every label
 * in one chosen language. createClosingSingleLang reads the "closing", "branch" and "printer" maps
 * and picks font sizes, language and currency. It then pushes headings, label/value rows and
 * currency amounts through a single ReceiptBuilder in a fixed top-to-bottom order before building
 * the image. Labels are translated through the JSON dictionary that getDictionary parses from
 * assets and keeps in a static field shared by every call. The builder's alignment and typeface
 * carry over from one call to the next, so each row sets them in order, and isArabicPrinter
 * mirrors every left/right choice.
 */
package com.daltemex.printing.NativeModulesClasses.utils.types;

import android.annotation.SuppressLint;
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

public class ClosingSingleLang {
    /**
     * Parsed translation dictionary, shared by all calls. It stays null until a parse succeeds, so
     * a failed load is tried again on the next call instead of being cached.
     */
    private static JSONObject cachedDictionary = null;
    private static Typeface regularFont;
    private static Typeface boldFont;

    /**
     * Returns the cached dictionary, or reads the asset JSON through Utils.readJSONFromAsset and
     * parses it on first use. Any exception while reading or parsing is printed and swallowed, so
     * the caller gets null. Every translated label in createClosingSingleLang takes its text from
     * this object.
     */
    public static JSONObject getDictionary(Context context) {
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
     * Builds the whole report top to bottom and returns the bitmap from ReceiptBuilder.build.
     * printerCommand must hold "closing", "branch" and "printer" maps, and "app_version" when
     * closing has no non-empty "version". isArabicPrinter puts labels on the right and values on
     * the left; otherwise labels go left and values right. Optional numeric fields of closing fall
     * back to 0 when they are absent or null.
     */
    public static Bitmap createClosingSingleLang(
            Context context,
            ReadableMap printerCommand,
            boolean isArabicPrinter) throws Exception {
        ReadableMap closingData = printerCommand.getMap("closing");
        ReadableMap branchData = printerCommand.getMap("branch");
        ReadableMap printerData = printerCommand.getMap("printer");
        JSONObject dictionary = getDictionary(context);
        Typeface regularFont = PrintUtils.getFont(context, "fonts/Tajawal-Regular.ttf");
        Typeface boldFont = PrintUtils.getFont(context, "fonts/Tajawal-Bold.ttf");
        Typeface currencyFont = PrintUtils.getFont(context, "fonts/saudi_riyal.ttf");
        // Narrow paper is detected only when paper_size is present, not null and exactly "58mm".
        // Any other value, or a missing key, uses the wider-paper sizes.
        boolean is58mm = printerData.hasKey("paper_size") && !printerData.isNull("paper_size") && printerData.getString("paper_size").equals("58mm");
        // The 58mm layout uses the larger sizes: info text 70 and title 80→100, against 50 and 80
        // otherwise.
        int infoFontSize = is58mm ? 70 : 50;
        int titleFontSize = is58mm ? 100 : 80;
        String languageKey = "en";
        // The "key" of print_language picks the language for every translated label and defaults
        // to "en". It also chooses the currency field below.
        if (branchData.hasKey("print_language") && !branchData.isNull("print_language"))
            languageKey = Objects.requireNonNull(branchData.getMap("print_language")).getString("key");
        // With more than one branch language, Utils.getLanKey maps the print language to a field
        // suffix. With zero or one language, or no array, the suffix is "lan_p".
        String lanKey = branchData.hasKey("languages") && !branchData.isNull("languages") && branchData.getArray("languages").size() > 1 ? Utils.getLanKey(languageKey, Objects.requireNonNull(branchData.getArray("languages"))) : "lan_p";
        // Reads "currency_" plus the suffix (for example "currency_lan_p"). If that field is
        // absent or null it falls back to currency_lan_p. The string then goes through
        // PrintUtils.getSaudiCurrency, and the result is passed with currencyFont to every amount
        // row.
        String mainCurrency = PrintUtils.getSaudiCurrency(branchData.hasKey("currency_" + lanKey) && !branchData.isNull("currency_" + lanKey) ? branchData.getString("currency_" + lanKey) : branchData.getString("currency_lan_p"));
        java.util.Date closingDate = Utils.convertToDate(closingData, "closing_date");
        // Dates print as year-month-day, e.g. "2024-03-05" style. SimpleDateFormat here uses the
        // device's default locale and time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String fClosingDateStr = dateFormatter.format(closingDate);
        // "hh:mm:ss a" is a 12-hour clock with an AM/PM marker, so 14:05:09 prints as "02:05:09"
        // followed by the marker for afternoon.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm:ss a");
        String fClosingTimeStr = timeFormatter.format(closingDate);
        java.util.Date openingDate = Utils.convertToDate(closingData, "cashier_opening_date");
        // The opening formatters are reused later to format each drawer-opening entry, so changing
        // their patterns also changes that section.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat openingDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String fOpeningDateStr = openingDateFormatter.format(openingDate);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat openingTimeFormatter = new SimpleDateFormat("hh:mm:ss a");
        String fOpeningTimeStr = openingTimeFormatter.format(openingDate);

        // One builder collects every row. Font, size, alignment and typeface set on it persist
        // until changed, so the order of the chained calls below decides how each row looks.
        ReceiptBuilder builder = new ReceiptBuilder(1200);
        // Header: branch name in bold at title size and centered, then a rule and the bold
        // CLOSING_REPORT heading on the label side. The typeface is set back to regular at the end
        // so the following rows start regular.
        builder
                .setMargin(30, 20)
                .setTypeface(boldFont)
                .setAlign(Paint.Align.CENTER)
                .setColor(Color.BLACK)
                .setTextSize(titleFontSize)
                .addText(branchData.getString("name_lan_p"))
                .setTypeface(regularFont)
                .addBlankSpace(15).setTextSize(infoFontSize)
                .addLine().addBlankSpace(20)
                .setTextSize(infoFontSize).setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT).setTypeface(boldFont).addText(Utils.getTranslation("CLOSING_REPORT", languageKey, dictionary))
                .addLine().addBlankSpace(15)
                .setTypeface(regularFont);
        // Row pattern used throughout: the label is added on the start side with false, then the
        // alignment flips to the opposite side for the value. The value here is the closing date.
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("DATE", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(fClosingDateStr, true)
                .addBlankSpace(15);
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("TIME", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(fClosingTimeStr, true)
                .addBlankSpace(15);
        // Missing or null user_name and terminal_name print as empty strings. The chain ends with
        // bold OPENING_INFO and leaves the alignment on the value side, ready for the opening cash
        // amount.
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("GENERATED_BY", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(closingData.hasKey("user_name") && !closingData.isNull("user_name") ? closingData.getString("user_name") : "")
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("TERMINAL", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(closingData.hasKey("terminal_name") && !closingData.isNull("terminal_name") ? closingData.getString("terminal_name") : "", false)
                .addBlankSpace(80)
                .addLine()
                .addBlankSpace(15).setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .setTypeface(boldFont).addText(Utils.getTranslation("OPENING_INFO", languageKey, dictionary)).addLine()
                .setTypeface(regularFont)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("CASH", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // Opening cash comes from opening_drawer_cash_start, default 0.0. Utils.toFixed(2, …)
        // renders two decimals, so 150 is shown as 150.00.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingData.hasKey("opening_drawer_cash_start") && !closingData.isNull("opening_drawer_cash_start") ? closingData.getDouble("opening_drawer_cash_start") : 0.0));
        // Opening date, time and opening_user_name follow, using the cashier_opening_date strings
        // built above. The chain ends by putting the alignment back on the label side.
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(80)
                .addText(Utils.getTranslation("DATE", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(fOpeningDateStr)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("TIME", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(fOpeningTimeStr)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("GENERATED_BY", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(closingData.hasKey("opening_user_name") && !closingData.isNull("opening_user_name") ? closingData.getString("opening_user_name") : "")
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addBlankSpace(25)
                .addLine();
        // The SYSTEM_INFO heading has no setAlign of its own. It relies on the label-side
        // alignment left by the previous chain, so reordering these blocks can move the heading.
        builder.addBlankSpace(15).setTypeface(boldFont).addText(Utils.getTranslation("SYSTEM_INFO", languageKey, dictionary)).addLine().addBlankSpace(15).setTypeface(regularFont)
                .addText(Utils.getTranslation("CASH", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingData.hasKey("closing_cash_sales") && !closingData.isNull("closing_cash_sales") ? closingData.getDouble("closing_cash_sales") : 0.0));
        builder.addBlankSpace(80);
        // closing_cards_payments is read as an array of pairs, index 0 a label string and index 1
        // a numeric amount. When the field is absent or null an empty array is used, so no card
        // rows are printed.
        ReadableArray closingCardsPayments = closingData.hasKey("closing_cards_payments") && !closingData.isNull("closing_cards_payments") ? closingData.getArray("closing_cards_payments") : Arguments.createArray();
        for (int i = 0; i < closingCardsPayments.size(); i++) {
            ReadableArray item = closingCardsPayments.getArray(i);
            // These card labels are passed through the dictionary. The later per-type loops print
            // their labels as given.
            String label = item.getString(0);
            double amount = item.getDouble(1);
            builder
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation(label, languageKey, dictionary), false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, amount));
            builder.addBlankSpace(80);
        }
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("OTHER", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // OTHER in this section shows closing_other_sales, the same field that is added into the
        // system total below.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingData.hasKey("closing_other_sales") && !closingData.isNull("closing_other_sales") ? closingData.getDouble("closing_other_sales") : 0.0));
        builder.addBlankSpace(80);



        // The system TOTAL adds cash, closing_cards_sales and other sales. closing_cards_sales is
        // not shown as its own row and is not the sum of the card rows above. For example, cash
        // 100, cards 50 and other 10 print 160.00.
        double totalCashSales = closingData.hasKey("closing_cash_sales") && !closingData.isNull("closing_cash_sales") ? closingData.getDouble("closing_cash_sales") : 0.0;
        double totalCardsSales = closingData.hasKey("closing_cards_sales") && !closingData.isNull("closing_cards_sales") ? closingData.getDouble("closing_cards_sales") : 0.0;
        double totalOther = closingData.hasKey("closing_other_sales") && !closingData.isNull("closing_other_sales") ? closingData.getDouble("closing_other_sales") : 0.0;
        // TOTAL labels are bold. The amount is drawn through addCurrencyAmount with regularFont
        // passed in, and the builder typeface is reset to regular right after.
        builder.setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TOTAL", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, totalCashSales + totalCardsSales + totalOther));
        builder.setTypeface(regularFont)
                .addBlankSpace(80);

        // The "received" figures feed the USER_ENTRY section and its total. Missing or null values
        // become 0.
        double closingCashSalesReceived = closingData.hasKey("closing_cash_sales_received") && !closingData.isNull("closing_cash_sales_received") ? closingData.getDouble("closing_cash_sales_received") : 0;
        double closingCardsSalesReceived = closingData.hasKey("closing_cards_sales_received") && !closingData.isNull("closing_cards_sales_received") ? closingData.getDouble("closing_cards_sales_received") : 0;
        double closingOtherSalesReceived = closingData.hasKey("closing_other_sales_received") && !closingData.isNull("closing_other_sales_received") ? closingData.getDouble("closing_other_sales_received") : 0;
        builder
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("USER_ENTRY", languageKey, dictionary))
                .addLine()
                .setTypeface(regularFont)
                .addBlankSpace(15)
                .addText(Utils.getTranslation("CASH", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingCashSalesReceived));
        builder.addBlankSpace(80);

        // Each closing_cards_balanced_per_type entry is a pair of label and map. The map's
        // "amount" is used when present, otherwise 0.0.
        ReadableArray cardsBalancedPerType = closingData.hasKey("closing_cards_balanced_per_type") && !closingData.isNull("closing_cards_balanced_per_type") ? closingData.getArray("closing_cards_balanced_per_type") : Arguments.createArray();
        for (int i = 0; i < cardsBalancedPerType.size(); i++) {
            ReadableArray item = cardsBalancedPerType.getArray(i);
            String label = item.getString(0);
            double amount = item.getMap(1).hasKey("amount") ? item.getMap(1).getDouble("amount") : 0.0;
            builder
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(label, false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, amount));
            builder.addBlankSpace(80);
        }
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("CARD_SALES", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // CARD_SALES prints closing_cards_sales_received directly. It is not computed from the
        // per-type rows printed just above.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingCardsSalesReceived));
        builder
                .setTypeface(regularFont)
                .addBlankSpace(80);

        // Other and online per-type entries are label/number pairs printed as plain rows. Neither
        // list gets a subtotal of its own; the bold OTHER row that follows shows
        // closing_other_sales_received.
        ReadableArray otherBalancedPerType = closingData.hasKey("closing_other_balanced_per_type") && !closingData.isNull("closing_other_balanced_per_type") ? closingData.getArray("closing_other_balanced_per_type") : Arguments.createArray();
        for (int i = 0; i < otherBalancedPerType.size(); i++) {
            ReadableArray item = otherBalancedPerType.getArray(i);
            String label = item.getString(0);
            double amount = item.getDouble(1);
            builder
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(label, false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, amount));
            builder.addBlankSpace(80);
        }
        ReadableArray closingOnlineSalesReceived = closingData.hasKey("closing_online_per_type") && !closingData.isNull("closing_online_per_type") ? closingData.getArray("closing_online_per_type") : Arguments.createArray();
        for (int i = 0; i < closingOnlineSalesReceived.size(); i++) {
            ReadableArray item = closingOnlineSalesReceived.getArray(i);
            String label = item.getString(0);
            double amount = item.getDouble(1);
            builder
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(label, false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, amount));
            builder.addBlankSpace(80);
        }
        builder
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("OTHER", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingOtherSalesReceived));
        builder
                .addBlankSpace(80)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("TOTAL", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // The user-entry TOTAL adds the three received figures. For example, cash 90, cards 50 and
        // other 10 print 150.00.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingCashSalesReceived + closingCardsSalesReceived + closingOtherSalesReceived));
        builder
                .setTypeface(regularFont)
                .addBlankSpace(80);

        double cashMovementAdd = closingData.hasKey("closing_cash_add") && !closingData.isNull("closing_cash_add") ? closingData.getDouble("closing_cash_add") : 0.0;
        double cashMovementRemove = closingData.hasKey("closing_cash_remove") && !closingData.isNull("closing_cash_remove") ? closingData.getDouble("closing_cash_remove") : 0.0;
        // Net cash movement is added minus removed. For example, 200 added and 50 removed gives
        // 150.00; if more is removed than added, the total is negative.
        double cashMovementTotal = cashMovementAdd - cashMovementRemove;
        builder
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_MOVEMENT", languageKey, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regularFont)
                .addText(Utils.getTranslation("ADDED_CASH", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, cashMovementAdd));

        builder
                .addBlankSpace(80)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("REMOVED_CASH", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, cashMovementRemove));
        builder.addBlankSpace(80)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TOTAL", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, cashMovementTotal));
        builder
                .setTypeface(regularFont)
                .addBlankSpace(80);

        // Balance differences default to 0 when missing. The DIFFERENCES total below is their
        // plain sum, e.g. -5, 0 and 2 print -3.00.
        double cashBalanced = closingData.hasKey("closing_cash_balanced") && !closingData.isNull("closing_cash_balanced") ? closingData.getDouble("closing_cash_balanced") : 0;
        double cardsBalanced = closingData.hasKey("closing_cards_balanced") && !closingData.isNull("closing_cards_balanced") ? closingData.getDouble("closing_cards_balanced") : 0;
        double otherBalanced = closingData.hasKey("closing_other_balanced") && !closingData.isNull("closing_other_balanced") ? closingData.getDouble("closing_other_balanced") : 0;
        builder
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("DIFFERENCES", languageKey, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regularFont)
                .addText(Utils.getTranslation("CASH_BALANCE", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, cashBalanced));

        builder
                .addBlankSpace(80)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("CARD_BALANCE", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, cardsBalanced));

        builder
                .addBlankSpace(80)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("OTHERS_BALANCE", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, otherBalanced));
        builder.addBlankSpace(80)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .setTypeface(boldFont)
                .addText(Utils.getTranslation("TOTAL", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, cashBalanced + cardsBalanced + otherBalanced));
        builder.setTypeface(regularFont)
                .addBlankSpace(80);

        // The key is read with the spelling "invoicesDiffrence". The section is printed only when
        // both quantity and amount are present and not null; otherwise it is left out entirely.
        ReadableMap differentInvoices = closingData.hasKey("invoicesDiffrence") && !closingData.isNull("invoicesDiffrence") ? closingData.getMap("invoicesDiffrence") : Arguments.createMap();
        // Quantity is read as an int and appended to "" to make the row text. The amount is shown
        // with two decimals.
        if (differentInvoices.hasKey("quantity") && !differentInvoices.isNull("quantity") && differentInvoices.hasKey("amount") && !differentInvoices.isNull("amount")) {
            builder
                    .addLine()
                    .addBlankSpace(15)
                    .setTypeface(boldFont)
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation("INVOICES_BEFORE_OPENING", languageKey, dictionary))
                    .addLine()
                    .addBlankSpace(15)
                    .setTypeface(regularFont)
                    .addText(Utils.getTranslation("ORDERS_QUANTITY", languageKey, dictionary), false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(differentInvoices.getInt("quantity") + "")
                    .addBlankSpace(15)
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation("TOTAL", languageKey, dictionary), false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, differentInvoices.getDouble("amount")));
            builder.addBlankSpace(80);
        }
        // Active invoices follow the same rule as the section above: both quantity and amount must
        // be present and non-null, or nothing is printed for them.
        ReadableMap activeInvoices = closingData.hasKey("activeInvoices") && !closingData.isNull("activeInvoices") ? closingData.getMap("activeInvoices") : Arguments.createMap();
        if (activeInvoices.hasKey("quantity") && !activeInvoices.isNull("quantity") && activeInvoices.hasKey("amount") && !activeInvoices.isNull("amount")) {
            builder
                    .addLine()
                    .addBlankSpace(15)
                    .setTypeface(boldFont)
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation("ACTIVE_INVOICES", languageKey, dictionary))
                    .addLine()
                    .addBlankSpace(15)
                    .setTypeface(regularFont)
                    .addText(Utils.getTranslation("ORDERS_QUANTITY", languageKey, dictionary), false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                    .addText(activeInvoices.getInt("quantity") + "")
                    .addBlankSpace(15)
                    .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                    .addText(Utils.getTranslation("TOTAL", languageKey, dictionary), false)
                    .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
            PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, activeInvoices.getDouble("amount")));
            builder.addBlankSpace(80);
        }
        // The label is a single space, so the row has an empty label side and the
        // closing_bank_transfer amount on the value side under the CASH_CUSTODY heading.
        builder
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_CUSTODY", languageKey, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regularFont)
                .addText(" ", false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingData.hasKey("closing_bank_transfer") && !closingData.isNull("closing_bank_transfer") ? closingData.getDouble("closing_bank_transfer") : 0.0));
        builder.addBlankSpace(80);
        // CASH_END uses the same blank-label row to show closing_drawer_cash_end, default 0.0.
        builder
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("CASH_END", languageKey, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regularFont)
                .addText(" ", false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingData.hasKey("closing_drawer_cash_end") && !closingData.isNull("closing_drawer_cash_end") ? closingData.getDouble("closing_drawer_cash_end") : 0.0));
        builder.addBlankSpace(80);
        // without_sales_openings falls back to an empty array, so the count row prints 0 when the
        // field is missing.
        ReadableArray openingsList = closingData.hasKey("without_sales_openings") && !closingData.isNull("without_sales_openings") ? closingData.getArray("without_sales_openings") : Arguments.createArray();
        builder
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("DRAWER_OPENINGS", languageKey, dictionary))
                .addBlankSpace(15)
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regularFont)
                .addText(Utils.getTranslation("DRAWER_OPENNING_COUNT", languageKey, dictionary), false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                .addText(Integer.toString(openingsList != null && openingsList.size() > 0 ? openingsList.size() : 0))
                .addBlankSpace(15)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Each opening is converted through Utils.convertToDate on its "date" field and formatted
        // with the opening formatters. This happens before the name check, so entries without a
        // name are still converted.
        for (int i = 0; i < openingsList.size(); i++) {
            String name = openingsList.getMap(i).hasKey("name") && !openingsList.getMap(i).isNull("name") ? openingsList.getMap(i).getString("name") : null;
            java.util.Date date = Utils.convertToDate(openingsList.getMap(i), "date");
            String openingDateStr = openingDateFormatter.format(date);
            String openingTimeStr = openingTimeFormatter.format(date);
            // Entries whose name is missing or null print no row but are still included in the
            // count above. The alignment is set back to the label side after each row, ready for
            // the next one.
            if (name != null) {
                builder
                        .addText(name, false)
                        .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT)
                        .addText(openingDateStr + " " + openingTimeStr, true)
                        .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT);
            }
        }
        builder
                .addBlankSpace(10)
                .addLine()
                .addBlankSpace(15)
                .setTypeface(boldFont)
                .setAlign(isArabicPrinter ? Paint.Align.RIGHT : Paint.Align.LEFT)
                .addText(Utils.getTranslation("LOSS_SURPLUS", languageKey, dictionary))
                .addLine()
                .addBlankSpace(15)
                .setTypeface(regularFont)
                .addText(" ", false)
                .setAlign(isArabicPrinter ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // LOSS_SURPLUS shows the "loss" field with two decimals, default 0, again on a blank-label
        // row.
        PrintUtils.addCurrencyAmount(builder, currencyFont, regularFont, mainCurrency, Utils.toFixed(2, closingData.hasKey("loss") && !closingData.isNull("loss") ? closingData.getDouble("loss") : 0));
        builder.addBlankSpace(80);
        Bitmap rawBitmap;
        rawBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // The drawable logo is scaled to exactly 400 by 100 with filtering, whatever its original
        // aspect ratio.
        Bitmap printLogo = Bitmap.createScaledBitmap(rawBitmap, 400, 100, true);
        // The closing map's "version" wins when it is present, non-null and not empty. Otherwise
        // printerCommand's app_version is used.
        String appVersion = closingData.hasKey("version") && !closingData.isNull("version") && !closingData.getString("version").equals("") ? closingData.getString("version") : printerCommand.getString("app_version");
        // Footer: rule, centered logo, then the version text followed by " a", and a final blank
        // space of 200.
        builder.addLine()
                .addBlankSpace(40)
                .setAlign(Paint.Align.CENTER)
                .addImage(printLogo)
                .addBlankSpace(40)
                .setTypeface(regularFont)
                .addText(appVersion + " a")
                .addBlankSpace(200);
        // Produces the bitmap from everything added above; nothing can be added to the report
        // after this call.
        return builder.build();
    }
}
