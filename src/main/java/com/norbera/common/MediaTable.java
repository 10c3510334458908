/*
 * Configures a NorbeRaTable for media rows: search and quick search use only title, mediatype is
 * filterable, ordering ignores case, and rows are built as MediaData.
 */
package com.norbera.common;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;

public class MediaTable extends NorbeRaTable {
    MediaTable(NorbeRaDatabase parent, String tableName) {
        super(parent, tableName);
        tableSearchFields.clear();
        tableSearchFields.add("title");
        tableQuickSearchFields.add("title");
        tableFilterableFieldList.add("mediatype");
        orderNoCase = true;
    }

    @Override
    public TableData CreateDataObject() {
        return new MediaData();
    }
}
