/*
 * Each of the three spinners is filled from the documenttypes, clients and subclients tables, and
 * each listener copies the chosen item's id into DocumentTypeID, ClientID or SubClientID. Choosing
 * a client rebuilds the sub-client list for that client. onCreate makes a random DocumentID, and
 * clickSave checks the selections before saveDocumentToDb inserts a WarehouseDocument with agent
 * and department from Settings and a time-based number. The insert's row key is kept in
 * DocumentKeyID. The document-type spinner is shown, and client and type are required, only when
 * Settings.InfoType is "Database".
 */
package lv.lannonix.lisinventory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.Calendar;
import java.util.UUID;

import lv.lannonix.common.Dialogs;
import lv.lannonix.common.KeyValueItem;
import lv.lannonix.common.Settings;
import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.WarehouseDocument;

/**
 * Creates a new warehouse document header. Its result code is RESULT_ADD_DOCUMENT_OK on save,
 * carrying the document id and row key, and RESULT_ADD_DOCUMENT_CANCEL on cancel.
 */
public class DocumentEditActivity extends AppCompatActivity {

    /**
     * Row key returned by the insert. It is set only after a successful save and is handed back to
     * the caller.
     */
    private long DocumentKeyID;
    /**
     * Random UUID made in onCreate. It becomes the new document's id and is returned to the
     * caller.
     */
    private String DocumentID;
    /**
     * Stays null when Settings.InfoType is not "Database", because configureDocumentTypeSpinner
     * then never assigns it.
     */
    private String DocumentTypeID;
    private String ClientID;
    /**
     * Empty when the blank first sub-client entry is chosen, or after the sub-client list is
     * rebuilt.
     */
    private String SubClientID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_edit);

        configureDocumentTypeSpinner();
        configureClientSpinner();
        // At this point ClientID is "", so the sub-client list is filtered by an empty client id
        // until a client is chosen.
        configureSubClientSpinner();

        DocumentID = UUID.randomUUID().toString();

    }

    public void clickCancel(View v){

        // Cancel returns an empty intent with the cancel result code.
        Intent output = new Intent();
        setResult(DocumentListActivity.RESULT_ADD_DOCUMENT_CANCEL, output);
        finish();

    }

    public void clickSave(final View v){

        // A missing client or document type blocks saving only in "Database" mode. In other modes
        // the document is saved with whatever ids are held, which may be null or empty.
        if(ClientID == null || ClientID.equalsIgnoreCase("")){
            if(Settings.InfoType.equals("Database")){
                Dialogs.showAlert(this, getString(R.string.error), getString(R.string.client_not_selected));
                return;
            }
        }
        if(DocumentTypeID == null || DocumentTypeID.equalsIgnoreCase("")){
            if(Settings.InfoType.equals("Database")){
                Dialogs.showAlert(this, getString(R.string.error), getString(R.string.doc_type_not_selected));
                return;
            }
        }

        if(saveDocumentToDb()){
            Intent output = new Intent(getBaseContext(), DocumentEditActivity.class);
            output.putExtra(DocumentListActivity.EXTRA_DOCUMENT_ID, DocumentID);
            output.putExtra(DocumentListActivity.EXTRA_DOCUMENT_KEY_ID, DocumentKeyID);

            setResult(DocumentListActivity.RESULT_ADD_DOCUMENT_OK, output);
            finish();
        }else{

            // On failure the screen stays open, and a retry reuses the same DocumentID.
            Dialogs.showAlert(this, getString(R.string.error), getString(R.string.document_saving_failed));
        }

    }

    public Boolean saveDocumentToDb(){

        // Returns true only when the insert gives a non-negative row key. Any exception is logged
        // under the "warehouse_insert" tag and yields false.
        Boolean ret = false;

        try {
            WarehouseDocument doc = new WarehouseDocument();

            doc.DocumentID = DocumentID;
            doc.AgentID = Settings.AgentID;
            doc.DepartmentID = Settings.DepartmentID;
            doc.DocumentTypeID = DocumentTypeID;
            doc.ClientID = ClientID;
            doc.SubClientID = SubClientID;

            Calendar c = Calendar.getInstance();
            // Builds a number from local time, for example 2024_3_7_ then 14:05:09 gives
            // "2024_3_7_140509": 24-hour clock, minutes and seconds padded to two digits.
            String thoroughDateTime = String.valueOf(c.get(Calendar.YEAR)) + "_" +
                    String.valueOf((c.get(Calendar.MONTH)+1)) + "_" +
                    String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "_" +
                    String.valueOf(c.get(Calendar.HOUR_OF_DAY)) +
                    String.format("%02d", c.get(Calendar.MINUTE)) +
                    String.format("%02d", c.get(Calendar.SECOND));

            doc.DocumentNumber = thoroughDateTime;

            long result = DatabaseHandler.bartenderDb.insertWarehouseDocument(doc);

            if(result >= 0){
                // Kept so that clickSave can return the key to the caller.
                DocumentKeyID = result;
                ret = true;
            }
        }
        catch (Exception e) {
            Log.e("warehouse_insert", e.toString());
        }

        return ret;
    }

    /**
     * Adds one "code: name" item per documenttypes row. An empty table gives a single blank item
     * whose id is "". Any exception is logged and leaves the spinner as the layout defines it.
     */
    public void configureDocumentTypeSpinner(){

        try {

            if (Settings.InfoType.equals("Database")) {
                final SearchableSpinner spinnerDT = findViewById(R.id.spinnerDocumentTypes);

                spinnerDT.setTitle(getString(R.string.document_types));
                spinnerDT.setPositiveButton(getString(R.string.cancel));

                // Cleared before loading, so a type counts as chosen only once the listener
                // reports a selection.
                DocumentTypeID = "";

                Cursor c = DatabaseHandler.bartenderDb.getAllRows("documenttypes", DatabaseHandler.TblDocumentTypesListKeys, "DtCode", null);

                // The array is sized to the cursor count, so the counter stays in bounds and each
                // item's position equals its index.
                KeyValueItem[] spinnerDocumentTypesArray = new KeyValueItem[c.getCount()];

                if (c.moveToFirst()) {
                    int counter = 0;
                    do {
                        String key = c.getString(c.getColumnIndex("dtid"));
                        String codeData = c.getString(c.getColumnIndex("DtCode"));
                        String nameData = c.getString(c.getColumnIndex("DtName"));

                        KeyValueItem k = new KeyValueItem(counter, key, codeData + ": " + nameData);

                        spinnerDocumentTypesArray[counter] = k;

                        counter++;

                    } while (c.moveToNext());
                } else {
                    KeyValueItem k = new KeyValueItem(0, "", "");
                    spinnerDocumentTypesArray = new KeyValueItem[]{k};
                }
                c.close();

                ArrayAdapter<?> adapterDocumentTypes = new ArrayAdapter<Object>(this,
                        android.R.layout.simple_spinner_dropdown_item, spinnerDocumentTypesArray);
                spinnerDT.setAdapter(adapterDocumentTypes);

                spinnerDT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {

                        // Reads the selected item itself rather than the position, and copies its
                        // id.
                        KeyValueItem kv = (KeyValueItem) spinnerDT.getSelectedItem();
                        DocumentTypeID = kv.getID();


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // Do nothing
                    }

                });

            } else {
                final SearchableSpinner spinnerDT = findViewById(R.id.spinnerDocumentTypes);
                // Outside "Database" mode the type spinner is hidden and no type list is loaded.
                spinnerDT.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            Log.e("configureDocTypeSpinner", e.toString());

        }
    }

    /**
     * Same pattern as the type spinner, using the clients table. The spinner is shown in every
     * mode.
     */
    public void configureClientSpinner(){

        try {

            final SearchableSpinner spinnerClients = findViewById(R.id.spinnerClients);

            spinnerClients.setTitle(getString(R.string.clients));
            spinnerClients.setPositiveButton(getString(R.string.cancel));

            // Reset so that a client counts as chosen only after the listener fires.
            ClientID = "";

            Cursor c = DatabaseHandler.bartenderDb.getAllRows("clients", DatabaseHandler.TblClientsListKeys, "SortClientCode", null);

            KeyValueItem[] spinnerClientsArray = new KeyValueItem[c.getCount()];

            if (c.moveToFirst()) {
                int counter = 0;
                do {
                    String key = c.getString(c.getColumnIndex("ClientID"));
                    String codeData = c.getString(c.getColumnIndex("ClientCode"));
                    String nameData = c.getString(c.getColumnIndex("ClientName"));

                    KeyValueItem k = new KeyValueItem(counter, key, codeData + ": " + nameData);

                    spinnerClientsArray[counter] = k;

                    counter++;

                } while (c.moveToNext());
            } else {
                KeyValueItem k = new KeyValueItem(0, "", "");
                spinnerClientsArray = new KeyValueItem[]{k};
            }
            c.close();

            ArrayAdapter<?> adapterClients = new ArrayAdapter<Object>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnerClientsArray);
            spinnerClients.setAdapter(adapterClients);

            spinnerClients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                           int position, long id) {

                    KeyValueItem kv = (KeyValueItem) spinnerClients.getSelectedItem();
                    ClientID = kv.getID();

                    // Rebuilding the sub-client list also resets SubClientID to "", so a
                    // sub-client of a previous client is not kept.
                    configureSubClientSpinner();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Do nothing
                }

            });

        } catch (Exception e) {
            Log.e("configureSpinnerClients", e.toString());

        }

    }

    /**
     * Lists the sub-clients whose ClientID equals the current ClientID, with a blank first entry
     * so that a sub-client is optional. The array holds count+1 items: for example, three rows
     * give four items, with the blank at index 0 and the rows at 1 to 3.
     */
    public void configureSubClientSpinner(){

        try {

            // Filters by the id currently held in ClientID, which is "" before any client is
            // chosen.
            String where = "ClientID ='" + ClientID + "'";

            final SearchableSpinner spinnerSubClients = findViewById(R.id.spinnerSubClients);

            spinnerSubClients.setTitle(getString(R.string.subclients));
            spinnerSubClients.setPositiveButton(getString(R.string.cancel));

            SubClientID = "";

            Cursor c = DatabaseHandler.bartenderDb.getAllRows("subclients", DatabaseHandler.TblSubClientsListKeys, "SortSubClientCode", where);

            KeyValueItem[] spinnerSubClientsArray = new KeyValueItem[c.getCount() +1];

            if (c.moveToFirst()) {
                // Counting starts at 1 because index 0 is the blank entry.
                int counter = 1;

                KeyValueItem k = new KeyValueItem(0, "", "");
                spinnerSubClientsArray[0] = k;

                do {
                    String key = c.getString(c.getColumnIndex("SubClientId"));
                    String codeData = c.getString(c.getColumnIndex("SubClientCode"));
                    String nameData = c.getString(c.getColumnIndex("SubClientName"));

                    k = new KeyValueItem(counter, key, codeData + ": " + nameData);

                    spinnerSubClientsArray[counter] = k;

                    counter++;

                } while (c.moveToNext());
            } else {
                KeyValueItem k = new KeyValueItem(0, "", "");
                // Here the count is 0, so the array has exactly one slot, holding the blank entry.
                spinnerSubClientsArray[0] = k;
            }
            c.close();

            ArrayAdapter<?> adapterSubClients = new ArrayAdapter<Object>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnerSubClientsArray);
            spinnerSubClients.setAdapter(adapterSubClients);

            spinnerSubClients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                           int position, long id) {

                    KeyValueItem kv = (KeyValueItem) spinnerSubClients.getSelectedItem();
                    // Choosing the blank entry sets the id back to "".
                    SubClientID = kv.getID();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Do nothing
                }

            });

        } catch (Exception e) {
            Log.e("configureSubCliSpinner", e.toString());

        }

    }

}
