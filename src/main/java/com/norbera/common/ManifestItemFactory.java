/*
 * Maps a manifest file name to the matching ManifestItem subclass, and checks whether a file
 * exists in the bundled assets or in local storage. CreateManifestItem picks the class from the
 * file's suffix and, for XML files, from its prefix, then stores the full name as the item's
 * filePath. ManifestItem.OpenInputStream calls FileExistsLocal to decide whether to read a local
 * copy.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ManifestItemFactory {
    private static final String TAG = "ManifestItemFactory";

    /**
     * Returns null for any suffix other than .xml, .idx, .jet or .png, and for an XML name that
     * matches no prefix. Every item receives baseURL as its url argument.
     */
    public static ManifestItem CreateManifestItem(String filePath, String baseURL) {
        ManifestItem item = null;
        // Prefixes are tested in this order and the first match wins, so an XML name starting with
        // "ad" that matched nothing earlier, such as "adverts.xml", becomes an AdXml.
        if (filePath.endsWith(".xml")) {
            if (filePath.startsWith("agenda")) {
                item = new AgendaXml(baseURL, "agenda");
            } else if (filePath.startsWith("speakers")) {
                item = new SpeakersXml(baseURL, "speakers");
            } else if (filePath.startsWith("exhibitors")) {
                item = new ExhibitorsXml(baseURL, "exhibitors");
            } else if (filePath.startsWith("categories")) {
                item = new CategoriesXml(baseURL, "categories");
            } else if(filePath.startsWith("images")) {
                item = new ImagesXml(baseURL, "images");
            } else if (filePath.startsWith("exhcategories")) {
                item = new ExhCategoriesXml(baseURL, "exhcategories");
            } else if (filePath.startsWith("members")) {
                item = new MembersXml(baseURL, "members");
            } else if (filePath.startsWith("maps")) {
                item = new MapsXml(baseURL, "maps");
            } else if (filePath.startsWith("media")) {
                item = new MediaXml(baseURL, "media");
            } else if (filePath.startsWith("timeblock")){
                item = new TimeBlockXml(baseURL, "timeblock");
            } else if(filePath.startsWith("ad")){
                item = new AdXml(baseURL, "ad");
            }else if(filePath.startsWith("defines")){
                item = new DefinesXml(baseURL, "defines");
            }else if(filePath.startsWith("layout")){
                item = new LayoutXml(baseURL, "layout");
            }else {
                if (ApplicationData.EP_DEBUG) Log.e(TAG, "Unknown item found: " + filePath);
            }
        } else if(filePath.endsWith(".idx")) {
            // The item name is the text before the first underscore, so "speakers_3.idx" gives
            // "speakers". A name with no underscore is kept whole, suffix included.
            String splits[] = filePath.split("_");
            if(splits.length > 0) {
                item = new IndexFile(baseURL, splits[0]);
            }
        } else if(filePath.endsWith(".jet")) {
            String splits[] = filePath.split("_");
            if(splits.length > 0) {
                item = new NorbeRaDatabase(baseURL, splits[0], true);
            }
        } else if(filePath.endsWith(".png")) {
            String splits[] = filePath.split("_");
            if(splits.length > 0) {
                item = new PngFile(baseURL, splits[0]);
            }
        }
        // filePath is assigned directly here, so an item made by the factory can open its stream
        // before any DownloadFile call.
        if (item != null){
            item.filePath = filePath;
        }
        return item;
    }

    /**
     * Opens "data/" plus filePath in the assets and closes it at once; returns true only if both
     * the open and the close succeed.
     */
    public static boolean FileExistsResources(String filePath,
                                              Context context) {

        if (ApplicationData.EP_DEBUG) Log.i(TAG, "FileExistsResources = " + filePath);

        AssetManager ga = context.getAssets();
        InputStream is = null;

        try {
            is = ga.open("data/" + filePath);
            if (is != null) {
                is.close();
                return true;
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e(TAG, "FileExistsResources failed: Unable to get: " + filePath);
        }

        return false;
    }

    /**
     * Checks the local path that GetLocalPath gives without a confid.
     */
    public static boolean FileExistsLocal(Context context,
                                          String filePath) {
        String path = ApplicationData.GetLocalPath(context, filePath
        );
        return FileExists(path);
    }

    /**
     * The same check, with the folder chosen by confid; ManifestItem.OpenInputStream uses this
     * overload.
     */
    public static boolean FileExistsLocal(Context context,
                                          String filePath, String confid) {
        String path = ApplicationData.GetLocalPath(context, filePath, confid);
        return FileExists(path);
    }
    /**
     * Logs every check, whether or not debugging is on, and returns File.exists for the path.
     */
    private static boolean FileExists(String path){
        File file = new File(path);
        Log.i(TAG, "FileExistsLocal: Check to see if local file exists: " + path);
        boolean exists = file.exists();
        if(exists)
            Log.i(TAG, "FileExistsLocal: File exists: " + path);
        else
            Log.w(TAG, "FileExistsLocal: File does not exist: " + path);

        return exists;
    }
}
