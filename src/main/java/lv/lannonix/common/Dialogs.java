package lv.lannonix.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple message dialogs shared by the screens.
 */
public class Dialogs {

    /**
     * Shows an alert with the given title and message and an OK button that closes it.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
