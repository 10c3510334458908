/*
 * Tests NorbeRaLaunchFactory: each launch method and each URN form starts the intended screen with
 * the right extras, the screens started from those intents show their record, launch hash codes
 * are substituted into URLs until cleared, and notes and comments reach the user profile. setUp
 * seeds the bundled database with ROWS and starts a bare host activity whose started intents the
 * tests inspect. ROWS, Texts and Open are static so that the search, home and media-list tests can
 * reuse them.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Context context;
    Activity host;

    /**
     * Three sessions on one day, with Opening and Lunch in Hall A and Talk one in Hall B, plus one
     * speaker, one exhibitor and two media rows; media 2 holds the #CURRENTID# placeholder.
     */
    public static final String[] ROWS = {
            "INSERT INTO agenda VALUES ('1','Opening','Welcome','2016-03-10','09:00:00','10:00:00','Hall A','Keynote','','1,2','1','1')",
            "INSERT INTO agenda VALUES ('2','Talk one','','2016-03-10','09:30:00','10:30:00','Hall B','Workshop','1','','','')",
            "INSERT INTO agenda VALUES ('3','Lunch','','2016-03-10','12:00:00','13:00:00','Hall A','','','','','')",
            "INSERT INTO speakers VALUES ('1','Ann','Baker','Dr','Acme','Speaks on sleep','','')",
            "INSERT INTO exhibitors VALUES ('1','Globex','Booth 12')",
            "INSERT INTO media VALUES ('1','Slides','xpub','http://localhost:8765/slides.pdf','')",
            "INSERT INTO media VALUES ('2','Page','int/html','file:///android_asset/html/credit.html?#CURRENTID#','')"};

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DataLayerTest.Sql(context, "norbera.jet", ROWS);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent that the last launch started. */
    Intent Started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // launch, or null once none remain.
        return shadowOf(host).getNextStartedActivity();
    }

    static String Texts(View view) {
        // A TextView, which includes buttons and edit fields, adds its text plus "|" and is not
        // descended into.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        String texts = "";
        // The instanceof test in the condition makes a view that is neither text nor group add
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += Texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    static <T extends Activity> T Open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume, so its views are built.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void launchesOpenScreensThatShowTheirRecord() {
        assertTrue(NorbeRaLaunchFactory.LaunchSpeakerViewActivity(host, "1", "speakers", null));
        assertEquals("Ann Baker|Dr|Acme|Speaks on sleep|", Texts(Open(SpeakerViewActivity.class, Started()).getWindow().getDecorView().findViewById(android.R.id.content)));
        NorbeRaLaunchFactory.LaunchExhibitorViewActivity(host, "1", null);
        assertTrue(Texts(Open(ExhibitorViewActivity.class, Started()).findViewById(android.R.id.content)).startsWith("Globex|"));
        // The block from 09:15 to 09:45 overlaps Opening (09:00 to 10:00) and Talk one (09:30 to
        // 10:30) but not Lunch at 12:00.
        NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(host, "2016-03-10", null, "09:15:00", "09:45:00");
        String block = Texts(Open(AgendaTimeBlockActivity.class, Started()).findViewById(android.R.id.content));
        assertTrue(block.contains("Opening|") && block.contains("Talk one|") && !block.contains("Lunch|"));
        // From 09:00 to 13:00 in Hall A, this gives Opening and Lunch; Talk one is in Hall B.
        NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(host, context, "2016-03-10", "09:00:00", "13:00:00", "Hall A");
        block = Texts(Open(AgendaTimeBlockActivity.class, Started()).findViewById(android.R.id.content));
        assertTrue(block.contains("Lunch|") && !block.contains("Talk one|"));
        NorbeRaLaunchFactory.LaunchSessionViewActivity(host, "1", null);
        assertEquals("1", Started().getStringExtra("tid"));
        NorbeRaLaunchFactory.LaunchUserProfileLogin(host);
        assertEquals("file:///android_asset/html/login_login.html", Started().getStringExtra("url"));
    }

    @Test
    public void launchUrnHandlesEachFormTheCodeBuilds() {
        // Each pair is a URN suffix after "urn:norbera:all:" and the screen it must start; members
        // open the speaker screen, and media, credit, links and maps open the web screen.
        String[][] urns = {{"agenda:id:1", "SessionDetailActivity"}, {"speakers:id:1", "SpeakerViewActivity"},
                {"members:id:1", "SpeakerViewActivity"}, {"exhibitors:id:1", "ExhibitorViewActivity"},
                {"media:id:2", "EPWebActivity"}, {"agenda:credit:1", "EPWebActivity"},
                {"webview:link:login_login.html", "EPWebActivity"}, {"mapview:agenda_location:Hall A", "EPWebActivity"}};
        for (String[] urn : urns) {
            assertTrue(urn[0], NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:" + urn[0]));
            assertEquals(urn[0], "com.norbera.common." + urn[1], Started().getComponent().getClassName());
        }
        // An unknown location and a missing media id make LaunchURN return false.
        assertFalse(NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:mapview:agenda_location:Nowhere"));
        assertFalse(NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:media:id:9"));
        NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:share:session:1", null);
        Intent share = Started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share text is the title, then date and start time, then location, separated by commas.
        assertEquals("Opening, 2016-03-10 09:00:00, Hall A", share.getStringExtra(Intent.EXTRA_TEXT));

        // An alert whose URN field points at speaker 1, so launching the alert URN leads on to the
        // speaker screen.
        DataLayerTest.Sql(context, context.getDatabasePath("alert.jet").getAbsolutePath(),
                "INSERT INTO alert VALUES ('5','n','d','fff','urn:norbera:all:speakers:id:1','','','alert','2000-01-01 00:00:00','2999-01-01 00:00:00')");
        assertTrue(NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:alert:id:5"));
        assertEquals("com.norbera.common.SpeakerViewActivity", Started().getComponent().getClassName());
    }

    @Test
    public void hashCodesChangeALaunchedUrlUntilCleared() {
        // #CURRENTID# is replaced with 42, both in external URLs and in media URLs.
        NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", "42");
        NorbeRaLaunchFactory.LaunchExternalWebActivity(host, context, "http://localhost:8765/s?id=#CURRENTID#");
        assertEquals("http://localhost:8765/s?id=42", Started().getDataString());
        NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:media:id:2");
        assertEquals("file:///android_asset/html/credit.html?42", Started().getStringExtra("url"));
        NorbeRaLaunchFactory.ClearLaunchHashCodes();
        NorbeRaLaunchFactory.LaunchExternalWebActivity(host, context, "http://localhost:8765/s?id=#CURRENTID#");
        // After clearing, the placeholder stays; replacing '#' makes the comparison hold whether
        // or not the data string encodes it.
        assertEquals("http://localhost:8765/s?id=%23CURRENTID%23", Started().getDataString().replace("#", "%23"));
    }

    @Test
    public void notesAndCommentsAreKept() {
        NorbeRaLaunchFactory.LaunchNotesActivity(host, context, "agenda", "note", "3");
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, Started()).setup();
        ((EditText) notes.get().findViewById(android.R.id.content).getRootView().findFocus()).setText("Bring badge");
        // Pausing is what saves the note under agenda, note, 3.
        notes.pause();
        assertEquals("Bring badge", ApplicationData.GetUserProfile(context).GetItem("agenda", "note", "3").GetVal());

        NorbeRaLaunchFactory.LaunchEPCommentingActivity(host, "me", "agenda", "3");
        EPCommentingActivity comments = Open(EPCommentingActivity.class, Started());
        // Child 0 lists comments, child 1 is the input field and child 2 is the post button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) comments.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText("Great talk");
        ((Button) layout.getChildAt(2)).performClick();
        assertEquals("Great talk|", Texts(layout.getChildAt(0)));
        assertEquals(new ArrayList<String>(java.util.Arrays.asList("Great talk")), ApplicationData.GetUserProfile(context).GetComments("agenda", "3"));
    }
}
