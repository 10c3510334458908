/*
 * Wraps one SQLite file listed in the manifest. OpenFile resolves the local path and first copies
 * a bundled asset there when bResource is set and no local file exists. It then opens the file
 * read-write, closing any handle already held. checkDatabaseWithPath and ValidateFile test a file
 * by opening it read-only and querying its schema. GetCursor and GetList run raw queries with
 * bound string arguments on the open handle.
 */
package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/** A SQLite data file (.jet). */
public class NorbeRaDatabase extends ManifestItem {
    private static final String TAG = "NorbeRaDatabase";
    private SQLiteDatabase database = null;
    /** True when a bundled asset of the same name backs the local copy. */
    private final boolean bResource;

    public NorbeRaDatabase(String url, String name, boolean bResource) {
        super(url, name);
        this.bResource = bResource;
        manifestType = ManifestType.ManifestTypeDb;
    }

    @Override
    public boolean OpenFile(Context context) {
        this.context = context;
        String path = ApplicationData.GetLocalPath(context, filePath);
        // The asset is copied only when nothing is there yet, so an existing local copy is never
        // overwritten by the bundled one.
        if (bResource && !new File(path).exists())
            EPUtility.CopyAssetToFile(context, "data/" + filePath, path);
        return OpenFile(context, path);
    }

    public boolean OpenFile(Context context, String dbPath) {
        // Closing first means opening again does not leave the previous handle open.
        close();
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (Exception e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "OpenFile(" + dbPath + "): " + e.getLocalizedMessage());
            return false;
        }
    }

    public void close() {
        if (database != null)
            database.close();
        database = null;
    }

    /** True when the file is a readable SQLite database. */
    public static boolean checkDatabaseWithPath(String path) {
        // Rejects missing paths and directories before SQLite is asked to open them.
        if (!new File(path).isFile())
            return false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            try {
                // The schema query makes SQLite read the file, so a file that is not a database
                // fails here and returns false.
                db.rawQuery("SELECT count(*) FROM sqlite_master", null).close();
                return true;
            } finally {
                db.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean ValidateFile() {
        // Uses the context stored by OpenFile to find the local copy.
        return checkDatabaseWithPath(ApplicationData.GetLocalPath(context, filePath));
    }

    public Cursor GetCursor(String sql, String... args) {
        return database.rawQuery(sql, args);
    }

    /** Adds the first column of each row to out, once each; clears out first when bClear. */
    public void GetList(String sql, ArrayList<String> out, boolean bClear, String... args) {
        if (bClear)
            out.clear();
        try {
            Cursor cursor = GetCursor(sql, args);
            // Duplicates are dropped by a linear contains check, keeping first-occurrence order;
            // e.g. rows a, b, a give [a, b].
            while (cursor.moveToNext())
                if (!out.contains(cursor.getString(0)))
                    out.add(cursor.getString(0));
            cursor.close();
        } catch (Exception e) {
            // On a query error, out keeps whatever rows were added before it.
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "GetList(" + sql + "): " + e.getLocalizedMessage());
        }
    }

    public void GetList(String sql, ArrayList<String> out) {
        // Clears out and runs sql with no arguments.
        GetList(sql, out, true);
    }
}
