/*
 * Robolectric tests of the main screen. One test checks its five English titles, that tapping each
 * title starts its own activity, and that the settings menu item starts SettingsActivity. The
 * other checks that the two storage permissions are requested one after the other, with the write
 * request made only once the read request has been granted.
 */
package lv.lannonix.lisinventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsWithItsTitlesAndOpensEveryScreen() throws Exception {
        // In database mode with no department chosen, Documents and Inventory show an alert
        // instead of starting a screen (see SettingsTest), so text-file mode is set before the
        // start.
        setPref("list_pref_info_type", "TextFiles");
        MainActivity main = startMain().get();

        assertEquals("Documents", text(main, R.id.textDocument));
        assertEquals("Inventory", text(main, R.id.textInventory));
        assertEquals("Products", text(main, R.id.textProducts));
        assertEquals("Download", text(main, R.id.textDownload));
        assertEquals("Upload", text(main, R.id.textUpload));

        // The two arrays are paired by index, so the i-th title must start the i-th activity
        // class, for example textProducts and ProductListActivity.
        int[] buttons = {R.id.textDocument, R.id.textInventory, R.id.textProducts, R.id.textDownload, R.id.textUpload};
        Class<?>[] screens = {DocumentListActivity.class, InventoryListActivity.class, ProductListActivity.class,
                DownloadManagerActivity.class, UploadManagerActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(main, buttons[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            open(intent);
        }

        // A PopupMenu supplies an empty Menu for the activity to fill, so the settings item can be
        // triggered without an action bar.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.textDocument)).getMenu();
        main.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.action_settings, 0);
        // The menu action may only post its work to the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        open(settings);
    }

    @Test
    public void asksForOneStoragePermissionAtATime() {
        // setup() takes the activity through create, start and resume, and the first permission
        // request is expected by the time it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest read = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, read.requestedPermissions);

        // the user allows it in the permission dialog, whose answer comes back as Android hands it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The answer is delivered as an activity result carrying the permission names and grant
        // codes under the platform's extra keys, the way the system dialog returns it. The grant
        // is also recorded on the application first, so later permission checks see it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", read.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // The write request is made only after the read grant arrives, so the last request now
        // holds WRITE_EXTERNAL_STORAGE alone.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
