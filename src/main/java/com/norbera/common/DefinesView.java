package com.norbera.common;

import android.content.Context;
import android.view.View;

/** A view that the app's definitions describe; BuildView makes the Android view. */
public abstract class DefinesView {
    public abstract View BuildView(Context context);
}
