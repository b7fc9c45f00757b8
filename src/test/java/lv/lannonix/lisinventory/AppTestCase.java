package lv.lannonix.lisinventory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Product;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the screen tests: stored settings, the launcher start of MainActivity, opening
 * the screen that a click starts, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Starts MainActivity as the launcher would, on a device where the storage permissions were granted. */
    protected ActivityController<MainActivity> startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /**
     * Clicks the view with this id, or the one showing this string, and returns the intent of the
     * screen it started, or null.
     */
    protected Intent click(Activity activity, int id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The view with this id, or the one showing this string. */
    protected View view(Activity activity, int id) {
        if (!activity.getResources().getResourceTypeName(id).equals("string")) {
            return activity.findViewById(id);
        }
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(id), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Starts the screen that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for the newest alert and returns its message. */
    protected String waitForAlert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks a control that works behind a progress dialog, waits until that dialog closes, and
     * returns the message of the alert shown then, or null.
     */
    protected String clickAndWait(Activity activity, int id) throws Exception {
        view(activity, id).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == progress ? null : shadowOf(alert).getMessage().toString();
    }

    protected static Product product(String id, String barcode, String code, String name, String group, float price, float left) {
        Product p = new Product();
        p.ProductID = id;
        p.Barcode = barcode;
        p.ProductCode = code;
        p.ProductName = name;
        p.ProductGroup = group;
        p.ProductPrice = price;
        p.LeftAmount = left;
        DatabaseHandler.bartenderDb.insertProduct(p);
        return p;
    }

    /** The first column of the first row that the query gives. */
    protected static String value(String sql) {
        Cursor c = DatabaseHandler.bartenderDb.getRawQueryResult(sql);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    protected static int count(String table) {
        return Integer.parseInt(value("SELECT count(*) FROM " + table));
    }
}
