package com.norbera.common;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The images that the app fetches from the web, each with its local file; the UI and the update
 * thread both use it.
 */
public class DownloadLibrary {
    private final Context context;
    private final ConcurrentHashMap<String, DownloadLibraryItem> items = new ConcurrentHashMap<String, DownloadLibraryItem>();

    DownloadLibrary(Context context) {
        this.context = context;
    }

    /** The item of a registered URL, or of an image stored by an earlier start; else null. */
    public DownloadLibraryItem GetItem(String url) {
        if (!items.containsKey(url) && new File(LocalPath(url)).exists())
            AddItem(url);
        return items.get(url);
    }

    /** Registers an http URL for download; false for any other. */
    public boolean AddItem(String url) {
        if (!EPUtility.IsHTTP(url))
            return false;
        items.putIfAbsent(url, new DownloadLibraryItem(url, LocalPath(url)));
        return true;
    }

    private String LocalPath(String url) {
        return ApplicationData.GetLocalPath(context, "library/" + Integer.toHexString(url.hashCode()));
    }

    /** Downloads the items that are not local yet; true when one was stored. */
    boolean DownloadWaiting(Context context) {
        boolean stored = false;
        for (DownloadLibraryItem item : items.values())
            if (!item.GetLocal())
                stored |= item.Download(context);
        return stored;
    }
}
