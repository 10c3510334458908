/*
 * Holds one shared set of app data, which Get makes on first use and rebuilds when the application
 * context differs. Loading reads the manifest, taking the downloaded copy when it exists and the
 * bundled asset otherwise. Each manifest line becomes an item that is opened and kept by file
 * name. The last NorbeRaDatabase item becomes the content database, from which GetTable makes and
 * caches table objects. Defines and layout settings are looked up as attributes of the named xml
 * items. UpdateContent downloads newer items, rewrites the local manifest, and refreshes the
 * alerts and images.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norbera.sot16.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide data of the app: the data items of the manifest, the tables of the content
 * database and the defines.
 */
public class ApplicationData {
    private static final String TAG = "ApplicationData";
    /**
     * Errors are logged only when this flag is set, which by default follows the debug build.
     */
    public static boolean EP_DEBUG = BuildConfig.DEBUG;

    private static ApplicationData instance = null;

    /**
     * Stays "" until Load reads the define.
     */
    public String EP_SUBSESSION_TITLE = "";
    Context appContext;
    /**
     * Keyed by file name; the insertion order follows the manifest, and both the rewritten
     * manifest and GetXml's first-match search follow it.
     */
    private final LinkedHashMap<String, ManifestItem> items = new LinkedHashMap<String, ManifestItem>();
    /**
     * Cleared whenever a new database item is added, so no cached table keeps pointing at the old
     * database.
     */
    private final ConcurrentHashMap<String, NorbeRaTable> tables = new ConcurrentHashMap<String, NorbeRaTable>();
    private NorbeRaDatabase database = null;
    private UserProfile userProfile;
    private DownloadLibrary imageLibrary;
    private final AlertDbData alertDbData = new AlertDbData();

    public static synchronized ApplicationData Get(Context context) {
        // The application context is preferred so that all activities of the app share one
        // instance; an activity and a second activity both map to the same application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The context is compared by reference; a different one discards the old data and loads
        // everything again.
        if (instance == null || instance.appContext != app) {
            instance = new ApplicationData();
            // The instance and its context are set before Load runs, so the GetDefine call inside
            // Load, which goes through Get, finds this object and does not start a second load.
            instance.appContext = app;
            instance.Load(app);
        }
        return instance;
    }

    private void Load(Context context) {
        userProfile = new UserProfile(context);
        imageLibrary = new DownloadLibrary(context);
        try {
            // The downloaded manifest, once written by UpdateItems, takes precedence over the
            // bundled asset.
            InputStream is = ManifestItemFactory.FileExistsLocal(context, "manifest")
                    ? new FileInputStream(GetLocalPath(context, "manifest")) : context.getAssets().open("data/manifest");
            for (String[] entry : ReadManifest(is)) {
                ManifestItem item = ManifestItemFactory.CreateManifestItem(entry[0], entry[1]);
                // Lines for which the factory returns null are skipped.
                if (item == null)
                    continue;
                item.SetBuildVersion(Integer.parseInt(entry[2]));
                item.OpenFile(context);
                AddItem(entry[0], item);
            }
        } catch (IOException e) {
            // Items read before the failure are kept; the defines and alerts are still set up
            // afterwards.
            if (EP_DEBUG) Log.e(TAG, "Unable to read the manifest: " + e.getLocalizedMessage());
        }
        EP_SUBSESSION_TITLE = GetDefine(context, "EP_SUBSESSION_TITLE");
        alertDbData.Setup(context);
    }

    /** The application context of the data that Get made last. */
    static Context GetAppContext() {
        // Get must have run first, since instance is null until then.
        return instance.appContext;
    }

    public static CategoriesXml GetCategoriesXml(Context context) {
        return (CategoriesXml) Get(context).GetXml("categories");
    }

    /** The path of a downloaded event image, or "" when only the bundled asset has it. */
    public String GetEventImagePath(Context context, String relativePath) {
        // An empty result means the image is not in the files folder.
        String path = GetLocalPath(context, relativePath);
        return new File(path).isFile() ? path : "";
    }

    public static UserProfile GetUserProfile(Context context) {
        return Get(context).userProfile;
    }

    public DownloadLibrary GetImageLibrary(Context context) {
        return imageLibrary;
    }

    /** The journal of the table, "journal" when it is null. */
    public JournalManager GetJournalManager(Activity activity, String table) {
        // A new JournalManager over the current database is made on every call.
        return new JournalManager(database, table == null ? "journal" : table);
    }

    public AlertDbData GetAlertDbData() {
        return alertDbData;
    }

    private void AddItem(String fileName, ManifestItem item) {
        // A later item with the same file name replaces the earlier one, and a database item also
        // resets the table cache.
        items.put(fileName, item);
        if (item instanceof NorbeRaDatabase) {
            database = (NorbeRaDatabase) item;
            tables.clear();
        }
    }

