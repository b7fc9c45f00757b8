/*
 * Lists stored documents, one row per document, built from a grouped join of the document table
 * with clients, subclients, document types and detail rows, and lets the user add or open
 * documents. The add button starts DocumentEditActivity; when it returns OK with a key extra, that
 * key goes to openDocument, which starts DocumentDetailsEditActivity under REQUEST_EDIT_DOCUMENT.
 * Any return from that request calls setData again, so the list is rebuilt from the database after
 * each edit. Row clicks take the same openDocument path, using the clicked model's key.
 */
package lv.lannonix.lisinventory;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import lv.lannonix.common.DocumentAdapter;
import lv.lannonix.common.DocumentDataModel;
import lv.lannonix.database.DatabaseHandler;

public class DocumentListActivity extends AppCompatActivity {

    /**
     * Request codes tell onActivityResult which started screen returned; RESULT_ADD_DOCUMENT_OK
     * and EXTRA_DOCUMENT_KEY_ID are what it checks in the add screen's result before opening the
     * new document.
     */
    public static final  int REQUEST_ADD_DOCUMENT         = 1;
    public static final  int REQUEST_EDIT_DOCUMENT        = 2;
    public static final  int RESULT_ADD_DOCUMENT_OK       = 1;
    public static final  int RESULT_ADD_DOCUMENT_CANCEL   = 2;
    public static final  String EXTRA_DOCUMENT_KEY_ID     = "EXTRA_DOCUMENT_KEY_ID";
    public static final  String EXTRA_DOCUMENT_ID         = "EXTRA_DOCUMENT_ID";

    private ListView listView;
    private static DocumentAdapter adapter;
    /**
     * Holds the models in list order, so a clicked position indexes straight into it; setData
     * replaces it with a new list on every reload.
     */
    private ArrayList<DocumentDataModel> dataModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);

        setData();

    }

    public void clickAddDocument (View v){
        Intent intent = new Intent(this, DocumentEditActivity.class);
        startActivityForResult(intent, REQUEST_ADD_DOCUMENT);
    }
    
    /**
     * Sends the key under the extra name "key" and uses REQUEST_EDIT_DOCUMENT, so the list reloads
     * when the details screen returns.
     */
    public void openDocument(long key){
        Intent intent = new Intent(this,DocumentDetailsEditActivity.class);
        intent.putExtra("key",key);
        startActivityForResult(intent, REQUEST_EDIT_DOCUMENT);
    }
    
    /**
     * Rebuilds everything on each call: a fresh model list, a new adapter and a new click
     * listener. Any exception from the query or the cursor reads is caught and only logged, with
     * no message to the user.
     */
    private void setData (){
       
       try {

           listView = findViewById(R.id.list);
           dataModels = new ArrayList<>();

           // Passed to getAllRowsJoined as the from-part together with columns and group-by; the
           // left joins keep documents that have no client, subclient, type or detail rows, and
           // their joined columns come back null.
           String QUERY = "wd as wd " +
                   " left join clients as c on c.ClientID = wd.Resident_ClientId" +
                   " left join subclients as sc on sc.SubClientId = wd.Resident_SubClientId" +
                   " and sc.ClientID = wd.Resident_ClientId" +
                   " left join documenttypes as dt on dt.dtid = wd.wdt" +
                   " left join wddet as wdd on wdd.wdocix = wd.wdocix";
           // count(wdd.ddix) counts only non-null detail ids, so a document with no detail rows
           // gets 0 rather than 1 from the left join's null row.
           String[] columns = new String[]{"wd.keypx as KeyID","wd.wdocix as wdocix","wd.doc_number as DocNumber",
                   "c.ClientCode as ClientCode","c.ClientName as ClientName",
                   "sc.SubClientCode as SubClientCode","sc.SubClientName as SubClientName",
                    "dt.DtName as DtName","count(wdd.ddix) as rowCount"};
           // Grouping collapses the one-row-per-detail join back to one row per document, which is
           // what makes rowCount a per-document count.
           String[] grouping   = new String[] {"wd.wdocix","wd.doc_number","c.ClientCode","c.ClientName",
                   "sc.SubClientCode","sc.SubClientName","dt.DtName"};

           Cursor cursor = DatabaseHandler.bartenderDb.getAllRowsJoined(QUERY, columns, null, null,
                   TextUtils.join(",", grouping));
           if (cursor.moveToFirst()) {
               do {
                   // A null key is stored as -1 and a null text column as an empty string.
                   long KeyID = cursor.isNull(cursor.getColumnIndex("KeyID")) ? -1 : cursor.getLong(cursor.getColumnIndex("KeyID"));
                   String DocNumber = cursor.isNull(cursor.getColumnIndex("DocNumber")) ? "" : cursor.getString(cursor.getColumnIndex("DocNumber"));
                   // A code with a null name renders as "CODE: ".
                   String Client = cursor.isNull(cursor.getColumnIndex("ClientCode")) ? "" : cursor.getString(cursor.getColumnIndex("ClientCode")) + ": " + (cursor.isNull(cursor.getColumnIndex("ClientName")) ? "" : cursor.getString(cursor.getColumnIndex("ClientName")));
                   // Same rule as the client text: code "S1" with name "North" gives "S1: North",
                   // and a null code gives "" even when a name is present.
                   String SubClient = cursor.isNull(cursor.getColumnIndex("SubClientCode")) ? "" : cursor.getString(cursor.getColumnIndex("SubClientCode")) + ": " + (cursor.isNull(cursor.getColumnIndex("SubClientName")) ? "" : cursor.getString(cursor.getColumnIndex("SubClientName")));
                   String DocumentType = cursor.isNull(cursor.getColumnIndex("DtName")) ? "" : cursor.getString(cursor.getColumnIndex("DtName"));
                   int rowCount = cursor.getInt(cursor.getColumnIndex("rowCount"));

                   // The count is stored as text, e.g. 3 detail rows become "3".
                   dataModels.add(new DocumentDataModel(KeyID, DocNumber, DocumentType, Client, SubClient, String.valueOf(rowCount)));
               } while (cursor.moveToNext());
           }
           cursor.close();

           adapter = new DocumentAdapter(dataModels, getApplicationContext());
           listView.setAdapter(adapter);

           listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                   // position matches the index in dataModels because the adapter was built from
                   // this same list.
                   DocumentDataModel dataModel = dataModels.get(position);

                   long keyID = dataModel.getDocumentKeyID();

                   openDocument(keyID);


               }
           });

       }catch (Exception ex){
           Log.e("warehouse_list",ex.toString());
       }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new document's key arrives in EXTRA_DOCUMENT_KEY_ID; without that extra, or with any
        // other result code, nothing is opened.
        if (requestCode == REQUEST_ADD_DOCUMENT && resultCode == RESULT_ADD_DOCUMENT_OK ){
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey(EXTRA_DOCUMENT_KEY_ID)){
                long keyID = bundle.getLong(DocumentListActivity.EXTRA_DOCUMENT_KEY_ID);
                openDocument(keyID);
            }
        }
        // Reloads whatever result code the details screen returned, so counts and fields changed
        // there show up in the list.
        if(requestCode == REQUEST_EDIT_DOCUMENT ){
            setData();
        }
    }


}
