/*
 * Named getters over an agenda row's columns, each giving "" when the row lacks the column; dates
 * and times stay strings.
 */
package com.norbera.common.Data;

public class AgendaData extends TableData {
    public String GetTitle() { return Get("title"); }
    public String GetParentId() { return Get("parentid"); }
    public String GetLocation() { return Get("location"); }
    public String GetDate() { return Get("date"); }
    public String GetStart() { return Get("start"); }
    public String GetStop() { return Get("stop"); }
    public String GetCategory() { return Get("category"); }
    /** The comma-separated ids of the session's media. */
    public String GetMedia() { return Get("media"); }
}
