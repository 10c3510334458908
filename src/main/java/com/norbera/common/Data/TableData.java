package com.norbera.common.Data;

import android.database.Cursor;

import java.util.HashMap;

/** One row of a table: its id and its columns. */
public class TableData {
    private String id = "";
    private final HashMap<String, String> columns = new HashMap<String, String>();

    public void Fill(String id, Cursor cursor) {
        this.id = id;
        columns.clear();
        for (int i = 0; i < cursor.getColumnCount(); i++)
            columns.put(cursor.getColumnName(i), cursor.getString(i));
    }

    public String GetId() {
        return id;
    }

    /** The column's value, "" when the row has none. */
    public String Get(String column) {
        String value = columns.get(column);
        return value == null ? "" : value;
    }

    /** A person's full name, else the name or the title of the row. */
    public String GetName() {
        if (columns.containsKey("lastname"))
            return (Get("firstname") + " " + Get("lastname")).trim();
        return columns.containsKey("name") ? Get("name") : Get("title");
    }
}
