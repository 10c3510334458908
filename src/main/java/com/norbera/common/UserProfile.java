/*
 * Keeps user data in a local SQLite file. The items table is keyed by table, type and id and holds
 * a value, a store mode and a second id; the comments table holds a text with author and time.
 * Items are written with INSERT OR REPLACE, so each key holds at most one row, and they are read
 * back as a UserProfileItem or as plain lists of ids or texts. The user's own id is a random UUID
 * made on first request, and the login and name checks are items under table "user". Sync
 * serialises every item and posts the result on a new thread.
 */
package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;

import java.util.ArrayList;
import java.util.UUID;

/** The user's items (table, type, id, value) in a local SQLite database. */
public class UserProfile {
    final SQLiteDatabase database;

    UserProfile(Context context) {
        // The parent directory is made first so the database file can be created inside it.
        context.getDatabasePath("userprofile.db").getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("userprofile.db"), null);
        // Both tables are created only when absent, so reopening keeps the stored rows. The
        // primary key is what makes Add replace a row instead of duplicating it.
        database.execSQL("CREATE TABLE IF NOT EXISTS items (tbl TEXT, type TEXT, id TEXT, val TEXT, mode TEXT, id2 TEXT, PRIMARY KEY (tbl, type, id))");
        database.execSQL("CREATE TABLE IF NOT EXISTS comments (tbl TEXT, id TEXT, author TEXT, text TEXT, time TEXT)");
    }

    public UserProfileItem GetItem(String table, String type, String id) {
        // Bound arguments keep the values out of the SQL text; the primary key means at most one
        // row matches.
        Cursor cursor = database.rawQuery("SELECT * FROM items WHERE tbl = ? AND type = ? AND id = ?", new String[]{table, type, id});
        UserProfileItem item = null;
        if (cursor.moveToFirst()) {
            item = new UserProfileItem();
            item.Fill(id, cursor);
        }
        cursor.close();
        return item;
    }

    public boolean ItemExists(Context context, String table, String type, String id) {
        return GetItem(table, type, id) != null;
    }

    public void Add(Context context, String table, String type, String id, String val, String storeMode, String id2) {
        // The values follow the column order of the CREATE TABLE: tbl, type, id, val, mode, id2.
        // Adding the same key twice leaves one row that holds the later values.
        database.execSQL("INSERT OR REPLACE INTO items VALUES (?, ?, ?, ?, ?, ?)", new Object[]{table, type, id, val, storeMode, id2});
    }

    /** Adds an item that the app keeps for itself. */
    public void AddWithSystem(Context context, String table, String type, String id, String val) {
        // The store mode is "system" and the second id repeats the id.
        Add(context, table, type, id, val, "system", id);
    }

    public void Remove(Context context, String table, String type, String id) {
        database.execSQL("DELETE FROM items WHERE tbl = ? AND type = ? AND id = ?", new Object[]{table, type, id});
    }

    /** The ids of the items of a table and type. */
    public ArrayList<String> GetItemIds(String table, String type) {
        // The ids are sorted as text, so "10" comes before "9".
        return FirstColumn("SELECT id FROM items WHERE tbl = ? AND type = ? ORDER BY id", table, type);
    }

    private ArrayList<String> FirstColumn(String sql, String... args) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext())
            values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    public void AddComment(String table, String id, String author, String text) {
        // datetime('now') stores SQLite's current UTC time as text, set by the database and not by
        // the caller.
        database.execSQL("INSERT INTO comments VALUES (?, ?, ?, ?, datetime('now'))", new Object[]{table, id, author, text});
    }

    /** The texts of the comments on a record, oldest first. */
    public ArrayList<String> GetComments(String table, String id) {
        // Comments with the same time, which has one-second precision, fall back to insertion
        // order through rowid.
        return FirstColumn("SELECT text FROM comments WHERE tbl = ? AND id = ? ORDER BY time, rowid", table, id);
    }

    /** The id of this app's user, made on first use. */
    public String GetMyId() {
        // The user's id item uses the empty string as its id.
        UserProfileItem item = GetItem("user", "myid", "");
        if (item == null)
            AddWithSystem(null, "user", "myid", "", UUID.randomUUID().toString());
        // On first use a new UUID is stored and the recursive call reads it back, so both paths
        // return the stored value.
        return item == null ? GetMyId() : item.GetVal();
    }

    /** Fills data with the name that the sign-in stored for the user; false when there is none. */
    public boolean GetUserDataFromId(String userId, UserData data) {
        // The alias gives the value column the name "name" in the cursor that Fill reads.
        Cursor cursor = database.rawQuery("SELECT val AS name FROM items WHERE tbl = 'user' AND type = 'name' AND id = ?", new String[]{userId});
        boolean found = cursor.moveToFirst();
        if (found)
            data.Fill(userId, cursor);
        cursor.close();
        return found;
    }

    /** True when the sign-in stored a login for this user. */
    public boolean IsLoggedIn(Context context) {
        // The login item is keyed by the user's own id, which GetMyId creates if it is absent.
        return ItemExists(context, "user", "login", GetMyId());
    }

    /** Sends the items to the content server's profile path, in the background. */
    public void Sync(final Context context, String mode) {
        // Every item is sent, whatever its store mode.
        Cursor cursor = database.rawQuery("SELECT tbl, type, id, val FROM items", null);
        final StringBuilder body = new StringBuilder();
        // Each item becomes one line of four tab-separated fields (tbl, type, id, val), so table
        // agenda, type like, id 7, value 0 becomes agenda, tab, like, tab, 7, tab, 0, then a
        // newline.
        while (cursor.moveToNext())
            body.append(cursor.getString(0)).append('\t').append(cursor.getString(1)).append('\t')
                    .append(cursor.getString(2)).append('\t').append(cursor.getString(3)).append('\n');
        cursor.close();
        // The rows are read and the cursor is closed on the calling thread. Only the post runs on
        // the new thread, which works from the finished body text.
        final String url = ApplicationData.GetDefine(context, "EP_CONTENT_URL") + "profile?mode=" + mode;
        new Thread(new Runnable() {
            public void run() {
                NetworkFile.WithAppAuthentication().PostToNetwork(url, body.toString());
            }
        }).start();
    }
}
