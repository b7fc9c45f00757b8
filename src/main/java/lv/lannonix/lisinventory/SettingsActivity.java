package lv.lannonix.lisinventory;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import lv.lannonix.database.DatabaseHandler;

/**
 * Preference screen for the keys Settings.reloadSettings reads. The department and agent lists
 * offer the downloaded rows, with the row id as the stored value.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        fillList("list_pref_department", DatabaseHandler.TblDepartmentList, DatabaseHandler.TblDepartmentListKeys,
                "departmentid", "departmentcode", "departmentname");
        fillList("list_pref_agent", DatabaseHandler.TblAgentList, DatabaseHandler.TblAgentListKeys,
                "AgentID", "AgentCode", "AgentName");
    }

    private void fillList(String key, String table, String[] columns, String idColumn, String codeColumn, String nameColumn) {
        //offer the rows of the table as "code: name", storing the id
        Cursor c = DatabaseHandler.bartenderDb.getAllRows(table, columns, codeColumn, null);

        String[] entries = new String[c.getCount()];
        String[] values = new String[c.getCount()];

        if (c.moveToFirst()) {
            int counter = 0;
            do {
                entries[counter] = c.getString(c.getColumnIndex(codeColumn)) + ": " + c.getString(c.getColumnIndex(nameColumn));
                values[counter] = c.getString(c.getColumnIndex(idColumn));
                counter++;
            } while (c.moveToNext());
        }
        c.close();

        ListPreference list = (ListPreference) findPreference(key);
        list.setEntries(entries);
        list.setEntryValues(values);
    }
}
