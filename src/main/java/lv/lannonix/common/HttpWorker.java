/*
 * Exchanges data with a warehouse HTTP service whose base URL comes from Settings.IP and an
 * optional Settings.Port, using blocking GET requests on the calling thread, each made after
 * lifting StrictMode. downloadData caches a reference XML in private storage and returns a parser
 * over the cached copy, while checkConnection probes connection.xml. uploadInventory gets its text
 * from generateInventoryString, sends it as Base64 chunks under one random key, and on final
 * acceptance runs DeleteResults. uploadWarehouseDocuments writes each wd row to a .wd file,
 * empties its tables, and hands the folder to sendWarehouseDocuments, which uploads each file the
 * same way and moves it to BackUp.
 */
package lv.lannonix.common;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.WarehouseDocument;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpWorker {

    /**
     * Resource paths appended to the service base URL; urlProducts ends in an open dep= query
     * parameter whose value goes after it.
     */
    public static final String urlDepartments = "department.xml";
    public static final String urlProducts = "productsandroid.xml?dep=";
    public static final String urlDocumentTypes = "DocumentTypes.xml";
    public static final String urlSubClients = "SubClients.xml";
    public static final String urlClients = "Clients.xml";
    public static final String urlAgents = "Agents.xml";
    /**
     * Connect timeouts in milliseconds: 30 s for data requests and 0.3 s for the probe in
     * checkConnection. They bound only the connect step, not the reading of the reply.
     */
    public static final int connectionTimeout = 30000;
    public static final int connectionTimeoutTiny = 300;

    /**
     * Fetches the resource, caches the body in a private file named after urlPath, then returns a
     * parser reading that file; returns null on any failure.
     */
    public static XmlPullParser downloadData(Context context, String key, String urlPath) {
        // Stays null unless every step succeeds, so callers must handle a null parser.
        XmlPullParser xmlParser = null;
        try {

            // Lifts this thread's StrictMode checks so the blocking call below does not throw
            // NetworkOnMainThreadException on the UI thread; the policy stays set for the thread
            // afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String url = "";

            if(Settings.Port.equals("")){
                url = "http://"+Settings.IP+"/Warehouse_ExternalDeviceWorker.Start/"+urlPath;
            } else{
                url = "http://"+Settings.IP+":"+Settings.Port+"/Warehouse_ExternalDeviceWorker.Start/"+urlPath;
            }

            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setConnectTimeout(connectionTimeout);
            // getInputStream sends the GET and throws on a connect failure or an HTTP error
            // status; the outer catch turns that into a null result.
            InputStream inputStream = connection.getInputStream();
            StringBuilder sb = inputStreamToString(inputStream);
            String result = sb.toString();

            // The body is parsed from the saved file rather than from memory, so urlPath must be a
            // usable file name; a value such as "productsandroid.xml?dep=5" becomes the literal
            // file name.
            writeToXml(urlPath, result, context);

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // Opens the copy that was just written; the stream goes to the parser, so the
                // caller reads it through the returned parser.
                InputStream in_s = context.openFileInput(urlPath);
                // With namespace processing off, tag names come back exactly as written, prefixes
                // included.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser work it out from the XML declaration or byte
                // order mark.
                parser.setInput(in_s, null);
                xmlParser = parser;

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlParser;
    }

    /**
     * Joins the reply's lines with no separator, since readLine strips line endings, so a body of
     * ok followed by a newline becomes "ok", the value the callers compare against. On a read
     * error it returns whatever was read so far.
     */
    private static StringBuilder inputStreamToString(InputStream is) {
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
            rd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Writes the string to a file in the app's private internal storage and replaces any earlier
     * file of that name; errors are only printed and nothing is returned.
     */
    public static void writeToXml(String fileName, String xml, Context context) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.append(xml);
            outputStreamWriter.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once unless Settings.InfoType is "Database"; only then does it request
     * connection.xml. The joined reply must equal "ok" exactly, case included. Any other reply, a
     * refused connection, or no connection within 300 ms gives false.
     */
    public static Boolean checkConnection() {
        Boolean isConnected = false;

        if (Settings.InfoType.equals("Database")) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                String url = "";
                if(Settings.Port.equals("")){
                    url = "http://"+Settings.IP+"/Warehouse_ExternalDeviceWorker.Start/connection.xml";
                } else{
                    url = "http://"+Settings.IP+":"+Settings.Port+"/Warehouse_ExternalDeviceWorker.Start/connection.xml";
                }

                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                connection.setConnectTimeout(connectionTimeoutTiny);

                InputStream inputStream = connection.getInputStream();

                StringBuilder sb = inputStreamToString(inputStream);
                String result = sb.toString();

                if (result.equals("ok")) {
                    isConnected = true;
                } else {
                    isConnected = false;
                }
            } catch (Exception e) {
                isConnected = false;
            }
        } else {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Sends the whole inventory as one upload and returns true only when the last slice is
     * answered "allok", after which DeleteResults clears the local results. An empty inventory
     * returns false without making any request.
     */
    public static Boolean uploadInventory() {
        Boolean isSent = false;

        // One key for every chunk of this upload, so each request carries the same key value.
        String key = UUID.randomUUID().toString();
        String text = generateInventoryString();
        if (!text.isEmpty()) {

            // The fixed suffix is added before slicing, so it travels in the last request. It adds
            // 38 characters, so 2500 characters of rows become 2538 and are sent as 1200, 1200 and
            // a final 138.
            text += "|6AB4EE2B-D647-4595-BC74-BC838D52245C|";
            int chunkSize = 1200;

            // The loop ends when text becomes empty, or on a failed request or a rejected reply,
            // which leaves isSent false and the local results in place.
            while (text.length() > 0) {
                // Non-final slices are exactly 1200 characters. A remainder of 1200 or fewer goes
                // to the final branch, so a text of exactly 1200 characters is sent in a single
                // final request.
                if (text.length() > chunkSize) {
                    try {

                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        String url = "";

                        if(Settings.Port.equals("")){
                            // NO_WRAP keeps the encoded chunk on one line, so no newline
                            // characters enter the query string.
                            url = "http://"+Settings.IP+"/Warehouse_ExternalDeviceWorker.Start/inv.xml?note="+Settings.Note+"&key="+key+"&inv=" + Base64.encodeToString(text.substring(0, chunkSize).getBytes(), Base64.NO_WRAP);
                        } else{
                            url = "http://"+Settings.IP+":"+Settings.Port+"/Warehouse_ExternalDeviceWorker.Start/inv.xml?note="+Settings.Note+"&key="+key+"&inv=" + Base64.encodeToString(text.substring(0, chunkSize).getBytes(), Base64.NO_WRAP);
                        }

                        URL urlConnection = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                        connection.setConnectTimeout(connectionTimeout);
                        InputStream inputStream = connection.getInputStream();
                        StringBuilder sb = inputStreamToString(inputStream);
                        String result = sb.toString();

                        if (result.equalsIgnoreCase("ok")) {
                            // The text advances by 1200 characters only after the server answers
                            // "ok" for this slice.
                            text = text.substring(chunkSize);
                        } else {
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    try {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        String url = "";
                        if(Settings.Port.equals("")){
                            url = "http://"+Settings.IP+"/Warehouse_ExternalDeviceWorker.Start/inv.xml?note="+Settings.Note+"&key="+key+"&inv=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                        } else{
                            url = "http://"+Settings.IP+":"+Settings.Port+"/Warehouse_ExternalDeviceWorker.Start/inv.xml?note="+Settings.Note+"&key="+key+"&inv=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                        }

                        URL urlConnection = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                        connection.setConnectTimeout(connectionTimeout);
                        InputStream inputStream = connection.getInputStream();
                        StringBuilder sb = inputStreamToString(inputStream);
                        String result = sb.toString();

                        // The final slice must be answered "allok"; a plain "ok" here counts as a
                        // rejection and leaves isSent false.
                        if (result.equalsIgnoreCase("allok")) {
                            isSent = true;
                            text = "";
                            // Local results are cleared only after this final acceptance, so a
                            // failed upload keeps the table rows and result.txt.
                            DeleteResults();
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        } else {
            isSent = false;
        }
        return isSent;
    }

    /**
     * Calls deleteAll on inventorylist. Then, if BarcodeReader/result.txt exists on external
     * storage, it moves that file into BarcodeReader/Data/BackUp under a timestamped name.
     */
    private static void DeleteResults() {
        Calendar calendar = Calendar.getInstance();

        DatabaseHandler.bartenderDb.deleteAll("inventorylist");

        File sdcard = Environment.getExternalStorageDirectory();
        String file_path = sdcard.toString();

        File myFile = new File(file_path + "/BarcodeReader/result.txt");
        // The month is Calendar.MONTH plus 1 because that field counts from 0. Month and day are
        // not padded, so month 3 and day 7 give result_<year>_3_7_<HHmmss>.txt.
        if (myFile.exists()) {
            // 24-hour clock with minutes and seconds padded, so 14:05:09 gives "140509".
            String deleteDate = "result_" + String.valueOf(calendar.get(Calendar.YEAR)) + "_" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "_" +
                    String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "_" + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", calendar.get(Calendar.MINUTE)) + String.format("%02d", calendar.get(Calendar.SECOND)) + ".txt";

            String newDir = Environment.getExternalStorageDirectory() + "/BarcodeReader/Data/BackUp";

            File saveDir = new File(newDir);
            // mkdirs does nothing when BackUp already exists.
            saveDir.mkdirs();

            myFile.renameTo(new File(saveDir, deleteDate));
            Log.v("DELETED", "deleted");
        }
    }

    /**
     * Reads every inventorylist row, left-joined to departmentlist, into one string of
     * departmentId;barcode;amount lines, each ending in CRLF, and overwrites
     * BarcodeReader/result.txt with it in UTF-8. When the table has no rows it returns an empty
     * string and writes no file.
     */
    public static String generateInventoryString() {

        String tableName = "inventorylist as INV left join departmentlist as DEP on INV.departmentid = DEP.departmentid";
        // Each CASE turns SQL NULL into an empty string, so getString does not return null and the
        // replace calls below cannot throw NullPointerException.
        String[] columns = new String[]{"CASE WHEN INV.barcode IS NULL THEN '' ELSE INV.barcode END as Barcode",
                "CASE WHEN DEP.departmentcode IS NULL THEN '' ELSE DEP.departmentcode END as DepartmentCode",
                "CASE WHEN INV.departmentid IS NULL THEN '' ELSE INV.departmentid END as DepartmentId","CASE WHEN INV.amount IS NULL THEN '' ELSE INV.amount END as Amount"};

        // The joined FROM clause is passed as the table name and the CASE expressions as the
        // column list.
        Cursor allRows = DatabaseHandler.bartenderDb.getAllRowsJoined(tableName, columns, null, null);
        String text = "";

        if (allRows.moveToFirst()) {
            do {

                String _departmentId = allRows.getString(allRows.getColumnIndex("DepartmentId"));
                String _departmentCode = allRows.getString(allRows.getColumnIndex("DepartmentCode"));
                String _barcode = allRows.getString(allRows.getColumnIndex("Barcode"));
                String _amount = allRows.getString(allRows.getColumnIndex("Amount"));

                // The template fills department id, barcode and amount in that order, so
                // department 3, barcode 12345 and amount 2 give "3;12345;2" followed by CRLF.
                text += (""
                        + "$DepartmentId$;$Barcode$;$Amount$".replace("$DepartmentId$", _departmentId)
                        .replace("$DepartmentCode$", _departmentCode)
                        .replace("$Barcode$", _barcode)
                        .replace("$Amount$", _amount))
                        + "\r\n";
            } while (allRows.moveToNext());
            allRows.close();

            File sdcard = Environment.getExternalStorageDirectory();

            String file_path = sdcard.toString();
            File myDir = new File(file_path + "/BarcodeReader");
            myDir.mkdirs();

            // Replaces any earlier result.txt; DeleteResults moves this file into BackUp once the
            // upload is accepted.
            String fileName = "result" + ".txt";
            File myFile = new File(myDir, fileName);
            try {
                FileOutputStream out = new FileOutputStream(myFile);
                byte[] data = text.getBytes("UTF-8");
                out.write(data);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     * Exports each row of the wd table to a .wd XML file in BarcodeReader/Data, empties the wd and
     * wddet tables, and then sends every file in that folder, including files left by earlier
     * failed runs. Returns true only when sendWarehouseDocuments succeeds. An empty or missing
     * folder gives false even though the tables were emptied.
     */
    public static boolean uploadWarehouseDocuments() {
        boolean isSent = false;
        // Columns are read by name, so the TblWarehouseDocumentsKeys projection must include every
        // name used below; otherwise getColumnIndex returns -1.
        Cursor allRows = DatabaseHandler.bartenderDb.getAllRows("wd", DatabaseHandler.TblWarehouseDocumentsKeys, null, null);

        ArrayList<WarehouseDocument> warehouseDocumentArrayList = new ArrayList<>();
        if (allRows.moveToFirst()) {
            do {
                WarehouseDocument warehouseDocument = new WarehouseDocument();
                warehouseDocument.KeyID = allRows.getLong(allRows.getColumnIndex("keypx"));
                warehouseDocument.DocumentID = allRows.getString(allRows.getColumnIndex("wdocix"));
                warehouseDocument.DocumentTypeID = allRows.getString(allRows.getColumnIndex("wdt"));
                warehouseDocument.DepartmentID = allRows.getString(allRows.getColumnIndex("DepartmentId"));
                warehouseDocument.AgentID = allRows.getString(allRows.getColumnIndex("Resident_Agent"));
                warehouseDocument.ClientID = allRows.getString(allRows.getColumnIndex("Resident_ClientId"));
                warehouseDocument.SubClientID = allRows.getString(allRows.getColumnIndex("Resident_SubClientId"));
                warehouseDocument.DocumentNumber = allRows.getString(allRows.getColumnIndex("doc_number"));
                warehouseDocumentArrayList.add(warehouseDocument);
            } while (allRows.moveToNext());
        }
        // The cursor is closed before any file or network work, which runs over the copied list.
        allRows.close();

        for (WarehouseDocument warehouseDocument : warehouseDocumentArrayList) {
            String docNumber = warehouseDocument.DocumentNumber;
            // Only this exact declaration, with double quotes and UTF-8, is removed, so the saved
            // file starts at the document element.
            String xml = XmlParser.createDocumentXml(warehouseDocument).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
            // A document that could not be written stops the upload before the tables are emptied.
            if (!saveWarehouseDocumentToFile(xml, docNumber)) {
                return false;
            }
        }

        // The tables are emptied as soon as every document exists as a file, before any request is
        // made, so the sending below works from the .wd files alone.
        DatabaseHandler.bartenderDb.deleteAll("wd");
        DatabaseHandler.bartenderDb.deleteAll("wddet");

        // The same folder that saveWarehouseDocumentToFile writes to.
        String path = Environment.getExternalStorageDirectory() + "/BarcodeReader"+"/Data";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        if (directory.exists()) {
            // The listing includes the BackUp subfolder; sendWarehouseDocuments skips it because
            // it is not a plain file.
            File[] files = directory.listFiles();
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
            }
            Log.v("wdfilles.length", String.valueOf(files.length));

            // isSent is false when sendWarehouseDocuments stops on a failed request or a rejected
            // reply.
            if (files.length != 0) {
                try {
                    isSent = sendWarehouseDocuments(files, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    isSent = false;
                }
            }
        }

        return isSent;
    }

    /**
     * Sends each .wd file in 1000-character chunks under its own key, then moves it to BackUp and
     * removes backups older than 5 days. Returns false at the first failed request or rejected
     * reply.
     */
    public static boolean sendWarehouseDocuments(File[] files, String filePath) {


        for (int i = 0; i < files.length; i++) {
            // Only plain files whose path contains ".wd" are sent; the BackUp folder fails isFile
            // and is skipped.
            if (files[i].isFile() && files[i].toString().contains(".wd")) {
                Log.v("wdfilles", files[i].toString());
                Log.v("filePath", filePath);

                String text = "";
                try {
                    // The file's lines are joined without separators. If reading throws, text
                    // stays empty and only the suffix is sent.
                    text = getStringFromFile(files[i].toString()).toString();
                    Log.v("text before ", text);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // A fresh key for each file, so the chunks of one document share a key that
                // differs from those of other documents.
                String Key = UUID.randomUUID().toString();
                Log.v("Key=", Key);
                text += "|6AB4EE2B-D647-4595-BC74-BC838D52245C|";
                Log.v("text:", text);

                // A 2100-character text is sent as 1000, 1000 and a final 100; a text of exactly
                // 1000 characters goes straight to the final branch.
                int chunkSize = 1000;
                String result = "";

                // text shrinks by 1000 after each accepted chunk and becomes empty after the final
                // one, which ends the loop.
                while (text.length() > 0) {
                    Log.v("Length", String.valueOf(text.length()));
                    if (text.length() > chunkSize) {

                        Log.v("text.length()", "text.length()= " + text.length());

                        try {
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            String url = "";
                            if(Settings.Port.equals("")){
                                url = "http://"+Settings.IP+"/Warehouse_ExternalDeviceWorker.Start/wd.xml?note="+Settings.Note+"&key="+ Key+"&wd=" + Base64.encodeToString(text.substring(0, chunkSize).getBytes(), Base64.NO_WRAP);
                            } else{
                                url = "http://"+Settings.IP+":"+Settings.Port+"/Warehouse_ExternalDeviceWorker.Start/wd.xml?note="+Settings.Note+"&key="+ Key+"&wd=" + Base64.encodeToString(text.substring(0, chunkSize).getBytes(), Base64.NO_WRAP);
                            }

                            URL urlConnection = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                            connection.setConnectTimeout(connectionTimeout);
                            InputStream inputStream = connection.getInputStream();
                            StringBuilder sb = inputStreamToString(inputStream);
                            result = sb.toString();
                            Log.v("resultConnect", result);

                            // An intermediate chunk must be answered "ok"; any other reply,
                            // "allok" included, returns false and leaves the file in Data.
                            if (result.equalsIgnoreCase("ok")) {
                                text = text.substring(chunkSize);
                            } else {
                                return false;
                            }

                        } catch (Exception e) {
                            // A failed request stops the method too; the file stays for the next
                            // run.
                            Log.e("ERROR", e.toString());
                            return false;
                        }
                    } else {

                        try {
                            Log.v("Allok", "here");
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            String url = "";
                            if(Settings.Port.equals("")){
                                url = "http://"+Settings.IP+"/Warehouse_ExternalDeviceWorker.Start/wd.xml?note="+Settings.Note+"&key="+ Key+"&wd=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                                Log.v("urlCon", url);
                            } else{
                                url = "http://"+Settings.IP+":"+Settings.Port+"/Warehouse_ExternalDeviceWorker.Start/wd.xml?note="+Settings.Note+"&key="+ Key+"&wd=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                                Log.v("urlCon", url);
                            }



                            URL urlConnection = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                            connection.setConnectTimeout(connectionTimeout);
                            InputStream inputStream = connection.getInputStream();
                            StringBuilder sb = inputStreamToString(inputStream);
                            result = sb.toString();
                            Log.v("resultConnect", result);

                            // The last chunk is accepted with either "allok" or "ok", unlike
                            // uploadInventory, which needs "allok".
                            if (result.equalsIgnoreCase("allok") || result.equalsIgnoreCase("ok")) {
                                text = "";
                            } else {
                                return false;
                            }

                        } catch (Exception e) {
                            Log.e("ERROR", e.toString());
                            return false;
                        }
                    }
                }

                // Sent successfully: move the file to backup and purge old backups
                if (result.equalsIgnoreCase("allok") || result.equalsIgnoreCase("ok")) {

                    // The file keeps its name when moved into the BackUp folder under filePath.
                    File file1 = files[i];
                    String newDir = filePath + "/BackUp";

                    File saveDir = new File(newDir);
                    saveDir.mkdirs();
                    File newFile = new File(saveDir, files[i].getName());
                    file1.renameTo(newFile);

                    File directory = new File(newDir);
                    File[] backupFiles = directory.listFiles();
                    for (int b = 0; b < backupFiles.length; b++) {
                        // Age is measured from lastModified. 5 * 24 * 60 * 60 * 1000 is
                        // 432,000,000 ms, or five days, which fits in an int without overflow.
                        if ((new Date().getTime() - backupFiles[b].lastModified()) > (5 * 24 * 60 * 60 * 1000)) {
                            backupFiles[b].delete();
                            Log.v("del", "deleted");
                        }
                    }
                }
            }
        }

        // Reached when every .wd file was sent, or when there were none to send.
        return true;
    }

    /**
     * Reads with the default charset and appends the lines back to back; the empty append adds
     * nothing, so line breaks are lost.
     */
    public static StringBuilder getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append("");
        }

        reader.close();
        return stringBuilder;
    }

    /**
     * Saves the XML as <fileName>.wd in BarcodeReader/Data, replacing any file with the same
     * document number; returns false if the file could not be written.
     */
    public static boolean saveWarehouseDocumentToFile(String xml, String fileName) {

        File sdcard = Environment.getExternalStorageDirectory();
        String file_path = sdcard.toString();
        File myDir = new File(file_path + "/BarcodeReader"+"/Data");
        // mkdirs creates both BarcodeReader and Data on external storage when they are missing.
        myDir.mkdirs();

        File myFile = new File(myDir, fileName + ".wd");

        if (myFile.exists()) {
            myFile.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(myFile);
            // Written as UTF-8, which getStringFromFile reads back with the Android default
            // charset, also UTF-8.
            byte[] data = xml.getBytes("UTF-8");
            out.write(data);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
