/*
 * Lets a user add item rows to one existing warehouse document, chosen by the "key" extra, by
 * typing or scanning a barcode and entering a quantity. On creation it reads the document header
 * (its id, type name, client and sub-client) into the header views, counts the rows already saved
 * to start the row number, and wires keyboard and focus listeners. validateProduct resolves a
 * barcode into CurrentProduct, and validateQuantity checks the quantity and calls saveToDb, which
 * inserts a WarehouseDocumentDetail and advances CurrentSortOrder. The enteringQuantity and
 * changingEditBox flags stop validateProduct and the quantity focus listener from triggering each
 * other.
 */
package lv.lannonix.lisinventory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.UUID;

import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Product;
import lv.lannonix.database.WarehouseDocumentDetail;

public class DocumentDetailsEditActivity  extends AppCompatActivity {

    private TextView ClientTextView;
    private TextView SubClientTextView;
    private TextView ProductNameTextView;
    private TextView ProductPriceTextView;
    private TextView RowNumberTextView;
    private EditText BarcodeEditText;
    private EditText QuantityEditText;

    /**
     * Read from the header row's wdocix column in fillTextBoxes. It is stamped on every inserted
     * row and filters the row count. It stays null when the column is null or no header row
     * matched.
     */
    private String DocumentID;
    /**
     * Row key of the document header, taken from the "key" extra, or -1 when the extra is absent.
     * It selects the header row in fillTextBoxes.
     */
    private long DocumentKeyID;
    private TextView DocTypeTextView;

    /**
     * Sort order for the next inserted row, also shown as the row number. It starts at the
     * existing row count plus one and rises by one after each successful insert.
     */
    private int CurrentSortOrder;
    /**
     * Product matched by the last barcode lookup. It is null after a failed lookup or a successful
     * save, and saveToDb refuses to insert while it is null.
     */
    private Product CurrentProduct;
    private WarehouseDocumentDetail CurrentDocDetailRow;

