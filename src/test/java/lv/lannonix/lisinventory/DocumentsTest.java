package lv.lannonix.lisinventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import lv.lannonix.database.Client;
import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.DocumentType;
import lv.lannonix.database.Subclient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the document flow through real activities. A new document refuses to save until clients
 * and then document types exist, and it saves with a client and subclient picked through search
 * dialogs. The row screen that follows is started from the delivered result; it checks barcode and
 * quantity and numbers the rows. Finally, the list line shows the document's texts and row count,
 * and reopening continues the numbering.
 */
public class DocumentsTest extends AppTestCase {

    /**
     * Inserts directly into the database, with the sort code equal to the code.
     */
    private static void client(String id, String code, String name) {
        Client c = new Client();
        c.ClientID = id;
        c.ClientCode = code;
        c.SortClientCode = code;
        c.ClientName = name;
        DatabaseHandler.bartenderDb.insertClient(c);
    }

    /**
     * The subclient is tied to its client through clientId, which the spinner uses to narrow the
     * subclient list.
     */
    private static void subclient(String id, String code, String name, String clientId) {
        Subclient s = new Subclient();
        s.SubClientId = id;
        s.SubClientCode = code;
        s.SortSubClientCode = code;
        s.SubClientName = name;
        s.ClientID = clientId;
        DatabaseHandler.bartenderDb.insertSubClient(s);
    }

    /** Picks an item through the spinner's search dialog, as a user would. */
    private void pick(Spinner spinner, int position) {
        // Opens the search dialog and takes the dialog view's second child as the item list. After
        // the click, idling the main looper lets the selection callbacks run.
        spinner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = (ListView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newDocumentGetsRowsAndShowsInTheList() throws Exception {
        setPref("list_pref_info_type", "Database");
        // Department D1 and port 1 are written before MainActivity starts.
        setPref("list_pref_department", "D1");
        setPref("text_pref_port", "1");
        MainActivity main = startMain().get();
        product("P1", "4750001", "A-1", "Maize", "Bakery", 1.25f, 10f);
        DocumentListActivity documents = (DocumentListActivity) open(click(main, R.id.textDocument)).get();

        // With no clients stored, saving stops at client_not_selected.
        Activity edit = open(click(documents, R.string.add)).get();
        click(edit, R.string.save);
        assertEquals(edit.getString(R.string.client_not_selected), waitForAlert());

        client("C1", "001", "Alfa");
        client("C2", "002", "Beta");
        subclient("S1", "11", "Alfa veikals", "C1");
        subclient("S2", "21", "Beta veikals", "C2");
        edit = open(click(documents, R.string.add)).get();
        click(edit, R.string.save);
        // Clients now exist but no document type does, so saving stops at doc_type_not_selected.
        assertEquals(edit.getString(R.string.doc_type_not_selected), waitForAlert());

        DocumentType type = new DocumentType();
        type.DocumentTypeID = "T1";
        type.DocumentTypeCode = "PAV";
        type.DocumentTypeName = "Pavadzīme";
        DatabaseHandler.bartenderDb.insertDocumentType(type);
        edit = open(click(documents, R.string.add)).get();
        // Cancel stores no document.
        click(edit, R.string.cancel);
        assertEquals(0, count("wd"));

        Intent add = click(documents, R.string.add);
        edit = open(add).get();
        // Picking Beta, at position 1, narrows the subclient adapter to two items, with Beta's
        // subclient at position 1.
        pick((Spinner) edit.findViewById(R.id.spinnerClients), 1);
        SearchableSpinner subclients = edit.findViewById(R.id.spinnerSubClients);
        assertEquals(2, subclients.getAdapter().getCount());
        assertEquals("21: Beta veikals", subclients.getAdapter().getItem(1).toString());
        pick(subclients, 1);
        click(edit, R.string.save);
        // Robolectric does not return results by itself. Handing the edit screen's result to the
        // list is what makes it start the row screen.
        shadowOf(documents).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        Intent rowsIntent = shadowOf(documents).getNextStartedActivity();
        Activity rows = open(rowsIntent).get();
        assertEquals("Pavadzīme", text(rows, R.id.textDocType));
        assertEquals("002: Beta", text(rows, R.id.textClient));
        assertEquals("21: Beta veikals", text(rows, R.id.textSubClient));
        EditText barcode = rows.findViewById(R.id.editBarcode);
        barcode.setText("4750001");
        // IME_ACTION_NEXT runs the barcode lookup. The barcode then changes to 999, which save
        // rejects with barcode_not_found.
        barcode.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        barcode.setText("999");
        click(rows, R.string.save);
        assertEquals(rows.getString(R.string.barcode_not_found), barcode.getError().toString());
        EditText quantity = rows.findViewById(R.id.editQuantity);
        barcode.setText("4750001");
        // "." is rejected as a quantity, and no detail row is stored.
        quantity.setText(".");
        click(rows, R.string.save);
        assertEquals(rows.getString(R.string.incorrect_quantity), quantity.getError().toString());
        assertEquals(0, count("wddet"));
        quantity.setText("1");
        // Each valid save advances the shown row number: first to 2, then to 3.
        for (String row : new String[]{"2", "3"}) {
            barcode.setText("4750001");
            click(rows, R.string.save);
            assertEquals(row, text(rows, R.id.textRowNumber));
        }
        rows.finish();
        // Returning a cancelled result lets the list screen reload after the row screen closes.
        shadowOf(documents).receiveResult(rowsIntent, Activity.RESULT_CANCELED, null);

        ListView list = documents.findViewById(R.id.list);
        // The list line shows two rows, the count of the saves above.
        View line = list.getAdapter().getView(0, null, list);
        int[] ids = {R.id.textDocType, R.id.textClient, R.id.textSubClient, R.id.textRowCount};
        String[] expected = {"Pavadzīme", "002: Beta", "21: Beta veikals", "2"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) line.findViewById(ids[i])).getText().toString());
        }
        // Reopening the document continues the numbering at 3, after its two rows.
        list.performItemClick(null, 0, 0);
        rows = open(shadowOf(documents).getNextStartedActivity()).get();
        assertEquals("3", text(rows, R.id.textRowNumber));
    }
}
