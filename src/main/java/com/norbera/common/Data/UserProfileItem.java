package com.norbera.common.Data;

/** One item of the user profile: its table, type, id and value. */
public class UserProfileItem extends TableData {
    public String GetVal() { return Get("val"); }
}
