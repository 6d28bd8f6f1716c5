/*
 * Static helpers that turn text into Android bitmaps, format numbers and padding for fixed-width
 * text, and compute item taxes and discounts from React Native bridge maps and arrays. The bitmaps
 * come from Base64 strings, Code 128 and QR payloads, rotated stamps and dashed invoice-number
 * boxes. No state is shared, so every method works only on its arguments and the Context it is
 * given. Bitmaps can be padded with addPaddingBottomForBitmap, scaled with resizeBitmap, or
 * written to the gallery by saveImage, which uses contentValues and saveImageToStream.
 * CalculateItemSpecificTax and CalculateOrderItemTax both sum CalcItemTax over a list of tax
 * entries, passing different divisors for flat taxes.
 */
package com.daltemex.printing.NativeModulesClasses.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.daltemex.printing.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Hashtable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Decodes standard (flag 0) Base64 into a Bitmap with BitmapFactory; the PNG written to the
     * local stream is not returned, so callers get only the decoded bitmap.
     */
    public static Bitmap convertToBitmap(String base64Str) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        byte[] decodedBytes = Base64.decode(base64Str, 0);
        Bitmap bm = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
        return bm;
    }

    /**
     * Builds a run of spaces for column alignment; zero or negative counts give an empty string,
     * e.g. 3 gives three spaces.
     */
    public static String addSpaceBetween(int spaceNumber) {
        if (spaceNumber < 1)
            return "";
        StringBuilder space = new StringBuilder();
        for (int i = 0; i < spaceNumber; i++) {
            space.append(" ");
        }
        return space.toString();
    }

    /**
     * Returns the longer of the two lengths; on a tie it returns str2's length, which is the same
     * number.
     */
    public static int getMaxLength(String str1, String str2) {
        return (str1.length() > str2.length()) ?
                str1.length() : str2.length();
    }

    /**
     * Rounds half up by building the BigDecimal from the double's decimal text, not its binary
     * value, so toFixed(2, 2.675) reads "2.675" and gives "2.68". toFixed(0, 2.5) gives "3".
     */
    public static String toFixed(int numberOfDecimalPlaces, double number) {
        return String.valueOf(new BigDecimal(String.valueOf(number))
                .setScale(numberOfDecimalPlaces, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * Renders Code 128 at a requested 1000x150, then reads the real size back from the matrix
     * before painting each module black or white pixel by pixel; returns null if encoding throws
     * WriterException.
     */
    public static Bitmap generateBarCode(String barCodeText) {
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<>();

            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            Code128Writer codeWriter = new Code128Writer();
            BitMatrix byteMatrix = codeWriter.encode(barCodeText, BarcodeFormat.CODE_128, 1000, 150, hintMap);
            int width = byteMatrix.getWidth();
            int height = byteMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, byteMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            Log.e("POS", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Encodes a square QR matrix and lets BarcodeEncoder paint it; returns null when the text
     * cannot be encoded.
     */
    public static Bitmap generateQRCode(String qrText, boolean largeSize, boolean mediumSize) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // largeSize wins over mediumSize; with neither set, the size is 450.
        int size = largeSize ? 1000 :
                mediumSize ? 750 :
                        450;
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(qrText, BarcodeFormat.QR_CODE, size, size);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Picks the resource prefix for a language key: "lan_s" only when a second language entry
     * exists, has a "key" field and that field equals key; every other case, including a list with
     * fewer than two entries, gives "lan_p".
     */
    public static String getLanKey(String key, ReadableArray languages) {
        if (languages.size() > 1 && Objects.requireNonNull(languages.getMap(1)).hasKey("key"))
            return Objects.equals(Objects.requireNonNull(languages.getMap(1)).getString("key"), key) ? "lan_s" : "lan_p";
        else return "lan_p";
    }

    /**
     * Draws the text in a black-bordered box with a transparent fill, then rotates the whole image
     * by -25 degrees; the rotated bitmap is larger than the box so the corners fit.
     */
    public static Bitmap stampBitmap(Context context, String stampText) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Regular.ttf"));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        // SRC_OUT with a transparent colour leaves the rectangle's pixels cleared, so only the
        // border and text are opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(8);
        textPaint.setTextSize(74);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Text height comes from font metrics: baseline is the ascent's magnitude, and descent is
        // added below it.
        float baseline = -textPaint.ascent(); // ascent() is negative
        int width = (int) (textPaint.measureText(stampText) + 0.75f); // round
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        // Half of the 240 px added to the width becomes the left inset, so text measuring 300 px
        // gives a 540 px wide box with the text starting at x = 120.
        float margin = 240 / 2.0f;
        width += 240;
        // The extra 25 px of height together with the 15 px baseline shift keeps the glyphs clear
        // of the 8 px border.
        height += 25;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawRect(new RectF(0, 0, width, height),
                paint);

        canvas.drawRect(new RectF(0, 0, width, height), borderPaint);
        canvas.drawText(stampText, margin, baseline + 15, textPaint);
        Matrix matrix = new Matrix();
        matrix.setRotate(-25);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        return image;
    }

    /**
     * Draws the returned invoice number inside a dashed box and places the smaller label text on a
     * white patch that covers the top edge of the box.
     */
    public static Bitmap invoiceBoxBitmap(Context context, String invoiceBoxText, String returnedInvoiceNumber) {
        Paint invoiceBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint returnedInvoiceNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        invoiceBoxPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Bold.ttf"));
        returnedInvoiceNumberPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Bold.ttf"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(8);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 7.5f}, 1));
        returnedInvoiceNumberPaint.setTextSize(74);
        returnedInvoiceNumberPaint.setColor(Color.BLACK);
        returnedInvoiceNumberPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -returnedInvoiceNumberPaint.ascent(); // ascent() is negative
        int width = (int) (returnedInvoiceNumberPaint.measureText(returnedInvoiceNumber) + 0.75f); // round
        int height = (int) (baseline + returnedInvoiceNumberPaint.descent() + 0.5f);
        // midX is the number's left inset; margin is the total width added around the number.
        float midX = 250 / 2.0f;
        float margin = 250;
        width += margin;
        height += 100;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The box starts at y = 25, so the label patch drawn from y = 10 breaks the top dashed
        // edge.
        canvas.drawRect(new RectF(0, 25, width, height),
                paint);

        canvas.drawRect(new RectF(0, 25, width, height), borderPaint);
        invoiceBoxPaint.setTextSize(45);
        float labelBaseline = -invoiceBoxPaint.ascent();
        int labelWidth = (int) (invoiceBoxPaint.measureText(invoiceBoxText) + 0.75f); // round

        // centre the label over the returned invoice number text (width without the margin)
        float labelX = ((width - margin) + midX) / 2 - labelWidth / 2;
        Paint labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
        labelBackgroundPaint.setColor(Color.WHITE);
        canvas.drawRect(labelX - 25, 10, labelX + labelWidth * 3, labelBaseline + 35, labelBackgroundPaint);
        invoiceBoxPaint.setStyle(Paint.Style.FILL);
        invoiceBoxPaint.setColor(Color.BLACK);
        invoiceBoxPaint.setTextAlign(Paint.Align.LEFT);
        // The label is drawn 25 px left of labelX, matching the white patch's left edge.
        canvas.drawText(invoiceBoxText, labelX - 25, labelBaseline + 25, invoiceBoxPaint);
        // The number's baseline is shifted down 60 px so it sits below the label inside the 100 px
        // of added height.
        canvas.drawText(returnedInvoiceNumber, midX, baseline + 60, returnedInvoiceNumberPaint);
        return image;
    }

    /**
     * Scales to cWidth while keeping the aspect ratio; a cWidth of zero or less returns the same
     * bitmap untouched.
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int cWidth) {
        Bitmap resized = bmp;
        int width, height;
        if (cWidth > 0) {
            float aspect = (float) bmp.getWidth() / (float) bmp.getHeight();
            // Above 100000 the height is pinned to 100000 and the width follows the aspect ratio.
            // Otherwise, a 400x200 bitmap with cWidth 200 becomes 200x100.
            if (cWidth / 100000f > 1) {
                width = (int) (100000f * aspect);
                height = 100000;
            } else {
                width = cWidth;
                height = (int) (width / aspect);
            }
            resized = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
        return resized;
    }

    /**
     * Reads a timestamp map stored under arg whose seconds value sits in "seconds", or else in
     * "_seconds". When the key is missing, not a map, or lacks a numeric seconds field, it returns
     * the current time.
     */
    public static Date convertToDate(ReadableMap map, String arg) {
        if (map.hasKey(arg) && map.getType(arg).toString().equals("Map")
                && map.getMap(arg).hasKey("seconds")
                && map.getMap(arg).getType("seconds")
                .toString().equals("Number")) {

            long seconds = map.getMap(arg).getInt("seconds");

            // seconds is a long, so the millisecond product stays in long arithmetic. For example,
            // 1700000000 * 1000 does not wrap.
            return new Date(seconds * 1000);
        } else if (map.hasKey(arg) && map.getType(arg).toString().equals("Map")
                && map.getMap(arg).hasKey("_seconds")
                && map.getMap(arg).getType("_seconds")
                .toString().equals("Number")) {

            // Same conversion as the "seconds" branch, for maps that name the field "_seconds".
            long seconds = map.getMap(arg).getInt("_seconds");


            return new Date(seconds * 1000);
        } else return new Date();
    }

    /**
     * Looks a key up in the translation table: an unknown key is returned as is. "en" and "ar" are
     * read straight from the key's object, and any other language from its nested "translated"
     * object. A missing language field makes org.json throw JSONException.
     */
    public static String getTranslation(String key, String lang, JSONObject translations) throws NullPointerException, JSONException {
        if (!translations.has(key)) {

            return key;
        } else if (lang.equals("en")
                || lang.equals("ar")
        ) {

            return translations.getJSONObject(key).getString(lang);
        } else {

            return translations.getJSONObject(key).getJSONObject("translated").getString(lang);
        }
    }

    public static String readJSONFromAsset(Context context) {
        String json = null;
        try {
            // Reads the whole asset in one read sized by available(), then decodes it as UTF-8;
            // any IOException yields null.
            InputStream is = context.getAssets().open("dictionaryLib.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Counts as online only when there is an active network and it reports connected; no active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * On API 29 and up, inserts a pending MediaStore row under Pictures/<app name>, writes the PNG
     * and then clears IS_PENDING so the image becomes visible. Older versions write a
     * timestamp-named PNG into an app-name folder and register its path. Failures are only
     * printed.
     */
    public static void saveImage(Bitmap bitmap, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            OutputStream fos;
            ContentValues contentValues = Utils.contentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true);
            // RELATIVE_PATH and IS_PENDING are introduced in API 29.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                try {
                    fos = context.getContentResolver().openOutputStream(uri);
                    Utils.saveImageToStream(bitmap, fos);
                    // Reusing the same ContentValues with IS_PENDING false in update publishes the
                    // finished file.
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                    context.getContentResolver().update(uri, contentValues, null, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            File directory = new File(Environment.getExternalStorageDirectory().toString() + '/' + context.getString(R.string.app_name));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(directory, fileName);
            try {
                OutputStream fos = new FileOutputStream(file);
                Utils.saveImageToStream(bitmap, fos);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the shared PNG metadata: DATE_ADDED is in seconds, while DATE_TAKEN, added only on
     * API 29 and up, is in milliseconds.
     */
    private static ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return values;
    }

    /**
     * Writes a full-quality PNG and closes the stream; a null stream is skipped silently, and
     * write errors are printed, not thrown.
     */
    private static void saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a copy that is size pixels taller, with the original drawn at the top and white rows
     * filling the extra space.
     */
    public static Bitmap addPaddingBottomForBitmap(Bitmap bm, int size) {
        Bitmap bmOut = Bitmap.createBitmap(bm.getWidth(), (bm.getHeight() + size), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bm, 0, 0, null);
        return bmOut;
    }

    /**
     * Strips key_val from the end of the number's text only when it is a true suffix and shorter
     * than the text, e.g. 12.0 with ".0" gives "12", while 12.5 stays "12.5".
     */
    public static String removeLastChars(double double_amount, String key_val) {
        String amount = String.valueOf(double_amount);
        int length_of_key = key_val.length();
        return (amount.length() > length_of_key && amount.substring(amount.length() - length_of_key, amount.length()).equals(key_val)) ? amount.substring(0, amount.length() - length_of_key) : amount;

    }

    /**
     * Truncates to characters - 1 chars plus "...", e.g. (5, "abcdefgh") gives "abcd..."; a
     * characters of 0 with a non-empty string makes substring throw.
     */
    public static String shortenString(int characters, String string) {
        return string.length() > characters ? string.substring(0, characters - 1) + "..." : string;
    }

    /**
     * Taxes a single item on its unit price after the discount is taken off; passing 1 as the
     * divisor makes each flat tax its full amount per unit. An item without "taxes" gives 0.
     */
    public static double CalculateItemSpecificTax(ReadableMap item, double productTotalDiscount) {
        double price = item.getDouble("price") - productTotalDiscount;
        double quantity = item.getDouble("quantity");
        double amount = 0.0;
        ReadableArray itemTaxes = item.hasKey("taxes") ? item.getArray("taxes") : Arguments.createArray();
        for (int i = 0; i < itemTaxes.size(); i++) {
            amount = amount + Utils.CalcItemTax(itemTaxes.getMap(i), price, quantity, 1);
        }
        return amount;
    }

    /**
     * Sums CalcItemTax over every tax entry for one price and quantity, with totalDiscount used as
     * the divisor for flat taxes.
     */
    public static double CalculateOrderItemTax(ReadableArray items, double price, double quantity, double totalDiscount) {
        double amount = 0.0;
        for (int i = 0; i < items.size(); i++) {
            amount = amount + CalcItemTax(items.getMap(i), price, quantity, totalDiscount);
        }
        return amount;
    }

    /**
     * Percentage taxes take tax/100 of price, while flat ones divide the amount by itemDiscount.
     * Either result is multiplied by quantity, e.g. 15 percent on 100 for 2 units gives 30, and a
     * flat 5 with divisor 1 for 2 units gives 10.
     */
    public static double CalcItemTax(ReadableMap itemTax, double price, double quantity, double itemDiscount) {
        double tax = itemTax.getDouble("amount");
        double taxAmount = (itemTax.hasKey("isPercent") && !itemTax.isNull("isPercent") && itemTax.getBoolean("isPercent")) ? (tax / 100) * price : (tax / itemDiscount);
        taxAmount = taxAmount * quantity;

        return taxAmount;
    }

    /**
     * A percentage discount applies to productTotal plus addonsTotal, while a flat one is divided
     * by orderTotal. The result is scaled by quantity, e.g. 10 percent of (90 + 10) for 3 units
     * gives 30.
     */
    public static double CalcItemDiscount(ReadableMap proOrServ, double productTotal, double addonsTotal, double quantity, double orderTotal) {
        double amount = 0.0;
        double discount = proOrServ.getDouble("amount");
        if (proOrServ.hasKey("is_percentage") && !proOrServ.isNull("is_percentage") && proOrServ.getBoolean("is_percentage")) {
            amount = (productTotal + addonsTotal) * (discount / 100);
        } else {
            amount = amount + (discount / orderTotal);

        }
        amount = amount * quantity;
        return amount;
    }

    /**
     * Totals one item's own discounts and its share of the order discounts. The base is price plus
     * each addon's price times quantity, with a null or missing price counting as 0. Percentage
     * discounts of both kinds use that base. Flat item discounts count in full, while flat order
     * discounts are divided by orderTotal. Quantity is not applied here.
     */
    public static double CalcItemDiscounts(ReadableMap item, ReadableArray orderDiscounts, double orderTotal) {
        double price = item.hasKey("price") && !item.isNull("price")? item.getDouble("price") : 0.0;
        ReadableArray addons = item.hasKey("addons") ? item.getArray("addons") : Arguments.createArray();
        double addonsTotal = 0.0;
        for (int i = 0; i < addons.size(); i++) {

            addonsTotal = addonsTotal + ((addons.getMap(i).hasKey("price") && !addons.getMap(i).isNull("price") ?  addons.getMap(i).getDouble("price") : 0.0) * addons.getMap(i).getDouble("quantity"));
        }
        ReadableArray discounts = item.hasKey("discounts") ? item.getArray("discounts") : Arguments.createArray();
        double total = 0;
        for (int i = 0; i < discounts.size(); i++) {
            double discount = discounts.getMap(i).getDouble("amount");
            if (discounts.getMap(i).hasKey("is_percentage")
                    && !discounts.getMap(i).isNull("is_percentage")
                    && discounts.getMap(i).getBoolean("is_percentage")) {
                total = total + (((price + addonsTotal)) * (discount / 100));
            }else {
                total = total + (discount);
            }
        }

        for (int i = 0; i < orderDiscounts.size(); i++) {
            double discount = orderDiscounts.getMap(i).getDouble("amount");
            if (orderDiscounts.getMap(i).hasKey("is_percentage")
                    && !orderDiscounts.getMap(i).isNull("is_percentage")
                    && orderDiscounts.getMap(i).getBoolean("is_percentage")) {
                total = total + (((price + addonsTotal)) * (discount / 100));
            }else {
                total = total + (discount / orderTotal);
            }
        }

        return total;
    }

    /**
     * Removes VAT given as a percentage, e.g. 115 with 15 gives 100; withVat reverses it.
     */
    public static double withOutVat(double priceWithVat, double companyVat) {
        return priceWithVat / ( (companyVat/100) + 1);
    }

    public static double withVat(double priceWithOutVat, double companyVat) {
        return priceWithOutVat * ( (companyVat/100) + 1);
    }
}
