package com.norbera.sot16;

import android.content.Context;
import android.content.Intent;

import com.norbera.common.DefinesView;
import com.norbera.common.NorbeRaBaseMain2;
import com.norbera.unittest.UnitTestActivity;

public class    NorbeRaMain extends NorbeRaBaseMain2 {
    private boolean bRunUnitTest = false;

    /****************************************************************************
    * Used to perform startup actions for your app.
    ****************************************************************************/
    public void Startup() {}

    @Override
     protected boolean HasHandler() {
        // No handler is used here; SetHandler returns its argument unchanged.
        return false;
    }

    /****************************************************************************
     * Get handler if DefinesView is passed in.
     * If handler is being used the derrived class is supplied with it.
     ****************************************************************************/
    @Override
    protected  DefinesView SetHandler(DefinesView DefsViewIn) {
        return DefsViewIn;
    }

    @Override
    public void CallDidYouKnow(Context context, int nTabID) {
    }

    /****************************************************************************
     * After all graphics have been created, optionally launch the unit tests.
     ****************************************************************************/
    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        // The unit-test activity starts only when this is true; the field starts false and nothing
        // in this class changes it.
        if(bRunUnitTest)
        {
            Context mContext = getBaseContext();
            Intent ViewIntent = new Intent();

            ViewIntent.setClass(mContext, UnitTestActivity.class);
            startActivity(ViewIntent);
        }
        // The base step runs whether or not the test activity was started, and its result is
        // returned unchanged.
        return super.BuildActivityAfterViewsCreated();
    }
};
