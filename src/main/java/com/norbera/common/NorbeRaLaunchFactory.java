/*
 * Maps screen requests and urn:norbera:all URNs to started activities. Screen launches go through
 * Start, which packs name/value pairs and optional extras into an explicit Intent. External links
 * go through View with ACTION_VIEW. LaunchURN splits a URN into kind, form and value and
 * dispatches on them. Hash codes set by SetLaunchHashCodes are substituted into launched URLs from
 * a static map shared by every caller until it is cleared.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.MediaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Opens the screens and the URNs of the app; each Launch returns true when it started something. */
public class NorbeRaLaunchFactory {
    private static final String URN_PREFIX = "urn:norbera:all:";
    private static final String HTML = "file:///android_asset/html/";
    /**
     * Static, so codes set by one screen apply to every later launch until ClearLaunchHashCodes.
     */
    private static final HashMap<String, String> hashCodes = new HashMap<String, String>();

    /** Makes #KEY# in a launched URL read value until ClearLaunchHashCodes. */
    public static void SetLaunchHashCodes(String key, String value) {
        hashCodes.put(key, value);
    }

    public static void ClearLaunchHashCodes() {
        hashCodes.clear();
    }

    private static String ReplaceHashCodes(String url) {
        // Each key is replaced wherever it appears; e.g. with uid=42, "page.html?u=#uid#" becomes
        // "page.html?u=42". Keys are tried in HashMap order.
        for (Map.Entry<String, String> code : hashCodes.entrySet())
            url = url.replace("#" + code.getKey() + "#", code.getValue());
        return url;
    }

    private static boolean Start(Activity activity, Class<?> screen, Bundle extras, String... namesAndValues) {
        Intent intent = new Intent(activity, screen);
        // Arguments are read as name, value pairs; a trailing name without a value is skipped.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
            intent.putExtra(namesAndValues[i], namesAndValues[i + 1]);
        // Extras are added last, so a key present both in extras and in the pairs takes the
        // extras' value.
        if (extras != null)
            intent.putExtras(extras);
        activity.startActivity(intent);
        return true;
    }

    private static boolean View(Activity activity, String url) {
        // An empty URL starts nothing and reports false.
        if (url.equals(""))
            return false;
        // Hash codes are replaced before the URL is parsed.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ReplaceHashCodes(url))));
        return true;
    }

    public static boolean LaunchSessionViewActivity(Activity activity, String tid, Bundle extras) {
        return Start(activity, SessionDetailActivity.class, extras, "tid", tid);
    }

    public static boolean LaunchSpeakerViewActivity(Activity activity, String tid, String table, Bundle extras) {
        return Start(activity, SpeakerViewActivity.class, extras, "tid", tid, "table", table);
    }

    public static boolean LaunchExhibitorViewActivity(Activity activity, String tid, Bundle extras) {
        return Start(activity, ExhibitorViewActivity.class, extras, "tid", tid, "table", "exhibitors");
    }

    public static boolean LaunchEPCommentingActivity(Activity activity, String myId, String table, String tid) {
        return Start(activity, EPCommentingActivity.class, null, "author", myId, "table", table, "tid", tid);
    }

    public static boolean LaunchNotesActivity(Activity activity, Context context, String table, String type, String tid) {
        return Start(activity, NotesActivity.class, null, "table", table, "type", type, "tid", tid);
    }

