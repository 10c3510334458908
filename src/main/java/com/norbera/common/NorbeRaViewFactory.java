/*
 * Builds the shared list cells in code: group header rows with a title and a count text, banner
 * rows with an asset icon and an optional badge, and ad cells holding one image. Header and banner
 * rows give their texts the same two fixed ids, so FillGroupView can find and change the texts of
 * a row made earlier. An ad cell takes its image from the image library when a stored copy exists,
 * otherwise from the assets, and keeps the ad's url as its tag.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.View.EPListItemHandler;

/** Builds the shared cells of the lists. */
public class NorbeRaViewFactory {
    /**
     * Fixed view ids that FillGroupView looks up; both banner variants reuse them for their title
     * and badge texts.
     */
    private static final int GROUP_TITLE_ID = 12001;
    private static final int GROUP_COUNT_ID = 12002;

    /**
     * Adds a white text with 8dp padding to the row. A positive weight sets the width to 0, so the
     * text takes that share of the spare width; weight 0 makes it wrap its content.
     */
    private static TextView Text(Context context, LinearLayout parent, String text, int id, float weight) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(EPUtility.DP(8), EPUtility.DP(8), EPUtility.DP(8), EPUtility.DP(8));
        parent.addView(view, new LinearLayout.LayoutParams(weight > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private static LinearLayout Row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(0xff1f4e79);
        return row;
    }

    /**
     * The title has weight 1 and takes the spare width, which pushes the count text to the row's
     * right end.
     */
    public static View CreateGroupView(Context context, boolean expanded) {
        LinearLayout row = Row(context);
        Text(context, row, "", GROUP_TITLE_ID, 1);
        Text(context, row, "", GROUP_COUNT_ID, 0);
        return row;
    }

    /**
     * Works on a row built by CreateGroupView, because it finds both texts only by their fixed
     * ids.
     */
    public static View FillGroupView(Context context, View view, String title, String countLabel, boolean expanded) {
        ((TextView) view.findViewById(GROUP_TITLE_ID)).setText(title);
        ((TextView) view.findViewById(GROUP_COUNT_ID)).setText(countLabel);
        return view;
    }

    public static View CreateIconBannerCellView(Context context, String iconName, String title) {
        LinearLayout row = Row(context);
        ImageView icon = new ImageView(context);
        // The icon is read from the assets as images/<iconName>.png, so the name star loads
        // images/star.png, shown at 20dp square.
        icon.setImageBitmap(EPUtility.CreateBitampFromAssets(context, "images/" + iconName + ".png"));
        row.addView(icon, new LinearLayout.LayoutParams(EPUtility.DP(20), EPUtility.DP(20)));
        Text(context, row, title, GROUP_TITLE_ID, 1);
        return row;
    }

    public static View CreateIconBannerCellView(Context context, String iconName, String title, String badge) {
        // Reuses the plain banner and appends the badge as a wrapping text after the title.
        LinearLayout row = (LinearLayout) CreateIconBannerCellView(context, iconName, title);
        Text(context, row, badge, GROUP_COUNT_ID, 0);
        return row;
    }

    /**
     * The ad's image on its colour; for a web image the handler first fetches the ad images that
     * are not stored yet, and one that still is not leaves the cell empty.
     */
    public static View CreateAdCell(Activity activity, String img, String url, int color, int width, int height,
                                    int margin, boolean bCenter, EPListItemHandler handler) {
        FrameLayout cell = new FrameLayout(activity);
        cell.setBackgroundColor(color);
        // The side padding is the full margin and the top and bottom get half of it, so a margin
        // of 10 gives 10 at left and right and 5 above and below.
        cell.setPadding(margin, margin / 2, margin, margin / 2);
        // Code that holds the cell can read the ad's url back through getTag().
        cell.setTag(url);
        ImageView image = new ImageView(activity);
        // Only a web image address makes the handler update the ad data, and only when a handler
        // is given.
        if (handler != null && EPUtility.IsHTTP(img))
            handler.AdDataUpdate(activity);
        // The library lookup runs for every img, so an asset path also uses a stored copy when the
        // library has one.
        DownloadLibraryItem item = ApplicationData.Get(activity).GetImageLibrary(activity).GetItem(img);
        if (item != null && item.GetLocal())
            image.setImageBitmap(BitmapFactory.decodeFile(item.GetFilePath()));
        else if (!EPUtility.IsHTTP(img))
            image.setImageBitmap(EPUtility.CreateBitampFromAssets(activity, img));
        // The image gets exactly the given width and height, centred or placed at the start edge.
        cell.addView(image, new FrameLayout.LayoutParams(width, height, bCenter ? Gravity.CENTER : Gravity.START));
        return cell;
    }
}
