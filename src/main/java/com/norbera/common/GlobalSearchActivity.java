/*
 * Builds a vertical screen in code: a search bar, a status line and an expandable result list.
 * Text from the search bar arrives in OnSearchText, which runs the data source's Search on the
 * calling thread and then refreshes the list. The adapter reads its groups and children from that
 * same data source, so the search must finish before UpdateList notifies it.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.GlobalSearchAdapter;
import com.norbera.common.DataSources.GlobalSearchDataSource;

/** Searches agenda, speakers, members, exhibitors, media and articles for the search bar's term. */
public class GlobalSearchActivity extends NorbeRaActivity implements GlobalSearchAdapter.GlobalSearchInterface, DefinesSearchBarView.Handler {
    /**
     * Created with the activity itself before onCreate runs; the adapter built in onCreate shares
     * this one instance, so it sees each new search's results.
     */
    private final GlobalSearchDataSource dataSource = new GlobalSearchDataSource(this);
    private DefinesSearchBarView searchBar;
    GlobalSearchAdapter adapter;
    private TextView indicator;
    private ExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchBar = new DefinesSearchBarView("Search", this);
        layout.addView(searchBar.BuildView(this));
        indicator = new TextView(this);
        layout.addView(indicator);
        adapter = new GlobalSearchAdapter(this, dataSource, this);
        list = new ExpandableListView(this);
        list.setAdapter(adapter);
        // The adapter also answers child taps and long presses, so the list needs no listeners of
        // its own.
        list.setOnChildClickListener(adapter);
        list.setOnItemLongClickListener(adapter);
        layout.addView(list);
        setContentView(layout);
        // The status line starts hidden until ShowActivityIndicator is called.
        HideActivityIndicator();
    }

    public void OnSearchText(String text) {
        dataSource.Search(text);
        UpdateList();
    }

    public DefinesSearchBarView GetSearchBarView() { return searchBar; }

    public void ShowActivityIndicator(String s) {
        indicator.setText(s);
        indicator.setVisibility(View.VISIBLE);
    }

    public void HideActivityIndicator() {
        indicator.setVisibility(View.GONE);
    }

    public void UpdateList() {
        adapter.notifyDataSetChanged();
        // Every group is expanded after each search, so all matches show without the user opening
        // groups; e.g. three result groups give expandGroup(0), expandGroup(1) and expandGroup(2).
        for (int i = 0; i < adapter.getGroupCount(); i++)
            list.expandGroup(i);
        HideActivityIndicator();
    }

    /** The search has no filters. */
    public EPPopoverView getPopover() { return null; }
}
