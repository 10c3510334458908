/*
 * Supplies two fixed app identifier strings through static getters, without any state or setup.
 */
package com.norbera.epbaseinfo;

public class EPBaseInfo {
    public static String GetAppConfid() {
        return "SOT16";
    }

    public static String GetAppAuthId() {
        return "YOUR_APP_AUTH_ID";
    }
}
