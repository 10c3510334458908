package com.norbera.common;

import android.database.Cursor;

import com.norbera.common.Data.TableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One table of the content database and the query builder of its lists: selectors (field = value
 * filters, on the table itself or on an added index table), a where-in id list and GROUP BY on the
 * primary key. By default the first column is the primary key, the second the order field, and
 * every column but the key is searched.
 */
public class NorbeRaTable {
    NorbeRaDatabase epDatabase;
    private final String tableName;
    String tablePrimaryKey = "";
    String tableOrderField = "";
    String tableSearchField = "";
    boolean orderNoCase = false;
    ArrayList<String> tableQuickSearchFields = new ArrayList<String>();
    ArrayList<String> tablePrioritySearchFields = new ArrayList<String>();
    ArrayList<String> tableSearchFields = new ArrayList<String>();
    ArrayList<String> tableFilterableFieldList = new ArrayList<String>();
    /** Per added table: its data field, its alternate name and the field its rows are ordered by. */
    ArrayList<String> tablePrimaryDataFieldList = new ArrayList<String>();
    ArrayList<String> tableAlternateNameFieldList = new ArrayList<String>();
    ArrayList<String> tableOrderByFieldList = new ArrayList<String>();
    int maxRowsToStore = 25;
    int searchMaxRowsToStore = 25;
    ArrayList<TableData> tableDataList = new ArrayList<TableData>();
    ArrayList<TableData> searchTableDataList = new ArrayList<TableData>();
    ArrayList<String> idList = new ArrayList<String>();
    private final ArrayList<String> tables = new ArrayList<String>();
    private final LinkedHashMap<String, String> selectors = new LinkedHashMap<String, String>();
    private ArrayList<String> whereInList = null;

    public NorbeRaTable(NorbeRaDatabase parent, String tableName) {
        this.epDatabase = parent;
        this.tableName = tableName;
        ArrayList<String> columns = new ArrayList<String>();
        parent.GetList("SELECT name FROM pragma_table_info(?)", columns, true, tableName);
        if (!columns.isEmpty()) {
            tablePrimaryKey = columns.get(0);
            tableOrderField = columns.get(columns.size() > 1 ? 1 : 0);
            tableSearchFields.addAll(columns.subList(1, columns.size()));
        }
    }

    public TableData CreateDataObject() {
        return new TableData();
    }

    public String GetTitleFromData(TableData data) {
        return data.GetName();
    }

    public String GetTableName() {
        return tableName;
    }

    void AddTable(String name) {
        tables.add(name);
    }

    public void AddSelector(String field, String value) {
        selectors.put(field, value);
    }

    public void ClearSelector(String field) {
        selectors.remove(field);
    }

    /** The value selected for the field, or null. */
    public String GetSelector(String field) {
        return selectors.get(field);
    }

    boolean SelectorsEmpty() {
        return selectors.isEmpty();
    }

    /** Limits the lists to these ids; null lifts the limit. */
    public void SetWhereInList(ArrayList<String> ids) {
        whereInList = ids;
    }

    boolean WhereInSet() {
        return whereInList != null;
    }

    private static String Quoted(Iterable<String> values) {
        String list = "";
        for (String value : values)
            list += (list.length() > 0 ? "," : "") + "'" + value.replace("'", "''") + "'";
        return list;
    }

    /** The index of the added table that holds the field, or -1 when the field is the table's own. */
    private int JoinIndex(String field) {
        int index = tablePrimaryDataFieldList.indexOf(field);
        return index > 0 && index < tables.size() ? index : -1;
    }

    void SelectId(String key, String[] sql) {
        sql[0] += "SELECT a." + key;
    }

    void FromSelected(String[] sql) {
        sql[0] += " FROM " + tableName + " a";
        for (String field : selectors.keySet()) {
            int index = JoinIndex(field);
            if (index > 0)
                sql[0] += ", " + tables.get(index) + " t" + index;
        }
    }

