/*
 * Lists every inventorylist row with its barcode, amount and product name, numbering rows from 1
 * in the order the query returns them. The add button opens InventoryEditActivity in add mode, and
 * tapping a row opens it in edit mode with the row's key and number. When the edit screen returns,
 * for either request code, setData rebuilds the whole list from the database.
 */
package lv.lannonix.lisinventory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import lv.lannonix.common.InventoryAdapter;
import lv.lannonix.common.InventoryDataModel;
import lv.lannonix.database.DatabaseHandler;

public class InventoryListActivity extends AppCompatActivity {

    public static final int REQUEST_ADD_INVENTORY = 1;
    public static final int REQUEST_EDIT_INVENTORY = 2;

    private static InventoryAdapter adapter;
    private ListView listView;
    private ArrayList<InventoryDataModel> dataModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_list);

        setData();
    }

    public void clickAddInventoryItem(View view) {
        //add new inventory item to database
        Intent intent = new Intent(this, InventoryEditActivity.class);
        startActivityForResult(intent, REQUEST_ADD_INVENTORY);
    }

    /**
     * The row number is carried as text in the data model and turned back into an int for the
     * "row_number" extra.
     */
    public void openInventoryRow(long key, String RowNumber) {
        //edit inventory item from database
        Intent intent = new Intent(this, InventoryEditActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("row_number", Integer.valueOf(RowNumber));
        startActivityForResult(intent, REQUEST_EDIT_INVENTORY);
    }

    /**
     * Reloads everything on each call, replacing dataModels, the adapter and the click listener.
     */
    private void setData() {
        try {
            // Numbering starts at 1, as the edit screen's row count plus one does for new rows.
            int rowCounter = 1;

            listView = findViewById(R.id.list);
            dataModels = new ArrayList<>();
            // LEFT JOIN keeps counted barcodes that have no product; their NULL name is shown as
            // "".
            String query = "SELECT inv.keypx as KeyID,inv.barcode as Barcode,inv.amount as Amount,p.productname as ProductName FROM inventorylist inv "
                    + " LEFT JOIN products p on p.barcode = inv.barcode";

            Cursor curInventory = DatabaseHandler.bartenderDb.getRawQueryResult(query);

            if (curInventory.moveToFirst()) {
                //get list data

                do {
                    long keyID = curInventory.isNull(curInventory.getColumnIndex("KeyID")) ? -1 : curInventory.getLong(curInventory.getColumnIndex("KeyID"));
                    String barcode = curInventory.isNull(curInventory.getColumnIndex("Barcode")) ? "" : curInventory.getString(curInventory.getColumnIndex("Barcode"));
                    // Amount is read as text, so a REAL of 2 is shown as "2.0".
                    String amount = curInventory.isNull(curInventory.getColumnIndex("Amount")) ? "" : curInventory.getString(curInventory.getColumnIndex("Amount"));
                    String productName = curInventory.isNull(curInventory.getColumnIndex("ProductName")) ? "" : curInventory.getString(curInventory.getColumnIndex("ProductName"));

                    dataModels.add(new InventoryDataModel(keyID, String.valueOf(rowCounter), barcode, productName, amount));

                    //go to the next item
                    rowCounter++;
                } while (curInventory.moveToNext());
            }
            curInventory.close();

            adapter = new InventoryAdapter(dataModels, getApplicationContext());
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the current dataModels field, which setData replaces, so a tap maps to
                    // the rows last loaded.
                    InventoryDataModel dataModel = dataModels.get(position);

                    //open inventory edit activity
                    long key = dataModel.getInventoryKeyID();
                    String RowNumber = dataModel.getRowNumber();
                    openInventoryRow(key, RowNumber);
                }
            });
        } catch (Exception e) {
            // Any failure is only logged, and the screen keeps whatever it showed before.
            Log.e("inventory_list", e.toString());
        }
    }

    /**
     * resultCode is ignored, so the list also reloads when the user leaves the edit screen without
     * saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //catch result back from InventoryEditActivity.java
        if (requestCode == REQUEST_EDIT_INVENTORY || requestCode == REQUEST_ADD_INVENTORY) {
            //refresh data
            setData();
        }
    }
}
