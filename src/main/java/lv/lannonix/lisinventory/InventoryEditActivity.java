/*
 * Lets the user count stock by adding inventory rows one after another, or change the quantity of
 * one existing row, with the barcode typed or scanned. The "key" extra picks the mode: 0 or more
 * edits that row with the barcode locked and closes after saving, while -1 keeps the screen open
 * for the next entry. Barcode entry, focusing the quantity box and saving all run validateProduct,
 * which fills CurrentProduct and the info labels. validateQuantity then calls saveToDb, which
 * writes through the shared static DatabaseHandler.bartenderDb. The two Boolean flags stop
 * validateProduct and the quantity focus listener from calling each other in a loop.
 */
package lv.lannonix.lisinventory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import lv.lannonix.common.Settings;
import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Inventory;
import lv.lannonix.database.Product;

public class InventoryEditActivity extends AppCompatActivity {
    /**
     * Row being built or edited; saveToDb updates it when its KeyID is 0 or more and inserts it
     * otherwise, then swaps in a fresh instance.
     */
    private Inventory CurrentInventoryRow;
    /**
     * Product found by the last validateProduct call, or null when the barcode is unknown; when
     * set, its stored barcode is the one saved.
     */
    private Product CurrentProduct;
    /**
     * Row number shown on screen; in add mode it is the table's row count plus one, so with 4 rows
     * it shows 5.
     */
    private int CurrentSortOrder;
    /**
     * Taken from the "key" extra, with -1 when absent; 0 or more means edit mode, and saveToDb
     * puts it back to -1 after a successful save.
     */
    private long InventoryKeyID;

    private TextView ProductNameTextView;
    private TextView ProductPriceTextView;
    private TextView RowNumberTextView;
    private TextView LeftAmountTextView;
    private EditText BarcodeEditText;
    private EditText QuantityEditText;

    /**
     * Raised while validateProduct moves focus into the quantity box, so the focus listener
     * ignores that change instead of calling validateProduct again.
     */
    private Boolean changingEditBox = false;

