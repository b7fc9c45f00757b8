/*
 * Tests of text-file mode. Before each test, the preferences point the app at the share with its
 * user, password and file names. Each test then writes input files into the folder behind the
 * share, drives the download or upload screen and checks the database tables and export.txt. After
 * each test the folder is emptied, so one test's export.txt cannot trigger another test's
 * overwrite question.
 */
package lv.lannonix.lisinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Inventory;
import lv.lannonix.database.WarehouseDocument;
import lv.lannonix.database.WarehouseDocumentDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Text-file mode against the test Samba share that samba/share.sh starts on 127.0.0.1. */
public class TextFileModeTest extends AppTestCase {

    /**
     * This local folder is the one the share serves: files written here are what the app
     * downloads, and its export.txt is what the app uploads.
     */
    private static final File SHARE = new File("/tmp/lisinventory-samba/share");
    /**
     * The input files are encoded in windows-1257, the Baltic code page, so letters such as Ā and
     * ķ are stored as single bytes, as the app is expected to read them.
     */
    private static final Charset WINDOWS_1257 = Charset.forName("windows-1257");

    private MainActivity main;

    /**
     * These preferences are set before any test calls startMain, so the main screen starts in
     * text-file mode with these paths.
     */
    @Before
    public void start() {
        setPref("list_pref_info_type", "TextFiles");
        setPref("text_pref_share_root", "127.0.0.1/lis");
        setPref("text_pref_user_name", "lisuser");
        setPref("text_pref_password", "lispass");
        setPref("text_pref_client_path", "clients.txt");
        setPref("text_pref_sub_client_path", "subclients.txt");
        setPref("text_pref_product_path", "products.txt");
        setPref("text_pref_output_path", "export.txt");
    }

    @After
    public void emptyShare() {
        for (File file : SHARE.listFiles()) {
            file.delete();
        }
    }

    /**
     * setWritable(true, false) grants write permission to every user, not only the file's owner.
     */
    private void write(String name, String text) throws Exception {
        File file = new File(SHARE, name);
        Files.write(file.toPath(), text.getBytes(WINDOWS_1257));
        file.setWritable(true, false);
    }

    private String exported() throws Exception {
        return new String(Files.readAllBytes(new File(SHARE, "export.txt").toPath()));
    }

    private void inventory(String barcode, float amount) {
        Inventory row = new Inventory();
        row.Barcode = barcode;
        row.Amount = amount;
        DatabaseHandler.bartenderDb.insertInventory(row);
    }

    @Test
    public void downloadReadsTheShareFiles() throws Exception {
        // Two clients are written, and the second has an empty last field. Lines end with CRLF.
        write("clients.txt", "101;42;SIA Ābele;LV40003000001\r\n102;7;AS Ķekava;\r\n");
        write("subclients.txt", "201;1-1;Ābele, Liepāja;101\r\n");
        write("products.txt", "1001;4750000000011;M-01;Rupjmaize ar ķimenēm;Maize;1,35;12\r\n");
        main = startMain().get();
        // A null result means the download ended without any alert.
        assertNull(clickAndWait(open(click(main, R.id.textDownload)).get(), R.string.download_all));
        assertEquals(2, count("clients"));
        // The sort code 42 comes back zero-padded to ten digits, "0000000042".
        assertEquals("SIA Ābele 0000000042", value("SELECT ClientName || ' ' || SortClientCode FROM clients WHERE ClientID = '101'"));
        assertEquals("Ābele, Liepāja", value("SELECT SubClientName FROM subclients WHERE ClientID = '101'"));
        // The price "1,35" uses a decimal comma and is stored as the number 1.35.
        assertEquals("Rupjmaize ar ķimenēm 1.35", value("SELECT productname || ' ' || round(productprice, 2) FROM products"));

        // files that can't be read leave the tables as they were
        for (String name : new String[]{"clients.txt", "subclients.txt", "products.txt"}) {
            new File(SHARE, name).delete();
        }
        String alert = clickAndWait(open(click(main, R.id.textDownload)).get(), R.string.download_all);
        // The alert starts with the error heading and then lists each group that failed on its own
        // line, with every line ending in CRLF.
        assertEquals(main.getString(R.string.error_downloading) + "\r\n" + main.getString(R.string.clients) + "\r\n"
                + main.getString(R.string.subclients) + "\r\n" + main.getString(R.string.products) + "\r\n", alert);
        // The counts still match the first download, 2 clients, 1 subclient and 1 product, so a
        // failed read leaves the old rows in place.
        assertEquals(2, count("clients"));
        assertEquals(1, count("subclients"));
        assertEquals(1, count("products"));
    }

