/*
 * Moves data between the device database and text files on an SMB share, using jcifs with the
 * given NTLM credentials. The three get methods each read one semicolon-separated file, decoded as
 * windows-1257, and build a list of client, subclient or product records. Each then replaces the
 * matching table in DatabaseHandler.bartenderDb inside one transaction. The two write methods read
 * local tables and write comma-separated lines ending in CRLF to the given path in a single write.
 * Every method catches all exceptions, prints the stack trace and returns false.
 */
package lv.lannonix.common;

import android.content.Context;
import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import lv.lannonix.database.Client;
import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Product;
import lv.lannonix.database.Subclient;

public class TextFileWorker {

    /**
     * Each line of the file becomes one Client, and no line is skipped, so a header line would be
     * stored as a client too. Fields are id, code, name and VAT number in that order, and any
     * missing trailing field becomes an empty string.
     */
    public static boolean getClients(String path, NtlmPasswordAuthentication auth, Context context){
        boolean ret = false;
        try {
            SmbFile smbFile =  new SmbFile(path, auth);

            // Network: read inputstream
            BufferedInputStream in = new BufferedInputStream(new SmbFileInputStream(smbFile));

            // readLine strips the line ending, whether LF or CRLF, so the last field holds no
            // stray carriage return.
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"windows-1257"));
            String line = br.readLine();
            Client client;

            ArrayList<Client> clientList = new ArrayList<>();

            while (line!=null){
                // String.split drops trailing empty fields, so "7;C1;;" gives only two parts and
                // the name and VAT number fall back to empty strings. An empty line gives one
                // empty part, storing a client with empty fields.
                String [] aline = line.split(";");
                client = new Client();

                if (aline.length > 0) client.ClientID = aline[0]; else client.ClientID = "";
                if (aline.length > 1) {
                    client.ClientCode = aline[1];
                    // The code is left-padded with zeros to ten characters so that text sorting
                    // follows numeric order: "123" becomes "0000000123". Spaces inside the code
                    // are turned into zeros too, and a code longer than ten characters is kept
                    // whole.
                    client.SortClientCode = String.format("%10s", aline[1]).replace(' ', '0');
                } else {
                    client.ClientCode = "";
                    client.SortClientCode = "";
                }
                if (aline.length > 2) client.ClientName = aline[2]; else client.ClientName = "";
                if (aline.length > 3) client.ClientVATNum = aline[3]; else client.ClientVATNum = "";

                clientList.add(client);

                line = br.readLine();
            }
            // Closing the reader also closes the SMB input stream beneath it.
            br.close();

            // The table is cleared only after the remote file was read, in the same transaction as
            // the inserts. If any insert throws, endTransaction runs without the success flag, so
            // the old rows come back.
            DatabaseHandler.bartenderDb.db.beginTransaction();
            try {
                DatabaseHandler.bartenderDb.deleteAll("clients");
                for (Client cli : clientList)
                {
                    DatabaseHandler.bartenderDb.insertClient(cli);
                }
                DatabaseHandler.bartenderDb.db.setTransactionSuccessful();
            } finally {
                DatabaseHandler.bartenderDb.db.endTransaction();
            }

