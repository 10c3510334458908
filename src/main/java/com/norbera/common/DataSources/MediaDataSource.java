package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaTable;

import java.util.ArrayList;

/**
 * The media of a layout.xml entry: its table and, when the entry has a selector set (attributes
 * selector and value), the fixed list that the selector gives.
 */
public class MediaDataSource extends EPBaseDataSource {
    private final NorbeRaTable table;
    private final String selector;
    private final ArrayList<String> ids = new ArrayList<String>();

    public MediaDataSource(Context context, String layoutName) {
        String tableName = ApplicationData.GetLayoutAttribute(context, layoutName, "table");
        table = ApplicationData.GetTable(context, tableName.equals("") ? "media" : tableName);
        selector = ApplicationData.GetLayoutAttribute(context, layoutName, "selector");
        if (useSelectorSet())
            table.AddSelector(selector, ApplicationData.GetLayoutAttribute(context, layoutName, "value"));
    }

    public boolean useSelectorSet() {
        return !selector.equals("");
    }

    public void clearWhereInList() {
        table.SetWhereInList(null);
    }

    /** Leaves the shared table as it was found. */
    public void cleanup() {
        clearWhereInList();
        if (useSelectorSet())
            table.ClearSelector(selector);
    }

    @Override
    public int getGroupCount() { return 1; }

    @Override
    public int getChildrenCount(int group) {
        table.GetIdList(ids);
        return ids.size();
    }

    @Override
    public String getTableName(int group, int child) { return table.GetTableName(); }

    @Override
    public String getId(int group, int child) { return ids.get(child); }
}
