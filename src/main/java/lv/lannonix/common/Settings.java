/*
 * Copies the app's stored preferences into public static fields so any code can read connection,
 * share-path and agent settings without a Context. The fields stay null until reloadSettings runs
 * and keep the values from the last call. reloadSettings must therefore be called again after
 * preferences change for the new values to be seen.
 */
package lv.lannonix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Settings {
    public static String IP;
    public static String Port;
    public static String Domain;
    public static String Username;
    public static String Password;
    public static String Note;
    public static String Language;
    public static String InfoType;
    public static String DepartmentID;
    public static String AgentID;
    public static String ShareRoot;
    public static String ClientPath;
    public static String SubClientPath;
    public static String ProductPath;
    public static String OutputPath;

    public static void reloadSettings(Context ctx) {
        Log.v("reloadSettings", "started");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        // A key that was never saved reads as an empty string, not null.
        IP = sharedPref.getString("text_pref_ip_address", "");
        Port = sharedPref.getString("text_pref_port", "");
        Note = sharedPref.getString("text_pref_note", "");
        Language = sharedPref.getString("list_pref_language", "");
        InfoType = sharedPref.getString("list_pref_info_type", "");
        DepartmentID = sharedPref.getString("list_pref_department", "");
        AgentID = sharedPref.getString("list_pref_agent", "");
        ShareRoot = sharedPref.getString("text_pref_share_root", "");

        Domain = sharedPref.getString("text_pref_domain", "");
        // Domain alone is turned from an empty string into null; every other field keeps the empty
        // string.
        if (Domain.isEmpty()) {
            Domain = null;
        }
        Username =sharedPref.getString("text_pref_user_name", "");
        Password = sharedPref.getString("text_pref_password", "");
        ClientPath = sharedPref.getString("text_pref_client_path", "");
        SubClientPath = sharedPref.getString("text_pref_sub_client_path", "");
        ProductPath = sharedPref.getString("text_pref_product_path", "");
        OutputPath = sharedPref.getString("text_pref_output_path", "");

        Log.v("reloadSettings","ended");
    }
}
