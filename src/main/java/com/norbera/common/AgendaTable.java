/*
 * Gives the agenda table its search fields (title, description, location), its date ordering and
 * its AgendaData rows. It adds two id lookups: the sessions that overlap a time block, and the
 * subsessions of a parent.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;

import java.util.ArrayList;

public class AgendaTable extends NorbeRaTable {
    AgendaTable(NorbeRaDatabase parent, String tableName) {
        super(parent, tableName);
        // The inherited search fields are replaced, not extended.
        tableSearchFields.clear();
        tableSearchFields.add("title");
        tableSearchFields.add("description");
        tableSearchFields.add("location");
        tableOrderField = "date";
    }

    /** The sessions of the date that overlap start to stop, at the location unless it is null. */
    public void GetIdsInTimeBlock(String date, String start, String stop, String location, ArrayList<String> ids) {
        // A session overlaps the block when it starts before the block stops and stops after the
        // block starts, hence the argument order date, stop, start. For a block from "10:00" to
        // "11:00", compared as text, a session from "09:30" to "10:15" is kept, and one from
        // "11:00" to "12:00" is dropped because "11:00" < "11:00" fails.
        String sql = "SELECT agendaid FROM agenda WHERE date = ? AND start < ? AND stop > ?";
        // A null location matches sessions at any location.
        if (location == null)
            epDatabase.GetList(sql + " ORDER BY start", ids, true, date, stop, start);
        else
            epDatabase.GetList(sql + " AND location = ? ORDER BY start", ids, true, date, stop, start, location);
    }

    public void GetSubsessionIds(String parentId, ArrayList<String> ids) {
        // Only direct children are listed, ordered by date and then start.
        epDatabase.GetList("SELECT agendaid FROM agenda WHERE parentid = ? ORDER BY date, start", ids, true, parentId);
    }

    @Override
    public TableData CreateDataObject() {
        return new AgendaData();
    }
}
