package lv.lannonix.lisinventory;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import jcifs.Config;

import lv.lannonix.common.Dialogs;
import lv.lannonix.common.HttpWorker;
import lv.lannonix.common.Settings;
import lv.lannonix.database.DatabaseHandler;

/**
 * Entry screen: opens the shared database, loads settings and language, asks for storage
 * permissions, and watches the server connection.
 */
public class MainActivity extends AppCompatActivity {
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private Snackbar connectionSnack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //open database handler
        openDB();

        //fill settings
        Settings.reloadSettings(this);

        //translate button titles
        translateMainActivity();

        //check permissions to read and write SD card
        checkPermissions();

        //jcifs settings
        Config.setProperty("jcifs.resolveOrder", "DNS");
        Config.setProperty("jcifs.smb.client.dfs.disabled", "false");

        // Runs again in onResume, so the connection warning is refreshed each time the screen
        // comes back.
        checkForConnection();
    }

    private void checkPermissions() {
        //check permissions to read and write SD card

        // One request at a time: write is asked for once read has been granted, since a second
        // request made while the first is pending is answered with empty results.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //close application if no writing or reading permissions has been granted

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    System.exit(0);
                }
                checkPermissions();
            }
            break;

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    System.exit(0);
                }
            }
            break;

        }
    }

    private void translateMainActivity() {
        //translate button titles

        String currentLang = Locale.getDefault().getLanguage();

        //check if current locale differs from Settings.Language then change it
        if (!Settings.Language.isEmpty() && !currentLang.equalsIgnoreCase(Settings.Language)) {
            Locale locale = new Locale(Settings.Language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            TextView textDocument = findViewById(R.id.textDocument);
            TextView textInventory = findViewById(R.id.textInventory);
            TextView textProducts = findViewById(R.id.textProducts);
            TextView textDownload = findViewById(R.id.textDownload);
            TextView textUpload = findViewById(R.id.textUpload);

            textDocument.setText(getString(R.string.documents));
            textInventory.setText(getString(R.string.inventory));
            textProducts.setText(getString(R.string.products));
            textDownload.setText(getString(R.string.download));
            textUpload.setText(getString(R.string.upload));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //refresh settings
        Settings.reloadSettings(this);

        //translate button titles
        translateMainActivity();

        //checking for connection to GRINS PDA service
        checkForConnection();
    }

    private void checkForConnection() {
        // The connection check runs off the UI thread and posts the result back with
        // runOnUiThread, because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {


                final Boolean connected = HttpWorker.checkConnection();

                //post result to ui thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //This runnable is in UI thread.

                        //If network is connected.
                        if (connected) {

                            if (connectionSnack != null) {
                                connectionSnack.dismiss();
                                connectionSnack = null;
                            }

                        } else {
                            //If network is not connected.

                            if (connectionSnack == null || (connectionSnack != null && !connectionSnack.isShown())) {
                                //create connection warning snackbar
                                connectionSnack = Snackbar.make(findViewById(R.id.main_activity_view), R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
                                //bind action "Retry"
                                connectionSnack.setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkForConnection();
                                    }
                                });

                                //set "action" color
                                connectionSnack.setActionTextColor(Color.parseColor("#ff3c3c"));

                                //show snackbar
                                connectionSnack.show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void openDB() {
        DatabaseHandler.bartenderDb = new DatabaseHandler(this);

        if (DatabaseHandler.bartenderDb != null)
            DatabaseHandler.bartenderDb.open();
    }

    private void closeDB() {
        if (DatabaseHandler.bartenderDb != null)
            DatabaseHandler.bartenderDb.close();
    }

    @Override
    protected void onDestroy() {
        // The shared database is closed when this activity is destroyed, so other screens must not
        // outlive it while still using the database.
        super.onDestroy();
        //close DB
        closeDB();
    }

    public void clickInventory(View view) {
        //open inventory items list

        //require department info (if current infotype is Database)
        if (Settings.DepartmentID.isEmpty() && Settings.InfoType.equals("Database")) {
            Dialogs.showAlert(this, getString(R.string.error), getString(R.string.department_not_selected));
        } else {
            //open inventory list activity
            Intent intent = new Intent(this, InventoryListActivity.class);
            startActivity(intent);
        }
    }

    public void clickProducts(View view) {
        //open products list activity
        Intent intent = new Intent(this, ProductListActivity.class);
        startActivity(intent);
    }

    public void clickDocument(View view) {
        //open document list activity

        //require department info (if current infotype is Database)
        if (Settings.DepartmentID.isEmpty() && Settings.InfoType.equals("Database")) {
            Dialogs.showAlert(this, getString(R.string.error), getString(R.string.department_not_selected));
        } else {
            //open document list activity
            Intent intent = new Intent(this, DocumentListActivity.class);
            startActivity(intent);
        }
    }

    public void clickUpload(View view) {

        // This check runs on the UI thread and blocks it until HttpWorker.checkConnection returns.
        if (!HttpWorker.checkConnection()) {
            //if no connection to GRINS - warning user
            Dialogs.showAlert(this, getString(R.string.error), getString(R.string.no_connection_to_grins));
        } else {
            //open upload form
            Intent intent = new Intent(this, UploadManagerActivity.class);
            startActivity(intent);
        }
    }

    public void clickDownload(View view) {

        if (!HttpWorker.checkConnection()) {
            //if no connection to GRINS - warning user
            Dialogs.showAlert(this, getString(R.string.error), getString(R.string.no_connection_to_grins));
        } else {
            //open download form
            Intent intent = new Intent(this, DownloadManagerActivity.class);
            startActivity(intent);
        }
    }

    public void clickSettings(MenuItem item) {
        //open settings activity
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
