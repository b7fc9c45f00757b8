/*
 * Robolectric tests of the settings and how they reach the main screen. Department and agent rows
 * written to DatabaseHandler.bartenderDb fill the settings lists, and the chosen IDs appear in the
 * static Settings fields after the main screen is paused and resumed. The language preference
 * switches the main titles at the next resume. In database mode the Inventory and Documents titles
 * refuse to open while no department is set.
 */
package lv.lannonix.lisinventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.ListPreference;

import lv.lannonix.common.Settings;
import lv.lannonix.database.Agent;
import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Department;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestCase {

    @Test
    public void departmentAndAgentComeFromTheDownloadedLists() {
        setPref("list_pref_info_type", "Database");
        ActivityController<MainActivity> main = startMain();
        Department dep = new Department();
        dep.DepartmentID = "D7";
        dep.DepartmentCode = "07";
        dep.DepartmentName = "Noliktava";
        // The rows are written after startMain and before SettingsActivity is built, so they are
        // already in the tables when the settings screen fills its lists.
        DatabaseHandler.bartenderDb.insertDepartment(dep);
        Agent agent = new Agent();
        agent.AgentID = "A3";
        agent.AgentCode = "003";
        agent.AgentName = "Jānis";
        DatabaseHandler.bartenderDb.insertAgent(agent);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference departments = (ListPreference) settings.findPreference("list_pref_department");
        // Each entry shows the code and the name joined by ": ", and its value is the ID.
        // DepartmentCode 07 with the name Noliktava gives "07: Noliktava" and the value D7.
        assertArrayEquals(new CharSequence[]{"07: Noliktava"}, departments.getEntries());
        assertArrayEquals(new CharSequence[]{"D7"}, departments.getEntryValues());

        // what picking the first entry of each list stores
        departments.setValue(departments.getEntryValues()[0].toString());
        ListPreference agents = (ListPreference) settings.findPreference("list_pref_agent");
        agents.setValue(agents.getEntryValues()[0].toString());
        // Settings.DepartmentID and AgentID are static fields, and the test relies on the pause
        // and resume of the main screen to bring the stored choices into them.
        settings.finish();
        main.pause().resume();

        // The values stored are the entry values, D7 and A3, not the codes 07 and 003.
        assertEquals("D7", Settings.DepartmentID);
        assertEquals("A3", Settings.AgentID);
    }

    @Test
    public void languageChangesTheMainTitles() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // The preference is changed while the screen is running, so the titles only switch at the
        // following resume.
        setPref("list_pref_language", "lv");
        controller.pause().resume();
        assertEquals("Dokumenti", text(main, R.id.textDocument));
        assertEquals("Inventarizācija", text(main, R.id.textInventory));
        assertEquals("Preces", text(main, R.id.textProducts));
        assertEquals("Lejupielāde", text(main, R.id.textDownload));
        assertEquals("Augšupielāde", text(main, R.id.textUpload));

        // Switching back to English must restore the English titles on the same activity instance.
        setPref("list_pref_language", "en");
        controller.pause().resume();
        assertEquals("Documents", text(main, R.id.textDocument));
        assertEquals("Upload", text(main, R.id.textUpload));
    }

    @Test
    public void inventoryAndDocumentsNeedADepartmentInDatabaseMode() throws Exception {
        setPref("list_pref_info_type", "Database");
        MainActivity main = startMain().get();
        for (int button : new int[]{R.id.textInventory, R.id.textDocument}) {
            // click returns null when no activity was started, and the refusal shows as an alert
            // whose message waitForAlert returns.
            assertNull(click(main, button));
            assertEquals(main.getString(R.string.department_not_selected), waitForAlert());
            // Clearing the recorded dialogs makes the next waitForAlert read the second button's
            // alert, not the first one again.
            ShadowAlertDialog.reset();
        }
    }
}
