/*
 * Loads every product row from the local database into models, shows them through a
 * ProductAdapter, and passes each change of the filter box to that adapter's filter. The rows are
 * read once, in onCreate. After that, only the filter changes which rows the list shows.
 */
package lv.lannonix.lisinventory;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import lv.lannonix.common.ProductAdapter;
import lv.lannonix.common.ProductDataModel;
import lv.lannonix.database.DatabaseHandler;

/**
 * Lists the downloaded products; the box above the list narrows it by barcode prefix.
 */
public class ProductListActivity extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous TextWatcher reaches the same adapter the list view was
     * given.
     */
    private ProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        ArrayList<ProductDataModel> dataModels = new ArrayList<>();
        // A null barcode becomes an empty string, so each model gets a string rather than null.
        // The other columns are read as they are.
        Cursor c = DatabaseHandler.bartenderDb.getAllRows("products", DatabaseHandler.TblProductsKeys, "productcode", null, false);

        // moveToFirst is false on an empty table, which leaves the list empty instead of reading a
        // missing row.
        if (c.moveToFirst()) {
            do {
                dataModels.add(new ProductDataModel(c.getLong(c.getColumnIndex("keypx")),
                        c.isNull(c.getColumnIndex("barcode")) ? "" : c.getString(c.getColumnIndex("barcode")),
                        c.getString(c.getColumnIndex("productcode")),
                        c.getString(c.getColumnIndex("productgroup")),
                        c.getString(c.getColumnIndex("productname")),
                        c.getFloat(c.getColumnIndex("productprice"))));
            } while (c.moveToNext());
        }
        // Every value has been copied into the models by now, so the cursor is not needed after
        // this point.
        c.close();

        adapter = new ProductAdapter(dataModels, this);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);

        EditText filterEditText = findViewById(R.id.editFilter);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the whole current text. Android's Filter runs the work off
                // the main thread and publishes later, so the list count changes after this call
                // returns.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
