package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** The filter popover of a list: a button per value of the table's filter field, toggling its selector. */
public class EPPopoverView {
    private final NorbeRaTable table;
    private final String field;
    private final ArrayList<Button> buttons = new ArrayList<Button>();
    final LinearLayout layout;

    EPPopoverView(Context context, NorbeRaTable table, final EPBaseListActivity owner, boolean bValues) {
        this.table = table;
        field = table.tableFilterableFieldList.isEmpty() ? "" : table.tableFilterableFieldList.get(0);
        layout = new LinearLayout(context);
        ArrayList<String> values = new ArrayList<String>();
        if (bValues && !field.equals(""))
            table.epDatabase.GetList("SELECT DISTINCT " + field + " FROM " + table.GetTableName() + " ORDER BY 1", values);
        for (final String value : values) {
            Button button = new Button(context);
            button.setText(value);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { owner.PopoverButtonPress(value, false); }
            });
            buttons.add(button);
            layout.addView(button);
        }
    }

    /** True when the table's filters are on (define EP_FILTERING_<TABLE> is true). */
    public static boolean FILTERING_ENABLED(Context context, String table) {
        return ApplicationData.GetDefine(context, "EP_FILTERING_" + table.toUpperCase()).equals("true");
    }

    String GetSelected() {
        return table.GetSelector(field);
    }

    /** Selects the value, or clears it when it is selected; true when a value is selected after. */
    public boolean ButtonPress(Context context, String name, boolean lowerPriority) {
        if (name.equals(GetSelected()))
            table.ClearSelector(field);
        else
            table.AddSelector(field, name);
        UpdateFilterState(context);
        return GetSelected() != null;
    }

    void ClearAll() {
        table.ClearSelector(field);
    }

    public void UpdateFilterState(Context context) {
        for (Button button : buttons)
            button.setSelected(button.getText().toString().equals(GetSelected()));
    }
}
