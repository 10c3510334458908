/*
 * Loads one record by table name and id into the table's own data object, then stacks four texts
 * in a vertical layout padded by 16dp: the table's title for the record, then its title, org and
 * description fields.
 */
package com.norbera.common;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Data.TableData;

/** Shows one record (extras "table" and "tid"): its name, title, organisation and description. */
public class SpeakerViewActivity extends NorbeRaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorbeRaTable table = ApplicationData.GetTable(this, getIntent().getStringExtra("table"));
        TableData data = table.CreateDataObject();
        table.GetTableData(getIntent().getStringExtra("tid"), data);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(EPUtility.DP(16), EPUtility.DP(16), EPUtility.DP(16), EPUtility.DP(16));
        // Each text gets its own TextView, top to bottom in the order of this array.
        for (String text : new String[]{table.GetTitleFromData(data), data.Get("title"), data.Get("org"), data.Get("description")}) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
        setContentView(layout);
    }
}
