/*
 * Named getters over an alert row's columns, each giving "" when the row lacks that column.
 */
package com.norbera.common.Data;

public class AlertData extends TableData {
    public String GetStart() { return Get("start"); }
    public String GetStop() { return Get("stop"); }
    public String GetType() { return Get("type"); }
    public String GetDesc() { return Get("desc"); }
    public String GetColor() { return Get("color"); }
    public String GetURL() { return Get("url"); }
    public String GetIcon() { return Get("icon"); }
    public String GetImg() { return Get("img"); }
}
