package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.AdXml;

/** Takes the taps and updates of an item view: its buttons, its ad and its images. */
public interface EPListItemHandler {
    int OnHandoutButtonClick(Context context, String name, int index, int itemIndex);

    void OnTimeButtonPress();

    void OnDateButtonPress();

    void OnLocationButtonPress();

    void OnDefinesImageViewUpdate(String url);

    void AdDataUpdate(Context context);

    View createAdView(Context context, AdXml adXml);
}
