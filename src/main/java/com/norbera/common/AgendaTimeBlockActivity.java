/*
 * Lists the agenda sessions that overlap a time block given by the launching intent's extras. Each
 * session is one row drawn by EPItemViews inside a scroll view, and tapping a row opens that
 * session.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norbera.common.View.EPItemViews;

import java.util.ArrayList;

/** The sessions of a date (extra "date") that overlap "start" to "stop", at "location" when given. */
public class AgendaTimeBlockActivity extends NorbeRaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "location" extra reads as null, which widens the search to every location.
        Bundle extras = getIntent().getExtras();
        ArrayList<String> ids = new ArrayList<String>();
        ((AgendaTable) ApplicationData.GetTable(this, "agenda")).GetIdsInTimeBlock(extras.getString("date"),
                extras.getString("start"), extras.getString("stop"), extras.getString("location"), ids);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The id is final so the click listener can capture it; each row is built new, with no
        // view to reuse.
        for (final String id : ids) {
            View row = EPItemViews.GetView(this, EPItemViews.TYPE.SESSION, "agenda", id, null);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NorbeRaLaunchFactory.LaunchSessionViewActivity(AgendaTimeBlockActivity.this, id, null);
                }
            });
            list.addView(row);
        }
        // All rows sit in one LinearLayout inside a ScrollView, so every row is built up front and
        // none is recycled.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
