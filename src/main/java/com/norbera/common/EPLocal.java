package com.norbera.common;

import android.content.Context;

/** The app's texts, the string resources named ep_local_ID. */
public class EPLocal {
    public static String GetString(int id) {
        Context context = ApplicationData.GetAppContext();
        return context.getString(context.getResources().getIdentifier("ep_local_" + id, "string", context.getPackageName()));
    }
}