    /** The sessions of the date that overlap start to stop, at the location unless it is null. */
    public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String date, String location, String start, String stop) {
        return Start(activity, AgendaTimeBlockActivity.class, null, "date", date, "location", location, "start", start, "stop", stop);
    }

    public static boolean LaunchSessionsNearMeActivity(Activity activity, Context context, String date, String start, String stop, String location) {
        // Only reorders the arguments into LaunchAgendaTimeBlockActivity's order.
        return LaunchAgendaTimeBlockActivity(activity, date, location, start, stop);
    }

    /** A urn:norbera:all:webview:link:PAGE page of assets/html, with the message as its query. */
    public static boolean LaunchEPWebActivity(Activity activity, String urn, String message) {
        ArrayList<String> page = new ArrayList<String>();
        // EPUtility.ParseURN must accept the urn as webview:link and put its value in page, or
        // nothing starts.
        if (!EPUtility.ParseURN(urn, "webview", "link", page))
            return false;
        return Start(activity, EPWebActivity.class, null, "url", HTML + page.get(0) + (message == null ? "" : "?" + message));
    }

    public static boolean LaunchUserProfileLogin(Activity activity) {
        return LaunchEPWebActivity(activity, URN_PREFIX + "webview:link:login_login.html", null);
    }

    /** The map image that maps.xml gives the location of urn:norbera:all:mapview:agenda_location:LOCATION. */
    public static boolean LaunchMapEPWebIntent(Activity activity, String urn) {
        ArrayList<String> location = new ArrayList<String>();
        if (!EPUtility.ParseURN(urn, "mapview", "agenda_location", location))
            return false;
        // An empty img starts nothing and returns false.
        String img = ApplicationData.FindAttribute(activity, "maps", "location", location.get(0), "img");
        return !img.equals("") && Start(activity, EPWebActivity.class, null, "url", "file:///android_asset/images/" + img);
    }

    public static boolean LaunchExternalWebActivity(Activity activity, Context context, String url) {
        return View(activity, url);
    }

    /** Internal pages (type int/...) open in EPWebActivity, other media in the device's viewer. */
    public static boolean LaunchMediaItem(Activity activity, MediaData media) {
        // A type starting with int/ but with an empty URL falls through to View, which returns
        // false.
        if (media.GetType().startsWith("int/") && !media.GetURL().equals(""))
            return Start(activity, EPWebActivity.class, null, "url", ReplaceHashCodes(media.GetURL()), "title", media.GetTitle());
        return View(activity, media.GetURL());
    }

    /** A journal article opens in EPWebActivity under its issue's name, with the ids of its search group. */
    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String issueName, MediaData media, ArrayList<String> ids) {
        Bundle extras = new Bundle();
        // The ids travel as a string-list extra named ids, added after the url and title pairs.
        extras.putStringArrayList("ids", ids);
        return Start(activity, EPWebActivity.class, extras, "url", ReplaceHashCodes(media.GetURL()), "title", issueName);
    }

    public static boolean LaunchLikeOperation(Activity activity, Context context, String tid) {
        ApplicationData.GetUserProfile(context).Sync(context, "like");
        return true;
    }

    public static boolean LaunchUnLikeOperation(Activity activity, Context context, String tid) {
        ApplicationData.GetUserProfile(context).Sync(context, "unlike");
        return true;
    }

    public static boolean LaunchURN(Activity activity, String urn) {
        return LaunchURN(activity, urn, null);
    }

    public static boolean LaunchURN(Activity activity, String urn, Bundle extras) {
        // Splitting with limit 3 keeps any further colons in the value:
        // urn:norbera:all:media:id:a:b gives media, id and a:b. A string without the prefix yields
        // no parts.
        String[] parts = urn.startsWith(URN_PREFIX) ? urn.substring(URN_PREFIX.length()).split(":", 3) : new String[0];
        // Fewer than three parts, such as urn:norbera:all:agenda:id, starts nothing.
        if (parts.length < 3)
            return false;
        String kind = parts[0], form = parts[1], value = parts[2];
        // webview and mapview hand on the whole URN, which their launchers parse again; extras are
        // not passed.
        if (kind.equals("webview"))
            return LaunchEPWebActivity(activity, urn, null);
        if (kind.equals("mapview"))
            return LaunchMapEPWebIntent(activity, urn);
        // The credit value becomes the page's query; e.g. value 7 opens credit.html?7.
        if (kind.equals("agenda") && form.equals("credit"))
            return Start(activity, EPWebActivity.class, extras, "url", HTML + "credit.html?" + value);
        if (kind.equals("share") && form.equals("session")) {
            AgendaData session = new AgendaData();
            ApplicationData.GetTable(activity, "agenda").GetTableData(value, session);
            // Shares title, date, start and location as one plain-text line through ACTION_SEND.
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    session.GetTitle() + ", " + session.GetDate() + " " + session.GetStart() + ", " + session.GetLocation()));
            return true;
        }
        // All remaining kinds are addressed by id only.
        if (!form.equals("id"))
            return false;
        if (kind.equals("agenda"))
            return LaunchSessionViewActivity(activity, value, extras);
        // The kind doubles as the table name passed to the speaker screen.
        if (kind.equals("speakers") || kind.equals("members"))
            return LaunchSpeakerViewActivity(activity, value, kind, extras);
        if (kind.equals("exhibitors"))
            return LaunchExhibitorViewActivity(activity, value, extras);
        if (kind.equals("media")) {
            MediaData media = new MediaData();
            // The media item is launched only when its row exists.
            return ApplicationData.GetTable(activity, "media").GetTableData(value, media) && LaunchMediaItem(activity, media);
        }
        if (kind.equals("alert")) {
            AlertData alert = new AlertData();
            if (!ApplicationData.Get(activity).GetAlertDbData().GetAlertTable().GetTableData(value, alert))
                return false;
            // An alert URL that is itself a URN is launched again through LaunchURN without the
            // extras; any other URL opens externally.
            return EPUtility.IsURN(alert.GetURL()) ? LaunchURN(activity, alert.GetURL()) : View(activity, alert.GetURL());
        }
        // Unknown kinds report false.
        return false;
    }
}
