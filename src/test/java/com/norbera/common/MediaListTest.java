/*
 * Tests MediaListActivity, opened with a layout name in the "url" extra after seeding the database
 * with the shared launch rows. For the "media" layout, it checks the title, the sorted rows,
 * search narrowing, the type filter popover with its label, the clear control and opening an
 * item's URL. For the "slides" layout, which sets a selector, it checks a fixed list with no
 * popover and a hidden first control.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {
    MediaListActivity Open(String layoutName) {
        DataLayerTest.Sql(RuntimeEnvironment.getApplication(), "norbera.jet", LaunchTest.ROWS);
        // The title extra is empty, so the title asserted later must come from the layout.
        Intent intent = new Intent().putExtra("title", "").putExtra("url", layoutName);
        return Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
    }

    static String Rows(MediaListActivity screen) {
        String rows = "";
        // Flattens every row of group 0 into "text|" pieces.
        for (int i = 0; i < screen.getExpListAdapter().getChildrenCount(0); i++)
            rows += LaunchTest.Texts(screen.getExpListAdapter().getChildView(0, i, false, null, null));
        return rows;
    }

    @Test
    public void listSearchesFiltersClearsAndOpens() {
        MediaListActivity screen = Open("media");
        assertEquals("Media", screen.getTitle().toString());
        // Rows are sorted by title: Page before Slides.
        assertEquals("Page|Slides|", Rows(screen));
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) layout.getChildAt(1)).setText("sli");
        assertEquals("Slides|", Rows(screen));
        ((android.widget.EditText) layout.getChildAt(1)).setText("");
        // Child 4 of the layout is the type popover; its first entry is the type of media 2.
        ViewGroup popover = (ViewGroup) layout.getChildAt(4);
        assertEquals("int/html|", LaunchTest.Texts(popover.getChildAt(0)));
        popover.getChildAt(0).performClick();
        assertEquals("Page|", Rows(screen));
        // Child 3 labels the active filter.
        assertEquals("Filter: int/html|", LaunchTest.Texts(layout.getChildAt(3)));
        ((android.widget.EditText) layout.getChildAt(1)).setText("zz");
        assertEquals("", Rows(screen));
        // Child 0 clears both the search and the filter, so both rows return and the label goes
        // back to "Filter".
        layout.getChildAt(0).performClick();
        assertEquals("Page|Slides|", Rows(screen));
        assertEquals("Filter|", LaunchTest.Texts(layout.getChildAt(3)));

        // Child 1 is Slides; its URL is started as intent data.
        screen.getExpListAdapter().onChildClick(null, null, 0, 1, 0);
        assertEquals("http://localhost:8765/slides.pdf", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void selectorSetShowsAFixedList() {
        MediaListActivity screen = Open("slides");
        assertEquals("Slides", screen.getTitle().toString());
        assertEquals("Slides|", Rows(screen));
        assertNull(screen.popover);
        // In a selector-set list, the first control of the layout is hidden.
        assertEquals(View.GONE, ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).getVisibility());
    }
}
