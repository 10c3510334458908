/*
 * Checks that a session row, filled from an agenda record, shows its title, time, place, icons and
 * track image. It loads ROWS, gives session 1 a note and a schedule entry in the profile, and
 * reads agenda rows 1 and 2 into AgendaData. One view is filled with session 1, then reused and
 * filled with session 2, so the test also covers a holder being refilled.
 */
package com.norbera.common.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.NorbeRaTable;
import com.norbera.common.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionItemViewTest {
    @Test
    public void rowShowsTheSessionItsIconsAndItsTrackImage() {
        Context context = RuntimeEnvironment.getApplication();
        com.norbera.common.DataLayerTest.Sql(context, "norbera.jet", com.norbera.common.LaunchTest.ROWS);
        UserProfile up = ApplicationData.GetUserProfile(context);
        // These two profile items are why noteIv and schedIv show for session 1; session 2 has
        // neither, so its noteIv is invisible.
        up.Add(context, "agenda", "note", "1", "Bring badge", "store", "1");
        up.Add(context, "agenda", "schedule", "1", "0", "store", "1");
        NorbeRaTable agenda = ApplicationData.GetTable(context, "agenda");
        AgendaData opening = new AgendaData(), talk = new AgendaData();
        agenda.GetTableData("1", opening);
        agenda.GetTableData("2", talk);

        // A null convertView makes a new row, whose holder is kept in the view's tag.
        SessionItemView view = SessionItemView.ViewHolder.CreateView(context, null);
        SessionItemView.ViewHolder holder = (SessionItemView.ViewHolder) view.getTag();
        holder.fill(context, opening);
        assertEquals("Opening", holder.titleTv.getText().toString());
        // Time range and date are joined by two spaces.
        assertEquals("9:00 AM-10:00 AM  3/10/16", holder.timeTv.getText().toString());
        assertEquals("Hall A", holder.locTv.getText().toString());
        assertEquals(View.VISIBLE, holder.noteIv.getVisibility());
        assertEquals(View.INVISIBLE, holder.starIv.getVisibility());
        assertEquals(View.INVISIBLE, holder.creditIv.getVisibility());
        assertEquals(View.VISIBLE, holder.schedIv.getVisibility());
        assertEquals(View.GONE, holder.subIv.getVisibility());
        // Compares the icon's top-left pixel as an ARGB int; session 2's row gives a different
        // value.
        assertEquals(0xffe6781e, ((BitmapDrawable) holder.iconIv.getDrawable()).getBitmap().getPixel(0, 0));

        // Passing an existing row returns that same view for reuse.
        assertSame(view, SessionItemView.ViewHolder.CreateView(context, view));
        holder.fill(context, talk);
        assertEquals(View.VISIBLE, holder.subIv.getVisibility());
        assertEquals(View.INVISIBLE, holder.noteIv.getVisibility());
        assertEquals(0xff286eb4, ((BitmapDrawable) holder.iconIv.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
