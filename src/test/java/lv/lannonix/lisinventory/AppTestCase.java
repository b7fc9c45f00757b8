package lv.lannonix.lisinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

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
        View view = activity.findViewById(id);
        if (activity.getResources().getResourceTypeName(id).equals("string")) {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(id), View.FIND_VIEWS_WITH_TEXT);
            view = found.get(0);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the newest alert and returns its message. */
    protected String waitForAlert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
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

    protected static int count(String table) {
        Cursor c = DatabaseHandler.bartenderDb.getRawQueryResult("SELECT * FROM " + table);
        int n = c.getCount();
        c.close();
        return n;
    }

    protected static void assertShown(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
