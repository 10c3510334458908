package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;

public class AgendaTable extends NorbeRaTable {
    AgendaTable(NorbeRaDatabase parent, String tableName) {
        super(parent, tableName);
        tableSearchFields.clear();
        tableSearchFields.add("title");
        tableSearchFields.add("description");
        tableSearchFields.add("location");
        tableOrderField = "date";
    }

    @Override
    public TableData CreateDataObject() {
        return new AgendaData();
    }
}
