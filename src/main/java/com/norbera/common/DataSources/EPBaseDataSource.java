package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.View.EPItemViews;

/** The groups and rows of a list: each row is a record (table and id) of the content database. */
public abstract class EPBaseDataSource {
    public abstract int getGroupCount();

    public abstract int getChildrenCount(int group);

    public abstract String getTableName(int group, int child);

    public abstract String getId(int group, int child);

    public EPItemViews.TYPE getChildEnum(Context context, int group, int child) {
        return EPItemViews.getViewEnum(context, getTableName(group, child), getId(group, child));
    }
}
