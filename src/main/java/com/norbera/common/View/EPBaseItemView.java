/*
 * Lays out a list row in code as a RelativeLayout whose sizes and inner layouts come from
 * subclasses: the image layout at the left edge, an icon strip pinned to the right, and the text
 * layout stretched between the two. The constructor calls the abstract size and layout methods
 * itself, so subclasses must answer them without relying on their own fields, which Java has not
 * yet initialised at that point. Each icon appears only when its flag is true.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.EPUtility;

/**
 * A list row: the image layout at the left, the text layout beside it, and at the right the
 * note, star, credit and schedule icons and the carrot.
 */
public abstract class EPBaseItemView extends RelativeLayout {
    /**
     * Fixed ids let the RelativeLayout rules refer to the image layout and let code find the
     * icons. The icon strip uses IMAGE_LAYOUT_ID + 10.
     */
    static int IMAGE_LAYOUT_ID = 11010;
    static int NOTE_IV_ID = 11011;
    static int STAR_IV_ID = 11012;
    static int CREDIT_IV_ID = 11013;
    static int SCHEDULE_IV_ID = 11014;
    protected final EPListItemHandler handler;

    public EPBaseItemView(Context context, EPListItemHandler handler, boolean bNote, boolean bStar, boolean bCredit,
                          boolean bSchedule, boolean bExtra1, boolean bExtra2, boolean bCarrot) {
        super(context);
        this.handler = handler;
        // getRowHeight is in dp. DP converts it to pixels, and the same height sizes the row and
        // all three of its parts.
        setMinimumHeight(EPUtility.DP(getRowHeight()));

        RelativeLayout imageLayout = getImageLayout(context);
        imageLayout.setId(IMAGE_LAYOUT_ID);
        addView(imageLayout, new LayoutParams(EPUtility.DP(getImageWidth()), EPUtility.DP(getRowHeight())));

        LinearLayout iconLayout = new LinearLayout(context);
        // The strip needs an id so the text layout can be placed to its left.
        iconLayout.setId(IMAGE_LAYOUT_ID + 10);
        iconLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The subclass's top and bottom pad is used as pixels, without going through DP.
        iconLayout.setPadding(0, getTopBottomIconPad(), 0, getTopBottomIconPad());
        AddIcon(context, iconLayout, bNote, NOTE_IV_ID, "images/icon_note.png");
        AddIcon(context, iconLayout, bStar, STAR_IV_ID, "images/icon_star.png");
        AddIcon(context, iconLayout, bCredit, CREDIT_IV_ID, "images/icon_credit.png");
        AddIcon(context, iconLayout, bSchedule, SCHEDULE_IV_ID, "images/icon_schedule.png");
        // The carrot is a ">" text after the icons, with 4dp padding before it and 8dp after.
        if (bCarrot) {
            TextView carrot = new TextView(context);
            carrot.setText(">");
            carrot.setPadding(EPUtility.DP(4), 0, EPUtility.DP(8), 0);
            iconLayout.addView(carrot);
        }
        // Pinned to the right edge and as tall as the row, with the icons centred vertically.
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, EPUtility.DP(getRowHeight()));
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        addView(iconLayout, iconParams);

        LinearLayout textLayout = getTextLayout(context);
        // The left padding is 4dp plus the subclass's left pad, and that pad is added as pixels.
        textLayout.setPadding(EPUtility.DP(4) + getLeftIconPad(), 0, 0, 0);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, EPUtility.DP(getRowHeight()));
        // With both rules, the MATCH_PARENT width is bounded to the gap between the image layout
        // and the icon strip.
        textParams.addRule(RIGHT_OF, IMAGE_LAYOUT_ID);
        textParams.addRule(LEFT_OF, IMAGE_LAYOUT_ID + 10);
        addView(textLayout, textParams);
    }

    private static void AddIcon(Context context, LinearLayout layout, boolean bShow, int id, String asset) {
        // A false flag creates no view with that id, so looking the id up later finds nothing.
        if (!bShow)
            return;
        ImageView icon = new ImageView(context);
        icon.setId(id);
        icon.setImageDrawable(new BitmapDrawable(context.getResources(), EPUtility.CreateBitampFromAssets(context, asset)));
        // Each icon is 14dp square.
        layout.addView(icon, new LinearLayout.LayoutParams(EPUtility.DP(14), EPUtility.DP(14)));
    }

    protected abstract int getImageWidth();

    protected abstract int getRowHeight();

    protected abstract RelativeLayout getImageLayout(Context context);

    protected abstract LinearLayout getTextLayout(Context context);

    protected abstract int getLeftIconPad();

    protected abstract int getTopBottomIconPad();

    public static class ViewHolder {
        /**
         * Records which kind of row a recycled view was built for.
         */
        public final EPItemViews.TYPE type;
        /** The age text of rows that show one; null in the others. */
        public TextView mAgeTv = null;

        public ViewHolder(View v, EPItemViews.TYPE type) {
            this.type = type;
        }
    }
}
