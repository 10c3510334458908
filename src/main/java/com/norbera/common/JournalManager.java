/*
 * Looks up journal issues in one table of the content database, either from an icon to its volume
 * and issue, or from volume and issue to name, description and icon. Results come back through
 * one-element arrays the caller supplies, with a boolean telling whether a row matched.
 */
package com.norbera.common;

import android.database.Cursor;

/** The issues of the journal (table volume, issue, name, descr, icon of the content database). */
public class JournalManager {
    private final NorbeRaDatabase database;
    private final String table;

    JournalManager(NorbeRaDatabase database, String table) {
        this.database = database;
        this.table = table;
    }

    /** The volume and issue whose icon the article shares. */
    public boolean FindIssue(String icon, int[] volume, int[] issue) {
        // Only the first matching row is read; when none matches, the arrays keep their old
        // values.
        Cursor cursor = database.GetCursor("SELECT volume, issue FROM " + table + " WHERE icon = ?", icon);
        boolean found = cursor.moveToFirst();
        if (found) {
            volume[0] = cursor.getInt(0);
            issue[0] = cursor.getInt(1);
        }
        cursor.close();
        return found;
    }

    public boolean GetIssue(int volume, int issue, String[] name, String[] descr, String[] iconUrl) {
        // The numbers are bound as string arguments; the table name is placed into the SQL text.
        Cursor cursor = database.GetCursor("SELECT name, descr, icon FROM " + table + " WHERE volume = ? AND issue = ?",
                String.valueOf(volume), String.valueOf(issue));
        boolean found = cursor.moveToFirst();
        if (found) {
            name[0] = cursor.getString(0);
            descr[0] = cursor.getString(1);
            iconUrl[0] = cursor.getString(2);
        }
        cursor.close();
        return found;
    }
}
