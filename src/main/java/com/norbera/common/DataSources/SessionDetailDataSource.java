/*
 * Builds the rows of one session's detail screen as seven groups, one per Region in declaration
 * order, each a list of ids. The groups hold the session itself for time/location and comments,
 * its subsessions or its parent, an ad marker, and the ids listed in its media, speakers and
 * exhibitors columns. Group index ties each list to its Region and to the table at the same index
 * of TABLES. Records are read on demand through ApplicationData's tables. RunICS exports the
 * user's scheduled sessions as a calendar file.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AdData;
import com.norbera.common.AdXml;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.EPTime;
import com.norbera.common.NorbeRaTable;
import com.norbera.common.View.EPItemViews;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The regions of one session's screen and their rows. */
public class SessionDetailDataSource extends EPBaseDataSource {
    /**
     * getRegion maps a group number through values()[group], so this order, TABLES and the
     * constructor's list order must match.
     */
    public enum Region { TimeLocRegion, SubsessionRegion, CommentRegion, AdRegion, MediaRegion, SpeakerRegion, ExhibitorRegion }

    /**
     * One table per Region, at the same index; the time/location, subsession, comment and ad
     * groups all read agenda rows.
     */
    private static final String[] TABLES = {"agenda", "agenda", "agenda", "agenda", "media", "speakers", "exhibitors"};
    private final Context mContext;
    private final String mTid;
    private final ArrayList<ArrayList<String>> ids = new ArrayList<ArrayList<String>>();

    public SessionDetailDataSource(Context context, String tid) {
        mContext = context;
        mTid = tid;
        AgendaData session = new AgendaData();
        ApplicationData.GetTable(context, "agenda").GetTableData(tid, session);
        ArrayList<String> subsessions = new ArrayList<String>();
        // A session with no parentid lists its subsessions; a subsession lists only its parent in
        // that group.
        if (session.GetParentId().equals(""))
            ((com.norbera.common.AgendaTable) ApplicationData.GetTable(context, "agenda")).GetSubsessionIds(tid, subsessions);
        else
            subsessions.add(session.GetParentId());
        // The ad group holds one "ad" entry when the ad xml has sub-items; otherwise it ends up
        // empty.
        AdXml adXml = AdData.GetAdXml(context, null);
        for (String list : new String[]{tid, null, tid, adXml != null && adXml.GetNumSubItems(0) > 0 ? "ad" : "",
                session.GetMedia(), session.Get("speakers"), session.Get("exhibitors")}) {
            // null stands for the subsession list; every other entry is split on commas, so a
            // media column of "m1,m2" gives the rows m1 and m2.
            ArrayList<String> region = list == null ? subsessions : new ArrayList<String>(Arrays.asList(list.split(",")));
            // An empty column splits to a single "" and becomes an empty group; remove drops only
            // the first "", so "a,,b" gives a and b.
            region.remove("");
            ids.add(region);
        }
    }

    public String getDetailId() {
        return mTid;
    }

    public Region getRegion(int group) {
        return Region.values()[group];
    }

    @Override
    public int getGroupCount() {
        return ids.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return ids.get(group).size();
    }

    @Override
    public String getTableName(int group, int child) {
        return TABLES[group];
    }

    @Override
    public String getId(int group, int child) {
        // The ad row reports the session's id instead of "ad", so reading that row's record reads
        // the session itself.
        return getRegion(group) == Region.AdRegion ? mTid : ids.get(group).get(child);
    }

    /**
     * A fresh object from the table's CreateDataObject is filled by GetTableData; agenda groups
     * yield AgendaData.
     */
    public TableData getTableData(int group, int child) {
        NorbeRaTable table = ApplicationData.GetTable(mContext, getTableName(group, child));
        TableData data = table.CreateDataObject();
        table.GetTableData(getId(group, child), data);
        return data;
    }

    /**
     * This overload takes no Context: the time/location, comment and ad groups have fixed types,
     * and the rest are mapped from table and id by the inherited method.
     */
    public EPItemViews.TYPE getChildEnum(int group, int child) {
        switch (getRegion(group)) {
            case TimeLocRegion: return EPItemViews.TYPE.TIMELOC;
            case CommentRegion: return EPItemViews.TYPE.COMMENT;
            case AdRegion: return EPItemViews.TYPE.AD;
            default: return getChildEnum(mContext, group, child);
        }
    }

    public int FetchComments() {
        return ApplicationData.GetUserProfile(mContext).GetComments("agenda", mTid).size();
    }

    /** Writes the user's scheduled sessions as an iCalendar file, schedule.ics in the local folder. */
    public void RunICS() {
        // Every time carries the conference time zone as its TZID, and lines end in CRLF as
        // iCalendar uses.
        String zone = EPTime.GetTimeZone(mContext, EPTime.LOC_CONF).getID();
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//norbera//sot16//EN\r\n");
        for (String id : ApplicationData.GetUserProfile(mContext).GetItemIds("agenda", "schedule")) {
            AgendaData session = new AgendaData();
            // Ids whose record cannot be read are skipped.
            if (!ApplicationData.GetTable(mContext, "agenda").GetTableData(id, session))
                continue;
            // Separators are stripped: a date written YYYY-MM-DD loses its dashes, and a start of
            // "09:30" becomes "0930" after the T.
            String date = session.GetDate().replace("-", "");
            ics.append("BEGIN:VEVENT\r\nUID:agenda-").append(id).append("@sot16\r\nDTSTART;TZID=").append(zone).append(':')
                    .append(date).append('T').append(session.GetStart().replace(":", "")).append("\r\nDTEND;TZID=").append(zone)
                    .append(':').append(date).append('T').append(session.GetStop().replace(":", "")).append("\r\nSUMMARY:")
                    .append(session.GetTitle()).append("\r\nLOCATION:").append(session.GetLocation()).append("\r\nEND:VEVENT\r\n");
        }
        // The file is overwritten on every run and closed by try-with-resources; a write failure
        // is only logged.
        try (FileWriter writer = new FileWriter(ApplicationData.GetLocalPath(mContext, "schedule.ics"))) {
            writer.write(ics.append("END:VCALENDAR\r\n").toString());
        } catch (IOException e) {
            android.util.Log.e("SessionDetailDataSource", "RunICS: " + e.getLocalizedMessage());
        }
    }
}
