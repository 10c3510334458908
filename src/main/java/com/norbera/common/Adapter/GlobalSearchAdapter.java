/*
 * Shows global search results as an expandable list with one group per result list in
 * GlobalSearchDataSource, reading ids, table names, titles and a per-group row limit from the data
 * source. When a group's id count reaches its limit, the group shows that many rows plus a
 * trailing "show more" row. Tapping that row raises the limit by 5, re-runs that group's search
 * and asks the host, through GlobalSearchInterface, to show an indicator and refresh. Other taps
 * open a detail screen chosen by table name. Long presses toggle a like or a schedule entry and
 * then redraw the list.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DataSources.GlobalSearchDataSource;
import com.norbera.common.DefinesImageView;
import com.norbera.common.DefinesSearchBarView;
import com.norbera.common.DefinesTextView;
import com.norbera.common.EPLocal;
import com.norbera.common.EPPopoverView;
import com.norbera.common.EPUtility;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.JournalManager;
import com.norbera.common.MediaTable;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.View.EPItemViews;

public class GlobalSearchAdapter extends EPBaseExpListAdapter {
    private static final String TAG = "GlobalSearchAdapter";
    private Activity mActivity;
    private Context mContext;
    private GlobalSearchDataSource mDataSource;

    public interface GlobalSearchInterface {
        DefinesSearchBarView GetSearchBarView();
        void ShowActivityIndicator(String s);
        void HideActivityIndicator();
        void UpdateList();
        EPPopoverView getPopover();
    }
    /**
     * Host callbacks; this adapter calls ShowActivityIndicator and UpdateList from the "show more"
     * row.
     */
    private GlobalSearchInterface globalSearchInterface;

    public GlobalSearchAdapter(Activity activity, GlobalSearchDataSource dataSource, GlobalSearchInterface gsInterface) {
        super(activity, dataSource);

        mActivity = activity;
        // The base context is used for building views and for data lookups, while screen launches
        // use mActivity.
        mContext = mActivity.getBaseContext();
        mDataSource = dataSource;
        globalSearchInterface = gsInterface;
    }

    @Override
    public int getGroupCount() {
        // totalChildrenAllGroups sums the raw id counts, so the "show more" rows never keep an
        // otherwise empty result set visible.
        if (totalChildrenAllGroups() == 0)                      // Return 0 if there are no results at all
            return 0;
        return super.getGroupCount();                           // Otherwise return the EP group count
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, android.view.View convertView, android.view.ViewGroup parent) {
        // A group with no results gets a blank view instead of a header, so empty categories show
        // no header.
        if (getChildrenCount(groupPosition) == 0)
            return new FrameLayout(mContext);                   // Return an empty view.
        else {
            String title = mDataSource.GetTitleListItem(groupPosition);
            View view = NorbeRaViewFactory.CreateGroupView(mContext, isExpanded);

            // The count label gets a "+" only when the id count equals the limit exactly: with a
            // limit of 5, five ids give "5+" and three give "3".
            String limitStr = "" + mDataSource.GetIdListItem(groupPosition).size();
            if (mDataSource.GetIdListItem(groupPosition).size() == mDataSource.GetMaxListItem(groupPosition))
                limitStr = "" + mDataSource.GetIdListItem(groupPosition).size() + "+";

            return NorbeRaViewFactory.FillGroupView(mContext, view, title, limitStr, isExpanded);
        }
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }
    @Override
    public int getGroupType(int groupPosition) {
        return 1;
    }
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    /////////  Children code

    public int getChildrenCount(int groupPosition) {
        // With a limit of 5, three ids give 3 rows. Five or more ids give 6 rows: positions 0 to 4
        // are items and position 5 is the "show more" row.
        int size = mDataSource.GetIdListItem(groupPosition).size();
        if (size < mDataSource.GetMaxListItem(groupPosition))
            return size;
        // Return the max number of items, plus one for the "show more" row.
        return 1 + mDataSource.GetMaxListItem(groupPosition);
    }

    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {

        // The row whose index equals the limit is always the "show more" row. Other rows get a
        // view type from their table name and id.
        if (childPosition == mDataSource.GetMaxListItem(groupPosition))
            return EPItemViews.TYPE.SEARCH_MORE;

        String tableName = mDataSource.getTableName(groupPosition, childPosition);
        String tid       = mDataSource.getId(groupPosition, childPosition);

        return EPItemViews.getViewEnum(mContext, tableName, tid);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, android.view.View view, int position, long id) {
        /////  Long click events....  ///////
        int childPosition = ExpandableListView.getPackedPositionChild(id);
        int groupPosition = ExpandableListView.getPackedPositionGroup(id);

        if (ApplicationData.EP_DEBUG)
            Log.i(TAG, "onChildLongClick(" + groupPosition + ", " + childPosition + ")");

        // The ids come from the packed position in id, decoded on the lines above.
        String tableName = mDataSource.getTableName(groupPosition, childPosition);
        String tid       = mDataSource.getId(groupPosition, childPosition);

        // A long press on the "show more" row changes nothing, but it is still consumed by
        // returning true below.
        if (childPosition != mDataSource.GetMaxListItem(groupPosition)) {

            // For media, people and exhibitors, this toggles a "like" entry in the user profile:
            // it is removed if present and added otherwise.
            if (tableName.equals("mediaext") || tableName.equals("media") ||
                tableName.equals("speakers") || tableName.equals("members") ||
                tableName.equals("exhibitors")) {
                if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, tableName, "like", tid)) {
                    ApplicationData.GetUserProfile(mContext).Remove(mContext, tableName, "like", tid);
                }
                else
                    ApplicationData.GetUserProfile(mContext).Add(mContext, tableName, "like", tid, "0", "store", tid);
            }
            else if (tableName.equals("agenda")) {
                // For agenda items, this toggles whether the session is in the user's schedule.
                if (SessionDetailActivity.ScheduleSessionExists(mContext, tid))
                    SessionDetailActivity.ScheduleSessionRemove(mContext, tid);
                else
                    SessionDetailActivity.ScheduleSessionAdd(mContext, tid);
            }
            // Redraws the rows so they show the new like or schedule state.
            notifyDataSetChanged();
        }
        return true;
    }




    @Override
    public boolean onChildClick(android.widget.ExpandableListView adapterView, android.view.View view, int groupPosition, int childPosition, long id) {

        String tableName = mDataSource.getTableName(groupPosition, childPosition);
        String tid       = mDataSource.getId(groupPosition, childPosition);

        // On the "show more" row the limit grows by 5, for example from 5 to 10, so up to 10 items
        // plus the row can show. The group is searched again before the host shows the indicator
        // with the group title and refreshes.
        if (childPosition == mDataSource.GetMaxListItem(groupPosition)) {
            mDataSource.SetMaxListItem(groupPosition, mDataSource.GetMaxListItem(groupPosition) + 5);
            mDataSource.SearchIndex(groupPosition);

            globalSearchInterface.ShowActivityIndicator(mDataSource.GetTitleListItem(groupPosition));
            globalSearchInterface.UpdateList();
        }
        else if (tableName.equals("mediaext")) {
            // A journal item opens only if all three lookups succeed: its record, the volume and
            // issue found from its icon, and that issue's name. If any step fails, the tap does
            // nothing.
            JournalManager jMgr = ApplicationData.Get(mContext).GetJournalManager(mActivity, null);
            MediaData mediaData = new MediaData();
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(mContext, "mediaext");
            if (mediaTable.GetTableData(tid, mediaData)) {
                // The one-element arrays act as out parameters filled by FindIssue and GetIssue.
                int[] volume = new int[1];
                int[] issue  = new int[1];
                if (jMgr.FindIssue(mediaData.GetIcon(), volume, issue)) {
                    String[] issueName = new String[1];
                    String[] descr     = new String[1];
                    String[] iconURL   = new String[1];
                    if (jMgr.GetIssue(volume[0], issue[0], issueName, descr, iconURL))
                        NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(mActivity, "mediaext", issueName[0], mediaData, mDataSource.GetIdListItem(groupPosition));
                }
            }


        }
        else if (tableName.equals("media")) {
            MediaData mediaData = new MediaData();
            MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(mContext, tableName);
            mediaTable.GetTableData(tid, mediaData);

            NorbeRaLaunchFactory.LaunchMediaItem(mActivity, mediaData);
        }
        else if (tableName.equals("speakers") || tableName.equals("members"))
            NorbeRaLaunchFactory.LaunchSpeakerViewActivity(mActivity, tid, tableName, null);

        else if (tableName.equals("exhibitors"))
            NorbeRaLaunchFactory.LaunchExhibitorViewActivity(mActivity, tid, null);

        else if (tableName.equals("agenda"))
            NorbeRaLaunchFactory.LaunchSessionViewActivity(mActivity, tid, null);

        // Every tap is reported as handled, including taps on unmatched table names.
        return true;
    }


    /// Misc
    public int totalChildrenAllGroups() {
        // Counts every id in every group without the per-group limit, so a group over its limit
        // adds all of its ids.
        int childrenCnt = 0;
        for (int i = 0; i < mDataSource.GetIdListSize(); i++) {
            childrenCnt += mDataSource.GetIdListItem(i).size();
        }
        return childrenCnt;
    }
    public boolean hasStableIds() { return true; }

    protected View CreateMoreView() {
        // Builds the "show more" row: a padded horizontal layout with a 50dp icon and localized
        // text, faded to 40% opacity.
        LinearLayout layoutMedia = new LinearLayout(mContext);
        layoutMedia.setPadding(EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10));     // Pad around image.
        layoutMedia.setId(1000);

        layoutMedia.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ////// Show the more image
        DefinesImageView iv = new DefinesImageView(mContext, null);
        iv.SetDimensions(EPUtility.DP(50), EPUtility.DP(50));
        iv.SetImage("images/tab_findprogram_sta_b@2x");
        layoutMedia.addView(iv.BuildView(mContext));
        ///// Text side of item
        DefinesTextView tv = new DefinesTextView(mContext);
        tv.SetBackgroundColor(0x0);
        tv.SetTextSize(26);
        tv.SetText(EPLocal.GetString(319));
        layoutMedia.addView(tv.BuildView(mContext));

        SetAlpha(layoutMedia, 0.4f);
        return layoutMedia;
    }
    private void SetAlpha(View v, float from) {
        // A zero-length animation whose start and end are both the same value, kept after it ends
        // by fillAfter. This leaves the view drawn at that alpha.
        AlphaAnimation alpha = new AlphaAnimation(from, from);
        alpha.setDuration(0); // make animation instant
        alpha.setFillAfter(true); // tell it to persist after the animation ends
        v.startAnimation(alpha);
    }

}