    /**
     * True while the quantity focus listener runs validateProduct, so that the quantity text and
     * focus are left alone.
     */
    private Boolean enteringQuantity = false;
    /**
     * True while validateProduct moves focus into the quantity field, so that the focus listener
     * does not call validateProduct again.
     */
    private Boolean changingEditBox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_details_edit);

        Intent intent = getIntent();

        DocumentKeyID = intent.getLongExtra("key", -1);

        DocTypeTextView = findViewById(R.id.textDocType);
        ClientTextView = findViewById(R.id.textClient);
        SubClientTextView = findViewById(R.id.textSubClient);

        // Must run before getMaxSortOrder, because it sets DocumentID, which the count query
        // filters on.
        fillTextBoxes();

        // For example, three saved rows make the next row number 4.
        CurrentSortOrder = getMaxSortOrder() + 1;

        CurrentDocDetailRow = new WarehouseDocumentDetail();

        ProductNameTextView = findViewById(R.id.textProductName);
        ProductPriceTextView = findViewById(R.id.textProductPrice);
        RowNumberTextView = findViewById(R.id.textRowNumber);
        BarcodeEditText = findViewById(R.id.editBarcode);
        QuantityEditText = findViewById(R.id.editQuantity);

        // Runs last because it writes CurrentSortOrder into the row-number view, which must
        // already be found.
        configureTextViews();
    }

    /**
     * Looks the barcode up again first, so CurrentProduct matches the text now in the field. If
     * the lookup fails, CurrentProduct is null and saveToDb returns false without inserting.
     */
    public void clickSaveDocumentRow(View v) {
        validateProduct();
        validateQuantity();
    }



    /**
     * Returns false without inserting when no product is matched, or the quantity is empty or not
     * a number.
     */
    public Boolean saveToDb() {

        Boolean ret = true;

        String quantityString = QuantityEditText.getText().toString();

        if(CurrentProduct != null){

            if(!quantityString.isEmpty()){

                float quantity;
                try {
                    // Float.valueOf accepts forms such as "2.5" or "1e2". Text such as "abc" lands
                    // in the catch, which flags the field and returns before any row is filled.
                    quantity = Float.valueOf(quantityString);
                } catch (NumberFormatException e) {
                    QuantityEditText.requestFocus();
                    QuantityEditText.setError(getString(R.string.incorrect_quantity));
                    return false;
                }

                // Every row gets a fresh random UUID as its id, and the sort order is stored as
                // text.
                CurrentDocDetailRow.DocumentDetailID = UUID.randomUUID().toString();
                CurrentDocDetailRow.DocumentID = DocumentID;
                CurrentDocDetailRow.Amount = quantity;
                CurrentDocDetailRow.Barcode = CurrentProduct.Barcode;
                CurrentDocDetailRow.ProductID = CurrentProduct.ProductID;
                CurrentDocDetailRow.Sortorder = String.valueOf(CurrentSortOrder);

                // A negative result counts as failure. In that case the sort order does not
                // advance, so the next attempt reuses the same number.
                long result = DatabaseHandler.bartenderDb.insertWarehouseDocumentDetail(CurrentDocDetailRow);

                if(result < 0){
                    ret = false;
                }else{
                    // clean up previous row data
                    CurrentDocDetailRow = new WarehouseDocumentDetail();

                    // For example, after row 4 is saved the view shows 5.
                    CurrentSortOrder++;

                    RowNumberTextView.setText(String.valueOf(CurrentSortOrder));
                }

            }else{
                // An empty quantity only sets the error; focus is not moved here.
                QuantityEditText.setError(getString(R.string.quantity_is_empty));
                ret = false;
            }
        }else{
            ret = false;
        }

        return ret;
    }

    /**
     * The scan result comes back through onActivityResult.
     */
    public void clickScanBarcode(View v){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the activity result did not come from the scan, so it is passed to
        // the superclass.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String contents = scanningResult.getContents();
            // A cancelled scan has null contents and leaves the barcode field unchanged.
            if (contents != null) {
                BarcodeEditText.setText(contents);
                // The scanned text is looked up at once, as if it had been typed and confirmed.
                validateProduct();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Looks up the typed barcode. On a match it stores CurrentProduct, shows code, name and price,
     * and moves focus to quantity with a default of 1. On no match it forgets CurrentProduct and
     * flags the barcode field.
     */
    private void validateProduct(){

        String barcode = BarcodeEditText.getText().toString();
        Product product = findProductByBarcode(barcode);

        if (product != null) {

            CurrentProduct = product;

            String infoText = product.ProductCode + " : " + product.ProductName;

            ProductNameTextView.setText(infoText);
            ProductPriceTextView.setText(String.valueOf(product.ProductPrice));

            // Set so that the requestFocus below does not make the quantity focus listener call
            // this method again.
            changingEditBox = true;

            // When called from the quantity focus listener, the user is already in the field, so
            // the quantity and selection are left untouched. Otherwise an empty quantity defaults
            // to 1 and is selected, so typing replaces it.
            if(!enteringQuantity){
                String quantity = QuantityEditText.getText().toString();
                if(quantity.isEmpty()){
                    QuantityEditText.setText(String.valueOf(1));
                }
                QuantityEditText.requestFocus();
                QuantityEditText.selectAll();
            }

            changingEditBox = false;

        } else {
            // Clearing CurrentProduct blocks saving until a barcode matches again.
            CurrentProduct = null;
            BarcodeEditText.requestFocus();
            BarcodeEditText.setError(getString(R.string.barcode_not_found));
            ProductNameTextView.setText(R.string.not_found);
            ProductPriceTextView.setText(R.string.not_found);
        }

    }
    /**
     * Rejects quantities longer than seven characters, for example "12345678", before any save.
     * saveToDb does its own checks for a missing product and for an empty or unparsable quantity.
     */
    private void validateQuantity(){
        String quantity = QuantityEditText.getText().toString();

        // Maximum 7 characters in quantity
        if(!quantity.isEmpty() && quantity.length() > 7){
            QuantityEditText.requestFocus();
            QuantityEditText.setError(getString(R.string.incorrect_quantity));
        }else{
            // The form is reset only after a real insert: quantity back to 1, product labels to
            // "not found", and the barcode cleared and focused for the next scan.
            if(saveToDb()){
                CurrentProduct = null;

                QuantityEditText.setText(String.valueOf(1));
                ProductNameTextView.setText(getString(R.string.not_found));
                ProductPriceTextView.setText(getString(R.string.not_found));

                BarcodeEditText.setText("");
                BarcodeEditText.requestFocus();
            }
        }

    }

    /**
     * Returns null for an empty barcode or when no product matches. If several products share the
     * barcode, each pass overwrites ret, so the last row of the cursor wins.
     */
    public Product findProductByBarcode(String barcode){

        Product ret = null;

        if(!barcode.isEmpty()) {

            // quotes are doubled so the entered barcode stays a literal
            String where = "barcode = '" + barcode.replace("'", "''") + "'";
            Cursor c = DatabaseHandler.bartenderDb.getRow("products", DatabaseHandler.TblProductsKeys, where);

            if(c.moveToFirst()){
                do{
                    ret = new Product();
                    ret.ProductID =	 c.getString(c.getColumnIndex("productid"));
                    ret.ProductName = c.getString(c.getColumnIndex("productname"));
                    ret.ProductPrice = c.getFloat(c.getColumnIndex("productprice"));
                    ret.LeftAmount = c.getFloat(c.getColumnIndex("leftamount"));
                    ret.Barcode = c.getString(c.getColumnIndex("barcode"));
                    ret.ProductCode = c.getString(c.getColumnIndex("productcode"));
                    ret.ProductGroup = c.getString(c.getColumnIndex("productgroup"));

                }while(c.moveToNext());
            }

            c.close();

        }

        return ret;
    }

    /**
     * Counts the wddet rows whose wdocix equals DocumentID by stepping through the cursor, and
     * reads no maximum value. With no rows it returns 0, so numbering starts at 1.
     */
    private int getMaxSortOrder(){

        String[] fields = { "ddix" };
        String where = "wdocix = '" + DocumentID + "'";
        Cursor c = DatabaseHandler.bartenderDb.getAllRows("wddet", fields, null, where);
        int count = 0;
        if(c.moveToFirst()) {
            do {
                count++;
            } while (c.moveToNext());
        }
        c.close();

        return count;
    }

    private void fillTextBoxes(){

        String[] fields = { "wd.keypx as KeyID", "wd.wdocix as wdocix", "wd.doc_number as DocNumber", "c.ClientCode as ClientCode", "c.ClientName as ClientName",
                "sc.SubClientCode as SubClientCode", "sc.SubClientName as SubClientName", "dt.DtName as DtName" };
        // Left joins keep the header row even when it has no client, sub-client or type. The
        // missing columns then come back null.
        String where = "wd.keypx = " + DocumentKeyID;
        String from = "wd as wd " +
                " left join clients as c on c.ClientID = wd.Resident_ClientId" +
                " left join subclients as sc on sc.SubClientId = wd.Resident_SubClientId" +
                " left join documenttypes as dt on dt.dtid = wd.wdt";
        Cursor c = DatabaseHandler.bartenderDb.getAllRowsJoined(from, fields, where, null);
        if(c.moveToFirst()) {
            do {

                String docType = "";
                String clientString = "";
                String subClientString = "";

                // A null wdocix leaves DocumentID null.
                String documentID = c.isNull(c.getColumnIndex("wdocix")) ? null
                        : c.getString(c.getColumnIndex("wdocix"));

                // Each label is "code: name", for example "C01: Store", and stays empty when the
                // code column is null.
                if(!c.isNull(c.getColumnIndex("ClientCode"))){
                    clientString = c.getString(c.getColumnIndex("ClientCode")) + ": "
                            + c.getString(c.getColumnIndex("ClientName"));
                }

                if(!c.isNull(c.getColumnIndex("SubClientCode"))){
                    subClientString = c.getString(c.getColumnIndex("SubClientCode")) + ": "
                            + c.getString(c.getColumnIndex("SubClientName"));
                }

                if(!c.isNull(c.getColumnIndex("DtName"))){
                    docType = c.getString(c.getColumnIndex("DtName"));
                }

                // If several rows matched, the last one sets the document and the labels. With no
                // rows, DocumentID stays null and the views keep their layout text.
                DocumentID = documentID;

                DocTypeTextView.setText(docType);
                ClientTextView.setText(clientString);
                SubClientTextView.setText(subClientString);


            } while (c.moveToNext());
        }

        c.close();
    }




    /**
     * Both editor listeners react to a hardware Enter key-down (IME_NULL with an event) or to the
     * keyboard's Next or Done action. In the barcode field this looks up the product; in the
     * quantity field it saves. Returning true consumes every editor action, including ones that
     * trigger nothing.
     */
    private void configureTextViews(){

        TextView.OnEditorActionListener enterBarcodeListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((actionId == EditorInfo.IME_NULL
                        && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    validateProduct();

                }
                return true;
            }

        };

        TextView.OnEditorActionListener enterQuantityListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((actionId == EditorInfo.IME_NULL
                        && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    validateQuantity();

                }
                return true;
            }

        };

        // Focusing the quantity field by touch resolves the barcode first, so the product shown is
        // current. The enteringQuantity flag keeps validateProduct from resetting the quantity or
        // focus, and changingEditBox skips this when validateProduct itself moved the focus.
        QuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !changingEditBox){
                    enteringQuantity = true;
                    validateProduct();
                    enteringQuantity = false;
                }
            }
        });

        BarcodeEditText.setOnEditorActionListener(enterBarcodeListener);
        QuantityEditText.setOnEditorActionListener(enterQuantityListener);

        RowNumberTextView.setText(String.valueOf(CurrentSortOrder));
    }


}