    /** Each line of a manifest holds a file name, its url and its version. */
    static ArrayList<String[]> ReadManifest(InputStream is) throws IOException {
        ArrayList<String[]> entries = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            // The trimmed line is split on runs of whitespace, and only lines with exactly three
            // fields are kept. A blank line splits to a single empty field and is dropped, as is a
            // line with a fourth field.
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3)
                entries.add(fields);
        }
        // Closing the reader also closes the stream it was given.
        reader.close();
        return entries;
    }

    /**
     * Reads the content server's manifest and downloads each item that is newer than the one held,
     * then reopens it; then fetches the alerts and the images still waiting, the current banners' among them.
     */
    public void UpdateContent(Context context) {
        // Order: the server manifest and item updates first, then the alert zip, then the banners
        // and the images still waiting. A status of 0 is taken as success.
        String baseUrl = GetDefine(context, "EP_CONTENT_URL");
        NetworkFile networkFile = NetworkFile.WithAppAuthentication();
        if (networkFile.ReadFileFromNetwork(baseUrl + "manifest", "manifest.server", context) == 0)
            UpdateItems(context, baseUrl);
        int status = networkFile.ReadFileFromNetwork(baseUrl + "alert.zip", "alert.zip", context);
        if (status == 0)
            alertDbData.UrlFileUpdate(context, baseUrl + "alert.zip", GetLocalPath(context, ""), "alert.zip");
        else
            alertDbData.UrlFileUpdateFailed(context, baseUrl + "alert.zip", status);
        alertDbData.GetAlertBannersAsHtmlFragment(context, imageLibrary);
        if (imageLibrary.DownloadWaiting(context))
            alertDbData.NotifyObservers();
    }

    private void UpdateItems(Context context, String baseUrl) {
        try {
            for (String[] entry : ReadManifest(new FileInputStream(GetLocalPath(context, "manifest.server")))) {
                int version = Integer.parseInt(entry[2]);
                ManifestItem item = items.get(entry[0]);
                // An item is fetched only when it is new or the server's version is higher; a held
                // version 3 against a server 4 is downloaded, and 4 against 4 is skipped.
                if (item != null && item.GetVersion() >= version)
                    continue;
                if (item == null)
                    item = ManifestItemFactory.CreateManifestItem(entry[0], entry[1]);
                // When a download fails, the held item and its version stay, so the rewritten
                // manifest keeps the old version and a later update tries again.
                if (item != null && item.DownloadFile(entry[0], baseUrl, context)) {
                    item.SetBuildVersion(version);
                    item.OpenFile(context);
                    AddItem(entry[0], item);
                }
            }
            // The local manifest is rewritten from all items, even when nothing was downloaded, so
            // the next Load reads back the versions now held.
            FileWriter writer = new FileWriter(GetLocalPath(context, "manifest"));
            for (ManifestItem item : items.values())
                writer.write(item.GetFileName() + " " + item.GetURL() + " " + item.GetVersion() + "\n");
            writer.close();
        } catch (IOException e) {
            if (EP_DEBUG) Log.e(TAG, "UpdateContent failed: " + e.getLocalizedMessage());
        }
    }

    public static String GetLocalPath(Context context, String file) {
        // The file name is joined to the files folder; an empty name gives the folder path with a
        // trailing slash, which UpdateContent uses as the unzip target.
        return context.getFilesDir().getAbsolutePath() + "/" + file;
    }

    public static String GetLocalPath(Context context, String file, String confid) {
        // A null or empty confid means no subfolder; otherwise confid "c1" and file "a.xml" give
        // the files folder followed by "/c1/a.xml".
        if (confid == null || confid.equals(""))
            return GetLocalPath(context, file);
        return GetLocalPath(context, confid + "/" + file);
    }

    NorbeRaXml GetXml(String name) {
        // The first item in manifest order with that name that is a NorbeRaXml wins; null when
        // there is none.
        for (ManifestItem item : items.values())
            if (item.GetName().equals(name) && item instanceof NorbeRaXml)
                return (NorbeRaXml) item;
        return null;
    }

    /** The attribute of the first element of the named xml whose key attribute has the given value. */
    public static String FindAttribute(Context context, String xmlName, String keyAttr, String key, String attr) {
        NorbeRaXml xml = Get(context).GetXml(xmlName);
        // Only the elements counted by GetNumSubItems(0) are searched; "" is returned when the xml
        // is missing or no element matches.
        for (int i = 0; xml != null && i < xml.GetNumSubItems(0); i++) {
            NorbeRaElement elem = xml.GetElement(i);
            if (elem.GetAttribute(keyAttr).equals(key))
                return elem.GetAttribute(attr);
        }
        return "";
    }

    public static String GetDefine(Context context, String key) {
        // The define is the "value" of the "defines" element whose "name" equals key.
        return FindAttribute(context, "defines", "name", key, "value");
    }

    /** The title of the user's favorites (define EP_FAVORITES_TITLE); false when there is none. */
    public static boolean GetFavoritesTitle(Context context, String[] title) {
        // The result goes out through title[0], so the array needs at least one slot.
        title[0] = GetDefine(context, "EP_FAVORITES_TITLE");
        return !title[0].equals("");
    }

    public static String GetLayoutTitle(Context context, String layoutName) {
        return GetLayoutAttribute(context, layoutName, "title");
    }

    public static String GetLayoutAttribute(Context context, String layoutName, String attribute) {
        return FindAttribute(context, "layout", "name", layoutName, attribute);
    }

    public static NorbeRaTable GetTable(Context context, String tableName) {
        ApplicationData data = Get(context);
        // Tables are made once per name and then cached; the result is null when no table is
        // cached and no database is loaded.
        NorbeRaTable table = data.tables.get(tableName);
        if (table == null && data.database != null) {
            // The table class is chosen by name: "members" gets a SpeakerTable, "mediaext" a
            // MediaTable, and any unknown name the plain NorbeRaTable.
            if (tableName.equals("agenda"))
                table = new AgendaTable(data.database, tableName);
            else if (tableName.equals("speakers") || tableName.equals("members"))
                table = new SpeakerTable(data.database, tableName);
            else if (tableName.equals("media") || tableName.equals("mediaext"))
                table = new MediaTable(data.database, tableName);
            else
                table = new NorbeRaTable(data.database, tableName);
            data.tables.put(tableName, table);
        }
        return table;
    }
}
