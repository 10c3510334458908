/*
 * Describes a fixed-size image from the app's assets. The setters store the size and asset name,
 * and BuildView later loads "<image>.png", sizes the ImageView with those values and then tells
 * the optional handler which image was shown.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.View.EPListItemHandler;

/** An image of the bundled assets; the handler hears when the image is set. */
public class DefinesImageView extends DefinesView {
    private final EPListItemHandler handler;
    private int width, height;
    private String image = "";

    public DefinesImageView(Context context, EPListItemHandler handler) {
        this.handler = handler;
    }

    public void SetDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The asset path without ".png". */
    public void SetImage(String image) {
        this.image = image;
    }

    @Override
    public View BuildView(Context context) {
        ImageView view = new ImageView(context);
        // CreateBitampFromAssets returns null for a missing asset, so the view is then left
        // without a picture.
        view.setImageBitmap(EPUtility.CreateBitampFromAssets(context, image + ".png"));
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        if (handler != null)
            handler.OnDefinesImageViewUpdate(image);
        return view;
    }
}
