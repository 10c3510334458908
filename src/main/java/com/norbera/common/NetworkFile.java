package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Downloads one file from the content server into the local folder. */
public class NetworkFile {
    private String authParam1 = "";
    private String authParam2 = "";

    /** A NetworkFile that sends the app's auth parameters. */
    static NetworkFile WithAppAuthentication() {
        NetworkFile networkFile = new NetworkFile();
        networkFile.SetAuthentication(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2(), false);
        return networkFile;
    }

    public void SetAuthentication(String param1, String param2, boolean flag) {
        authParam1 = param1;
        authParam2 = param2;
    }

    private HttpURLConnection Open(String url) throws IOException {
        String query = (url.contains("?") ? "&" : "?") + "auth1=" + URLEncoder.encode(authParam1, "UTF-8")
                + "&auth2=" + URLEncoder.encode(authParam2, "UTF-8");
        return (HttpURLConnection) new URL(url + query).openConnection();
    }

    /** Posts the text; returns the HTTP status, or -1 when the server could not be reached. */
    public int PostToNetwork(String url, String text) {
        try {
            HttpURLConnection connection = Open(url);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Returns 0 when the file was stored, the HTTP status when the server refused it, or -1 when
     * the server could not be reached.
     */
    public int ReadFileFromNetwork(String url, String localPath, Context context) {
        String path = localPath.startsWith("/") ? localPath : ApplicationData.GetLocalPath(context, localPath);
        try {
            HttpURLConnection connection = Open(url);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                return status;
            // Written beside the target first, so an open database keeps its old file until the rename
            File tmp = new File(path + ".tmp");
            tmp.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            EPUtility.CopyStream(in, out);
            return tmp.renameTo(new File(path)) ? 0 : -1;
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e("NetworkFile", "ReadFileFromNetwork(" + url + "): " + e.getLocalizedMessage());
            return -1;
        }
    }
}
