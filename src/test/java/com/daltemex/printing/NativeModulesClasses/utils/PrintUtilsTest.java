package com.daltemex.printing.NativeModulesClasses.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.daltemex.printing.JsonPayload;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Iterator;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Dark pixels in the bitmap. */
    private static int ink(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int dark = 0;
        for (int pixel : pixels) {
            if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 300) {
                dark++;
            }
        }
        return dark;
    }

    /** The common payload with the type's own keys over it; a language selects the single-language layouts. */
    private static JavaOnlyMap payload(String type, String language) throws Exception {
        JSONObject payloads = JsonPayload.json("/print/payloads.json");
        JSONObject json = payloads.getJSONObject("common");
        JSONObject own = payloads.optJSONObject(type);
        if (own != null) {
            for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, own.get(key));
            }
        }
        json.put("type", type);
        if (language != null) {
            json.getJSONObject("branch").put("print_language",
                    new JSONObject().put("type", language).put("key", "RTL".equals(language) ? "ar" : "en"));
        }
        return JsonPayload.map(json);
    }

    /** Appends a copy of each entry of the array at the dotted path. */
    private static void doubleItems(JavaOnlyMap payload, String path) {
        JavaOnlyArray items = (JavaOnlyArray) JsonPayload.arrayAt(payload, path);
        for (int i = 0, size = items.size(); i < size; i++) {
            if (items.getType(i) == ReadableType.Map) {
                items.pushMap(items.getMap(i));
            } else {
                items.pushArray(items.getArray(i));
            }
        }
    }

    /**
     * Renders the type in both languages, then in one language left to right and right to left;
     * each has ink, and grows taller when more content is added.
     */
    private void assertRendersAndGrows(String type, Consumer<JavaOnlyMap> addContent) throws Exception {
        for (String language : new String[]{null, "LTR", "RTL"}) {
            JavaOnlyMap payload = payload(type, language);
            Bitmap bitmap = PrintUtils.create(context, payload);
            assertTrue(type + " " + language + " has ink", ink(bitmap) > 1000);

            if (addContent != null) {
                addContent.accept(payload);
                Bitmap longer = PrintUtils.create(context, payload);
                assertTrue(type + " " + language + " grows with its content", longer.getHeight() > bitmap.getHeight());
            }
        }
    }

    @Test
    public void receiptRenders() throws Exception {
        assertRendersAndGrows("receipt", p -> doubleItems(p, "order.order_items"));
    }

    @Test
    public void invoiceRenders() throws Exception {
        assertRendersAndGrows("invoice", p -> doubleItems(p, "order.order_items"));
    }

    @Test
    public void ticketRenders() throws Exception {
        assertRendersAndGrows("ticket", p -> doubleItems(p, "order_items"));
    }

    @Test
    public void closingRenders() throws Exception {
        assertRendersAndGrows("closing", p -> doubleItems(p, "closing.closing_cards_payments"));
    }

    @Test
    public void reconciliationRenders() throws Exception {
        assertRendersAndGrows("reconciliation", p -> doubleItems(p, "reconciliation.schemes"));
    }

    @Test
    public void deliveryRenders() throws Exception {
        assertRendersAndGrows("delivery", p -> doubleItems(p, "order_items"));
    }

    @Test
    public void softposReceiptRenders() throws Exception {
        assertRendersAndGrows("softpos_receipt", p -> {
            JavaOnlyMap receipt = (JavaOnlyMap) JsonPayload.arrayAt(p, "softpos_receipt.receipts").getMap(0);
            JavaOnlyMap message = new JavaOnlyMap();
            message.putString("arabic", "مقبولة - تمت الموافقة على العملية من البنك المصدر للبطاقة بعد التحقق من الرصيد والهوية");
            message.putString("english", "Approved - the card issuer accepted the transaction after checking the balance and the cardholder");
            receipt.putMap("status_message", message);
        });
    }

    @Test
    public void testPrintRenders() throws Exception {
        assertRendersAndGrows("test", null);
    }

    @Test
    public void unknownTypeRendersNothing() throws Exception {
        JavaOnlyMap payload = payload("test", null);
        payload.putString("type", "menu");

        assertNull(PrintUtils.createBitmap(context, payload));
        assertThrows(Exception.class, () -> PrintUtils.create(context, payload));
    }
}
