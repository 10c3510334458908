/*
 * Base for content items that can come from the app's bundled assets, from a local file or from a
 * server download, and that hands out input streams over whichever copy is available. DownloadFile
 * records the item's file path, base URL and context, fetches the file, and keeps it only if the
 * subclass's ValidateFile accepts it. OpenInputStream prefers a local copy found through
 * ManifestItemFactory.FileExistsLocal for the current confid, and otherwise reads from the assets.
 * Subclasses supply OpenFile and normally override ValidateFile and UsesIndex, because the
 * versions here only log and return false.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManifestItem {
    /**
     * Buffer size in bytes for every BufferedInputStream this class creates.
     */
    private static final int IO_BUFFER_SIZE = 4096;

    protected String name = "";
    /**
     * Either a bare name or a path containing a slash. It is set by DownloadFile or by
     * ManifestItemFactory and is null until then, which OpenInputStream checks before using it.
     */
    protected String filePath;
    /**
     * Either relative with a leading "./" or an absolute http address; for the relative form, the
     * asset and download code drops the first two characters.
     */
    private String url;
    private String baseUrl;
    /**
     * Defaults to 0 until SetBuildVersion is called; it is only stored and returned here.
     */
    private int buildVersion = 0;
    /**
     * Stays null until DownloadFile sets it, so DeleteFile needs a DownloadFile call first.
     */
    protected Context context = null;
    /**
     * Passed to ApplicationData.GetLocalPath to choose the local folder for existence checks and
     * reads; empty by default.
     */
    private String confid = "";

    /**
     * Set true only after a download passes ValidateFile.
     */
    protected boolean bLocal = false;

    public enum ManifestType {
        ManifestTypeUnknown,
        ManifestTypeXml,
        ManifestTypePng,
        ManifestTypeIdx,
        ManifestTypeDb,
        NumManifestType
    }
    protected ManifestType manifestType = ManifestType.ManifestTypeUnknown;

    public enum ManifestItemLocation {
        ManifestItemLocationUnknown,
        ManifestItemLocationRemote,
        ManifestItemLocationResource,
        ManifestItemLocationFile,
        NumManifestItemLocation
    }

    public ManifestItem(String url, String name) {
        this.name = name;
        this.url = url;
    }

    public void SetBuildVersion(int buildVersion){
        this.buildVersion = buildVersion;
    }

    public abstract boolean OpenFile(Context context);

    protected boolean UsesIndex() {
        if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "HasIndex must be overriden by derived classes");
        return false;
    }
    /**
     * Because this returns false, a subclass that does not override it makes every DownloadFile
     * delete its file and report failure. The switch only logs the type when debugging.
     */
    protected boolean ValidateFile() {
        if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "ValidateFile must be overriden by derived classes");

        switch(manifestType) {
            case ManifestTypeUnknown:
                if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "Unknown Manifest Type");
                break;
            case ManifestTypeXml:
                if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "Xml Manifest Type");
                break;
            case ManifestTypePng:
                if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "Png Manifest Type");
                break;
            case ManifestTypeIdx:
                if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "Idx Manifest Type");
                break;
        }

        return false;
    }

    /**
     * Returns the first asset that opens, or null when none does. The url must have at least two
     * characters, since its first two are dropped: "./agenda.xml" becomes "data/agenda.xml".
     */
    public InputStream OpenResourceInputStream(Context context) {
        InputStream is = null;
        AssetManager ga = context.getAssets();

        // Try the asset paths in order: data by url, images by url, then data by file path
        try {
            is = ga.open("data/" + url.substring(2));
            if (is == null) {
                is = ga.open("images/" + url.substring(2));
                if (is == null) {
                    is = ga.open("data/" + filePath);
                }
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "OpenResourceInputStream failed: Unable to get: " + url);

            // AssetManager.open reports a missing asset by throwing, so the remaining locations
            // are retried here. A failure on the images path is ignored and falls through to the
            // file path.
            try {
                is = ga.open("images/" + url.substring(2));
            } catch (IOException e2) {
            }
            if (is == null) {
                try {
                    is = ga.open("data/" + filePath);
                } catch (IOException e1) {
                    if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "OpenResourceInputStream failed: Unable to get by path: data/" + filePath);
                }
            }
        }

        return is;
    }

    /**
     * A filePath containing a slash is opened as given, and a bare name is resolved under the
     * local folder for confid. Returns null when the file is missing; filePath must not be null.
     */
    public InputStream OpenFileInputStream(Context context) {
        BufferedInputStream bufferedInputStream;

        try {
            if (filePath.contains("/")) {
                File file = new File(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                bufferedInputStream = new BufferedInputStream(inputStream,
                        IO_BUFFER_SIZE);
            } else {
                String localPath = ApplicationData.GetLocalPath(context,
                        filePath, confid);

                if (ApplicationData.EP_DEBUG) Log.i("ManifestItem", "OpenFileInputStream: " + localPath);
                FileInputStream inputStream = new FileInputStream(localPath);
                bufferedInputStream = new BufferedInputStream(inputStream,
                        IO_BUFFER_SIZE);
            }
        } catch (FileNotFoundException e) {
            if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "OpenFileInputStream: FileNotFound: " + e.getLocalizedMessage());
            bufferedInputStream = null;
        }

        return bufferedInputStream;
    }

    /**
     * Opens an explicit path rather than filePath. Returns null for a missing path, a directory or
     * any exception while opening, so callers need only a null check.
     */
    public InputStream OpenFileInputStream(Context context, String absoluteFilename) {
        File file = new File(absoluteFilename);
        if(file.isFile() == false)
            return null;

        try {
            if (ApplicationData.EP_DEBUG)
                Log.i("ManifestItem", "OpenFileInputStream: " + absoluteFilename);
            FileInputStream inputStream = new FileInputStream(absoluteFilename);
            return new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
        }
        catch (FileNotFoundException ex)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("ManifestItem", "FileNotFoundException: " + ex.getLocalizedMessage());
        }
        catch (IllegalArgumentException ex)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("ManifestItem", "IllegalArgumentException: " + ex.getLocalizedMessage());
        }
        catch (Exception ex)
        {
            if (ApplicationData.EP_DEBUG)
                Log.e("ManifestItem", "Exception: " + ex.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Uses the local copy only when filePath is set and the file exists under the confid folder.
     * Otherwise it falls back to the bundled assets, which can also yield null.
     */
    public InputStream OpenInputStream(Context context) {
        InputStream is;

        if (filePath != null
                && ManifestItemFactory.FileExistsLocal(context, filePath, confid)) {
            if (ApplicationData.EP_DEBUG) Log.i("ManifestItem", "OpenInputStream: " + filePath);
            is = OpenFileInputStream(context);
        } else {
            is = OpenResourceInputStream(context);
        }

        return is;
    }

    public ManifestType GetType() {
        return manifestType;
    }

    public void SetConfid(String confid) {
        this.confid = confid;
    }

    public String GetName() {
        return name;
    }
    public String GetFileName() {
        return filePath;
    }

    public String GetURL() {
        return url;
    }

    public String GetBaseURL() {
        return baseUrl;
    }

    public int GetVersion(){
        return this.buildVersion;
    }

    /**
     * Resolves filePath through GetLocalPath without a confid and needs context already set by
     * DownloadFile; returns whether File.delete succeeded.
     */
    protected boolean DeleteFile(){
        File file = new File(ApplicationData.GetLocalPath(context, filePath));
        return file.delete();
    }

    /**
     * Returns true only when the network read reports status 0 and ValidateFile accepts the file.
     * A rejected file is deleted, while a nonzero status returns false without deleting anything.
     */
    public boolean DownloadFile(String filePath, String baseUrl,
                                Context context) {
        if (ApplicationData.EP_DEBUG) Log.i("ManifestItem", "ManifestItem(" + this.filePath + ","
                + baseUrl + "...");
        this.filePath = filePath;
        this.baseUrl = baseUrl;
        this.context = context;
        boolean result = false;
        String storePath;

        // A relative url is joined to baseUrl after dropping "./": url "./agenda.xml" with a
        // baseUrl ending in "files/" gives a storePath ending in "files/agenda.xml". An http url
        // is used unchanged, and anything else is rejected before any network access.
        if(url.startsWith("./")){
            storePath = baseUrl + url.substring(2);
        }
        else if(url.startsWith("http")){
            storePath = url;
        }
        else {
            if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "Invalid url to store");
            return false;
        }

        NetworkFile networkFile = new NetworkFile();

        // New authentication values are generated for each download and handed to the NetworkFile
        // before the read.
        String param1 = EPUtility.GenAuthParam1();
        String param2 = EPUtility.GenAuthParam2();

        networkFile.SetAuthentication(param1, param2, false);
        int status = networkFile.ReadFileFromNetwork(storePath, this.filePath, this.context);

        // Only status 0 counts as success; validation then decides whether the downloaded file is
        // kept.
        if (status == 0) {
            if (ValidateFile()){
                if (ApplicationData.EP_DEBUG) Log.i("ManifestItem", "DownloadFile: ValidateFile success");
                bLocal = true;
                result = true;
            } else {
                if (ApplicationData.EP_DEBUG) Log.e("ManifestItem", "DownloadFile: ValidateFile failure, deleting file: " + this.filePath);
                DeleteFile();
                result = false;
            }
        }

        return result;
    }
}
