package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/** The alert table of alert.jet: id, name, desc, color, url, icon, img, type, start, stop. */
public class AlertTable extends NorbeRaTable {
    public AlertTable(NorbeRaDatabase parent, String tableName) {
        super(parent, tableName);
    }

    /** Points the table at a newly opened alert database. */
    public void Init(NorbeRaDatabase database) {
        epDatabase = database;
    }

    public int GetNumItems() {
        ArrayList<String> count = new ArrayList<String>();
        epDatabase.GetList("SELECT count(*) FROM " + GetTableName(), count);
        return Integer.parseInt(count.get(0));
    }

    /** The ids of the alerts whose window holds dateTime, of the given type or, with null, of any. */
    public void SearchTimeAndType(String dateTime, String type, ArrayList<String> ids) {
        String sql = "SELECT id FROM " + GetTableName() + " WHERE start <= ? AND stop >= ?";
        if (type == null)
            epDatabase.GetList(sql + " ORDER BY start", ids, true, dateTime, dateTime);
        else
            epDatabase.GetList(sql + " AND type = ? ORDER BY start", ids, true, dateTime, dateTime, type);
    }

    /** The version of the alert database (its user_version). */
    public boolean GetVersion(int[] version) {
        Cursor cursor = epDatabase.GetCursor("PRAGMA user_version");
        boolean found = cursor.moveToFirst();
        if (found)
            version[0] = cursor.getInt(0);
        cursor.close();
        return found;
    }
}