            // Set only after the transaction has ended without an exception.
            ret = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same reading and storing scheme as getClients, for the subclients table. Fields are id,
     * code, name and the id of the owning client.
     */
    public static boolean getSubClients(String path, NtlmPasswordAuthentication auth, Context context){
        boolean ret = false;
        try {
            SmbFile smbFile =  new SmbFile(path, auth);

            // Network: read inputstream
            BufferedInputStream in = new BufferedInputStream(new SmbFileInputStream(smbFile));

            BufferedReader br = new BufferedReader(new InputStreamReader(in,"windows-1257"));
            String line = br.readLine();
            Subclient subClient;

            ArrayList<Subclient> subClientList = new ArrayList<>();

            while (line!=null){
                String [] aline = line.split(";");
                subClient = new Subclient();

                if (aline.length > 0) subClient.SubClientId = aline[0]; else subClient.SubClientId = "";
                if (aline.length > 1) {
                    subClient.SubClientCode = aline[1];
                    // Unlike the client code, the sort key here is the code as it stands, with no
                    // zero padding, so "10" sorts before "9".
                    subClient.SortSubClientCode = aline[1];
                } else {
                    subClient.SubClientCode = "";
                    subClient.SortSubClientCode = "";
                }
                if (aline.length > 2) subClient.SubClientName = aline[2]; else subClient.SubClientName = "";
                if (aline.length > 3) subClient.ClientID = aline[3]; else subClient.ClientID = "";

                subClientList.add(subClient);

                line = br.readLine();
            }
            br.close();

            DatabaseHandler.bartenderDb.db.beginTransaction();
            try {
                DatabaseHandler.bartenderDb.deleteAll("subclients");
                for (Subclient subCli : subClientList)
                {
                    DatabaseHandler.bartenderDb.insertSubClient(subCli);
                }
                DatabaseHandler.bartenderDb.db.setTransactionSuccessful();
            } finally {
                DatabaseHandler.bartenderDb.db.endTransaction();
            }

            ret = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the products file with the same line scheme: id, barcode, code, name, group, price and
     * leftover amount. The two numeric fields are parsed as floats, and the table is replaced
     * inside one transaction only after the whole file is read.
     */
    public static boolean getProducts(String path, NtlmPasswordAuthentication auth, Context context){
        boolean ret = false;
        try {
            SmbFile smbFile =  new SmbFile(path, auth);

            // Network: read inputstream
            BufferedInputStream in = new BufferedInputStream(new SmbFileInputStream(smbFile));

            BufferedReader br = new BufferedReader(new InputStreamReader(in,"windows-1257"));
            String line = br.readLine();
            Product product;

            ArrayList<Product> productList = new ArrayList<>();

            while (line!=null){
                String [] aline = line.split(";");
                product = new Product();

                if (aline.length > 0) product.ProductID = aline[0]; else product.ProductID = "";
                if (aline.length > 1) product.Barcode = aline[1]; else product.Barcode = "";
                if (aline.length > 2) product.ProductCode = aline[2]; else product.ProductCode = "";
                if (aline.length > 3) product.ProductName = aline[3]; else product.ProductName = "";
                if (aline.length > 4) product.ProductGroup = aline[4]; else product.ProductGroup = "";
                if (aline.length > 5) {
                    // Decimal commas become points before parsing, so "12,50" reads as 12.5. Text
                    // that still is not a number, such as "n/a", is stored as 0 instead of
                    // dropping the line.
                    String priceConverted = aline[5].replace(',', '.');
                    float flPrice;
                    try {
                        flPrice = Float.parseFloat(priceConverted);
                    } catch (NumberFormatException e) {
                        flPrice = 0;
                    }
                    product.ProductPrice = flPrice;
                } else product.ProductPrice = 0;
                // The leftover amount goes through the same comma conversion and falls back to 0
                // when missing or unparseable.
                if (aline.length > 6) {
                    String leftoverConverted = aline[6].replace(',', '.');
                    float flNum;
                    try {
                        flNum = Float.parseFloat(leftoverConverted);
                    } catch (NumberFormatException e) {
                        flNum = 0;
                    }
                    product.LeftAmount = flNum;
                } else product.LeftAmount = 0;

                productList.add(product);

                line = br.readLine();
            }
            br.close();

            DatabaseHandler.bartenderDb.db.beginTransaction();
            try {
                DatabaseHandler.bartenderDb.deleteAll("products");
                for (Product prod : productList)
                {
                    DatabaseHandler.bartenderDb.insertProduct(prod);
                }
                DatabaseHandler.bartenderDb.db.setTransactionSuccessful();
            } finally {
                DatabaseHandler.bartenderDb.db.endTransaction();
            }

            ret = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Exports every row of inventorylist as one line of the form "-,A,<barcode>,<amount>,," ending
     * in CRLF. The full text is built in memory and written to the SMB path in one call.
     */
    public static boolean writeInventoryFile(String path, NtlmPasswordAuthentication auth, Context context){
        boolean ret = false;
        String fileText;
        try {
            Cursor csr  = DatabaseHandler.bartenderDb.getAllRows("inventorylist", DatabaseHandler.TblInventoryListKeys, null, null);

            // loop through all and copy to textfile here
            if ((csr != null) && (csr.moveToFirst())) {

                fileText = "";

                do {
                    String finalLine = "";
                    // With barcode 4750123 and amount 3 the line reads "-,A,4750123,3,,". The
                    // first two fields and the empty last field are fixed.
                    finalLine = finalLine + "-" + ",";
                    finalLine = finalLine + "A" + ",";
                    finalLine = finalLine + csr.getString(csr.getColumnIndex("barcode")) + ",";
                    finalLine = finalLine + csr.getString(csr.getColumnIndex("amount")) + ",";
                    finalLine = finalLine + "" + ",";
                    fileText = fileText + finalLine + "\r\n";
                }while (csr.moveToNext());

                // send to smb here
                SmbFile smbFile = new SmbFile(path, auth);
                // Network: write
                SmbFileOutputStream out = new SmbFileOutputStream(smbFile);
                try {
                    // String.getBytes with no argument encodes with the platform default charset.
                    out.write(fileText.getBytes());
                } finally {
                    out.close();
                }
            }
            // When the table is empty, moveToFirst fails, nothing is written to the share and the
            // method still returns true.
            csr.close();
            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Exports warehouse documents. For each row of wd it may write a K header line, then one B
     * line for each detail row in wddet with the same wdocix. All lines are joined by CRLF and
     * written to the SMB path in one call.
     */
    public static boolean writeDocumentFile(String path, NtlmPasswordAuthentication auth, Context context){
        boolean ret = false;
        String fileText;
        try {
            Cursor csr  = DatabaseHandler.bartenderDb.getAllRows("wd", DatabaseHandler.TblWarehouseDocumentsKeys, "Resident_ClientId", null);

            // loop through all and copy to textfile here
            String finalLine;
            if ((csr != null) && (csr.moveToFirst())) {

                fileText = "";

                do {
                    // A document whose Resident_ClientId is empty gets no header line, yet its
                    // detail lines below are still written.
                    if (!csr.getString(csr.getColumnIndex("Resident_ClientId")).isEmpty())
                    {
                        finalLine = "";
                        finalLine = finalLine + "-" + ",";
                        finalLine = finalLine + "K" + ",";
                        finalLine = finalLine + csr.getString(csr.getColumnIndex("Resident_ClientId")) + ",";
                        finalLine = finalLine + csr.getString(csr.getColumnIndex("Resident_SubClientId")) + ",";
                        // The header has the form "-,K,<client>,<subclient>,0,,<date>$,<time>,":
                        // the fifth field is always 0 and the sixth is empty.
                        finalLine = finalLine + "0" + ",";
                        finalLine = finalLine + "" + ",";

                        // The quoted $ in the pattern is printed literally right after the
                        // dd.MM.yyyy date, and the time is hours and minutes on a 24-hour clock.
                        // Both come from the moment each header is built, in the device's default
                        // time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy'$'");
                        SimpleDateFormat stf = new SimpleDateFormat("HH:mm");

                        Date date = new Date(System.currentTimeMillis());
                        // get current date and time
                        finalLine = finalLine + sdf.format(date) + ",";
                        finalLine = finalLine + stf.format(date) + ",";
                        fileText = fileText + finalLine + "\r\n";
                    }

                    // fill detail
                    String detSelect = "wdocix = '" + csr.getString(csr.getColumnIndex("wdocix")) + "'";
                    // Detail rows are selected by the wdocix value of the current document,
                    // written into the selection text in single quotes.
                    Cursor csrDet  = DatabaseHandler.bartenderDb.getAllRows("wddet", DatabaseHandler.TblWarehouseDocumentsDetailsKeys, null, detSelect);

                    if (csrDet.moveToFirst()){
                        do {
                            finalLine = "";
                            // Each detail line reads "-,B,<barcode>,<amount>,,,", with two empty
                            // fields before the final comma.
                            finalLine = finalLine + "-" + ",";
                            finalLine = finalLine + "B" + ",";
                            finalLine = finalLine + csrDet.getString(csrDet.getColumnIndex("Barcode")) + ",";
                            finalLine = finalLine + csrDet.getString(csrDet.getColumnIndex("Amount")) + ",";
                            finalLine = finalLine + "" + ",";
                            finalLine = finalLine + "" + ",";
                            fileText = fileText + finalLine + "\r\n";
                        }while (csrDet.moveToNext());
                    }
                    // Each detail cursor is closed before moving to the next document, so only one
                    // is open at a time.
                    csrDet.close();
                }while (csr.moveToNext());

                // send to smb here
                SmbFile smbFile = new SmbFile(path, auth);
                // Network: write
                SmbFileOutputStream out = new SmbFileOutputStream(smbFile);
                try {
                    out.write(fileText.getBytes());
                } finally {
                    out.close();
                }
            }
            // As in writeInventoryFile, an empty wd table writes nothing and the method returns
            // true.
            csr.close();
            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }
}
