/*
 * Renders each print type through PrintUtils under Robolectric with native graphics and checks the
 * resulting bitmaps by their pixels. Payloads come from one JSON resource: a shared "common"
 * object with the keys of one type laid over it. That object is converted to a React Native map,
 * which the tests then edit in place before rendering again. Tests measure the amount of dark ink,
 * or the height before and after adding content, or the set of pixel rows that change between two
 * renders, which shows whether two edits land on the same printed lines.
 */
package com.daltemex.printing.NativeModulesClasses.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintUtilsTest {
    /**
     * Robolectric's application object; PrintUtils.create and createBitmap take it to render each
     * payload.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Dark pixels in the bitmap. */
    private static int ink(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int dark = 0;
        for (int pixel : pixels) {
            // A pixel counts as ink when its three channels sum to less than 300 out of a possible
            // 765. So black (0) and dark grey (90,90,90 = 270) count, while mid grey (128,128,128
            // = 384) and white do not; alpha is ignored.
            if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 300) {
                dark++;
            }
        }
        return dark;
    }

    /** The rows in which two bitmaps of one size differ. */
    private static BitSet changedRows(Bitmap a, Bitmap b) {
        // Rows are compared by index, so the heights must match; each row buffer takes its own
        // bitmap's width.
        assertEquals(a.getHeight(), b.getHeight());
        BitSet rows = new BitSet();
        int[] rowA = new int[a.getWidth()];
        int[] rowB = new int[b.getWidth()];
        // Reads one row of each bitmap per pass and records its index when any pixel differs, so
        // the result is the set of y positions where the two renders disagree.
        for (int y = 0; y < a.getHeight(); y++) {
            a.getPixels(rowA, 0, a.getWidth(), 0, y, a.getWidth(), 1);
            b.getPixels(rowB, 0, b.getWidth(), 0, y, b.getWidth(), 1);
            if (!Arrays.equals(rowA, rowB)) {
                rows.set(y);
            }
        }
        return rows;
    }

    /** The common payload with the type's own keys over it; a language selects the single-language layouts. */
    private static JavaOnlyMap payload(String type, String language) throws Exception {
        JSONObject payloads = JsonPayload.json("/print/payloads.json");
        JSONObject json = payloads.getJSONObject("common");
        // Keys of the type replace top-level keys of the common object whole, with no deep merge,
        // so a type that supplies "order" replaces the common order entirely. A type with no entry
        // in the file keeps the common object as it is.
        JSONObject own = payloads.optJSONObject(type);
        if (own != null) {
            for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, own.get(key));
            }
        }
        // The type is set after the merge, so it names the requested type even if a merged entry
        // carried a different one.
        json.put("type", type);
        // With no language, the branch keeps whatever print_language the common object has, which
        // the tests treat as the two-language layout. "RTL" gets the key "ar", and any other
        // language gets "en".
        if (language != null) {
            json.getJSONObject("branch").put("print_language",
                    new JSONObject().put("type", language).put("key", "RTL".equals(language) ? "ar" : "en"));
        }
        // Converted to a JavaOnlyMap so the tests can edit nested maps and arrays in place with
        // put and push calls before rendering.
        return JsonPayload.map(json);
    }

    /** Appends a copy of each entry of the array at the dotted path. */
    private static void doubleItems(JavaOnlyMap payload, String path) {
        // The cast lets the test push new entries onto the payload's own array at that path.
        JavaOnlyArray items = (JavaOnlyArray) JsonPayload.arrayAt(payload, path);
        // The size is read once before the loop, so appended entries are not visited again: an
        // array of 3 entries ends with 6, and an empty array stays empty.
        for (int i = 0, size = items.size(); i < size; i++) {
            // Entries that are not maps are taken as nested arrays.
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
        // A null language keeps the common setting, then LTR and RTL each force a single-language
        // layout, so each type is rendered three times.
        for (String language : new String[]{null, "LTR", "RTL"}) {
            JavaOnlyMap payload = payload(type, language);
            Bitmap bitmap = PrintUtils.create(context, payload);
            // More than 1000 dark pixels is the floor for a render that drew real content rather
            // than a blank or nearly blank bitmap.
            assertTrue(type + " " + language + " has ink", ink(bitmap) > 1000);

            if (addContent != null) {
                // addContent edits the payload that was just rendered, so the second render
                // differs from the first only by that edit.
                addContent.accept(payload);
                Bitmap longer = PrintUtils.create(context, payload);
                assertTrue(type + " " + language + " grows with its content", longer.getHeight() > bitmap.getHeight());
            }
        }
    }

    @Test
    public void receiptRenders() throws Exception {
        // Doubling the order's items must lengthen the receipt; the tests below double their own
        // list the same way, at the path where each type keeps it.
        assertRendersAndGrows("receipt", p -> doubleItems(p, "order.order_items"));
    }

    @Test
    public void invoiceRenders() throws Exception {
        assertRendersAndGrows("invoice", p -> doubleItems(p, "order.order_items"));
    }

    @Test
    public void ticketRenders() throws Exception {
        // Tickets keep their items at the payload's top level rather than under order, as
        // deliveries do below.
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
            // Adds a long status message in both languages to the first receipt, so growth here
            // comes from wrapped text rather than from more item rows.
            JavaOnlyMap receipt = (JavaOnlyMap) JsonPayload.arrayAt(p, "softpos_receipt.receipts").getMap(0);
            JavaOnlyMap message = new JavaOnlyMap();
            message.putString("arabic", "مقبولة - تمت الموافقة على العملية من البنك المصدر للبطاقة بعد التحقق من الرصيد والهوية");
            message.putString("english", "Approved - the card issuer accepted the transaction after checking the balance and the cardholder");
            receipt.putMap("status_message", message);
        });
    }

    @Test
    public void testPrintRenders() throws Exception {
        // The test print has no list to extend, so only its ink is checked in each language.
        assertRendersAndGrows("test", null);
    }

    @Test
    public void itemNamesWrapInTheBundledFont() throws Exception {
        JavaOnlyMap payload = payload("receipt", "LTR");
        Bitmap shortName = PrintUtils.create(context, payload);
        // Fits the 900-dot item column in the default typeface, but not in the bundled one.
        ((JavaOnlyMap) JsonPayload.arrayAt(payload, "order.order_items").getMap(0)).putString("name_lan_p", "Falafel wrap with grilled paneer");

        // Requires more than 40 pixels of extra height, so the longer name must add at least a
        // wrapped line rather than a few pixels of layout shift.
        assertTrue(PrintUtils.create(context, payload).getHeight() > shortName.getHeight() + 40);
    }

    @Test
    public void addonAmountsLeaveOutTheItemTaxes() throws Exception {
        JavaOnlyMap payload = payload("receipt", null);
        ((JavaOnlyMap) payload.getMap("branch")).putBoolean("print_price_with_custom_tax", true);
        // Gives the order a single custom tax of 10 percent for the first render.
        JavaOnlyMap tax = new JavaOnlyMap();
        tax.putString("name_lan_p", "Service");
        tax.putString("name_lan_s", "خدمة");
        tax.putBoolean("isPercent", true);
        tax.putDouble("amount", 10);
        JavaOnlyArray taxes = new JavaOnlyArray();
        taxes.pushMap(tax);
        ((JavaOnlyMap) payload.getMap("order")).putArray("order_taxes", taxes);
        Bitmap tenPercent = PrintUtils.create(context, payload);
        // The same tax map is set to 20 percent and rendered again; the rows that differ between
        // the two renders are the ones this edit reaches.
        tax.putDouble("amount", 20);
        Bitmap twentyPercent = PrintUtils.create(context, payload);
        ((JavaOnlyMap) JsonPayload.arrayAt(payload, "order.order_items").getMap(0).getArray("addons").getMap(0)).putString("name_lan_p", "Extra cheese");
        // Renaming the first addon of the first item and comparing with the 20 percent render
        // isolates the rows where that addon is printed.
        BitSet addonRow = changedRows(twentyPercent, PrintUtils.create(context, payload));

        assertFalse(addonRow.isEmpty());
        // The addon's rows must share no row with the tax-rate rows, so the addon line stays the
        // same whichever tax percentage applies.
        assertFalse(changedRows(tenPercent, twentyPercent).intersects(addonRow));
    }

    @Test
    public void receiptsWithoutAPriceMapOrACardMaskRender() throws Exception {
        for (String language : new String[]{null, "LTR"}) {
            JavaOnlyMap payload = payload("receipt", language);
            ((JavaOnlyMap) payload.getMap("branch")).putBoolean("receipt_show_product_barcode_number", true);
            JavaOnlyMap payment = (JavaOnlyMap) JsonPayload.arrayAt(payload, "order.order_payments").getMap(0);
            payment.putString("name_lan_p", "CREDIT");
            JavaOnlyMap card = new JavaOnlyMap();
            card.putString("Approval_No", "831204");
            card.putString("Card_Number", "1234");
            payment.putMap("pos_payment", card);

            // Only checks that something was drawn, in the common layout and in LTR.
            assertTrue(language + " has ink", ink(PrintUtils.create(context, payload)) > 1000);
        }
    }

    @Test
    public void languageKeyOfASingleLanguageBranchIsThePrimary() {
        JavaOnlyMap english = new JavaOnlyMap();
        english.putString("key", "en");
        JavaOnlyArray languages = new JavaOnlyArray();
        languages.pushMap(english);

        // With one configured language, a branch language of en maps to the primary key suffix
        // lan_p.
        assertEquals("lan_p", Utils.getLanKey("en", languages));
    }

    @Test
    public void closingPrintsActiveInvoicesUnderTheirOwnHeading() throws Exception {
        JavaOnlyMap beforeOpening = payload("closing", "LTR");
        JavaOnlyMap closing = (JavaOnlyMap) beforeOpening.getMap("closing");
        // The same invoices are moved under invoicesDiffrence with activeInvoices cleared; the
        // second payload keeps them active and clears invoicesDiffrence instead, and the two must
        // render differently.
        closing.putMap("invoicesDiffrence", closing.getMap("activeInvoices"));
        closing.putNull("activeInvoices");
        // A second payload is loaded because the first has been edited.
        JavaOnlyMap active = payload("closing", "LTR");
        ((JavaOnlyMap) active.getMap("closing")).putNull("invoicesDiffrence");

        assertFalse(PrintUtils.create(context, beforeOpening).sameAs(PrintUtils.create(context, active)));
    }

    @Test
    public void ticketPrintsThePeopleCountBelowTheTerminal() throws Exception {
        JavaOnlyMap payload = payload("ticket", "LTR");
        JavaOnlyMap order = (JavaOnlyMap) payload.getMap("order");
        // Only the people count changes between the first two renders.
        order.putDouble("people_count", 4);
        Bitmap four = PrintUtils.create(context, payload);
        order.putDouble("people_count", 7);
        Bitmap seven = PrintUtils.create(context, payload);
        ((JavaOnlyMap) payload.getMap("terminal")).putString("terminal_name", "Back office");
        // Rows that differ between 4 and 7 people hold the people count; rows that differ after
        // renaming the terminal hold the terminal line.
        BitSet peopleRow = changedRows(four, seven);
        BitSet terminalRow = changedRows(seven, PrintUtils.create(context, payload));

        assertFalse(peopleRow.isEmpty() || terminalRow.isEmpty());
        // Both edits must show, and they must land on different rows, so the people count never
        // shares a line with the terminal name.
        assertFalse(peopleRow.intersects(terminalRow));
    }

    @Test
    public void unknownTypeRendersNothing() throws Exception {
        JavaOnlyMap payload = payload("test", null);
        // Overwrites the type that payload() set, giving a type that neither rendering entry point
        // knows.
        payload.putString("type", "menu");

        // createBitmap answers an unknown type with null, while create throws for it.
        assertNull(PrintUtils.createBitmap(context, payload));
        assertThrows(Exception.class, () -> PrintUtils.create(context, payload));
    }
}
