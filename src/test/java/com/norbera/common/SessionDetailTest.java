/*
 * Drives the session detail screen under Robolectric through its SessionDetailAdapter, with no
 * real list view involved. setUp copies an image into a temp folder served by the server from
 * DataLayerTest.Serve, loads the shared ROWS into norbera.jet, points media row 2 at a local page,
 * then opens session "1". The helpers Open, Child, Tap and Button call adapter methods directly
 * and read back the texts or the next activity the screen starts. The tests cover per-region row
 * counts and texts, row taps and long presses, and the handout buttons, including login-gated
 * credit.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.norbera.common.Adapter.SessionDetailAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailTest {
    Context context;
    ActivityController<SessionDetailActivity> controller;
    SessionDetailActivity screen;
    Intent started;
    SessionDetailAdapter adapter;
    UserProfile up;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Path served = Files.createTempDirectory("served");
        // Stored as ad_banner.png so that name answers with a real PNG;
        // regionsShowTheSessionAndTheirRows later expects a loaded drawable in the list.
        Files.copy(Paths.get("src/main/assets/images/nav_clock.png"), served.resolve("ad_banner.png"));
        server = DataLayerTest.Serve(context, served);
        DataLayerTest.Sql(context, "norbera.jet", LaunchTest.ROWS);
        // Runs after the ROWS load so that it changes media row 2 as that load leaves it.
        DataLayerTest.Sql(context, "norbera.jet", "UPDATE media SET mediatype='ext/html', url='http://localhost:8765/buy.html' WHERE mediaid='2'");
        up = ApplicationData.GetUserProfile(context);
        // Child and Tap read the adapter field, so a test that opens another session must also
        // reassign it, as regionsShowTheSessionAndTheirRows does.
        screen = Open("1");
        adapter = screen.adapter;
    }

    @After
    public void tearDown() {
        // Stops at once with no grace period, since every test's setUp starts a new server.
        server.stop(0);
    }

    SessionDetailActivity Open(String tid) {
        // setup() runs the lifecycle through resume; the controller is kept so a test can pause
        // and resume this screen later.
        controller = Robolectric.buildActivity(SessionDetailActivity.class, new Intent().putExtra("tid", tid)).setup();
        return controller.get();
    }

    String Child(int group, int child) {
        // Passes no convertView and no parent, so each call inflates a fresh row; Texts joins the
        // row's texts, each followed by "|", e.g. "Slides|".
        return LaunchTest.Texts(adapter.getChildView(group, child, false, null, null));
    }

    String Tap(int group, int child) {
        // Parent, view and id are passed as null and 0, so the adapter must work from the group
        // and child indexes alone.
        adapter.onChildClick(null, null, group, child, 0);
        // Kept in the field because a test may build the started activity from it, as the
        // commenting step does.
        started = shadowOf(screen).getNextStartedActivity();
        // substring(18) drops "com.norbera.common", giving ".SessionDetailActivity"; an Intent
        // with no component, such as a link, yields its URL instead.
        return started.getComponent() != null ? started.getComponent().getClassName().substring(18) : started.getDataString();
    }

    String Button(String name) {
        // The third argument is 1 when session "1" already has an agenda item under this name, so
        // the adapter sees the current toggle state.
        adapter.OnHandoutButtonClick(screen, name, up.ItemExists(screen, "agenda", name, "1") ? 1 : 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Returns null when nothing was started, the short class name for explicit intents,
        // otherwise the action, e.g. ACTION_VIEW.
        return started == null ? null : started.getComponent() != null ? started.getComponent().getClassName().substring(18) : started.getAction();
    }

    @Test
    public void regionsShowTheSessionAndTheirRows() {
        // One entry per group 0 to 6; only group 4 has two rows, though only its first is read.
        int[] counts = {1, 1, 1, 1, 2, 1, 1};
        for (int group = 0; group < counts.length; group++)
            assertEquals(counts[group], adapter.getChildrenCount(group));
        assertEquals("Talks|", LaunchTest.Texts(adapter.getGroupView(1, true, null, null)));
        // The 0 is the comment count; after one comment is posted the same header reads
        // "Comments|1|".
        assertEquals("Comments|0|", LaunchTest.Texts(adapter.getGroupView(2, true, null, null)));
        assertEquals("9:00 AM-10:00 AM|3/10/16|Hall A|", Child(0, 0));
        assertTrue(Child(1, 0).contains("|Talk one|"));
        assertEquals("Slides|", Child(4, 0));
        assertEquals("Ann Baker|", Child(5, 0));
        assertEquals("Globex|", Child(6, 0));
        // Merely opening the screen records ad:viewed under privt for session "1".
        assertEquals("1", up.GetItem("privt", "ad:viewed", "1").GetVal());
        // Walks the inflated tree by index: content, its first child, that child's third child as
        // the list, then the eighth list row's first child, so a layout reorder breaks this.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        assertNotNull(((ImageView) ((ViewGroup) list.getChildAt(7)).getChildAt(0)).getDrawable());
        adapter = Open("2").adapter;
        // Group 1's header depends on the session: "Talks|" for session 1, "Main Session|" for
        // session 2.
        assertEquals("Main Session|", LaunchTest.Texts(adapter.getGroupView(1, true, null, null)));
    }

    @Test
    public void tapsOpenEachRegionsScreenAndLongPressesToggle() {
        assertEquals(".SessionDetailActivity", Tap(1, 0));
        assertEquals(".EPCommentingActivity", Tap(2, 0));
        // Built from the Intent Tap just captured; child 1 is the text field and child 2 the send
        // control.
        ViewGroup commenting = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(EPCommentingActivity.class, started).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) commenting.getChildAt(1)).setText("Great talk");
        commenting.getChildAt(2).performClick();
        // Pausing and resuming makes the detail screen reload, and idling runs any posted work
        // before the new comment is looked for.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LaunchTest.Texts(screen.findViewById(android.R.id.content)).contains("Comments|1|Great talk|"));
        assertEquals("http://localhost:8765/sponsor.html", Tap(3, 0));
        // The sponsor tap both opens the URL and records ad:clicked.
        assertEquals("1", up.GetItem("privt", "ad:clicked", "1").GetVal());
        assertEquals("http://localhost:8765/slides.pdf", Tap(4, 0));
        assertEquals(".SpeakerViewActivity", Tap(5, 0));
        assertEquals(".ExhibitorViewActivity", Tap(6, 0));
        // The packed position carries group and child; long-pressing the talk row schedules
        // session "2".
        adapter.onItemLongClick(null, null, 0, ExpandableListView.getPackedPositionForChild(1, 0));
        assertTrue(SessionDetailActivity.ScheduleSessionExists(context, "2"));
        adapter.onItemLongClick(null, null, 0, ExpandableListView.getPackedPositionForChild(5, 0));
        assertTrue(up.ItemExists(context, "speakers", "like", "1"));
        // A second long press on the speaker row removes the like the first one added.
        adapter.onItemLongClick(null, null, 0, ExpandableListView.getPackedPositionForChild(5, 0));
        assertTrue(!up.ItemExists(context, "speakers", "like", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        // ad:viewed stays "1" after the long presses and the idle.
        assertEquals("1", up.GetItem("privt", "ad:viewed", "1").GetVal());
    }

    @Test
    public void handoutButtonsDoTheirWork() throws Exception {
        assertEquals(".NotesActivity", Button("notes"));
        assertEquals(Intent.ACTION_VIEW, Button("slides"));
        assertEquals(Intent.ACTION_VIEW, Button("mic"));
        assertEquals(Intent.ACTION_SEND, Button("share"));
        Button("schedule");
        assertTrue(SessionDetailActivity.ScheduleSessionExists(context, "1"));
        // The file must hold SUMMARY then LOCATION separated by CRLF, the iCalendar line break.
        assertTrue(new String(Files.readAllBytes(Paths.get(ApplicationData.GetLocalPath(context, "schedule.ics")))).contains("SUMMARY:Opening\r\nLOCATION:Hall A"));
        Button("like");
        assertTrue(up.ItemExists(context, "agenda", "like", "1"));
        assertEquals(".EPWebActivity", Button("map"));
        assertEquals(".AgendaTimeBlockActivity", Button("nearme"));
        assertEquals(".EPWebActivity", Button("comment"));

        // Before a login and name exist, credit starts nothing.
        assertEquals(null, Button("credit"));
        up.Add(context, "user", "login", up.GetMyId(), "1", "store", "");
        up.Add(context, "user", "name", up.GetMyId(), "Ann", "store", "");
        Button("credit");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(up.ItemExists(context, "agenda", "credit", "1"));
        assertEquals("file:///android_asset/html/credit.html?1", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        // After login and credit the comment button leads to EPCommentingActivity rather than
        // EPWebActivity as before.
        assertEquals(".EPCommentingActivity", Button("comment"));

        // The time row's three children start different screens: child 1 a whole-day block, child
        // 0 a block from the session's 09:00:00 start, child 2 some activity.
        ViewGroup timeRow = (ViewGroup) adapter.getChildView(0, 0, false, null, null);
        timeRow.getChildAt(1).performClick();
        Intent block = shadowOf(screen).getNextStartedActivity();
        assertEquals("00:00:00 23:59:59", block.getStringExtra("start") + " " + block.getStringExtra("stop"));
        timeRow.getChildAt(0).performClick();
        assertEquals("09:00:00", shadowOf(screen).getNextStartedActivity().getStringExtra("start"));
        timeRow.getChildAt(2).performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }
}
