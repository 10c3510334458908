/*
 * Drives GlobalSearchActivity through its adapter. setUp seeds the bundled database with the
 * shared launch rows, six extra media rows titled "Sleep n", a member, a speaker full-text row, an
 * extended media row and a journal row, then starts the activity. Search sets the text of the
 * search field, and the tests read group headers and children, follow the intents that taps start,
 * and check long presses against the user profile and the schedule. In these tests, groups 0 to 5
 * hold sessions, speakers, members, exhibitors, media and journal issues.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.norbera.common.Adapter.GlobalSearchAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    GlobalSearchActivity screen;
    GlobalSearchAdapter adapter;

    @Before
    public void setUp() {
        DataLayerTest.Sql(RuntimeEnvironment.getApplication(), "norbera.jet", LaunchTest.ROWS);
        // Ids 3 to 8 add six "Sleep" media rows, more than the media group first shows.
        for (int i = 3; i <= 8; i++)
            DataLayerTest.Sql(RuntimeEnvironment.getApplication(), "norbera.jet", "INSERT INTO media VALUES ('" + i + "','Sleep " + i + "','pdf','http://localhost:8765/" + i + "','')");
        DataLayerTest.Sql(RuntimeEnvironment.getApplication(), "norbera.jet",
                "INSERT INTO members VALUES ('9','Cy','Sleeper','','Acme','','','')",
                "INSERT INTO members_fts VALUES ('9','Cy Sleeper','Cy','Sleeper','Acme')",
                "INSERT INTO speakers_fts VALUES ('1','Ann Baker','Ann','Baker','Acme')",
                "INSERT INTO mediaext VALUES ('1','Sleep study','pdf','http://localhost:8765/a.pdf','v1i2.png')",
                "INSERT INTO journal VALUES (1, 2, 'Issue 2', 'Spring', 'v1i2.png')");
        screen = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        adapter = screen.adapter;
    }

    void Search(String term) {
        ((EditText) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText(term);
    }

    String Header(int group) {
        // Flattens a group header into "text|" pieces; a group with no hits gives "".
        return LaunchTest.Texts(adapter.getGroupView(group, true, null, null));
    }

    String Tap(int group, int child) {
        // Clicks the child, then takes the intent that the click started.
        adapter.onChildClick(null, null, group, child, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // An intent with no component is an implicit view intent and returns its data; otherwise
        // the 19-character "com.norbera.common." prefix is cut from the class name and the title
        // extra is added.
        return started.getComponent() == null ? started.getDataString() : started.getComponent().getClassName().substring(19) + " " + started.getStringExtra("title");
    }

    @Test
    public void termListsGroupsWithCountsAndShowMoreRaisesTheLimit() {
        Search("sleep");
        assertEquals("", Header(0) + Header(1) + Header(3));
        assertEquals("Members|1|", Header(2));
        // Six media rows match, but only five are shown and the header marks this as "5+".
        assertEquals("Media|5+|", Header(4));
        assertEquals(6, adapter.getChildrenCount(4));
        // The sixth child is the "Show more" row, not a result.
        assertTrue(LaunchTest.Texts(adapter.getChildView(4, 5, true, null, null)).contains("Show more|"));
        adapter.onChildClick(null, null, 4, 5, 0);
        // After Show more, all six hits are listed, and there are still six children because no
        // "Show more" row remains.
        assertEquals("Media|6|", Header(4));
        assertEquals(6, adapter.getChildrenCount(4));
        // A full name and a company name each find the one member.
        for (String term : new String[]{"Cy Sleeper", "acme"}) {
            Search(term);
            assertEquals(term, "Members|1|", Header(2));
        }

        Search("zzz");
        assertEquals(0, adapter.getGroupCount());
        Search("");
        // An empty term clears every group instead of matching everything.
        assertEquals(0, adapter.totalChildrenAllGroups());
    }

    @Test
    public void tapsOpenEachKindAndLongPressesToggle() {
        Search("o");
        assertEquals("SessionDetailActivity null", Tap(0, 0));
        assertEquals("ExhibitorViewActivity null", Tap(3, 0));
        Search("acme");
        assertEquals("SpeakerViewActivity null", Tap(1, 0));
        Search("sleep");
        assertEquals("SpeakerViewActivity null", Tap(2, 0));
        assertEquals("http://localhost:8765/3", Tap(4, 0));
        assertEquals("EPWebActivity Issue 2", Tap(5, 0));

        UserProfile up = ApplicationData.GetUserProfile(screen);
        // A long press on a group header adds no like, not even one with an empty id.
        adapter.onItemLongClick(null, null, 0, ExpandableListView.getPackedPositionForGroup(2));
        assertFalse(up.ItemExists(screen, "members", "like", ""));
        // A long press on a member row likes member 9.
        adapter.onItemLongClick(null, null, 0, ExpandableListView.getPackedPositionForChild(2, 0));
        assertTrue(up.ItemExists(screen, "members", "like", "9"));
        Search("opening");
        // A long press on a session row adds that session to the schedule.
        adapter.onItemLongClick(null, null, 0, ExpandableListView.getPackedPositionForChild(0, 0));
        assertTrue(SessionDetailActivity.ScheduleSessionExists(screen, "1"));
    }
}
