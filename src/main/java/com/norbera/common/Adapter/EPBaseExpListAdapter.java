/*
 * Adapts an EPBaseDataSource to an ExpandableListView. Group and child counts come straight from
 * the source. Each child row is drawn by EPItemViews from its record's table name and id, except
 * the search-more row, which CreateMoreView makes. Subclasses supply the group views and the click
 * and long-click handling. Positions serve as ids, and getGroup and getChild hand out no data
 * objects.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norbera.common.DataSources.EPBaseDataSource;
import com.norbera.common.View.EPItemViews;

/** A list of groups of records from a data source; rows are drawn through EPItemViews. */
public abstract class EPBaseExpListAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
    protected Activity mActivity;
    protected Context mContext;
    protected EPBaseDataSource mDataSource;

    public EPBaseExpListAdapter(Activity activity, EPBaseDataSource dataSource) {
        mActivity = activity;
        // The activity doubles as the Context for building views and reading data.
        mContext = activity;
        mDataSource = dataSource;
    }

    @Override
    public int getGroupCount() { return mDataSource.getGroupCount(); }

    @Override
    public int getChildrenCount(int groupPosition) { return mDataSource.getChildrenCount(groupPosition); }

    @Override
    public Object getGroup(int groupPosition) { return null; }

    @Override
    public Object getChild(int groupPosition, int childPosition) { return null; }

    /**
     * Group and child positions serve as ids; they shift when the data changes, which is why
     * hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) { return groupPosition; }

    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    @Override
    public boolean hasStableIds() { return false; }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

    /**
     * The data source decides each row's type; its default maps the row's table name and id
     * through EPItemViews.getViewEnum.
     */
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
        return mDataSource.getChildEnum(mContext, groupPosition, childPosition);
    }

    /** The row that asks for more results. */
    protected View CreateMoreView() {
        // This version returns an empty View.
        return new View(mContext);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EPItemViews.TYPE type = getChildEnum(groupPosition, childPosition);
        // The search-more row goes to CreateMoreView instead of EPItemViews; other rows are drawn
        // from their table name and id, with convertView passed on.
        if (type == EPItemViews.TYPE.SEARCH_MORE)
            return CreateMoreView();
        return EPItemViews.GetView(mContext, type, mDataSource.getTableName(groupPosition, childPosition),
                mDataSource.getId(groupPosition, childPosition), convertView);
    }
}
