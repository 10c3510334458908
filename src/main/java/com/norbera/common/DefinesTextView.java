/*
 * Holds a background colour, a text size and a text, which BuildView applies to a new TextView.
 * The defaults are colour 0 (fully transparent), 16 px and empty text.
 */
package com.norbera.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class DefinesTextView extends DefinesView {
    private int backgroundColor = 0;
    private int textSize = 16;
    private String text = "";

    public DefinesTextView(Context context) {
    }

    public void SetBackgroundColor(int color) { backgroundColor = color; }

    /** In pixels. */
    public void SetTextSize(int size) { textSize = size; }

    public void SetText(String text) { this.text = text; }

    @Override
    public View BuildView(Context context) {
        TextView view = new TextView(context);
        view.setBackgroundColor(backgroundColor);
        // COMPLEX_UNIT_PX makes the stored size raw pixels rather than scaled sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(text);
        return view;
    }
}