    void WhereSelectors(String[] sql, boolean first) {
        for (Map.Entry<String, String> selector : selectors.entrySet()) {
            int index = JoinIndex(selector.getKey());
            String prefix = index > 0 ? "t" + index + "." : "a.";
            sql[0] += (first ? " WHERE " : " AND ") + prefix + selector.getKey() + " = "
                    + Quoted(Arrays.asList(selector.getValue()));
            if (index > 0)
                sql[0] += " AND " + prefix + tablePrimaryKey + " = a." + tablePrimaryKey;
            first = false;
        }
    }

    void WhereIn(String[] sql, boolean first) {
        if (whereInList != null)
            sql[0] += (first ? " WHERE " : " AND ") + "a." + tablePrimaryKey + " IN (" + Quoted(whereInList) + ")";
    }

    void GroupBy(String[] sql) {
        sql[0] += " GROUP BY a." + tablePrimaryKey;
    }

    String BuildIdListQuery(String orderByColumn) {
        String[] sql = {""};
        SelectId(tablePrimaryKey, sql);
        FromSelected(sql);
        WhereSelectors(sql, true);
        WhereIn(sql, SelectorsEmpty());
        GroupBy(sql);
        sql[0] += " ORDER BY a." + orderByColumn + (orderNoCase ? " COLLATE NOCASE" : "");
        return sql[0];
    }

    /** The id list ordered by the first column; a subclass's BuildIdListQuery sets the rest of the order. */
    String BuildIdListQueryCollateUnicode(String orderByColumn, String thenByColumn) {
        return BuildIdListQuery(orderByColumn);
    }

    /** The ids of the list, with the selectors and the where-in list applied. */
    public void GetIdList(ArrayList<String> ids) {
        epDatabase.GetList(BuildIdListQuery(tableOrderField), ids);
    }

    /** Fills data from the row of that id; false when there is none. */
    public boolean GetTableData(String id, TableData data) {
        Cursor cursor = epDatabase.GetCursor("SELECT * FROM " + tableName + " WHERE " + tablePrimaryKey + " = ?", id);
        boolean found = cursor.moveToFirst();
        if (found)
            data.Fill(id, cursor);
        cursor.close();
        return found;
    }

    /**
     * Fills out with the rows of the comma-separated ids that pass the selectors, in the ids' order.
     * With bReuse the objects already in out are filled first; otherwise out is cleared.
     */
    public int GetListFromIds(String ids, ArrayList<TableData> out, boolean bReuse) {
        if (!bReuse)
            out.clear();
        String[] idArray = ids == null ? new String[0] : ids.split(",");
        String[] sql = {""};
        SelectId(tablePrimaryKey, sql);
        FromSelected(sql);
        WhereSelectors(sql, true);
        String marks = "";
        for (int i = 0; i < idArray.length; i++)
            marks += (i > 0 ? "," : "") + "?";
        sql[0] += (SelectorsEmpty() ? " WHERE " : " AND ") + "a." + tablePrimaryKey + " IN (" + marks + ")";
        ArrayList<String> found = new ArrayList<String>();
        epDatabase.GetList(sql[0], found, true, idArray);
        int count = 0;
        for (String id : idArray) {
            if (!found.contains(id))
                continue;
            if (count == out.size())
                out.add(CreateDataObject());
            GetTableData(id, out.get(count++));
        }
        return count;
    }

    public int GetItemIdsFromSearch(String searchText, ArrayList<String> searchFields, ArrayList<String> list) {
        ArrayList<String> fields = searchFields != null && !searchFields.isEmpty() ? searchFields : tableSearchFields;
        String sql = "SELECT " + tablePrimaryKey + " FROM " + tableName + " WHERE ";
        String[] args = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            sql += (i > 0 ? " OR " : "") + fields.get(i) + " LIKE ?";
            args[i] = "%" + searchText + "%";
        }
        epDatabase.GetList(sql + " ORDER BY " + tableOrderField, list, true, args);
        return list.size();
    }
}
