/*
 * Tracks an index file of the manifest. OpenFile only checks that an input stream can be opened,
 * and try-with-resources closes it at once. ValidateFile accepts the local copy when it is longer
 * than zero bytes, which also rejects a missing file.
 */
package com.norbera.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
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
        try (InputStream is = OpenInputStream(context)) {
            return is != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected boolean ValidateFile() {
        return new File(ApplicationData.GetLocalPath(context, filePath)).length() > 0;
    }
}
