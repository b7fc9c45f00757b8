/*
 * Sends locally stored inventory lists or warehouse documents off the device, either to a server
 * through HttpWorker or as a text file on an SMB share. Both click handlers branch on
 * Settings.InfoType: the value "Database" goes to uploadToDatabase. Any other value first runs
 * checkFileExists, which picks uploadTextFileWithQuestion when the file is already there and
 * uploadTextFile when it is not. Each upload runs in an AsyncTask behind a non-cancelable spinner.
 * Success travels from the background step to the UI step through a one-element boolean array, and
 * a failure shows an error alert. A successful file write deletes the uploaded local tables.
 */
package lv.lannonix.lisinventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import lv.lannonix.common.Dialogs;
import lv.lannonix.common.HttpWorker;
import lv.lannonix.common.Settings;
import lv.lannonix.common.TextFileWorker;
import lv.lannonix.database.DatabaseHandler;

public class UploadManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_manager);
    }

    /**
     * Returns whether the configured SMB output file exists, using the NTLM credentials from
     * Settings; false on any error.
     */
    private boolean checkFileExists() {
        // Credentials are taken from the current Settings values on the calling thread and
        // captured by the local task class, which can only read final locals.
        final NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(Settings.Domain, Settings.Username, Settings.Password);
        class checker extends AsyncTask<Void, String, Boolean> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean bChecked = false;
                try {
                    SmbFile outputFile = new SmbFile("smb://" + Settings.ShareRoot + "/" + Settings.OutputPath, auth);
                    bChecked = outputFile.exists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bChecked;
            }

            @Override
            protected void onProgressUpdate(String... param) {
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }
        checker check = new checker();
        boolean bExist = false;
        try {
            // get() blocks until doInBackground finishes, so the method returns the real check
            // result rather than the initial false. An interrupted or failed task goes to the
            // catch and the method returns false.
            bExist = check.execute().get();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bExist;
    }

    /**
     * Asks whether to overwrite when the output file exists and returns the chosen flag.
     */
    private boolean askFileExist(String fileNamePrefix) {
        // A one-element array lets the anonymous click listeners assign the flag, because captured
        // locals must be effectively final.
        final boolean[] doWork = {true};
        try {
            boolean bExists = checkFileExists();
            if(bExists){
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.file_already_exists);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doWork[0] = true;
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doWork[0] = false;
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doWork[0];
    }

    private void uploadToDatabase(final String uploadType) {
        // Written by doInBackground on the worker thread and read by onPostExecute on the UI
        // thread. AsyncTask runs doInBackground to completion before onPostExecute, so the read
        // sees the final value.
        final boolean[] loaded = {false};
        final ProgressDialog dialogUploader;
        dialogUploader = new ProgressDialog(this);
        // Not cancelable, so the user cannot close the spinner while the upload runs. Only
        // onPostExecute dismisses it.
        dialogUploader.setCancelable(false);
        dialogUploader.setMessage(getString(R.string.uploading_inventory_document));
        dialogUploader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        class uploader extends AsyncTask<Void, String, Boolean> {
            @Override
            protected void onPreExecute() {
                dialogUploader.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Only the exact string "inventory" selects the inventory upload. Every other
                // value, including "warehouse", uploads warehouse documents.
                if(uploadType.equals("inventory")) {
                    loaded[0] = HttpWorker.uploadInventory();
                }else{
                    loaded[0] = HttpWorker.uploadWarehouseDocuments();
                }
                // The outcome is carried by loaded[0], not by this returned Boolean.
                return true;
            }

            @Override
            protected void onProgressUpdate(String... param) {
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dialogUploader.dismiss();
                // An alert appears only on failure. On success the spinner just closes.
                if (!loaded[0]) {
                    if(uploadType.equals("inventory")) {
                        Dialogs.showAlert(UploadManagerActivity.this, getString(R.string.error), getString(R.string.error_uploading_inventory));
                    }else{
                        Dialogs.showAlert(UploadManagerActivity.this, getString(R.string.error), getString(R.string.error_uploading_documents));
                    }
                }
            }
        }
        uploader upl = new uploader();
        upl.execute();
    }

    /**
     * Shows the overwrite confirmation first. The upload task is created and started only inside
     * the Yes handler, so answering No writes nothing and deletes nothing.
     */
    private void uploadTextFileWithQuestion(final String uploadType) {
        final boolean[] loaded = {false};
        final ProgressDialog dialogUploader;
        dialogUploader = new ProgressDialog(this);
        dialogUploader.setCancelable(false);
        dialogUploader.setMessage(getString(R.string.uploading_inventory_document));
        dialogUploader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.file_already_exists);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declared inside onClick so that it captures uploadType, loaded and
                        // dialogUploader from the enclosing method.
                        class uploadTextFile extends AsyncTask<Void, String, Boolean> {
                            @Override
                            protected void onPreExecute() {
                                dialogUploader.show();
                            }

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // Credentials are read from Settings when the task runs, on the
                                // background thread.
                                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(Settings.Domain, Settings.Username, Settings.Password);
                                if (uploadType.equals("inventory")) {
                                    // The writer receives the activity as its context along with
                                    // the SMB URL and credentials, and reports success as a
                                    // boolean.
                                    loaded[0] = TextFileWorker.writeInventoryFile("smb://" + Settings.ShareRoot + "/" + Settings.OutputPath, auth, UploadManagerActivity.this);
                                }else{
                                    loaded[0] = TextFileWorker.writeDocumentFile("smb://" + Settings.ShareRoot + "/" + Settings.OutputPath, auth, UploadManagerActivity.this);
                                }
                                // Local records are deleted only after the file write succeeded.
                                // After a failure they stay in place, so the same data can be
                                // uploaded again.
                                if(loaded[0]){
                                    //clear uploaded records;
                                    if(uploadType.equals("inventory")) {
                                        DatabaseHandler.bartenderDb.deleteAll("inventorylist");
                                    }else{
                                        // For documents both tables are emptied, "wddet" first and
                                        // then "wd".
                                        DatabaseHandler.bartenderDb.deleteAll("wddet");
                                        DatabaseHandler.bartenderDb.deleteAll("wd");
                                    }
                                }
                                return true;
                            }

                            @Override
                            protected void onProgressUpdate(String... param) {
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                dialogUploader.dismiss();
                                if (!loaded[0]) {
                                    if(uploadType.equals("inventory")) {
                                        Dialogs.showAlert(UploadManagerActivity.this, getString(R.string.error), getString(R.string.error_uploading_inventory));
                                    }else {
                                        Dialogs.showAlert(UploadManagerActivity.this, getString(R.string.error), getString(R.string.error_uploading_documents));
                                    }
                                }
                            }
                        }
                        uploadTextFile upl = new uploadTextFile();
                        upl.execute();
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // show() returns straight away, and the method ends here. Any upload continues from the
        // Yes callback.
        builder.create().show();
    }

    /**
     * Same flow as the Yes branch of uploadTextFileWithQuestion, without a prompt. It is used when
     * the target file was found absent.
     */
    private void uploadTextFile(final String uploadType) {
        final boolean[] loaded = {false};
        final ProgressDialog dialogUploader;
        dialogUploader = new ProgressDialog(this);
        dialogUploader.setCancelable(false);
        dialogUploader.setMessage(getString(R.string.uploading_inventory_document));
        dialogUploader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        class uploadTextFile extends AsyncTask<Void, String, Boolean> {
            @Override
            protected void onPreExecute() {
                dialogUploader.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A new credential object is built for each run, so it picks up the Settings
                // values current at upload time.
                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(Settings.Domain, Settings.Username, Settings.Password);
                if(uploadType.equals("inventory")) {
                    loaded[0] = TextFileWorker.writeInventoryFile("smb://" + Settings.ShareRoot + "/" + Settings.OutputPath, auth, UploadManagerActivity.this);
                }else{
                    loaded[0] = TextFileWorker.writeDocumentFile("smb://" + Settings.ShareRoot + "/" + Settings.OutputPath, auth, UploadManagerActivity.this);
                }
                // Same clearing rule as the confirmed path: tables are emptied only when the write
                // succeeded.
                if(loaded[0]){
                    //clear uploaded records;
                    if(uploadType.equals("inventory")) {
                        DatabaseHandler.bartenderDb.deleteAll("inventorylist");
                    }else{
                        DatabaseHandler.bartenderDb.deleteAll("wddet");
                        DatabaseHandler.bartenderDb.deleteAll("wd");
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(String... param) {
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dialogUploader.dismiss();
                // Chooses the inventory or documents error text by the same "inventory" test used
                // for the upload itself.
                if (!loaded[0]) {
                    if(uploadType.equals("inventory")) {
                        Dialogs.showAlert(UploadManagerActivity.this, getString(R.string.error), getString(R.string.error_uploading_inventory));
                    }else {
                        Dialogs.showAlert(UploadManagerActivity.this, getString(R.string.error), getString(R.string.error_uploading_documents));
                    }
                }
            }
        }
        uploadTextFile upl = new uploadTextFile();
        upl.execute();
    }


    /**
     * Takes a View because that is the signature Android requires for click handlers bound from a
     * layout's onClick attribute.
     */
    public void clickUploadInventory(View v) {
        // The comparison is exact and case-sensitive. Any value other than "Database" takes the
        // SMB file path.
        if (Settings.InfoType.equals("Database")) {
            uploadToDatabase("inventory");
        } else {
            // An existing output file triggers the overwrite question; otherwise the file is
            // written without asking.
            if(checkFileExists()) {
                uploadTextFileWithQuestion("inventory");
            }else{
                uploadTextFile("inventory");
            }
        }
    }

    /**
     * Same routing as clickUploadInventory with the type "warehouse", which the upload methods
     * treat as documents because it is not "inventory".
     */
    public void clickUploadDocuments(View v) {
        if (Settings.InfoType.equals("Database")) {
            uploadToDatabase("warehouse");
        } else {
            if(checkFileExists()) {
                uploadTextFileWithQuestion("warehouse");
            }else{
                uploadTextFile("warehouse");
            }
        }
    }
}
