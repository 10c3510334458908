/*
 * Builds a list screen in one vertical layout, from top to bottom: clear button, optional search
 * bar, hint, optional filter button with its hidden popover, pinned title and the expandable list.
 * Subclasses fill it in through the abstract hooks, which onCreate asks only after
 * BeforeActivityCreated. Typed text flows from the search bar to OnSearchText, which narrows the
 * table, refreshes the list and updates the clear button's state.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.EPBaseExpListAdapter;

import java.util.ArrayList;

/**
 * A list screen: the action bar, the quick search, the filter button with its popover, the
 * pinned title and the list of the subclass's adapter.
 */
public abstract class EPBaseListActivity extends NorbeRaActivity implements DefinesSearchBarView.Handler {
    protected EPBaseExpListAdapter expListAdapter = null;
    protected String mTitle = "";
    protected DefinesSearchBarView searchBar = null;
    protected EPPopoverController popover = null;
    protected EPActionBar actionBar;
    private TextView hintView;
    private Button filterButton;
    private ExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setTitle and before any hook is asked, so a subclass can set mTitle and
        // prepare its table here. The returned value is ignored.
        BeforeActivityCreated(savedInstanceState);
        setTitle(mTitle);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        actionBar = new EPActionBar(this);
        layout.addView(actionBar.clearButton);
        if (showQuickSearch()) {
            // This activity is the bar's Handler, so typing reaches OnSearchText. SetHandler's
            // result is cast back to the bar.
            searchBar = (DefinesSearchBarView) SetHandler(new DefinesSearchBarView(searchHint(), this));
            View bar = searchBar.BuildView(this);
            layout.addView(bar);
            if (focusOnSearch())
                bar.requestFocus();
        }
        hintView = new TextView(this);
        layout.addView(hintView);
        if (hasPopover()) {
            final EPPopoverView popoverView = new EPPopoverView(this, getTable(), this, showSecondaryFilterOption());
            popover = new EPPopoverController(popoverView);
            // The popover starts hidden, and the filter button below toggles it between VISIBLE
            // and GONE.
            popoverView.layout.setVisibility(View.GONE);
            filterButton = new Button(this);
            filterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popoverView.layout.setVisibility(popoverView.layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            layout.addView(filterButton);
            layout.addView(popoverView.layout);
        }
        TextView pinned = new TextView(this);
        pinned.setText(pinnedGroupViewTitle());
        layout.addView(pinned);
        list = new ExpandableListView(this);
        // getExpListAdapter is called before the field expListAdapter is read on the next lines,
        // so the subclass's implementation must assign that field.
        list.setAdapter(getExpListAdapter());
        list.setOnChildClickListener(expListAdapter);
        list.setOnItemLongClickListener(expListAdapter);
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click, so groups cannot be collapsed unless
            // allowCollapsibleGroups returns true.
            public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) { return !allowCollapsibleGroups(); }
        });
        if (EmptyView() != null)
            list.setEmptyView(EmptyView());
        layout.addView(list);
        setContentView(layout);
        // Runs once the layout exists, so the clear button's first state reflects any selector or
        // search already set on the table.
        actionBar.UpdateActionBar();
    }

    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        return true;
    }

    /** The quick search limits the table to the ids whose quick-search fields hold the text. */
    public void OnSearchText(String text) {
        NorbeRaTable table = getTable();
        ArrayList<String> ids = new ArrayList<String>();
        if (!text.equals(""))
            table.GetItemIdsFromSearch(text, table.tableQuickSearchFields, ids);
        // Empty text passes null, which lifts the id restriction. Otherwise even a search with no
        // hits passes a list: "zzz" matching nothing gives [] rather than null.
        table.SetWhereInList(text.equals("") ? null : ids);
        UpdateList();
        actionBar.UpdateActionBar();
    }

    protected void UpdateList() {
        getExpListAdapter().notifyDataSetChanged();
        // Every group is expanded again after the refresh, so a changed group count still shows
        // all items open.
        for (int i = 0; i < expListAdapter.getGroupCount(); i++)
            list.expandGroup(i);
    }

    /** Shows the hint above the list; "" hides it. */
    protected void PopoverHint(String hint) {
        hintView.setText(hint);
        hintView.setVisibility(hint.equals("") ? View.GONE : View.VISIBLE);
    }

    /** The filter button names the selected value. */
    protected void SetFilterButton() {
        // Needs hasPopover to be true, because popover and filterButton are created only in that
        // case.
        String selected = popover.GetPopover().GetSelected();
        filterButton.setText(selected == null ? "Filter" : "Filter: " + selected);
    }

    /** The clear button empties the quick search. */
    public void ActionBarButtonPressed() {
        // Setting the text fires the bar's watcher, which calls OnSearchText with "" and so lifts
        // the search restriction.
        if (searchBar != null)
            searchBar.SetText("");
    }

    public boolean ActionBarHidden() {
        return false;
    }

    protected abstract EPBaseExpListAdapter getExpListAdapter();

    protected abstract NorbeRaTable getTable();

    protected abstract String getTableName();

    protected abstract String searchHint();

    protected abstract boolean showQuickSearch();

    protected abstract boolean showFullSearch();

    protected abstract boolean storePopoverSetting();

    public abstract boolean PopoverButtonPress(String name, boolean lowerPriority);

    public abstract int OnSearchBarButtonClick(String buttonLabel, String value);

    protected abstract boolean showScheduleFilterOption();

    protected abstract boolean showEmailFilterOption();

    protected abstract boolean showCreditFilterOption();

    protected abstract boolean showSecondaryFilterOption();

    protected abstract boolean showDateFilterOption();

    protected abstract View EmptyView();

    protected abstract boolean allowCollapsibleGroups();

    protected abstract String pinnedGroupViewTitle();

    protected abstract boolean focusOnSearch();

    protected abstract boolean hasPopover();
}
