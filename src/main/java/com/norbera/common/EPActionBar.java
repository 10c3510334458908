package com.norbera.common;

import android.view.View;
import android.widget.Button;

/** The bar above a list: its clear button calls the screen's ActionBarButtonPressed. */
public class EPActionBar {
    private final EPBaseListActivity owner;
    final Button clearButton;

    EPActionBar(final EPBaseListActivity owner) {
        this.owner = owner;
        clearButton = new Button(owner);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { owner.ActionBarButtonPressed(); }
        });
    }

    /** Hidden when the screen says so; the button works only while a filter or a search is set. */
    public void UpdateActionBar() {
        clearButton.setVisibility(owner.ActionBarHidden() ? View.GONE : View.VISIBLE);
        NorbeRaTable table = owner.getTable();
        clearButton.setEnabled(table != null && (!table.SelectorsEmpty() || table.WhereInSet()));
    }
}
