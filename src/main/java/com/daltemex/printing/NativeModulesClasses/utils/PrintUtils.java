/*
 * Turns a React Native map describing a print job into a receipt bitmap, and converts bitmaps into
 * ESC/POS raster bytes. createBitmap picks a layout builder from the job's type and the branch's
 * print_language setting, and create adds blank space at the bottom. getFont keeps three lazily
 * loaded typefaces in static fields. getSaudiCurrency yields a marker character that
 * addCurrencyAmount recognises in order to switch to the riyal font. bitmapToBytes packs pixels
 * into a GS v 0 image command, using either a plain threshold or ordered dithering.
 */
package com.daltemex.printing.NativeModulesClasses.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.daltemex.printing.NativeModulesClasses.drawreceipt.ReceiptBuilder;
import com.daltemex.printing.NativeModulesClasses.utils.types.BillBothLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.BillSingleLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.ClosingBothLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.ClosingSingleLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.DeliverySlipBothLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.DeliverySlipSingleLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.ItemSlipBothLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.ItemSlipSingleLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.ReconciliationBothLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.ReconciliationSingleLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.SoftPOSReceiptBothLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.SoftPOSReceiptSingleLang;
import com.daltemex.printing.NativeModulesClasses.utils.types.TestPrint;
import com.dantsu.escposprinter.EscPosPrinterCommands;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class PrintUtils {

  /**
   * The three typeface fields are static caches filled on first use by getFont and kept for the
   * life of the process. Each is keyed only by the kind of path, not by the full path.
   */
  private static Typeface regularFont;

  private static Typeface boldFont;

  private static Typeface saudiRiyalFont;

  /**
   * A null from createBitmap, meaning an unknown or missing job type, becomes an exception here.
   * Otherwise 100 pixels of bottom padding are added.
   */
  public static Bitmap create(
      Context context, ReadableMap map) throws Exception {

    Bitmap printBitmap = createBitmap(context, map);
    Log.d("PrintUtils", "createBitmap result: " + (printBitmap != null ? "Success" : "Failure"));
    if (printBitmap == null) {
      throw new Exception("createBitmap() returned null");
    }
    return Utils.addPaddingBottomForBitmap(printBitmap, 100);
  }

  /**
   * Negative padding is clamped to 0. Unlike the other overload, a null bitmap from createBitmap
   * is passed straight to the padding helper.
   */
  public static Bitmap create(
          Context context,
          ReadableMap map, int bottomPadding) throws Exception {
    if (bottomPadding < 0) {
      bottomPadding = 0;
    }
    Bitmap printBitmap = createBitmap(context, map);
    return Utils.addPaddingBottomForBitmap(printBitmap, bottomPadding);
  }

  public static String getSaudiCurrency(String currency) {
    // Upper-casing lets "sar" or "Sr" match too, while the Arabic abbreviation is compared as is.
    // Any other value, including null, is returned unchanged.
    if (currency != null && (currency.toUpperCase().equals("SAR") || currency.toUpperCase().equals("SR") || currency.toUpperCase().equals("ر.س"))) {
      return "\ue900";
    }else{
      return currency;
    }
  }

  public static void addCurrencyAmount(ReceiptBuilder builder, Typeface fontSaudiRiyal, Typeface fontMain, String currency, String amount) {
    // For the marker, the symbol and amount are drawn together in the riyal font, and fontMain is
    // restored right after so later text keeps the main font.
    if ("\ue900".equals(currency)) {
      builder
          .setTypeface(fontSaudiRiyal)
          .addText(currency + amount, false)
          .setTypeface(fontMain);
    } else {
      builder
          .addText(currency + amount, false);
    }
  }

  public static Typeface getFont(Context context, String path) {
    try {
      // Kinds are checked in order, so a path containing both Regular and Bold is treated as
      // Regular. The first font loaded for each kind is returned for every later path of that
      // kind, so a second, different Regular file name still gets the first font.
      if (path.contains("Regular")) {
        if (regularFont == null) {
          regularFont = Typeface.createFromAsset(context.getAssets(), path);
        }
        return regularFont;
      } else if (path.contains("Bold")) {
        if (boldFont == null) {
          boldFont = Typeface.createFromAsset(context.getAssets(), path);
        }
        return boldFont;
      } else if (path.contains("saudi_riyal")) {
        if (saudiRiyalFont == null) {
          saudiRiyalFont = Typeface.createFromAsset(context.getAssets(), path);
        }
        return saudiRiyalFont;
      } else {
        // Paths of any other kind are not cached and are loaded afresh on every call.
        return Typeface.createFromAsset(context.getAssets(), path);
      }
    } catch (Exception e) {
      Log.e("FontCheck", "Failed to load font: " + path, e);
      return Typeface.DEFAULT;
    }
  }

  public static Bitmap createBitmap(
      Context context,
      ReadableMap map) throws Exception {

    Bitmap printBitmap = null;

    boolean isRTL = false;
    boolean isSingleLang = false;

    ReadableMap branch = map.getMap("branch");

    // Check if print_language exists and is a map
    if (branch.hasKey("print_language") &&
        branch.getType("print_language") == ReadableType.Map) {

      ReadableMap printLanguage = branch.getMap("print_language");
      // Single-language output is chosen whenever print_language is a map. Only the exact string
      // RTL selects right-to-left, so a missing or null type gives left-to-right.
      isSingleLang = true;

      // Check if type exists and is not null
      if (printLanguage.hasKey("type") && !printLanguage.isNull("type")) {
        String type = printLanguage.getString("type");
        isRTL = "RTL".equals(type);
      }
    }

    // Safely get the "type" field if it exists
    String typeValue = map.hasKey("type") ? map.getString("type") : null;

    // A missing or unrecognised type leaves printBitmap null, which the two-argument create turns
    // into an exception.
    if (typeValue != null) {
      switch (typeValue) {
        case "receipt":
          printBitmap = isSingleLang
                  ? BillSingleLang.createInvoiceAndReceiptSingleLang(context, map, true, isRTL)
                  : BillBothLang.createInvoiceAndReceiptBothLang(context, map, true);
          break;
        case "invoice":
          printBitmap = isSingleLang
                  ? BillSingleLang.createInvoiceAndReceiptSingleLang(context, map, false, isRTL)
                  : BillBothLang.createInvoiceAndReceiptBothLang(context, map, false);
          break;
        case "ticket":
          printBitmap = isSingleLang
                  ? ItemSlipSingleLang.createTicketSlipSingleLang(context, map, isRTL)
                  : ItemSlipBothLang.createTicketSlipBothLang(context, map);
          break;
        case "closing":
          printBitmap = isSingleLang
                  ? ClosingSingleLang.createClosingSingleLang(context, map, isRTL)
                  : ClosingBothLang.createClosingBothLang(context, map);
          break;
        case "reconciliation":
          // The single-language reconciliation and SoftPOS builders also receive a language name
          // derived from isRTL, and their two-language versions still receive isRTL.
          printBitmap = isSingleLang
                  ? ReconciliationSingleLang.createReconciliationSingleLang(
                  context, map, isRTL, isRTL ? "arabic" : "english"
          )
                  : ReconciliationBothLang.createReconciliationBothLang(context, map, isRTL);
          break;
        case "delivery":
          printBitmap = isSingleLang
                  ? DeliverySlipSingleLang.createDeliverySlipSingleLang(context, map, isRTL)
                  : DeliverySlipBothLang.createDeliverySlipBothLang(context, map);
          break;
        case "softpos_receipt":
          printBitmap = isSingleLang
                  ? SoftPOSReceiptSingleLang.createSoftPOSReceiptSingleLang(
                  context, map, isRTL, isRTL ? "arabic" : "english"
          )
                  : SoftPOSReceiptBothLang.createSoftPOSReceiptBothLang(context, map, isRTL);
          break;
        case "test":
          // The test print ignores both language settings.
          printBitmap = TestPrint.createTestPrint(context, map);
          break;
      }
    }

    return printBitmap;
  }

  /**
   * Each row takes ceil(width/8) bytes, so width 10 gives 2 bytes with the last 6 bits left 0,
   * meaning no dot. A set bit marks a dot, with the leftmost pixel in the most significant bit.
   */
  public static byte[] bitmapToBytes(Bitmap bitmapArg, boolean binarize) {
    int width = bitmapArg.getWidth();
    int height = bitmapArg.getHeight();
    int size = width * height;
    byte[] bitmapBytes;
    // Pixel data starts after the 8-byte GS v 0 header that initGSv0Command places at the front of
    // the array.
    int offset = 8;
    bitmapBytes = EscPosPrinterCommands.initGSv0Command((int) Math.ceil(width / 8d), height);
    int breakPoint = 0;

    int[] pixels = new int[size];
    // 765 is the largest red+green+blue sum, and the dither level (breakpoint*6 + rowStep) reaches
    // at most 15*6+5 = 95, so the threshold spans 0 to 765.
    double threshold = 765d / 95;

    bitmapArg.getPixels(pixels, 0, width, 0, 0, width, height);
    for (int i = 0; i < height; i++) {
      // rowStep cycles from 0 to 5 over the rows, while breakPoint grows by 2 per row and wraps to
      // 0 past 15, so each row starts the pattern differently.
      int rowStep = i % 6;
      int pixelBreakPoint = breakPoint;
      for (int j = 0; j < width; j += 8) {
        int byteValue = 0;
        for (int k = 0; k < 8; k++) {
          int x = j + k;
          if (x < width) {
            int color = pixels[width * i + x];
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;

            // Ordered dithering when binarizing, plain threshold otherwise.
            if (binarize && red + green + blue < (pixelBreakPoint * 6 + rowStep) * threshold
                || !binarize && (red < 160 || green < 160 || blue < 160)) {
              // Example: breakpoint 10 on row step 2 gives level 62 × 8.05 ≈ 499, so a pixel whose
              // channels sum to 450 becomes a dot. Without binarize, a dot needs any channel below
              // 160, and alpha is never read.
              byteValue |= 1 << (7 - k);
            }

            // Advance the dither step, wrapping around after 15.
            int nextBreakPoint = pixelBreakPoint + 5;
            // Adding 5, or subtracting 11 once past 15, is the same as adding 5 modulo 16, giving
            // the sequence 0, 5, 10, 15, 4, 9, 14, 3. The step advances only for pixels inside the
            // width.
            if (nextBreakPoint > 15) {
              pixelBreakPoint -= 11;
            } else {
              pixelBreakPoint = nextBreakPoint;
            }
          }
        }
        bitmapBytes[offset] = (byte) byteValue;
        offset++;
      }
      breakPoint += 2;
      if (breakPoint > 15) breakPoint = 0;
    }

    return bitmapBytes;
  }
}
