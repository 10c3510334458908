/*
 * Treats a manifest PNG as usable only when the platform can decode it into a bitmap, from the
 * opened stream or from the local copy.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** An image of the manifest. */
public class PngFile extends ManifestItem {
    public PngFile(String url, String name) {
        super(url, name);
        manifestType = ManifestType.ManifestTypePng;
    }

    @Override
    public boolean OpenFile(Context context) {
        this.context = context;
        try (InputStream is = OpenInputStream(context)) {
            // A null stream counts as failure; the decoded bitmap is only tested for null and then
            // dropped.
            return is != null && BitmapFactory.decodeStream(is) != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected boolean ValidateFile() {
        return BitmapFactory.decodeFile(ApplicationData.GetLocalPath(context, filePath)) != null;
    }
}
