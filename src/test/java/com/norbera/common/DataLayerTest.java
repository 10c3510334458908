/*
 * Tests the data layer under Robolectric: which item class the manifest factory builds for each
 * file kind, reading defines and layout titles from local downloads or bundled assets, downloading
 * and checking files over HTTP, manifest-driven content updates, and the speaker table's listing,
 * filtering, search and alphabet index. Before each test, a new empty folder is served by
 * ContentServer on the port taken from the bundled defines, and the server is stopped after the
 * test. Tests write manifest and content files into that folder and then call the download or
 * update code against it. The static helpers Sql and Serve are also used by the other test
 * classes, to seed the database and to serve files.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;

import com.norbera.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    Context context;
    /**
     * Folder whose files the server returns; each test writes the manifest and content it needs
     * here before any download runs.
     */
    Path served;
    /**
     * Bound to the same fixed port in every test, so it must be stopped after each one.
     */
    HttpServer server;

    /** Runs SQL on the app's local copy of a bundled database. */
    public static void Sql(Context context, String db, String... statements) {
        // The instance is fetched and dropped before the database is opened, so whatever setup Get
        // performs runs first.
        ApplicationData.Get(context);
        // A path starting with '/' is used as given, such as the served copy or alert.jet from
        // getDatabasePath; a bare name such as "norbera.jet" is resolved through GetLocalPath.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.startsWith("/") ? db : ApplicationData.GetLocalPath(context, db), null, SQLiteDatabase.OPEN_READWRITE);
        // Statements run one by one in the given order; execSQL throws on a bad statement, which
        // ends the loop.
        for (String statement : statements)
            database.execSQL(statement);
        // Releases this handle before the app's own code opens the same file.
        database.close();
    }

    /** Starts the content-server stand-in on the port of the bundled EP_CONTENT_URL, serving the folder. */
    static HttpServer Serve(Context context, Path folder) throws Exception {
        // Reads the whole bundled defines.xml into one string so a regex can search it.
        String defines = new String(context.getAssets().open("data/defines.xml").readAllBytes());
        // With (?s) the pattern matches across lines and consumes the whole text, so replaceAll
        // leaves only the port digits; for example, a localhost URL on port 8765 gives "8765". If
        // the define is absent, the text is left unchanged and parseInt throws
        // NumberFormatException.
        return ContentServer.Start(folder, Integer.parseInt(defines.replaceAll("(?s).*EP_CONTENT_URL\" value=\"http://localhost:(\\d+)/.*", "$1")));
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new empty folder per test, so files served by one test are not served to another.
        served = Files.createTempDirectory("served");
        server = Serve(context, served);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so the next setUp can bind the same port again.
        server.stop(0);
    }

    @Test
    public void factoryGivesEachFileKindItsClass() {
        // Each pair is a file name and the simple class name the factory must return for it: the
        // XML kinds, an .idx index, the .jet database and a .png image.
        String[][] kinds = {{"agenda.xml", "AgendaXml"}, {"speakers.xml", "SpeakersXml"}, {"exhibitors.xml", "ExhibitorsXml"},
                {"categories.xml", "CategoriesXml"}, {"images.xml", "ImagesXml"}, {"exhcategories.xml", "ExhCategoriesXml"},
                {"members.xml", "MembersXml"}, {"maps.xml", "MapsXml"}, {"media.xml", "MediaXml"}, {"timeblock.xml", "TimeBlockXml"},
                {"ad.xml", "AdXml"}, {"defines.xml", "DefinesXml"}, {"layout.xml", "LayoutXml"}, {"speakers_1.idx", "IndexFile"},
                {"norbera.jet", "NorbeRaDatabase"}, {"logo_1.png", "PngFile"}};
        for (String[] kind : kinds) {
            // The second argument is the manifest path "./name"; GetFileName must still return the
            // bare first argument.
            ManifestItem item = ManifestItemFactory.CreateManifestItem(kind[0], "./" + kind[0]);
            assertEquals(kind[1], item.getClass().getSimpleName());
            assertEquals(kind[0], item.GetFileName());
        }
        // An unknown name yields null rather than a generic item.
        assertNull(ManifestItemFactory.CreateManifestItem("unknown.xml", "./unknown.xml"));
    }

    @Test
    public void itemsOpenTheLocalDownloadElseTheBundledAsset() throws Exception {
        // A local defines.xml holding only EP_TIME_ZONE, so the lookups below read the download
        // instead of the bundled asset.
        Files.writeString(new File(ApplicationData.GetLocalPath(context, "defines.xml")).toPath(),
                "<defines><define name=\"EP_TIME_ZONE\" value=\"UTC\"/></defines>");
        assertEquals("UTC", ApplicationData.GetDefine(context, "EP_TIME_ZONE"));
        // A define missing from the local file gives "" rather than null.
        assertEquals("", ApplicationData.GetDefine(context, "EP_SUBSESSION_TITLE"));
        // No local layout.xml was written here, so this title comes from the bundled asset.
        assertEquals("Media", ApplicationData.GetLayoutTitle(context, "media"));
        assertTrue(new File(ApplicationData.GetLocalPath(context, "norbera.jet")).exists());
        // No arrow.png was downloaded, so a true result shows that OpenFile fell back to the
        // bundled asset.
        assertTrue(ManifestItemFactory.CreateManifestItem("arrow.png", "./arrow.png").OpenFile(context));
    }

    @Test
    public void downloadKeepsValidFilesAndRefusesTheRest() throws Exception {
        Files.writeString(served.resolve("layout.xml"), "<layout><item name=\"a\" title=\"A\"/></layout>");
        // Truncated XML that the maps item must refuse to keep.
        Files.writeString(served.resolve("maps.xml"), "<maps><map");
        // The bundled content URL points at the server started in setUp.
        String base = ApplicationData.GetDefine(context, "EP_CONTENT_URL");
        ManifestItem layout = ManifestItemFactory.CreateManifestItem("layout.xml", "./layout.xml");
        assertTrue(layout.DownloadFile("layout.xml", base, context));
        assertTrue(ManifestItemFactory.FileExistsLocal(context, "layout.xml"));

        ManifestItem maps = ManifestItemFactory.CreateManifestItem("maps.xml", "./maps.xml");
        // The parse fails, so DownloadFile reports false and no local file is left behind.
        assertFalse(maps.DownloadFile("maps.xml", base, context));
        assertFalse(ManifestItemFactory.FileExistsLocal(context, "maps.xml"));

        ManifestItem ad = ManifestItemFactory.CreateManifestItem("ad.xml", "./ad.xml");
        // ad.xml was never written to the served folder, so the download cannot succeed.
        assertFalse(ad.DownloadFile("ad.xml", base, context));

        NetworkFile wrongAuth = new NetworkFile();
        // Keeps GenAuthParam1 but passes "wrong" as the second value; the server answers 403, and
        // ReadFileFromNetwork returns that status code.
        wrongAuth.SetAuthentication(EPUtility.GenAuthParam1(), "wrong", false);
        assertEquals(403, wrongAuth.ReadFileFromNetwork(base + "layout.xml", "x.xml", context));
    }

    @Test
    public void contentUpdateFetchesOnlyNewerItems() throws Exception {
        ApplicationData data = ApplicationData.Get(context);
        // Manifest lines are "name path version"; layout.xml is offered at version 2 and
        // categories.xml at version 1.
        Files.writeString(served.resolve("manifest"), "layout.xml ./layout.xml 2\ncategories.xml ./categories.xml 1\n");
        Files.writeString(served.resolve("layout.xml"), "<layout><item name=\"news\" title=\"News\"/></layout>");
        Files.writeString(served.resolve("categories.xml"), "<categories/>");
        data.UpdateContent(context);
        // The new title is readable straight after UpdateContent, without restarting anything.
        assertEquals("News", ApplicationData.GetLayoutTitle(context, "news"));
        // categories.xml at version 1 counts as not newer, so it is not fetched.
        assertFalse(ManifestItemFactory.FileExistsLocal(context, "categories.xml"));
        // The stored manifest is rewritten with the entry that was fetched.
        assertTrue(Files.readString(new File(ApplicationData.GetLocalPath(context, "manifest")).toPath()).contains("layout.xml ./layout.xml 2"));
    }

    @Test
    public void speakerTableListsSearchesAndIndexes() throws Exception {
        // Three speakers, their full-text rows and a metadata index that puts ids 1 and 3 under m1
        // and id 2 under m2.
        Sql(context, "norbera.jet",
                "INSERT INTO speakers VALUES ('1','Ann','Baker','Dr','Acme Labs','','m1','')",
                "INSERT INTO speakers VALUES ('2','Bob','adams','','Globex','','m2','')",
                "INSERT INTO speakers VALUES ('3','Cy','Cole','','Acme Labs','','m1','')",
                "INSERT INTO speakers_fts VALUES ('1','Ann Baker','Ann','Baker','Acme Labs')",
                "INSERT INTO speakers_fts VALUES ('2','Bob adams','Bob','adams','Globex')",
                "INSERT INTO speakers_fts VALUES ('3','Cy Cole','Cy','Cole','Acme Labs')",
                "INSERT INTO speakers_metadata1_index VALUES ('1','m1')",
                "INSERT INTO speakers_metadata1_index VALUES ('3','m1')",
                "INSERT INTO speakers_metadata1_index VALUES ('2','m2')");
        SpeakerTable table = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
        assertEquals(3, table.GetSpeakerListCount());
        // Rows are ordered by last name without regard to case: adams, Baker, Cole, giving ids 2,
        // 1, 3.
        assertEquals(Arrays.asList("2", "1", "3"), Arrays.asList(table.GetSpeakerListItem(0), table.GetSpeakerListItem(1), table.GetSpeakerListItem(2)));
        // Publishes a copy of the database that adds speaker 4 (last name Ames) as manifest
        // version 2.
        Files.copy(Path.of(ApplicationData.GetLocalPath(context, "norbera.jet")), served.resolve("norbera.jet"));
        Sql(context, served.resolve("norbera.jet").toString(), "INSERT INTO speakers VALUES ('4','Di','Ames','','','','','')");
        Files.writeString(served.resolve("manifest"), "norbera.jet ./norbera.jet 2\n");
        ApplicationData.Get(context).UpdateContent(context);
        // Fetched again so that it reads the database the update replaced.
        table = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
        // Ames falls between adams and Baker, so id 4 is now at position 1.
        assertEquals("4", table.GetSpeakerListItem(1));

        // Restricting metaid1 to m1 leaves ids 1 and 3; Baker sorts before Cole, so id 1 comes
        // first.
        table.AddSelector("metaid1", "m1");
        assertEquals(2, table.GetSpeakerListCount());
        assertEquals("1", table.GetSpeakerListItem(0));
        // Cleared so the search and index checks below see all four rows.
        table.ClearSelector("metaid1");

        ArrayList<String> ids = new ArrayList<String>();
        // "bak" matches only speaker 1 by prefix; the return value is the number of ids found.
        assertEquals(1, table.GetItemIdsFromSearch("bak", null, ids));
        assertEquals("Ann Baker", table.GetTitleFromData(Data(table, "1")));
        // Sorted because the order of search results is not part of the contract tested here.
        assertEquals(Arrays.asList("1", "3"), Sorted(table, "acme"));

        ArrayList<String> letters = new ArrayList<String>();
        // The four last names give three letters, since adams and Ames both count as uppercase
        // "A".
        assertEquals(3, table.GetDistinctStartCharacters(letters));
        assertEquals(Arrays.asList("A", "B", "C"), letters);
        AlphabetIndexer indexer = table.GetAlphabetIndexer();
        // Section indexes follow the alphabet string, so 'C' is section 3; the first C name (Cole)
        // is row 3 after adams, Ames and Baker.
        assertEquals(3, indexer.getPositionForSection(" ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('C')));
    }

    /**
     * Creates an empty data object from the table, then fills it with the row for id.
     */
    static com.norbera.common.Data.TableData Data(NorbeRaTable table, String id) {
        com.norbera.common.Data.TableData data = table.CreateDataObject();
        table.GetTableData(id, data);
        return data;
    }

    /**
     * Runs a search with a null second argument and sorts the ids as strings, so comparisons do
     * not depend on result order.
     */
    static ArrayList<String> Sorted(NorbeRaTable table, String term) {
        ArrayList<String> ids = new ArrayList<String>();
        table.GetItemIdsFromSearch(term, null, ids);
        java.util.Collections.sort(ids);
        return ids;
    }
}
