package com.norbera.common.Data;

/** A user of the profile; GetName gives the name. */
public class UserData extends TableData {
}
