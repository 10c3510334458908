package com.norbera.common;

import android.content.Context;

import com.norbera.common.View.EPListItemHandler;

/** The ads of ad.xml; the handler is asked to update its ad when the data is made. */
public class AdData {
    public AdData(Context context, EPListItemHandler handler) {
        handler.AdDataUpdate(context);
    }

    public static AdXml GetAdXml(Context context, AdData adData) {
        return (AdXml) ApplicationData.Get(context).GetXml("ad");
    }
}
