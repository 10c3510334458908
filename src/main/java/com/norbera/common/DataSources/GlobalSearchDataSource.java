package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.ApplicationData;

import java.util.ArrayList;

/** One group per searched table, each with its title, its ids and the most ids it keeps. */
public class GlobalSearchDataSource extends EPBaseDataSource {
    private static final String[] TABLES = {"agenda", "speakers", "members", "exhibitors", "media", "mediaext"};
    private static final String[] TITLES = {"Sessions", "Speakers", "Members", "Exhibitors", "Media", "Articles"};
    private final Context mContext;
    private final ArrayList<ArrayList<String>> idLists = new ArrayList<ArrayList<String>>();
    private final int[] maxItems = new int[TABLES.length];
    private String searchText = "";

    public GlobalSearchDataSource(Context context) {
        mContext = context;
        for (int i = 0; i < TABLES.length; i++) {
            idLists.add(new ArrayList<String>());
            maxItems[i] = 5;
        }
    }

    /** Searches every group for the term; an empty term searches nothing. */
    public void Search(String text) {
        searchText = text;
        for (int i = 0; i < TABLES.length; i++)
            SearchIndex(i);
    }

    public void SearchIndex(int group) {
        ArrayList<String> ids = idLists.get(group);
        ids.clear();
        if (!searchText.equals(""))
            ApplicationData.GetTable(mContext, TABLES[group]).GetItemIdsFromSearch(searchText, null, ids);
        while (ids.size() > maxItems[group])
            ids.remove(ids.size() - 1);
    }

    public String GetTitleListItem(int group) { return TITLES[group]; }

    public ArrayList<String> GetIdListItem(int group) { return idLists.get(group); }

    public int GetIdListSize() { return idLists.size(); }

    public int GetMaxListItem(int group) { return maxItems[group]; }

    public void SetMaxListItem(int group, int max) { maxItems[group] = max; }

    @Override
    public int getGroupCount() { return TABLES.length; }

    @Override
    public int getChildrenCount(int group) { return idLists.get(group).size(); }

    /** "" for a position that is no record: a group header (child -1) or the show-more row. */
    @Override
    public String getTableName(int group, int child) { return getId(group, child).equals("") ? "" : TABLES[group]; }

    /** "" for a position that is no record. */
    @Override
    public String getId(int group, int child) {
        return child >= 0 && child < idLists.get(group).size() ? idLists.get(group).get(child) : "";
    }
}
