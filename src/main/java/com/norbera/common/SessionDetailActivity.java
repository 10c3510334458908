/*
 * Builds the session screen in code: a title read from the data source's first row, a horizontally
 * scrolling row of handout buttons, and an ExpandableListView fed by SessionDetailAdapter with
 * every group expanded. Each button gives the adapter its name and whether the profile already
 * holds an agenda item of that type for this session, then refreshes the list. The static helpers
 * add or remove agenda items of type schedule, like and credit, keyed by the session id, with
 * value "0" and store mode "store".
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.DataSources.SessionDetailDataSource;

/**
 * The session screen (extra "tid"): its title, the handout buttons and the regions of
 * SessionDetailAdapter. Its statics keep the user's schedule, likes and credits as profile items.
 */
public class SessionDetailActivity extends NorbeRaActivity {
    /**
     * Each name serves as the button's text, as the handout name passed to the adapter and as the
     * profile type that is checked.
     */
    private static final String[] HANDOUT_BUTTONS = {"notes", "slides", "mic", "share", "schedule", "credit", "like", "map", "nearme", "comment"};
    SessionDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the anonymous click listeners can read it.
        final String tid = getIntent().getStringExtra("tid");
        SessionDetailDataSource dataSource = new SessionDetailDataSource(this, tid);
        adapter = new SessionDetailAdapter(this, dataSource);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // Assumes that row 0 of group 0 of the data source is the session's AgendaData.
        title.setText(((AgendaData) dataSource.getTableData(0, 0)).GetTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout.addView(title);
        LinearLayout buttons = new LinearLayout(this);
        for (final String name : HANDOUT_BUTTONS) {
            Button button = new Button(this);
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // schedule, credit and like add (index 0) or, when the session has it, remove (1)
                    boolean bHas = ApplicationData.GetUserProfile(v.getContext()).ItemExists(v.getContext(), "agenda", name, tid);
                    // The last argument is the item index, which is 0 for every button here.
                    adapter.OnHandoutButtonClick(SessionDetailActivity.this, name, bHas ? 1 : 0, 0);
                    // Refreshing after the adapter has acted lets the regions show the changed
                    // profile at once.
                    adapter.notifyDataSetChanged();
                }
            });
            buttons.addView(button);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(buttons);
        layout.addView(scroll);
        ExpandableListView list = new ExpandableListView(this);
        list.setAdapter(adapter);
        // The adapter also handles the child taps and the long presses.
        list.setOnChildClickListener(adapter);
        list.setOnItemLongClickListener(adapter);
        // The groups are expanded once, after the adapter is set, so every row shows on first
        // display.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            list.expandGroup(i);
        // The list fills the rest of the screen, so measuring it builds no rows (and counts no ad view)
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /** Back from commenting or notes, the regions show what was added there. */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    private static boolean Add(Context context, String type, String tid) {
        // Because the profile uses INSERT OR REPLACE, a repeated add overwrites the single row for
        // agenda, type and tid, and the helper reports true every time.
        ApplicationData.GetUserProfile(context).Add(context, "agenda", type, tid, "0", "store", tid);
        return true;
    }

    /** False when the item was not there. */
    private static boolean Remove(Context context, String type, String tid) {
        UserProfile up = ApplicationData.GetUserProfile(context);
        // Checking first lets the caller learn whether anything was deleted, since execSQL returns
        // nothing.
        if (!up.ItemExists(context, "agenda", type, tid))
            return false;
        up.Remove(context, "agenda", type, tid);
        return true;
    }

    public static boolean ScheduleSessionExists(Context context, String tid) {
        return ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "schedule", tid);
    }

    public static boolean ScheduleSessionAdd(Context context, String tid) {
        return Add(context, "schedule", tid);
    }

    public static boolean ScheduleSessionRemove(Context context, String tid) {
        return Remove(context, "schedule", tid);
    }

    public static boolean LikeAdd(Context context, String tid) {
        return Add(context, "like", tid);
    }

    public static boolean LikeRemove(Context context, String tid) {
        return Remove(context, "like", tid);
    }

    /**
     * The credit helpers take an Activity, which passes as the Context to the same helpers.
     */
    public static boolean CreditSessionAdd(Activity activity, String tid) {
        return Add(activity, "credit", tid);
    }

    public static boolean CreditSessionRemove(Activity activity, String tid) {
        return Remove(activity, "credit", tid);
    }
}
