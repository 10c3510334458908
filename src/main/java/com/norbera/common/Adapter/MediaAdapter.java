/*
 * Shows the rows of a MediaDataSource and opens the item that is tapped. A tap reads the row's
 * record into a MediaData and hands it to NorbeRaLaunchFactory. Group headers are blank views, and
 * long presses are not consumed.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.NorbeRaLaunchFactory;

/** The media list; a tap opens the media. */
public class MediaAdapter extends EPBaseExpListAdapter {
    public MediaAdapter(Activity activity, MediaDataSource dataSource) {
        super(activity, dataSource);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Every group header is a blank View, so the list shows no header above the rows.
        return new View(mContext);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A fresh MediaData is filled from the tapped row's table and id; the launcher's result is
        // returned as whether the tap was handled.
        MediaData media = new MediaData();
        ApplicationData.GetTable(mContext, mDataSource.getTableName(groupPosition, childPosition))
                .GetTableData(mDataSource.getId(groupPosition, childPosition), media);
        return NorbeRaLaunchFactory.LaunchMediaItem(mActivity, media);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
