/*
 * Robolectric tests of the alert data, the user profile and two date helpers. Each test serves a
 * temporary directory through a local HTTP server from DataLayerTest, writes alert rows straight
 * into the alert database as SQL, and checks the HTML fragments, profile counters and observer
 * notifications that AlertDbData produces. The rows are built by joining strings, so ids and
 * fields must not contain single quotes.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * The two values of a start and end window wide enough to contain the test run, so any row
     * given it is current.
     */
    static final String NOW = "'2000-01-01 00:00:00', '2999-12-31 23:59:59'";
    Context context;
    Path served;
    HttpServer server;
    AlertDbData alerts;

    /** Inserts an alert row that is current unless a window is given. */
    static String Alert(String id, String type, String icon, String img, String window) {
        // The field order is id, title, description, colour, link, icon, image, type, then the
        // window's two values. Title and description are the id with a prefix, so id 3 gives
        // 'Title 3' and 'Desc 3'.
        return "INSERT INTO alert VALUES ('" + id + "', 'Title " + id + "', 'Desc " + id + "', 'ff0000', 'http://x/" + id
                + "', '" + icon + "', '" + img + "', '" + type + "', " + window + ")";
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test gets a fresh served directory, and tearDown stops its server.
        served = Files.createTempDirectory("served");
        server = DataLayerTest.Serve(context, served);
        // The test reads through the same ApplicationData that UpdateContent uses, so rows and
        // observers reach the object that the content update changes.
        alerts = ApplicationData.Get(context).GetAlertDbData();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    void AlertSql(String... statements) {
        // Writes directly into the app's alert.jet database file.
        DataLayerTest.Sql(context, context.getDatabasePath("alert.jet").getAbsolutePath(), statements);
    }

    @Test
    public void bannersShowEachTypeAndCountViews() throws Exception {
        // Rows 1 to 7 are current, one for each banner type, with two ads. Row 8's window has not
        // started yet.
        AlertSql(Alert("1", "ad", "", "urn:norbera:all:file:res:logo", NOW),
                Alert("2", "ad", "", "http://localhost:8765/banner.png", NOW),
                Alert("3", "pdf", "#RESIMGPATH#doc.png", "", NOW), Alert("4", "youtube", "", "", NOW),
                Alert("5", "int/html", "", "", NOW), Alert("6", "xpub", "", "", NOW), Alert("7", "html", "", "", NOW),
                Alert("8", "pdf", "", "", "'2999-01-01 00:00:00', '2999-01-02 00:00:00'"));
        String html = alerts.GetAlertBannersAsHtmlFragment(context, null);
        // The fragment opens with the wrapper and banner 1, whose resource urn becomes the asset
        // path images/logo.png.
        assertTrue(html.startsWith("<div class=\"banners\"><div class=\"banner\" data-id=\"1\""));
        assertTrue(html.contains("src=\"images/logo.png\""));
        assertFalse(html.contains("data-id=\"2\""));
        // Each non-ad type becomes the class of its own div, followed by that row's id.
        for (String type : new String[]{"pdf\" data-id=\"3", "youtube\" data-id=\"4", "int/html\" data-id=\"5", "xpub\" data-id=\"6", "html\" data-id=\"7"})
            assertTrue(type, html.contains("<div class=\"" + type + "\""));
        // An icon that starts with the #RESIMGPATH# marker becomes a background url inside the
        // app's assets.
        assertTrue(html.contains("url(file:///android_asset/images/doc.png)"));
        // Row 8 is dropped because its window has not started.
        assertFalse(html.contains("data-id=\"8\""));

        // Counting views also reaches ad 2, which the fragment left out: its viewed counter under
        // table privt becomes 1.
        alerts.IncrementAlertBannersViewed(context);
        assertEquals("1", ApplicationData.GetUserProfile(context).GetItem("privt", "alert:viewed", "2").GetVal());
    }

    @Test
    public void itemsShowCurrentAlertsAndLocationAlertsInsideTheirBoundary() {
        // Row 2 carries a location urn, row 3's window has ended and row 4 is an ad, so only row 1
        // shows at first.
        AlertSql(Alert("1", "alert", "", "", NOW), Alert("2", "alert", "urn:norbera:all:location:40.0:-75.0:1000", "", NOW),
                Alert("3", "alert", "", "", "'2000-01-01 00:00:00', '2000-01-02 00:00:00'"), Alert("4", "ad", "", "", NOW));
        String html = alerts.GetAlertItemsAsHtmlFragment(context);
        assertTrue(html.contains("<div class=\"alert\" data-id=\"1\" onclick=\"window.location.href='urn:norbera:all:alert:id:1'\">"
                + "<div class=\"alert_title\">Title 1</div><div class=\"alert_desc\">Desc 1</div></div>"));
        // Without a known device location, the location alert stays hidden.
        assertFalse(html.contains("data-id=\"2\""));
        assertFalse(html.contains("data-id=\"3\""));
        assertFalse(html.contains("data-id=\"4\""));
        // Building the items fragment counts a view of each alert it shows, so alert 1's counter
        // is 1 without a separate call.
        assertEquals("1", ApplicationData.GetUserProfile(context).GetItem("privt", "alert:viewed", "1").GetVal());

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 0.001 degrees of latitude, about 110 m from the alert's point, counts as inside, while
        // 0.1 degrees, about 11 km, counts as outside.
        here.setLatitude(40.001);
        here.setLongitude(-75.0);
        // The Robolectric shadow supplies an enabled GPS provider with this last known location
        // instead of a real fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertTrue(alerts.GetAlertItemsAsHtmlFragment(context).contains("data-id=\"2\""));
        here.setLatitude(40.1);
        // Each call reads the location again, so moving the fix changes the result.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertFalse(alerts.GetAlertItemsAsHtmlFragment(context).contains("data-id=\"2\""));
    }

    static void ServeAlertZip(Path served, int version, String... rows) throws Exception {
        // The database is built in its own temporary directory and then zipped as the single entry
        // alert.jet in the served directory.
        Path db = Files.createTempDirectory("zip").resolve("alert.jet");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db.toFile(), null);
        // The schema script is split at semicolons and only its first statement runs, which has to
        // create the alert table that the inserts fill.
        database.execSQL(new String(Files.readAllBytes(Path.of("src/main/sql/alert.sql"))).split(";")[0]);
        // user_version holds the version that the tests vary to check when an update notifies.
        database.execSQL("PRAGMA user_version = " + version);
        for (String row : rows)
            database.execSQL(row);
        database.close();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(served.resolve("alert.zip").toFile()));
        zip.putNextEntry(new ZipEntry("alert.jet"));
        zip.write(Files.readAllBytes(db));
        zip.close();
    }

    @Test
    public void servedAlertZipReplacesTheAlertsAndANewerVersionNotifies() throws Exception {
        int[] notified = {0};
        // The counter lives in an array so the lambda can change it.
        alerts.addObserver((o, arg) -> notified[0]++);
        // Version 1 holds alert 9 and an ad whose web image is not served yet.
        ServeAlertZip(served, 1, Alert("9", "alert", "", "", NOW), Alert("11", "ad", "", "http://localhost:8765/banner.png", NOW));
        ApplicationData.Get(context).UpdateContent(context);
        assertTrue(alerts.GetAlertItemsAsHtmlFragment(context).contains("data-id=\"9\""));
        // The first load of version 1 does not notify.
        assertEquals(0, notified[0]);
        // Once the banner image is served, the next update notifies once while the zip stays the
        // same.
        Files.write(served.resolve("banner.png"), new byte[]{1, 2, 3});
        ApplicationData.Get(context).UpdateContent(context);
        assertEquals("the stored banner image redraws", 1, notified[0]);

        // A higher version replaces the rows, so only alert 10 remains and a second notification
        // fires.
        ServeAlertZip(served, 2, Alert("10", "alert", "", "", NOW));
        ApplicationData.Get(context).UpdateContent(context);
        assertEquals(2, notified[0]);
        assertEquals(1, alerts.GetNumItems());

        // A file that is not a zip leaves the previous alerts in place.
        Files.write(served.resolve("alert.zip"), "not a zip".getBytes());
        ApplicationData.Get(context).UpdateContent(context);
        assertTrue(alerts.GetAlertItemsAsHtmlFragment(context).contains("data-id=\"10\""));
        // Calling UrlFileUpdate directly with a version 3 zip in the files directory notifies in
        // the same way.
        ServeAlertZip(context.getFilesDir().toPath(), 3);
        alerts.UrlFileUpdate(context, "", context.getFilesDir().getPath(), "alert.zip");
        assertEquals(3, notified[0]);
    }

    @Test
    public void profileItemsPersistWhenTheDataIsMadeAgain() {
        // Adds a like and fixes the user's id through the shared profile.
        UserProfile profile = ApplicationData.GetUserProfile(context);
        profile.Add(context, "agenda", "like", "7", "0", "store", "7");
        String myId = profile.GetMyId();
        // A wrapper that reports itself as the application context, so GetUserProfile is asked
        // again through a different context while the same database files stay on disk.
        Context other = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        UserProfile again = ApplicationData.GetUserProfile(other);
        assertNotNull(again.GetItem("agenda", "like", "7"));
        // The id stored on first use is read back, not made again.
        assertEquals(myId, again.GetMyId());
        again.Remove(other, "agenda", "like", "7");
        assertNull(again.GetItem("agenda", "like", "7"));
        // No login item exists for this user's id.
        assertFalse(again.IsLoggedIn(other));
    }

    @Test
    public void datesCompareAndTimesParse() {
        // CompareDate2 returns -1, 0 or 1 when the first date is earlier than, equal to or later
        // than the second.
        assertEquals(-1, EPUtility.CompareDate2("2016-03-09", "2016-03-10"));
        assertEquals(0, EPUtility.CompareDate2("2016-03-10", "2016-03-10"));
        assertEquals(1, EPUtility.CompareDate2("2016-12-01", "2016-03-10"));
        // Minutes since midnight come from the hour and minute and ignore the seconds: 13 × 60 + 5
        // = 785.
        assertEquals(13 * 60 + 5, EPUtility.GetTimeInMinutesFromDateTime("2016-03-10 13:05:59"));
    }
}
