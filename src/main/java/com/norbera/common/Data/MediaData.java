/*
 * Getters over a media row; the type is read from the mediatype column.
 */
package com.norbera.common.Data;

public class MediaData extends TableData {
    public String GetTitle() { return Get("title"); }
    public String GetType() { return Get("mediatype"); }
    public String GetURL() { return Get("url"); }
    public String GetIcon() { return Get("icon"); }
}
