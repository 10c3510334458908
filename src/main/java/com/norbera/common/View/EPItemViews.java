/*
 * Chooses and fills list rows. A table named "agenda" maps to the session row kind and every other
 * table to the plain item kind. GetView loads the record by table and id, then fills a recycled or
 * new SessionItemView for a session, or a padded TextView with the table's title for anything
 * else.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.EPUtility;
import com.norbera.common.NorbeRaTable;

/** The kinds of list rows and the views that draw them. */
public class EPItemViews {
    public enum TYPE {
        SESSION,
        ITEM,
        SEARCH_MORE,
        TIMELOC,
        COMMENT,
        AD
    }

    public static TYPE getViewEnum(Context context, String table, String tid) {
        // Only the table name decides, so this method returns SESSION or ITEM and no other TYPE.
        return table.equals("agenda") ? TYPE.SESSION : TYPE.ITEM;
    }

    /** A session row through SessionItemView, any other row as the table's title of the record. */
    public static View GetView(Context context, TYPE type, String table, String tid, View convertView) {
        NorbeRaTable tableObj = ApplicationData.GetTable(context, table);
        TableData data = tableObj.CreateDataObject();
        tableObj.GetTableData(tid, data);
        if (type == TYPE.SESSION) {
            SessionItemView view = SessionItemView.ViewHolder.CreateView(context, convertView);
            ((SessionItemView.ViewHolder) view.getTag()).fill(context, (AgendaData) data);
            return view;
        }
        // A convertView that is not a TextView is replaced instead of reused.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(EPUtility.DP(12), EPUtility.DP(12), EPUtility.DP(12), EPUtility.DP(12));
        view.setText(tableObj.GetTitleFromData(data));
        return view;
    }
}
