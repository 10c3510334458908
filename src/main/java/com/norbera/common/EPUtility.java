package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.epbaseinfo.EPBaseInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EPUtility {
    private static final String TAG = "EPUtility";

    public static String GenAuthParam1() {
        return EPBaseInfo.GetAppConfid();
    }

    public static String GenAuthParam2() {
        return EPBaseInfo.GetAppAuthId();
    }

    /** Makes a user's term safe inside a quoted MATCH or LIKE pattern. */
    public static String ConditionSearchTermForQuery(String term) {
        return term.trim().replace("\"", "").replace("*", "").replace("'", "''");
    }

    /** Copies in to out and closes both. */
    static void CopyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean CopyAssetToFile(Context context, String assetPath, String destPath) {
        try {
            CopyStream(context.getAssets().open(assetPath), new FileOutputStream(destPath));
            return true;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "CopyAssetToFile(" + assetPath + "): " + e.getLocalizedMessage());
            return false;
        }
    }

    public static boolean CopyFileToFile(Context context, String srcPath, String destPath) {
        try {
            new java.io.File(destPath).getParentFile().mkdirs();
            CopyStream(new FileInputStream(srcPath), new FileOutputStream(destPath));
            return true;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "CopyFileToFile(" + srcPath + "): " + e.getLocalizedMessage());
            return false;
        }
    }
}
