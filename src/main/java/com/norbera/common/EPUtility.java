/*
 * Static helpers shared across the app: URL and URN tests, search-term escaping, date-time parsing
 * by fixed position, asset and file copying, zip extraction, and conversion of stored dates and
 * times to the device's formats. The date helpers expect the "YYYY-MM-DD HH:MM:SS" layout and read
 * it by character position.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;

import com.norbera.epbaseinfo.EPBaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
        // Removes double quotes and asterisks and doubles single quotes. For example, ` O"Brien's*
        // ` becomes `OBrien''s`.
        return term.trim().replace("\"", "").replace("*", "").replace("'", "''");
    }

    /** The define's text, or the fallback when the define is empty. */
    public static String CaptionOverride(Context context, String defineKey, String fallback) {
        String caption = ApplicationData.GetDefine(context, defineKey);
        return caption.equals("") ? fallback : caption;
    }

    public static boolean IsHTTP(String text) {
        return text.startsWith("http://") || text.startsWith("https://");
    }

    public static boolean IsURN(String text) {
        return text.startsWith("urn:");
    }

    /** Adds the parts after urn:norbera:all:FIRST:SECOND: to out; false when the URN is not of that form. */
    public static boolean ParseURN(String urn, String first, String second, ArrayList<String> out) {
        String prefix = "urn:norbera:all:" + first + ":" + second + ":";
        // Rejects a URN equal to the bare prefix. For example, first "session", second "id" and
        // "urn:norbera:all:session:id:7:3" add "7" and "3".
        if (!urn.startsWith(prefix) || urn.length() == prefix.length())
            return false;
        // out is appended to and not cleared, so anything already in it stays ahead of the new
        // parts.
        out.addAll(Arrays.asList(urn.substring(prefix.length()).split(":")));
        return true;
    }

    public static String StringByReplacingResourceImgPathHashCode(String text) {
        return text.replace("#RESIMGPATH#", "file:///android_asset/images/");
    }

    /** The minutes since midnight of "YYYY-MM-DD HH:MM:SS". */
    public static int GetTimeInMinutesFromDateTime(String dateTime) {
        // Reads fixed positions, so "YYYY-MM-DD 09:30:00" gives 9 * 60 + 30 = 570.
        return Integer.parseInt(dateTime.substring(11, 13)) * 60 + Integer.parseInt(dateTime.substring(14, 16));
    }

    public static String GetDateFromDateTime(String dateTime) {
        return dateTime.substring(0, 10);
    }

    /** -1, 0 or 1 as the first "YYYY-MM-DD" date is before, on or after the second. */
    public static int CompareDate2(String date1, String date2) {
        // Plain string comparison works because zero-padded YYYY-MM-DD text sorts in date order,
        // and signum turns the difference into -1, 0 or 1.
        return Integer.signum(date1.compareTo(date2));
    }

    /** Unpacks dir + zipName into dir. */
    public static boolean Unzip(String dir, String zipName) {
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(dir + zipName));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names are resolved under dir, and nested paths get their parent folders
                // created below.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Each entry is read until the stream reports the end of that entry.
                for (int n; (n = zip.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                out.close();
            }
            zip.close();
            return true;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "Unzip(" + dir + zipName + "): " + e.getLocalizedMessage());
            return false;
        }
    }

    /** Density-independent pixels to pixels. */
    public static int DP(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * ApplicationData.GetAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The bitmap of an asset, or null when there is none. */
    public static Bitmap CreateBitampFromAssets(Context context, String assetPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private static String Localized(String text, String pattern, java.text.DateFormat format) {
        try {
            // Parses the text with a fixed US pattern and then renders it in the device format. On
            // a ParseException the input comes back unchanged.
            return format.format(new SimpleDateFormat(pattern, Locale.US).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /** "HH:MM:SS" in the device's time format. */
    public static String GetLocalizedTime2(Context context, String time) {
        return Localized(time, "HH:mm:ss", DateFormat.getTimeFormat(context));
    }

    /** "YYYY-MM-DD" in the device's short date format. */
    public static String GetLocalizedShortDate2(Context context, String date) {
        return Localized(date, "yyyy-MM-dd", DateFormat.getDateFormat(context));
    }

    /** Copies in to out and closes both. */
    static void CopyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // The finally block closes both streams even when a read or write fails, and the
            // IOException still reaches the caller.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean CopyAssetToFile(Context context, String assetPath, String destPath) {
        try {
            // CopyStream closes both streams, so nothing is left open here after a successful
            // copy.
            CopyStream(context.getAssets().open(assetPath), new FileOutputStream(destPath));
            return true;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "CopyAssetToFile(" + assetPath + "): " + e.getLocalizedMessage());
            return false;
        }
    }

    public static boolean CopyFileToFile(Context context, String srcPath, String destPath) {
        try {
            // Creates the destination's parent folders first, so a target in a new sub-directory
            // can be written.
            new File(destPath).getParentFile().mkdirs();
            CopyStream(new FileInputStream(srcPath), new FileOutputStream(destPath));
            return true;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "CopyFileToFile(" + srcPath + "): " + e.getLocalizedMessage());
            return false;
        }
    }
}