    /**
     * Raised by the focus listener around its own validateProduct call, so the quantity the user
     * is about to type is not prefilled, refocused or selected.
     */
    private Boolean enteringQuantity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_edit);

        //get intent values
        Intent intent = getIntent();
        // The -1 default is what puts the screen into add mode when the list starts it without a
        // key.
        InventoryKeyID = intent.getLongExtra("key", -1);
        // Only used in edit mode; add mode works out its number from the row count.
        int RowNumber = intent.getIntExtra("row_number", 1);

        ProductNameTextView = findViewById(R.id.textProductName);
        ProductPriceTextView = findViewById(R.id.textProductPrice);
        LeftAmountTextView = findViewById(R.id.textLeftAmount);
        RowNumberTextView = findViewById(R.id.textRowNumber);
        BarcodeEditText = findViewById(R.id.editBarcode);
        QuantityEditText = findViewById(R.id.editQuantity);

        if (InventoryKeyID >= 0) {
            //edit current row
            CurrentInventoryRow = findInventoryRow();

            //change icon of float button
            FloatingActionButton fab = findViewById(R.id.floatNext);
            if (fab != null) {
                fab.setImageResource(R.drawable.ic_check);
            }

            //fill data
            BarcodeEditText.setEnabled(false);
            BarcodeEditText.setText(CurrentInventoryRow.Barcode);
            QuantityEditText.setText(String.valueOf(CurrentInventoryRow.Amount));

            //refresh data
            validateProduct();

            //set current row number
            CurrentSortOrder = RowNumber;

        } else {
            //add new row
            //get last sort order number
            CurrentSortOrder = getMaxSortOrder() + 1;

            //editing not disabled
            BarcodeEditText.setEnabled(true);

            //create new row
            CurrentInventoryRow = new Inventory();
        }

        // Runs after CurrentSortOrder is set in both branches, because it writes that number into
        // the row label.
        configureTextViews();
    }

    /**
     * Reads the row whose keypx equals InventoryKeyID; NULL columns become 0 or "", and if nothing
     * matches only KeyID is set on the result.
     */
    private Inventory findInventoryRow() {
        //find current inventory row by key id

        Inventory inventory = new Inventory();

        inventory.KeyID = InventoryKeyID;

        // The key is a long, so it goes into the filter without quoting.
        String filter = "keypx = " + String.valueOf(InventoryKeyID);
        Cursor curInventory = DatabaseHandler.bartenderDb.getAllRows("inventorylist", DatabaseHandler.TblInventoryListKeys, null, filter, false);

        if (curInventory.moveToFirst()) {
            do {
                inventory.Amount = curInventory.isNull(curInventory.getColumnIndex("amount")) ? 0.0f : curInventory.getFloat(curInventory.getColumnIndex("amount"));
                inventory.Barcode = curInventory.isNull(curInventory.getColumnIndex("barcode")) ? "" : curInventory.getString(curInventory.getColumnIndex("barcode"));
                inventory.DepartmentID = curInventory.isNull(curInventory.getColumnIndex("departmentid")) ? "" : curInventory.getString(curInventory.getColumnIndex("departmentid"));
            } while (curInventory.moveToNext());
        }

        curInventory.close();

        return inventory;
    }

    /**
     * Starts the ZXing scanner; the scanned text comes back through onActivityResult.
     */
    public void clickScanBarcode(View view) {
        //scan barcode
        IntentIntegrator scan = new IntentIntegrator(this);
        scan.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //catch result back from IntentIntegrator.initiateScan()

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult gives null for results that are not the scanner's, and those are
        // passed on to the base class.
        if (scanResult != null) {
            //success
            if (scanResult.getContents() != null) {
                // Null contents means the scan was cancelled, so the barcode box and labels stay
                // unchanged.
                String scanContent = scanResult.getContents();

                BarcodeEditText.setText(scanContent);

                //refresh data
                validateProduct();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Product lookup runs first so saveToDb sees a CurrentProduct that matches the barcode text as
     * it is now.
     */
    public void clickSaveInventoryRow(View view) {
        //validate data and save to db
        validateProduct();
        validateQuantity();
    }

    /**
     * Returns true only when a row was updated or inserted with an id of 0 or more. On success it
     * resets to an empty new row with the next sort order. An empty or non-numeric quantity, or an
     * empty barcode without a product, puts an error on the box and returns false.
     */
    public Boolean saveToDb() {
        //save new row to db

        String quantity = QuantityEditText.getText().toString();

        //check for empty quantity
        if (!quantity.isEmpty()) {
            //check for empty barcode if there is not selected product
            if (CurrentProduct != null || !BarcodeEditText.getText().toString().isEmpty()) {
                // Text that is not a number, such as a lone ".", is an incorrect quantity; the only
                // check done earlier by validateQuantity is the length.
                try {
                    CurrentInventoryRow.Amount = Float.valueOf(quantity);
                } catch (NumberFormatException e) {
                    QuantityEditText.requestFocus();
                    QuantityEditText.setError(getString(R.string.incorrect_quantity));
                    return false;
                }
                // A typed barcode with no matching product is still saved as typed, so unknown
                // items can be counted.
                if (CurrentProduct != null)
                    CurrentInventoryRow.Barcode = CurrentProduct.Barcode;
                else
                    CurrentInventoryRow.Barcode = BarcodeEditText.getText().toString();

                // The department comes from Settings at save time, not from the row as it was
                // read.
                CurrentInventoryRow.DepartmentID = Settings.DepartmentID;

                long rowID = -1;

                // Existing rows only get their amount rewritten; the barcode box is disabled in
                // edit mode, so barcode and department stay as stored.
                if (CurrentInventoryRow.KeyID >= 0) {
                    //update amount field
                    ContentValues curValues = new ContentValues();
                    curValues.put("amount", CurrentInventoryRow.Amount);
                    DatabaseHandler.bartenderDb.updateRow(CurrentInventoryRow.KeyID, "inventorylist", curValues);

                    rowID = CurrentInventoryRow.KeyID;
                } else
                    rowID = DatabaseHandler.bartenderDb.insertInventory(CurrentInventoryRow);

                // A negative id from the insert leaves the form and row untouched, so the user can
                // try again.
                if (rowID >= 0) {
                    //create empty row for new entry
                    CurrentInventoryRow = new Inventory();
                    InventoryKeyID = -1;
                    // After an insert that makes 6 rows, the next entry is numbered 7.
                    CurrentSortOrder = getMaxSortOrder() + 1;
                    RowNumberTextView.setText(String.valueOf(CurrentSortOrder));

                    return true;
                }
                return false;
            } else {
                BarcodeEditText.requestFocus();
                BarcodeEditText.setError(getString(R.string.barcode_is_empty));
                return false;
            }


        } else {
            QuantityEditText.setError(getString(R.string.quantity_is_empty));
            return false;
        }
    }

    /**
     * Adds up amount over every inventorylist row with this barcode, counting NULL as 0, and gives
     * 0 when none match. Single quotes are doubled for the SQL literal, so A'B becomes 'A''B'.
     */
    private float getCurrentAmountInInventory(String barcode) {
        //return current barcode amount in inventory

        String filter = "barcode = '" + barcode.replace("'", "''") + "'";
        Cursor curInventory = DatabaseHandler.bartenderDb.getAllRows("inventorylist", new String[]{"amount"}, null, filter, false);

        float amount = 0.0f;

        if (curInventory.moveToFirst()) {
            do {
                amount = amount + (curInventory.isNull(curInventory.getColumnIndex("amount")) ? 0.0f : curInventory.getFloat(curInventory.getColumnIndex("amount")));
            } while (curInventory.moveToNext());
        }

        curInventory.close();
        return amount;
    }

    /**
     * Looks up the product for the typed barcode and shows its name, price, and counted versus
     * left amounts. An unknown barcode shows "not found" and forgets CurrentProduct.
     */
    private void validateProduct() {
        //get product information from database

        String barcode = BarcodeEditText.getText().toString();
        Product product = findProductByBarcode(barcode);
        // Summed even when no product matches, so an unknown barcode still shows what has been
        // counted; the left amount then stays 0.
        float currentAmountInInventory = getCurrentAmountInInventory(barcode);
        float productLeftAmount = 0.0f;

        if (product != null) {
            CurrentProduct = product;
            productLeftAmount = product.LeftAmount;

            //success
            ProductNameTextView.setText(product.ProductCode + " : " + product.ProductName);
            ProductPriceTextView.setText(String.valueOf(product.ProductPrice));

        } else {
            //fail
            CurrentProduct = null;
            ProductNameTextView.setText(R.string.not_found);
            ProductPriceTextView.setText(R.string.not_found);
        }

        // Shows counted against left, e.g. rows of 3 and 2 with 10 left give "5.0 / 10.0".
        LeftAmountTextView.setText(String.valueOf(currentAmountInInventory) + " / " + String.valueOf(productLeftAmount));

        //set default quantity amount
        changingEditBox = true;

        // Skipped when called from the quantity focus listener; otherwise an empty box becomes 1
        // and is focused and selected so typing replaces it.
        if (!enteringQuantity) {
            String qty = QuantityEditText.getText().toString();
            if (qty.isEmpty())
                QuantityEditText.setText(String.valueOf(1));

            QuantityEditText.requestFocus();
            QuantityEditText.selectAll();
        }

        // Cleared again so later focus changes made by the user run validateProduct.
        changingEditBox = false;


    }

    /**
     * Sends the form to saveToDb unless the quantity is too long; after a good save it closes in
     * edit mode and clears the form in add mode.
     */
    private void validateQuantity() {
        //validate quantity and save row to db, return to inventory list activity when editing

        String quantity = QuantityEditText.getText().toString();
        // Captured before saveToDb, because a successful save resets InventoryKeyID to -1 and edit
        // mode could no longer be told apart.
        Boolean onEdit = false;

        // Rejects more than 7 characters, so "1234.56" passes and "12345678" fails; an empty box
        // falls through to saveToDb, which reports it.
        if (!quantity.isEmpty() && quantity.length() > 7) {
            QuantityEditText.requestFocus();
            QuantityEditText.setError(getString(R.string.incorrect_quantity));
        } else {
            //if editing row - then return from this activity
            if (InventoryKeyID >= 0)
                onEdit = true;

            Boolean saved = saveToDb();

            if (saved) {
                // Finishing sends control back to the list, whose onActivityResult reloads the
                // rows.
                if (onEdit)
                    finish(); //return to list screen
                else {
                    //create empty row for new entry
                    CurrentProduct = null;
                    // Resets the form for the next item and puts focus back on the barcode box.
                    QuantityEditText.setText(String.valueOf(1));
                    ProductNameTextView.setText(R.string.not_found);
                    ProductPriceTextView.setText(R.string.not_found);
                    LeftAmountTextView.setText(R.string.not_found);
                    BarcodeEditText.setText("");
                    BarcodeEditText.setEnabled(true);

                    //focus on barcode edit
                    BarcodeEditText.requestFocus();
                }
            }
        }
    }

    /**
     * Gives the number of rows in inventorylist by walking the cursor, not the largest stored
     * value, so an empty table gives 0 and the first new row is 1.
     */
    private int getMaxSortOrder() {
        //get max sort order number for new row

        //count all rows in table
        Cursor curCount = DatabaseHandler.bartenderDb.getAllRows("inventorylist", new String[]{"keypx"}, null, null);
        int count = 0;

        if (curCount.moveToFirst()) {
            do {
                count++;
            } while (curCount.moveToNext());
        }

        curCount.close();

        return count;
    }

    /**
     * An empty barcode returns null without a query; if several products share the barcode, the
     * last row read wins, and no match gives null.
     */
    public Product findProductByBarcode(String barcode) {
        Product product = null;

        if (!barcode.isEmpty()) {

            String filter = "barcode = '" + barcode.replace("'", "''") + "'";
            Cursor currentCursor = DatabaseHandler.bartenderDb.getRow("products", DatabaseHandler.TblProductsKeys, filter);

            if (currentCursor.moveToFirst()) {
                do {
                    //get all fields from this row
                    product = new Product();

                    product.ProductID = currentCursor.getString(currentCursor.getColumnIndex("productid"));
                    product.ProductName = currentCursor.getString(currentCursor.getColumnIndex("productname"));
                    product.ProductPrice = currentCursor.getFloat(currentCursor.getColumnIndex("productprice"));
                    product.LeftAmount = currentCursor.getFloat(currentCursor.getColumnIndex("leftamount"));
                    product.Barcode = currentCursor.getString(currentCursor.getColumnIndex("barcode"));
                    product.ProductCode = currentCursor.getString(currentCursor.getColumnIndex("productcode"));
                    product.ProductGroup = currentCursor.getString(currentCursor.getColumnIndex("productgroup"));

                } while (currentCursor.moveToNext());
            }
            currentCursor.close();
        }

        return product;
    }

    private void configureTextViews() {
        //change default actions of EditTexts controls

        TextView.OnEditorActionListener barcodeListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter on a hardware keyboard arrives as IME_NULL with a KeyEvent; only the
                // key-down is handled so one press does not validate twice.
                if ((actionId == EditorInfo.IME_NULL
                        && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    //refresh data and focus on quantity box
                    validateProduct();
                }
                // Returning true consumes every editor action, so the keyboard does not move focus
                // or close on its own.
                return true;
            }
        };

        TextView.OnEditorActionListener quantityListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_NULL
                        && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Enter, Next or Done in the quantity box validates and saves.
                    validateQuantity();
                }
                return true;
            }
        };

        QuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping into the quantity box after typing a barcode by hand still looks the
                // product up, since no editor action fired.
                if (hasFocus && !changingEditBox) {
                    enteringQuantity = true;
                    validateProduct();
                    enteringQuantity = false;
                }
            }
        });

        BarcodeEditText.setOnEditorActionListener(barcodeListener);
        QuantityEditText.setOnEditorActionListener(quantityListener);

        //set row number
        RowNumberTextView.setText(String.valueOf(CurrentSortOrder));
    }

}
