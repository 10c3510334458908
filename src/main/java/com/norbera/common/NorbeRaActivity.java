package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/** The base of the app's screens. */
public class NorbeRaActivity extends Activity {
    /** Shows a hint once: the profile remembers each key that was shown. */
    public static boolean DidYouKnow(Context context, String key, String message) {
        UserProfile up = ApplicationData.GetUserProfile(context);
        if (up.ItemExists(context, "didyouknow", key, ""))
            return false;
        up.AddWithSystem(context, "didyouknow", key, "", "1");
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return true;
    }

    /** A screen that uses a handler returns the one it gives its DefinesView. */
    protected DefinesView SetHandler(DefinesView definesView) {
        return definesView;
    }

    /** Shows the screen's own hint; called when the screen comes back. */
    public void CallDidYouKnow(Context context, int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallDidYouKnow(this, 0);
    }
}
