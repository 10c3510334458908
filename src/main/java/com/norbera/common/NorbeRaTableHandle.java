/*
 * Caches the ids that one SQL statement returns, so repeated Get and GetCount calls for that
 * statement read the database only once. A different statement, a refresh request or a Clear makes
 * the next call read the list again.
 */
package com.norbera.common;

import java.util.ArrayList;

/** Keeps the id list of one statement, so that a list reads the database once. */
public class NorbeRaTableHandle {
    private final NorbeRaDatabase database;
    private String statement = null;
    private final ArrayList<String> ids = new ArrayList<String>();

    NorbeRaTableHandle(NorbeRaDatabase database) {
        this.database = database;
    }

    private void Load(String sql, boolean refresh) {
        // The list is read again on refresh or when the statement differs from the cached one.
        // After Clear the stored statement is null, equals gives false, and the next call reloads.
        if (refresh || !sql.equals(statement)) {
            database.GetList(sql, ids);
            statement = sql;
        }
    }

    public String Get(String sql, int index) {
        Load(sql, false);
        // An index outside 0 to size - 1 gives null instead of throwing.
        return index >= 0 && index < ids.size() ? ids.get(index) : null;
    }

    public int GetCount(String sql, boolean refresh) {
        Load(sql, refresh);
        return ids.size();
    }

    public void Clear() {
        statement = null;
        ids.clear();
    }
}
