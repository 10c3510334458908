package com.norbera.common;

import android.content.Context;

/** Takes a file that the content update downloaded, or hears that the download failed. */
public interface UrlFileStoreHandler {
    void UrlFileUpdate(Context context, String url, String path, String fileName);

    void UrlFileUpdateFailed(Context context, String url, int error);
}
