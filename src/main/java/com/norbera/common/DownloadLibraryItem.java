/*
 * Tracks whether one downloaded image exists at its local path. The flag starts from whether the
 * file is present, and each Download resets it to whether the network read returned 0.
 */
package com.norbera.common;

import android.content.Context;

import java.io.File;

/** One image of the DownloadLibrary. */
public class DownloadLibraryItem {
    private final String url;
    private final String filePath;
    private boolean bLocal;

    DownloadLibraryItem(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        bLocal = new File(filePath).exists();
    }

    public boolean Download(Context context) {
        bLocal = NetworkFile.WithAppAuthentication().ReadFileFromNetwork(url, filePath, context) == 0;
        return bLocal;
    }

    public boolean GetLocal() {
        return bLocal;
    }

    public String GetFilePath() {
        return filePath;
    }
}
