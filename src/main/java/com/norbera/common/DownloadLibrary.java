package com.norbera.common;

import android.content.Context;

import java.util.LinkedHashMap;

/** The images that the app fetches from the web, each with its local file. */
public class DownloadLibrary {
    private final Context context;
    private final LinkedHashMap<String, DownloadLibraryItem> items = new LinkedHashMap<String, DownloadLibraryItem>();

    DownloadLibrary(Context context) {
        this.context = context;
    }

    public DownloadLibraryItem GetItem(String url) {
        return items.get(url);
    }

    /** Registers an http URL for download; false for any other. */
    public boolean AddItem(String url) {
        if (!EPUtility.IsHTTP(url))
            return false;
        if (!items.containsKey(url))
            items.put(url, new DownloadLibraryItem(url, ApplicationData.GetLocalPath(context, "library/" + Integer.toHexString(url.hashCode()))));
        return true;
    }

    /** Downloads the items that are not local yet. */
    void DownloadWaiting(Context context) {
        for (DownloadLibraryItem item : items.values())
            if (!item.GetLocal())
                item.Download(context);
    }
}
