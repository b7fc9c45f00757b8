package lv.lannonix.lisinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Inventory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Checks the product list, the inventory entry screen and the inventory list against three
 * products inserted before each test. Two of the barcodes start with 475, one product has price 0,
 * and one has nothing left. The entry tests show the lookup, the amount already counted for a
 * barcode, the scanner result path and the quantity checks. The list test edits a row in place.
 */
public class InventoryTest extends AppTestCase {

    private MainActivity main;

    /**
     * The department preference becomes the department id stored on every entered row.
     */
    @Before
    public void start() {
        setPref("list_pref_info_type", "Database");
        setPref("list_pref_department", "D1");
        setPref("text_pref_port", "1");
        main = startMain().get();
        product("P1", "4750001", "A-1", "Maize", "Bakery", 1.25f, 10f);
        product("P2", "4750002", "A-2", "Piens", "Dairy", 0f, 4f);
        product("P3", "5900003", "B-3", "Sviests", "Dairy", 2.5f, 0f);
    }

    /**
     * Builds the adapter's view for a position directly, so rows can be read without laying out or
     * scrolling the list.
     */
    private String[] row(ListView list, int position, int... ids) {
        View view = list.getAdapter().getView(position, null, list);
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((android.widget.TextView) view.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void productListShowsAndFiltersByBarcodePrefix() throws Exception {
        ProductListActivity products = (ProductListActivity) open(click(main, R.id.textProducts)).get();
        final ListView list = products.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        int[] ids = {R.id.textProductCode, R.id.textBarcode, R.id.textProductName, R.id.textProductGroup, R.id.textProductPrice};
        assertEquals("A-1 4750001 Maize Bakery 1.25", String.join(" ", row(list, 0, ids)));
        // Product P2 has price 0, and its price text is shown empty.
        assertEquals("", row(list, 1, ids)[4]);

        EditText filter = products.findViewById(R.id.editFilter);
        // The filter publishes asynchronously, so the count is polled: "475" keeps 2 of 3
        // products.
        filter.setText("475");
        waitFor(() -> list.getAdapter().getCount() == 2);
        filter.setText("");
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void inventoryEntryLooksUpSavesAndChecks() throws Exception {
        InventoryListActivity inventoryList = (InventoryListActivity) open(click(main, R.id.textInventory)).get();
        Activity edit = open(click(inventoryList, R.string.add)).get();
        EditText barcode = edit.findViewById(R.id.editBarcode);
        EditText quantity = edit.findViewById(R.id.editQuantity);

        // The lookup shows "code : name" and the price. "0.0 / 10.0" pairs the amount already
        // counted for this barcode with the stock left.
        barcode.setText("4750001");
        barcode.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("A-1 : Maize", text(edit, R.id.textProductName));
        assertEquals("1.25", text(edit, R.id.textProductPrice));
        assertEquals("0.0 / 10.0", text(edit, R.id.textLeftAmount));
        quantity.setText("3");
        // Saving stores department, barcode and amount, clears the barcode and moves the row
        // number to 2.
        edit.findViewById(R.id.floatNext).performClick();

        assertEquals("D1 4750001 3.0", value("SELECT departmentid || ' ' || barcode || ' ' || amount FROM inventorylist"));
        assertEquals("", barcode.getText().toString());
        assertEquals("2", text(edit, R.id.textRowNumber));

        // the scanner app's result comes back to the screen as Android hands it
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        // A registered activity lets the scan intent resolve. The result is then handed back with
        // SCAN_RESULT, as the scanner would return it.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scanIntent, scanner);
        click(edit, R.string.scan);
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4750001"));
        assertEquals("4750001", barcode.getText().toString());
        // The count side now shows 3.0, the amount saved above for this barcode.
        assertEquals("3.0 / 10.0", text(edit, R.id.textLeftAmount));

        quantity.setText("");
        // An empty quantity is caught on the done action with quantity_is_empty.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(edit.getString(R.string.quantity_is_empty), quantity.getError().toString());
        quantity.setText("12345678");
        edit.findViewById(R.id.floatNext).performClick();
        assertEquals(edit.getString(R.string.incorrect_quantity), quantity.getError().toString());
        // The error is cleared so the next assertion sees one newly set for ".".
        quantity.setError(null);
        quantity.setText(".");
        edit.findViewById(R.id.floatNext).performClick();
        assertEquals(edit.getString(R.string.incorrect_quantity), quantity.getError().toString());
        // None of the rejected quantities added a row.
        assertEquals(1, count("inventorylist"));

        // a lookup that finds nothing forgets the product found before it
        barcode.setText("4759999");
        // An unknown barcode is still saved. Ordering by keypx descending reads the newest row.
        quantity.setText("2.5");
        edit.findViewById(R.id.floatNext).performClick();
        assertEquals("4759999 2.5", value("SELECT barcode || ' ' || amount FROM inventorylist ORDER BY keypx DESC"));
        barcode.setText("4750001");
        barcode.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        barcode.setText("");
        edit.findViewById(R.id.floatNext).performClick();
        // After a lookup, clearing the barcode still blocks the save with barcode_is_empty.
        assertEquals(edit.getString(R.string.barcode_is_empty), barcode.getError().toString());
        assertEquals(2, count("inventorylist"));
    }

    @Test
    public void inventoryListNumbersRowsAndEditsOne() throws Exception {
        // "0000000" matches no product, so its name is empty, giving two spaces in the joined
        // text.
        for (String code : new String[]{"4750001", "0000000", "5900003"}) {
            Inventory row = new Inventory();
            row.DepartmentID = "D1";
            row.Barcode = code;
            row.Amount = 2.5f;
            DatabaseHandler.bartenderDb.insertInventory(row);
        }
        InventoryListActivity inventoryList = (InventoryListActivity) open(click(main, R.id.textInventory)).get();
        ListView list = inventoryList.findViewById(R.id.list);
        int[] ids = {R.id.textRowNumber, R.id.textBarcode, R.id.textProductName, R.id.textProductAmount};
        assertEquals("1 4750001 Maize 2.5", String.join(" ", row(list, 0, ids)));
        assertEquals("2 0000000  2.5", String.join(" ", row(list, 1, ids)));
        assertEquals("3 5900003 Sviests 2.5", String.join(" ", row(list, 2, ids)));

        // Opening the third row shows its barcode locked and row number 3.
        list.performItemClick(null, 2, 2);
        Intent editIntent = shadowOf(inventoryList).getNextStartedActivity();
        Activity edit = open(editIntent).get();
        EditText barcode = edit.findViewById(R.id.editBarcode);
        assertEquals("5900003", barcode.getText().toString());
        assertFalse(barcode.isEnabled());
        assertEquals("3", text(edit, R.id.textRowNumber));
        ((EditText) edit.findViewById(R.id.editQuantity)).setText("7.5");
        edit.findViewById(R.id.floatNext).performClick();
        assertTrue(edit.isFinishing());

        // Delivering the result reloads the list. The row keeps its position with 7.5, and the
        // count stays 3, so the save updated the row instead of adding one.
        shadowOf(inventoryList).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        assertEquals("3 5900003 Sviests 7.5", String.join(" ", row(list, 2, ids)));
        assertEquals("1 4750001 Maize 2.5", String.join(" ", row(list, 0, ids)));
        assertEquals(3, count("inventorylist"));
    }
}
