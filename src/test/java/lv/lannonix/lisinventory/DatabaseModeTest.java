/*
 * Runs the app in database mode against a WarehouseService started on a free local port. Each test
 * gets its own copy of the files under stubs/warehouse/data, so downloads read from a temporary
 * folder and uploads are written into one. The tests stop the service partway and then restart it
 * on the same port. This checks that a failed exchange leaves local tables and files as they were
 * and shows the matching alert. It also checks that a later success empties the sent tables and
 * leaves the received files in the uploads folder.
 */
package lv.lannonix.lisinventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Inventory;
import lv.lannonix.database.WarehouseDocument;
import lv.lannonix.database.WarehouseDocumentDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import warehouse.WarehouseService;

/** Database mode against the warehouse service stand-in on 127.0.0.1. */
public class DatabaseModeTest extends AppTestCase {

    /**
     * Gives each test fresh data and uploads folders that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer service;
    private File data;
    private File uploads;
    private int port;

    @Before
    public void startService() throws Exception {
        data = temp.newFolder("data");
        // Only a path is built here. The service is handed it as the place where received uploads
        // go.
        uploads = new File(temp.getRoot(), "uploads");
        // Copying keeps the shared stub files untouched when a test overwrites Clients.xml in its
        // own copy.
        for (File file : new File("stubs/warehouse/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // Port 0 lets the system pick a free port. The chosen one is read back and stored, so
        // every restart reuses it and the preferences stay valid.
        service = WarehouseService.start(0, data, uploads);
        port = service.getAddress().getPort();
        // Written before MainActivity starts, so the app's first read of the settings already sees
        // database mode and this address.
        setPref("list_pref_info_type", "Database");
        setPref("text_pref_ip_address", "127.0.0.1");
        setPref("text_pref_port", String.valueOf(port));
        setPref("text_pref_note", "test");
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    /**
     * Looks through the whole window for any view whose text contains the no_connection string, so
     * the warning is found wherever the layout puts it.
     */
    private boolean showsNoConnection(MainActivity main) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.no_connection), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void connectionWarningAndGuardsFollowTheService() throws Exception {
        // Stopped before MainActivity starts, so the app's first connection check already fails.
        service.stop(0);
        MainActivity main = startMain().get();
        waitFor(() -> showsNoConnection(main));
        // With no connection, each button starts no screen and shows the same alert. reset clears
        // that alert so the next waitForAlert cannot return the previous one.
        for (int button : new int[]{R.id.textUpload, R.id.textDownload}) {
            assertNull(click(main, button));
            assertEquals(main.getString(R.string.no_connection_to_grins), waitForAlert());
            ShadowAlertDialog.reset();
        }

        // Restarts on the same port, then taps the retry text. Once the warning is gone, both
        // buttons start their manager screens.
        service = WarehouseService.start(port, data, uploads);
        click(main, R.string.retry);
        waitFor(() -> !showsNoConnection(main));
        assertEquals(UploadManagerActivity.class.getName(), click(main, R.id.textUpload).getComponent().getClassName());
        assertEquals(DownloadManagerActivity.class.getName(), click(main, R.id.textDownload).getComponent().getClassName());
    }

    @Test
    public void downloadAllFillsTheTables() throws Exception {
        // Before a department is chosen, download all fills five tables with two rows each but
        // leaves products empty, and the closing alert is products_not_loaded.
        ActivityController<MainActivity> main = startMain();
        assertEquals(main.get().getString(R.string.products_not_loaded),
                clickAndWait(open(click(main.get(), R.id.textDownload)).get(), R.string.download_all));
        String[] tables = {"departmentlist", "agents", "clients", "subclients", "documenttypes", "products"};
        int[] counts = new int[tables.length];
        for (int i = 0; i < tables.length; i++) {
            counts[i] = count(tables[i]);
        }
        assertArrayEquals(new int[]{2, 2, 2, 2, 2, 0}, counts);

        // After department 2 is chosen, pausing and resuming gives MainActivity its lifecycle
        // callbacks before the next click.
        setPref("list_pref_department", "2");
        main.pause().resume();
        // A truncated Clients.xml makes only the clients section fail. The alert names that
        // section, each line ending in CRLF, and products now holds one row.
        Files.write(new File(data, "Clients.xml").toPath(), "<NewDataSet><clients><ClientID>1".getBytes(StandardCharsets.UTF_8));
        String alert = clickAndWait(open(click(main.get(), R.id.textDownload)).get(), R.string.download_all);
        assertEquals(main.get().getString(R.string.error_downloading) + "\r\n" + main.get().getString(R.string.clients) + "\r\n", alert);
        assertEquals(1, count("products"));
        assertEquals("Ķiploki", value("SELECT productname FROM products"));

        // a service that stops answering leaves every table as it was, and each section is named
        DownloadManagerActivity download = (DownloadManagerActivity) open(click(main.get(), R.id.textDownload)).get();
        // Snapshot taken after the partial download and before the service stops. The screen was
        // opened first because the main screen refuses to start it without a connection.
        for (int i = 0; i < tables.length; i++) {
            counts[i] = count(tables[i]);
        }
        service.stop(0);
        // The alert lists the failed sections in this order, which differs from the order of the
        // tables array.
        String[] sections = {main.get().getString(R.string.departments), main.get().getString(R.string.agents),
                main.get().getString(R.string.products), main.get().getString(R.string.clients),
                main.get().getString(R.string.subclients), main.get().getString(R.string.document_types)};
        assertEquals(main.get().getString(R.string.error_downloading) + "\r\n" + String.join("\r\n", sections) + "\r\n",
                clickAndWait(download, R.string.download_all));
        // The table name is the assertion message, so a failure names the table whose count
        // changed.
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], counts[i], count(tables[i]));
        }
    }

    @Test
    public void uploadInventorySendsEveryRowInChunks() throws Exception {
        // Department 1 is the department id the row lines below begin with.
        setPref("list_pref_department", "1");
        MainActivity main = startMain().get();
        UploadManagerActivity upload = (UploadManagerActivity) open(click(main, R.id.textUpload)).get();
        // With inventorylist empty, the upload still ends with error_uploading_inventory, and the
        // service stores nothing.
        assertEquals(main.getString(R.string.error_uploading_inventory), clickAndWait(upload, R.string.upload_inventory));
        assertEquals(0, uploads.list().length);

        StringBuilder expected = new StringBuilder();
        // equal rows, then two longer ones: with the end mark, exactly three chunks of 1200
        for (int i = 0; i < 178; i++) {
            Inventory row = new Inventory();
            row.DepartmentID = "1";
            // Worked numbers: each of the 176 equal rows is "1;477000000010;1.5\r\n", 20 chars,
            // totalling 3520. The two rows with barcodes 4750000000176 and 4750000000177 are 21
            // chars each, totalling 42. So 3562 plus the end mark must equal 3600.
            row.Barcode = String.valueOf(i < 176 ? 477000000010L : 4750000000000L + i);
            row.Amount = 1.5f;
            DatabaseHandler.bartenderDb.insertInventory(row);
            // The line format is department;barcode;amount, followed by CRLF.
            expected.append("1;").append(row.Barcode).append(";1.5\r\n");
        }
        assertEquals(3 * 1200, expected.length() + WarehouseService.END_MARK.length());
        // a service that stops answering ends the upload with an error and keeps the rows
        service.stop(0);
        // A failed upload keeps all 178 rows in the table.
        assertEquals(main.getString(R.string.error_uploading_inventory), clickAndWait(upload, R.string.upload_inventory));
        assertEquals(178, count("inventorylist"));
        service = WarehouseService.start(port, data, uploads);
        // Clears the earlier error alert so the next result reflects only this upload.
        ShadowAlertDialog.reset();
        // Null means no alert followed the progress dialog, so the upload succeeded.
        assertNull(clickAndWait(upload, R.string.upload_inventory));

        // A single stored file holds every chunk joined. Its text equals the rows without the end
        // mark.
        File[] stored = uploads.listFiles();
        assertEquals(1, stored.length);
        assertEquals(expected.toString(), new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8));
        // After success, the table is emptied and result.txt is gone, leaving one backup whose
        // name starts with result_.
        assertEquals(0, count("inventorylist"));
        File barcodeReader = new File(Environment.getExternalStorageDirectory(), "BarcodeReader");
        assertFalse(new File(barcodeReader, "result.txt").exists());
        String[] backups = new File(barcodeReader, "Data/BackUp").list();
        assertEquals(1, backups.length);
        assertTrue(backups[0].startsWith("result_"));

        // a last piece that the stopped service can't take keeps its row as well
        Inventory row = new Inventory();
        // One short row, under one chunk, checks that a last partial piece also keeps its row when
        // sending fails.
        row.Barcode = "4750000000011";
        row.Amount = 2.5f;
        DatabaseHandler.bartenderDb.insertInventory(row);
        service.stop(0);
        assertEquals(main.getString(R.string.error_uploading_inventory), clickAndWait(upload, R.string.upload_inventory));
        assertEquals(1, count("inventorylist"));
    }

    @Test
    public void uploadDocumentsSendsEachDocumentWithItsRows() throws Exception {
        // Two documents, with 30 and 60 rows, give 90 detail rows in total.
        setPref("list_pref_department", "1");
        MainActivity main = startMain().get();
        for (int d = 1; d <= 2; d++) {
            WarehouseDocument doc = new WarehouseDocument();
            doc.DocumentID = "doc" + d;
            doc.DocumentTypeID = "301";
            doc.DepartmentID = "1";
            doc.ClientID = "101";
            doc.SubClientID = "201";
            doc.AgentID = "11";
            doc.DocumentNumber = "2026_12_18_" + d;
            DatabaseHandler.bartenderDb.insertWarehouseDocument(doc);
            for (int r = 1; r <= d * 30; r++) {
                WarehouseDocumentDetail row = new WarehouseDocumentDetail();
                row.DocumentDetailID = "doc" + d + "-row" + r;
                row.DocumentID = doc.DocumentID;
                row.Sortorder = String.valueOf(r);
                row.ProductID = "1001";
                row.Barcode = "4750000000011";
                row.Amount = r;
                DatabaseHandler.bartenderDb.insertWarehouseDocumentDetail(row);
            }
        }
        UploadManagerActivity upload = (UploadManagerActivity) open(click(main, R.id.textUpload)).get();
        // a document file that can't be written keeps the documents in the tables
        File dataFolder = new File(Environment.getExternalStorageDirectory(), "BarcodeReader/Data");
        // A plain file at BarcodeReader/Data takes the place of the folder the document files go
        // into. The parent is made first so createNewFile can succeed.
        dataFolder.getParentFile().mkdirs();
        assertTrue(dataFolder.createNewFile());
        assertEquals(main.getString(R.string.error_uploading_documents), clickAndWait(upload, R.string.upload_documents));
        assertEquals(2, count("wd"));
        assertEquals(90, count("wddet"));
        // Removed so the next upload can create the folder.
        dataFolder.delete();
        // a service that stops answering ends the upload with an error; the files wait for the next one
        service.stop(0);
        assertEquals(main.getString(R.string.error_uploading_documents), clickAndWait(upload, R.string.upload_documents));
        // The failed send leaves exactly two entries in Data, one per document.
        assertEquals(2, dataFolder.list().length);
        service = WarehouseService.start(port, data, uploads);
        // Null means no alert followed the progress dialog, so both documents were sent.
        assertNull(clickAndWait(upload, R.string.upload_documents));

        File[] stored = uploads.listFiles();
        assertEquals(2, stored.length);
        for (File file : stored) {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Files are matched by content, not by name. Splitting with limit -1 keeps trailing
            // empties, so the piece count minus one equals the number of wddet elements.
            int d = xml.contains("<wdocix>doc1</wdocix>") ? 1 : 2;
            assertTrue(xml, xml.startsWith("<doc><wd><wdocix>doc" + d + "</wdocix>") && xml.endsWith("</doc>"));
            assertEquals(d * 30, xml.split("<wddet>", -1).length - 1);
        }
        // Success empties both tables and leaves backups named after each document number with a
        // .wd suffix.
        assertEquals(0, count("wd"));
        assertEquals(0, count("wddet"));
        File backUp = new File(Environment.getExternalStorageDirectory(), "BarcodeReader/Data/BackUp");
        assertTrue(new File(backUp, "2026_12_18_1.wd").exists() && new File(backUp, "2026_12_18_2.wd").exists());
    }
}
