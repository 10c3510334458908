/*
 * List screen for media entries, whose content comes from a MediaDataSource built from the
 * launching intent. BeforeActivityCreated must run first: it reads the "title" and "url" extras,
 * creates the data source from the layout name, and takes the title from the layout when none is
 * given. When the data source reports useSelectorSet, the screen acts as a plain listing: no
 * popover, no quick search, no stored popover settings and a hidden action bar. Otherwise, popover
 * filter presses and the action bar's clear button refresh the list and the filter controls.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Adapter.MediaAdapter;
import com.norbera.common.DataSources.MediaDataSource;

public class MediaListActivity extends EPBaseListActivity {

    private static final String TAG = "MediaListActivity";
    private MediaDataSource mDataSource;

    public MediaListActivity()
    {
        super();
    }

    /**
     * Creates the adapter on first use and caches it in the inherited expListAdapter. It needs
     * mDataSource, so it must not run before BeforeActivityCreated.
     */
    protected MediaAdapter getExpListAdapter() {
        if (expListAdapter == null) {
            expListAdapter = new MediaAdapter(this, mDataSource);
        }
        return (MediaAdapter)expListAdapter;
    }

    /**
     * Returns null when the data source has no table name, instead of looking up an empty name.
     */
    @Override
    protected NorbeRaTable getTable() {
        return (getTableName().equals("") ? null :
                ApplicationData.GetTable(this, getTableName()));
    }

    @Override
    protected String getTableName() {
        return mDataSource.getTableName(0, 0);
    }

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // With no extras, layoutName stays empty and a data source is still created; a missing
        // "url" extra also becomes an empty string.
        Bundle extras = getIntent().getExtras();
        String layoutName = "";

        if (extras != null) {
            mTitle = extras.getString("title");
            layoutName = extras.getString("url");
            if(layoutName == null)
                layoutName = "";
        }
        mDataSource = new MediaDataSource(this, layoutName);

        // An empty or absent title falls back to the layout's title.
        if(mTitle == null || mTitle.equals("")) {
            mTitle = ApplicationData.GetLayoutTitle(this, layoutName);
        }

        return super.BeforeActivityCreated(savedInstanceState);
    }

    @Override
    protected DefinesView SetHandler(DefinesView defH) {
        return defH;
    }

    @Override
    public void CallDidYouKnow(Context context, int listPosition) {
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (searchBar != null)
            searchBar.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        PopoverHint(""); // Clear the hint

        if (searchBar != null)
            searchBar.onResume(this);
        UpdateList();

        // Only outside listing mode are the popover filter state, the filter button and the action
        // bar refreshed; the list is updated in both modes.
        if (!mDataSource.useSelectorSet()) {
            popover.GetPopover().UpdateFilterState(this);
            SetFilterButton();
            actionBar.UpdateActionBar();
        }
    }

    public boolean RetrieveWhereInListFromPopoverState(int tableIndex) {
        return false;
    }

    @Override
    public int OnSearchBarButtonClick(String buttonLabel, String value) {
        return 0;
    }

    @Override
    protected String searchHint() {
        // Uses the caption override key when one is set, with an EPLocal string as the fallback.
        return EPUtility.CaptionOverride(this, "EP_CAPTION_QK_MEDIA",
                EPLocal.GetString(314));
    }

    @Override
    protected boolean showQuickSearch() {
        return !mDataSource.useSelectorSet();
    }

    @Override
    protected boolean showFullSearch() {
        return true;
    }

    @Override
    protected boolean storePopoverSetting() {
        return !mDataSource.useSelectorSet();
    }

    // pragma mark popover controller delegate methods
    @Override
    public boolean PopoverButtonPress(String name, boolean lowerPriority) {
        // After the popover handles the press, the adapter is told its data changed, and then the
        // filter button and action bar are updated to match.
        boolean result = popover.GetPopover().ButtonPress(this, name,
                lowerPriority);
        getExpListAdapter().notifyDataSetChanged();
        SetFilterButton();
        actionBar.UpdateActionBar();
        return result;
    }

    // pragma mark actionbar delegate methods
    @Override
    public void ActionBarButtonPressed() {
        super.ActionBarButtonPressed();

        // Clears the data source's where-in list and every popover filter, then rebuilds the list
        // so the unfiltered rows show.
        mDataSource.clearWhereInList();
        popover.ClearAllFilters(this);
        popover.UpdateFilterState(this);
        SetFilterButton();
        UpdateList();
        actionBar.UpdateActionBar();
        return;
    }

    @Override
    public boolean ActionBarHidden() {
        // Listing mode always hides the action bar; otherwise the base class decides.
        if(mDataSource.useSelectorSet())
            return true;
        return super.ActionBarHidden();
    }

    /**
     * Schedule, email, credit and date filters are never offered on this screen; the secondary
     * filter depends on whether media filtering is enabled.
     */
    @Override
    protected boolean showScheduleFilterOption() {
        return false;
    }

    @Override
    protected boolean showEmailFilterOption() {
        return false;
    }

    @Override
    protected boolean showCreditFilterOption() {
        return false;
    }

    @Override
    protected boolean showSecondaryFilterOption() {
        return EPPopoverView.FILTERING_ENABLED(this, "media");
    }

    @Override
    protected boolean showDateFilterOption() {
        return false;
    }

    @Override
    protected View EmptyView() {
        return null;
    }

    @Override
    protected boolean allowCollapsibleGroups() {
        return false;
    }

    @Override
    protected String pinnedGroupViewTitle() {
        return EPUtility.CaptionOverride(this, "EP_CAPTION_MEDIA",
                EPLocal.GetString(59));
    }

    @Override
    protected boolean focusOnSearch() {
        return false;
    }

    @Override
    protected boolean hasPopover() {
        return !mDataSource.useSelectorSet(); //Always have a popover here unless we are just in the listing mode
    }

    @Override
    protected void onDestroy() {
        // The data source is cleaned up after the base class teardown.
        super.onDestroy();

        mDataSource.cleanup();
    }
}
