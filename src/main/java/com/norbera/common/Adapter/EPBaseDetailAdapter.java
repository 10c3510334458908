/*
 * Draws the rows of one record's detail screen from a SessionDetailDataSource. The ad, comment and
 * time/location rows are built here. Every other row type goes to EPBaseExpListAdapter, which
 * draws it through EPItemViews. The row type comes from the inherited getChildEnum, which asks the
 * data source. Presses on the time/location buttons go to the EPListItemHandler methods
 * OnTimeButtonPress, OnDateButtonPress and OnLocationButtonPress.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.AdData;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.EPUtility;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.EPListItemHandler;

/**
 * The list of one record's details (mTid): besides the records it draws the time/location row,
 * whose buttons call the handler's time, date and location presses, the comments row and the ad.
 */
public abstract class EPBaseDetailAdapter extends EPBaseExpListAdapter implements EPListItemHandler {
    protected String mTid;
    /** The ad cell last built; a redraw that hands it back as convertView reuses it, so its view is counted once. */
    private View adCell;

    public EPBaseDetailAdapter(Activity activity, SessionDetailDataSource dataSource) {
        super(activity, dataSource);
        // The id is the one the data source was built with, so the comment lookup below reads the
        // same record the rows describe.
        mTid = dataSource.getDetailId();
    }

    /**
     * Width 0 with weight 1 makes the buttons share the row's width equally; with three buttons
     * each gets a third.
     */
    private Button AddButton(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EPItemViews.TYPE type = getChildEnum(groupPosition, childPosition);
        if (type == EPItemViews.TYPE.AD)
            return convertView != null && convertView == adCell ? adCell : (adCell = createAdView(mContext, AdData.GetAdXml(mContext, null)));
        if (type == EPItemViews.TYPE.COMMENT) {
            // A new TextView is built on every call and convertView is not reused.
            TextView comments = new TextView(mContext);
            comments.setPadding(EPUtility.DP(12), EPUtility.DP(8), EPUtility.DP(12), EPUtility.DP(8));
            // The user's comments on this agenda record are shown one per line; with no comments
            // the text is empty.
            comments.setText(TextUtils.join("\n", ApplicationData.GetUserProfile(mContext).GetComments("agenda", mTid)));
            return comments;
        }
        // Only the ad, comment and time/location rows are drawn here; every other type falls to
        // the base adapter.
        if (type != EPItemViews.TYPE.TIMELOC)
            return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // getTableData fills the object that the group's table makes with CreateDataObject; the
        // agenda table makes AgendaData, which is what the cast relies on.
        AgendaData session = (AgendaData) ((SessionDetailDataSource) mDataSource).getTableData(groupPosition, childPosition);
        LinearLayout row = new LinearLayout(mContext);
        // The label is the localized start and stop times joined by a dash, "start-stop".
        AddButton(row, EPUtility.GetLocalizedTime2(mContext, session.GetStart()) + "-" + EPUtility.GetLocalizedTime2(mContext, session.GetStop()),
                new View.OnClickListener() { public void onClick(View v) { OnTimeButtonPress(); } });
        AddButton(row, EPUtility.GetLocalizedShortDate2(mContext, session.GetDate()),
                new View.OnClickListener() { public void onClick(View v) { OnDateButtonPress(); } });
        AddButton(row, session.GetLocation(), new View.OnClickListener() { public void onClick(View v) { OnLocationButtonPress(); } });
        return row;
    }
}