    @Test
    public void uploadInventoryWritesTheOutputFileAndAsksBeforeOverwriting() throws Exception {
        main = startMain().get();
        inventory("4750000000011", 2.5f);
        inventory("4750000000028", 10.5f);
        UploadManagerActivity upload = (UploadManagerActivity) open(click(main, R.id.textUpload)).get();
        assertNull(clickAndWait(upload, R.string.upload_inventory));
        // Each inventory row becomes "-,A,barcode,amount,," with a CRLF ending, and the float 2.5f
        // prints as 2.5. After a successful upload the inventorylist table is empty.
        assertEquals("-,A,4750000000011,2.5,,\r\n-,A,4750000000028,10.5,,\r\n", exported());
        assertEquals(0, count("inventorylist"));

        // export.txt is still on the share from the first upload, so this upload must ask before
        // overwriting it.
        inventory("4750000000035", 1.5f);
        // The test answers No first and then Yes. The reset before each round makes
        // getLatestAlertDialog return the question from this round.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            ShadowAlertDialog.reset();
            view(upload, R.string.upload_inventory).performClick();
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.file_already_exists), shadowOf(question).getMessage().toString());
            question.getButton(button).performClick();
            // Answering No must leave both the file and the new inventory row untouched.
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                assertEquals("-,A,4750000000011,2.5,,\r\n-,A,4750000000028,10.5,,\r\n", exported());
                assertEquals(1, count("inventorylist"));
            }
        }
        // After Yes, a progress dialog is shown while the upload runs, and the checks wait until
        // it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The file is replaced, not appended to, so it holds only the new row.
        assertEquals("-,A,4750000000035,1.5,,\r\n", exported());
        assertEquals(0, count("inventorylist"));
    }

    @Test
    public void uploadDocumentsWritesHeaderAndRowLines() throws Exception {
        main = startMain().get();
        // The first document has client 101 and the second has no client. Both share subclient
        // 201.
        String[] clients = {"101", ""};
        for (int d = 0; d < clients.length; d++) {
            WarehouseDocument doc = new WarehouseDocument();
            doc.DocumentID = "doc" + d;
            doc.ClientID = clients[d];
            doc.SubClientID = "201";
            DatabaseHandler.bartenderDb.insertWarehouseDocument(doc);
            WarehouseDocumentDetail row = new WarehouseDocumentDetail();
            row.DocumentID = doc.DocumentID;
            // The details get the barcodes 4750000000010 for doc0 and 4750000000011 for doc1.
            row.Barcode = "475000000001" + d;
            row.Amount = 3.5f;
            DatabaseHandler.bartenderDb.insertWarehouseDocumentDetail(row);
        }
        UploadManagerActivity upload = (UploadManagerActivity) open(click(main, R.id.textUpload)).get();
        assertNull(clickAndWait(upload, R.string.upload_documents));
        String[] lines = exported().split("\r\n");
        // There are three lines. doc1, which has no client, gives only its row line. doc0 gives a
        // K header line followed by its B row line.
        assertEquals(3, lines.length);
        assertEquals("-,B,4750000000011,3.5,,,", lines[0]);
        // The header holds client 101, subclient 201, a 0, an empty field, a date of two, two and
        // four digits followed by a literal $, and an hh:mm time.
        assertTrue(lines[1], lines[1].matches("-,K,101,201,0,,\\d\\d\\.\\d\\d\\.\\d{4}\\$,\\d\\d:\\d\\d,"));
        assertEquals("-,B,4750000000010,3.5,,,", lines[2]);
        // A successful upload empties both document tables.
        assertEquals(0, count("wd"));
        assertEquals(0, count("wddet"));
    }

    @Test
    public void wrongPasswordKeepsTheRows() throws Exception {
        // Only the password is wrong, so the upload reaches the share and fails there.
        setPref("text_pref_password", "wrong");
        main = startMain().get();
        inventory("4750000000011", 2.5f);
        UploadManagerActivity upload = (UploadManagerActivity) open(click(main, R.id.textUpload)).get();
        // The failure is reported as an alert, and the inventory row remains in the table.
        assertEquals(main.getString(R.string.error_uploading_inventory), clickAndWait(upload, R.string.upload_inventory));
        assertEquals(1, count("inventorylist"));
        assertFalse(new File(SHARE, "export.txt").exists());
    }
}
