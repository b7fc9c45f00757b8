/*
 * Refreshes local reference tables, choosing the source by Settings.InfoType: "Database" (any
 * case) downloads XML over HTTP for departments, agents, products, clients, subclients and
 * document types, while any other value reads client, subclient and product text files from an SMB
 * share. Both paths run in an AsyncTask behind a non-cancelable spinner whose message changes per
 * step, collect the names of failed sections in a one-element string array, and show one error
 * alert listing them when done. Each static download method fetches a parser, clears its table,
 * parses into the database and reports success as a Boolean.
 */
package lv.lannonix.lisinventory;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import jcifs.smb.NtlmPasswordAuthentication;

import lv.lannonix.common.Dialogs;
import lv.lannonix.common.HttpWorker;
import lv.lannonix.common.Settings;
import lv.lannonix.common.TextFileWorker;
import lv.lannonix.common.XmlParser;
import lv.lannonix.database.DatabaseHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadManagerActivity extends AppCompatActivity {

    public DownloadManagerActivity(){}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);

    }
    
    public void clickDownloadAll (View v){
        if (Settings.InfoType.equalsIgnoreCase("Database")) {
            downloadAll();
        } else{
            getFiles();
        }
        
    }
    
    public void downloadAll (){

        // One-element arrays let the local AsyncTask class update these values, since captured
        // locals must be effectively final; they are written in doInBackground and read in
        // onPostExecute.
        final String [] notLoaded = {""};
        final Boolean[] depSelected = {false};

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.downloading_data));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        class downloadingThread extends AsyncTask<Void, String, Boolean> {

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Each step runs even if an earlier one failed; a failure only appends that
                // section's name, e.g. failed clients and document types leave two lines in
                // notLoaded.
                publishProgress(getString(R.string.downloading_departments));
                if(!downloadDepartments(DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.departments)+"\r\n";
                }
                publishProgress(getString(R.string.downloading_agents));
                if(!downloadAgents(DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.agents)+"\r\n";
                }
                
                // Products are fetched per department, so with no DepartmentID the step is skipped
                // and depSelected stays false, which later raises the products-not-loaded alert
                // separately from the failure list.
                if (!Settings.DepartmentID.equalsIgnoreCase("")) {

                    depSelected[0] = true;
                    publishProgress(getString(R.string.downloading_products));
                    if(!downloadProducts(DownloadManagerActivity.this)){
                        notLoaded[0] +=  getString(R.string.products)+"\r\n";
                    }

                }else{
                    depSelected[0] = false;
                }
                
                publishProgress(getString(R.string.downloading_clients));
                if(!downloadClients(DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.clients)+"\r\n";
                }
                publishProgress(getString(R.string.downloading_subclients));
                if(!downloadSubClients(DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.subclients)+"\r\n";
                }
                publishProgress(getString(R.string.downloading_document_types));
                if(!downloadDocumentTypes(DownloadManagerActivity.this)){
                    notLoaded[0]+=  getString(R.string.document_types)+"\r\n";
                }
                

                // Always true; failures are reported only through notLoaded.
                return true;
            }
            /**
             * Replaces the spinner text with the step name just published by dismissing the
             * dialog, setting the message and showing it again.
             */
            protected void onProgressUpdate(final String... messages) {

                DownloadManagerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        dialog.setMessage(messages[0]);
                        dialog.show();
                    }
                });

            }
            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                dialog.dismiss();

                // Both alerts can appear one after the other when no department was set and
                // another section also failed.
                if (!depSelected[0]){
                    Dialogs.showAlert(DownloadManagerActivity.this,getString(R.string.error),
                            getString(R.string.products_not_loaded));
                }
                
                // Lists every section whose download or parse failed, one per line.
                if (!notLoaded[0].isEmpty()){
                    Dialogs.showAlert(DownloadManagerActivity.this,getString(R.string.error),
                            getString(R.string.error_downloading)+"\r\n"+notLoaded[0]);
                }

            }
        }

        downloadingThread downThread = new downloadingThread();
        downThread.execute();

    }
    
    /**
     * Static, so it can be called without this activity; the context goes only to
     * HttpWorker.downloadData along with the table name and URL.
     */
    public static Boolean  downloadDepartments (Context context){
        
        Log.v("downDeps", "start");
        
        // The table is cleared only once the download has given a parser; a failed download keeps
        // the old rows and returns false, as a parse exception does.
        XmlPullParser xmlData = HttpWorker.downloadData(context, "departmentlist", HttpWorker.urlDepartments);
        if (xmlData != null) {
            // Once this delete has run, a parse exception returns false with the old rows already
            // removed.
            DatabaseHandler.bartenderDb.deleteAll("departmentlist");
            try {
                XmlParser.parseXMLDepartment(xmlData);
            } catch (XmlPullParserException | IOException e1) {
                e1.printStackTrace();
                return false;
            }
        } else {
            return false;
        }

        Log.v("downDeps", "end");
        return true;
    }

    /**
     * Same steps as downloadDepartments for agents; the table name given to downloadData matches
     * the table deleted before parsing.
     */
    public static Boolean  downloadAgents (Context context){

        Log.v("downAgent", "start");

        XmlPullParser xmlData = HttpWorker.downloadData(context, "agents", HttpWorker.urlAgents);
        if (xmlData != null) {
            DatabaseHandler.bartenderDb.deleteAll("agents");
            try {
                XmlParser.parseXMLAgents(xmlData);
            } catch (XmlPullParserException | IOException e1) {
                e1.printStackTrace();
                return false;
            }
        } else {
            return false;
        }

        Log.v("downAgent", "end");
        return true;
    }
    
    /**
     * When DepartmentID is empty this returns true without downloading or clearing anything, so a
     * caller that does not check the department itself sees success.
     */
    public static Boolean  downloadProducts (Context context){
        
        Log.v("downProd", "start");
        
        if (!Settings.DepartmentID.equalsIgnoreCase("")) {

            // The department id is appended directly to the products URL, e.g. id "12" requests
            // urlProducts followed by "12".
            XmlPullParser xmlData = HttpWorker.downloadData(context, "products",HttpWorker.urlProducts+Settings.DepartmentID);
            if (xmlData != null ) {
                DatabaseHandler.bartenderDb.deleteAll("products");
                try {
                    XmlParser.parseXMLProducts(xmlData);
                } catch (XmlPullParserException | IOException e1) {
                    e1.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
        Log.v("downProd", "end");
        return true;
    }
    
    /**
     * Same download, clear and parse steps as the other sections, for the clients table.
     */
    public static Boolean  downloadClients (Context context){

        Log.v("downCli", "start");
        XmlPullParser xmlData = HttpWorker.downloadData(context, "clients", HttpWorker.urlClients);
        if (xmlData != null) {
            DatabaseHandler.bartenderDb.deleteAll("clients");
            try {
                XmlParser.parseXMLClients(xmlData);
            } catch (XmlPullParserException | IOException e1) {
                e1.printStackTrace();
                return false;
            }
        } else {
            return false;
        }

        Log.v("downCli", "end");
        return true;
    }
    
    /**
     * Subclients are loaded after clients in both the HTTP and the SMB path.
     */
    public static Boolean  downloadSubClients (Context context){
        
        Log.v("downSubCli", "start");
        XmlPullParser xmlData = HttpWorker.downloadData(context, "subclients",HttpWorker.urlSubClients);
        if (xmlData != null) {
            DatabaseHandler.bartenderDb.deleteAll("subclients");
            try {
                XmlParser.parseXMLSubClients(xmlData);
            } catch (XmlPullParserException | IOException e1) {
                e1.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        
        Log.v("downSubCli", "end");
        return true;
    }
    
    /**
     * Document types fill the table that DocumentListActivity joins on dtid to show each
     * document's type name.
     */
    public static Boolean  downloadDocumentTypes (Context context){

        Log.v("downDocType", "start");
        XmlPullParser xmlData = HttpWorker.downloadData(context, "documenttypes",HttpWorker.urlDocumentTypes);
        if (xmlData != null) {
            DatabaseHandler.bartenderDb.deleteAll("documenttypes");
            try {
                XmlParser.parseXMLDocumentTypes(xmlData);
            } catch (XmlPullParserException | IOException e1) {
                e1.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        
        Log.v("downDocType", "end");
        return true;
    }
    
    /**
     * Reads only clients, subclients and products; departments, agents and document types are not
     * refreshed in this mode, and the products path does not include DepartmentID.
     */
    public void getFiles (){

        final String [] notLoaded = {""};
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.downloading_data));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        class downloadingThread extends AsyncTask<Void, String, Boolean> {

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // One NTLM credential built from the Settings domain, user name and password is
                // shared by all three share reads.
                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
                        Settings.Domain,
                        Settings.Username,
                        Settings.Password);
                

                publishProgress(getString(R.string.downloading_clients));
                if (!TextFileWorker.getClients("smb://" +  Settings.ShareRoot + "/" + Settings.ClientPath,auth,
                        DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.clients)+"\r\n";
                }

                publishProgress(getString(R.string.downloading_subclients));
                if (!TextFileWorker.getSubClients("smb://" +  Settings.ShareRoot + "/" + Settings.SubClientPath,auth,
                        DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.subclients)+"\r\n";
                }

                publishProgress(getString(R.string.downloading_products));
                if (!TextFileWorker.getProducts("smb://" +  Settings.ShareRoot + "/" + Settings.ProductPath,auth,
                        DownloadManagerActivity.this)){
                    notLoaded[0] +=  getString(R.string.products)+"\r\n";
                }

                return true;
            }
            protected void onProgressUpdate(final String... messages) {

                DownloadManagerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        dialog.setMessage(messages[0]);
                        dialog.show();
                    }
                });

            }
            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                dialog.dismiss();

                // Unlike downloadAll there is no separate department alert, since no step here
                // depends on DepartmentID.
                if (!notLoaded[0].isEmpty()){
                    Dialogs.showAlert(DownloadManagerActivity.this,getString(R.string.error),
                            getString(R.string.error_downloading)+"\r\n"+notLoaded[0]);
                }

            }
        }

        downloadingThread downThread = new downloadingThread();
        downThread.execute();
    }
    
}
