package com.norbera.common;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

/** A search index file of the manifest; it is kept as it is. */
public class IndexFile extends ManifestItem {
    public IndexFile(String url, String name) {
        super(url, name);
        manifestType = ManifestType.ManifestTypeIdx;
    }

    @Override
    public boolean OpenFile(Context context) {
        this.context = context;
        InputStream is = OpenInputStream(context);
        return is != null;
    }

    @Override
    protected boolean ValidateFile() {
        return new File(ApplicationData.GetLocalPath(context, filePath)).length() > 0;
    }
}
